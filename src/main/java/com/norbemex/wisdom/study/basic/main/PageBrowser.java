/*
 * Shows one web page in the app's web view control, with a title text and back and refresh
 * buttons. onCreate reads the title and URL from the intent extras PAGE_TITLE and PAGE_URL, adds
 * the saved account as an msisdn parameter when the login flag is set, and loads the result. The
 * activity registers itself with ActivityUtil on creation and unregisters in finish, while resume
 * and pause bracket statistics page timing under one fixed page name.
 */
package com.norbemex.wisdom.study.basic.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.widget.NorbemexWebView;

// 浏览器界面，打开本地和外部的html页面时使用。
public class PageBrowser extends Activity implements View.OnClickListener {
	private ImageButton backButton;         // 后退按钮
	private ImageButton refreshButton;      // 刷新按钮
	private TextView titleView;             // 标题文本框
	private NorbemexWebView webView;          // 内嵌的浏览器控件
	private SharedPreferences preferences;
	private String pageTitle;               // 标题
	private String pageUrl;                 // 链接地址
	
	@Override
	public void finish(){
		// Both the back button and the back key close the screen through finish, so the
		// ActivityUtil entry added in onCreate is removed here.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// The screen closes only when the web view reports its home page or has no history;
		// otherwise the key press is taken without calling super.
		if(webView.isHomePage() || !webView.canGoBack()) {
			this.finish();
		}
	}

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnRefresh:
			webView.refresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_browser);
		preferences = this.getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), Context.MODE_PRIVATE);
		
		// 获取标题和链接地址
		pageTitle = this.getIntent().getStringExtra("PAGE_TITLE");
		pageUrl = this.getIntent().getStringExtra("PAGE_URL");

		backButton = (ImageButton)this.findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		refreshButton = (ImageButton)this.findViewById(R.id.btnRefresh);
		refreshButton.setOnClickListener(this);
		
		titleView = (TextView)this.findViewById(R.id.txtTitle);
		// A null or empty title leaves the text the layout gives txtTitle.
		if(pageTitle != null && !pageTitle.equals("")) {
			titleView.setText(pageTitle);
		}
		
		webView = (NorbemexWebView)this.findViewById(R.id.wvPage);
		// The account parameter is added only when the saved login flag is true, which defaults to
		// false.
		if(preferences.getBoolean("USER_HAS_LOGIN", false)){
			pageUrl = NorbemexAppUtil.getAddParamUrl(pageUrl, "msisdn", preferences.getString("USER_LOGIN_ACCOUNT", ""));
		}
		webView.load(pageUrl);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "总体-页面浏览器");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "总体-页面浏览器");
	}
}
