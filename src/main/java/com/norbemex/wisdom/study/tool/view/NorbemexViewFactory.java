/*
 * Returns whatever view the given builder creates in its getView.
 */
package com.norbemex.wisdom.study.tool.view;

import android.view.View;

public class NorbemexViewFactory {

    public static View getView(NorbemexViewBase parameter) {
        View view = parameter.getView();
        return view;
    }
}
