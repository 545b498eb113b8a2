package com.norbemex.wisdom.study.learning.txt.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.ListView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.basic.main.MainActivity;
import com.norbemex.wisdom.study.information.HomeTiles;
import com.norbemex.wisdom.study.learning.LearningSteps;

/** Job 24: the wrong-answer book from "我的": an entry, its detail, and removing it. */
@RunWith(RobolectricTestRunner.class)
public class WabookTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	@Test
	public void aRemovedQuestionLeavesTheBook() throws Exception {
		AppDriver driver = new AppDriver();
		MainActivity main = HomeTiles.openTab(driver, 4);
		main.getCurrentActivity().findViewById(R.id.lyMyWabook).performClick();
		Activity list = driver.runUntilRest(2000, 30000);
		assertTrue(AppDriver.texts(list).contains("下列是一元一次方程的有（　　）"));

		LearningSteps.tapRow((ListView) list.findViewById(R.id.listWabook), "一元一次方程");
		Activity detail = driver.runUntilRest(2000, 30000);
		assertTrue(AppDriver.texts(detail).containsAll(Arrays.asList("你的答案：AB", "正确答案：AC", "得分：0 / 4")));
		detail.findViewById(R.id.btnWabookRemove).performClick();
		assertSame(list, driver.runUntilRest(2000, 30000));
		assertEquals("已移出错题本。", ShadowToast.getTextOfLatestToast());
		assertFalse(AppDriver.texts(list).contains("下列是一元一次方程的有（　　）"));
		assertTrue(AppDriver.texts(list).contains("错题本里还没有题目"));
	}
}
