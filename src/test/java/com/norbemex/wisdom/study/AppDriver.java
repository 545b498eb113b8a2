package com.norbemex.wisdom.study;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The host's part under Robolectric: starts activities as Android starts them, runs the main looper
 * and the background tasks until the app rests, and follows every startActivity to the new screen.
 */
public class AppDriver {

	/** A started screen, the screen that started it and with which request code (-1: not for a result). */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Intent intent;
		Activity caller;
		int nRequestCode;
	}

	private final List<Screen> screens = new ArrayList<Screen>();

	public Activity start(Class<? extends Activity> activityClass, Intent intent) {
		return start(activityClass, intent, null, -1);
	}

	private Activity start(Class<? extends Activity> activityClass, Intent intent, Activity caller, int nRequestCode) {
		Screen below = top();
		if (below != null) {
			below.controller.pause();
		}
		Screen screen = new Screen();
		screen.controller = Robolectric.buildActivity(activityClass, intent).setup();
		screen.intent = intent;
		screen.caller = caller;
		screen.nRequestCode = nRequestCode;
		screens.add(screen);
		if (below != null && !below.controller.get().isFinishing()) {
			below.controller.stop();
		}
		return screen.controller.get();
	}

	private Screen top() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			Activity activity = screens.get(i).controller.get();
			if (!activity.isDestroyed()) {
				return screens.get(i);
			}
		}
		return null;
	}

	/** The screen that asked for a result: the screen, or its current tab's screen if that one asked. */
	private static Activity asker(Activity activity) {
		if (activity instanceof ActivityGroup) {
			Activity child = ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity();
			if (child != null && ReflectionHelpers.<Boolean>getField(child, "mStartedActivity")) {
				ReflectionHelpers.setField(Activity.class, child, "mStartedActivity", false);
				return child;
			}
		}
		return activity;
	}

	/** Destroys finished screens, hands their result to who asked for it, and resumes the screen below. */
	private boolean closeFinished() {
		boolean bChanged = false;
		for (Screen screen : new ArrayList<Screen>(screens)) {
			Activity activity = screen.controller.get();
			// a tab's screen that finishes finishes its host, as Android's Activity.finish does for an embedded one
			if (activity instanceof ActivityGroup && !activity.isFinishing()) {
				Activity child = ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity();
				if (child != null && child.isFinishing()) {
					activity.finishFromChild(child);
				}
			}
			if (!activity.isFinishing() || activity.isDestroyed()) {
				continue;
			}
			boolean bWasTop = top() == screen;
			screen.controller.pause().stop().destroy();
			bChanged = true;
			if (screen.caller != null && screen.nRequestCode >= 0 && !screen.caller.isDestroyed()) {
				shadowOf(screen.caller).callOnActivityResult(screen.nRequestCode, shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			}
			Screen below = top();
			if (bWasTop && below != null && !below.controller.get().isFinishing()) {
				below.controller.restart().start().resume();
			}
		}
		return bChanged;
	}

	/** Runs until no screen starts or closes and nothing is left to do for nRestMs of real time, at most nMaxMs. */
	public Activity runUntilRest(long nRestMs, long nMaxMs) throws Exception {
		long nStart = System.currentTimeMillis();
		long nLastChange = nStart;
		while (System.currentTimeMillis() - nStart < nMaxMs) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			ShadowActivity.IntentForResult next = top() == null ? null
					: shadowOf(top().controller.get()).getNextStartedActivityForResult();
			if (next != null && next.intent.getComponent() != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
				start(cls, next.intent, asker(top().controller.get()), next.requestCode);
				nLastChange = System.currentTimeMillis();
				continue;
			}
			if (closeFinished() || !shadowOf(Looper.getMainLooper()).isIdle()) {
				nLastChange = System.currentTimeMillis();
			}
			if (System.currentTimeMillis() - nLastChange > nRestMs) {
				break;
			}
			Thread.sleep(50);
		}
		return current();
	}

	/** The top screen that is still alive. */
	public Activity current() {
		Screen screen = top();
		return screen == null ? null : screen.controller.get();
	}

	/**
	 * Starts the app from its launcher screen and logs in on the account tab of the login screen,
	 * as a user does; returns the screen the app rests on.
	 */
	public Activity startAndLogin(String sAccount, String sPassword) throws Exception {
		start(com.norbemex.wisdom.study.basic.main.LauncherActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		android.app.TabActivity login = (android.app.TabActivity) runUntilRest(2000, 60000);
		// the account tab
		login.getTabHost().setCurrentTab(1);
		Activity account = login.getCurrentActivity();
		((android.widget.EditText) account.findViewById(R.id.edtAccount)).setText(sAccount);
		((android.widget.EditText) account.findViewById(R.id.edtPassword)).setText(sPassword);
		account.findViewById(R.id.btnLogin).performClick();
		return runUntilRest(2000, 60000);
	}

	/** The live screen of that class, or null. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T find(Class<T> activityClass) {
		for (Screen screen : screens) {
			if (activityClass.isInstance(screen.controller.get()) && !screen.controller.get().isDestroyed()) {
				return (T) screen.controller.get();
			}
		}
		return null;
	}

	/** The visible texts of a screen, in drawing order. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The visible texts under a view, in drawing order. */
	public static List<String> texts(View view) {
		List<String> list = new ArrayList<String>();
		collect(view, list);
		return list;
	}

	private static void collect(View view, List<String> list) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			list.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), list);
			}
		}
	}

	/** Draws the screen into a PNG file (needs @GraphicsMode(NATIVE)). */
	public static void screenshot(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
