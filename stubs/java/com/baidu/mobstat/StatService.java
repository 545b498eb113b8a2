/*
 * Stand-in for Baidu mobile statistics' StatService (no registry serves the SDK).
 * Only the members the app calls; it records nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void setAppKey(String appKey) {
	}

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}

	public static void onPause(Context context) {
	}

	public static void onEventDuration(Context context, String eventId, String label, long duration) {
	}
}
