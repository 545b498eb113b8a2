/*
 * A button that disables itself and counts down from 60 on a background thread. The thread sends
 * each remaining second to a Handler, which updates the label. When the count reaches 0, or when
 * interruptThread has set the break flag, the handler restores the idle label, clears both flags
 * and enables the button again. While isCounting is set, a further startCountDown does not start a
 * second thread.
 */
package com.norbemex.wisdom.study.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

public class NorbemexCountDownButton extends Button{
	public boolean isCounting = false;
	public boolean isBreakThread = false;
	
	public NorbemexCountDownButton(Context context) {
		super(context);
	}

	public NorbemexCountDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NorbemexCountDownButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handle = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// msg.what carries the seconds left. Values of 1 and above show the number with a
			// seconds suffix.
			if (msg.what >= 1) {
				setText(String.valueOf(msg.what)+"秒");
			} else {
				isCounting = false;
				isBreakThread = false;
				setEnabled(true);
				setText("获取");
			}
		}
	};
	
	public void startCountDown() {
		// The button is disabled even when a countdown is already running; the running countdown
		// will enable it again.
		setEnabled(false);
		
		if (!isCounting) {
			isCounting = true;
			Thread thread = new Thread(){
				@Override
				public void run() {
					// The loop sends 61 messages, 60 down to 0, one second apart. The final 0
					// triggers the reset.
					for (int i = 60; i >= 0; i--) {
						// The flag is checked once per second, so a stop request takes effect
						// within about a second. It sends 0 so the handler resets.
						if (isBreakThread) {
							handle.sendEmptyMessage(0);
							break;
						} else {
							handle.sendEmptyMessage(i);
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					super.run();
				}
				
				@Override
				public void interrupt() {
					super.interrupt();
				}
			};
			thread.start();
		}
	}
	
	/**
	 * Only sets the flag; the counting thread stops at its next check.
	 */
	public void interruptThread() {
		isBreakThread = true;
	}
}
