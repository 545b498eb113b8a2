package com.norbemex.wisdom.study.tool.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norbemex.wisdom.study.message.request.AppExitRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

/**
 * 退出应用服务：程序退出时启动，在后台通知服务器应用退出（AppExit）并删除临时文件，完成后停止自身
 */
public class ExitAppService extends Service {

	private Thread exitThread = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 重复启动时只发送一次退出通知
		if (exitThread == null) {
			exitThread = new Thread(new ExitRunnable());
			exitThread.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 发送退出通知，完成后停止服务
	 */
	private class ExitRunnable implements Runnable {
		@Override
		public void run() {
			try {
				AppExitRequest request = new AppExitRequest();
				request.setIMEI(DeviceUtil.getPhoneIMEI(ExitAppService.this));
				request.setIMSI(DeviceUtil.getPhoneIMSI(ExitAppService.this));
				// 获取服务器路径
				String sServiceUrl = NetworkUtil.getServiceUrl(ExitAppService.this, request.getTransCode(), "");
				if (!sServiceUrl.equals("")) {
					String sResponse = NetworkUtil.getPostResponse(ExitAppService.this, sServiceUrl,
							request.toXMLString(ExitAppService.this));
					// 判断是否有重定向地址
					BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
					if (baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseResponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(ExitAppService.this, request.getTransCode(), "", sServiceUrl);
						NetworkUtil.getPostResponse(ExitAppService.this, sServiceUrl,
								request.toXMLString(ExitAppService.this));
					}
				}
				// 删除临时文件
				NorbemexFileUtil.delDirectory(ConstantUtil.getImageTempSavePath(ExitAppService.this));
			} catch (Exception e) {
			}
			stopSelf();
		}
	}
}
