/*
 * Runs the app's splash screen: it applies the saved language, may log the stored user in again in
 * the background, asks the server whether a newer version exists, and then either shows an upgrade
 * dialog or clears caches and opens MainActivity. A private Handler drives the flow through the
 * MSG_ codes, starting with the version check. CheckVersionTask posts either the jump or the
 * dialog message, and the dialog's buttons call back into onClick and onCancel. The tasks share
 * fields with the activity: the version-check response feeds the dialog and the download, and
 * DownloadApkTask fills fileApk and the progress fields for the handler to show. Login outcomes
 * are stored as a failure count and a date in SharedPreferences, which the next launch reads.
 */
package com.norbemex.wisdom.study.basic.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.login.LoginTabActivity;
import com.norbemex.wisdom.study.campaign.article.Tools;
import com.norbemex.wisdom.study.getui.DemoIntentService;
import com.norbemex.wisdom.study.getui.DemoPushService;
import com.norbemex.wisdom.study.message.info.ApnInfo;
import com.norbemex.wisdom.study.message.request.AppStartupRequest;
import com.norbemex.wisdom.study.message.request.LoginRequest;
import com.norbemex.wisdom.study.message.request.SwitchOneAccountLoginRequest;
import com.norbemex.wisdom.study.message.response.AppStartupResponse;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.LoginResponse;
import com.norbemex.wisdom.study.message.response.UserSwitchOneAccountLoginResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;
import com.norbemex.wisdom.study.util.NorbemexApnUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * 启动逻辑
 * 1.若距上次登录已超过一天，则使用本地用户信息重登一次
 * 2.渲染完启动界面，检测当前版本更新
 * 3.若无升级任务，清理缓存后跳转至首页
 */

