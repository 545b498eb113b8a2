package com.norbemex.wisdom.study.jxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.information.HomeTiles;
import com.norbemex.wisdom.study.jxt.chat.ChatActivity;
import com.norbemex.wisdom.study.jxt.contacts.ConstactsLableTabActivity;
import com.norbemex.wisdom.study.jxt.contacts.ContactsActivity;
import com.norbemex.wisdom.study.jxt.contacts.UserInfoActivity;

/** Job 15: the class's teachers and parents with the A–Z index, and a person's card. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	@Test
	public void teachersAndParentsByLetterAndAPersonsCard() throws Exception {
		AppDriver driver = new AppDriver();
		ConstactsLableTabActivity tabs = (ConstactsLableTabActivity) HomeTiles.openTile(driver, 1, "chat_addr_book_query");
		tabs.getCurrentActivity().findViewById(R.id.lyContentTeacher).performClick();
		ContactsActivity teachers = (ContactsActivity) driver.runUntilRest(2000, 30000);
		ListView listContacts = (ListView) teachers.findViewById(R.id.listContacts);
		// in pinyin order, each letter heading its first name
		assertEquals("[L, 刘芳, S, 孙强, W, 吴静]", JxtSteps.rowTexts(listContacts).toString());
		touchLetter(teachers.findViewById(R.id.sidebar), 22);
		assertEquals("W", ((TextView) teachers.findViewById(R.id.text_dialog)).getText().toString());
		assertEquals(2, listContacts.getSelectedItemPosition());

		JxtSteps.tapRow(listContacts, "孙强");
		UserInfoActivity card = (UserInfoActivity) driver.runUntilRest(2000, 30000);
		List<String> texts = AppDriver.texts(card);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("孙强", "13800000002", "数学", "三年级一班")));
		card.findViewById(R.id.btnChat).performClick();
		ChatActivity chat = (ChatActivity) driver.runUntilRest(2000, 30000);
		assertTrue(AppDriver.texts(chat).contains("李明今天数学课表现很好。"));
		chat.findViewById(R.id.btnBack).performClick();
		driver.runUntilRest(1000, 10000);
		card.findViewById(R.id.btnBack).performClick();
		driver.runUntilRest(1000, 10000);
		teachers.findViewById(R.id.btnBack).performClick();
		driver.runUntilRest(1000, 10000);

		tabs.getCurrentActivity().findViewById(R.id.lyContentParent).performClick();
		ContactsActivity parents = (ContactsActivity) driver.runUntilRest(2000, 30000);
		listContacts = (ListView) parents.findViewById(R.id.listContacts);
		// the other parents of the class
		assertEquals("[C, 陈晨家长]", JxtSteps.rowTexts(listContacts).toString());
		JxtSteps.tapRow(listContacts, "陈晨家长");
		card = (UserInfoActivity) driver.runUntilRest(2000, 30000);
		texts = AppDriver.texts(card);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("陈晨家长", "陈晨", "13900000013")));
	}

	/** Touches the index bar on its nth letter and lifts the finger. */
	private static void touchLetter(View sidebar, int nLetter) {
		float fY = (nLetter + 0.5f) * sidebar.getHeight() / 27;
		long nNow = SystemClock.uptimeMillis();
		sidebar.dispatchTouchEvent(MotionEvent.obtain(nNow, nNow, MotionEvent.ACTION_DOWN, sidebar.getWidth() / 2f, fY, 0));
	}
}
