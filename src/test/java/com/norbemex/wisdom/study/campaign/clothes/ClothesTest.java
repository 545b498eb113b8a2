package com.norbemex.wisdom.study.campaign.clothes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.campaign.CampaignScreens;

/** Job 35: the clothes design vote: filter, a garment's detail, a vote; no second vote. */
@RunWith(RobolectricTestRunner.class)
public class ClothesTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	private AppDriver driver = new AppDriver();

	@Test
	public void filterAndVote() throws Exception {
		Activity list = open();
		CampaignScreens.assertShows(list, "第1名 | 典雅学院风礼服 | F2024-02　学院　女生 | 22票 | 第2名 | 青春运动校服");
		list.findViewById(R.id.style_text).performClick();
		ShadowAlertDialog styles = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		styles.clickOnItem(Arrays.asList(styles.getItems()).indexOf("运动"));
		rest();
		assertTrue(!CampaignScreens.texts(list).contains("典雅学院风礼服"));

		CampaignScreens.tap(list, "青春运动校服");
		CampaignScreens.assertDialogShows("排名：第2名 | 总票数：15");
		vote(5);
		assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
		CampaignScreens.assertShows(list, "青春运动校服 | F2024-01　运动　男生 | 20票");
		CampaignScreens.tap(list, "青春运动校服");
		CampaignScreens.assertDialogShows("总票数：20（我已投5票）");
		assertEquals(View.GONE, CampaignScreens.dialog().findViewById(R.id.cothes_vote).getVisibility());
	}

	@Test
	public void aSecondVoteIsRefused() throws Exception {
		// the vote page open twice: the one behind does not know of the vote given on the other
		Activity behind = open();
		Activity front = driver.start(ClothesVotedListAcitivity.class, new Intent());
		rest();
		CampaignScreens.tap(front, "民族风春秋装");
		vote(2);
		front.findViewById(R.id.btnBack).performClick();
		rest();
		CampaignScreens.tap(behind, "民族风春秋装");
		vote(3);
		assertEquals("投票失败：您已经为这件作品投过票了", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rule.server.getData().table("campaign/garment_votes").getRows().size());
	}

	/** Nothing in the app opens the page (only CampaignPageActivity, an older dispatcher): Android starts it. */
	private Activity open() throws Exception {
		driver.startAndLogin("p1001", "123456");
		driver.start(ClothesVotedListAcitivity.class, new Intent());
		return rest();
	}

	private void vote(int nVotes) throws Exception {
		CampaignScreens.dialog().findViewById(R.id.cothes_vote).performClick();
		((RatingBar) CampaignScreens.dialog().findViewById(R.id.weikeratingdailog)).setRating(nVotes);
		CampaignScreens.dialog().findViewById(R.id.btnOk).performClick();
		rest();
	}

	private Activity rest() throws Exception {
		return driver.runUntilRest(2500, 30000);
	}
}
