package com.norbemex.wisdom.study.information.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.basic.main.ImageBrowser;
import com.norbemex.wisdom.study.information.HomeTiles;

/** Job 17: the education news list, a story with its pictures, a picture zoomed; the list's cache and paging. */
@RunWith(RobolectricTestRunner.class)
public class EduSubjectTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	@Test
	public void newsTileListStoryAndPicture() throws Exception {
		AppDriver driver = new AppDriver();
		driver.startAndLogin("p1001", "123456");
		HomeTiles.tab(driver, 2);
		Activity list = HomeTiles.tap(driver, "ui_show", "news_show_subject_list");
		assertTrue(list instanceof EduSubjectList);
		assertEquals("教育新闻", AppDriver.texts(list).get(0));
		assertEquals(4, items(list));

		((ListView) list.findViewById(R.id.lvSubject)).performItemClick(null, 1, 0);
		Activity detail = driver.runUntilRest(1500, 30000);
		assertTrue(detail instanceof EduSubjectDetail);
		// each reading counts: the story had 12
		assertTrue(AppDriver.texts(detail).containsAll(java.util.Arrays.asList("全市中小学开展读书月活动", "来源：市教育局", "点击数：13")));

		detail.findViewById(R.id.lyImgSmall).performClick();
		Activity browser = driver.runUntilRest(1500, 30000);
		assertTrue(browser instanceof ImageBrowser);
		assertArrayEquals(new String[] {rule.server.fileUrl("img/news_N006_1_800x600.png"), rule.server.fileUrl("img/news_N006_2_800x600.png")},
				browser.getIntent().getStringArrayExtra("IMAGE_LIST"));
		assertTrue(AppDriver.texts(browser).contains("1/2"));
		// the download button saves the picture shown, named after its URL
		browser.findViewById(R.id.image_download).performClick();
		driver.runUntilRest(1500, 30000);
		String sFile = rule.server.fileUrl("img/news_N006_1_800x600.png").replace("/", "").replace(".", "") + ".jpg";
		assertTrue(new File(Environment.getExternalStorageDirectory(), "norbemex/" + sFile).exists());
	}

	@Test
	public void olderStoriesOnPullCachedListUntilRefresh() throws Exception {
		AppDriver driver = new AppDriver();
		Intent intent = new Intent().putExtra("cmd", "ui_show").putExtra("action", "news_show_subject_list").putExtra("parameter", "");
		Activity list = driver.start(EduSubjectList.class, intent);
		driver.runUntilRest(1500, 30000);
		assertEquals(4, items(list));
		// the pull brings the two older stories, and then there are no more
		foot(list).performClick();
		driver.runUntilRest(1500, 30000);
		assertEquals(6, items(list));
		assertTrue(foot(list).getPaddingTop() < 0);

		// a new story on the server: the list opened again shows its cache, the refresh button asks
		Map<String, String> mapStory = new LinkedHashMap<String, String>(rule.server.getData().table("information/news").getRows().get(0));
		mapStory.put("subject_id", "N007");
		mapStory.put("title", "暑期安全教育");
		rule.server.getData().table("information/news").getRows().add(0, mapStory);
		list.findViewById(R.id.btnBack).performClick();
		driver.runUntilRest(500, 10000);
		list = driver.start(EduSubjectList.class, intent);
		driver.runUntilRest(1500, 30000);
		assertEquals(6, items(list));
		assertTrue(!AppDriver.texts(list).contains("暑期安全教育"));
		list.findViewById(R.id.btnRefresh).performClick();
		driver.runUntilRest(1500, 30000);
		assertEquals(4, items(list));
		assertEquals("暑期安全教育", AppDriver.texts(list).get(1));
	}

	private static int items(Activity list) {
		return ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.lvSubject)).getAdapter()).getWrappedAdapter().getCount();
	}

	/** The "加载更多" foot of the list. */
	private static android.view.View foot(Activity list) {
		ListView lvSubject = (ListView) list.findViewById(R.id.lvSubject);
		return lvSubject.getAdapter().getView(lvSubject.getAdapter().getCount() - 1, null, lvSubject);
	}
}
