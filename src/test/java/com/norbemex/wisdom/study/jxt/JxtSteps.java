package com.norbemex.wisdom.study.jxt;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.main.MainActivity;

/** What a user does on the jxt screens: opens a home tile, taps a text or a list row. */
public class JxtSteps {

	/** Logs in as p1001, opens the home tab (0 学习空间 … 4 我的) and taps the tile with that action. */
	public static Activity openTile(AppDriver driver, int nTab, String sAction) throws Exception {
		driver.startAndLogin("p1001", "123456");
		MainActivity main = driver.find(MainActivity.class);
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		tabHost.getTabWidget().getChildAt(nTab).performClick();
		driver.runUntilRest(2000, 30000);
		View tile = findTile(main.getCurrentActivity().getWindow().getDecorView(), sAction);
		tile.performClick();
		return driver.runUntilRest(2000, 30000);
	}

	/** Logs in as p1001 and opens the tab 我的. */
	public static Activity openMine(AppDriver driver) throws Exception {
		driver.startAndLogin("p1001", "123456");
		MainActivity main = driver.find(MainActivity.class);
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(4).performClick();
		driver.runUntilRest(2000, 30000);
		return main.getCurrentActivity();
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

	/** The first visible text view showing that text, or null. */
	public static TextView findText(View view, String sText) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(sText)) {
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

	/** The view with that id in the smallest group around the view showing that text (its row). */
	public static View near(Activity activity, String sText, int nId) {
		View view = findText(activity.getWindow().getDecorView(), sText);
		while (view.findViewById(nId) == null) {
			view = (View) view.getParent();
		}
		return view.findViewById(nId);
	}

	/** The texts of every row of a list view, drawn by its adapter, scrolled into view or not. */
	public static List<String> rowTexts(ListView listView) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
			collectTexts(row, texts);
		}
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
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

	/** Taps the nearest clickable view around the text (a NorbemexListView row, a tile...). */
	public static void tapText(Activity activity, String sText) {
		View view = findText(activity.getWindow().getDecorView(), sText);
		if (view == null) {
			throw new AssertionError("no view shows " + sText + " in " + AppDriver.texts(activity));
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/**
	 * In the add-picture dialog the screen just showed, picks a picture from the gallery: the
	 * gallery writes the cropped picture where the screen asked and answers RESULT_OK. Returns
	 * the gallery's intent.
	 */
	public static Intent pickPicture(Activity activity, int nColor) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.btnLocalPhoto).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		Uri output = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(nColor);
		FileOutputStream out = new FileOutputStream(output.getPath());
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(activity).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, null);
		return pick.intent;
	}
}
