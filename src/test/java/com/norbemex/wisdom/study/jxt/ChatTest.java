package com.norbemex.wisdom.study.jxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.basic.BasicSteps;
import com.norbemex.wisdom.study.information.HomeTiles;
import com.norbemex.wisdom.study.jxt.chat.ChatActivity;
import com.norbemex.wisdom.study.jxt.chat.ChatListActivity;
import com.norbemex.wisdom.study.jxt.contacts.ConstactsLableTabActivity;

import stub.server.StandInServer;

/** Job 16: the class group and one-to-one chats, sending a text and a picture, the sessions' unread counts. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	@Test
	public void chatInTheClassGroupThenReadTheSessionsAndTheirUnreadCounts() throws Exception {
		AppDriver driver = new AppDriver();
		Activity mine = HomeTiles.openTab(driver, 4).getCurrentActivity();
		mine.findViewById(R.id.setting_chatting).performClick();
		ChatActivity chat = (ChatActivity) driver.runUntilRest(2000, 30000);
		ListView listChat = (ListView) chat.findViewById(R.id.listChat);
		assertEquals("[刘芳, 2024-09-05 18:00:00, 请家长提醒孩子明天带美术用品。, 陈晨家长, 2024-09-05 18:05:00, 收到，谢谢刘老师！]",
				JxtSteps.rowTexts(listChat).toString());

		((EditText) chat.findViewById(R.id.chat_editmessage)).setText("明天几点到校？");
		chat.findViewById(R.id.chat_send).performClick();
		driver.runUntilRest(2000, 30000);
		chat.findViewById(R.id.btnAdd).performClick();
		JxtSteps.pickPicture(chat, Color.YELLOW);
		driver.runUntilRest(2000, 30000);
		// both on the sender's side, the picture last
		assertEquals(4, listChat.getAdapter().getCount());
		View text = listChat.getAdapter().getView(2, null, listChat);
		assertEquals(View.VISIBLE, text.findViewById(R.id.lyChatingRight).getVisibility());
		assertTrue(BasicSteps.findText(text, "明天几点到校？") != null);
		View picture = listChat.getAdapter().getView(3, null, listChat);
		assertEquals(View.VISIBLE, picture.findViewById(R.id.imgContentRight).getVisibility());
		chat.findViewById(R.id.btnBack).performClick();
		driver.runUntilRest(1000, 10000);

		mine.findViewById(R.id.setting_contact).performClick();
		ConstactsLableTabActivity tabs = (ConstactsLableTabActivity) driver.runUntilRest(2000, 30000);
		tabs.getTabHost().setCurrentTab(1);
		driver.runUntilRest(2000, 30000);
		ChatListActivity sessions = (ChatListActivity) tabs.getCurrentActivity();
		ListView listView = (ListView) sessions.findViewById(R.id.listView);
		// the latest first: the group, all seen, then the teacher's unread message
		assertEquals("[三年级一班群, [图片], 1, 孙强, 李明今天数学课表现很好。]", withoutTimes(JxtSteps.rowTexts(listView)));
		JxtSteps.tapRow(listView, "孙强");
		chat = (ChatActivity) driver.runUntilRest(2000, 30000);
		assertTrue(AppDriver.texts(chat).contains("李明今天数学课表现很好。"));
		chat.findViewById(R.id.btnBack).performClick();
		driver.runUntilRest(2000, 30000);
		assertEquals("[三年级一班群, [图片], 孙强, 李明今天数学课表现很好。]", withoutTimes(JxtSteps.rowTexts(listView)));

		// a chat from a teacher's card shows in the sessions when their tab is shown again
		tabs.getTabHost().setCurrentTab(0);
		tabs.getCurrentActivity().findViewById(R.id.lyContentTeacher).performClick();
		Activity teachers = driver.runUntilRest(2000, 30000);
		JxtSteps.tapRow((ListView) teachers.findViewById(R.id.listContacts), "孙强");
		Activity card = driver.runUntilRest(2000, 30000);
		card.findViewById(R.id.btnChat).performClick();
		chat = (ChatActivity) driver.runUntilRest(2000, 30000);
		((EditText) chat.findViewById(R.id.chat_editmessage)).setText("谢谢孙老师！");
		chat.findViewById(R.id.chat_send).performClick();
		driver.runUntilRest(2000, 30000);
		for (Activity activity : new Activity[]{chat, card, teachers}) {
			activity.findViewById(R.id.btnBack).performClick();
			driver.runUntilRest(1000, 10000);
		}
		tabs.getTabHost().setCurrentTab(1);
		driver.runUntilRest(2000, 30000);
		assertEquals("[孙强, 谢谢孙老师！, 三年级一班群, [图片]]", withoutTimes(JxtSteps.rowTexts(listView)));
	}

	@Test
	public void anEmptyMessageIsRefusedAndAFailedUploadSendsNothing() throws Exception {
		AppDriver driver = new AppDriver();
		HomeTiles.openTile(driver, 1, "chat_query_session_pieces");
		ChatActivity chat = (ChatActivity) driver.current();
		((EditText) chat.findViewById(R.id.chat_editmessage)).setText(" ");
		chat.findViewById(R.id.chat_send).performClick();
		assertEquals("请输入消息内容！", ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.chat_editmessage)).setText("好的");
		chat.findViewById(R.id.chat_send).performClick();
		driver.runUntilRest(2000, 30000);

		// the network drops while a picture goes up
		int nPort = rule.server.getPort();
		rule.server.stop();
		chat.findViewById(R.id.btnAdd).performClick();
		JxtSteps.pickPicture(chat, Color.CYAN);
		driver.runUntilRest(2000, 60000);
		assertEquals("发送失败！", ShadowToast.getTextOfLatestToast());
		rule.server = StandInServer.start(nPort, rule.server.getData().getDir());
		List<Map<String, String>> pieces = rule.server.getData().table("jxt/chat_pieces").findAll("session_uid", "D0301");
		assertEquals("好的", pieces.get(pieces.size() - 1).get("message_text"));
	}

	/** The row texts without the send times. */
	private static String withoutTimes(List<String> texts) {
		List<String> list = new ArrayList<String>();
		for (String sText : texts) {
			if (!sText.matches("\\d{4}-\\d\\d-\\d\\d .*")) {
				list.add(sText);
			}
		}
		return list.toString();
	}
}
