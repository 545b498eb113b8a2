package com.norbemex.wisdom.study.score.tools;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbemex.wisdom.study.util.DeviceUtil;

/**
 * 图片显示工具：按屏幕宽度等比缩放控件的大小
 */
public class NorbemexImageUtil {

	/**
	 * 显示图片，宽度撑满父控件，高度按图片比例（LinearLayout 布局参数）
	 * @param imageView 图片控件
	 * @param bitmap 图片
	 */
	public static void setImageLParams(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		// With a fixed width and a wrap_content height, adjustViewBounds makes the measured height
		// follow the bitmap's ratio, e.g. a 400x300 picture in a 1000 px wide parent is 750 px high.
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		if (params instanceof LinearLayout.LayoutParams) {
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			imageView.setLayoutParams(params);
		} else {
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * 控件宽度撑满屏幕，高度按图片比例（RelativeLayout 布局参数）；控件是 ImageView 时同时显示图片
	 * @param view 控件（如视频播放控件）
	 * @param bitmap 图片
	 */
	public static void setImageRParams(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		}

		int nWidth = DeviceUtil.getScreenWidth(view.getContext());
		int nHeight = getFillHeight(nWidth, bitmap);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params instanceof RelativeLayout.LayoutParams) {
			// 保留原有的对齐规则，只改大小
			params.width = nWidth;
			params.height = nHeight;
			view.setLayoutParams(params);
		} else {
			view.setLayoutParams(new RelativeLayout.LayoutParams(nWidth, nHeight));
		}
	}

	// 宽度为 nWidth 时保持图片比例的高度，如 1080 宽的屏幕上 400x300 的图片高 810
	private static int getFillHeight(int nWidth, Bitmap bitmap) {
		if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			return nWidth * bitmap.getHeight() / bitmap.getWidth();
		}
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}
}
