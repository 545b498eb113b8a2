/*
 * Loads images by URL. getImageDrawable returns a local file's image or a cached download at once;
 * otherwise it starts one background thread per URL and returns null. That thread looks up a saved
 * file path in the database, downloads into the cache folder when none exists, records the new
 * path, and decodes the file with shrinkDrawable, which samples it down when it is large compared
 * with free memory. The result enters a soft-reference cache and is posted through a handler to
 * the completion or failure listener.
 */
package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.UUID;

public class ImageDownloader {

	private Context context;

	/**
	 * Created in the constructor with no looper argument, so it is bound to the constructing
	 * thread's looper and both listeners are called on that thread; the constructor therefore
	 * needs a thread that has a looper.
	 */
	private DownloadHandler handler;

	// 已下载的图片（软引用缓存）
	private HashMap<String, SoftReference<Drawable>> hmImage;
	// 正在下载的URL
	private HashMap<String, Object> hmUrl;

	// 下载完成接口
	private OnDownloadCompleteListener mOnDownloadCompleteListener = null;
	// 下载失败接口
	private OnDownloadFailedListener mOnDownloadFailedListener = null;
	
	// 图片缓存路径
	private String defaultImageCachePath = "";
	// 缓存时间
	private String cacheTime;

	public ImageDownloader(Context context) {
		this.context = context;
		handler = new DownloadHandler();

		hmImage = new HashMap<String, SoftReference<Drawable>>();
		hmUrl = new HashMap<String, Object>();

		defaultImageCachePath = ConstantUtil.getImageCachePath(context);
	}
	
	public void setDefaultImageCachePath(String filePath){
		defaultImageCachePath = filePath;
	}
	
	/**
	 * Null or empty values are ignored, so a cache time once set cannot be cleared. It is stored
	 * with each new download's database record.
	 */
	public void setCacheTime(String cacheTime){
		if(cacheTime != null && !cacheTime.equals("")){
			this.cacheTime = cacheTime;
		}
	}

	/**
	 * A null listener is ignored, so this setter cannot remove a listener once set; the failure
	 * setter below works the same way.
	 */
	public void setOnDownloadCompleteListener(
			OnDownloadCompleteListener downloadCompleteListener) {
		if (downloadCompleteListener != null) {
			mOnDownloadCompleteListener = downloadCompleteListener;
		}
	}

	public void setOnDownloadFailedListener(
			OnDownloadFailedListener downloadFailedListener) {
		if (downloadFailedListener != null) {
			mOnDownloadFailedListener = downloadFailedListener;
		}
	}