public class LauncherActivity extends Activity implements View.OnClickListener,
		DialogInterface.OnCancelListener {

	/**
	 * Message codes for NorbemexUIHandler. MSG_CHECK_VERSION is 0, the value onCreate sends with
	 * sendEmptyMessage(0) and onDestroy removes.
	 */
	private static final int MSG_CHECK_VERSION = 0;
	private static final int MSG_JUMP_TO_MAIN_ACTIVITY = 1;
	private static final int MSG_START_MAIN_ACTIVITY = 2;
	private static final int MSG_SHOW_UPGRADE_DIALOG = 3;
	private static final int MSG_DOWNLOAD_APK_FINISH = 4;
	private static final int MSG_DOWNLOAD_APK_PROGRESS = 5;
	private static final int MSG_DOWNLOAD_APK_FAIL = 6;
	private static final int MSG_DOWNLOAD_APK_FAIL_SD_CARD = 7;

	/**
	 * Created in onCreate only when fewer than three login failures are recorded. onDestroy sets
	 * it to null, so later code must not assume it exists.
	 */
	private NorbemexUIHandler handler;
	private TextView txtAppVersion;
	private TextView txtAppName;
	private CheckVersionTask checkTask;
	private DownloadApkTask downloadTask;
	private DialogUtil.UpgradeDialog dialog;
	/**
	 * Percentage text such as "50.0%", written by DownloadApkTask on its worker thread and shown
	 * by the handler.
	 */
	private String sProgress = "";
	/**
	 * Bytes written so far in the current download. It is reset to 0 before each transfer and
	 * compared against the dialog's progress maximum.
	 */
	private int nProgerss = 0;
	/**
	 * Set by CheckVersionTask. It stays null when there is no service URL or the reply does not
	 * parse. The dialog, onClick, onCancel and the download all read it.
	 */
	private AppStartupResponse response;
	/**
	 * Millisecond timestamp taken when the version check starts. It is used to keep the splash
	 * screen up for at least two seconds.
	 */
	private String sCheckTime;
	/**
	 * The downloaded or reused package. It is null until DownloadApkTask finishes with a file that
	 * passed the checks.
	 */
	private File fileApk;
	private SharedPreferences setting;
	//变量用来存储用户账号信息
	private String sAccount;
	//变量用来存储用户密码
	private String sPassword;
	//用来存储错误次数
	private int faileTime;
	//判断用户是否处于登录状态
	private boolean isLogin = false; 
	/**
	 * Date of the last login attempt, as saved by the login tasks. It is empty when nothing has
	 * been saved.
	 */
	private String loginDate;
	private String nowDate;
	private LoginTask loginTask;
	/**
	 * Read from the same key as sAccount and passed to LoginMobileTask as the account to switch
	 * to.
	 */
	private String Uid;

	private LinkedHashMap<String, String> accountMap;

	private LoginMobileTask loginMobileTask;
	
	/**
	 * Initialises push and statistics, then sets the locale before super.onCreate and
	 * setContentView, so the launcher layout is inflated with the chosen language's resources.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		// 初始化个推服务
		PushManager.getInstance().initialize(this.getApplicationContext(),
				DemoPushService.class);
		// 设置百度统计应用标识
		 StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
		// 注册消息接收类用于透传推送
		PushManager.getInstance().registerPushIntentService(
				this.getApplicationContext(),
				com.norbemex.wisdom.study.getui.DemoIntentService.class);

		// 初始化多语言内容，根据多语言栏位的数值刷新应用的Locale
		Configuration config = new Configuration();
		// Defaults to "中文" when no choice is stored, which selects Chinese. A value matching
		// neither branch leaves the locale unset on the new Configuration.
		String choiceLanguage = SharedPreferencesUtil.getString(this,
				"USER_CHOICE_LANGUAGE", "中文");
		// 进行语言匹配，只检测中英文
		if (choiceLanguage.contains("中文") || choiceLanguage.contains("Chinese")) {
			config.locale = Locale.CHINESE;
		} else if (choiceLanguage.contains("英文")
				|| choiceLanguage.contains("English")) {
			config.locale = Locale.ENGLISH;
		}
		getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());

		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_activity);
		loadAppConfig();
		
		//获取本地存储的用户登录账号和密码
		setting = getSharedPreferences(
				ConstantUtil.getSharedPreferencesName(this), Context.MODE_PRIVATE);
		sAccount = setting.getString("USER_LOGIN_ACCOUNT", "");
		sPassword = setting.getString("USER_LOGIN_PASSWORD", "");
		faileTime = setting.getInt("USER_LOGIN_FAILE_TIME", 0);
		// Defaults to true when the key is absent, so a stored account can be re-logged even if
		// the flag was never written.
		isLogin = setting.getBoolean("USER_HAS_LOGIN", true);	
		loginDate = setting.getString("USER_LOGIN_DATE", "");
		
		Uid = setting.getString("USER_LOGIN_ACCOUNT", "");
		Tools.printLog("Uid:" + Uid);
		
		nowDate = DateTimeUtil.getNowTime();
		// Seconds between the last saved login date and now. 86400 seconds is one day, so a login
		// at this time yesterday gives 86400 and triggers a re-login. The login task runs
		// alongside the version check, and its result is only saved to preferences.
		int date = DateTimeUtil.getSeconds(loginDate,nowDate);
		if(isLogin && date >= 86400){
			// Login type "1" repeats the account/password login and "2" repeats the mobile-number
			// login with Uid. Any other stored type skips the re-login.
			if("1".equals(setting.getString("USER_LOGIN_TYPE", ""))){
				loginTask = new LoginTask();
				loginTask.execute();
			}else if("2".equals(setting.getString("USER_LOGIN_TYPE", ""))){
				loginMobileTask = new LoginMobileTask(Uid);
				loginMobileTask.execute();
				Tools.printLog("进行了手机号码验证");
			}
		}
		// Three or more recorded failures send the user to the login screen and finish this
		// activity before the handler exists, so the version check never runs.
		if(faileTime >= 3){
			Intent  login = new Intent(this, LoginTabActivity.class);
			startActivity(login);
			Toast.makeText(this, "您账号出现异常，请重新登录!", Toast.LENGTH_SHORT).show();
			this.finish();
		}else{
			handler = new NorbemexUIHandler();
			// Sends MSG_CHECK_VERSION (0), which starts the version check.
			handler.sendEmptyMessage(0);
		}
		// Stores the device MAC in a shared constant that other code reads; CheckVersionTask may
		// replace it with a server-issued value.
		ConstantUtil.MAC = DeviceUtil.getMacAddress(LauncherActivity.this);

		txtAppName = (TextView) findViewById(R.id.txtAppName);
		String sAppName = DeviceUtil.getAppName(this);
		txtAppName.setText(sAppName);
		TextPaint tp = txtAppName.getPaint();
		tp.setFakeBoldText(true);
		txtAppVersion = (TextView) findViewById(R.id.txtAppVersion);
		txtAppVersion.setText(DeviceUtil.getAppVersion(this));
	}

	/**
	 * Changes behaviour only in Testing mode. It then overwrites the global DNS service URL with
	 * the stored "dns_url" (empty if none is stored) and shows it in a long toast.
	 */
	@SuppressWarnings("deprecation")
	private void loadAppConfig() {
		// 读取当前可用的环境状态
		String sConfigType = SharedPreferencesUtil.getString(this,
				"config_type",
				NorbemexEnumUtil.ConfigType.Using.toString());
		NorbemexEnumUtil.ConfigType configType = NorbemexEnumUtil.ConfigType
				.fromString(sConfigType);
		if (configType == NorbemexEnumUtil.ConfigType.Testing) {
			String sDnsUrl = SharedPreferencesUtil.getString(this,
					"dns_url", "");
			ConstantUtil.DNS_SERVICE_URL = sDnsUrl;

			Toast.makeText(this, "当前模式为测试模式，dns地址为："+ConstantUtil.DNS_SERVICE_URL, Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Finishes the launcher after starting MainActivity so it does not stay in the back stack.
	 */
	private void jumpToMainActivit() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The OK button's label is the download state. "Download now" starts a download and locks the
	 * dialog, and "cancel download" stops it, deletes the partial file and unlocks the dialog. Any
	 * other label, such as "install new version" set after a finished download, installs fileApk.
	 * The later button exits the app when the upgrade style's text is "force"; otherwise it
	 * continues to the main screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDownloadNow:
			if (dialog.getOkButtonText().equals(
					getResources()
							.getString(R.string.upgrade_dialog_download_now))) {
				dialog.setCancelButtonEnabled(false);
				dialog.setCancelable(false);
				dialog.setProgressText("正在下载：00.0%");
				dialog.setProgressBarVisibility(View.VISIBLE);
				dialog.setProgress(0);
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_cancel_download));
				downloadTask = new DownloadApkTask();
				downloadTask.execute();
			} else if (dialog.getOkButtonText().equals(
					getResources().getString(
							R.string.upgrade_dialog_cancel_download))) {
				if (downloadTask != null
						&& downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
					downloadTask.cancel(true);
				}
				// Builds the same path DownloadApkTask writes to: the download directory plus the
				// file name taken from the app URL.
				String sFileName = NorbemexFileUtil.getFileName(response
						.getAppUrl());
				NorbemexFileUtil.deleteFile(ConstantUtil
						.getNewApplicationDownloadPath(this) + sFileName);
				dialog.setProgressBarVisibility(View.GONE);
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_download_now));
			} else {
				if (fileApk != null) {
					installApk(fileApk);
				}
			}
			break;
		case R.id.btnDealLater:
			if (response.getUpgradeStyle().toString().equals("force")) {
				dialog.dismiss();
				ActivityUtil.getInstance().exitApplication();
			} else {
				dialog.dismiss();
				handler.sendEmptyMessage(MSG_JUMP_TO_MAIN_ACTIVITY);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only if the archive at the path parses, has the given package name and version
	 * name, and passes hasAppSignature. Any exception yields false.
	 */
	private boolean compareApkFile(String sFilePath, String sVersion,
			String sPackageName) {
		boolean bCompare = true;
		try {
			PackageInfo packageInfo = this.getPackageManager()
					.getPackageArchiveInfo(sFilePath,
							PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				if (!sPackageName.equals(packageInfo.packageName)) {
					bCompare = false;
				}
				if (!sVersion.equals(packageInfo.versionName)) {
					bCompare = false;
				}
				if (!hasAppSignature(sFilePath)) {
					bCompare = false;
				}
			} else {
				bCompare = false;
			}
		} catch (Exception e) {
			bCompare = false;
		}
		return bCompare;
	}

	/**
	 * True only when the archive parses, declares this app's package name, carries at least one
	 * signature, and has a signature array equal element by element to the installed app's. Any
	 * lookup exception gives false.
	 */
	private boolean hasAppSignature(String sFilePath) {
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(sFilePath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return archiveInfo != null
					&& getPackageName().equals(archiveInfo.packageName)
					&& archiveInfo.signatures != null
					&& archiveInfo.signatures.length > 0
					&& Arrays.equals(archiveInfo.signatures,
							installedInfo.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Hands the file to the system as an Android package archive through a file URI, which opens
	 * the package installer screen.
	 */
	private void installApk(File apk) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Runs when the cancelable dialog is dismissed with back or an outside touch. It treats that
	 * like the later button: the app exits for a "force" style and continues to the main screen
	 * otherwise.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (response.getUpgradeStyle().toString().equals("force")) {
			ActivityUtil.getInstance().exitApplication();
		} else {
			dialog.dismiss();
			handler.sendEmptyMessage(MSG_JUMP_TO_MAIN_ACTIVITY);
		}
	}

	/**
	 * Cancels running tasks so their callbacks do not touch the dialog after destruction, and
	 * drops the handler.
	 */
	@Override
	public void onDestroy() {
		if (checkTask != null && checkTask.getStatus() == AsyncTask.Status.RUNNING) {
			checkTask.cancel(true);
		}
		if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadTask.cancel(true);
		}
		if (handler != null) {
			handler.removeMessages(0);
			handler = null;
		}
		super.onDestroy();
	}

	/**
	 * The body is empty, so back does nothing on the splash screen.
	 */
	@Override
	public void onBackPressed() {
		// 强制忽略后退键
	}

	@SuppressLint("HandlerLeak")
	private class NorbemexUIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_VERSION: {
				// Marks the start of the check, so MSG_JUMP_TO_MAIN_ACTIVITY can measure how long
				// the splash has been shown.
				sCheckTime = DateTimeUtil.getNowMsTime();
				checkTask = new CheckVersionTask();
				checkTask.execute();
				break;
			}
			case MSG_JUMP_TO_MAIN_ACTIVITY: {
				// 清除缓存，根据过期时间
				SQLiteDBUtil.getInstance(LauncherActivity.this)
						.delTempRequestCache();
				SQLiteDBUtil.getInstance(LauncherActivity.this)
						.delExpiredImageCache();
				SQLiteDBUtil.getInstance(LauncherActivity.this)
						.delExpiredFileCache();
				SQLiteDBUtil.getInstance(LauncherActivity.this)
						.delExpiredVideoCache();
				// 清除文件，只清除缓存目录
				NorbemexFileUtil.delDirectory(ConstantUtil
						.getImageTempSavePath(LauncherActivity.this));
				// 启动界面至少停留2秒
				int nUseTime = DateTimeUtil.getMilliSeconds(sCheckTime,
						DateTimeUtil.getNowMsTime());
				int nStayTime = 2000 - nUseTime;
				if (nStayTime > 0) {
					handler.sendEmptyMessageDelayed(MSG_START_MAIN_ACTIVITY,
							nStayTime);
				} else {
					handler.sendEmptyMessage(MSG_START_MAIN_ACTIVITY);
				}
				break;
			}
			case MSG_START_MAIN_ACTIVITY: {
				jumpToMainActivit();
				break;
			}
			case MSG_SHOW_UPGRADE_DIALOG: {
				// Saves the offered version in preferences before the dialog is shown.
				SharedPreferences.Editor editor = setting.edit();
				editor.putString("UPGRADE_VERSION",
						response.getAppVersion());
				editor.commit();
				dialog = new DialogUtil.UpgradeDialog(LauncherActivity.this);
				// 设置更新内容
				String sDetail = "最新版本：<br/>" + response.getAppVersion();
				// The detail is built as HTML with <br/> breaks. The change notes are added only
				// when the server sent a non-empty detail.
				if (!response.getAppDetail().equals("")) {
					sDetail += "<br/><br/>更新内容：<br/>" + response.getAppDetail();
				}
				dialog.setUpgradeDetail(sDetail);
				// For a "force" upgrade the cancel button reads as "exit app", matching the exit
				// in onClick and onCancel.
				if (response.getUpgradeStyle().toString().equals("force")) {
					dialog.setCancelButtonText(getResources().getString(
							R.string.upgrade_dialog_exit_app));
				}
				// The activity handles both buttons and the cancel event, which is why it
				// implements both listener interfaces.
				dialog.setOkClickListener(LauncherActivity.this);
				dialog.setCancelClickListener(LauncherActivity.this);
				dialog.setOnCancelListener(LauncherActivity.this);
				dialog.show();
				break;
			}
			case MSG_DOWNLOAD_APK_FINISH: {
				dialog.setProgressText("下载完成(100.0%)");
				dialog.setProgress(dialog.getProgressMax());
				break;
			}
			case MSG_DOWNLOAD_APK_PROGRESS: {
				// Once the written byte count reaches the maximum, the finish message is posted
				// instead of a normal progress update.
				if (nProgerss >= dialog.getProgressMax()) {
					handler.sendEmptyMessage(MSG_DOWNLOAD_APK_FINISH);
				} else {
					dialog.setProgressText("正在下载：" + sProgress);
					dialog.setProgress(nProgerss);
				}
				break;
			}
			// Resets the OK label to "download now" so the next press retries the download, and
			// lets the user cancel again.
			case MSG_DOWNLOAD_APK_FAIL: {
				dialog.setProgressText("下载失败，请重试！");
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_download_now));
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				break;
			}
			case MSG_DOWNLOAD_APK_FAIL_SD_CARD: {
				dialog.setProgressText("下载失败：当前SD卡不可用或不存在SD卡！");
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_download_now));
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Builds a device-description startup request in the background and posts it. It checks
	 * isCancelled between stages so a destroyed activity stops before the network call. The parsed
	 * reply goes into the shared response field.
	 */
	private class CheckVersionTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			AppStartupRequest request = new AppStartupRequest();
			if (setting.getBoolean("IS_NEW_TERMINAL", true)) {
				request.setIsNewTerminal(true);
			}
			if (!isCancelled()) {
				request.setIMEI(DeviceUtil.getPhoneIMEI(LauncherActivity.this));
				request.setIMSI(DeviceUtil.getPhoneIMSI(LauncherActivity.this));
				request.setAppVersion(DeviceUtil
						.getAppVersion(LauncherActivity.this));
				request.setClientOS("Android");
				request.setOSVersion(DeviceUtil.getSDKVersion());
				request.setManufacturer(DeviceUtil.getManufacturer());
				request.setPhoneModel(DeviceUtil.getPhoneModel());
				request.setResolution(DeviceUtil
						.getResolution(LauncherActivity.this));
				request.setGeneration(DeviceUtil
						.getGeneration(LauncherActivity.this));
				request.setNetworkType(DeviceUtil
						.getNetworkType(LauncherActivity.this));
				request.setOperatorName(DeviceUtil
						.getOperatorName(LauncherActivity.this));
				request.setPhoneType(DeviceUtil
						.getPhoneType(LauncherActivity.this));
				request.setRoamingStatus(DeviceUtil
						.getRoamingStatus(LauncherActivity.this));
				ApnInfo apnInfo = NorbemexApnUtil
						.getPreferApn(LauncherActivity.this);
				if (apnInfo != null) {
					request.setCurrentApn(apnInfo.getApn());
				}
				if (!isCancelled()) {
					if (DeviceUtil.getConnectNetwork(LauncherActivity.this)
							.equals("WiFi")) {
						request.setUsingWifi(true);
					} else {
						request.setUsingWifi(false);
					}
					if (!isCancelled()) {
						// An empty service URL skips the request, so response stays null and
						// onPostExecute goes straight to the main screen.
						String sServiceUrl = NetworkUtil.getServiceUrl(
								LauncherActivity.this, request.getTransCode(), "");
						if (!sServiceUrl.equals("")) {
							String sResponse = NetworkUtil.getPostResponse(
									LauncherActivity.this, sServiceUrl,
									request.toXMLString(LauncherActivity.this), 1000,
									1500);
							BaseResponse baseRresponse = XMLHandlerUtil
									.getBaseResponse(sResponse);
							// If the server returns a redirect URL, the URL is saved for this
							// transaction code and the request is posted again there. Later calls
							// then use the new address directly.
							if (baseRresponse != null
									&& !baseRresponse.getRedirectUrl().equals("")) {
								sServiceUrl = baseRresponse.getRedirectUrl();
								NetworkUtil.setServiceUrl(LauncherActivity.this,
										request.getTransCode(), "", sServiceUrl);
								sResponse = NetworkUtil.getPostResponse(
										LauncherActivity.this, sServiceUrl,
										request.toXMLString(LauncherActivity.this),
										1000, 1500);
							}
							response = XMLHandlerUtil.getUpgradeResponse(sResponse);
						}
						if (response != null && !isCancelled()) {
							// 记录终端号
							if (!response.getNewMacAddress().equals("")) {
								DeviceUtil.setMacAddress(LauncherActivity.this,
										response.getNewMacAddress());
							}
							SharedPreferences.Editor editor = setting.edit();
							editor.putBoolean("IS_NEW_TERMINAL", false);
							editor.commit();
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null response or the None style leads to the main screen, and Force or Prompt
			// shows the upgrade dialog. Any other style posts no message.
			if (!isCancelled()) {
				if (response == null
						|| response.getUpgradeStyle() == NorbemexEnumUtil.UpgradeStyle.None) {
					handler.sendEmptyMessage(MSG_JUMP_TO_MAIN_ACTIVITY);
				} else {
					if (response.getUpgradeStyle() == NorbemexEnumUtil.UpgradeStyle.Force) {
						handler.sendEmptyMessage(MSG_SHOW_UPGRADE_DIALOG);
					}
					if (response.getUpgradeStyle() == NorbemexEnumUtil.UpgradeStyle.Prompt) {
						handler.sendEmptyMessage(MSG_SHOW_UPGRADE_DIALOG);
					}
				}
			}
		}
	}

	/**
	 * Downloads the new package on a worker thread, publishes progress through the handler, and
	 * leaves the result in fileApk for onPostExecute.
	 */
	private class DownloadApkTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			if (!isCancelled()) {
				fileApk = downloadApkFile();
			}
			return null;
		}

		/**
		 * Returns the verified package file, or null on cancellation, missing storage, a signature
		 * mismatch or any exception. The failure cases also post the matching fail message.
		 */
		private File downloadApkFile() {
			File file = null;
			String sSdCard = Environment.getExternalStorageState();
			if (isCancelled()) {
				file = null;
			} else if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					if (isCancelled()) {
						file = null;
					} else {
						File dir = new File(
								ConstantUtil
										.getNewApplicationDownloadPath(LauncherActivity.this));
						// Creates the download directory and any missing parents before the file
						// is written.
						if (dir == null || !dir.exists()) {
							dir.mkdirs();
						}
						String sFileName = NorbemexFileUtil
								.getFileName(response.getAppUrl());
						file = new File(ConstantUtil
								.getNewApplicationDownloadPath(LauncherActivity.this)
								+ sFileName);
						// An existing file that already matches the offered version, this package
						// name and the installed signature is reused without downloading.
						if (file.exists()
								&& compareApkFile(file.getPath(),
										response.getAppVersion(),
										getPackageName())) {
							handler.sendEmptyMessage(MSG_DOWNLOAD_APK_FINISH);
						} else {
							String sUrl = NetworkUtil.encodeDownloadUrl(response.getAppUrl());
							HttpURLConnection conn = (HttpURLConnection) new URL(
									sUrl).openConnection();
							conn.setConnectTimeout(10000);
							// The content length becomes the dialog's progress maximum, which the
							// progress messages compare nProgerss against.
							int nTotal = conn.getContentLength();
							dialog.setProgressMax(nTotal);
							if (isCancelled()) {
								file = null;
							} else {
								InputStream is = conn.getInputStream();
								if (isCancelled()) {
									is.close();
									file = null;
								} else {
									// Removes any earlier or partial file before writing the new
									// one.
									file.delete();
									FileOutputStream fos = new FileOutputStream(
											file);
									BufferedInputStream bis = new BufferedInputStream(
											is);
									byte[] buffer = new byte[1024];
									int nLength;
									nProgerss = 0;
									// Copies the stream in 1024-byte chunks and posts a progress
									// message after each chunk. A cancellation stops the loop, but
									// the streams are still closed.
									while ((nLength = bis.read(buffer)) != -1) {
										if (isCancelled()) {
											break;
										}
										fos.write(buffer, 0, nLength);
										nProgerss = nProgerss + nLength;
										// Example: 512000 of 1024000 bytes gives 512000 / 1024000
										// × 100 = 50.0, formatted as "50.0%".
										sProgress = String.format("%2.1f",
												(float) nProgerss / nTotal
														* 100, "") + "%";
										handler.sendEmptyMessage(MSG_DOWNLOAD_APK_PROGRESS);
									}
									fos.close();
									bis.close();
									is.close();
									// After a complete download the signature must match the
									// installed app. Otherwise the file is deleted and a failure
									// is reported.
									if (!isCancelled()
											&& !hasAppSignature(file.getPath())) {
										file.delete();
										handler.sendEmptyMessage(MSG_DOWNLOAD_APK_FAIL);
										file = null;
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Copies the handler into a local first, because onDestroy may have set the
					// field to null while the download ran.
					NorbemexUIHandler h = handler;
					if (h != null) {
						h.sendEmptyMessage(MSG_DOWNLOAD_APK_FAIL);
					}
					file = null;
				}
			} else {
				// Without mounted external storage, nothing is downloaded and the SD-card failure
				// message is shown.
				handler.sendEmptyMessage(MSG_DOWNLOAD_APK_FAIL_SD_CARD);
			}
			return file;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Re-enables the dialog. On success it relabels the OK button so a later press
			// installs, then starts the install at once.
			if (!isCancelled()) {
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				if (fileApk != null) {
					dialog.setOkButtonText(getResources().getString(
							R.string.upgrade_dialog_install_new_version));
					installApk(fileApk);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the splash page to the statistics service; onPause closes the same page name.
		StatService.onPageStart(this, "总体-启动界面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "总体-启动界面");
	}

	@Override
	public void finish() {
		// Unregisters this activity from the list it joined in onCreate before finishing.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	//请求登录接口
	private class LoginTask extends AsyncTask<Object, Object, LoginResponse> {
		@Override
		protected void onPreExecute() {
			isCancelled();
		}

		/**
		 * Sends the stored account and password with the same device details as the version check,
		 * plus the push client id. It follows at most one redirect and returns null when there is
		 * no service URL or the reply does not parse.
		 */
		@Override
		protected LoginResponse doInBackground(Object... params) {
			LoginResponse response = null;
			LoginRequest request = new LoginRequest();
			request.setUserAccount(sAccount);
			request.setUserPassword(sPassword);
			if (setting.getBoolean("IS_NEW_TERMINAL", true)) {
				request.setIsNewTerminal(true);
			}
			request.setIMEI(DeviceUtil.getPhoneIMEI(LauncherActivity.this));
			request.setIMSI(DeviceUtil.getPhoneIMSI(LauncherActivity.this));
			request.setAppVersion(DeviceUtil
					.getAppVersion(LauncherActivity.this));
			request.setPushClicentId(DemoIntentService.ClientId);
			request.setClientOS("Android");
			request.setOSVersion(DeviceUtil.getSDKVersion());
			request.setManufacturer(DeviceUtil.getManufacturer());
			request.setPhoneModel(DeviceUtil.getPhoneModel());
			request.setResolution(DeviceUtil
					.getResolution(LauncherActivity.this));
			request.setGeneration(DeviceUtil
					.getGeneration(LauncherActivity.this));
			request.setNetworkType(DeviceUtil
					.getNetworkType(LauncherActivity.this));
			request.setOperatorName(DeviceUtil
					.getOperatorName(LauncherActivity.this));
			request.setPhoneType(DeviceUtil.getPhoneType(LauncherActivity.this));
			request.setRoamingStatus(DeviceUtil
					.getRoamingStatus(LauncherActivity.this));
			ApnInfo apnInfo = NorbemexApnUtil
					.getPreferApn(LauncherActivity.this);
			if (apnInfo != null) {
				request.setCurrentApn(apnInfo.getApn());
			}
			if (DeviceUtil.getConnectNetwork(LauncherActivity.this).equals(
					"WiFi")) {
				request.setUsingWifi(true);
			} else {
				request.setUsingWifi(false);
			}
			String sServiceUrl = NetworkUtil.getServiceUrl(
					LauncherActivity.this, request.getTransCode(), "");
			// An empty service URL leaves the result null, which onPostExecute counts as a failed
			// login.
			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(
						LauncherActivity.this, sServiceUrl,
						request.toXMLString(LauncherActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(LauncherActivity.this, request.getTransCode(), "",
							sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(LauncherActivity.this, sServiceUrl,
							request.toXMLString(LauncherActivity.this));
				}
				response = XMLHandlerUtil.getLoginResponse(sResponse);
			}
			return response;
		}

		/**
		 * A null result, a non-empty error code or a failed push-tag call each add one failure,
		 * and three failures force the login screen on the next launch. Only a successful tag call
		 * resets the count to 0. Every path that runs saves the current date, which starts the
		 * next one-day wait.
		 */
		@Override
		protected void onPostExecute(LoginResponse result) {
			SharedPreferences.Editor editor = setting.edit();
			if (!isCancelled()) {
				if (result == null) {
					editor.putInt("USER_LOGIN_FAILE_TIME", ++faileTime);
					editor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
				} else {
					if (!result.getErrorCode().equals("")) {
						editor.putInt("USER_LOGIN_FAILE_TIME", ++faileTime);
						editor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
					} else {
						boolean bSetTag = false;
						// Three push tags are built: school id, school id followed by department
						// id, and the account uid with hyphens removed (for example "a-b-c"
						// becomes "abc").
						Tag[] tagParam = new Tag[3];
						tagParam[0] = new Tag();
						tagParam[1] = new Tag();
						tagParam[2] = new Tag();
						tagParam[0].setName(result.getSchoolId());// 学校标签
						tagParam[1].setName(result.getSchoolId()
								+ result.getDeptId());// 部门标签
						tagParam[2].setName(result.getUserAccountUid().replace(
								"-", ""));// 账号标签
						int code = PushManager.getInstance().setTag(
								LauncherActivity.this,
								tagParam,
								System.currentTimeMillis()
										+ "");
						// Only a return code of 0 counts as success. 20001 and all other codes are
						// handled the same way, as failures.
						switch (code) {
						case 0:
							bSetTag = true;
							break;
						case 20001:
							bSetTag = false;
							editor.putInt("USER_LOGIN_FAILE_TIME", ++faileTime);
							editor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
							break;
						default:
							bSetTag = false;
							editor.putInt("USER_LOGIN_FAILE_TIME", ++faileTime);
							editor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
							break;
						}
						if (bSetTag) {
							// 登录成功，清空错误次数
							faileTime = 0;
							editor.putInt("USER_LOGIN_FAILE_TIME", faileTime);
							editor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
						}
						
						result.getPopMsg().equals("");
						
					}
				}
			}
			// Commits outside the isCancelled check, so a cancelled task commits an editor with no
			// changes.
			editor.commit();
		}
	}
	//手机号码验证登录
	
		private class LoginMobileTask extends AsyncTask<Object, Object, UserSwitchOneAccountLoginResponse>{
			/**
			 * Account uid for the mobile switch login, passed in from onCreate.
			 */
			private String userLoginableUid = "";
			public LoginMobileTask(String uid) {
				this.userLoginableUid = uid;
			}
			@Override
			protected UserSwitchOneAccountLoginResponse doInBackground(Object... params) {
				UserSwitchOneAccountLoginResponse switchresponse = null;
				SwitchOneAccountLoginRequest switchalrequest = new SwitchOneAccountLoginRequest();
				switchalrequest.setUser_account(userLoginableUid);
				
				// Logs the full request XML through Tools.printLog before sending it.
				Tools.printLog("登录发送的数据:"+switchalrequest.toXMLString(LauncherActivity.this));
				String sServiceUrl = NetworkUtil.getServiceUrl(LauncherActivity.this, switchalrequest.getTransCode(), "");
			
				if(!sServiceUrl.equals("")){
					String sResponse = NetworkUtil.getPostResponse(LauncherActivity.this, sServiceUrl, switchalrequest.toXMLString(LauncherActivity.this));
					//提取重定向地址
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(LauncherActivity.this, switchalrequest.getTransCode(), "",
								sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(LauncherActivity.this, sServiceUrl,
								switchalrequest.toXMLString(LauncherActivity.this));
					}
					Tools.printLog("获取的数据"+sResponse);
					switchresponse = XMLHandlerUtil.getUserSwitchOneAccountLoginResponse(sResponse);
				}
				return switchresponse;
			}
			@Override
			protected void onPostExecute(UserSwitchOneAccountLoginResponse result) {
				SharedPreferences.Editor editor = setting.edit();
				if(!isCancelled()){
					if(result == null){
						editor.putInt("USER_LOGIN_FAILE_TIME", ++faileTime);
						editor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
					}else if(!result.getErrorCode().equals("")){
						editor.putInt("USER_LOGIN_FAILE_TIME", ++faileTime);
						editor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
					}else{
						boolean bSetTag = false;
						Tag[] tagParam = new Tag[3];
						tagParam[0] = new Tag();
						tagParam[1] = new Tag();
						tagParam[2] = new Tag();
						tagParam[0].setName(result.getSchoolId());// 学校标签
						tagParam[1].setName(result.getSchoolId()
								+ result.getDeptId());// 部门标签
						tagParam[2].setName(result.getUserAccountUid().replace(
								"-", ""));// 账号标签
						int code = PushManager.getInstance().setTag(
								LauncherActivity.this,
								tagParam,
								System.currentTimeMillis()
										+ "");
						switch (code) {
						case 0:
							bSetTag = true;
							break;
						case 20001:
							bSetTag = false;
							editor.putInt("USER_LOGIN_FAILE_TIME", ++faileTime);
							editor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
							break;
						default:
							bSetTag = false;
							editor.putInt("USER_LOGIN_FAILE_TIME", ++faileTime);
							editor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
							break;
						}
						if (bSetTag) {
							// 登录成功，清空错误次数
							faileTime = 0;
							editor.putInt("USER_LOGIN_FAILE_TIME", faileTime);
							editor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
						}
						
						result.getPopMsg().equals("");
						
					}
				}
				editor.commit();
			}
		
	} 

}
