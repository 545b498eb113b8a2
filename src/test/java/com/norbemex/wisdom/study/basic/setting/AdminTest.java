package com.norbemex.wisdom.study.basic.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.basic.BasicSteps;
import com.norbemex.wisdom.study.basic.main.MainActivity;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

/** Job 9: the admin screens save the Testing setting and the DNS address; the next start uses them. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	private final AppDriver driver = new AppDriver();

	@Before
	public void setUp() {
		BasicSteps.newProcess();
		// a device in normal use, its built-in DNS address out of reach here
		BasicSteps.prefs().edit().putString("config_type", NorbemexEnumUtil.ConfigType.Using.toString())
				.remove("dns_url").commit();
		ConstantUtil.DNS_SERVICE_URL = "http://127.0.0.1:1/ZXDNS/service/dns_service/dns_service.aspx";
	}

	@Test
	public void savedTestingSettingAndDnsAddressAreUsedAtTheNextStart() throws Exception {
		// nothing in the app opens the admin gate: Android starts it from its manifest entry
		Activity gate = driver.start(AdminGateActivity.class, null);
		BasicSteps.tap(gate.getWindow().getDecorView(), "配置");
		Activity config = BasicSteps.settle(driver);
		EditText edtDnsUrl = (EditText) config.findViewById(R.id.edtDnsUrl);
		assertEquals(ConstantUtil.DNS_SERVICE_URL, edtDnsUrl.getText().toString());
		assertTrue(((RadioButton) config.findViewById(R.id.rbUsing)).isChecked());
		((RadioButton) config.findViewById(R.id.rbTest)).setChecked(true);
		edtDnsUrl.setText(" ");
		config.findViewById(R.id.btnSave).performClick();
		assertEquals("请输入DNS地址", ShadowToast.getTextOfLatestToast());
		edtDnsUrl.setText(rule.server.getDnsUrl());
		config.findViewById(R.id.btnSave).performClick();
		assertEquals("您已修改了系统配置，重启软件生效", ShadowToast.getTextOfLatestToast());
		config.findViewById(R.id.btnExitApp).performClick();
		assertEquals(null, BasicSteps.settle(driver));

		BasicSteps.newProcess();
		BasicSteps.launch(new AppDriver());
		assertEquals(rule.server.getDnsUrl(), ConstantUtil.DNS_SERVICE_URL);
		MainActivity main = ActivityUtil.getInstance().getMainActivity();
		assertNotNull(BasicSteps.tile(main.getCurrentActivity().getWindow().getDecorView(), "ui_show", "txt_train_list"));
	}
}
