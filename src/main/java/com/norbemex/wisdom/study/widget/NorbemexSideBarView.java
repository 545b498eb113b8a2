package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norbemex.wisdom.study.util.NorbemexAppUtil;

/**
 * 通讯录右侧的字母索引条（A-Z 和 #）
 * 按下或滑过某个字母时回调 OnTouchingLetterChangedListener，并在 setTextView 设定的文本框中放大显示该字母。
 */
public class NorbemexSideBarView extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mOnTouchingLetterChangedListener = null;
	private TextView txtLetter;
	private boolean bShow = false;
	// 当前按下的字母，-1 表示没有
	private int nChoose = -1;
	private Paint pLetter;

	public NorbemexSideBarView(Context context) {
		super(context);
		initNorbemexSideBarView();
	}

	public NorbemexSideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initNorbemexSideBarView();
	}

	public NorbemexSideBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initNorbemexSideBarView();
	}

	private void initNorbemexSideBarView() {
		pLetter = new Paint();
		pLetter.setAntiAlias(true);
		pLetter.setTextAlign(Paint.Align.CENTER);
		pLetter.setTextSize(NorbemexAppUtil.spTopx(getContext(), 12));
	}

	public void setOnTuchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.mOnTouchingLetterChangedListener = listener;
	}

	/**
	 * 设置按下字母时放大显示字母的文本框
	 */
	public void setTextView(TextView textView) {
		this.txtLetter = textView;
	}

	/**
	 * 是否显示索引条，数据加载完成之前不显示
	 */
	public void setShow(boolean show) {
		this.bShow = show;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!bShow) {
			return;
		}

		// Each letter gets an equal slice of the height; 27 letters on 540 px are 20 px each.
		float fSingleHeight = (float) getHeight() / LETTERS.length;
		Paint.FontMetrics fm = pLetter.getFontMetrics();
		for (int i = 0; i < LETTERS.length; i++) {
			pLetter.setColor(i == nChoose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			pLetter.setFakeBoldText(i == nChoose);
			float fBaseline = fSingleHeight * i + fSingleHeight / 2f - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(LETTERS[i], getWidth() / 2f, fBaseline, pLetter);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!bShow) {
			return false;
		}

		int nIndex = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			nChoose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			if (txtLetter != null) {
				txtLetter.setVisibility(View.GONE);
			}
			invalidate();
			break;

		default:
			setBackgroundColor(Color.parseColor("#22000000"));
			// A finger dragged above or below the bar keeps the first or last letter.
			if (nIndex < 0) {
				nIndex = 0;
			} else if (nIndex >= LETTERS.length) {
				nIndex = LETTERS.length - 1;
			}
			// 只在字母改变时回调
			if (nIndex != nChoose) {
				nChoose = nIndex;
				if (mOnTouchingLetterChangedListener != null) {
					mOnTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[nIndex]);
				}
				if (txtLetter != null) {
					txtLetter.setText(LETTERS[nIndex]);
					txtLetter.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		return true;
	}

	/**
	 * 按下的字母改变时的回调
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
