package com.norbemex.wisdom.study.campaign.article;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norbemex.wisdom.study.basic.main.NorbemexApplication;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;

/**
 * 通用工具：使用应用程序全局上下文(NorbemexApplication.getContext())，不需要传入Context
 */
public class Tools {

	private static final String LOG_TAG = "Norbemex";

	private static Context getContext() {
		return NorbemexApplication.getContext();
	}

	/**
	 * dp转px
	 */
	public static int dpToPx(int dp) {
		return NorbemexAppUtil.dpTopx(getContext(), dp);
	}

	/**
	 * 获取字符串资源
	 */
	public static String getResString(int resId) {
		return getContext().getResources().getString(resId);
	}

	/**
	 * 输出调试日志
	 */
	public static void printLog(String log) {
		Log.i(LOG_TAG, log);
	}

	/**
	 * 显示短时间提示，可在任意线程调用
	 */
	public static void showToast(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示提示，可在任意线程调用
	 * @param duration Toast.LENGTH_SHORT(0) 或 Toast.LENGTH_LONG(1)
	 */
	public static void showToast(final String text, final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), text, duration).show();
			}
		});
	}

	/**
	 * 按图片宽高比设置View的RelativeLayout布局参数，宽度为屏幕宽度
	 */
	public static void setRParamsFilWidth(View view, Drawable drawable) {
		int nWidth = DeviceUtil.getScreenWidth(getContext());
		int nHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			nHeight = nWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params instanceof RelativeLayout.LayoutParams) {
			params.width = nWidth;
			params.height = nHeight;
			view.setLayoutParams(params);
		} else {
			view.setLayoutParams(new RelativeLayout.LayoutParams(nWidth, nHeight));
		}
	}
}
