/*
 * Shows the image URLs passed in the intent as a full-screen swipeable pager, one
 * ImageBrowserContainer fragment per URL, with a "current/total" indicator and a button that saves
 * the visible page's image. The inner adapter builds each page's fragment from the URL array. The
 * page listener keeps the indicator in step. The activity adds itself to ActivityUtil on creation
 * and removes itself in finish(), which back presses also route through. It is also the listener
 * of its own file downloader and, when a download completes, loads the bitmap from the local path
 * and saves it.
 */
package com.norbemex.wisdom.study.basic.main;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.NorbemexFileDownloaderNew;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.widget.NorbemexViewPager;

/**
 * Full-screen pager over the image URLs passed in "IMAGE_LIST", starting at "IMAGE_INDEX". The
 * download button saves the image of the page currently shown.
 */
public class ImageBrowser extends FragmentActivity implements ViewPager.OnPageChangeListener,
		NorbemexFileDownloaderNew.OnDownloadFailedListener, NorbemexFileDownloaderNew.OnDownloadCompleteListener {

	private NorbemexViewPager vpImage;

	private ImageView image_download;

	private TextView txtIndicator;

	private NorbemexImagePagerAdapter adapterImage;

	private String[] sFullUrls;

	private int index;

	private String sImageUrl;

	private NorbemexFileDownloaderNew imageDownloader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before anything else; the matching delActivity call is in finish().
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_browser);

		sFullUrls = getIntent().getStringArrayExtra("IMAGE_LIST");
		// Falls back to the first page when the intent carries no start index.
		index = getIntent().getIntExtra("IMAGE_INDEX", 0);
		imageDownloader = new NorbemexFileDownloaderNew(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		imageDownloader.setOnDownloadFailedListener(this);
		vpImage = (NorbemexViewPager) findViewById(R.id.vpImage);
		image_download = (ImageView) findViewById(R.id.image_download);
		vpImage.setBrowser(true);

		// A null URL array is allowed here, because getCount() then reports zero pages.
		adapterImage = new NorbemexImagePagerAdapter(getSupportFragmentManager(), sFullUrls);
		vpImage.setAdapter(adapterImage);
		vpImage.setOnPageChangeListener(this);
		txtIndicator = (TextView) findViewById(R.id.txtIndicator);

		// After the activity is recreated, the page saved in onSaveInstanceState replaces the
		// start index taken from the intent.
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt("CURRENT_INDEX");
		}

		// This must run after setAdapter, since the pager can only move to a page that the adapter
		// provides.
		vpImage.setCurrentItem(index);

		// The indicator is hidden for zero or one page; otherwise it is 1-based, so index 2 of 5
		// pages shows "3/5".
		if (vpImage.getAdapter().getCount() <= 1) {
			txtIndicator.setVisibility(View.GONE);
		} else {
			txtIndicator.setText((index + 1) + "/" + vpImage.getAdapter().getCount());
		}

		image_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This guard keeps the array lookup below from failing when no URLs were passed.
				if (sFullUrls == null || sFullUrls.length == 0) {
					return;
				}
				String url = sFullUrls[vpImage.getCurrentItem()];
				// Only a drawable the downloader already holds for the current page's URL is saved.
				// If it returns null, the click does nothing.
				Drawable drawable = imageDownloader.getDrawable(url);
				if (drawable != null) {
					// The cast requires the downloader to hold a BitmapDrawable for this URL.
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
					Bitmap bitmap = bitmapDrawable.getBitmap();
					if (NorbemexFileUtil.saveBitmapToFile(ImageBrowser.this, url, bitmap)) {
						Toast.makeText(ImageBrowser.this, "保存图片成功", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(ImageBrowser.this, "无法保存图片。", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// arg0 is zero-based, so selecting the first of 4 pages shows "1/4".
		txtIndicator.setText((arg0 + 1) + "/" + vpImage.getAdapter().getCount());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the visible page so that onCreate can reopen the pager on it.
		outState.putInt("CURRENT_INDEX", vpImage.getCurrentItem());
	}

	@Override
	public void onBackPressed() {
		// Goes through finish() so that the activity is also removed from ActivityUtil.
		finish();
	}

	@Override
	protected void onDestroy() {
		image_download.destroyDrawingCache();
		vpImage.destroyDrawingCache();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * FragmentStatePagerAdapter builds a fresh fragment for each position it needs, and can drop
	 * and rebuild fragments as pages scroll away.
	 */
	private class NorbemexImagePagerAdapter extends FragmentStatePagerAdapter {

		private String[] urlList;

		public NorbemexImagePagerAdapter(FragmentManager fm, String[] urlList) {
			super(fm);
			this.urlList = urlList;
		}

		@Override
		public Fragment getItem(int position) {
			String url = urlList[position];
			// Records the URL of the most recently built page, which need not be the visible one,
			// because the pager can build neighbouring pages ahead of time.
			sImageUrl = url;
			return ImageBrowserContainer.getInstance(ImageBrowser.this, url);
		}

		@Override
		public int getCount() {
			// A null list yields zero pages instead of a NullPointerException.
			return urlList == null ? 0 : urlList.length;
		}

	}

	@Override
	public void onDownloadFailed(String url) {
		Toast.makeText(this, "下载图片失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDownloadComplete(String url, String localPath) {
		// Decodes the downloaded file at localPath into a bitmap before saving it.
		Bitmap bitmap = imageDownloader.getBitmapByPath(url, localPath);

		// The file is named after the url of the completed download.
		if (NorbemexFileUtil.saveBitmapToFile(ImageBrowser.this, url, bitmap)) {
			Toast.makeText(ImageBrowser.this, "保存图片成功", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(ImageBrowser.this, "无法保存图片。", Toast.LENGTH_LONG).show();
		}
	}
}
