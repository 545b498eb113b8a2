package com.norbemex.wisdom.study.campaign.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.Button;
import android.widget.RatingBar;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.campaign.CampaignScreens;
import com.norbemex.wisdom.study.information.HomeTiles;
import com.norbemex.wisdom.study.tool.common.CommonWebViewActivity;

/** Job 34: works voting from the rules page, and a work audited; the works page of 我的作品. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	private AppDriver driver = new AppDriver();

	@Test
	public void voteForAWorkAndPassAnother() throws Exception {
		driver.startAndLogin("p1001", "123456");
		HomeTiles.tab(driver, 3);
		Activity rules = HomeTiles.tap(driver, "ui_show", "vote_works_list");
		assertTrue(rules instanceof CommonWebViewActivity);
		rules.findViewById(R.id.btnOk).performClick();
		Activity works = rest();
		assertTrue(works instanceof ArticleAcitivity);
		CampaignScreens.assertShows(works, "我的妈妈 | 李明");

		CampaignScreens.tap(works, "我的妈妈");
		CampaignScreens.dialog().findViewById(R.id.btn_vote).performClick();
		assertEquals("取消", ((Button) CampaignScreens.dialog().findViewById(R.id.btnAction1)).getText().toString());
		((RatingBar) CampaignScreens.dialog().findViewById(R.id.ratingBar1)).setRating(3);
		CampaignScreens.dialog().findViewById(R.id.btnAction2).performClick();
		rest();
		assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
		CampaignScreens.assertShows(works, "我的妈妈 | 李明 | 2024-09-05 18:00:00 | 我的票数：3");

		// the audit page: a waiting work passed joins the works to vote for
		works.findViewById(R.id.tv_tag_examine).performClick();
		rest();
		CampaignScreens.assertShows(works, "我的小狗 | 李华 | 2024-09-08 18:00:00 | 待审核");
		CampaignScreens.tap(works, "我的小狗");
		CampaignScreens.dialog().findViewById(R.id.btn_pass).performClick();
		rest();
		assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
		CampaignScreens.assertShows(works, "我的小狗 | 李华 | 2024-09-08 18:00:00 | 已通过");
		works.findViewById(R.id.tv_tag_vote).performClick();
		rest();
		CampaignScreens.assertShows(works, "我的小狗");

		// 我的作品 opens the same page
		works.findViewById(R.id.iv_back).performClick();
		rules.findViewById(R.id.btnBack).performClick();
		rest();
		assertTrue(HomeTiles.tap(driver, "ui_show", "article_history") instanceof ArticleAcitivity);
	}

	private Activity rest() throws Exception {
		return driver.runUntilRest(2500, 30000);
	}
}
