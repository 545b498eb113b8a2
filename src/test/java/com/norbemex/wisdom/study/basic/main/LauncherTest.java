package com.norbemex.wisdom.study.basic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.basic.BasicSteps;
import com.norbemex.wisdom.study.basic.login.LoginTabActivity;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;

import stub.server.CsvTable;

/** Job 1: the splash, the version check and its upgrade dialog, the daily silent re-login. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	private final AppDriver driver = new AppDriver();

	@Before
	public void setUp() {
		BasicSteps.newProcess();
	}

	@Test
	public void splashShowsNameAndVersionThenTheMainScreen() throws Exception {
		driver.start(LauncherActivity.class, null);
		assertEquals("[智慧学习, 1.0]", AppDriver.texts(driver.current()).toString());
		BasicSteps.settle(driver);
		assertNotNull(driver.find(MainActivity.class));
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void failedVersionCheckStillOpensTheMainScreen() throws Exception {
		rule.server.stop();
		BasicSteps.launch(driver);
		assertNotNull(driver.find(MainActivity.class));
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void promptedUpgradeDownloadsCancelsAndGoesOnLater() throws Exception {
		Dialog dialog = offerUpgrade("prompt");
		assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).toString().contains("2.0\n\n更新内容：\n修复了一些问题"));
		Button btnOk = (Button) dialog.findViewById(R.id.btnDownloadNow);
		View pbDownload = dialog.findViewById(R.id.pbDownloadProgress);
		// downloaded whole, then refused: the stand-in's file is not signed like the installed app
		btnOk.performClick();
		BasicSteps.settle(driver);
		assertEquals("下载失败，请重试！", ReflectionHelpers.getField(pbDownload, "text"));
		// started again and cancelled at once: the partial file goes
		btnOk.performClick();
		assertEquals("取消下载", btnOk.getText().toString());
		assertEquals(View.VISIBLE, pbDownload.getVisibility());
		btnOk.performClick();
		assertEquals("立即下载", btnOk.getText().toString());
		assertEquals(View.GONE, pbDownload.getVisibility());
		BasicSteps.settle(driver);
		assertFalse(new File(ConstantUtil.getNewApplicationDownloadPath(driver.current()) + "study_2.0.apk").exists());
		dialog.findViewById(R.id.btnDealLater).performClick();
		BasicSteps.settle(driver);
		assertNotNull(driver.find(MainActivity.class));
	}

	@Test
	public void forcedUpgradeLaterExitsTheApp() throws Exception {
		Dialog dialog = offerUpgrade("force");
		Button btnLater = (Button) dialog.findViewById(R.id.btnDealLater);
		assertEquals("退出应用", btnLater.getText().toString());
		btnLater.performClick();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		BasicSteps.settle(driver);
		assertEquals(null, driver.current());
	}

	@Test
	public void dailySilentReloginOfBothLoginTypes() throws Exception {
		// logged in by account two days ago, after two failed re-logins
		loggedIn("1", "p1001", "123456", "7c1e0a52-0001-4b6e-9d3a-000000001001", 2);
		BasicSteps.launch(driver);
		assertEquals(0, BasicSteps.prefs().getInt("USER_LOGIN_FAILE_TIME", -1));
		assertEquals(DateTimeUtil.getNowDate(), BasicSteps.prefs().getString("USER_LOGIN_DATE", "").substring(0, 10));
		// logged in by phone number and a linked account: that account alone
		loggedIn("2", "p1002", "", "7c1e0a52-0001-4b6e-9d3a-000000001002", 1);
		BasicSteps.newProcess();
		BasicSteps.launch(new AppDriver());
		assertEquals(0, BasicSteps.prefs().getInt("USER_LOGIN_FAILE_TIME", -1));
	}

	@Test
	public void thirdFailedReloginSendsTheUserToTheLoginScreen() throws Exception {
		// the password was changed elsewhere
		loggedIn("1", "p1001", "654321", "7c1e0a52-0001-4b6e-9d3a-000000001001", 2);
		BasicSteps.launch(driver);
		assertEquals(3, BasicSteps.prefs().getInt("USER_LOGIN_FAILE_TIME", -1));
		// the app's next start
		BasicSteps.newProcess();
		AppDriver next = new AppDriver();
		LoginTabActivity login = (LoginTabActivity) BasicSteps.launch(next);
		assertEquals("您账号出现异常，请重新登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, next.find(MainActivity.class));
		// no main screen behind it: the login opens one
		BasicSteps.loginAccount(next, login, "p1001", "123456");
		assertTrue(next.current() instanceof MainActivity);
		assertEquals(0, BasicSteps.prefs().getInt("USER_LOGIN_FAILE_TIME", -1));
	}

	/** The server offers version 2.0 in this upgrade style; the app starts and shows the dialog. */
	private Dialog offerUpgrade(String sStyle) throws Exception {
		CsvTable app = rule.server.getData().table("app");
		app.find("key", "app_version").put("value", "2.0");
		app.find("key", "upgrade_style").put("value", sStyle);
		app.find("key", "app_detail").put("value", "修复了一些问题");
		app.find("key", "app_url").put("value", "apk/study_2.0.apk");
		File apk = new File(rule.server.getData().getDir(), "files/apk/study_2.0.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), new byte[4 * 1024 * 1024]);
		BasicSteps.launch(driver);
		return ShadowDialog.getLatestDialog();
	}

	/** What the login screens leave in the settings, the last login two days ago. */
	private void loggedIn(String sType, String sAccount, String sPassword, String sUid, int nFailed) {
		BasicSteps.prefs().edit().putBoolean("USER_HAS_LOGIN", true).putString("USER_LOGIN_TYPE", sType)
				.putString("USER_LOGIN_ACCOUNT", sAccount).putString("USER_LOGIN_PASSWORD", sPassword)
				.putString("USER_LOGIN_ACCOUNT_UID", sUid).putInt("USER_LOGIN_FAILE_TIME", nFailed)
				.putString("USER_LOGIN_DATE", DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), -2 * 86400)).commit();
	}
}
