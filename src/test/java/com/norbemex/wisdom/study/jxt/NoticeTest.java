package com.norbemex.wisdom.study.jxt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.basic.BasicSteps;
import com.norbemex.wisdom.study.basic.main.ImageBrowser;
import com.norbemex.wisdom.study.information.HomeTiles;
import com.norbemex.wisdom.study.jxt.notice.NoticeDetail;
import com.norbemex.wisdom.study.jxt.notice.NoticeList;
import com.norbemex.wisdom.study.widget.NorbemexRefreshListView;

/** Job 10: the school notices of the child's class, a notice's picture, and read marks. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	@Test
	public void openANoticeAndZoomItsPictureThenItShowsAsRead() throws Exception {
		AppDriver driver = new AppDriver();
		NoticeList list = (NoticeList) HomeTiles.openTile(driver, 1, "jxt_notify_list");
		ListView lvNotice = (ListView) list.findViewById(R.id.lvNotice);
		List<String> texts = JxtSteps.rowTexts(lvNotice);
		assertTrue(texts.toString(), texts.contains("秋季运动会通知") && texts.contains("英语听写"));
		// another class's notice is not listed
		assertFalse(texts.contains("练习册第12页"));
		assertEquals(R.drawable.notice_list_listview_item_icon_unread, readIcon(lvNotice, "数学作业"));
		// the refresh head is folded away at rest
		View head = lvNotice.getAdapter().getView(0, null, lvNotice);
		head.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		assertEquals(0, head.getMeasuredHeight());

		JxtSteps.tapRow(lvNotice, "数学作业");
		NoticeDetail detail = (NoticeDetail) driver.runUntilRest(2000, 30000);
		assertTrue(AppDriver.texts(detail).contains("孙强"));
		// a notice without text shows its picture, which opens full screen
		View image = detail.findViewById(R.id.imgContentImage);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rlContentImage).getVisibility());
		image.performClick();
		ImageBrowser browser = (ImageBrowser) driver.runUntilRest(2000, 30000);
		assertArrayEquals(new String[]{rule.server.fileUrl("img/notice_N0002_480x640.png")},
				browser.getIntent().getStringArrayExtra("IMAGE_LIST"));
		assertNotNull(((ImageView) browser.findViewById(R.id.imgFullFigure)).getDrawable());

		browser.onBackPressed();
		driver.runUntilRest(1000, 10000);
		detail.findViewById(R.id.btnBack).performClick();
		assertEquals(list, driver.runUntilRest(1000, 10000));
		// read at once, and still read when the list is loaded again from the server
		assertEquals(R.drawable.notice_list_listview_item_icon_read, readIcon(lvNotice, "数学作业"));
		Thread.sleep(1100);
		((NorbemexRefreshListView) lvNotice).headRefreshing();
		driver.runUntilRest(2000, 30000);
		assertEquals(R.drawable.notice_list_listview_item_icon_read, readIcon(lvNotice, "数学作业"));
		assertEquals(R.drawable.notice_list_listview_item_icon_unread, readIcon(lvNotice, "英语听写"));
	}

	private static int readIcon(ListView lvNotice, String sTitle) {
		for (int i = 0; i < lvNotice.getChildCount(); i++) {
			View row = lvNotice.getChildAt(i);
			if (BasicSteps.findText(row, sTitle) != null) {
				ImageView imgReadStatus = (ImageView) row.findViewById(R.id.imgReadStatus);
				return shadowOf(imgReadStatus.getDrawable()).getCreatedFromResId();
			}
		}
		throw new AssertionError("no row shows " + sTitle);
	}
}
