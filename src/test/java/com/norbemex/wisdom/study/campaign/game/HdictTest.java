package com.norbemex.wisdom.study.campaign.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.campaign.CampaignScreens;
import com.norbemex.wisdom.study.information.HomeTiles;
import com.norbemex.wisdom.study.tool.common.CommonWebViewActivity;

/** Job 32: the dictation game: play and submit once a day, the history, the rankings, the rules. */
@RunWith(RobolectricTestRunner.class)
public class HdictTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	private AppDriver driver = new AppDriver();

	@Test
	public void playOnceThenHistoryAndRanking() throws Exception {
		driver.startAndLogin("p1001", "123456");
		HomeTiles.tab(driver, 0);
		Activity home = HomeTiles.tap(driver, "ui_show", "hdict_query_account_info");
		assertTrue(home instanceof HdictHomeActivity);
		CampaignScreens.assertShows(home, "姓名：李明 | 学校：实验小学 | 答题得分：0");

		home.findViewById(R.id.start_play).performClick();
		Activity exam = rest();
		assertTrue(exam instanceof HdictExamActivity);
		answer(exam, 1);
		answer(exam, 1);
		answer(exam, 1);
		// the paper is up; the home page counts the points and waits for tomorrow
		assertTrue(exam.isFinishing());
		assertEquals(home, driver.current());
		CampaignScreens.assertShows(home, "答题得分：20 | 今天已经答过题了，明天再来吧");
		assertFalse(home.findViewById(R.id.start_play).isClickable());

		home.findViewById(R.id.history_answer).performClick();
		Activity history = rest();
		CampaignScreens.assertShows(history, "答对：2/3 | 总积分：20");
		history.findViewById(R.id.btnBack).performClick();
		rest();

		home.findViewById(R.id.student_remark).performClick();
		Activity menu = rest();
		((ExpandableListView) menu.findViewById(R.id.list)).expandGroup(0);
		rest();
		CampaignScreens.tap(menu, "全部学校");
		Activity ranking = rest();
		assertTrue(ranking instanceof HdictRankingAcitivity);
		CampaignScreens.assertShows(ranking, "我的排名：2　积分：20 | 1 | 李华 | 探花 | 实验小学 三年级二班 | 积分：40 | 2 | 李明 | 探花");
		ranking.findViewById(R.id.btnBack).performClick();
		menu.findViewById(R.id.btnBack).performClick();
		rest();

		home.findViewById(R.id.game_rule).performClick();
		Activity page = rest();
		assertTrue(page instanceof CommonWebViewActivity);
		assertEquals(rule.server.fileUrl("img/hdict_rule_720x1280.png"), page.getIntent().getStringExtra("weburl"));
		// leaving stops the countdown
		page.findViewById(R.id.btnBack).performClick();
		home.findViewById(R.id.btnBack).performClick();
		rest();
	}

	@Test
	public void theOtherGamePageOpensARankingWithItsAction() throws Exception {
		driver.startAndLogin("p1001", "123456");
		// nothing in the app opens InterestingActivity: Android starts it
		Activity game = driver.start(InterestingActivity.class, new Intent());
		rest();
		CampaignScreens.assertShows(game, "李明");
		game.findViewById(R.id.student_remark).performClick();
		Activity menu = rest();
		assertTrue(menu instanceof RankingAcitivity);
		((ExpandableListView) menu.findViewById(R.id.list)).expandGroup(1);
		rest();
		CampaignScreens.tap(menu, "本班");
		Activity ranking = rest();
		assertTrue(ranking instanceof RankingDetailActivity);
		// the request carried the group's action and the row's parameter: the class's players only
		CampaignScreens.assertShows(ranking, "本班排行");
		CampaignScreens.assertShows(ranking, "陈晨");
		assertFalse(CampaignScreens.texts(ranking).contains("李华"));

		// offline, the menu opens again with the groups it keeps in its cache
		ranking.findViewById(R.id.btnBack).performClick();
		menu.findViewById(R.id.btnBack).performClick();
		rest();
		rule.server.stop();
		game.findViewById(R.id.student_remark).performClick();
		menu = rest();
		((ExpandableListView) menu.findViewById(R.id.list)).expandGroup(1);
		rest();
		CampaignScreens.assertShows(menu, "本班");
	}

	/** Picks option nOption (from 1) of the shown question, then goes on. */
	private void answer(Activity exam, int nOption) throws Exception {
		((LinearLayout) exam.findViewById(R.id.lyOption)).getChildAt(nOption - 1).performClick();
		exam.findViewById(R.id.btnNextQuestion).performClick();
		rest();
	}

	private Activity rest() throws Exception {
		return driver.runUntilRest(2500, 30000);
	}
}
