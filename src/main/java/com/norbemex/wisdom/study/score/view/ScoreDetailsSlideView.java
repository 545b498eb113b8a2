/*
 * Stacks a pager of caller-supplied views with a row of page dots over its bottom edge.
 * addSlideView adds a page and a dot tagged with that page's index. startSlide then starts the
 * looping auto-switch, or with a single page hides the dots and locks sliding. The page-change
 * listener highlights the dot whose index equals the pager position modulo the dot count, so the
 * large starting position still maps onto real pages.
 */
package com.norbemex.wisdom.study.score.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.Tools;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;

import java.util.ArrayList;

/**
 * 成绩详情->滑动图片控件。
 * 
 */
public class ScoreDetailsSlideView extends RelativeLayout {

	private ScoreDetailsPagerView viewPager;
	private ScoreDetailsPagerAdapter adapterPage;
	private ArrayList<View> viewList;
	private LinearLayout lyPage;

	private Context context;

	public ScoreDetailsSlideView(Context context) {
		super(context);
		initNorbemexSlideView(context);
	}

	public ScoreDetailsSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initNorbemexSlideView(context);
	}

	private void initNorbemexSlideView(Context context) {
		viewList = new ArrayList<View>();
		this.context = context;

		viewPager = new ScoreDetailsPagerView(context);

		// Pager height is three quarters of the screen width, e.g. 1080 px wide gives 810 px.
		float f = (float) 3 / 4;
		float fHeight = DeviceUtil.getScreenWidth(context) * f;
		LayoutParams lpViewPager = new LayoutParams(
				DeviceUtil.getScreenWidth(context), (int) fHeight);
		viewPager.setLayoutParams(lpViewPager);
		viewPager.setPadding(0, 0, 0, Tools.dpToPx(20));

		lyPage = new LinearLayout(context);
		LayoutParams lpPage = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The dot row is aligned to the parent bottom and added after the pager, so it draws on
		// top of the pager's 20dp bottom padding.
		lpPage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		lyPage.setLayoutParams(lpPage);
		lyPage.setPadding(0, 0, 0, NorbemexAppUtil.dpTopx(context, 7));
		lyPage.setGravity(Gravity.CENTER);
		lyPage.setOrientation(LinearLayout.HORIZONTAL);

		// viewList is handed to the adapter here, and pages added later with addSlideView go into
		// this same list object.
		adapterPage = new ScoreDetailsPagerAdapter(viewList, true);
		viewPager.setAdapter(adapterPage);
		viewPager.setOnPageChangeListener(new NorbemexOnPageChangeListener());

		addView(viewPager);
		addView(lyPage);

	}

	public void removeAllView() {
		viewList.clear();
		
		lyPage.removeAllViews();
		viewPager.removeAllViews();
	}

	public void addSlideView(View view) {
		viewList.add(view);
		
		ImageView imageNumber = new ImageView(context);
		LinearLayout.LayoutParams lpNumber = new LinearLayout.LayoutParams(
				NorbemexAppUtil.dpTopx(context, 8),
				NorbemexAppUtil.dpTopx(context, 8));
		lpNumber.setMargins(NorbemexAppUtil.dpTopx(context, 3), 0, NorbemexAppUtil
				.dpTopx(context, 3), 0);
		imageNumber.setLayoutParams(lpNumber);
		imageNumber
				.setImageResource(R.drawable.score_details_distribution_page_normal);
		// The tag is the zero-based index of the page just added, which onPageSelected compares
		// against.
		imageNumber.setTag(viewList.size() - 1);

		lyPage.addView(imageNumber);
	}

	public void startSlide() {
		
		if (((ScoreDetailsPagerAdapter) viewPager.getAdapter())
				.getItemCount() > 1) {
			// Starting at a large multiple of the page count leaves room to swipe backward and
			// lands on the first page: with 3 pages, 3000 % 3 = 0, so dot 0 is current.
			viewPager.setCurrentItem(viewList.size() * 1000);
			viewPager.startSwitchImage();
		} else {
			lyPage.setVisibility(View.GONE);
			adapterPage.setLoopSwitch(false);
			viewPager.setCanSlide(false);
		}

	}
	
	public void setCurrentItem(int item)
	{
		viewPager.setCurrentItem(item);
	}
	
	/*
	 * 隐藏页码
	 */
	public void hideLyPage(){
		lyPage.setVisibility(View.GONE);
	}

	public void storSlide() {
		viewPager.stopSwitchImage();
	}

	private class NorbemexOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {

			if (lyPage != null) {
				ImageView imgPage;
				// With no dots the loop body never runs, so the modulo below is never taken by
				// zero.
				for (int i = 0; i < (int) lyPage.getChildCount(); i++) {
					imgPage = (ImageView) lyPage.getChildAt(i);
					if (Integer.valueOf(imgPage.getTag().toString()) == arg0
							% lyPage.getChildCount()) {
						imgPage
								.setImageResource(R.drawable.score_details_distribution_page_current);
					} else {
						imgPage
								.setImageResource(R.drawable.score_details_distribution_page_normal);
					}
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}
	
	public void setCanSlide(boolean flag){
		viewPager.setCanSlide(flag);
	}

}
