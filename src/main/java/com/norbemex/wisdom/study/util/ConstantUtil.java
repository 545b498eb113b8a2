/*
 * Holds the app's shared settings: fixed timings, cache limits, image bounds, service addresses,
 * broadcast action names, and lazily built storage paths under the external-storage app folder.
 * The path getters share one pattern: a private static field starts as an empty string, is built
 * from the package name on the first call, and is returned unchanged afterwards. Only the chat and
 * video getters also create their folder. The public non-final fields (device info, service
 * addresses, the send interval, the share flag and the pushed command parts) are process-wide
 * state that any caller can overwrite and every reader sees.
 */
package com.norbemex.wisdom.study.util;

import android.content.Context;
import android.os.Environment;

/**
 * 常量工具类
 */
public class ConstantUtil {

	/* 返回键按下间隔时间 */
	public final static int BACK_PRESSED_INTERVAL_TIME = 1500;
	/* 开启获取最新位置服务的间隔时间*/
	public final static int GET_LOCATION_INTERVAL_TIME = 600000; 
	/* LocationListener接收定位update的最小时间间隔*/
	public final static long GET_LOCATION_MIN_TIME = 3000L; 
	/* LocationListener接收定位update的最小距离*/
	public final static float GET_LOCATION_MIN_DISTANCE = 3.0f; 
	/* 获取位置多久后注销服务*/
	public final static int GET_LOCATION_SERVICE_TIME = 60000;
	/* 获取位置多久后刷新主界面*/
	public final static int GET_LOCATION_UI_TIME = 3000;
	
	/* 最大文件缓存30天*/
	public final static int FILE_CACHE_TIME = 2592000;
	/* 最大文件缓存1000条*/
	public final static int FILE_CACHE_COUNT = 1000;


	/* 视频缓存时间*/
	public final static int VIDEO_CACHE_TIME = 1296000;
	/* 视频缓存数量*/
	public final static int VIDEO_CACHE_COUNT = 400;
	
	/* 图片缓存时间*/
	public final static int IMAGE_CACHE_TIME = 1209600;
	/* 图片缓存数量*/
	public final static int IMAGE_CACHE_COUNT = 300;
	
	/* 图片最大宽度*/
	public final static int SUBJECT_IMAGE_MAX_WIDTH = 360;
	/* 图片最大高度*/
	public final static int SUBJECT_IMAGE_MAX_HEIGHT = 600;
	
	/* 首页导航时间 */
	public final static int LAUNCHER_STAY_TIME = 2000;
	
	/* 检查升级间隔时间 */
	public final static int CHECK_VISION_INTERVAL_TIME = 24 * 60 * 60;
	
	/* 设备MAC信息 */
	public static String MAC = "";
	
	/* 运营商查询服务地址 */
	public static String DNS_SERVICE_URL = "http://203.0.113.10/ZXDNS/service/dns_service/dns_service.aspx";
	/* 错误日志上传服务地址 */
	public static String ERROR_UPLOAD_SERVICE_URL = "http://203.0.113.10/WCUCenterCord/service/zxcenter_service/log_upload.aspx";
	/* 游戏中心是否显示游戏服务地址 */
	public static String GAMED_SERVICE_CAN_OPEN_URL = "http://203.0.113.20/appstatis/service/app_statis_service_v00_68_766.aspx";
	
	/* 最大推送偏移量(分钟)*/
	public static final int QPUSH_OFFSET_MAX_TIME = 30;
	/* 最小推送偏移量(分钟)*/
	public static final int QPUSH_OFFSET_MIN_TIME = 10;
	
	/* 常规推送任务延迟时间(秒)*/
	public final static int QPUSH_TASK_INTERVAL_TIME = 6 * 60 * 60;
	/* 验证码发送间隔时间(秒)*/
	public static int VNCODE_SEND_INTERVAL_TIME = 90;
	/*  微信分享成功 */
	public static boolean WEIXIN_SHARE_SUCC = false;
	/* 应用分享内容有效期(秒)*/
	public final static int APP_SHARE_CONTENT_VALID_TIME = 7 * 24 * 60 * 60;
	
