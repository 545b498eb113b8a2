/*
 * Draws a four-bar signal meter followed by a speed label in kb/s. setSpeed stores the speed, maps
 * it to a level from 1 to 4 and schedules a redraw. onDraw then fills the first signalState bars
 * in that level's colour and the rest in dark grey, and draws the label to the right of the bars.
 */
package com.norbemex.wisdom.study.score.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

public class SignalStateView extends NorbemexBaseView {

	/**
	 * Number of lit bars; starts at 2, and setSpeed keeps it between 1 and 4.
	 */
	int signalState = 2;
	float speed = 0;
	/**
	 * Passed straight to Paint.setTextSize, so it is in pixels.
	 */
	int textSize = 16;
	int textColor = Color.WHITE;

	public SignalStateView(Context context) {
		super(context);
	}

	public SignalStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SignalStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(chooseColor());
		paint.setStyle(Paint.Style.FILL);
		// The paint is never set back to the level colour, so once a bar is past signalState every
		// later bar stays grey; at level 0 or below all four bars are grey.
		for (int i = 1; i <= 4; i++) {
			if (i > signalState)
				paint.setColor(Color.parseColor("#313131"));
			// Each bar slot is 3dp of bar plus 1dp of gap. Bar i runs from viewHeight/4*(4-i) down
			// to viewHeight. The third argument is the bar's right edge, 3dp past its left edge.
			canvas.drawRect((i - 1) * (dpToPx(3) + dpToPx(1)),
					viewHeight / 4 * (4 - i), (i - 1) * (dpToPx(3) + dpToPx(1)) + dpToPx(3), viewHeight,
					paint);
		}
		// The offset is three bar slots plus one bar, 15dp, the right edge of the fourth bar; the
		// text is centred in the view and then moved right by that amount.
		drawTextCenter(canvas, speed + "kb/s", (dpToPx(3) + dpToPx(1)) * 3
				+ dpToPx(3));
	}

	private void drawTextCenter(Canvas canvas, String title, int left) {
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(3.0f);
		mPaint.setTextSize(textSize);
		mPaint.setColor(textColor);
		mPaint.setTextAlign(Paint.Align.LEFT);
		Rect bounds = new Rect();
		mPaint.getTextBounds(title, 0, title.length(), bounds);
		Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
		// Centres the font box vertically; with height 40, top -15 and bottom 4 this gives
		// (40-4-15)/2+15 = 25.
		int baseline = (getMeasuredHeight() - fontMetrics.bottom
				+ fontMetrics.top) / 2
				- fontMetrics.top;
		canvas.drawText(title, getMeasuredWidth() / 2 - bounds.width() / 2
				+ left, baseline, mPaint);
	}

	/**
	 * State 4 shares the colour of state 3; other values fall through to the grey default.
	 */
	private int chooseColor() {
		int color = Color.parseColor("#313131");
		switch (signalState) {
		case 4:
		case 3:
			color = Color.parseColor("#0061d6");
			break;
		case 2:
			color = Color.parseColor("#45b500");
			break;
		case 1:
			color = Color.parseColor("#d28d00");
			break;
		case 0:
			color = Color.parseColor("#c01f1f");
			break;
		case -1:
			color = Color.parseColor("#313131");
			break;
		default:
			break;
		}
		return color;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
		// Example: speed 75 is not below 60 but is below 150, so the level becomes 3; 150 and
		// above gives 4.
		if (speed < 10)
			signalState = 1;
		else if (speed < 60)
			signalState = 2;
		else if (speed < 150)
			signalState = 3;
		else
			signalState = 4;
		// Schedules the redraw through the view's message queue, so setSpeed can be called off the
		// UI thread.
		postInvalidateDelayed(1);
	}

}
