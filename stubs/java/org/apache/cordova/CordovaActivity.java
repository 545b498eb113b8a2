/*
 * Stand-in for Apache Cordova's CordovaActivity, the host of WeekendActivity and of the plugins in tool/plugin.
 * It shows the given container with a WebView in it, reads the plugins from res/xml/config.xml
 * (<feature name="..."><param name="android-package" value="class"/></feature>) and lets the page call
 * them through window.cordovaBridge.exec(service, action, callbackId, argsJson); each answer goes back
 * to the page as cordova.callbackFromNative(callbackId, success, message).
 */
package org.apache.cordova;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaActivity extends Activity implements CordovaInterface, CallbackContext.OnResultListener {

	protected WebView appView;

	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	private final HashMap<String, CordovaPlugin> hmPlugins = new HashMap<String, CordovaPlugin>();

	public void init(View container) {
		setContentView(container);
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.setWebViewClient(new WebViewClient());
		appView.addJavascriptInterface(this, "cordovaBridge");
		if (container instanceof ViewGroup) {
			((ViewGroup) container).addView(appView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		loadPlugins();
	}

	private void loadPlugins() {
		int nConfigId = getResources().getIdentifier("config", "xml", getPackageName());
		if (nConfigId == 0) {
			return;
		}
		try {
			XmlResourceParser parser = getResources().getXml(nConfigId);
			String sService = null;
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("feature")) {
					sService = parser.getAttributeValue(null, "name");
				} else if (parser.getName().equals("param") && sService != null
						&& "android-package".equals(parser.getAttributeValue(null, "name"))) {
					CordovaPlugin plugin = (CordovaPlugin) Class.forName(parser.getAttributeValue(null, "value")).newInstance();
					plugin.initialize(this);
					hmPlugins.put(sService, plugin);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void loadUrl(String url) {
		appView.loadUrl(url);
	}

	/** Called by the page; false when the service or its action is unknown. */
	@JavascriptInterface
	public boolean exec(String service, String action, String callbackId, String argsJson) {
		CordovaPlugin plugin = hmPlugins.get(service);
		try {
			return plugin != null && plugin.execute(action, new JSONArray(argsJson), new CallbackContext(callbackId, this));
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onResult(final String callbackId, final boolean bSuccess, final String sMessage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				appView.loadUrl("javascript:cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
						+ bSuccess + "," + JSONObject.quote(sMessage) + ")");
			}
		});
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}
}
