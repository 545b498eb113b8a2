/*
 * Draws a clock-face bitmap at the view's origin and, on top of it, a pointer bitmap rotated about
 * a point near the face's centre. The bitmaps are decoded once, at construction. setMax sets how
 * many steps make a full turn. setDegree turns a step count into an angle and requests a redraw
 * from any thread.
 */
package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.ThreadUtil;

public class NorbemexClockView extends ImageView {
	private Bitmap bmpBg;
	private Bitmap bmpPointer;
	private int nBgWidth;
	private int nBgHeight;
	private int nPointerWidth;
	private int nPointerHeight;
	private int toDegree;
	private Paint paintBg;
	private Paint paintPointer;
	/**
	 * Steps per full turn, 60 by default. Each step is 360/max in integer division: 60 gives 6
	 * degrees, and 7 gives 51, so seven steps reach 357. max must not be zero.
	 */
	private int max;
	private Context context;
	
	public NorbemexClockView(Context context) {
		super(context);
		nBgWidth = 0;
		nBgHeight = 0;
		nPointerWidth = 0;
		nPointerHeight = 0;
		toDegree = 0;
		max = 60;
		initNorbemexClockView(context);
	}

	public NorbemexClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		nBgWidth = 0;
		nBgHeight = 0;
		nPointerWidth = 0;
		nPointerHeight = 0;
		toDegree = 0;
		max = 60;
		initNorbemexClockView(context);
	}
	
	public NorbemexClockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		nBgWidth = 0;
		nBgHeight = 0;
		nPointerWidth = 0;
		nPointerHeight = 0;
		toDegree = 0;
		max = 60;
		initNorbemexClockView(context);
	}
	
	private void initNorbemexClockView(Context context){
		this.context = context;
		
		bmpBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.hdict_img_clock_bg);
		bmpPointer = BitmapFactory.decodeResource(context.getResources(), R.drawable.hdict_img_clock_pointer);
		
		// The sizes are cached so onDraw can center the pointer without asking the bitmaps again.
		nBgWidth = bmpBg.getWidth();
		nBgHeight = bmpBg.getHeight();
		nPointerWidth = bmpPointer.getWidth();
		nPointerHeight = bmpPointer.getHeight();
		
		paintBg = new Paint();
		paintPointer = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super draws any ImageView drawable first, so the face and pointer bitmaps appear above
		// it.
		super.onDraw(canvas);
		if (bmpBg != null && paintBg != null) {
			canvas.drawBitmap(bmpBg, 0, 0, paintBg);
		}
		
		if (bmpPointer != null && paintPointer != null) {
			// save and restore keep the rotation on the pointer only; without them the face would
			// turn on later draws.
			canvas.save();
			if (toDegree != 0) {
				// The pivot is half the face width across and half of (face height + 12) down,
				// which is 6 px below the vertical center. A 200 by 200 face pivots at (100, 106).
				canvas.rotate(toDegree, nBgWidth/2, (nBgHeight+12)/2);
			}
			// The pointer is centered on the same point as the pivot, so it spins in place.
			canvas.drawBitmap(bmpPointer, (nBgWidth/2-nPointerWidth/2), (nBgHeight+12)/2 - nPointerHeight/2, paintPointer);
		    canvas.restore();
		}
	    
	}
	
	private void bufferChange() {
		toDegree += 360 / max;
		ThreadUtil.sleep(1000);
		this.postInvalidate();     //在非ui线程执行要执行此方法
	}
	
	public void setMax(int max) {
		this.max = max;
	}
	
	public void setDegree(int second) {
		// With max 60 and second 15, the angle is (360/60) * 15 = 90 degrees.
		this.toDegree = (360 / this.max) * second; 
		this.postInvalidate();
	}
	
}
