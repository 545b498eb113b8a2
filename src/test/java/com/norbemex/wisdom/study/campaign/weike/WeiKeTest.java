package com.norbemex.wisdom.study.campaign.weike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.widget.RatingBar;
import android.widget.VideoView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.campaign.CampaignScreens;
import com.norbemex.wisdom.study.information.HomeTiles;
import com.norbemex.wisdom.study.tool.common.PlayVideoLineActivity;

/** Job 33: the micro-lesson contest: the list and its filters, a lesson's video and a vote, the three rankings. */
@RunWith(RobolectricTestRunner.class)
public class WeiKeTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	private AppDriver driver = new AppDriver();

	@Test
	public void filterWatchVoteAndRank() throws Exception {
		driver.startAndLogin("p1001", "123456");
		HomeTiles.tab(driver, 0);
		Activity list = HomeTiles.tap(driver, "ui_show", "wkx_lesson_list");
		assertTrue(list instanceof WeiKeListAcitivity);
		CampaignScreens.assertShows(list, "古诗《静夜思》");
		list.findViewById(R.id.subject_text).performClick();
		choose("数学");
		CampaignScreens.assertShows(list, "分数的初步认识 | 作者：王老师 | 科目：数学 | 实验小学 | 总票：15 | 第2名");
		assertFalse(CampaignScreens.texts(list).contains("静夜思"));

		CampaignScreens.tap(list, "分数的初步认识");
		Activity detail = rest();
		assertTrue(detail instanceof WeiKeDetailActivity);
		// the video: the player reports how long it was watched
		detail.findViewById(R.id.weikePlayer).performClick();
		Activity player = rest();
		assertTrue(player instanceof PlayVideoLineActivity);
		assertEquals(rule.server.getBaseUrl() + "/files/video/weike1.mp4", shadowOf((VideoView) player.findViewById(R.id.trainVideoView)).getVideoURIString());
		shadowOf((VideoView) player.findViewById(R.id.trainVideoView)).getOnPreparedListener().onPrepared(null);
		Thread.sleep(1200);
		player.findViewById(R.id.btnBack).performClick();
		rest();
		assertEquals("1", rule.server.getData().table("campaign/lesson_watches").find("lesson_uid", "WK001").get("watch_seconds"));

		// four votes; the list counts them and the lesson takes no second vote
		detail.findViewById(R.id.weike_vote).performClick();
		((RatingBar) CampaignScreens.dialog().findViewById(R.id.weikeratingdailog)).setRating(4);
		CampaignScreens.dialog().findViewById(R.id.btnOk).performClick();
		rest();
		assertTrue(detail.isFinishing());
		CampaignScreens.assertShows(list, "总票：19（已投票）");
		CampaignScreens.tap(list, "分数的初步认识");
		assertFalse(rest().findViewById(R.id.weike_vote).isEnabled());
		driver.current().findViewById(R.id.btnBack).performClick();
		rest();

		list.findViewById(R.id.rank_text).performClick();
		Activity rank = rest();
		CampaignScreens.assertShows(rank, "实验小学 | 39 | 第二中学 | 3");
		rank.findViewById(R.id.bestOrganizationRadio).performClick();
		rest();
		// two voters, one watch long enough
		CampaignScreens.assertShows(rank, "东城区 | 2 | 1");
	}

	/** Picks the item with this text in the list dialog shown last. */
	private void choose(String sItem) throws Exception {
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(sItem));
		rest();
	}

	private Activity rest() throws Exception {
		return driver.runUntilRest(2500, 30000);
	}
}
