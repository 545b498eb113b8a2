/*
 * Stand-in for the Getui push SDK's GTIntentService (no registry serves the SDK).
 * Only the callbacks the app's DemoIntentService overrides; the stand-in never calls them,
 * because it delivers no pushes.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** The client id the push service gave this device. */
	public abstract void onReceiveClientId(Context context, String clientid);

	/** A pass-through message; its content is getPayload(). */
	public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);
}
