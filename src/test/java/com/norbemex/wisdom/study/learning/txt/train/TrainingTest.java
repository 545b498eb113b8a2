package com.norbemex.wisdom.study.learning.txt.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.information.HomeTiles;
import com.norbemex.wisdom.study.learning.LearningSteps;

import stub.server.StandInServer;

/**
 * Job 22: a training's exam taken from the home tile and submitted, its answers scored in the
 * results; the rules it rests on: the final exam opens when its countdown ends, a failed upload.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	@Test
	public void theSubmittedExamComesBackScoredQuestionByQuestion() throws Exception {
		AppDriver driver = new AppDriver();
		Activity list = HomeTiles.openTile(driver, 0, "txt_train_list");
		LearningSteps.tapRow((ListView) list.findViewById(R.id.listTrain), "第一单元 有理数");
		Activity detail = driver.runUntilRest(2000, 30000);
		detail.findViewById(R.id.lyFirstExam).performClick();
		Activity intro = driver.runUntilRest(2000, 30000);
		assertTrue(AppDriver.texts(intro).contains("入门测试"));
		intro.findViewById(R.id.btnStartText).performClick();
		Activity exam = driver.runUntilRest(2000, 30000);
		assertTrue(exam instanceof ExamActivity);

		// single choice right, multiple choice with one right option missing, true/false wrong
		LearningSteps.tapOption(exam, "C");
		exam.findViewById(R.id.btnNextQuestion).performClick();
		LearningSteps.tapOption(exam, "A");
		LearningSteps.tapOption(exam, "C");
		exam.findViewById(R.id.btnNextQuestion).performClick();
		LearningSteps.tapOption(exam, "B");
		exam.findViewById(R.id.btnNextQuestion).performClick();
		// two blanks: the first right, the second wrong
		LearningSteps.tapOption(exam, "B");
		LearningSteps.tapTab(exam, "2");
		LearningSteps.tapOption(exam, "A");
		exam.findViewById(R.id.btnNextQuestion).performClick();
		// the last one is left unanswered
		exam.findViewById(R.id.btnNextQuestion).performClick();
		Activity submit = driver.runUntilRest(2000, 30000);
		assertTrue(String.valueOf(AppDriver.texts(submit)).contains("还有 1 道题未完成"));
		submit.findViewById(R.id.btnSumbitExamResult).performClick();
		assertSame(detail, driver.runUntilRest(2000, 30000));
		assertTrue(AppDriver.texts(detail).contains("已完成，得分 4.5/12"));

		detail.findViewById(R.id.lyFirstExam).performClick();
		driver.runUntilRest(500, 30000);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnThemeResult).performClick();
		Activity theme = driver.runUntilRest(2000, 30000);
		List<String> texts = AppDriver.texts(theme);
		// question, full score, the score, the average
		assertSequence(texts, "第1题 单选", "2", "2");
		assertSequence(texts, "第2题 多选", "3", "1.5");
		assertSequence(texts, "第3题 判断", "2", "0");
		assertSequence(texts, "第4题 单选", "2", "1");
		ListView listThemeResult = (ListView) theme.findViewById(R.id.listThemeResult);
		listThemeResult.setSelection(5);
		driver.runUntilRest(500, 5000);
		assertSequence(AppDriver.texts(theme), "第5题 单选", "3", "0");
		LearningSteps.tapRow(listThemeResult, "第5题");
		Activity answer = driver.runUntilRest(2000, 30000);
		assertTrue(AppDriver.texts(answer).toString(), AppDriver.texts(answer).contains("你的答案：未作答"));
		assertTrue(AppDriver.texts(answer).contains("正确答案：A"));
	}

	@Test
	public void theFinalExamOpensWhenItsCountdownEnds() throws Exception {
		AppDriver driver = new AppDriver();
		Activity list = HomeTiles.openTile(driver, 0, "txt_train_list");
		// the final exam opens in six seconds
		rule.server.getData().table("learning/exams").find("exam_uid", "E3012")
				.put("open_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 6000)));
		LearningSteps.tapRow((ListView) list.findViewById(R.id.listTrain), "第一单元 有理数");
		Activity detail = driver.runUntilRest(300, 30000);
		LearningSteps.waitFor(driver, detail, "距期末测试开放还有", true, 5000);
		assertTrue(AppDriver.texts(detail).contains("未开放"));
		// not open yet: tapping the final exam does nothing
		detail.findViewById(R.id.lyFinalExam).performClick();
		assertSame(detail, driver.runUntilRest(300, 5000));

		// at zero the page asks the server again, which opens the exam
		LearningSteps.waitFor(driver, detail, "未开放", false, 15000);
		detail.findViewById(R.id.lyFinalExam).performClick();
		Activity intro = driver.runUntilRest(2000, 30000);
		assertTrue(intro instanceof TrainExamDetail);
		assertTrue(AppDriver.texts(intro).contains("期末测试"));
	}

	@Test
	public void theFirstExamOpensWhileTheFinalExamCountsDown() throws Exception {
		AppDriver driver = new AppDriver();
		Activity list = HomeTiles.openTile(driver, 0, "txt_train_list");
		// the final exam opens in two minutes
		rule.server.getData().table("learning/exams").find("exam_uid", "E3012")
				.put("open_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 120000)));
		LearningSteps.tapRow((ListView) list.findViewById(R.id.listTrain), "第一单元 有理数");
		Activity detail = driver.runUntilRest(300, 30000);
		LearningSteps.waitFor(driver, detail, "距期末测试开放还有", true, 5000);
		detail.findViewById(R.id.lyFirstExam).performClick();
		Activity intro = driver.runUntilRest(2000, 30000);
		assertTrue(AppDriver.texts(intro).toString(), AppDriver.texts(intro).contains("入门测试"));
	}

	@Test
	public void aFailedUploadLeavesTheAnswersToBeSentAgain() throws Exception {
		AppDriver driver = new AppDriver();
		driver.startAndLogin("p1001", "123456");
		Activity exam = driver.start(ExamActivity.class, new Intent().putExtra("exam_uid", "E3012"));
		driver.runUntilRest(2000, 30000);
		LearningSteps.tapOption(exam, "B");
		exam.findViewById(R.id.btnNextQuestion).performClick();
		LearningSteps.tapOption(exam, "B");
		exam.findViewById(R.id.btnNextQuestion).performClick();
		Activity submit = driver.runUntilRest(2000, 30000);

		int nPort = rule.server.getPort();
		File dirData = rule.server.getData().getDir();
		rule.server.stop();
		submit.findViewById(R.id.btnSumbitExamResult).performClick();
		assertSame(submit, driver.runUntilRest(2000, 60000));
		assertEquals("上传失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(submit.findViewById(R.id.btnSumbitExamResult).isEnabled());

		// the server is back: the same answers go through and both screens close
		rule.server = StandInServer.start(nPort, dirData);
		submit.findViewById(R.id.btnSumbitExamResult).performClick();
		driver.runUntilRest(2000, 30000);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(submit.isFinishing() && exam.isFinishing());
	}

	private static void assertSequence(List<String> texts, String... sExpected) {
		assertTrue(Arrays.toString(sExpected) + " not in " + texts, Collections.indexOfSubList(texts, Arrays.asList(sExpected)) >= 0);
	}
}
