/*
 * A container the user can drag upward to dismiss. While setCanUpglide(true) is in force, an
 * upward drag scrolls the content with the finger. On release, a drag of at least a third of the
 * height animates a further scroll of the full height over 200 ms and then calls the listener's
 * onEnd. A shorter drag animates back to offset 0. The Scroller only computes positions, and
 * computeScroll applies them on each redraw that invalidate triggers.
 */
package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.norbemex.wisdom.study.R;

public class NorbemexUpglideView extends RelativeLayout {

	private Context context;
	private Scroller scroller;
	
	/**
	 * Y coordinate of the last ACTION_DOWN, in view coordinates.
	 */
	private int nLastDownY = 0;
	private int nCurrentY;
	private int nIntervalY;
	private boolean bUpglideEnd = false;
	private boolean bCanUpglide = false;
	
	private UpglideListener listener;
	
	public NorbemexUpglideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.context = context;
        initNorbemexUpglideView();
    }
	
	public NorbemexUpglideView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;
        initNorbemexUpglideView();
	}
	
	public NorbemexUpglideView(Context context) {
		super(context);
		
		this.context = context;
        initNorbemexUpglideView();
	}
	
	private void initNorbemexUpglideView() {
		LinearInterpolator polator = new LinearInterpolator();
    	scroller = new Scroller(context, polator);
    	
    	this.setBackgroundResource(R.color.transparent_00000000);
    	this.setAddStatesFromChildren(true);
	}
	
	public void setCanUpglide(boolean canUpglide){
		bCanUpglide = canUpglide;
	}
	
	public void upglideToDisappear() {
		bUpglideEnd = true;
		// Scrolls from the current offset by the full height, e.g. height 900 with scrollY 400
		// ends at 1300. The flag tells computeScroll to fire onEnd when this animation finishes.
		scroller.startScroll(0, getScrollY(), 0, getHeight(), 200);
		invalidate();
	}
	
	public void downglideToBounce() {
		// dy = -scrollY brings the offset back to exactly 0.
		scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 200);
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(bCanUpglide){
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				nLastDownY = (int)event.getY();
				// Returning true makes the view receive the MOVE and UP events that follow.
				return true;
			case MotionEvent.ACTION_MOVE:
				nCurrentY = (int)event.getY();
				nIntervalY = nCurrentY - nLastDownY;
				if(nIntervalY < 0) {
					// Only upward drags scroll, e.g. a finger 150 px above the down point gives
					// scrollTo(0, 150). Downward drags are ignored.
					scrollTo(0, -nIntervalY);
				}
				break;
			case MotionEvent.ACTION_UP:
				nCurrentY = (int)event.getY();
				nIntervalY = nCurrentY - nLastDownY;
				if(nIntervalY < 0) {
					// Integer division sets the threshold, e.g. height 900 gives 300: a 320 px
					// drag dismisses, a 250 px drag bounces back.
					if(Math.abs(nIntervalY) >= (getHeight() / 3)) {
						upglideToDisappear();
					}else {
						downglideToBounce();
					}
				}
				break;
			}
		}
		
		// MOVE and UP events, and every event while dragging is disabled, still go to the
		// RelativeLayout's own handling.
		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		if(scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Requesting another redraw keeps computeScroll running until the animation finishes.
			postInvalidate();
		}else {
			// onEnd is called on any computeScroll pass after the scroller finishes while
			// bUpglideEnd is set. That flag is cleared here so onEnd fires once.
			if(bUpglideEnd) {
				bUpglideEnd = false;
				if(listener != null) {
					listener.onEnd();
				}
			}
		}
	}
	
    public UpglideListener getUpglideListener() {
    	return listener;
    }
    public void setUpglideListener(UpglideListener listener) {
    	// Null is ignored, so this setter cannot clear a listener once set.
    	if(listener != null) {
    		this.listener = listener;
    	}
    }
    

	/* 
	 * 滚屏结束事件接口类
	 */
	public interface UpglideListener {
		public void onEnd();
	}
	
}
