package com.norbemex.wisdom.study.basic.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.basic.BasicSteps;
import com.norbemex.wisdom.study.basic.login.LoginTabActivity;
import com.norbemex.wisdom.study.basic.main.LauncherActivity;
import com.norbemex.wisdom.study.basic.main.MainActivity;
import com.norbemex.wisdom.study.tool.service.ExitAppService;
import com.norbemex.wisdom.study.util.ActivityUtil;

import stub.server.CsvTable;
import stub.server.PlaceholderPng;

/** Jobs 5-8: "我的", its settings, sharing the app, and the about, help, feedback and QR code screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	private final AppDriver driver = new AppDriver();

	@Before
	public void setUp() {
		BasicSteps.newProcess();
	}

	/** Logs in as p1001 and shows "我的". */
	private Activity me() throws Exception {
		MainActivity main = BasicSteps.startAndLogin(driver, "p1001", "123456");
		return BasicSteps.tab(driver, main, 4);
	}

	private Map<String, String> account(String sAccount) throws Exception {
		return rule.server.getData().table("accounts").find("user_account", sAccount);
	}

	@Test
	public void meShowsTheProfileTakesANewAvatarAndChecksForUpdates() throws Exception {
		Activity me = me();
		assertTrue(AppDriver.texts(me).containsAll(Arrays.asList("李明家长", "p1001", "实验小学 三年级一班")));
		me.findViewById(R.id.lyUpdate).performClick();
		BasicSteps.settle(driver);
		assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
		// camera, then crop, then upload and user_info_set with the receipt
		me.findViewById(R.id.lySetHead).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnTakePhoto).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(me).getNextStartedActivityForResult();
		byte[] photo = PlaceholderPng.forName("img/me_96x96.png");
		Files.write(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
		shadowOf(me).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(me).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(me).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, null);
		// the upload waits 1.5 s for the crop to be written
		driver.runUntilRest(3000, 30000);
		assertEquals("保存头像成功！", ShadowToast.getTextOfLatestToast());
		String sReceipt = account("p1001").get("photo").replace("upload/", "").replace(".jpg", "");
		assertTrue(Arrays.equals(photo, Files.readAllBytes(rule.server.getData().uploadFile(sReceipt).toPath())));
		ImageView imgHead = (ImageView) me.findViewById(R.id.lySetHead);
		assertEquals(96, ((BitmapDrawable) imgHead.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void backTwiceExitsAndReportsTheExit() throws Exception {
		Activity me = me();
		me.onBackPressed();
		assertEquals("再按一下返回键退出程序", ShadowToast.getTextOfLatestToast());
		me.onBackPressed();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		BasicSteps.settle(driver);
		assertEquals(null, driver.current());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(ExitAppService.class, service).create().startCommand(0, 1);
		CsvTable exits = rule.server.getData().table("exits", "from_client_id", "imei", "time");
		for (int i = 0; i < 100 && exits.getRows().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(1, exits.getRows().size());
	}

	@Test
	public void settingsChangeTheAvatarFromTheGalleryAndTheContactPhone() throws Exception {
		Activity me = me();
		me.findViewById(R.id.setting_setting).performClick();
		Activity settings = BasicSteps.settle(driver);
		// the gallery of the user's photos (external storage) picks and crops into the given file
		settings.findViewById(R.id.setting_update_headicon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnLocalPhoto).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
		byte[] photo = PlaceholderPng.forName("img/gallery_96x96.png");
		Files.write(new File(((Uri) gallery.intent.getParcelableExtra("output")).getPath()).toPath(), photo);
		shadowOf(settings).callOnActivityResult(gallery.requestCode, Activity.RESULT_OK, null);
		driver.runUntilRest(3000, 30000);
		assertEquals("保存头像成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(account("p1001").get("photo").startsWith("upload/R"));
		settings.findViewById(R.id.setting_update_contact).performClick();
		Activity contact = BasicSteps.settle(driver);
		EditText edtPhone = (EditText) contact.findViewById(R.id.edtNewPhoneNum);
		assertEquals("13900000001", edtPhone.getText().toString());
		edtPhone.setText("");
		contact.findViewById(R.id.btnChange).performClick();
		assertEquals("电话号码不能为空！", ShadowToast.getTextOfLatestToast());
		edtPhone.setText("13700000009");
		contact.findViewById(R.id.btnChange).performClick();
		BasicSteps.settle(driver);
		assertEquals("13700000009", account("p1001").get("contact_phone"));
		// read back from the server after the change
		assertEquals("13700000009", BasicSteps.prefs().getString("USER_CONTACT_PHONE", ""));
	}

	@Test
	public void theChangedContactPhoneShowsWhenTheScreenOpensAgain() throws Exception {
		driver.startAndLogin("p1001", "123456");
		// SettingActivity opens this screen for its contact row and reloads nothing on return
		Activity contact = driver.start(SettingContactInfo.class, new Intent());
		((EditText) contact.findViewById(R.id.edtNewPhoneNum)).setText("13700000009");
		contact.findViewById(R.id.btnChange).performClick();
		BasicSteps.settle(driver);
		Activity again = driver.start(SettingContactInfo.class, new Intent());
		assertEquals("13700000009", ((EditText) again.findViewById(R.id.edtNewPhoneNum)).getText().toString());
	}

	@Test
	public void settingsSwitchToAnotherLinkedAccount() throws Exception {
		Activity me = me();
		me.findViewById(R.id.setting_setting).performClick();
		Activity settings = BasicSteps.settle(driver);
		// the number whose linked accounts the picker lists is the one last given for an SMS code
		BasicSteps.prefs().edit().putString("USER_IPHONE_NUMBER", "13900000001").commit();
		settings.findViewById(R.id.switch_account).performClick();
		BasicSteps.settle(driver);
		Dialog wheel = ShadowDialog.getLatestDialog();
		BasicSteps.dragWheel(wheel, 1);
		wheel.findViewById(R.id.btnOk).performClick();
		BasicSteps.settle(driver);
		assertEquals("p1002", BasicSteps.prefs().getString("USER_LOGIN_ACCOUNT", ""));
		assertEquals("7c1e0a52-0001-4b6e-9d3a-000000001002", BasicSteps.prefs().getString("USER_LOGIN_ACCOUNT_UID", ""));
		assertTrue(settings.isFinishing());
		// "我的" shows the account switched to
		assertTrue(AppDriver.texts(me).containsAll(Arrays.asList("李华家长", "p1002")));
	}

	@Test
	public void newPasswordThenLogoutAndLoginWithIt() throws Exception {
		Activity me = me();
		me.findViewById(R.id.setting_setting).performClick();
		Activity settings = BasicSteps.settle(driver);
		settings.findViewById(R.id.setting_update_password).performClick();
		Activity password = BasicSteps.settle(driver);
		password.findViewById(R.id.btnChange).performClick();
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) password.findViewById(R.id.edtNewPassword)).setText("abc123");
		password.findViewById(R.id.btnChange).performClick();
		MainActivity main = (MainActivity) BasicSteps.settle(driver);
		assertEquals("更改密码成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("abc123", account("p1001").get("user_password"));
		// kept for the daily silent re-login
		assertEquals("abc123", BasicSteps.prefs().getString("USER_LOGIN_PASSWORD", ""));
		BasicSteps.tab(driver, main, 4).findViewById(R.id.setting_setting).performClick();
		BasicSteps.settle(driver).findViewById(R.id.setting_logout).performClick();
		LoginTabActivity login = (LoginTabActivity) BasicSteps.settle(driver);
		assertTrue(main.isFinishing());
		assertTrue(!BasicSteps.prefs().getBoolean("USER_HAS_LOGIN", true));
		BasicSteps.loginAccount(driver, login, "p1001", "abc123");
		assertTrue(BasicSteps.prefs().getBoolean("USER_HAS_LOGIN", false));
		assertTrue(driver.current() instanceof MainActivity);
	}

	@Test
	public void languageChangeRestartsTheAppInIt() throws Exception {
		Activity me = me();
		me.findViewById(R.id.setting_setting).performClick();
		BasicSteps.settle(driver).findViewById(R.id.setting_update_language).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// the main screen closes and the app starts again from the launcher
		MainActivity old = ActivityUtil.getInstance().getMainActivity();
		assertTrue(old.isFinishing());
		assertEquals(LauncherActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
		MainActivity main = (MainActivity) BasicSteps.settle(driver);
		assertTrue(main != old);
		assertEquals("English", BasicSteps.prefs().getString("USER_CHOICE_LANGUAGE", ""));
		assertTrue(AppDriver.texts(BasicSteps.tab(driver, main, 4)).containsAll(Arrays.asList("Settings", "About", "Feedback")));
	}

	@Test
	public void shareToWeChatWithoutWeChatSaysSo() throws Exception {
		Activity me = me();
		me.findViewById(R.id.lyshare).performClick();
		List<String> choices = AppDriver.texts(BasicSteps.topWindow());
		assertEquals("[请选择分享途径, 分享到微信, 分享到新浪微博]", choices.toString());
		BasicSteps.tap(BasicSteps.topWindow(), "分享到微信");
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutHelpFeedbackAndQrCodeShowWhatTheyHold() throws Exception {
		Activity me = me();
		BasicSteps.tap(me.getWindow().getDecorView(), "关于");
		Activity about = BasicSteps.settle(driver);
		assertTrue(AppDriver.texts(about).contains("智慧学习 V1.0"));
		BasicSteps.tap(about.getWindow().getDecorView(), "注意事项");
		Activity notice = BasicSteps.settle(driver);
		assertTrue(AppDriver.texts(notice).toString().contains("系统使用范围"));
		close(notice);
		close(about);
		BasicSteps.tap(me.getWindow().getDecorView(), "帮助");
		Activity help = BasicSteps.settle(driver);
		assertTrue(shadowOf((android.webkit.WebView) help.findViewById(R.id.help_webview)).getLastLoadDataWithBaseURL().data.contains("学习空间"));
		close(help);
		BasicSteps.tap(me.getWindow().getDecorView(), "二维码");
		Activity qrcode = BasicSteps.settle(driver);
		close(qrcode);
		BasicSteps.tap(me.getWindow().getDecorView(), "问题反馈");
		Activity feedback = BasicSteps.settle(driver);
		feedback.findViewById(R.id.send_button).performClick();
		assertEquals("请填写问题描述", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.desc_edit)).setText("通知页面打不开");
		feedback.findViewById(R.id.send_button).performClick();
		BasicSteps.settle(driver);
		assertEquals("提交成功，谢谢您的反馈！", ShadowToast.getTextOfLatestToast());
		Map<String, String> upload = rule.server.getData().table("uploads/index").find("trans_code", "log_upload");
		assertTrue(new String(Files.readAllBytes(rule.server.getData().uploadFile(upload.get("receipt")).toPath()), "UTF-8")
				.contains("问题描述：通知页面打不开"));
	}

	private void close(Activity activity) throws Exception {
		activity.findViewById(R.id.btnBack).performClick();
		BasicSteps.settle(driver);
	}
}
