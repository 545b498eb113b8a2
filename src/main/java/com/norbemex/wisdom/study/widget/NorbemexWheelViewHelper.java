package com.norbemex.wisdom.study.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;

/**
 * 滚轮选择器的控制类
 * pickerView 是由 R.layout.norbemex_wheel_view 生成的选择器界面，滚轮放在其中 id 为 wheelView 的容器里。
 * 用法：new 之后设置 screenheight（决定滚轮的行高），initData 给出选项和初始选中项，refresh 显示，
 * getSelectItem 取得当前选中项。
 */
public class NorbemexWheelViewHelper {

	// 滚轮上同时显示的行数（奇数，中间一行为选中行）
	private static final int VISIBLE_ITEMS = 5;

	/**
	 * 屏幕高度（像素），滚轮的行高为其十五分之一；为 0 时行高为 40dp
	 */
	public int screenheight = 0;

	private Activity activity;
	private View pickerView;
	private WheelView wheelView;

	public NorbemexWheelViewHelper(Activity activity, View pickerView) {
		this.activity = activity;
		this.pickerView = pickerView;

		wheelView = new WheelView(activity);
		FrameLayout lyWheel = (FrameLayout) pickerView.findViewById(R.id.wheelView);
		lyWheel.addView(wheelView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置选项
	 * @param items 选项文字
	 * @param selected 初始选中项的下标
	 */
	public void initData(String[] items, int selected) {
		wheelView.setItems(items, selected);
	}

	/**
	 * 按 screenheight 设定行高并重画滚轮
	 */
	public void refresh() {
		int nItemHeight = screenheight > 0 ? screenheight / 15 : NorbemexAppUtil.dpTopx(activity, 40);
		wheelView.setItemHeight(nItemHeight);
	}

	/**
	 * 当前选中项的下标
	 */
	public int getSelectItem() {
		return wheelView.getSelected();
	}

	/**
	 * 选择器界面
	 */
	public View getView() {
		return pickerView;
	}

	/**
	 * 简单的竖直滚轮：手指上下拖动选项，松开后停在最近的一项上，中间一行为选中项
	 */
	private static class WheelView extends View {

		private String[] items = new String[0];
		private int nItemHeight;
		// 滚过的距离（像素），选中项 = 滚过的距离 / 行高，四舍五入
		private float fOffset = 0;
		private float fLastY;

		private Paint pText;
		private Drawable dSelected;

		public WheelView(Context context) {
			super(context);
			nItemHeight = NorbemexAppUtil.dpTopx(context, 40);
			pText = new Paint();
			pText.setAntiAlias(true);
			pText.setTextAlign(Paint.Align.CENTER);
			setBackgroundResource(R.drawable.norbemex_wheel_bg);
			dSelected = context.getResources().getDrawable(R.drawable.norbemex_wheel_val);
		}

		public void setItems(String[] items, int selected) {
			this.items = items == null ? new String[0] : items;
			if (selected < 0 || selected >= this.items.length) {
				selected = 0;
			}
			fOffset = selected * nItemHeight;
			invalidate();
		}

		public void setItemHeight(int itemHeight) {
			int nSelected = getSelected();
			this.nItemHeight = itemHeight;
			this.fOffset = nSelected * itemHeight;
			requestLayout();
			invalidate();
		}

		public int getSelected() {
			if (items.length == 0) {
				return 0;
			}
			int nIndex = Math.round(fOffset / nItemHeight);
			return Math.max(0, Math.min(items.length - 1, nIndex));
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int nWidth = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(nWidth, resolveSize(nItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			int nCenterTop = (getHeight() - nItemHeight) / 2;
			dSelected.setBounds(0, nCenterTop, getWidth(), nCenterTop + nItemHeight);
			dSelected.draw(canvas);

			// Item i sits i rows below the first, shifted up by the scrolled distance; only the
			// rows inside the view are drawn.
			int nSelected = getSelected();
			for (int i = 0; i < items.length; i++) {
				float fTop = nCenterTop + i * nItemHeight - fOffset;
				if (fTop + nItemHeight < 0 || fTop > getHeight()) {
					continue;
				}
				if (i == nSelected) {
					pText.setColor(Color.BLACK);
					pText.setTextSize(nItemHeight * 0.45f);
				} else {
					pText.setColor(Color.GRAY);
					pText.setTextSize(nItemHeight * 0.38f);
				}
				Paint.FontMetrics fm = pText.getFontMetrics();
				float fBaseline = fTop + nItemHeight / 2f - (fm.ascent + fm.descent) / 2f;
				canvas.drawText(items[i], getWidth() / 2f, fBaseline, pText);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				fLastY = event.getY();
				// 拖动时不让外层控件抢走触摸事件
				ViewGroup parent = (ViewGroup) getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				fOffset -= event.getY() - fLastY;
				fLastY = event.getY();
				float fMax = Math.max(0, (items.length - 1) * nItemHeight);
				fOffset = Math.max(0, Math.min(fMax, fOffset));
				invalidate();
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 停在最近的一项上
				fOffset = getSelected() * nItemHeight;
				invalidate();
				break;
			}
			return true;
		}
	}
}
