package com.norbemex.wisdom.study.campaign;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.basic.main.MainActivity;

/** A user's taps on the campaign screens: a tab and a tile of the home page, a row or button by its text, a dialog. */
public class CampaignScreens {

	/** Taps tab nTab of the main screen (3 = 在线活动, 4 = 我的) and returns its page once the app rests. */
	public static Activity tab(AppDriver driver, int nTab) throws Exception {
		MainActivity main = driver.find(MainActivity.class);
		main.getTabHost().getTabWidget().getChildAt(nTab).performClick();
		driver.runUntilRest(1500, 30000);
		return main.getCurrentActivity();
	}

	/** Taps the tile of the shown tab whose command (and action, if given) are these; returns the screen the app rests on. */
	public static Activity tile(AppDriver driver, String sCommand, String sAction) throws Exception {
		View tile = findTile(driver.find(MainActivity.class).getCurrentActivity().getWindow().getDecorView(), sCommand, sAction);
		tile.performClick();
		return driver.runUntilRest(1500, 30000);
	}

	private static View findTile(View view, String sCommand, String sAction) {
		View.OnClickListener listener = shadowOf(view).getOnClickListener();
		if (listener != null && listener.getClass().getSimpleName().equals("MyOnclickListener")
				&& sCommand.equals(ReflectionHelpers.getField(listener, "command"))
				&& sAction.equals(ReflectionHelpers.getField(listener, "action"))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findTile(((ViewGroup) view).getChildAt(i), sCommand, sAction);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps what shows this text: the list row, the button or the view that reacts to it. */
	public static void tap(View root, String sText) {
		View text = findText(root, sText);
		if (text == null) {
			throw new AssertionError("no \"" + sText + "\" in " + texts(root));
		}
		View child = text;
		for (View view = text; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
			if (view instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view;
				int nPosition = list.getPositionForView(child);
				list.performItemClick(child, nPosition, list.getItemIdAtPosition(nPosition));
				return;
			}
			if (view.hasOnClickListeners()) {
				view.performClick();
				return;
			}
			child = view;
		}
		throw new AssertionError("nothing reacts to \"" + sText + "\"");
	}

	public static void tap(Activity activity, String sText) {
		tap(activity.getWindow().getDecorView(), sText);
	}

	private static View findText(View view, String sText) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(sText)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), sText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The visible texts under a view, in drawing order, joined by " | ". */
	public static String texts(View root) {
		List<String> list = new ArrayList<String>();
		collect(root, list);
		return String.join(" | ", list);
	}

	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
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

	/** Asserts that the screen shows these texts, in this order (joined by " | "). */
	public static void assertShows(Activity activity, String sExpected) {
		String sTexts = texts(activity);
		if (!sTexts.contains(sExpected)) {
			throw new AssertionError("\"" + sExpected + "\" not in " + sTexts);
		}
	}

	/** Asserts that the dialog shown last shows these texts. */
	public static void assertDialogShows(String sExpected) {
		String sTexts = dialogTexts();
		if (!sTexts.contains(sExpected)) {
			throw new AssertionError("\"" + sExpected + "\" not in " + sTexts);
		}
	}

	/** The dialog shown last, while it shows. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			throw new AssertionError("no dialog shows");
		}
		return dialog;
	}

	public static String dialogTexts() {
		return texts(dialog().getWindow().getDecorView());
	}
}
