package com.norbemex.wisdom.study.campaign.rolling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.campaign.CampaignScreens;
import com.norbemex.wisdom.study.information.HomeTiles;

/** Job 31: the lucky wheel: a free spin, then spins paid in coins; too few coins spin nothing. */
@RunWith(RobolectricTestRunner.class)
public class RotaryTableTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	private AppDriver driver = new AppDriver();

	@Test
	public void aFreeSpinThenAPaidOne() throws Exception {
		Activity wheel = openWheel("p1001", "123456");
		CampaignScreens.assertShows(wheel, "当前金币：120　免费次数：1");

		spin(wheel);
		CampaignScreens.assertDialogShows("恭喜您抽中20个金币！");
		CampaignScreens.assertShows(wheel, "当前金币：140　每次消耗10金币");
		CampaignScreens.dialog().dismiss();
		spin(wheel);
		CampaignScreens.assertDialogShows("谢谢参与，下次再来");
		CampaignScreens.assertShows(wheel, "当前金币：130");
		assertEquals("130", rule.server.getData().table("campaign/coins").find("user_account", "p1001").get("yp"));
	}

	@Test
	public void tooFewCoinsSpinNothing() throws Exception {
		rule.server.getData().table("campaign/config").find("key", "rolling_free_per_day").put("value", "0");
		Activity wheel = openWheel("p1003", "654321");
		CampaignScreens.assertShows(wheel, "当前金币：5　每次消耗10金币");
		spin(wheel);
		CampaignScreens.assertDialogShows("金币不足，转一次需要10金币");
		assertEquals("5", rule.server.getData().table("campaign/coins").find("user_account", "p1003").get("yp"));
	}

	private Activity openWheel(String sAccount, String sPassword) throws Exception {
		driver.startAndLogin(sAccount, sPassword);
		HomeTiles.tab(driver, 3);
		Activity wheel = HomeTiles.tap(driver, "rolling_enter", "");
		assertTrue(wheel instanceof RotaryTable);
		return wheel;
	}

	private void spin(Activity wheel) throws Exception {
		wheel.findViewById(R.id.btnRotate).performClick();
		driver.runUntilRest(2500, 30000);
	}
}
