package com.norbemex.wisdom.study.basic.setting.shape;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.a.a.b.e.h;
import com.a.a.b.e.m;
import com.a.a.b.e.p;
import com.a.a.b.g.c;
import com.norbemex.wisdom.study.R;

public class WXShare {
	private com.a.a.b.g.a wxApi;
	Context context;
	int scene = 1;
	private static final String sdCardPath = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	public WXShare(Context context) {
		this.context = context;
		wxApi = c.a(context, "YOUR_WX_APP_ID");
		wxApi.a("YOUR_WX_APP_ID");
		// When a() returns false, only the toast is shown and no request is built or sent.
		if (!wxApi.a()) {
			Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		} else {
			String resPath = "http://www.baidu.com";
			p webPage = new p();
			webPage.a_3 = resPath;
			m msg = new m(
					webPage);
			msg.b = "晨曦学堂";
			msg.c = "专注于教育40年，打造全国最先进最前沿的教育频道app";
			msg.d = BitmapUtil.toByteArray(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.icon));

			h req = new h();
			// The millisecond timestamp keeps the string distinct between requests made at
			// different times.
			req.a_3 = "webpage" + System.currentTimeMillis();
			req.c = msg;
			// With scene left at 1, this sets d to 0; scene 0 would give 1.
			req.d = (scene != 0 ? 0 : 1);
			wxApi.a(req);
		}
	}

}
