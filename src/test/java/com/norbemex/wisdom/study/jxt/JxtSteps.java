package com.norbemex.wisdom.study.jxt;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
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
import android.widget.ListView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.BasicSteps;

/** What a user does on the jxt screens: taps a text or a list row, picks a picture. */
public class JxtSteps {

	/** The view with that id in the smallest group around the view showing that text (its row). */
	public static View near(Activity activity, String sText, int nId) {
		View view = BasicSteps.findText(activity.getWindow().getDecorView(), sText);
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
			texts.addAll(AppDriver.texts(row));
		}
		return texts;
	}

	/** Taps the row of a list view that shows that text. */
	public static void tapRow(ListView listView, String sText) {
		for (int i = 0; i < listView.getChildCount(); i++) {
			View row = listView.getChildAt(i);
			if (BasicSteps.findText(row, sText) != null) {
				int nPosition = listView.getFirstVisiblePosition() + i;
				listView.performItemClick(row, nPosition, listView.getItemIdAtPosition(nPosition));
				return;
			}
		}
		throw new AssertionError("no row shows " + sText);
	}

	/** Taps the nearest clickable view around the text (a NorbemexListView row, a tile...). */
	public static void tapText(Activity activity, String sText) {
		View view = BasicSteps.findText(activity.getWindow().getDecorView(), sText);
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
