/*
 * Shares a web-page card to WeChat as soon as an instance is built. The constructor creates and
 * registers the API handle, then sends a link message if the client is installed, using
 * Constants.ShapeWebInfo for its content and the app icon as its thumbnail. The flag field picks
 * the scene, and buildTransaction stamps each request with an id. The text and app-data senders
 * build similar requests, but the constructor calls only sendWeb.
 */
package com.norbemex.wisdom.study.basic.setting.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.norbemex.wisdom.study.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXShareActivity {

    private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Scene selector for sendText and sendWeb: 0 posts to the timeline, any other value sends to a
     * chat session. The constructor sends while it is still 1, so the link goes to a session.
     */
    int flag=1;
    Context context;

    private IWXAPI api;
	public WXShareActivity(Context context){
		this.context=context;

        // The handle is registered under the app id before any request goes out; every send method
        // in this class uses this one handle.
        api = WXAPIFactory.createWXAPI(context, Constants.APP_ID, false);
        api.registerApp(Constants.APP_ID);

        // Without the client installed, only a toast appears and no request is built.
        if(!api.isWXAppInstalled()){
            Toast.makeText(context, "您还未安装微信客户端",Toast.LENGTH_SHORT).show();
        }else{
            sendWeb();
        }
	}

	//分享文字
	private void sendText() {
		WXTextObject textObj = new WXTextObject();
		textObj.text = "分享的一句话";

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = "分享的一句话";

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene=flag==0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		req.openId=getOpenId();
		api.sendReq(req);
	}

	//分享链接
	private void sendWeb(){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = Constants.ShapeWebInfo.URL;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title =Constants.ShapeWebInfo.Title;
        msg.description =Constants.ShapeWebInfo.Content;
        // The thumbnail is the icon resource, decoded to a Bitmap and turned into bytes by
        // BitmapUtil.toByteArray.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        msg.thumbData = BitmapUtil.toByteArray(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene =flag==0? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
	}

	//序列号生成唯一请求标识transaction字段。
	private String buildTransaction(final String type) {
	// The id is the type prefix followed by the current millis; for example, "webpage" at 12345 ms
	// gives "webpage12345". Two requests of the same type in the same millisecond get the same id.
	return type == null?String.valueOf(System.currentTimeMillis()):new StringBuilder(String.valueOf(type)).append(System.currentTimeMillis()).toString();
	}

	// App消息
	private void sendAppNull(SendMessageToWX.Req req) {
		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.extInfo = "this is ext info";

		WXMediaMessage msg = new WXMediaMessage();

		msg.title = "this is title";
		msg.description = "this is description";
		msg.mediaObject = appdata;

		req.transaction = buildTransaction("appdata");
		req.message = msg;
        // The scene is fixed to favorites here and ignores flag; the caller supplies the request
        // object that gets filled.
        req.scene=SendMessageToWX.Req.WXSceneFavorite;
		req.openId=getOpenId();
		api.sendReq(req);
	}

// 返回空的 openId
private String getOpenId() {
	return "";
}

}
