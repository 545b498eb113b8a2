package com.norbemex.wisdom.study.information;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.basic.BasicSteps;
import com.norbemex.wisdom.study.basic.main.MainActivity;

/** A user's taps on the main screen: a tab, then a tile of the server-drawn home page. */
public class HomeTiles {

	/** Taps tab nTab (0 学习空间 … 4 我的) and returns its page once the app rests. */
	public static Activity tab(AppDriver driver, int nTab) throws Exception {
		return BasicSteps.tab(driver, driver.find(MainActivity.class), nTab);
	}

	/** Taps the tile of the shown tab whose command and action are these; returns the screen the app rests on. */
	public static Activity tap(AppDriver driver, String sCommand, String sAction) throws Exception {
		View tile = BasicSteps.tile(driver.find(MainActivity.class).getCurrentActivity().getWindow().getDecorView(), sCommand, sAction);
		tile.performClick();
		return driver.runUntilRest(1500, 30000);
	}

	/** Logs in as p1001 and opens a tab of the main screen. */
	public static MainActivity openTab(AppDriver driver, int nTab) throws Exception {
		driver.startAndLogin("p1001", "123456");
		tab(driver, nTab);
		return driver.find(MainActivity.class);
	}

	/** Logs in as p1001, opens the tab and taps the tile with that action; returns the screen the app rests on. */
	public static Activity openTile(AppDriver driver, int nTab, String sAction) throws Exception {
		MainActivity main = openTab(driver, nTab);
		findTile(main.getCurrentActivity().getWindow().getDecorView(), sAction).performClick();
		return driver.runUntilRest(2000, 30000);
	}

	/** The home tile whose click runs that action. */
	private static View findTile(View view, String sAction) throws Exception {
		View.OnClickListener listener = shadowOf(view).getOnClickListener();
		if (listener != null) {
			for (Field field : listener.getClass().getDeclaredFields()) {
				if (field.getName().equals("action")) {
					field.setAccessible(true);
					if (sAction.equals(field.get(listener))) {
						return view;
					}
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findTile(((ViewGroup) view).getChildAt(i), sAction);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
