package com.norbemex.wisdom.study.jxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.information.HomeTiles;
import com.norbemex.wisdom.study.jxt.leaspeech.LeaspeechAddActivity;
import com.norbemex.wisdom.study.jxt.leaspeech.LeaspeechDetailActivity;
import com.norbemex.wisdom.study.jxt.leaspeech.LeaspeechListActivity;
import com.norbemex.wisdom.study.jxt.leaspeech.LeaspeechTeacherListActivity;

/** Job 11: write to a teacher of the class, see the message listed, and read a teacher's reply. */
@RunWith(RobolectricTestRunner.class)
public class LeaspeechTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	@Test
	public void writeToATeacherThenReadTheListAndAReply() throws Exception {
		AppDriver driver = new AppDriver();
		LeaspeechListActivity list = (LeaspeechListActivity) HomeTiles.openTile(driver, 1, "jxt_leaspeech_list");
		assertTrue(AppDriver.texts(list).contains("李明最近的作文有进步吗？"));

		list.findViewById(R.id.btnAddLeaspeech).performClick();
		LeaspeechAddActivity add = (LeaspeechAddActivity) driver.runUntilRest(1000, 10000);
		add.findViewById(R.id.lyTeacherSelect).performClick();
		LeaspeechTeacherListActivity teachers = (LeaspeechTeacherListActivity) driver.runUntilRest(2000, 30000);
		// the teachers of the child's class only
		List<String> texts = AppDriver.texts(teachers);
		assertEquals("[选择老师, 刘芳(语文老师), 孙强(数学老师), 吴静(英语老师)]", texts.toString());
		JxtSteps.tapRow((ListView) teachers.findViewById(R.id.listTeacherList), "孙强(数学老师)");
		assertEquals(add, driver.runUntilRest(1000, 10000));
		assertEquals("孙强", ((TextView) add.findViewById(R.id.txtTeacherName)).getText().toString());

		((EditText) add.findViewById(R.id.edtContent)).setText("李明这周数学作业有没有按时交？");
		add.findViewById(R.id.btnConfirm).performClick();
		assertEquals(list, driver.runUntilRest(2000, 30000));
		texts = AppDriver.texts(list);
		assertTrue(texts.toString(), texts.contains("李明这周数学作业有没有按时交？") && texts.contains("孙强"));

		JxtSteps.tapRow((ListView) list.findViewById(R.id.listLeaspeech), "李明最近的作文有进步吗？");
		LeaspeechDetailActivity detail = (LeaspeechDetailActivity) driver.runUntilRest(2000, 30000);
		texts = AppDriver.texts(detail);
		assertTrue(texts.toString(), texts.contains("刘芳") && texts.contains("进步很大，请继续鼓励他多读课外书。"));
	}

	@Test
	public void aMessageWithoutTeacherOrTextIsRefused() throws Exception {
		AppDriver driver = new AppDriver();
		HomeTiles.openTile(driver, 1, "jxt_leaspeech_list").findViewById(R.id.btnAddLeaspeech).performClick();
		LeaspeechAddActivity add = (LeaspeechAddActivity) driver.runUntilRest(1000, 10000);
		((EditText) add.findViewById(R.id.edtContent)).setText("您好");
		add.findViewById(R.id.btnConfirm).performClick();
		assertEquals("请选择老师。", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.lyTeacherSelect).performClick();
		LeaspeechTeacherListActivity teachers = (LeaspeechTeacherListActivity) driver.runUntilRest(2000, 30000);
		JxtSteps.tapRow((ListView) teachers.findViewById(R.id.listTeacherList), "刘芳(语文老师)");
		driver.runUntilRest(1000, 10000);
		((EditText) add.findViewById(R.id.edtContent)).setText("   ");
		add.findViewById(R.id.btnConfirm).performClick();
		assertEquals("请输入留言内容。", ShadowToast.getTextOfLatestToast());
		assertEquals(add, driver.runUntilRest(1000, 10000));
		assertFalse(add.isFinishing());
		assertEquals(2, rule.server.getData().table("jxt/leaspeech").getRows().size());
	}
}
