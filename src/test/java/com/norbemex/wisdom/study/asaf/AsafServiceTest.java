package com.norbemex.wisdom.study.asaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.webkit.WebView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.information.HomeTiles;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;

/** Job 21: a partner service from its tile and from "我的", with the token the login stored; the partner's page. */
@RunWith(RobolectricTestRunner.class)
public class AsafServiceTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	@Test
	public void serviceFromTileAndFromMe() throws Exception {
		AppDriver driver = new AppDriver();
		driver.startAndLogin("p1001", "123456");
		String sToken = SharedPreferencesUtil.getString(RuntimeEnvironment.getApplication(), "asaf_login_token", "");
		assertTrue(sToken.startsWith("T"));

		Activity service = HomeTiles.tap(driver, "ui_show", "labrary_action");
		assertTrue(AppDriver.texts(service).contains("数字读书馆"));
		String sUrl = url(service);
		assertEquals(rule.server.getBaseUrl() + "/asaf/asaf_service.aspx?asaf_service=P14&asaf_token=" + sToken, sUrl);
		assertTrue(get(sUrl).contains("<h1>数字读书馆</h1>"));
		service.findViewById(R.id.btnBack).performClick();
		driver.runUntilRest(500, 10000);

		Activity me = HomeTiles.tab(driver, 4);
		me.findViewById(R.id.setting_myclass).performClick();
		service = driver.runUntilRest(1500, 30000);
		assertEquals(rule.server.getBaseUrl() + "/asaf/asaf_service.aspx?asaf_service=P05&asaf_token=" + sToken, url(service));
		assertTrue(get(url(service)).contains("<h1>我的班级</h1>"));
		// the partner shows nothing without the token
		assertTrue(get(rule.server.getBaseUrl() + "/asaf/asaf_service.aspx?asaf_service=P05").contains("请先登录"));
	}

	private static String url(Activity service) {
		return shadowOf((WebView) service.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	private static String get(String sUrl) throws Exception {
		InputStream in = new URL(sUrl).openStream();
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String sPage = scanner.next();
		scanner.close();
		return sPage;
	}
}
