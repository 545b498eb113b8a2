package com.norbemex.wisdom.study.getui;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.Charset;

/**
 * 个推消息接收服务，由LauncherActivity通过PushManager.registerPushIntentService注册
 */
public class DemoIntentService extends GTIntentService {

	/**
	 * 个推分配给本终端的ClientId，登录时作为acp_client_id发送
	 */
	public static String ClientId = "";

	/**
	 * 尚未处理的透传数据，格式为 "cmd=…|action=…|action_parameter=…"；
	 * 首页在onCreate中读取并清空
	 */
	public static String PushData = "";

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.i("MyDebug", "个推ClientId：" + clientid);
		ClientId = clientid;
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		byte[] payload = msg.getPayload();
		if (payload != null) {
			PushData = new String(payload, Charset.forName("UTF-8"));
			Log.i("MyDebug", "推送内容" + PushData);
		}
	}
}
