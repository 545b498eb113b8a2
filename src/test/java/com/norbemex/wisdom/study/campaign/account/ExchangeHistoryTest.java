package com.norbemex.wisdom.study.campaign.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.campaign.CampaignScreens;
import com.norbemex.wisdom.study.information.HomeTiles;

/** Job 29: the exchange history with a prize claimed by an SMS code, and an equity card used. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeHistoryTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	private AppDriver driver = new AppDriver();

	@Test
	public void aPendingPrizeIsClaimedWithTheCodeSentToTheContactPhone() throws Exception {
		Activity account = openAccount();
		account.findViewById(R.id.lyExchangeHistory).performClick();
		Activity history = rest();
		assertTrue(history instanceof ExchangeHistory);
		CampaignScreens.assertShows(history, "您有1个奖品未领取，点击领取 | 文具套装（待领取）");

		history.findViewById(R.id.txtNotReceive).performClick();
		CampaignScreens.dialog().findViewById(R.id.btnItem).performClick();
		rest();
		Dialog confirm = CampaignScreens.dialog();
		confirm.findViewById(R.id.btnSendVNCode).performClick();
		rest();
		String sCode = rule.server.getSmsCode("13900000001");
		assertEquals(6, sCode.length());
		// a wrong code claims nothing
		((EditText) confirm.findViewById(R.id.edtVNCode)).setText("000000".equals(sCode) ? "111111" : "000000");
		confirm.findViewById(R.id.btnOk).performClick();
		rest();
		CampaignScreens.assertDialogShows("领取失败：验证码错误");
		CampaignScreens.dialog().dismiss();

		((EditText) confirm.findViewById(R.id.edtVNCode)).setText(sCode);
		confirm.findViewById(R.id.btnOk).performClick();
		rest();
		CampaignScreens.assertDialogShows("领取成功：文具套装，请凭短信到学校领取");
		CampaignScreens.assertShows(history, "文具套装（已领取）");
		assertTrue(!CampaignScreens.texts(history).contains("未领取"));
	}

	@Test
	public void anEquityCardIsUsedOnce() throws Exception {
		Activity account = openAccount();
		CampaignScreens.tap(account, "错题本打印券");
		Activity equity = rest();
		assertTrue(equity instanceof MyEquityList);
		CampaignScreens.assertShows(equity, "未使用 | 错题本打印券 EC20240901001");

		CampaignScreens.tap(equity, "EC20240901001");
		CampaignScreens.assertDialogShows("卡号：EC20240901001");
		CampaignScreens.dialog().findViewById(R.id.btnUse).performClick();
		rest();
		CampaignScreens.assertDialogShows("使用成功");
		CampaignScreens.assertShows(equity, "已使用 | 错题本打印券 EC20240901001");
		assertEquals("used", rule.server.getData().table("campaign/ecards").find("ecard_no", "EC20240901001").get("status"));

		// the account counts no card left
		equity.findViewById(R.id.btnBack).performClick();
		rest();
		assertTrue(CampaignScreens.texts(account).endsWith("我的权益 | 错题本打印券"));
	}

	private Activity openAccount() throws Exception {
		driver.startAndLogin("p1001", "123456");
		HomeTiles.tab(driver, 4).findViewById(R.id.lyAccount).performClick();
		return rest();
	}

	private Activity rest() throws Exception {
		return driver.runUntilRest(2500, 30000);
	}
}
