package com.norbemex.wisdom.study.information.weekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.StandInServerRule;

/**
 * Job 20: a weekend page started as its host starts it loads the h5 page its reply names; the page's
 * calls to the three plugins, as the Cordova stand-in passes them, are answered; the picture gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class WeekendTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	@Test
	public void pageAndItsPlugins() throws Exception {
		AppDriver driver = new AppDriver();
		WeekendActivity page = (WeekendActivity) driver.start(WeekendActivity.class, new Intent()
				.putExtra("COMMAND", "h5_show").putExtra("ACTION", "wgw_activity_display").putExtra("PARAMETER", "activity_id=A1"));
		driver.runUntilRest(1500, 30000);
		assertTrue(AppDriver.texts(page).contains("周末亲子植物园"));
		assertEquals(rule.server.fileUrl("page/weekend/activity.html") + "?activity_id=A1", shadowOf(webView(page)).getLastLoadedUrl());

		// the page reads the CSV files the app cached for it
		String sArgs = "[\"h5_show\",\"wgw_activity_display\",\"activity_id=A1\",";
		String sAttr = call(page, "CsvPlugin", "getFileName", sArgs + "\"template_attr\"]");
		assertTrue(call(page, "CsvPlugin", "getCsvInfo", "[\"" + sAttr + "\"]").contains("{\"key\":\"咨询电话\",\"value\":\"02088886666\"}"));
		JSONObject names = new JSONObject(call(page, "CsvPlugin", "getFileName", sArgs + "\"template_data\"]"));
		JSONArray rows = new JSONArray(call(page, "CsvPlugin", "getCsvInfo", "[\"" + names.getString("name0") + "\"]"));
		assertEquals(3, rows.length());
		assertEquals(rule.server.fileUrl("img/weekend_A1_1_800x600.png"), rows.getJSONObject(0).getString("image_url"));

		call(page, "PhonePlugin", "callPhone", "[\"02088886666\"]");
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02088886666", dial.getDataString());

		call(page, "ActivityPlugin", "startActivity", "[\"ui_show\",\"wgw_activity_full_images_display\",\"activity_id=A1\"]");
		Activity browser = driver.runUntilRest(1500, 30000);
		assertTrue(browser instanceof WeekendImageBrowser);
		assertTrue(AppDriver.texts(browser).contains("1/3"));
		browser.finish();
		driver.runUntilRest(500, 10000);

		call(page, "ActivityPlugin", "startActivity", "[\"h5_show\",\"wgw_activity_display\",\"activity_id=A2\"]");
		Activity other = driver.runUntilRest(1500, 30000);
		assertTrue(AppDriver.texts(other).contains("周末科技馆之旅"));
	}

	/** Calls a plugin as the page does through the bridge; returns the answer the page gets. */
	private static String call(WeekendActivity page, String sService, String sAction, String sArgs) throws Exception {
		String sId = sService + System.nanoTime();
		assertTrue(page.exec(sService, sAction, sId, sArgs));
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String sUrl = shadowOf(webView(page)).getLastLoadedUrl();
			if (sUrl.startsWith("javascript:cordova.callbackFromNative(\"" + sId + "\"")) {
				JSONArray answer = new JSONArray("[" + sUrl.substring(sUrl.indexOf('(') + 1, sUrl.lastIndexOf(')')) + "]");
				assertTrue(answer.getBoolean(1));
				return answer.getString(2);
			}
			Thread.sleep(20);
		}
		fail("no answer from " + sService);
		return null;
	}

	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static WebView webView(Activity page) {
		return webView(page.getWindow().getDecorView());
	}
}
