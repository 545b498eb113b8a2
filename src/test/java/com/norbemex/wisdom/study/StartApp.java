package com.norbemex.wisdom.study;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.content.Intent;

import com.norbemex.wisdom.study.basic.main.LauncherActivity;

/**
 * The start: the stand-in server, then LauncherActivity as Android's launcher starts it, with the
 * app's Testing setting pointing at the server. Runs until the app rests, prints the resumed screen
 * and its texts, and saves a screenshot to target/start.png. Not part of the default test run:
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		AppDriver driver = new AppDriver();
		driver.start(LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Activity activity = driver.runUntilRest(3000, 60000);
		System.out.println("Resumed: " + activity.getClass().getName());
		for (String sText : AppDriver.texts(activity)) {
			System.out.println("  " + sText);
		}
		File file = new File("target/start.png");
		AppDriver.screenshot(activity, file);
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
