/*
 * Shows a video entry as a title over a cover image sized to three quarters of the screen width.
 * setImageBg tags the cover with its URL and shows any drawable the NorbemexFileDownloader returns
 * at once. When a download finishes later, onDownloadComplete applies it only if the URL still
 * matches the tag. getView must run first, as it assigns the title and image fields.
 */
package com.norbemex.wisdom.study.score.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.util.NorbemexFileDownloader;

/**
 * 
 * 视频的View
 *
 */
public class ScoreDetailsVideoView extends NorbemexBaseWidget implements
		NorbemexFileDownloader.OnDownloadCompleteListener {

	private View retView;
	private TextView txtTitle;
	private NorbemexFileDownloader imageDownloader;
	private ImageView imgVideoIcon;

	public ScoreDetailsVideoView(Activity _activity) {
		super(_activity);

		if (imageDownloader == null) {
			// activity here is the field inherited from NorbemexBaseWidget, set by
			// super(_activity) just above.
			this.imageDownloader = new NorbemexFileDownloader(activity);
			this.imageDownloader.setOnDownloadCompleteListener(this);
		}

	}

	public void setTitle(String strTitle) {
		txtTitle.setText(Html.fromHtml(strTitle));
	}

	public void setImageBg(String strImageBg) {
		// The tag is set even for an empty string, so a download result for an earlier URL fails
		// the match in onDownloadComplete.
		imgVideoIcon.setTag(strImageBg);
		if (!strImageBg.equals("")) {
			Drawable drawable = imageDownloader.getDrawable(strImageBg);
			if (drawable != null) {
				imgVideoIcon.setImageDrawable(drawable);
			}
		}
	}

	public View getView() {
		retView = activity.getLayoutInflater().inflate(
				R.layout.score_detals_video_view, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, NorbemexAppUtil.dpTopx(activity, 15), 0, NorbemexAppUtil.dpTopx(activity, 15));

		retView.setLayoutParams(params);

		txtTitle = (TextView) retView.findViewById(R.id.txtTitle);
		imgVideoIcon = (ImageView) retView.findViewById(R.id.imgVideoIcon);

		// Integer arithmetic: a 1080 px screen gives 3240 / 4 = 810 px.
		int height = (int)((DeviceUtil.getScreenWidth(activity) * 3) / 4);
		imgVideoIcon.getLayoutParams().height = height;

		return retView;
	}

	@Override
	public void onDownloadComplete(String url, String path) {
		Drawable drawable = imageDownloader.getDrawableByPath(url, path);
		if (drawable != null) {
			if (imgVideoIcon.getTag().equals(url)) {
				imgVideoIcon.setImageDrawable(drawable);
			}
		}
	}

	public View getRetView() {
		return retView;
	}
}
