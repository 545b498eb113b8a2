package com.norbemex.wisdom.study.tool.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.ArticleAcitivity;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.widget.NorbemexWebView;

/**
 * 通用网页界面，用内嵌浏览器打开 weburl（没有时打开 url）。
 * 传入参数：title 标题（没有时显示网页的标题）、title_bg_color 标题栏背景色(int)、showBT 是否显示标题栏右侧按钮、btType 按钮类型（"article"：进入作品投票界面）。
 */
public class CommonWebViewActivity extends Activity implements View.OnClickListener {

	private String sTitle;							// 标题
	private String sWebUrl;							// 页面地址
	private boolean bShowButton;					// 是否显示按钮
	private String sButtonType;						// 按钮类型

	private View ryTitle;
	private ImageButton btnBack;
	private TextView txtTitle;
	private Button btnOk;
	private NorbemexWebView wvPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_webview_activity);

		// 获取传来的参数
		sTitle = getIntent().getStringExtra("title");
		sWebUrl = getIntent().getStringExtra("weburl");
		if (sWebUrl == null || sWebUrl.equals("")) {
			sWebUrl = getIntent().getStringExtra("url");
		}
		bShowButton = getIntent().getBooleanExtra("showBT", false);
		sButtonType = getIntent().getStringExtra("btType");

		ryTitle = findViewById(R.id.ryTitle);
		if (getIntent().hasExtra("title_bg_color")) {
			ryTitle.setBackgroundColor(getIntent().getIntExtra("title_bg_color", 0));
		}
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		btnOk = (Button)findViewById(R.id.btnOk);
		if (bShowButton && "article".equals(sButtonType)) {
			btnOk.setVisibility(View.VISIBLE);
			btnOk.setOnClickListener(this);
		} else {
			btnOk.setVisibility(View.GONE);
		}

		wvPage = (NorbemexWebView)findViewById(R.id.wvPage);
		if (sTitle != null && !sTitle.equals("")) {
			txtTitle.setText(sTitle);
		} else {
			// 没有标题时显示网页的标题
			wvPage.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					txtTitle.setText(title);
				}
			});
		}
		wvPage.load(sWebUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnOk:
			// 作品投票界面
			Intent article = new Intent(this, ArticleAcitivity.class);
			startActivity(article);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 页面有历史时先在页面中后退，回到首页后关闭界面
		if (!wvPage.isHomePage() && wvPage.canGoBack()) {
			wvPage.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "总体-通用网页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "总体-通用网页");
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
