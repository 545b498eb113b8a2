package com.norbemex.wisdom.study;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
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

	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();

	public Activity start(Class<? extends Activity> activityClass, Intent intent) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	/** Runs until no screen starts and nothing is left to do for nRestMs of real time, at most nMaxMs. */
	public Activity runUntilRest(long nRestMs, long nMaxMs) throws Exception {
		long nStart = System.currentTimeMillis();
		long nLastChange = nStart;
		while (System.currentTimeMillis() - nStart < nMaxMs) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(controllers)) {
					Intent started = shadowOf(controller.get()).getNextStartedActivity();
					if (started != null) {
						next = started;
						break;
					}
				}
			}
			if (next != null && next.getComponent() != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				start(cls, next);
				nLastChange = System.currentTimeMillis();
				continue;
			}
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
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
		for (int i = controllers.size() - 1; i >= 0; i--) {
			Activity activity = controllers.get(i).get();
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				return activity;
			}
		}
		return null;
	}

	/** The visible texts of a screen, in drawing order. */
	public static List<String> texts(Activity activity) {
		List<String> list = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), list);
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
