package com.norbemex.wisdom.study.campaign;

import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norbemex.wisdom.study.AppDriver;

/** A user's taps on the campaign screens: a row or button by its text, a dialog. */
public class CampaignScreens {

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
		return String.join(" | ", AppDriver.texts(root));
	}

	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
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
