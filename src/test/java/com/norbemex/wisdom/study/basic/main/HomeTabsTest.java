package com.norbemex.wisdom.study.basic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.widget.Button;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.basic.BasicSteps;
import com.norbemex.wisdom.study.basic.login.LoginTabActivity;
import com.norbemex.wisdom.study.campaign.account.AccountActivity;
import com.norbemex.wisdom.study.information.news_sc.ScEduSubjectList;
import com.norbemex.wisdom.study.jxt.notice.NoticeList;
import com.norbemex.wisdom.study.learning.txt.train.TrainListActivity;

/** Job 4: the four home tabs drawn from the server; a tile opens its screen, or the login screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	private final AppDriver driver = new AppDriver();

	@Before
	public void setUp() {
		BasicSteps.newProcess();
	}

	@Test
	public void eachTabIsDrawnFromTheServerAndItsTileOpensItsScreen() throws Exception {
		MainActivity main = BasicSteps.startAndLogin(driver, "p1001", "123456");
		assertEquals(TrainListActivity.class, openTile(main, 0, "ui_show", "txt_train_list"));
		assertEquals(NoticeList.class, openTile(main, 1, "ui_show", "jxt_notify_list"));
		BasicSteps.tile(main.getCurrentActivity().getWindow().getDecorView(), "show_fobideen_msg", "").performClick();
		assertEquals("[温馨提示, 视频监控暂未开放，敬请期待。, 确定]",
				AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString());
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(ScEduSubjectList.class, openTile(main, 2, "ui_show", "scnews_show_subject_list"));
		assertEquals(AccountActivity.class, openTile(main, 3, "user_account_info_get", ""));
	}

	@Test
	public void loggedOutTileOpensTheLoginScreen() throws Exception {
		BasicSteps.launch(driver).findViewById(R.id.btnBack).performClick();
		MainActivity main = (MainActivity) BasicSteps.settle(driver);
		assertTrue(BasicSteps.tab(driver, main, 0) instanceof HomePageNewActivity);
		BasicSteps.tile(main.getCurrentActivity().getWindow().getDecorView(), "ui_show", "txt_train_list").performClick();
		assertTrue(BasicSteps.settle(driver) instanceof LoginTabActivity);
	}

	/** Shows the tab, taps its tile and comes back; returns the class of the screen it opened. */
	private Class<?> openTile(MainActivity main, int nTab, String sCommand, String sAction) throws Exception {
		Activity page = BasicSteps.tab(driver, main, nTab);
		// a loaded page shows no reload button
		assertFalse(AppDriver.texts(page).contains(((Button) page.findViewById(R.id.btnReload)).getText().toString()));
		BasicSteps.tile(page.getWindow().getDecorView(), sCommand, sAction).performClick();
		Activity target = BasicSteps.settle(driver);
		target.finish();
		BasicSteps.settle(driver);
		return target.getClass();
	}
}
