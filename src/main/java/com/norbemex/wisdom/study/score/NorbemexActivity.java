/*
 * Base activity that adds itself to the ActivityUtil registry on creation and removes itself in
 * both finish and onDestroy. It stores itself in context for subclasses and, from API 19 on, makes
 * the status and navigation bars translucent. getColorForId wraps the deprecated
 * Resources.getColor(int).
 */
package com.norbemex.wisdom.study.score;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.norbemex.wisdom.study.util.ActivityUtil;

/**
 * 自定义Activity基类
 * 
 */
public class NorbemexActivity extends Activity {
	
	protected Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 添加到Activity管理器中
		ActivityUtil.getInstance().addActivity(this);
		context = this;
		
		// 沉浸式状态栏
		if(Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		} 
	}
	
	@SuppressWarnings("deprecation")
	protected int getColorForId(int resId) {
		
		return getResources().getColor(resId);
	}
	
	@Override
	public void finish() {
		
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
}
