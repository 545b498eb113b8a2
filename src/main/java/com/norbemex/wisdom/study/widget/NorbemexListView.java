package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

/**
 * 不滚动的分组列表：把适配器的每一行依次排在一个竖直的 LinearLayout 里，行与行之间画一条分隔线。
 * 放在 ScrollView（如 NorbemexScrollView）中使用，列表多高就占多高。
 * 行内容见 NorbemexListViewAdapter；样式 ForumDetail 是论坛帖子的楼层，其余样式是普通的图标+文字行。
 * 嵌入（inset，默认）时各行是圆角的分组背景，不嵌入时是通栏背景。
 */
public class NorbemexListView extends LinearLayout {

	private NorbemexListViewAdapter adapter;
	private NorbemexEnumUtil.ListViewStyle style = null;
	private boolean bInset = true;

	private OnItemClickListener mOnItemClickListener = null;
	private OnButtonClickListener mOnButtonClickListener = null;

	private DataSetObserver observer;

	public NorbemexListView(Context context) {
		super(context);
		initNorbemexListView();
	}

	public NorbemexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initNorbemexListView();
	}

	private void initNorbemexListView() {
		setOrientation(LinearLayout.VERTICAL);
		observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshRows();
			}

			@Override
			public void onInvalidated() {
				refreshRows();
			}
		};
	}

	public void setAdapter(NorbemexListViewAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (this.adapter != null) {
			this.adapter.setListView(this);
			this.adapter.registerDataSetObserver(observer);
		}
		refreshRows();
	}

	public NorbemexListViewAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 设置列表样式，null 为普通样式
	 */
	public void setStyle(NorbemexEnumUtil.ListViewStyle style) {
		this.style = style;
		refreshRows();
	}

	public NorbemexEnumUtil.ListViewStyle getStyle() {
		return style;
	}

	/**
	 * 是否使用嵌入的圆角分组背景
	 * @param inset TRUE:圆角分组背景、FALSE：通栏背景
	 */
	public void setInset(boolean inset) {
		this.bInset = inset;
		refreshRows();
	}

	public boolean isInset() {
		return bInset;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		this.mOnButtonClickListener = listener;
	}

	/**
	 * 按适配器的当前数据重新生成所有行
	 */
	private void refreshRows() {
		removeAllViews();
		if (adapter == null) {
			return;
		}

		int nCount = adapter.getCount();
		for (int i = 0; i < nCount; i++) {
			if (i > 0) {
				View vDivider = new View(getContext());
				vDivider.setBackgroundColor(Color.parseColor("#DDDDDD"));
				addView(vDivider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			}

			View vRow = adapter.getView(i, null, this);
			vRow.setBackgroundResource(getRowBackground(i, nCount));
			if (adapter.isEnabled(i)) {
				final int nPosition = i;
				vRow.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mOnItemClickListener != null) {
							// One list is one section, so the section is always 0.
							mOnItemClickListener.onItemClick(v, 0, nPosition, true);
						}
					}
				});
			} else {
				vRow.setClickable(false);
			}

			View btnItem = vRow.findViewById(R.id.btnItem);
			if (btnItem != null && btnItem.getVisibility() == View.VISIBLE) {
				final int nPosition = i;
				btnItem.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mOnButtonClickListener != null) {
							mOnButtonClickListener.onButtonClick(v, nPosition);
						}
					}
				});
			}

			addView(vRow);
		}
	}

	// Inset rows are rounded at the top of the first row and the bottom of the last; a single row
	// is rounded all round.
	private int getRowBackground(int nPosition, int nCount) {
		if (!bInset) {
			return R.drawable.listview_item_normal_selector;
		}
		if (nCount == 1) {
			return R.drawable.listview_item_inset_single_selector;
		}
		if (nPosition == 0) {
			return R.drawable.listview_item_inset_first_selector;
		}
		if (nPosition == nCount - 1) {
			return R.drawable.listview_item_inset_last_selector;
		}
		return R.drawable.listview_item_normal_selector;
	}

	/**
	 * 图片下载完成后，显示到所有以该地址为 tag 的图片控件上
	 */
	void setImageByTag(String url, Drawable drawable) {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i).findViewWithTag(url);
			if (view instanceof ImageView) {
				((ImageView) view).setImageDrawable(drawable);
			}
		}
	}

	/**
	 * 行点击的回调
	 */
	public interface OnItemClickListener {
		/**
		 * @param view 被点击的行
		 * @param section 分组号（一个列表就是一组，总是 0）
		 * @param position 行号，即数据列表的下标
		 * @param enable 该行是否可点击（回调只发给可点击的行，总是 TRUE）
		 */
		public void onItemClick(View view, int section, int position, boolean enable);
	}

	/**
	 * 行内按钮（数据中有 "button" 键的行）点击的回调
	 */
	public interface OnButtonClickListener {
		/**
		 * @param view 被点击的按钮
		 * @param position 行号，即数据列表的下标
		 */
		public void onButtonClick(View view, int position);
	}
}
