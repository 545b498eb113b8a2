/*
 * Shows a sliding strip with one score card first, then three sample images, and a back button
 * that closes the screen. onCreate registers the activity with ActivityUtil, sets the layout,
 * builds the card and the images, and adds them to the NorbemexSlideView in that order before
 * starting the slide. finish and onDestroy both remove the activity from ActivityUtil, so the
 * removal runs when the back button is used and also when the system destroys the screen.
 */
package com.norbemex.wisdom.study.learning.score;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.tool.card.ScoreCard;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.widget.NorbemexImageView;
import com.norbemex.wisdom.study.widget.NorbemexSlideView;

public class ScoreListActivity extends Activity implements View.OnClickListener {
	private NorbemexSlideView slideView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		// score_list_activity is the score report list's now; the cards have their own layout
		setContentView(R.layout.score_card_list_activity);
		findViewById(R.id.btnBack).setOnClickListener(this);

		slideView = (NorbemexSlideView) findViewById(R.id.slideView);
		int[] images = { R.drawable.sample2, R.drawable.sample2,
				R.drawable.sample2 };
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScoreCard scorecard = new ScoreCard(this);
		scorecard.setData("", "小明", "55.8分");
		View v = scorecard.getView();
		slideView.addSlideView(v);
		// The loop bound matches the three entries in images, and a larger bound would index past
		// the array.
		for (int i = 0; i < 3; i++) {
			NorbemexImageView sampleImage = new NorbemexImageView(this);
			// Each image is as wide as the screen and half as tall, so a 1080 px wide display
			// gives 1080 by 540.
			sampleImage.setLayoutParams(new LinearLayout.LayoutParams(
					dm.widthPixels, dm.widthPixels / 2));
			sampleImage
					.setBackgroundColor(getResources().getColor(
							R.color.white_FFFFFF));
			sampleImage.setImageResource(images[i]);
			slideView.addSlideView(sampleImage);
		}
		slideView.startSlide();
	}
}
