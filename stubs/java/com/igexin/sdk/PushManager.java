/*
 * Stand-in for the Getui push SDK's PushManager (no registry serves the SDK).
 * Only the members the app calls; it lets the app run and delivers no pushes.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context, Class<?> pushService) {
	}

	public void registerPushIntentService(Context context, Class<?> intentService) {
	}

	/** 0 means the tags were accepted, as the SDK answers. */
	public int setTag(Context context, Tag[] tags, String sn) {
		return 0;
	}
}
