/*
 * Sets up process-wide state when the app starts: a static application context, the default
 * resource configuration, a debug flag read from preferences, two empty maps handed out by
 * getters, and a crash handler. The crash handler writes the stack trace to logcat and to a file,
 * stops ExitAppService, and then passes the exception to the handler that was installed before it,
 * so the platform's normal crash behaviour still follows.
 */
package com.norbemex.wisdom.study.basic.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.norbemex.wisdom.study.tool.service.ExitAppService;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

/**
 * 全局Application
 */
public class NorbemexApplication extends Application {

	/**
	 * Set in onCreate; getContext returns null before that.
	 */
	private static Context context;

	private SharedPreferences setting;

	private boolean debug;

	private HashMap<String, String> hmServiceUrl;

	private HashMap<String, String> hmDownloadApp;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private NorbemexUncaughtExceptionHandler handler;

	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();

		// 将资源配置重置为默认值
		try {
			Resources res = getResources();
			Configuration config = new Configuration();
			// Any failure in this block is swallowed, so startup goes on with the current
			// configuration.
			config.setToDefaults();
			res.updateConfiguration(config, res.getDisplayMetrics());
		} catch (Exception e) {
		}

		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), MODE_PRIVATE);
		// Read once at startup; a later change to the preference is not seen by getDebugEnable
		// until the process restarts.
		this.debug = setting.getBoolean("setting_debug_enable", false);
		this.hmServiceUrl = new HashMap<String, String>();
		this.hmDownloadApp = new HashMap<String, String>();

		// 程序异常时所做的处理
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		handler = new NorbemexUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/**
	 * 返回指定参数是否设定为DEBUG模式
	 * 
	 * @return 是否设定为debug模式
	 */
	public boolean getDebugEnable() {
		return this.debug;
	}

	/**
	 * 返回服务地址列表
	 * 
	 * @return 服务地址列表
	 */
	public HashMap<String, String> getServiceUrl() {
		// Returns the map itself, so an entry added by one caller is seen by every other caller.
		return this.hmServiceUrl;
	}

	/**
	 * 返回下载地址列表
	 * 
	 * @return 下载地址列表
	 */
	public HashMap<String, String> getDownloadApp() {
		return this.hmDownloadApp;
	}

	/**
	 * 返回应用程序全局上下文
	 * 
	 * @return Context 应用程序上下文
	 */
	public static Context getContext() {
		return context;
	}

	// ///////////////////////////////////////////////////////////////////////
	// 程序异常处理
	// ///////////////////////////////////////////////////////////////////////
	/**
	 * 程序异常时所要做的处理，记录错误日志并退出服务和程序
	 */
	private class NorbemexUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// 获取错误信息，并写入日志
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos);
				ex.printStackTrace(ps);
				byte[] data = baos.toByteArray();
				// Decodes the bytes with the platform default charset, the same one PrintStream
				// used to write them.
				String sLog = "程序出错：" + new String(data);
				Log.e("App", sLog);
				NorbemexFileUtil.writeAppException(NorbemexApplication.this, sLog);
				ps.close();
				baos.close();
			} catch (Exception e) {
			}

			// 停掉服务
			Intent exit = new Intent(NorbemexApplication.this, ExitAppService.class);
			stopService(exit);

			// 退出程序
			defaultHandler.uncaughtException(thread, ex);
		}
	}

}
