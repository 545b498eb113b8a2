/*
 * Displays one image from a URL as a zoomable page, and closes the hosting activity when the image
 * is tapped. getInstance puts the URL in the fragment arguments and the context in a field.
 * onCreate reads both and creates an ImageDownloader that reports back to this fragment.
 * onCreateView inflates the views and attaches PhotoViewAttacher. onActivityCreated then asks the
 * downloader for the drawable and shows the progress bar when none is ready yet. The completion or
 * failure callback later hides the bar and either shows the image or a toast.
 */
package com.norbemex.wisdom.study.basic.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.widget.ImageDownloader;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserContainer extends Fragment implements ImageDownloader.OnDownloadCompleteListener,
		ImageDownloader.OnDownloadFailedListener {

	private Context mContext;

	private String sImageUrl;

	private ProgressBar pbLoading;

	private ImageView imgFullFigure;

	private PhotoViewAttacher pvaFullFigure;

	private ImageDownloader imageDownloader;

	public static ImageBrowserContainer getInstance(Context context, String imageUrl) {
		ImageBrowserContainer fragment = new ImageBrowserContainer();
		// This field is lost when the framework recreates the fragment, which is why onCreate
		// falls back to getActivity().
		fragment.mContext = context;

		Bundle args = new Bundle();
		// Arguments survive fragment recreation, so the URL is still available after the state
		// pager adapter rebuilds this page.
		args.putString("IMAGE_URL", imageUrl);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imgFullFigure.setTag(sImageUrl);
		// A null drawable means the image is not available yet. The image view stays empty behind
		// the progress bar until onDownloadComplete supplies it.
		Drawable drawable = imageDownloader.getImageDrawable(sImageUrl);
		imgFullFigure.setImageDrawable(drawable);
		if (drawable == null) {
			pbLoading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mContext == null) {
			mContext = getActivity();
		}
		imageDownloader = new ImageDownloader(mContext);
		imageDownloader.setOnDownloadCompleteListener(this);
		imageDownloader.setOnDownloadFailedListener(this);
		if (getArguments() != null) {
			sImageUrl = getArguments().getString("IMAGE_URL");
		} else {
			// Without arguments the URL is null, and it is passed to the downloader as null.
			sImageUrl = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.alubm_image_browser_container, container, false);

		imgFullFigure = (ImageView) v.findViewById(R.id.imgFullFigure);
		// The attacher adds pinch-zoom to the image view. It must be told to update() whenever the
		// drawable changes, as the callback and rotation code do.
		pvaFullFigure = new PhotoViewAttacher(imgFullFigure);
		pbLoading = (ProgressBar) v.findViewById(R.id.pbLoading);

		pvaFullFigure.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// Tapping the photo closes the whole browser activity, not just this page.
				getActivity().finish();
			}
		});
		return v;
	}

	// 按指定角度旋转图片
	public void setRotateDegree(int degree, Drawable drawable) {
		// Rotation is done by building a new bitmap through the matrix; for example, 90 degrees
		// turns a 200x100 bitmap into a 100x200 one.
		Matrix matrix = new Matrix();
		matrix.postScale(1f, 1f);
		// 参数为旋转角度、旋转中心的X坐标、旋转中心的Y坐标
		matrix.postRotate(degree, imgFullFigure.getWidth() / 2, imgFullFigure.getHeight() / 2);

		// The cast requires the drawable to be a BitmapDrawable.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bitmap = bd.getBitmap();
		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		drawable = new BitmapDrawable(resizeBitmap);
		imgFullFigure.setAdjustViewBounds(true);
		imgFullFigure.setImageDrawable(drawable);
		// 放大缩小
		pvaFullFigure.setZoomable(true);
		pvaFullFigure.update();

	}

	@Override
	public void onDownloadComplete(String imageUrl, Drawable drawable) {
		// Any exception raised while updating the views is caught and ignored.
		try {
			pbLoading.setVisibility(View.GONE);
			imgFullFigure.setImageDrawable(drawable);
			pvaFullFigure.update();
		} catch (Exception e) {
		}
	}

	@Override
	public void onDownloadFailed(String url) {
		try {
			pbLoading.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "下载图片失败", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}
}
