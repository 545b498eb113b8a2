package com.norbemex.wisdom.study.basic;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.main.LauncherActivity;
import com.norbemex.wisdom.study.basic.main.MainActivity;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;

/** What a user does on the start, login, home and "我的" screens, and Android's part for tab hosts. */
public class BasicSteps {

	/** A fresh process: no screen is registered with ActivityUtil yet. */
	public static void newProcess() {
		ReflectionHelpers.setStaticField(ActivityUtil.class, "instance", null);
	}

	/** The app's settings (SharedPreferences), where the login screens keep who is logged in. */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				ConstantUtil.getSharedPreferencesName(RuntimeEnvironment.getApplication()), 0);
	}

	public static Activity launch(AppDriver driver) throws Exception {
		driver.start(LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		return settle(driver);
	}

	/**
	 * Runs until the app rests, doing Android's part for a tab host: each tab's screen has the host
	 * as its parent, and a tab's screen that finishes finishes its host.
	 */
	public static Activity settle(AppDriver driver) throws Exception {
		Activity top = driver.runUntilRest(1500, 30000);
		while (top instanceof ActivityGroup && !top.isFinishing()) {
			Activity child = ((ActivityGroup) top).getLocalActivityManager().getCurrentActivity();
			if (child == null || !child.isFinishing()) {
				break;
			}
			top.finishFromChild(child);
			top = driver.runUntilRest(1500, 30000);
		}
		if (top instanceof TabActivity) {
			adopt((TabActivity) top);
		}
		return top;
	}

	/** The shown tab's screen gets its host as parent (getParent). */
	public static void adopt(TabActivity host) {
		Activity child = host.getCurrentActivity();
		if (child != null && child.getParent() == null) {
			shadowOf(child).setParent(host);
		}
	}

	/** Shows tab nTab of a tab host (a user's tap on it) and returns its screen. */
	public static Activity tab(AppDriver driver, TabActivity host, int nTab) throws Exception {
		host.getTabWidget().getChildAt(nTab).performClick();
		settle(driver);
		adopt(host);
		return host.getCurrentActivity();
	}

	/** Logs in on the account tab of the login screen on top. */
	public static Activity loginAccount(AppDriver driver, TabActivity login, String sAccount, String sPassword) throws Exception {
		login.getTabHost().setCurrentTab(1);
		adopt(login);
		Activity account = login.getCurrentActivity();
		((EditText) account.findViewById(R.id.edtAccount)).setText(sAccount);
		((EditText) account.findViewById(R.id.edtPassword)).setText(sPassword);
		account.findViewById(R.id.btnLogin).performClick();
		return settle(driver);
	}

	/** Starts the app and logs in as a new user does; returns the main screen. */
	public static MainActivity startAndLogin(AppDriver driver, String sAccount, String sPassword) throws Exception {
		TabActivity login = (TabActivity) launch(driver);
		loginAccount(driver, login, sAccount, sPassword);
		return ActivityUtil.getInstance().getMainActivity();
	}

	/** The home page tile whose click runs this command and action, or null. */
	public static View tile(View view, String sCommand, String sAction) {
		View.OnClickListener listener = shadowOf(view).getOnClickListener();
		if (listener != null && listener.getClass().getSimpleName().equals("MyOnclickListener")
				&& sCommand.equals(ReflectionHelpers.getField(listener, "command"))
				&& sAction.equals(ReflectionHelpers.getField(listener, "action"))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = tile(((ViewGroup) view).getChildAt(i), sCommand, sAction);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Drags the account wheel of the dialog by nRows rows (a row is a fifth of its height). */
	public static void dragWheel(Dialog dialog, int nRows) {
		View wheel = ((ViewGroup) dialog.findViewById(R.id.wheelView)).getChildAt(0);
		long lNow = SystemClock.uptimeMillis();
		int nY = wheel.getHeight() / 2;
		int nToY = nY - nRows * wheel.getHeight() / 5;
		wheel.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 10, nY, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_MOVE, 10, nToY, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_UP, 10, nToY, 0));
	}

	/** Taps what shows this text, or its nearest ancestor that reacts to a click. */
	public static void tap(View root, String sText) {
		TextView text = findText(root, sText);
		if (text == null) {
			throw new AssertionError("no \"" + sText + "\" in " + AppDriver.texts(root));
		}
		for (View view = text; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
			if (view.hasOnClickListeners()) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("nothing reacts to \"" + sText + "\"");
	}

	public static TextView findText(View view, String sText) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && sText.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), sText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The window shown last (a dialog or a popup), as the window manager holds it. */
	public static View topWindow() {
		String[] sNames = WindowManagerGlobal.getInstance().getViewRootNames();
		return WindowManagerGlobal.getInstance().getRootView(sNames[sNames.length - 1]);
	}
}
