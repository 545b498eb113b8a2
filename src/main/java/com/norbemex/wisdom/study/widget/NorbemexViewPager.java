package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 图片自动切换的组件
 * @Title NorbemexViewPager
 * @Description 图片自动切换的组件
 */
public class NorbemexViewPager extends ViewPager {

	/**
	 * ViewPager that can block swipes and advance pages automatically on a timer.
	 */
	private boolean bCanSlide; //是否可以滑动
	private boolean bBrowser; //是否是浏览器模式
	private Timer timer;
	private ImageSwitchHandler switchHandler;
	
	public NorbemexViewPager(Context context) {
		super(context);
		initNorbemexViewPager();
	}

	public NorbemexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initNorbemexViewPager();
	}
	
	private void initNorbemexViewPager() {
		
		bBrowser = false;
		bCanSlide = true;
		switchHandler = new ImageSwitchHandler();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		
		boolean retBoolean = false;
		
		// In browser mode, exceptions from the base touch handling are swallowed and the touch is
		// not intercepted.
		if (bBrowser == true) {
			
			try {
				retBoolean = super.onInterceptTouchEvent(arg0);
				
				//Array overflow处理.
			} catch (IllegalArgumentException e) {
				
			} catch (ArrayIndexOutOfBoundsException e) {
				
			}
		}
		else {
			// When sliding is disabled the touch is never intercepted, so the user cannot swipe
			// pages.
			if (bCanSlide == true) {
				retBoolean = super.onInterceptTouchEvent(arg0);
			}
		}
		
		return retBoolean;
	}
	
	/**
	 * 设置成浏览器状态
	 * @param enableStatus TRUE:启动浏览器、FALSE：禁用浏览器
	 */
	public void setBrowser (boolean enableStatus) {
		
		this.bBrowser = enableStatus;
	}
	
	/**
	 * 放页面是否支持滑动
	 * @param enableStatus TRUE:页面支持滑动、FALSE：禁止页面支持滑动
	 */
	public void setCanSlide (boolean enableStatus) {
		
		this.bCanSlide = enableStatus;
	}
	
	/**
	 * 开始循环切换
	 */
	public void startSwitchImage () {
		
		// The null check stops a second timer from starting; the first switch comes 5 s after the
		// start and then every 5 s.
		if (null == timer) {
			timer = new Timer();
			timer.schedule(new ImageSwitchTask(), 5 * 1000, 5 * 1000);
		}
	}
	
	/**
	 * 停止循环切换
	 * Method: stopSwitchImage 
	 * @return void
	 */
	public void stopSwitchImage () {
		
		if(null != timer) {
			// A cancelled Timer cannot be reused, so it is dropped and startSwitchImage creates a
			// new one.
			timer.cancel();
			timer = null;
		}
	}
	
	private class ImageSwitchTask extends TimerTask {

		@Override
		public void run() {
			
			// TimerTask runs on the timer thread, so the page change goes through the Handler to
			// run on the thread that created it.
			NorbemexViewPager.this.switchHandler.sendEmptyMessage(0);
		}
	}
	
	private class ImageSwitchHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
				case 0:
					// Moves one page forward; with a looping adapter the count is
					// Integer.MAX_VALUE, so this keeps going without wrapping.
					NorbemexViewPager.this.setCurrentItem(
							NorbemexViewPager.this.getCurrentItem() + 1);
					break;
					
				default:
					break;
			}
		}
	}
}
