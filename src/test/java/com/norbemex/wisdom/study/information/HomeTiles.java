package com.norbemex.wisdom.study.information;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.basic.main.MainActivity;

/** A user's taps on the main screen: a tab, then a tile of the server-drawn home page. */
public class HomeTiles {

	/** Taps tab nTab (2 = 教育资讯) and returns its page once the app rests. */
	public static Activity tab(AppDriver driver, int nTab) throws Exception {
		MainActivity main = driver.find(MainActivity.class);
		main.getTabHost().getTabWidget().getChildAt(nTab).performClick();
		driver.runUntilRest(1500, 30000);
		return main.getCurrentActivity();
	}

	/** Taps the tile of the shown tab whose command and action are these; returns the screen the app rests on. */
	public static Activity tap(AppDriver driver, String sCommand, String sAction) throws Exception {
		View tile = find(driver.find(MainActivity.class).getCurrentActivity().getWindow().getDecorView(), sCommand, sAction);
		tile.performClick();
		return driver.runUntilRest(1500, 30000);
	}

	private static View find(View view, String sCommand, String sAction) {
		View.OnClickListener listener = shadowOf(view).getOnClickListener();
		if (listener != null && listener.getClass().getSimpleName().equals("MyOnclickListener")
				&& sCommand.equals(ReflectionHelpers.getField(listener, "command"))
				&& sAction.equals(ReflectionHelpers.getField(listener, "action"))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), sCommand, sAction);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
