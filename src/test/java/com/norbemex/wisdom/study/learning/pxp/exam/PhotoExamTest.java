package com.norbemex.wisdom.study.learning.pxp.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.learning.LearningSteps;
import com.norbemex.wisdom.study.tool.common.PlayVideoActivity;
import com.norbemex.wisdom.study.tool.common.PlayVideoLineActivity;

/**
 * Job 25: a photo exam, started as Android starts the declared list: a hint, a paid explanation
 * video, the answers submitted, then the scored review, a question put into the book and a
 * re-submit with the student's own score for the written answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoExamTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	@Test
	public void answerWithAHintAndAPaidVideoThenReviewTheScores() throws Exception {
		AppDriver driver = new AppDriver();
		driver.startAndLogin("p1001", "123456");
		Activity list = driver.start(PXPExamListActivity.class, new Intent());
		driver.runUntilRest(2000, 30000);
		LearningSteps.tapRow((ListView) list.findViewById(R.id.listExam), "有理数练习");
		Activity detail = driver.runUntilRest(2000, 30000);
		assertTrue(AppDriver.texts(detail).containsAll(Arrays.asList("开始作答", "剩余提示 2 次")));
		detail.findViewById(R.id.lyBrowseExam).performClick();
		Activity exam = driver.runUntilRest(2000, 30000);
		assertTrue(exam instanceof PXPExamActivity);

		LearningSteps.tapOption(exam, "B");
		exam.findViewById(R.id.btnHintText).performClick();
		driver.runUntilRest(1000, 30000);
		assertEquals("右边的点表示的数大。",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtHintText)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();

		// the explanation costs 5 of the 120 coins
		exam.findViewById(R.id.btnVideo).performClick();
		Activity intro = driver.runUntilRest(2000, 30000);
		assertTrue(AppDriver.texts(intro).contains("观看需要 5 金币，你有 120 金币"));
		intro.findViewById(R.id.btnPlayVideo).performClick();
		Activity player = driver.runUntilRest(2000, 30000);
		assertTrue(player instanceof PlayVideoActivity);
		assertEquals("已支付 5 金币", ShadowToast.getTextOfLatestToast());
		player.findViewById(R.id.btnBack).performClick();
		assertSame(intro, driver.runUntilRest(1000, 30000));
		// paid now: the streaming player opens, and leaving it returns to the intro
		intro.findViewById(R.id.btnPlayVideoLine).performClick();
		Activity line = driver.runUntilRest(2000, 30000);
		assertTrue(line instanceof PlayVideoLineActivity);
		line.findViewById(R.id.btnBack).performClick();
		assertSame(intro, driver.runUntilRest(1000, 30000));
		intro.findViewById(R.id.btnBack).performClick();
		assertSame(exam, driver.runUntilRest(1000, 30000));

		exam.findViewById(R.id.btnNextQuestion).performClick();
		((EditText) exam.findViewById(R.id.edtAnswerText)).setText("5，3-(-2)=5");
		exam.findViewById(R.id.btnNextQuestion).performClick();
		LearningSteps.tapOption(exam, "A");
		exam.findViewById(R.id.btnNextQuestion).performClick();
		Activity submit = driver.runUntilRest(2000, 30000);
		assertTrue(String.valueOf(AppDriver.texts(submit)).contains("您已完成 3 道题"));
		submit.findViewById(R.id.btnSumbitExamResult).performClick();
		driver.runUntilRest(2000, 30000);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// the exam closes with the submit screen and the detail loads the scored answers
		assertSame(detail, driver.current());
		assertTrue(exam.isFinishing());
		// the choices are scored, the written answer waits for the student's own score
		assertTrue(AppDriver.texts(detail).containsAll(Arrays.asList("查看答卷", "得分 4/8", "重新作答")));
		detail.findViewById(R.id.lyBrowseExam).performClick();
		Activity browse = driver.runUntilRest(2000, 30000);
		assertTrue(browse instanceof PXPExamBrowseActivity);
		assertTrue(AppDriver.texts(browse).contains("2分"));
		browse.findViewById(R.id.btnWabook).performClick();
		driver.runUntilRest(1000, 30000);
		assertEquals("已加入错题本", ShadowToast.getTextOfLatestToast());
		browse.findViewById(R.id.btnWabook).performClick();
		driver.runUntilRest(1000, 30000);
		assertEquals("添加失败：这道题已在错题本中", ShadowToast.getTextOfLatestToast());
		// 3 stars for the written answer, then a re-submit closes the review and the detail reloads
		browse.findViewById(R.id.btnNextQuestion).performClick();
		((RatingBar) browse.findViewById(R.id.rbScore)).setProgress(3);
		browse.findViewById(R.id.btnNextQuestion).performClick();
		browse.findViewById(R.id.btnNextQuestion).performClick();
		driver.runUntilRest(2000, 30000).findViewById(R.id.btnSumbitExamResult).performClick();
		driver.runUntilRest(2000, 30000);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertSame(detail, driver.current());
		assertTrue(browse.isFinishing());
		assertTrue(AppDriver.texts(detail).contains("得分 7/8"));
	}

	@Test
	public void theWrittenAnswerAndTheOwnScoreOfTheLastQuestionAreSent() throws Exception {
		AppDriver driver = new AppDriver();
		driver.startAndLogin("p1002", "123456");
		Activity list = driver.start(PXPExamListActivity.class, new Intent());
		driver.runUntilRest(2000, 30000);
		LearningSteps.tapRow((ListView) list.findViewById(R.id.listExam), "古诗练习");
		Activity detail = driver.runUntilRest(2000, 30000);
		detail.findViewById(R.id.lyBrowseExam).performClick();
		Activity exam = driver.runUntilRest(2000, 30000);
		assertTrue(exam instanceof PXPExamActivity);
		((EditText) exam.findViewById(R.id.edtAnswerText)).setText("春眠不觉晓，处处闻啼鸟。");
		exam.findViewById(R.id.btnNextQuestion).performClick();
		Activity submit = driver.runUntilRest(2000, 30000);
		assertTrue(String.valueOf(AppDriver.texts(submit)), String.valueOf(AppDriver.texts(submit)).contains("您已完成 1 道题"));
		submit.findViewById(R.id.btnSumbitExamResult).performClick();
		driver.runUntilRest(2000, 30000);
		assertSame(detail, driver.current());
		assertTrue(String.valueOf(AppDriver.texts(detail)), AppDriver.texts(detail).contains("得分 0/4"));
		detail.findViewById(R.id.lyBrowseExam).performClick();
		Activity browse = driver.runUntilRest(2000, 30000);
		assertTrue(browse instanceof PXPExamBrowseActivity);
		((RatingBar) browse.findViewById(R.id.rbScore)).setProgress(3);
		browse.findViewById(R.id.btnNextQuestion).performClick();
		driver.runUntilRest(2000, 30000).findViewById(R.id.btnSumbitExamResult).performClick();
		driver.runUntilRest(2000, 30000);
		assertSame(detail, driver.current());
		assertTrue(String.valueOf(AppDriver.texts(detail)), AppDriver.texts(detail).contains("得分 3/4"));
	}
}
