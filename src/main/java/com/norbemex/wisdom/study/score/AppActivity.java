package com.norbemex.wisdom.study.score;

import android.os.Bundle;

/**
 * Common base for the score screens; onCreate adds nothing beyond NorbemexActivity yet.
 */
public class AppActivity extends NorbemexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    }
}
