/*
 * Shares a fixed web page link through the WX open SDK, and it does all of its work in the
 * constructor, so creating an instance is what sends the share. The constructor creates an IWXAPI
 * for the given context and registers the app id. If the client app is installed, it wraps a
 * webpage object, title, description and thumbnail in a message and then in a send request.
 */
package com.norbemex.wisdom.study.basic.setting.shape;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.norbemex.wisdom.study.R;

public class WXShare {
	private IWXAPI wxApi;
	Context context;
	int scene = 1;
	private static final String sdCardPath = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	public WXShare(Context context) {
		this.context = context;
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		// The id registered here is the same string the API was created with.
		wxApi.registerApp("YOUR_WX_APP_ID");
		// When isWXAppInstalled() returns false, only the toast is shown and no request is built or sent.
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		} else {
			String resPath = "http://www.baidu.com";
			WXWebpageObject webPage = new WXWebpageObject();
			webPage.webpageUrl = resPath;
			WXMediaMessage msg = new WXMediaMessage(
					webPage);
			msg.title = "晨曦学堂";
			msg.description = "专注于教育40年，打造全国最先进最前沿的教育频道app";
			// The thumbnail bytes come from the app's icon drawable, decoded to a bitmap and
			// converted by BitmapUtil.toByteArray.
			msg.thumbData = BitmapUtil.toByteArray(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.icon));

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Adding a millisecond timestamp gives each request its own transaction string.
			req.transaction = "webpage" + System.currentTimeMillis();
			req.message = msg;
			// With scene left at 1, this sets scene to 0; scene 0 would give 1.
			req.scene = (scene != 0 ? 0 : 1);
			wxApi.sendReq(req);
		}
	}

}
