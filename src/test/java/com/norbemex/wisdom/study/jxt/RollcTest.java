package com.norbemex.wisdom.study.jxt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.basic.main.ImageBrowser;
import com.norbemex.wisdom.study.information.HomeTiles;
import com.norbemex.wisdom.study.jxt.work.RollcEveryDayActivity;

/** Job 12: the child's roll calls with the class's counts, and a roll call's photo. */
@RunWith(RobolectricTestRunner.class)
public class RollcTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	@Test
	public void attendanceShowsTheChildsStatusTheCountsAndThePhoto() throws Exception {
		AppDriver driver = new AppDriver();
		RollcEveryDayActivity rollc = (RollcEveryDayActivity) HomeTiles.openTile(driver, 1, "rollc_stu_my_child_rollc_list");
		ListView lvRollc = (ListView) rollc.findViewById(R.id.rollcHistory);
		assertEquals(3, lvRollc.getAdapter().getCount());

		// newest first: the child was late, one classmate late and one absent
		View row = lvRollc.getChildAt(0);
		List<String> texts = AppDriver.texts(rollc);
		assertTrue(texts.toString(), texts.contains("李明的考勤") && texts.contains("刘芳"));
		assertEquals("迟到", ((TextView) row.findViewById(R.id.rollcall_status)).getText().toString());
		assertEquals("缺勤", ((TextView) row.findViewById(R.id.work_unexist)).getText().toString());
		assertEquals("1人", ((TextView) row.findViewById(R.id.work_unexist_num)).getText().toString());
		assertEquals("1人", ((TextView) row.findViewById(R.id.work_lated_num)).getText().toString());
		// the day before everyone was there
		View rowBefore = lvRollc.getChildAt(1);
		assertEquals("出勤", ((TextView) rowBefore.findViewById(R.id.rollcall_status)).getText().toString());
		assertEquals("全勤", ((TextView) rowBefore.findViewById(R.id.work_unexist)).getText().toString());
		// each roll call shows its course's badge, 英语 too
		assertEquals("语", ReflectionHelpers.getField(row.findViewById(R.id.teacher_type), "text"));
		assertEquals("数", ReflectionHelpers.getField(rowBefore.findViewById(R.id.teacher_type), "text"));
		View rowEnglish = lvRollc.getAdapter().getView(2, null, lvRollc);
		assertEquals("英", ReflectionHelpers.getField(rowEnglish.findViewById(R.id.teacher_type), "text"));

		row.findViewById(R.id.work_img).performClick();
		ImageBrowser browser = (ImageBrowser) driver.runUntilRest(2000, 30000);
		assertArrayEquals(new String[]{rule.server.fileUrl("img/rollc_R0002_640x480.png")},
				browser.getIntent().getStringArrayExtra("IMAGE_LIST"));
	}
}
