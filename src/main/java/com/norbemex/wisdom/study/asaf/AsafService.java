package com.norbemex.wisdom.study.asaf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;
import com.norbemex.wisdom.study.widget.NorbemexWebView;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 校信通(asaf)服务界面：用内嵌浏览器打开合作方的服务页面，并带上登录时得到的 asaf 登录令牌。
 * 传入参数：asafService 服务编号(P02、P05、P06、P09、P12、P13、P14、P15)，或 url 合作方页面地址；title 标题。
 * 两者都没有时打开服务列表页面。
 */
public class AsafService extends Activity implements View.OnClickListener {

	// 服务页面在平台服务器上的路径。平台服务器取 DNS 服务地址(ConstantUtil.DNS_SERVICE_URL，测试模式下为设置的 dns_url)的主机。
	private static final String ASAF_SERVICE_PATH = "/asaf/asaf_service.aspx";

	private ImageButton btnBack;
	private TextView txtTitle;
	private NorbemexWebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asaf_service);

		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		String sTitle = getIntent().getStringExtra("title");
		// 没有标题时保留布局中的默认标题
		if (sTitle != null && !sTitle.equals("")) {
			txtTitle.setText(sTitle);
		}

		webView = (NorbemexWebView)findViewById(R.id.webView1);
		webView.load(getServiceUrl());
	}

	// 服务页面地址：url 参数或服务编号对应的页面，加上 asaf 登录令牌
	private String getServiceUrl() {
		String sUrl = getIntent().getStringExtra("url");
		if (sUrl == null || sUrl.equals("")) {
			try {
				URL urlDns = new URL(ConstantUtil.DNS_SERVICE_URL);
				sUrl = urlDns.getProtocol() + "://" + urlDns.getAuthority() + ASAF_SERVICE_PATH;
			} catch (MalformedURLException e) {
				return "";
			}
			String sService = getIntent().getStringExtra("asafService");
			if (sService != null && !sService.equals("")) {
				sUrl = NorbemexAppUtil.getAddParamUrl(sUrl, "asaf_service", sService);
			}
		}
		String sToken = SharedPreferencesUtil.getString(this, "asaf_login_token", "");
		try {
			sToken = URLEncoder.encode(sToken, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return NorbemexAppUtil.getAddParamUrl(sUrl, "asaf_token", sToken);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 页面有历史时先在页面中后退，回到首页后关闭界面
		if (!webView.isHomePage() && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "校信通-服务");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "校信通-服务");
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
