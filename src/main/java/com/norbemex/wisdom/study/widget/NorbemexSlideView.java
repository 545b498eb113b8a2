/*
 * Builds a swipeable banner: a pager as wide as the screen and half as tall, with a centred row of
 * dot indicators laid over its bottom edge. Callers add pages with addSlideView, which also
 * appends a dot tagged with that page's index. They then call startSlide once after all pages are
 * added. The page-change listener lights the dot whose tag equals the selected pager index modulo
 * the dot count, so large pager indices still map onto the real pages.
 */
package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;

import java.util.ArrayList;

public class NorbemexSlideView extends RelativeLayout {

	private Context myContext;
	private NorbemexViewPager viewPager;
	private LinearLayout lyPage;
	
	private NorbemexPagerAdapter adapterPage;
	private ArrayList<View> viewList;
	
	public NorbemexSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initNorbemexSlideView(context);
    }
	
	public NorbemexSlideView(Context context) {
		super(context);
		
		initNorbemexSlideView(context);
	}
	
	private void initNorbemexSlideView(Context context) {
		viewList = new ArrayList<View>();
		
		myContext = context;
    	
		viewPager = new NorbemexViewPager(myContext);
		// The height is half the screen width and is truncated by the int cast, e.g. a 1080 px
		// wide screen gives a 1080×540 pager.
		float fHeight = DeviceUtil.getScreenWidth(myContext) / 2f;
    	RelativeLayout.LayoutParams lpViewPager = new RelativeLayout.LayoutParams(DeviceUtil.getScreenWidth(myContext), (int)fHeight);
    	viewPager.setLayoutParams(lpViewPager);
    	
    	lyPage = new LinearLayout(context);
    	RelativeLayout.LayoutParams lpPage = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	// -1 is RelativeLayout.TRUE, so the dot row is pinned to the parent's bottom and drawn
    	// over the pager rather than below it.
    	lpPage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
    	lyPage.setLayoutParams(lpPage);
    	lyPage.setPadding(0, 0, 0, NorbemexAppUtil.dpTopx(context, 7));
    	lyPage.setGravity(Gravity.CENTER);
    	lyPage.setOrientation(LinearLayout.HORIZONTAL);
    	
    	// The adapter is given the same list instance that addSlideView appends to.
    	adapterPage = new NorbemexPagerAdapter(viewList, true);
    	viewPager.setAdapter(adapterPage);
    	viewPager.setOnPageChangeListener(new NorbemexOnPageChangeListener());
    	
    	this.addView(viewPager);
    	this.addView(lyPage);
	}
	
	public void addSlideView(View view) {
		viewList.add(view);
		
		ImageView imageNumber = new ImageView(myContext);
		LinearLayout.LayoutParams lpNumber = new LinearLayout.LayoutParams(NorbemexAppUtil.dpTopx(myContext, 8), NorbemexAppUtil.dpTopx(myContext, 8));
		lpNumber.setMargins(NorbemexAppUtil.dpTopx(myContext, 3), 0, NorbemexAppUtil.dpTopx(myContext, 3), 0);
		imageNumber.setLayoutParams(lpNumber);
		imageNumber.setImageResource(R.drawable.page_normal);
		// The tag is the 0-based index of the page just added, e.g. the third page's dot gets 2.
		// onPageSelected matches the selected index against this tag.
		imageNumber.setTag(viewList.size() - 1);
		lyPage.addView(imageNumber);
	}
	
	public void startSlide() {
		// With two or more items the pager starts at pages × 1000, e.g. 3 pages gives item 3000,
		// and 3000 % 3 = 0 lights the first dot. With one page or none, the dots are hidden and
		// looping and swiping are turned off.
		if(((NorbemexPagerAdapter)viewPager.getAdapter()).getItemCount() > 1) {
			viewPager.setCurrentItem(viewList.size() * 1000);
			viewPager.startSwitchImage();
		}else {
			lyPage.setVisibility(View.GONE);
			adapterPage.setLoopSwitch(false);
			viewPager.setCanSlide(false);
		}
	}
	
	public void hideLyPage(){
		lyPage.setVisibility(View.GONE);
	}
	
	private class NorbemexOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override 
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override 
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
        	if(lyPage != null) {
        		for(int i = 0;i < lyPage.getChildCount();i++) {
        			ImageView imgPage = (ImageView)lyPage.getChildAt(i);
        			// Worked case: selected index 3001 with 3 dots gives 3001 % 3 = 1, so the
        			// second dot is lit and all others reset. With no dots the loop body never
        			// runs, so the modulo is never taken with zero.
        			if(Integer.valueOf(imgPage.getTag().toString()) == index % lyPage.getChildCount()) {
        				imgPage.setImageResource(R.drawable.page_current);
        			}else {
        				imgPage.setImageResource(R.drawable.page_normal);
        			}
        		}
        	}
        }
	}
	
}
