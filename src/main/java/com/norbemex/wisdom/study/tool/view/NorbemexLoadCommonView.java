/*
 * Overlays a status image on an activity's layout root to show failure states. setInitialPercent
 * must run first: it creates the image once, places it near the first ListView or ScrollView among
 * the root's children and attaches the click handler. Later calls to it only make the image
 * visible again. setNetWorkException and setSourceException swap the picture and its clickability,
 * and hideView removes it from layout.
 */
package com.norbemex.wisdom.study.tool.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.DeviceUtil;

public class NorbemexLoadCommonView {
	private Context mContext;
	private ViewGroup rootView;
	private ImageView imageView;
	private View.OnClickListener listener;
	private ImageView imageButton;

	public NorbemexLoadCommonView(Activity mContext,ImageView imageButton) {
		this.mContext = mContext;
		this.imageButton = imageButton;
		this.rootView = (ViewGroup) getRootView(mContext);
	}
	
	/**
	 * Takes effect only if called before the first setInitialPercent, because the listener is
	 * attached only when the image is created.
	 */
	public void setOnclickListener(View.OnClickListener listener){
		this.listener = listener;
	}

	public NorbemexLoadCommonView(Activity mContext) {
		this.mContext = mContext;
		this.rootView = (ViewGroup) getRootView(mContext);
	}

	/**
	 * Takes the first child of the content frame, which is the view given to setContentView. The
	 * cast to ViewGroup fails if that root is a plain View.
	 */
	private static View getRootView(Activity context) {
		return ((ViewGroup) context.findViewById(android.R.id.content))
				.getChildAt(0);
	}

	/**
	 * 在根布局中添加提示图片，按屏幕高度的百分比设置其上边距
	 * 
	 * @param percentValue
	 */
	public void setInitialPercent(int percentValue) {
		// Turns a percentage into a fraction, e.g. 30 becomes 0.3. Only the ListView placement
		// uses it.
		final float percent = percentValue / 100f;
		if (imageView != null) {
			imageView.setVisibility(ImageView.VISIBLE);
		} else {
			imageView = new ImageView(mContext);
			imageView.setAdjustViewBounds(true);
			// In a LinearLayout the image is inserted just before the first ListView or
			// ScrollView. On this path no layout params or click handler are set, and the toast
			// suggests a RelativeLayout instead.
			if (rootView instanceof LinearLayout) {
				int len = ((LinearLayout) rootView).getChildCount();
				for (int i = 0; i < len; i++) {
					if (((LinearLayout) rootView).getChildAt(i) instanceof ListView) {
						((LinearLayout) rootView).addView(imageView, i);
						Toast.makeText(
								mContext,
								"LinearLayout 布局不能正常添加View,建议改成RelativeLayout,",
								Toast.LENGTH_LONG).show();
						break;
					}
					if (((LinearLayout) rootView).getChildAt(i) instanceof ScrollView) {
						((LinearLayout) rootView).addView(imageView, i);
						Toast.makeText(
								mContext,
								"LinearLayout 布局不能正常添加View,建议改成RelativeLayout,",
								Toast.LENGTH_LONG).show();
						break;
					}
				}
			}
			// If no matching child is found, the image is created but never attached, and later
			// calls only toggle its visibility.
			if (rootView instanceof RelativeLayout) {
				int len = ((RelativeLayout) rootView).getChildCount();
				for (int i = 0; i < len; i++) {
					if (((RelativeLayout) rootView).getChildAt(i) instanceof ListView) {
						ListView listview = (ListView) (((RelativeLayout) rootView)
								.getChildAt(i));
						int[] location = new int[2];
						listview.getLocationOnScreen(location);
						int height = DeviceUtil.getScreenHeight(mContext);

						((RelativeLayout) rootView).addView(imageView);
						RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) imageView
								.getLayoutParams();
						layoutparams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
						layoutparams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
						// The margin is a share of the screen height: 30 percent of a 1920-pixel
						// screen gives 576.
						layoutparams.topMargin = (int) (height * percent);
						layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						imageView.setLayoutParams(layoutparams);
						if (listener != null) {
							imageView.setOnClickListener(listener);
						}else{
							imageView.setOnClickListener(new ImageOnclickListener());
						}
						break;
					}
					if (((RelativeLayout) rootView).getChildAt(i) instanceof ScrollView) {
						ScrollView scrollview = (ScrollView) (((RelativeLayout) rootView)
								.getChildAt(i));
						int[] location = new int[2];
						scrollview.getLocationOnScreen(location);
						int height = DeviceUtil.getScreenHeight(mContext);

						((RelativeLayout) rootView).addView(imageView);
						RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) imageView
								.getLayoutParams();
						layoutparams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
						layoutparams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
						// Here the percentage is not used, and the image sits a quarter of the way
						// down the space below the ScrollView's top: a height of 1920 with a top
						// of 200 gives 1720 / 4 + 200 = 630.
						layoutparams.topMargin = (height - location[1]) / 4
								+ location[1];
						layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						imageView.setLayoutParams(layoutparams);
						if (listener != null) {
							imageView.setOnClickListener(listener);
						}else{
							imageView.setOnClickListener(new ImageOnclickListener());
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns {x, y, width, height}. The size comes from measuring with no constraints, which also
	 * replaces the view's last measured size.
	 */
	public int[] getLocation(View v) {
		int[] loc = new int[4];
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		loc[0] = location[0];
		loc[1] = location[1];
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		loc[2] = v.getMeasuredWidth();
		loc[3] = v.getMeasuredHeight();
		return loc;
	}

	/**
	 * 显示网络异常
	 */
	public void setNetWorkException() {
		// Needs the image that setInitialPercent creates. It stays clickable so a tap reaches the
		// click handler.
		imageView.setBackgroundResource(R.drawable.common_no_network);
		imageView.setVisibility(ImageView.VISIBLE);
		imageView.setClickable(true);
	}

	/**
	 * 显示无数据
	 */
	public void setSourceException() {
		imageView.setBackgroundResource(R.drawable.common_no_data);
		imageView.setVisibility(ImageView.VISIBLE);
		imageView.setClickable(false);
	}

	/**
	 * 隐藏该页面
	 */
	public void hideView() {
		if (imageView != null) {
			imageView.setVisibility(ImageView.GONE);
		}
	}

	public void startAnimtion() {
	}

	public void stopAnimtion() {
	}
	
	/**
	 * Default click handler: if a button was given at construction, it simulates a tap on that
	 * button; otherwise the tap does nothing.
	 */
	public class ImageOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(imageButton!=null){
				imageButton.performClick();
			}
		}
	}
}
