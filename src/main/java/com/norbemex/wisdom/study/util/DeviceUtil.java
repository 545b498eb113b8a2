package com.norbemex.wisdom.study.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备信息工具类
 * 读取电话信息的方法在没有权限时（Android 10起IMEI/IMSI不再对普通应用开放）返回 ""。
 */
public class DeviceUtil {

	/* 服务端分配的终端MAC在SharedPreferences中的键 */
	private static final String TERMINAL_MAC_KEY = "terminal_mac";

	/**
	 * 获取包名
	 */
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 获取应用名称
	 */
	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * 获取应用版本名称(versionName)
	 */
	public static String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取终端MAC：服务端分配过终端号时返回分配的终端号，否则返回设备WiFi的MAC地址
	 */
	@SuppressWarnings("deprecation")
	public static String getMacAddress(Context context) {
		if (!ConstantUtil.MAC.equals("")) {
			return ConstantUtil.MAC;
		}
		String sMac = SharedPreferencesUtil.getString(context, TERMINAL_MAC_KEY, "");
		if (sMac.equals("")) {
			try {
				WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
					sMac = wifiInfo.getMacAddress();
				}
			} catch (Exception e) {
			}
		}
		return sMac;
	}

	/**
	 * 保存服务端分配的终端MAC，之后getMacAddress返回它
	 */
	public static void setMacAddress(Context context, String mac) {
		SharedPreferencesUtil.putString(context, TERMINAL_MAC_KEY, mac);
		ConstantUtil.MAC = mac;
	}

	/**
	 * 获取IMEI
	 */
	@SuppressWarnings("deprecation")
	public static String getPhoneIMEI(Context context) {
		try {
			String sImei = getTelephonyManager(context).getDeviceId();
			return sImei == null ? "" : sImei;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取IMSI
	 */
	public static String getPhoneIMSI(Context context) {
		try {
			String sImsi = getTelephonyManager(context).getSubscriberId();
			return sImsi == null ? "" : sImsi;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取手机厂商
	 */
	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * 获取手机型号
	 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * 获取系统版本号，如 "14"
	 */
	public static String getSDKVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取屏幕分辨率，如 "1080*1920"
	 */
	public static String getResolution(Context context) {
		return getScreenWidth(context) + "*" + getScreenHeight(context);
	}

	/**
	 * 获取移动网络制式代数：2G、3G、4G、5G，未知时返回 ""
	 */
	public static String getGeneration(Context context) {
		switch (getMobileNetworkType(context)) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
			return "4G";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5G";
		default:
			return "";
		}
	}

	/**
	 * 获取移动网络类型名称，如 "LTE"、"UMTS"，未知时返回 ""
	 */
	public static String getNetworkType(Context context) {
		switch (getMobileNetworkType(context)) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return "GPRS";
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return "EDGE";
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return "CDMA";
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return "1xRTT";
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "iDEN";
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "GSM";
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return "UMTS";
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return "EVDO_0";
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return "EVDO_A";
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return "EVDO_B";
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return "HSDPA";
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return "HSUPA";
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return "HSPA";
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "HSPA+";
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return "eHRPD";
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "TD_SCDMA";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "LTE";
		case TelephonyManager.NETWORK_TYPE_IWLAN:
			return "IWLAN";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "NR";
		default:
			return "";
		}
	}

	/**
	 * 获取运营商名称
	 */
	public static String getOperatorName(Context context) {
		try {
			String sName = getTelephonyManager(context).getNetworkOperatorName();
			return sName == null ? "" : sName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取手机制式：GSM、CDMA、SIP，无通话功能时为 "NONE"
	 */
	public static String getPhoneType(Context context) {
		try {
			switch (getTelephonyManager(context).getPhoneType()) {
			case TelephonyManager.PHONE_TYPE_GSM:
				return "GSM";
			case TelephonyManager.PHONE_TYPE_CDMA:
				return "CDMA";
			case TelephonyManager.PHONE_TYPE_SIP:
				return "SIP";
			default:
				return "NONE";
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取漫游状态：漫游为 "Y"，否则为 "N"
	 */
	public static String getRoamingStatus(Context context) {
		try {
			return getTelephonyManager(context).isNetworkRoaming() ? "Y" : "N";
		} catch (Exception e) {
			return "N";
		}
	}

	/**
	 * 获取当前连接的网络："WiFi"、"未连接网络"，移动网络时为制式代数（如 "4G"），
	 * 代数未知时为网络类型名称
	 */
	@SuppressWarnings("deprecation")
	public static String getConnectNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "未连接网络";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WiFi";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			String sGeneration = getGeneration(context);
			if (!sGeneration.equals("")) {
				return sGeneration;
			}
		}
		return info.getTypeName();
	}

	/**
	 * 获取屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 获取屏幕高度（像素）
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 获取移动网络类型，无权限时为 NETWORK_TYPE_UNKNOWN
	 */
	@SuppressWarnings("deprecation")
	private static int getMobileNetworkType(Context context) {
		try {
			return getTelephonyManager(context).getNetworkType();
		} catch (Exception e) {
			return TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}
	}
}