	/**
	 * An empty string marks "not built yet"; once a getter fills its field, later calls ignore
	 * their context and return the cached text, so a path computed while storage or package
	 * differed stays in use until the process restarts.
	 */
	private static String SHARED_PREFERENCES_NAME = "";
	private static String APP_EXCEPTION_LOG_PATH = "";
	private static String NEW_APPLICATION_DOWNLOAD_PATH = "";
	private static String APP_DOWNLOAD_PATH = "";
	private static String UI_SHOW_CSV_CACHE_PATH = "";

	/**
	 * Image, temp and head folders are only named here; no getter in this class creates them, so
	 * writers must make the folder first.
	 */
	private static String IMAGE_CACHE_PATH = "";
	private static String IMAGE_TEMP_SAVE_PATH = "";
	private static String HEAD_SAVE_PATH = "";
	
	/**
	 * These four paths are the only ones whose getters also make the folder, and only inside the
	 * first-call branch, so a folder deleted later is not recreated by these getters.
	 */
	private static String CHAT_CACHE_PATH = "";
	private static String CHAT_IMAGE_CACHE_PATH = "";
	private static String CHAT_RECORD_CACHE_PATH = "";
	private static String VIDEO_CACHE_PATH="";
	
	/*从QPUSH服务收到的最新ClientId*/
	private static String PUSH_CLIENT_ID = "";
	
	/* 服务推送命令 */
	public static String COMMON_COMMAND_COMMAND = "";
	/* 服务推送命令标识 */
	public static String COMMON_COMMAND_ACTION = "";
	/* 服务推送命令参数 */
	public static String COMMON_COMMAND_PARAMETER = "";
	/* 服务推送命令广播 */
	public final static String COMMON_COMMAND_BROADCAST_ACTION = "common_command_broadcast_action";	
	
	/**
	 * Fixed identifiers whose text equals their lowercase name; any code matching on the old text
	 * stops matching if a value is edited.
	 */
	public final static String APP_DOWNLOAD_FAIL = "app_download_fail";
	public final static String APP_DOWNLOAD_PROGRESS = "app_download_progress";
	public final static String APP_DOWNLOAD_SUCC = "app_download_succ";
	public final static String APP_STATUS_ACTIVIE_ACTION = "app_status_activie_action";
	public final static String APP_STATUS_DOWNLOAD_ACTION = "app_status_download_action";
	public final static String GOLD_GET_SUCC_ACTION = "gold_get_succ_action";
	public final static String GOLD_USE_SUCC_ACTION = "gold_use_succ_action";
	public final static String SEND_SHARE_SMS_ACTION = "send_share_sms_action";
	public final static String SEND_SHARE_SMS_DELIVERY_ACTION = "send_share_sms_delivery_action";
	
	/* 名称为包名 + "_setting" */
	public static String getSharedPreferencesName(Context context){
		// Example: a package name "p.q" yields "p.q_setting", cached for every later call.
		if (SHARED_PREFERENCES_NAME.equals("")) {
			SHARED_PREFERENCES_NAME = DeviceUtil.getPackageName(context) + "_setting";
		}
		return SHARED_PREFERENCES_NAME;
	}
	/* 名称为SD卡路径 + "/Android/data/" + 包名 + "/log/" */
	public static String getAppExcepitionLogPath(Context context){
		if (APP_EXCEPTION_LOG_PATH.equals("")) {
			// All external paths follow this shape: storage root, then "/Android/data/", the
			// package name, then a subfolder ending in "/", so callers can append a file name
			// directly.
			APP_EXCEPTION_LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/log/";
		}
		return APP_EXCEPTION_LOG_PATH;
	}
	/* 名称为SD卡路径 + "/Android/data/" + 包名 + "/download/" */
	public static String getNewApplicationDownloadPath(Context context){
		if (NEW_APPLICATION_DOWNLOAD_PATH.equals("")) {
			NEW_APPLICATION_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/download/";
		}
		return NEW_APPLICATION_DOWNLOAD_PATH;
	}
	/* 名称为SD卡路径 + "/Android/data/" + 包名 + "/download/app/" */
	public static String getAppDownloadPath(Context context){
		if (APP_DOWNLOAD_PATH.equals("")) {
			// Lies inside the folder returned by getNewApplicationDownloadPath, but is built on
			// its own rather than from that cached value.
			APP_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/download/app/";
		}
		return APP_DOWNLOAD_PATH;
	}
	
