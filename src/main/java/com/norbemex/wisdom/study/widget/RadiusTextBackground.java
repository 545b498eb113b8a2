package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norbemex.wisdom.study.util.NorbemexAppUtil;

/**
 * 圆角色块上居中显示一段白色文字（如老师所教学科的“数”“语”“英”）
 */
public class RadiusTextBackground extends View {

	private String text = "";
	private int color = Color.GRAY;
	private Paint pBackground;
	private Paint pText;
	private RectF rectBackground;

	public RadiusTextBackground(Context context) {
		super(context);
		initRadiusTextBackground();
	}

	public RadiusTextBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRadiusTextBackground();
	}

	public RadiusTextBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initRadiusTextBackground();
	}

	private void initRadiusTextBackground() {
		pBackground = new Paint();
		pBackground.setAntiAlias(true);
		pBackground.setStyle(Paint.Style.FILL);

		pText = new Paint();
		pText.setAntiAlias(true);
		pText.setColor(Color.WHITE);
		pText.setTextAlign(Paint.Align.CENTER);
		pText.setTextSize(NorbemexAppUtil.spTopx(getContext(), 14));

		rectBackground = new RectF();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content gives a square just large enough for one character plus padding.
		int nSize = (int) (pText.getTextSize() * 1.6f);
		setMeasuredDimension(resolveSize(nSize, widthMeasureSpec), resolveSize(nSize, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 圆角半径为较短边的四分之一
		float fRadius = Math.min(getWidth(), getHeight()) / 4f;
		rectBackground.set(0, 0, getWidth(), getHeight());
		pBackground.setColor(color);
		canvas.drawRoundRect(rectBackground, fRadius, fRadius, pBackground);

		// 文字的基线使其在竖直方向居中
		Paint.FontMetrics fm = pText.getFontMetrics();
		float fBaseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(text, getWidth() / 2f, fBaseline, pText);
	}
}
