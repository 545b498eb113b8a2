package com.norbemex.wisdom.study.tool.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;

/** The streaming player tells its caller how long the video played, in seconds, once it reaches the caller's minimum. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoLineTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	@Test
	public void thePlayTimeComesBackInSeconds() throws Exception {
		AppDriver driver = new AppDriver();
		Activity player = driver.start(PlayVideoLineActivity.class, new Intent()
				.putExtra("video_url", rule.server.fileUrl("video/lecture_l301.mp4")).putExtra("lecture_uid", "L301")
				.putExtra("title", "正数和负数的意义").putExtra("WEIKE_VIDEO_SECOND_CONFIG", "1"));
		driver.runUntilRest(500, 10000);
		shadowOf((VideoView) player.findViewById(R.id.trainVideoView)).getOnPreparedListener().onPrepared(null);
		Thread.sleep(1200);
		player.findViewById(R.id.btnBack).performClick();
		driver.runUntilRest(500, 10000);
		assertEquals(1, shadowOf(player).getResultCode());
		assertEquals("1", shadowOf(player).getResultIntent().getStringExtra("USER_PALYER_DURATION"));
	}

	@Test
	public void aVideoThatNeverPlaysGivesNoPlayTime() throws Exception {
		AppDriver driver = new AppDriver();
		Activity player = driver.start(PlayVideoLineActivity.class, new Intent()
				.putExtra("video_url", rule.server.fileUrl("video/lecture_l301.mp4")).putExtra("lecture_uid", "L301")
				.putExtra("title", "正数和负数的意义").putExtra("WEIKE_VIDEO_SECOND_CONFIG", "1"));
		driver.runUntilRest(500, 10000);
		player.findViewById(R.id.btnBack).performClick();
		driver.runUntilRest(500, 10000);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
	}
}
