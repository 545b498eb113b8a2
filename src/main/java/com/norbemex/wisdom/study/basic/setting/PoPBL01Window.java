package com.norbemex.wisdom.study.basic.setting;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;

import java.util.ArrayList;

/**
 * 从页面底部弹出的选择框：标题加一列选项（图标、文字、箭头）。
 * 子类在initData中填写选项，在onClickListener中处理点击（location为选项序号）
 */
public abstract class PoPBL01Window extends PopupWindow {

	private Activity activity;
	private View parent;
	private TextView txtTitle;
	private ArrayList<PoPItemInfo> popList = new ArrayList<PoPItemInfo>();

	/**
	 * @param activity 所在页面
	 * @param parentId 弹出位置所依附的页面组件ID
	 * @param backgroundId 弹出框背景图片ID
	 */
	public PoPBL01Window(Activity activity, int parentId, int backgroundId) {
		super(activity);
		this.activity = activity;
		parent = activity.findViewById(parentId);

		LinearLayout lyPop = new LinearLayout(activity);
		lyPop.setOrientation(LinearLayout.VERTICAL);
		lyPop.setBackgroundResource(backgroundId);
		int nPadding = NorbemexAppUtil.dpTopx(activity, 10);
		lyPop.setPadding(nPadding, nPadding, nPadding, nPadding);

		txtTitle = new TextView(activity);
		txtTitle.setTextSize(16);
		txtTitle.setTextColor(activity.getResources().getColor(R.color.black_2A2A2A));
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setPadding(0, 0, 0, nPadding);
		lyPop.addView(txtTitle, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// 加载选项
		initData(popList);
		for (int i = 0; i < popList.size(); i++) {
			lyPop.addView(createItemView(popList.get(i), i), new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, NorbemexAppUtil.dpTopx(activity, 48)));
		}

		setContentView(lyPop);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置背景后点击外部区域可关闭弹出框
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	/**
	 * 生成一个选项：图标、文字、箭头
	 */
	private View createItemView(PoPItemInfo info, final int location) {
		LinearLayout lyItem = new LinearLayout(activity);
		lyItem.setOrientation(LinearLayout.HORIZONTAL);
		lyItem.setGravity(Gravity.CENTER_VERTICAL);

		int nIconSize = NorbemexAppUtil.dpTopx(activity, 32);
		ImageView imgIcon = new ImageView(activity);
		imgIcon.setImageResource(info.getIcon());
		lyItem.addView(imgIcon, new LinearLayout.LayoutParams(nIconSize, nIconSize));

		TextView txtItem = new TextView(activity);
		txtItem.setText(info.getText());
		txtItem.setTextSize(15);
		txtItem.setTextColor(activity.getResources().getColor(R.color.black_2A2A2A));
		txtItem.setPadding(NorbemexAppUtil.dpTopx(activity, 10), 0, 0, 0);
		lyItem.addView(txtItem, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		int nArrowSize = NorbemexAppUtil.dpTopx(activity, 16);
		ImageView imgArrow = new ImageView(activity);
		imgArrow.setImageResource(R.drawable.pop_bl01_item_arrow);
		lyItem.addView(imgArrow, new LinearLayout.LayoutParams(nArrowSize, nArrowSize));

		lyItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onClickListener(v, location);
			}
		});
		return lyItem;
	}

	/**
	 * 填写选项列表
	 * @param popList 选项列表
	 */
	abstract void initData(ArrayList<PoPItemInfo> popList);

	/**
	 * 选项点击处理
	 * @param v 被点击的选项
	 * @param location 选项序号，从0开始
	 */
	public abstract void onClickListener(View v, int location);

	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		txtTitle.setText(title);
	}

	/**
	 * 在依附组件所在窗口的底部显示
	 */
	public void show() {
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
}
