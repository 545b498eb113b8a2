package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.norbemex.wisdom.study.util.NorbemexAppUtil;

/**
 * 水平进度条，进度条中间显示一段文字（如下载进度“35%”）
 */
public class NorbemexProgressBar extends ProgressBar {

	private String text = "";
	private Paint pText;

	public NorbemexProgressBar(Context context) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		initNorbemexProgressBar();
	}

	public NorbemexProgressBar(Context context, AttributeSet attrs) {
		// The horizontal style is the default so a plain XML tag draws a bar, not a spinner.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		initNorbemexProgressBar();
	}

	public NorbemexProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initNorbemexProgressBar();
	}

	private void initNorbemexProgressBar() {
		pText = new Paint();
		pText.setAntiAlias(true);
		pText.setColor(Color.BLACK);
		pText.setTextAlign(Paint.Align.CENTER);
		pText.setTextSize(NorbemexAppUtil.spTopx(getContext(), 12));
	}

	/**
	 * 设置进度条上显示的文字
	 */
	public synchronized void setText(String text) {
		this.text = text == null ? "" : text;
		// Like setProgress, this may be called from a download thread, so the redraw is posted.
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint.FontMetrics fm = pText.getFontMetrics();
		float fBaseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(text, getWidth() / 2f, fBaseline, pText);
	}
}
