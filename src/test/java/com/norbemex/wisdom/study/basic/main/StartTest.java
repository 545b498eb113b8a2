package com.norbemex.wisdom.study.basic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.TabHost;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.basic.login.LoginTabActivity;

/** The app starts from its launcher screen and reaches the main screen with its five tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	@Test
	public void launcherReachesMainActivityWithFiveTabs() throws Exception {
		AppDriver driver = new AppDriver();
		driver.start(LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		driver.runUntilRest(2000, 60000);

		MainActivity main = driver.find(MainActivity.class);
		assertNotNull(main);
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(5, tabHost.getTabWidget().getTabCount());
		// no one is logged in yet: the login screen is on top
		assertTrue(driver.current() instanceof LoginTabActivity);
	}
}
