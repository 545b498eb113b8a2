package com.norbemex.wisdom.study.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;

/**
 * Job 27: the score list → a report by section → a question, added to the wrong-answer book → its
 * explanation video, whose play time is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreReportTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	private final AppDriver driver = new AppDriver();

	@Test
	public void reportBySectionToQuestionAndItsVideo() throws Exception {
		driver.startAndLogin("p1001", "123456");
		// nothing in the app opens the score list: Android starts the declared activity
		driver.start(ScoreListActivity.class, new Intent());
		Activity list = driver.runUntilRest(1000, 30000);
		assertTrue(AppDriver.texts(list).contains("平均分80.2"));

		// the newest report, below the refresh head and the rolling charts
		shadowOf((ListView) list.findViewById(R.id.lv_scorelist)).performItemClick(2);
		Activity details = driver.runUntilRest(1000, 30000);
		ViewGroup lyContent = (ViewGroup) details.findViewById(R.id.lyContent);
		// the section cards follow the rolling charts and the summary
		assertTrue(AppDriver.texts(open(lyContent.getChildAt(2))).contains("60%"));
		back();
		assertTrue(AppDriver.texts(open(lyContent.getChildAt(3))).contains("20150306"));
		back();
		assertTrue(AppDriver.texts(open(lyContent.getChildAt(4))).contains("+1"));
		back();
		assertTrue(AppDriver.texts(open(lyContent.getChildAt(6))).contains("一元一次方程"));
		back();

		Activity questions = open(lyContent.getChildAt(5));
		shadowOf((ListView) questions.findViewById(R.id.lyScoreQuest)).performItemClick(1);
		Activity question = open(null);
		assertTrue(AppDriver.texts(question).contains("你的得分：20分　班级平均：20.8分"));
		question.findViewById(R.id.btnWabookAppendFillin).performClick();
		driver.runUntilRest(1000, 30000);
		assertEquals("添加成功。", ShadowToast.getTextOfLatestToast());

		// the explanation's picture carries the play mark
		ViewGroup lyQuestion = (ViewGroup) question.findViewById(R.id.lyContent);
		Activity video = open(((ViewGroup) lyQuestion.getChildAt(lyQuestion.getChildCount() - 1)).getChildAt(0));
		assertTrue(video instanceof VideoPlayOLActivity);
		VideoView videoView = (VideoView) video.findViewById(R.id.videoView);
		assertEquals(rule.server.getBaseUrl() + "/files/video/q30702.mp4", shadowOf(videoView).getVideoURIString());
		// the player (the host's part): ready, then 7 s played
		shadowOf(videoView).getOnPreparedListener().onPrepared(null);
		Thread.sleep(7000);
		videoView.seekTo(7000);
		video.onBackPressed();
		driver.runUntilRest(1000, 30000);
		Map<String, String> mapPlay = rule.server.getData().table("score/video_plays").getRows().get(0);
		assertEquals("Q30702", mapPlay.get("fillin_ques_uid"));
		assertEquals("7", mapPlay.get("play_seconds"));
		assertEquals(1, rule.server.getData().table("score/wabook").findAll("fillin_ques_uid", "Q30702").size());
	}

	/** Taps the view (if any) and returns the screen it opens, focused as the window manager does. */
	private Activity open(View view) throws Exception {
		if (view != null) {
			view.performClick();
		}
		Activity activity = driver.runUntilRest(1000, 30000);
		activity.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		return driver.runUntilRest(1000, 30000);
	}

	private void back() throws Exception {
		driver.current().findViewById(R.id.btnBack).performClick();
		driver.runUntilRest(1000, 30000);
	}
}
