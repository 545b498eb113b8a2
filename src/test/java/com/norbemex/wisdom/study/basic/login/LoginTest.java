package com.norbemex.wisdom.study.basic.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.basic.BasicSteps;
import com.norbemex.wisdom.study.basic.main.MainActivity;
import com.norbemex.wisdom.study.util.ActivityUtil;

/** Jobs 2 and 3: logging in by account and password, and by phone number and SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	private final AppDriver driver = new AppDriver();

	@Before
	public void setUp() {
		BasicSteps.newProcess();
	}

	@Test
	public void accountLoginLandsOnTheTabItWasAskedFor() throws Exception {
		LoginTabActivity first = (LoginTabActivity) BasicSteps.launch(driver);
		first.findViewById(R.id.btnBack).performClick();
		MainActivity main = (MainActivity) BasicSteps.settle(driver);
		// 教育资讯 asks for a login first
		main.getTabWidget().getChildAt(2).performClick();
		LoginTabActivity login = (LoginTabActivity) BasicSteps.settle(driver);
		BasicSteps.loginAccount(driver, login, "p1001", "123456");
		assertEquals(Activity.RESULT_OK, ((ShadowActivity) Shadow.extract(login)).getResultCode());
		// Android hands the login screen's result to MainActivity, which asked for it
		((ShadowActivity) Shadow.extract(main)).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
		BasicSteps.settle(driver);
		assertSame(main, driver.current());
		assertSame(main, ActivityUtil.getInstance().getMainActivity());
		assertEquals("news", main.getTabHost().getCurrentTabTag());
		assertNotNull(BasicSteps.tile(main.getCurrentActivity().getWindow().getDecorView(), "ui_show", "scsummary_block_list"));
	}

	@Test
	public void accountLoginRefusesEmptyFieldsAWrongPasswordAndAFailedRequest() throws Exception {
		LoginTabActivity login = (LoginTabActivity) BasicSteps.launch(driver);
		BasicSteps.loginAccount(driver, login, "p1001", "");
		assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
		BasicSteps.loginAccount(driver, login, "p1001", "654321");
		assertEquals("登录失败：账号或密码错误", ShadowToast.getTextOfLatestToast());
		rule.server.stop();
		BasicSteps.loginAccount(driver, login, "p1001", "123456");
		assertEquals("登录失败：网络连接异常", ShadowToast.getTextOfLatestToast());
		assertSame(login, driver.current());
		assertFalse(BasicSteps.prefs().getBoolean("USER_HAS_LOGIN", false));
	}

	@Test
	public void mobileLoginWithSmsCodeThenOneOfTheLinkedAccounts() throws Exception {
		LoginTabActivity login = (LoginTabActivity) BasicSteps.launch(driver);
		Activity mobile = login.getCurrentActivity();
		mobile.findViewById(R.id.getVerifrcation).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) mobile.findViewById(R.id.edtMobile)).setText("13900000001");
		mobile.findViewById(R.id.getVerifrcation).performClick();
		BasicSteps.settle(driver);
		assertEquals("发送成功,请输入注意查收短信。", ShadowToast.getTextOfLatestToast());
		((EditText) mobile.findViewById(R.id.edtVerifaction)).setText("000000".equals(code()) ? "111111" : "000000");
		mobile.findViewById(R.id.btnLogin).performClick();
		BasicSteps.settle(driver);
		assertEquals("登录失败：验证码错误", ShadowToast.getTextOfLatestToast());
		((EditText) mobile.findViewById(R.id.edtVerifaction)).setText(code());
		mobile.findViewById(R.id.btnLogin).performClick();
		BasicSteps.settle(driver);
		// the number's two accounts on a wheel: drag to the second, p1002
		Dialog wheel = ShadowDialog.getLatestDialog();
		BasicSteps.dragWheel(wheel, 1);
		wheel.findViewById(R.id.btnOk).performClick();
		BasicSteps.settle(driver);
		assertEquals("p1002", BasicSteps.prefs().getString("USER_LOGIN_ACCOUNT", ""));
		assertEquals("2", BasicSteps.prefs().getString("USER_LOGIN_TYPE", ""));
		assertEquals("李华家长", BasicSteps.prefs().getString("USER_LOGIN_NAME", ""));
		assertTrue(driver.current() instanceof MainActivity);
	}

	private String code() {
		return rule.server.getSmsCode("13900000001");
	}
}
