package com.norbemex.wisdom.study.learning;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;

/** What a user does on the learning screens: taps a text, a row, an option or a blank's tab. */
public class LearningSteps {

	/** The first visible text view whose text contains that text, or null. */
	public static TextView findText(View view, String sText) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(sText)) {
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

	/** Taps the row of a list view that shows that text. */
	public static void tapRow(ListView listView, String sText) {
		for (int i = 0; i < listView.getChildCount(); i++) {
			View row = listView.getChildAt(i);
			if (findText(row, sText) != null) {
				int nPosition = listView.getFirstVisiblePosition() + i;
				listView.performItemClick(row, nPosition, listView.getItemIdAtPosition(nPosition));
				return;
			}
		}
		throw new AssertionError("no row shows " + sText);
	}

	/** Taps the option with that letter (A, B, ...) of the question on screen (ExamActivity, PXPExamActivity). */
	public static void tapOption(Activity exam, String sLetter) {
		ViewGroup lyContent = (ViewGroup) exam.findViewById(R.id.lyContent);
		for (int i = 0; i < lyContent.getChildCount(); i++) {
			View group = lyContent.getChildAt(i);
			if (group.getVisibility() != View.VISIBLE || !(group instanceof ViewGroup)) {
				continue;
			}
			for (int j = 0; j < ((ViewGroup) group).getChildCount(); j++) {
				View option = ((ViewGroup) group).getChildAt(j);
				TextView txtOrder = (TextView) option.findViewById(R.id.txtOrder);
				if (txtOrder != null && txtOrder.getText().toString().equals(sLetter)) {
					option.performClick();
					return;
				}
			}
		}
		throw new AssertionError("no option " + sLetter + " in " + AppDriver.texts(exam));
	}

	/** Taps the tab of a blank (1, 2, ...) of the question on screen. */
	public static void tapTab(Activity exam, String sNumber) {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) exam.findViewById(R.id.lyContent)).getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (((TextView) tabs.getChildAt(i)).getText().toString().equals(sNumber)) {
				tabs.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no tab " + sNumber);
	}

	/** Runs the app until the screen shows (bShown) or no longer shows that text, at most nMaxMs. */
	public static void waitFor(AppDriver driver, Activity activity, String sText, boolean bShown, long nMaxMs) throws Exception {
		long nEnd = System.currentTimeMillis() + nMaxMs;
		while (String.valueOf(AppDriver.texts(activity)).contains(sText) != bShown) {
			if (System.currentTimeMillis() > nEnd) {
				throw new AssertionError((bShown ? "never showed " : "still shows ") + sText + ": " + AppDriver.texts(activity));
			}
			driver.runUntilRest(200, 2000);
		}
	}
}
