package com.norbemex.wisdom.study.learning.txt.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.ListView;
import android.widget.VideoView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.information.HomeTiles;
import com.norbemex.wisdom.study.learning.LearningSteps;
import com.norbemex.wisdom.study.tool.common.PlayVideoLineActivity;

/**
 * Job 23: the results of an exam taken before (summary, question by question, an answer put into
 * the wrong-answer book), the knowledge points, an explanation video and its reported play time.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	@Test
	public void resultsAnAnswerIntoTheBookAndAWatchedExplanation() throws Exception {
		AppDriver driver = new AppDriver();
		Activity list = HomeTiles.openTile(driver, 0, "txt_train_list");
		LearningSteps.tapRow((ListView) list.findViewById(R.id.listTrain), "第二单元");
		Activity detail = driver.runUntilRest(2000, 30000);
		assertTrue(AppDriver.texts(detail).contains("已完成，得分 2/8"));

		Activity result = openResult(driver, detail, R.id.btnMyTrainResult);
		assertTrue(AppDriver.texts(result).contains("你的得分：2 / 8 分"));
		assertTrue(String.valueOf(AppDriver.texts(result)).contains("答对 1 题，部分答对 0 题，答错 2 题，未答 0 题\n平均分 5 分"));
		result.findViewById(R.id.btnBack).performClick();

		Activity theme = openResult(driver, detail, R.id.btnThemeResult);
		// a multiple choice answer with a wrong option scores nothing; the class average is 2
		List<String> texts = AppDriver.texts(theme);
		assertTrue(texts.toString(), Collections.indexOfSubList(texts, Arrays.asList("第2题 多选", "4", "0", "2")) >= 0);
		LearningSteps.tapRow((ListView) theme.findViewById(R.id.listThemeResult), "第3题");
		Activity answer = driver.runUntilRest(2000, 30000);
		assertTrue(AppDriver.texts(answer).containsAll(Arrays.asList("你的答案：对", "正确答案：错", "得分：0 / 2")));
		answer.findViewById(R.id.btnWabookAppendFillin).performClick();
		driver.runUntilRest(1000, 30000);
		assertEquals("已加入错题本", ShadowToast.getTextOfLatestToast());
		answer.findViewById(R.id.btnBack).performClick();
		driver.runUntilRest(500, 30000);
		theme.findViewById(R.id.btnBack).performClick();

		Activity summary = openResult(driver, detail, R.id.btnTrainExplain);
		assertTrue(AppDriver.texts(summary).containsAll(Arrays.asList("一元一次方程", "相关 2 题，得分 2/6", "等式的性质")));
		LearningSteps.tapRow((ListView) summary.findViewById(R.id.lvKnowledge), "等式的性质");
		Activity explain = driver.runUntilRest(2000, 30000);
		assertTrue(explain instanceof KnowledgeExplain);
		assertTrue(AppDriver.texts(explain).contains("还没有看过"));
		explain.findViewById(R.id.btnPlayVideoLine).performClick();
		Activity player = driver.runUntilRest(2000, 30000);
		assertTrue(player instanceof PlayVideoLineActivity);
		// the media stack is not there: the video is ready when the test says so
		shadowOf((VideoView) player.findViewById(R.id.trainVideoView)).getOnPreparedListener().onPrepared(null);
		Thread.sleep(1200);
		player.findViewById(R.id.btnBack).performClick();
		driver.runUntilRest(1000, 30000);
		explain.findViewById(R.id.btnRefresh).performClick();
		driver.runUntilRest(2000, 30000);
		// the play time came back in seconds
		assertTrue(AppDriver.texts(explain).toString(), AppDriver.texts(explain).contains("已观看 1 秒"));
	}

	/** Taps the submitted first exam and picks a page of its results menu. */
	private static Activity openResult(AppDriver driver, Activity detail, int nButton) throws Exception {
		driver.runUntilRest(500, 30000);
		detail.findViewById(R.id.lyFirstExam).performClick();
		driver.runUntilRest(500, 30000);
		ShadowDialog.getLatestDialog().findViewById(nButton).performClick();
		return driver.runUntilRest(2000, 30000);
	}
}
