/*
 * Stand-in for Apache Cordova's CallbackContext: a plugin's answer to one call from the page.
 * The host hands each answer to the page through the given listener.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackContext {

	public interface OnResultListener {
		void onResult(String callbackId, boolean bSuccess, String sMessage);
	}

	private final String callbackId;
	private final OnResultListener listener;

	public CallbackContext(String callbackId, OnResultListener listener) {
		this.callbackId = callbackId;
		this.listener = listener;
	}

	public void success() {
		listener.onResult(callbackId, true, "");
	}

	public void success(String message) {
		listener.onResult(callbackId, true, message);
	}

	public void success(JSONObject message) {
		listener.onResult(callbackId, true, message.toString());
	}

	public void success(JSONArray message) {
		listener.onResult(callbackId, true, message.toString());
	}

	public void error(String message) {
		listener.onResult(callbackId, false, message);
	}
}
