package com.norbemex.wisdom.study.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推用户自定义推送服务，由LauncherActivity通过PushManager.initialize注册；
 * 推送连接由个推SDK在本服务的进程中维持，服务被系统回收后自动重启
 */
public class DemoPushService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
