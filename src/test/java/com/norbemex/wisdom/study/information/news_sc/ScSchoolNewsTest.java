package com.norbemex.wisdom.study.information.news_sc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.basic.main.MainActivity;
import com.norbemex.wisdom.study.information.HomeTiles;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;

/** Job 18: choosing a school, its summary, its news with older stories on pull, a story. */
@RunWith(RobolectricTestRunner.class)
public class ScSchoolNewsTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	@Test
	public void chooseSchoolSummaryNewsAndStory() throws Exception {
		AppDriver driver = new AppDriver();
		driver.startAndLogin("p1001", "123456");
		// no school chosen yet
		SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "school_id", "");
		HomeTiles.tab(driver, 2);
		Activity chooser = HomeTiles.tap(driver, "ui_show", "scsummary_block_list");
		assertTrue(chooser instanceof ScSummarySwitchSchoolList);
		assertTrue(AppDriver.texts(chooser).containsAll(Arrays.asList("城西区", "实验小学", "城东区", "城东小学", "城东第二小学")));
		tap(chooser, "城东小学");
		assertTrue(driver.runUntilRest(1500, 30000) instanceof MainActivity);
		assertEquals("S002", SharedPreferencesUtil.getString(RuntimeEnvironment.getApplication(), "school_id", ""));

		Activity summary = HomeTiles.tap(driver, "ui_show", "scsummary_block_list");
		assertTrue(AppDriver.texts(summary).containsAll(Arrays.asList("城东小学", "学校简介")));
		assertEquals(rule.server.fileUrl("page/school/S002_intro.html"), loadedUrl(summary));
		// 切换学校 from the summary: a school without sections clears the page
		summary.findViewById(R.id.lyReplaceSchool).performClick();
		tap(driver.runUntilRest(1500, 30000), "城东第二小学");
		driver.runUntilRest(1500, 30000);
		assertEquals("about:blank", loadedUrl(summary));
		// and the other school's sections
		summary.findViewById(R.id.lyReplaceSchool).performClick();
		tap(driver.runUntilRest(1500, 30000), "实验小学");
		driver.runUntilRest(1500, 30000);
		assertTrue(AppDriver.texts(summary).containsAll(Arrays.asList("实验小学", "学校简介", "校园风采")));
		summary.findViewById(R.id.ry2).performClick();
		assertEquals(rule.server.fileUrl("page/school/S001_campus.html"), loadedUrl(summary));
		summary.findViewById(R.id.btnBack).performClick();
		driver.runUntilRest(500, 10000);

		Activity list = HomeTiles.tap(driver, "ui_show", "scnews_show_subject_list");
		assertEquals("学校新闻", ((TextView) list.findViewById(R.id.txtTitle)).getText().toString());
		ListView lvSubject = (ListView) list.findViewById(R.id.lvSubject);
		assertEquals(4, ((HeaderViewListAdapter) lvSubject.getAdapter()).getWrappedAdapter().getCount());
		lvSubject.getAdapter().getView(lvSubject.getAdapter().getCount() - 1, null, lvSubject).performClick();
		driver.runUntilRest(1500, 30000);
		assertEquals(5, ((HeaderViewListAdapter) lvSubject.getAdapter()).getWrappedAdapter().getCount());

		lvSubject.performItemClick(null, 1, 0);
		Activity detail = driver.runUntilRest(1500, 30000);
		assertTrue(detail instanceof ScEduSubjectDetail);
		assertTrue(AppDriver.texts(detail).containsAll(Arrays.asList("实验小学科技节开幕", "来源：实验小学", "点击数：7")));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imgBar).getVisibility());
	}

	private static String loadedUrl(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	/** Taps the row that shows this text. */
	private static void tap(Activity activity, String sText) {
		View view = find(activity.getWindow().getDecorView(), sText);
		while (shadowOf(view).getOnClickListener() == null) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String sText) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(sText)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), sText);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
