/*
 * Draws an animated snowfall over the layout's children. A Timer fires every 150 ms and sends
 * message 0 to a Handler, which invalidates the view, and each draw pass moves and paints every
 * flake. The flap width must be positive before setSnowCount, because each flake's start x comes
 * from random.nextInt(flapWidth). The bitmap and height should be set before startFlapSnow. Flakes
 * are painted only while the timer exists, a bitmap is set and the count is positive.
 */
package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norbemex.wisdom.study.util.NorbemexAppUtil;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class NorbemexSnowView extends RelativeLayout {

	private Bitmap bmpSnow;
	private Paint paint;
	private Random random;
	private Snow[] snowList;
	private int snowCount;
	private int flapWidth;
	private int flapHeight;
	
	private Timer timer;
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the view.
	 */
	private SnowFlapHandler flapHandler;
	
	public NorbemexSnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initNorbemexSnowView();
    }
	
	public NorbemexSnowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initNorbemexSnowView();
    }
	
	public NorbemexSnowView(Context context) {
		super(context);
		
		initNorbemexSnowView();
	}
	
	public void initNorbemexSnowView() {
		bmpSnow = null;
		paint = new Paint();
		random = new Random();
		snowCount = 0;
		flapWidth = 0;
		flapHeight = 0;
		
		flapHandler = new SnowFlapHandler();
	}
	
	public void setSnowFlapWidth(int width) {
		flapWidth = width;
	}
	
	public void setSnowFlapHeight(int height) {
		flapHeight = height;
	}
	
	public void setSnowBitmap(Bitmap bitmap) {
		bmpSnow = bitmap;
	}
	
	public void setSnowCount(int nSnowCount) {
		Snow snowEntity;
		
		snowCount = nSnowCount;
		// A count of zero or less leaves snowList null. draw then skips the loop through its
		// snowCount > 0 check.
		snowList = null;
		
		if(snowCount > 0) {
			snowList = new Snow[snowCount];
			for(int i = 0;i < snowList.length;i++) {
				snowEntity = new Snow();
				// nextInt(61) yields 0..60, so alpha falls in 150..210: always partly transparent.
				snowEntity.setAlpha(random.nextInt(61) + 150);
				snowEntity.setCurrentX(random.nextInt(flapWidth));
				snowEntity.setCurrentY(0);
				// The fall speed is 1 to 3 dp per tick, converted to pixels.
				snowEntity.setSpeed(NorbemexAppUtil.dpTopx(getContext(), random.nextInt(3) + 1));
				// The sideways drift per tick ranges from 1 dp to 2 dp.
				snowEntity.setMinDistance(NorbemexAppUtil.dpTopx(getContext(), 1));
				snowEntity.setMaxDistance(NorbemexAppUtil.dpTopx(getContext(), 2));
				snowList[i] = snowEntity;
			}
		}
	}
	
	public void startFlapSnow() {
		// The null check makes repeated starts no-ops. The first tick comes after 150 ms, then
		// every 150 ms.
		if(timer == null) {
			timer = new Timer();
			timer.schedule(new SnowFlapTask(), 150, 150);
		}
	}
	
	public void stopFlapSnow() {
		if(timer != null) {
			// A cancelled Timer cannot schedule tasks again, so the field is cleared. A later
			// startFlapSnow then builds a new one, and draw stops painting flakes while it is
			// null.
			timer.cancel();
			timer = null;
		}
	}
	

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		if(bmpSnow != null) {
			if((snowCount > 0) && (timer != null)) {
				for(int i = 0;i < snowCount;i++) {
					Snow snowEntity = snowList[i];
					// Once a flake reaches flapHeight it is replaced by a fresh random flake at y
					// = 0, which is drawn there this same frame.
					if(snowEntity.getCurrentY() >= flapHeight) {
						snowEntity = new Snow();
						snowEntity.setAlpha(random.nextInt(61) + 150);
						snowEntity.setCurrentX(random.nextInt(flapWidth));
						snowEntity.setCurrentY(0);
						snowEntity.setSpeed(NorbemexAppUtil.dpTopx(getContext(), random.nextInt(3) + 1));
						snowEntity.setMinDistance(NorbemexAppUtil.dpTopx(getContext(), 1));
						snowEntity.setMaxDistance(NorbemexAppUtil.dpTopx(getContext(), 2));
						snowList[i] = snowEntity;
					}else {
						// The offset is uniform in [min, max] pixels. E.g. at density 2, min 2 and
						// max 4 give nextInt(3) + 2, which is 2, 3 or 4.
						int nOffset = random.nextInt(snowEntity.getMaxDistance() - snowEntity.getMinDistance() + 1) + snowEntity.getMinDistance();
						// nextInt(8) > 3 holds for 4..7, so a flake drifts right or left with
						// equal 4-in-8 odds.
						if(random.nextInt(8) > 3) {
							snowEntity.setCurrentX(snowEntity.getCurrentX() + nOffset);
						}else {
							snowEntity.setCurrentX(snowEntity.getCurrentX() - nOffset);
						}
						snowEntity.setCurrentY(snowEntity.getCurrentY() + snowEntity.getSpeed());
					}
					
					// One Paint is shared by all flakes, so its alpha is reset before each bitmap
					// is drawn.
					paint.setAlpha(snowEntity.getAlpha());
					canvas.drawBitmap(bmpSnow, snowEntity.getCurrentX(), snowEntity.getCurrentY(), paint);
				}
			}
		}
	}
	
	/**
	 * Holds one flake's position, in pixels, plus its motion and opacity. The defaults are fully
	 * opaque and motionless at the origin until the setters fill them in.
	 */
	private class Snow {
		private int minDistance;
		private int maxDistance;
		private int speed;
		private int alpha;
		private int currentX;
		private int currentY;
		
		public Snow() {
			minDistance = 0;
			maxDistance = 0;
			speed = 0;
			alpha = 255;
			currentX = 0;
			currentY = 0;
		}

		public int getMinDistance() {
			return minDistance;
		}

		public void setMinDistance(int minDistance) {
			this.minDistance = minDistance;
		}

		public int getMaxDistance() {
			return maxDistance;
		}

		public void setMaxDistance(int maxDistance) {
			this.maxDistance = maxDistance;
		}

		public int getSpeed() {
			return speed;
		}

		public void setSpeed(int speed) {
			this.speed = speed;
		}

		public int getAlpha() {
			return alpha;
		}

		public void setAlpha(int alpha) {
			this.alpha = alpha;
		}

		public int getCurrentX() {
			return currentX;
		}

		public void setCurrentX(int currentX) {
			this.currentX = currentX;
		}

		public int getCurrentY() {
			return currentY;
		}

		public void setCurrentY(int currentY) {
			this.currentY = currentY;
		}
		
	}
	
	/**
	 * Runs on the Timer's own background thread. It therefore only posts message 0 instead of
	 * touching the view.
	 */
	private class SnowFlapTask extends TimerTask {

		@Override
		public void run() {
			// Redraw on the UI thread
			flapHandler.sendEmptyMessage(0);
		}
		
	}
	
	/**
	 * Message 0 invalidates the view, which leads to another draw pass that moves the flakes.
	 * Other message codes are ignored.
	 */
	private class SnowFlapHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				invalidate();
				break;
			default:
				break;
			}
		}
		
	}
	
}
