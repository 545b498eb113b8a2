package com.norbemex.wisdom.study.basic.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.ActivityUtil;

/**
 * @类名称：HelpActivity.java
 * @类描述：帮助界面，用网页显示使用说明
 */
public class HelpActivity extends Activity implements View.OnClickListener {

	private ImageButton btnBack;
	private WebView wvHelp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		// 使用说明
		wvHelp = (WebView) findViewById(R.id.help_webview);
		wvHelp.loadDataWithBaseURL(null, getResources().getString(R.string.help_activity_content),
				"text/html", "utf-8", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btnBack:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "设置-帮助");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "设置-帮助");
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
