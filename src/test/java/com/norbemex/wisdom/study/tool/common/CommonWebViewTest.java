package com.norbemex.wisdom.study.tool.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.basic.BasicSteps;
import com.norbemex.wisdom.study.basic.main.MainActivity;
import com.norbemex.wisdom.study.basic.main.PageBrowser;
import com.norbemex.wisdom.study.information.HomeTiles;
import com.norbemex.wisdom.study.util.DialogUtil;

/** Job 19: web pages from a tile, a rule link and a dialog open with their title; PageBrowser as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	@Test
	public void pagesOpenWithTheirTitle() throws Exception {
		AppDriver driver = new AppDriver();
		driver.startAndLogin("p1001", "123456");
		HomeTiles.tab(driver, 2);
		// the tile of the bottom bar spans the page
		View bottom = BasicSteps.tile(driver.find(MainActivity.class).getCurrentActivity().getWindow().getDecorView(), "open_url", "");
		assertTrue(bottom.getWidth() > 0);
		Activity page = HomeTiles.tap(driver, "open_url", "");
		assertEquals(rule.server.fileUrl("page/about.html"), url(page, R.id.wvPage));
		// no title given: the page's own
		WebView wvPage = (WebView) page.findViewById(R.id.wvPage);
		shadowOf(wvPage).getWebChromeClient().onReceivedTitle(wvPage, "关于实验小学平台");
		assertEquals("关于实验小学平台", title(page));

		// a dialog's link: the page it names
		DialogUtil.CommonDialog dialog = new DialogUtil.CommonDialog(page);
		dialog.show();
		dialog.setCommonDialog("活动", "详情请看活动介绍", "查看", "open_url", rule.server.fileUrl("page/activity.html"));
		dialog.findViewById(R.id.btnAction1).performClick();
		page = driver.runUntilRest(1500, 30000);
		assertTrue(page instanceof CommonWebViewActivity);
		assertEquals(rule.server.fileUrl("page/activity.html"), url(page, R.id.wvPage));
		page.findViewById(R.id.btnBack).performClick();
		driver.runUntilRest(500, 10000);

		// the rules of the works vote, from its tile
		HomeTiles.tab(driver, 3);
		page = HomeTiles.tap(driver, "ui_show", "vote_works_list");
		assertEquals("规则介绍", title(page));
		assertEquals(rule.server.fileUrl("page/vote_rule.html"), url(page, R.id.wvPage));
		assertEquals(View.VISIBLE, page.findViewById(R.id.btnOk).getVisibility());

		Intent intent = new Intent().putExtra("PAGE_TITLE", "帮助").putExtra("PAGE_URL", rule.server.fileUrl("page/about.html"));
		page = driver.start(PageBrowser.class, intent);
		assertEquals("帮助", title(page));
		assertEquals(rule.server.fileUrl("page/about.html") + "?msisdn=p1001", url(page, R.id.wvPage));
	}

	private static String url(Activity page, int nId) {
		return shadowOf((WebView) page.findViewById(nId)).getLastLoadedUrl();
	}

	private static String title(Activity page) {
		return ((TextView) page.findViewById(R.id.txtTitle)).getText().toString();
	}
}