	public static String getUiShowCsvCachePath(Context context){
		// Caches the csv folder under "cache/csv/", a sibling of the image cache folder below.
		if (UI_SHOW_CSV_CACHE_PATH.equals("")) {
			UI_SHOW_CSV_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/cache/csv/";
		}
		return UI_SHOW_CSV_CACHE_PATH;
	}
	
	public static String getImageCachePath(Context context){
		if (IMAGE_CACHE_PATH.equals("")) {
			IMAGE_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/cache/image/";
		}
		return IMAGE_CACHE_PATH;
	}
	
	public static String getImageTempSavePath(Context context){
		if (IMAGE_TEMP_SAVE_PATH.equals("")) {
			IMAGE_TEMP_SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/temp/";
		}
		return IMAGE_TEMP_SAVE_PATH;
	}
	
	public static String getHeadSavePath(Context context){
		if (HEAD_SAVE_PATH.equals("")) {
			HEAD_SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/head/";
		}
		return HEAD_SAVE_PATH;
	}
	
	public static String getChatCachePath(Context context){
		if (CHAT_CACHE_PATH.equals("")) {
			// The chat root is built and created before any chat subfolder, since the image and
			// record getters derive their paths from it.
			CHAT_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/cache/chat/";
			if (!NorbemexFileUtil.fileIsExists(CHAT_CACHE_PATH)) {
				NorbemexFileUtil.createDir(CHAT_CACHE_PATH, false);
			}
		}
		return CHAT_CACHE_PATH;
	}
	
	public static String getChatImageCachePath(Context context){
		if (CHAT_IMAGE_CACHE_PATH.equals("")) {
			// Calling getChatCachePath first makes sure the parent "cache/chat/" exists before
			// "image/" is created beneath it.
			CHAT_IMAGE_CACHE_PATH = getChatCachePath(context) + "image/";
			if (!NorbemexFileUtil.fileIsExists(CHAT_IMAGE_CACHE_PATH)) {
				NorbemexFileUtil.createDir(CHAT_IMAGE_CACHE_PATH, false);
			}
		}
		return CHAT_IMAGE_CACHE_PATH;
	}
	
	public static String getChatRecordCachePath(Context context){
		if (CHAT_RECORD_CACHE_PATH.equals("")) {
			// Same order as the image getter: the parent chat folder first, then "record/" under
			// it.
			CHAT_RECORD_CACHE_PATH = getChatCachePath(context) + "record/";
			if (!NorbemexFileUtil.fileIsExists(CHAT_RECORD_CACHE_PATH)) {
				NorbemexFileUtil.createDir(CHAT_RECORD_CACHE_PATH, false);
			}
		}
		return CHAT_RECORD_CACHE_PATH;
	}
	public static String getVideoCachePath(Context context) {
		if (VIDEO_CACHE_PATH.equals("")) {
			// Unlike the other caches, videos sit under "train/sks/" rather than "cache/", so
			// clearing the cache folder leaves them in place.
			VIDEO_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + DeviceUtil.getPackageName(context) + "/train/sks/";
			if (!NorbemexFileUtil.fileIsExists(VIDEO_CACHE_PATH)) {
				NorbemexFileUtil.createDir(VIDEO_CACHE_PATH, false);
			}
		}
		return VIDEO_CACHE_PATH;
	}
}
