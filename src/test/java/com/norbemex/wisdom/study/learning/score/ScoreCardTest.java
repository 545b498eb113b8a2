package com.norbemex.wisdom.study.learning.score;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;

import com.norbemex.wisdom.study.AppDriver;

/** Job 26: the score card screen, started as Android starts a declared activity. */
@RunWith(RobolectricTestRunner.class)
public class ScoreCardTest {

	@Test
	public void theCardShowsTheNameAndTheScore() throws Exception {
		AppDriver driver = new AppDriver();
		Activity cards = driver.start(ScoreListActivity.class, new Intent());
		driver.runUntilRest(500, 10000);
		assertTrue(AppDriver.texts(cards).containsAll(Arrays.asList("小明", "55.8分")));
	}
}