	private class DownloadHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Message 0 carries the drawable in obj and message 1 reports a failure; both carry
			// the URL under the Url key.
			switch (msg.what) {
			case 0:
				if (mOnDownloadCompleteListener != null) {
					mOnDownloadCompleteListener.onDownloadComplete(msg
							.getData().getString("Url"), (Drawable) msg.obj);
				}
				break;
			case 1:
				if (mOnDownloadFailedListener != null) {
					mOnDownloadFailedListener.onDownloadFailed(msg.getData()
							.getString("Url"));
				}
				break;
			}
		}
	}

	private class DownloadThread extends Thread {

		private String url;

		public DownloadThread(String url) {
			this.url = url;
		}

		@SuppressWarnings({ "deprecation" })
		@Override
		public void run() {
			Drawable drawable = downloadImage(url);
			// Locks the same object as getImageDrawable, so moving a URL out of the in-progress
			// map and into the cache happens in one step. The URL is removed on failure too, so a
			// later request starts a new download.
			synchronized (ImageDownloader.this) {
				hmUrl.remove(url);
				if (drawable != null) {
					hmImage.put(url, new SoftReference<Drawable>(drawable));
				}
			}
			if (drawable != null) {
				Message msg = handler.obtainMessage(0, drawable);
				Bundle data = new Bundle();
				data.putString("Url", url);
				msg.setData(data);
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage(1);
				Bundle data = new Bundle();
				data.putString("Url", url);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 缩放图片
	 * 
	 * @param path
	 *            图片路径
	 * @return 缩放过的图片
	 */
	@SuppressWarnings("deprecation")
	public Drawable shrinkDrawable(String path) {
		Drawable drawable = null;
		Bitmap bitmap = null;
		FileInputStream inStream = null;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		try {
			// The whole file is read into memory first, both to measure its size and to decode
			// from the bytes in the large-file branch.
			inStream = new FileInputStream(new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// 创建临时变量
		byte[] buffer = new byte[1024];
		// 每次读取的字节数
		int len;
		try {
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 获取可用内存，以KB为单位
		int nSize = (int) Runtime.getRuntime().freeMemory() / 1024;
		// 获取图片的大小，以KB为单位
		int nImageSize = outStream.size() / 1024;
		// 可能会引起内存溢出的图片的大小为可用内存的八分之一
		int nOutMemorySize = nSize / 8;
		// 判断是否超过内存溢出的可能
		if (nImageSize < nOutMemorySize) {
			// A file smaller than one eighth of free heap is decoded as is. For example, 65536 KB
			// free gives a limit of 8192 KB, so a 20000 KB file takes the other branch with a
			// sample size of 20000 / 8192 = 2.
			drawable = Drawable.createFromPath(path);
		} else {
			// 获取倍数
			int nTimes = nImageSize / nOutMemorySize;

			// 创建Options对象
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 设置像素密度
			options.inScreenDensity = 480;
			// 缩放
			options.inTargetDensity = 720;
			// 不进行抖动处理
			options.inDither = false;
			// 设置缩放倍数
			options.inSampleSize = nTimes;

			// 根据BitmapFactory的decodeByteArray方法
			bitmap = BitmapFactory.decodeByteArray(outStream.toByteArray(), 0,
					outStream.size(), options);
			// 生成Drawable
			drawable = new BitmapDrawable(bitmap);
		}

		try {
			inStream.close();
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return drawable;
	}

	public Drawable getImageDrawable(String url) {
		Drawable drawable;
		// A value not starting with http is treated as a local path and decoded on the calling
		// thread, without caching or downloading.
		if (!url.startsWith("http")) {
			try {
				drawable = Drawable.createFromPath(url);
				if (drawable != null) {
					return drawable;
				}
			} catch (Exception e) {
				return null;
			}

		} else {
			synchronized (this) {
				if (hmImage.containsKey(url)) {
					SoftReference<Drawable> srDrawable = hmImage.get(url);
					drawable = srDrawable.get();
					if (drawable != null) {
						return drawable;
					}
				}

				// The in-progress map allows one download thread per URL at a time; callers get
				// null meanwhile and receive the image through the listener.
				if (!hmUrl.containsKey(url)) {
					hmUrl.put(url, "");
					new DownloadThread(url).start();
				}
			}
		}

		return null;
	}
	
	/**
	 * 下载图片
	 */
	private Drawable downloadImage(String url){
		Drawable drawable = null;
		
		// 从数据库中取出图片的缓存路径
		String sCachePath = SQLiteDBUtil.getInstance(context).getImageCachePath(url);
		// 判断图片的缓存路径
		if (sCachePath.equals("") || !NorbemexFileUtil.fileIsExists(sCachePath)) {
			boolean bDownloadResult = false;
			// 拼接文件名
			String sFileName = "image_" + UUID.randomUUID().toString() + "." + NorbemexFileUtil.getExtensionName(url);
			// 初始化缓存路径
			sCachePath = defaultImageCachePath + sFileName;
			
			// 下载检测次数
			int nTotalCount = 1;
			// Tries the download at most three times and stops at the first success.
			while(nTotalCount <= 3){
				bDownloadResult = NetworkUtil.downloadFile(context, url, defaultImageCachePath, sFileName);
				if(bDownloadResult){
					break;
				}
				nTotalCount++;
			}
			
			if (bDownloadResult) {
				// Without a cache time, null is stored in its place.
				if(cacheTime != null && !cacheTime.equals("")){
					// 保存到数据库，并设置缓存时间
					SQLiteDBUtil.getInstance(context).addImageCache(url, sCachePath, cacheTime);
				} else{
					// 保存到数据库，并设置图片不过期
					SQLiteDBUtil.getInstance(context).addImageCache(url, sCachePath, null);
				}
				
				// 将图片压缩处理
				try {
					drawable = shrinkDrawable(sCachePath);
				} catch (Exception e) {
					return drawable;
				}
			} else {
				return drawable;
			}
		} else {
			// 将图片压缩处理
			try {
				drawable = shrinkDrawable(sCachePath);
			} catch (Exception e) {

			}
		}
		
		return drawable;
	}

	public static interface OnDownloadCompleteListener {
		public void onDownloadComplete(String url, Drawable drawable);
	}

	public static interface OnDownloadFailedListener {
		public void onDownloadFailed(String url);
	}
}
