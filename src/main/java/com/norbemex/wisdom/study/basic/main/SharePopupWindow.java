/*
 * Wraps a focusable popup that offers two share choices and slides up from the bottom of the
 * calling activity's ll_setting view. The constructor builds everything; callers attach listeners
 * to the two rows and then call show and close.
 */
package com.norbemex.wisdom.study.basic.main;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.norbemex.wisdom.study.R;

/**
 * 分享内容选择框
 */
public class SharePopupWindow {
	
	Context context;
	RelativeLayout bt_weixin, bt_ali;
	
	PopupWindow popupWindow;
	View parent;

	public SharePopupWindow(Context context) {
		this.context = context;
		// The context must be an Activity whose current layout contains ll_setting; otherwise the
		// cast fails.
		parent = ((Activity) context).findViewById(R.id.ll_setting);
		LayoutInflater flater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pw_view = flater.inflate(R.layout.sharechoose_window,
				(ViewGroup) parent, false);
		bt_weixin = (RelativeLayout) pw_view.findViewById(R.id.rl_weixin);
		bt_ali = (RelativeLayout) pw_view.findViewById(R.id.rl_ali);

		popupWindow = new PopupWindow(pw_view,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// Together with the background drawable set below, this lets a touch outside the popup
		// dismiss it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.share_bg));
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
	}

	public void show() {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	
	public void close(){
		popupWindow.dismiss();
	}

	/**
	 * The rows have no listener until these setters are called, so tapping them does nothing by
	 * default.
	 */
	public void setWeixinOnclick(View.OnClickListener onClickListener) {
		this.bt_weixin.setOnClickListener(onClickListener);
	}

	public void setAliOnclick(View.OnClickListener onClickListener) {
		this.bt_ali.setOnClickListener(onClickListener);
	}
}
