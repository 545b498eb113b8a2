package com.norbemex.wisdom.study.jxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.basic.main.ImageBrowser;
import com.norbemex.wisdom.study.basic.main.LoginActivity;
import com.norbemex.wisdom.study.information.HomeTiles;
import com.norbemex.wisdom.study.jxt.bbs.BBSSubjectAdd;
import com.norbemex.wisdom.study.jxt.bbs.BBSSubjectDetail;
import com.norbemex.wisdom.study.jxt.bbs.BBSSubjectList;
import com.norbemex.wisdom.study.jxt.bbs.BBSSubjectReply;
import com.norbemex.wisdom.study.widget.NorbemexScrollView;

/** Jobs 13 and 14: the BBS boards, subjects, threads, replies and new subjects. */
@RunWith(RobolectricTestRunner.class)
public class BbsTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	private BBSSubjectList openBoard(AppDriver driver) throws Exception {
		Activity blocks = HomeTiles.openTile(driver, 1, "bbs_show_block_list");
		assertTrue(AppDriver.texts(blocks).contains("学习交流"));
		JxtSteps.tapText(blocks, "家教心得");
		return (BBSSubjectList) driver.runUntilRest(2000, 30000);
	}

	@Test
	public void boardsSubjectsWithOlderOnPullAndAThreadWithItsPictures() throws Exception {
		AppDriver driver = new AppDriver();
		BBSSubjectList list = openBoard(driver);
		// the first page: the top subject, then the newest
		List<String> texts = AppDriver.texts(list);
		assertTrue(texts.toString(), texts.contains("论坛使用须知") && texts.contains("周末带孩子去科技馆"));
		assertFalse(texts.contains("孩子写作业拖拉怎么办"));
		((NorbemexScrollView) list.findViewById(R.id.svSubject)).footRefreshing();
		driver.runUntilRest(2000, 30000);
		texts = AppDriver.texts(list);
		assertTrue(texts.toString(), texts.contains("分享一个亲子阅读的方法") && texts.contains("孩子写作业拖拉怎么办"));
		assertEquals("加载2条记录！", ShadowToast.getTextOfLatestToast());

		// a long thread: its later floors on pull
		JxtSteps.tapText(list, "孩子写作业拖拉怎么办");
		BBSSubjectDetail thread = (BBSSubjectDetail) driver.runUntilRest(2000, 30000);
		assertTrue(AppDriver.texts(thread).contains("谢谢分享，今晚就试试。"));
		assertFalse(AppDriver.texts(thread).contains("坚持下去就好。"));
		((NorbemexScrollView) thread.findViewById(R.id.svDetail)).footRefreshing();
		driver.runUntilRest(2000, 30000);
		assertTrue(AppDriver.texts(thread).contains("坚持下去就好。"));
		thread.findViewById(R.id.btnBack).performClick();
		driver.runUntilRest(1000, 10000);

		// a thread with pictures, one of them full screen
		JxtSteps.tapText(list, "运动会加油照片");
		thread = (BBSSubjectDetail) driver.runUntilRest(2000, 30000);
		ViewGroup lyImages = (ViewGroup) JxtSteps.near(thread, "运动会上孩子们都很棒！", R.id.lySubjectImage);
		assertEquals(2, lyImages.getChildCount());
		lyImages.getChildAt(1).performClick();
		ImageBrowser browser = (ImageBrowser) driver.runUntilRest(2000, 30000);
		assertEquals(2, browser.getIntent().getStringArrayExtra("IMAGE_LIST").length);
		assertEquals(1, browser.getIntent().getIntExtra("IMAGE_INDEX", -1));
	}

	@Test
	public void replyWithPicturesAndStartASubject() throws Exception {
		AppDriver driver = new AppDriver();
		BBSSubjectList list = openBoard(driver);
		JxtSteps.tapText(list, "孩子沉迷手机游戏");
		BBSSubjectDetail thread = (BBSSubjectDetail) driver.runUntilRest(2000, 30000);
		thread.findViewById(R.id.btnReply).performClick();
		BBSSubjectReply reply = (BBSSubjectReply) driver.runUntilRest(1000, 10000);
		reply.findViewById(R.id.rlSubjectImage1).performClick();
		Intent gallery = JxtSteps.pickPicture(reply, Color.RED);
		// the gallery shows the user's own pictures
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
		reply.findViewById(R.id.rlSubjectImage2).performClick();
		JxtSteps.pickPicture(reply, Color.BLUE);
		((EditText) reply.findViewById(R.id.edtReplyContent)).setText("我们家约定周末只玩一小时。");
		reply.findViewById(R.id.btnReply).performClick();
		assertEquals(thread, driver.runUntilRest(2000, 30000));
		assertTrue(AppDriver.texts(thread).toString(), AppDriver.texts(thread).contains("我们家约定周末只玩一小时。"));
		ViewGroup lyImages = (ViewGroup) JxtSteps.near(thread, "我们家约定周末只玩一小时。", R.id.lySubjectImage);
		assertEquals(2, lyImages.getChildCount());
		thread.findViewById(R.id.btnBack).performClick();
		driver.runUntilRest(1000, 10000);

		list.findViewById(R.id.btnAddSubject).performClick();
		BBSSubjectAdd add = (BBSSubjectAdd) driver.runUntilRest(1000, 10000);
		((EditText) add.findViewById(R.id.edtSubjectTitle)).setText("家长会的时间");
		((EditText) add.findViewById(R.id.edtSubjectContent)).setText("请问这学期家长会是哪天？");
		add.findViewById(R.id.rlSubjectImage1).performClick();
		JxtSteps.pickPicture(add, Color.GREEN);
		add.findViewById(R.id.btnAdd).performClick();
		assertEquals(list, driver.runUntilRest(2000, 30000));
		assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("家长会的时间"));
		JxtSteps.tapText(list, "家长会的时间");
		thread = (BBSSubjectDetail) driver.runUntilRest(2000, 30000);
		assertTrue(AppDriver.texts(thread).contains("请问这学期家长会是哪天？"));
		lyImages = (ViewGroup) JxtSteps.near(thread, "请问这学期家长会是哪天？", R.id.lySubjectImage);
		assertEquals(1, lyImages.getChildCount());
	}

	@Test
	public void anEmptyReplyIsRefused() throws Exception {
		AppDriver driver = new AppDriver();
		JxtSteps.tapText(openBoard(driver), "孩子沉迷手机游戏");
		driver.runUntilRest(2000, 30000).findViewById(R.id.btnReply).performClick();
		BBSSubjectReply reply = (BBSSubjectReply) driver.runUntilRest(1000, 10000);
		((EditText) reply.findViewById(R.id.edtReplyContent)).setText("  ");
		reply.findViewById(R.id.btnReply).performClick();
		assertEquals("请输入回复内容！", ShadowToast.getTextOfLatestToast());
		assertEquals(reply, driver.runUntilRest(1000, 10000));
		List<Map<String, String>> floors = rule.server.getData().table("jxt/bbs_posts").findAll("subject_id", "S0005");
		assertEquals(1, floors.size());
	}

	@Test
	public void postingWhenLoggedOutAsksToLogInFirst() throws Exception {
		AppDriver driver = new AppDriver();
		// as the board list opens it; no route reaches the BBS while logged out
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("block_id", "B01").putExtra("block_name", "家教心得")
				.putExtra("cmd", "ui_show").putExtra("action", "bbs_show_subject_list")
				.putExtra("parameter", "block_id=B01&block_name=家教心得");
		BBSSubjectList list = (BBSSubjectList) driver.start(BBSSubjectList.class, intent);
		driver.runUntilRest(2000, 30000);
		list.findViewById(R.id.btnAddSubject).performClick();
		LoginActivity login = (LoginActivity) driver.runUntilRest(1000, 10000);
		((EditText) login.findViewById(R.id.edtMsisdn)).setText("p1001");
		((EditText) login.findViewById(R.id.edtPsw)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		assertTrue(driver.runUntilRest(2000, 30000) instanceof BBSSubjectAdd);
	}

	@Test
	public void aFailedPullAfterALoadReportsFailure() throws Exception {
		AppDriver driver = new AppDriver();
		BBSSubjectList list = openBoard(driver);
		JxtSteps.tapText(list, "孩子沉迷手机游戏");
		BBSSubjectDetail thread = (BBSSubjectDetail) driver.runUntilRest(2000, 30000);
		rule.server.stop();
		((NorbemexScrollView) thread.findViewById(R.id.svDetail)).footRefreshing();
		driver.runUntilRest(2000, 30000);
		assertEquals("加载记录失败！", ShadowToast.getTextOfLatestToast());
		thread.findViewById(R.id.btnBack).performClick();
		driver.runUntilRest(1000, 10000);
		((NorbemexScrollView) list.findViewById(R.id.svSubject)).footRefreshing();
		driver.runUntilRest(2000, 30000);
		assertEquals("加载记录失败！", ShadowToast.getTextOfLatestToast());
	}
}
