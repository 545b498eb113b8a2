package com.norbemex.wisdom.study.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.score.view.RadarView;
import com.norbemex.wisdom.study.score.view.ScoreDetailsSlideView;
import com.norbemex.wisdom.study.widget.NorbemexRefreshListView;

import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

/** The rules the score report rests on: a card per display mode, paging, a refused append. */
@RunWith(RobolectricTestRunner.class)
public class ScoreRulesTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	private final AppDriver driver = new AppDriver();

	@Before
	public void logIn() throws Exception {
		driver.startAndLogin("p1001", "123456");
	}

	@Test
	public void eachDetailRowIsDrawnByItsDisplayMode() throws Exception {
		driver.start(ScoreDetailsActivity.class, new Intent().putExtra("cmd", "ui_show")
				.putExtra("action", "idf_score_detail").putExtra("parameter", "exam_uid=P307&fillin_uid=FP307_20150301"));
		ViewGroup lyContent = (ViewGroup) driver.runUntilRest(1000, 30000).findViewById(R.id.lyContent);
		assertEquals(8, lyContent.getChildCount());
		// title_rolling_graph_bar adds no card: it fills the rolling charts, here the top five
		assertTrue(lyContent.getChildAt(0) instanceof ScoreDetailsSlideView);
		assertTrue(texts(lyContent.getChildAt(0)).contains("孙丽"));
		// title_classic
		assertEquals(Arrays.asList("数学 期中考试", "2015-04-22", "得分 85 分（满分 100），班级均分 80.2 分，第 3 名，击败了全班 60% 的同学。"),
				texts(lyContent.getChildAt(1)));
		// title_graph_bar: the score bands
		assertEquals(5, ((ColumnChartView) lyContent.getChildAt(2).findViewById(R.id.chart)).getColumnChartData().getColumns().size());
		// title_graph_three_pic: the first three
		assertTrue(texts(lyContent.getChildAt(3)).containsAll(Arrays.asList("孙丽", "96分", "张伟", "李明")));
		// title_graph_line: the subject's 击败 over its three exams
		assertEquals(3, ((LineChartView) lyContent.getChildAt(4).findViewById(R.id.lineChart)).getLineChartData().getLines().get(0).getValues().size());
		// title_desc
		assertEquals(Arrays.asList("小题分析", "共 4 题，全对 1 题"), texts(lyContent.getChildAt(5)));
		// title_graph_radar
		assertTrue(lyContent.getChildAt(6).findViewById(R.id.chart) instanceof RadarView);
		// title_one_pic
		assertEquals(Arrays.asList("精讲视频：3 道题有老师讲解"), texts(lyContent.getChildAt(7)));
	}

	@Test
	public void pagingAddsOlderReportsUntilNoneAreLeft() throws Exception {
		driver.start(ScoreListActivity.class, new Intent());
		NorbemexRefreshListView lvScore = (NorbemexRefreshListView) driver.runUntilRest(1000, 30000).findViewById(R.id.lv_scorelist);
		assertEquals(5, rows(lvScore));
		// "load more" at the foot: the two oldest, then nothing more
		footView(lvScore).performClick();
		driver.runUntilRest(1000, 30000);
		assertEquals(7, rows(lvScore));
		assertEquals("2015-03-02", date(lvScore, 6));
		footView(lvScore).performClick();
		driver.runUntilRest(1000, 30000);
		assertEquals(7, rows(lvScore));
		// pulling the head down ends in headRefreshing() and starts again from the newest (the pull
		// itself needs touch mode, which the window under Robolectric lacks)
		lvScore.headRefreshing();
		driver.runUntilRest(1000, 30000);
		assertEquals(5, rows(lvScore));
		assertEquals("2015-04-22", date(lvScore, 0));
	}

	@Test
	public void refusedAppendShowsTheServersReason() throws Exception {
		rule.server.getData().table("score/wabook", "wabook_uid", "学号", "exam_uid", "fillin_ques_uid", "insert_time")
				.addRow("W1", "20150301", "P307", "Q30703", "2015-04-23 20:00:00");
		driver.start(QuesDetailsActivity.class, new Intent().putExtra("cmd", "ui_show")
				.putExtra("action", "idf_ques_score_detail").putExtra("parameter", "exam_uid=P307&fillin_ques_uid=Q30703"));
		Activity question = driver.runUntilRest(1000, 30000);
		ShadowToast.reset();
		question.findViewById(R.id.btnWabookAppendFillin).performClick();
		driver.runUntilRest(1000, 30000);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("这道题已在错题本中", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rule.server.getData().table("score/wabook").getRows().size());
	}

	private static int rows(ListView listView) {
		return listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
	}

	private static String date(ListView listView, int nRow) {
		return (String) ((Map<?, ?>) listView.getAdapter().getItem(listView.getHeaderViewsCount() + nRow)).get("date");
	}

	private static View footView(ListView listView) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView.getAdapter();
		return adapter.getView(adapter.getCount() - 1, null, listView);
	}

	private static List<String> texts(View view) {
		List<String> list = new ArrayList<String>();
		collect(view, list);
		return list;
	}

	private static void collect(View view, List<String> list) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0
				&& view.getVisibility() == View.VISIBLE) {
			list.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), list);
			}
		}
	}
}
