package com.norbemex.wisdom.study.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

/**
 * 文件异步下载器：按URL把文件下载到图片缓存目录，并在SQLite中记录缓存路径。
 * getBitmap/getDrawable 在已有缓存时直接返回，否则返回null并开始下载，
 * 下载完成后通过 OnDownloadCompleteListener 回调URL和本地路径（在主线程中）。
 */
public class NorbemexFileDownloader {

	private Context context;

	private Handler handler;

	// 正在下载的URL
	private HashMap<String, Object> hmUrl;

	// 下载完成接口
	private OnDownloadCompleteListener mOnDownloadCompleteListener = null;
	// 下载失败接口
	private OnDownloadFailedListener mOnDownloadFailedListener = null;

	public NorbemexFileDownloader(Context context) {
		this.context = context;
		this.handler = new Handler(Looper.getMainLooper());
		this.hmUrl = new HashMap<String, Object>();
	}

	public void setOnDownloadCompleteListener(OnDownloadCompleteListener downloadCompleteListener) {
		mOnDownloadCompleteListener = downloadCompleteListener;
	}

	public void setOnDownloadFailedListener(OnDownloadFailedListener downloadFailedListener) {
		mOnDownloadFailedListener = downloadFailedListener;
	}

	/**
	 * 获取图片：已缓存时返回图片，否则返回null并开始下载
	 */
	public Bitmap getBitmap(String url) {
		String sCachePath = getCachePath(url);
		if (sCachePath != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(sCachePath);
			if (bitmap != null) {
				return bitmap;
			}
		}
		startDownload(url);
		return null;
	}

	/**
	 * 获取图片：已缓存时返回图片，否则返回null并开始下载
	 */
	public Drawable getDrawable(String url) {
		return toDrawable(getBitmap(url));
	}

	/**
	 * 从下载完成的本地文件读取图片
	 */
	public Bitmap getBitmapByPath(String url, String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 从下载完成的本地文件读取图片
	 */
	public Drawable getDrawableByPath(String url, String path) {
		return toDrawable(getBitmapByPath(url, path));
	}

	private Drawable toDrawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * 获取缓存文件路径，没有缓存或文件已不存在时返回null
	 */
	private String getCachePath(String url) {
		String sCachePath = SQLiteDBUtil.getInstance(context).getImageCachePath(url);
		if (sCachePath == null || sCachePath.equals("") || !NorbemexFileUtil.fileIsExists(sCachePath)) {
			return null;
		}
		return sCachePath;
	}

	/**
	 * 开始下载，同一URL同时只下载一次
	 */
	private void startDownload(String url) {
		if (!hmUrl.containsKey(url)) {
			hmUrl.put(url, "");
			new DownloadThread(url).start();
		}
	}

	private class DownloadThread extends Thread {

		private String url;

		public DownloadThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			final String sCachePath = downloadFile(url);
			handler.post(new Runnable() {
				@Override
				public void run() {
					hmUrl.remove(url);
					if (sCachePath != null) {
						if (mOnDownloadCompleteListener != null) {
							mOnDownloadCompleteListener.onDownloadComplete(url, sCachePath);
						}
					} else {
						if (mOnDownloadFailedListener != null) {
							mOnDownloadFailedListener.onDownloadFailed(url);
						}
					}
				}
			});
		}
	}

	/**
	 * 下载文件到图片缓存目录并记录到数据库
	 * @return 本地路径，失败时返回null
	 */
	private String downloadFile(String url) {
		String sCachePath = getCachePath(url);
		if (sCachePath != null) {
			return sCachePath;
		}

		String sCacheDir = ConstantUtil.getImageCachePath(context);
		// 扩展名取自URL最后一段，如 ".../a.jpg?x=1" 为 "jpg"
		String sName = url.substring(url.lastIndexOf('/') + 1);
		if (sName.indexOf('?') >= 0) {
			sName = sName.substring(0, sName.indexOf('?'));
		}
		String sFileName = "image_" + UUID.randomUUID().toString();
		if (sName.indexOf('.') >= 0) {
			sFileName += "." + NorbemexFileUtil.getExtensionName(sName);
		}

		// 最多尝试下载3次
		boolean bDownloadResult = false;
		for (int i = 0; i < 3 && !bDownloadResult; i++) {
			bDownloadResult = NetworkUtil.downloadFile(context, url, sCacheDir, sFileName);
		}
		if (!bDownloadResult) {
			return null;
		}

		sCachePath = sCacheDir + sFileName;
		SQLiteDBUtil.getInstance(context).addImageCache(url, sCachePath,
				DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), ConstantUtil.IMAGE_CACHE_TIME));
		return sCachePath;
	}

	public static interface OnDownloadCompleteListener {
		public void onDownloadComplete(String url, String localPath);
	}

	public static interface OnDownloadFailedListener {
		public void onDownloadFailed(String url);
	}
}
