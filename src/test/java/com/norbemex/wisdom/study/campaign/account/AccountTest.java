package com.norbemex.wisdom.study.campaign.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.EditText;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.campaign.CampaignScreens;
import com.norbemex.wisdom.study.information.HomeTiles;

/** Job 28: the coin account, an exchange in the exchange zone, the coin history; the exchange's rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	private AppDriver driver = new AppDriver();

	@Test
	public void exchangeTakesTheCoinsAndShowsInTheHistory() throws Exception {
		Activity account = openAccount();
		CampaignScreens.assertShows(account, "您的金币总数为：120 | 兑换专区");
		Activity detail = openProduct(account, "名师视频月卡");
		detail.findViewById(R.id.btnSubmit).performClick();
		rest();
		CampaignScreens.assertDialogShows("兑换成功，卡号已放入“我的权益”");
		CampaignScreens.dialog().dismiss();

		// back in the account: the balance and the new card, and the coin history
		detail.findViewById(R.id.btnBack).performClick();
		rest().findViewById(R.id.btnBack).performClick();
		rest();
		CampaignScreens.assertShows(account, "您的金币总数为：70");
		CampaignScreens.assertShows(account, "我的权益 | 名师视频月卡 | 1 | 错题本打印券 | 1");
		account.findViewById(R.id.lyAccountHistory).performClick();
		Activity history = rest();
		assertTrue(history instanceof AccountHistory);
		CampaignScreens.assertShows(history, "兑换名师视频月卡 -50金币");
	}

	@Test
	public void aTopUpNeedsAPhoneNumberAndTooFewCoinsBuyNothing() throws Exception {
		Activity account = openAccount();
		Activity detail = openProduct(account, "30M流量包");
		detail.findViewById(R.id.btnSubmit).performClick();
		driver.runUntilRest(1000, 10000);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals("120", coins("p1001"));

		((EditText) detail.findViewById(R.id.et_phoneNum)).setText("13800000009");
		detail.findViewById(R.id.btnSubmit).performClick();
		rest();
		CampaignScreens.assertDialogShows("兑换成功，30M流量包将充值到13800000009");
		assertEquals("60", coins("p1001"));

		// 60 coins do not buy the 100-coin stationery: the button is off
		CampaignScreens.dialog().dismiss();
		detail.findViewById(R.id.btnBack).performClick();
		Activity zone = rest();
		CampaignScreens.tap(zone, "文具套装");
		detail = rest();
		CampaignScreens.assertShows(detail, "现有金币 | 60");
		assertFalse(detail.findViewById(R.id.btnSubmit).isEnabled());
	}

	/** From the start to 我的 → 我的金币. */
	private Activity openAccount() throws Exception {
		driver.startAndLogin("p1001", "123456");
		HomeTiles.tab(driver, 4).findViewById(R.id.lyAccount).performClick();
		Activity account = rest();
		assertTrue(account instanceof AccountActivity);
		return account;
	}

	private Activity openProduct(Activity account, String sProduct) throws Exception {
		account.findViewById(R.id.lyExchangeZone).performClick();
		CampaignScreens.tap(rest(), sProduct);
		Activity detail = rest();
		assertTrue(detail instanceof ExchangeDetail);
		return detail;
	}

	private Activity rest() throws Exception {
		return driver.runUntilRest(2500, 30000);
	}

	private String coins(String sAccount) throws Exception {
		return rule.server.getData().table("campaign/coins").find("user_account", sAccount).get("yp");
	}
}
