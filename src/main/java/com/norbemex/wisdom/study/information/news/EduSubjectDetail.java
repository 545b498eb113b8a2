/*
 * Shows one education news item. The launching intent's cmd/action/parameter become a request, and
 * that request keys a local cache of CSV files. onCreate wires the views and calls
 * showCacheContent, which draws any usable cached copy at once and then always starts
 * LoadDetailTask. That task reuses the cache or posts the request to the server, downloads the
 * general, template-attribute and template-data CSVs, and parses them into the shared list fields.
 * onPostExecute then hands those lists, on the UI thread, to loadGeneralInfo, loadTemplateAttrInfo
 * and loadSubjectImageInfo. The thumbnail strip fills in as downloads finish, opens a browser on
 * tap, and scrolls while an arrow is held.
 */
package com.norbemex.wisdom.study.information.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.main.ImageBrowser;
import com.norbemex.wisdom.study.message.info.EduSubjectImageCsvInfo;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;
import com.norbemex.wisdom.study.widget.ImageDownloader.OnDownloadCompleteListener;
import com.norbemex.wisdom.study.widget.NorbemexChangeSizeTextView;

import java.util.ArrayList;
import java.util.UUID;

public class EduSubjectDetail extends Activity implements OnClickListener, OnDownloadCompleteListener, OnTouchListener {

	/**
	 * Built once in onCreate from the intent extras; every cache lookup, store and delete below is
	 * keyed by it.
	 */
	private UIShowRequest request;
	/**
	 * Set only when the background task asks the server; it stays null on a pure cache hit, so
	 * onPostExecute checks it before reading the pop-up message.
	 */
	private UIShowResponse response;
	private ImageDownloader imageDownloader;
	private String sCommand;
	private String sAction;
	private String sParameter;
	/**
	 * Paths of the cached CSVs. sTemplateDataPath joins several data-file paths with '|', and only
	 * its first entry is read as the image list.
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<EduSubjectImageCsvInfo> imageList;
	/**
	 * The current load; refresh and onDestroy cancel it while it runs, and refresh starts a new
	 * one.
	 */
	private LoadDetailTask task;
	private AnimationDrawable adLoading;
	/**
	 * Cache lifetime in seconds; it defaults to 14 days (14 * 24 * 60 * 60 = 1,209,600).
	 */
	private int nCacheDuration;
	/**
	 * Reset to false at the start of each load and set true when a valid cache is reused or after
	 * the duration is registered, so loadGeneralInfo registers it at most once per load.
	 */
	private boolean bCacheFile;
	private boolean bDownloadResult;
	/**
	 * Full-size image URLs in the same order as the thumbnails; they are passed whole to the image
	 * browser.
	 */
	private String[] sFullUrls;

	// 控件
	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private ScrollView svSubjectContent;
	private NorbemexChangeSizeTextView txtSubjectTitle;
	private TextView txtSubjectSource;
	private TextView txtPublishTime;
	private TextView txtTicksCount;
	private TextView txtSubjectContent;
	private LinearLayout lySubjectImage;
	private HorizontalScrollView hsvImageList;
	private LinearLayout lyImageList;
	private LinearLayout lyArrowLeft;
	private ImageView imgArrowLeft;
	private LinearLayout lyArrowRight;
	private ImageView imgArrowRight;

	private NorbemexScrollTask scollTask;
	/**
	 * Shared by the UI thread and the scroll task: the scroll loop runs only while this is true,
	 * and onTouch clears it on press and on release.
	 */
	private boolean bScolling = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers with the app's activity list; finish() removes the entry again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edu_subject_detail);

		// The downloader reports finished thumbnails through onDownloadComplete.
		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);

		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");

		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		svSubjectContent = (ScrollView) findViewById(R.id.svSubjectContent);

		txtSubjectTitle = (NorbemexChangeSizeTextView) findViewById(R.id.txtSubjectTitle);
		txtSubjectTitle.setDeadline(10, 15);
		txtSubjectSource = (TextView) findViewById(R.id.txtSubjectSource);
		txtPublishTime = (TextView) findViewById(R.id.txtPublishTime);
		txtTicksCount = (TextView) findViewById(R.id.txtTicksCount);
		txtSubjectContent = (TextView) findViewById(R.id.txtSubjectContent);

		lySubjectImage = (LinearLayout) findViewById(R.id.lySubjectImage);
		hsvImageList = (HorizontalScrollView) findViewById(R.id.hsvImageList);
		lyImageList = (LinearLayout) findViewById(R.id.lyImageList);
		lyArrowLeft = (LinearLayout) findViewById(R.id.lyArrowLeft);
		imgArrowLeft = (ImageView) findViewById(R.id.imgArrowLeft);
		lyArrowRight = (LinearLayout) findViewById(R.id.lyArrowRight);
		imgArrowRight = (ImageView) findViewById(R.id.imgArrowRight);

		// Cached content, if any, is shown first; a network load follows either way.
		showCacheContent();
	}

	private void showCacheContent() {
		// Looks up the cache with flags (false, false); the background task uses (false, true) for
		// its own check.
		if (SQLiteDBUtil.getInstance(EduSubjectDetail.this).requestAlreadyCache(request, false, false)) {
			// 读取缓存文件
			sGeneralPath = SQLiteDBUtil.getInstance(EduSubjectDetail.this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(EduSubjectDetail.this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(EduSubjectDetail.this).getTemplateDataPath(request);

			// If any cached file is missing, or the data path is empty, nothing is drawn from the
			// cache and only the network load below runs. For "a|b", both a and b must exist.
			if (!NorbemexFileUtil.fileIsExists(sGeneralPath)
					|| !NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					|| sTemplateDataPath.equals("")
					|| !NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
			} else {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// The '|' is escaped because split takes a regex; the length check guards the [0]
				// read, since a string like "|" splits to an empty array.
				if (sTemplateDataPath.split("\\|").length > 0) {
					imageList = NorbemexFileUtil.readEduSubjectImageCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}

				svSubjectContent.setVisibility(ScrollView.VISIBLE);
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadSubjectImageInfo();

			}
		}

		// 从服务器获取数据
		task = new LoadDetailTask();
		// Runs even after cached content is shown, so the page may be redrawn when this finishes.
		task.execute();
	}

	/**
	 * Needs a non-null response. Files get a fresh UUID in their names so a new download never
	 * overwrites older cache files.
	 */
	private boolean downloadCsvFile() {
		boolean bResult = false;
		// 生成文件
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String[] sTemplateDataFileNames;
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;

		sTemplateDataPath = "";
		// For two data CSVs the path becomes
		// <cache>template_data_<uid>1.csv|<cache>template_data_<uid>2.csv. An empty list leaves
		// the path "", which both cache checks treat as unusable.
		sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// 生成文件名
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		// 下载文件
		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		// Starts true so that an empty data list counts as success; the loop stops at the first
		// failed file.
		boolean bTemplateDataResult = true;
		bGeneralResult = NetworkUtil.downloadFile(EduSubjectDetail.this, response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(EduSubjectDetail.this, response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);

		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(EduSubjectDetail.this, response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}

		// 增加数据库记录
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath,
				sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);

		// The database record above is written whatever the downloads returned; the method reports
		// true only when the general, attribute and every data download succeeded.
		if (bGeneralResult && bTemplateAttrResult && bTemplateDataResult) {
			bResult = true;
		}

		return bResult;
	}

	/**
	 * Scans the key/value rows for the cache-duration and duration-unit keys; a later matching row
	 * overwrites an earlier one, and other keys are ignored.
	 */
	private void loadGeneralInfo() {

		nCacheDuration = 14 * 24 * 60 * 60;

		String sCacheDuration = "";
		String sDurationUnit = "";

		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo generalInfo = generalList.get(i);

			// 缓存时长
			if (generalInfo.getKey().equals("缓存时长")) {
				sCacheDuration = generalInfo.getValue();
			}
			// 时长单位
			else if (generalInfo.getKey().equals("时长单位")) {
				sDurationUnit = generalInfo.getValue();
			}
		}

		// With no duration row, the 14-day default stays and nothing is registered.
		if (sCacheDuration.equals("")) {
			return;
		}
		// Skips registering when this content came from a valid cache or was already registered
		// during this load.
		if (bCacheFile) {
			return;
		}

		// A non-numeric value throws NumberFormatException. With the day unit, "3" becomes 3 *
		// 86,400 = 259,200 seconds; any other unit leaves the number unchanged.
		nCacheDuration = Integer.parseInt(sCacheDuration);
		if (sDurationUnit.equals("天")) {
			nCacheDuration = nCacheDuration * 24 * 60 * 60;
		}

		bCacheFile = true;
		SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);

	}

	/**
	 * Sends each known key to its view: title, source, publish time, view count and body. Values
	 * are rendered as HTML, source and view count get a label prefix, and unknown keys are
	 * skipped.
	 */
	private void loadTemplateAttrInfo() {
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo templateAttrInfo = templateAttrList.get(i);

			// 新闻标题
			if (templateAttrInfo.getKey().equals("新闻标题")) {
				txtSubjectTitle.setText(Html.fromHtml(templateAttrInfo.getValue()));
			}
			// 来源
			else if (templateAttrInfo.getKey().equals("来源")) {
				txtSubjectSource.setText(Html.fromHtml("来源：" + templateAttrInfo.getValue()));
			}
			// 发布时间
			else if (templateAttrInfo.getKey().equals("发布时间")) {
				txtPublishTime.setText(Html.fromHtml(templateAttrInfo.getValue()));
			}
			// 浏览次数
			else if (templateAttrInfo.getKey().equals("浏览次数")) {
				txtTicksCount.setText(Html.fromHtml("点击数：" + templateAttrInfo.getValue()));
			}
			// 正文
			else if (templateAttrInfo.getKey().equals("正文")) {
				txtSubjectContent.setText(Html.fromHtml(templateAttrInfo.getValue()));
			}
		}
	}

	private void loadSubjectImageInfo() {

		// Reset first so that a load without images leaves no old URLs for the click listeners.
		sFullUrls = null;

		// 设置图片
		if (imageList != null && imageList.size() > 0) {
			sFullUrls = new String[imageList.size()];
			lySubjectImage.setVisibility(LinearLayout.VISIBLE);
			// Cleared because this runs both for cached content and again after the network load,
			// which would otherwise duplicate the thumbnails.
			lyImageList.removeAllViews();
			for (int i = 0; i < imageList.size(); i++) {
				EduSubjectImageCsvInfo imageInfo = imageList.get(i);
				View vImage;
				ImageView imgSmall;
				String sSmallImageUrl;
				Drawable drawableType;

				vImage = getLayoutInflater().inflate(R.layout.edu_subject_detail_image_item, null);

				// 设置小图片
				imgSmall = (ImageView) vImage.findViewById(R.id.imgSmall);
				sSmallImageUrl = imageInfo.getSmallImage();
				// The URL tag lets onDownloadComplete find this view when the thumbnail arrives.
				imgSmall.setTag(sSmallImageUrl);
				drawableType = imageDownloader.getImageDrawable(sSmallImageUrl);
				imgSmall.setImageDrawable(drawableType);

				// 设置分割间隔
				if (i == imageList.size() - 1) {
					LinearLayout lySpace = (LinearLayout) vImage.findViewById(R.id.lySpace);
					lySpace.setVisibility(LinearLayout.GONE);
				}

				// 设置大图路径
				sFullUrls[i] = imageInfo.getFullImage();
				LinearLayout lyImgSmall = (LinearLayout) vImage.findViewById(R.id.lyImgSmall);
				// Each listener keeps its own index i into sFullUrls.
				lyImgSmall.setOnClickListener(new NorbemexImageOnClickListener(i));
				lyImageList.addView(vImage);
			}

			// 计算获取图片容器的宽度
			NorbemexAppUtil.measureView(lyImageList);
			int nImageListWidth = lyImageList.getMeasuredWidth();
			int nTotalWidth = DeviceUtil.getScreenWidth(this) - NorbemexAppUtil.dpTopx(this, 76);
			if (nImageListWidth > nTotalWidth) {
				lyArrowLeft.setOnTouchListener(this);
				lyArrowRight.setOnTouchListener(this);
				imgArrowLeft.setVisibility(ImageView.VISIBLE);
				imgArrowRight.setVisibility(ImageView.VISIBLE);
			} else {
				lyArrowLeft.setOnTouchListener(null);
				lyArrowRight.setOnTouchListener(null);
				imgArrowLeft.setVisibility(ImageView.GONE);
				imgArrowRight.setVisibility(ImageView.GONE);
			}
		} else {
			// With no images, the whole section is hidden and the arrows stop taking touches.
			lySubjectImage.setVisibility(LinearLayout.GONE);
			lyImageList.removeAllViews();
			lyArrowLeft.setOnTouchListener(null);
			lyArrowRight.setOnTouchListener(null);
			imgArrowLeft.setVisibility(ImageView.GONE);
			imgArrowRight.setVisibility(ImageView.GONE);
		}
	}

	// //////////////////////////////////////////事件实现////////////////////////////////////////////

	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		// Checks every item, so each thumbnail whose tag equals the URL gets the drawable,
		// including repeated URLs.
		View vItem;
		View vImage;
		ImageView img;
		for (int i = 0; i < lyImageList.getChildCount(); i++) {
			vItem = lyImageList.getChildAt(i);
			vImage = vItem.findViewWithTag(url);
			if (vImage != null) {
				img = (ImageView) vImage;
				img.setImageDrawable(drawable);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean bResult = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 开启线程滚动ScrollView
			boolean bArrowLeft = (v.getId() == R.id.lyArrowLeft);
			bScolling = false;
			// Any running scroll is cancelled before a new one starts, so only one loop moves the
			// strip.
			if (scollTask != null && scollTask.getStatus() == Status.RUNNING) {
				scollTask.cancel(true);
			}
			scollTask = new NorbemexScrollTask();
			scollTask.execute(bArrowLeft);
			// Returning true on the press keeps this view as the gesture target, so the matching
			// UP or CANCEL reaches it and can stop the scroll.
			bResult = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clearing the flag and cancelling both end the scroll loop on its next pass.
			bScolling = false;
			if (scollTask != null && scollTask.getStatus() == Status.RUNNING) {
				scollTask.cancel(true);
			}
			break;
		}

		return bResult;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// Deleting the cache entry first makes the new task go to the server instead of
			// reusing the files.
			SQLiteDBUtil.getInstance(EduSubjectDetail.this).delRequestCache(request);
			if (task != null && task.getStatus() == Status.RUNNING) {
				task.cancel(true);
			}
			task = new LoadDetailTask();
			task.execute();
			break;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops a running scroll loop and lets a running load return early at its isCancelled
		// checks, without touching views afterwards.
		if (scollTask != null && scollTask.getStatus() == Status.RUNNING) {
			scollTask.cancel(true);
		}
		if (task != null && task.getStatus() == Status.RUNNING) {
			task.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 百度移动分析-进入页面
		StatService.onPageStart(this, "教育资讯-资讯详情");
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 百度移动分析-退出页面
		StatService.onPageEnd(this, "教育资讯-资讯详情");
	}

	/**
	 * Both the back key and btnBack go through here, so the activity always leaves the app's
	 * activity list.
	 */
	@Override
	public void finish() {
		// 移除Activity列表
		ActivityUtil.getInstance().delActivity(this);

		super.finish();
	}

	// /////////////////////////////////////////内部类////////////////////////////////////////////

	/**
	 * 加载详细信息线程
	 * 
	 */
	private class LoadDetailTask extends AsyncTask<Object, Object, Boolean> {

		/**
		 * Swaps the refresh button for a running load animation and disables it; onPostExecute or
		 * onCancelled restores it. A non-null adLoading marks the animation as active.
		 */
		@Override
		protected void onPreExecute() {
			// 启动等待动画
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			// Cleared on each run so that flags from an earlier load cannot leak into this one.
			bCacheFile = false;
			bDownloadResult = false;

			String sResponse;
			String sServiceUrl;

			// 判断是否本机已有此数据
			if (SQLiteDBUtil.getInstance(EduSubjectDetail.this).requestAlreadyCache(request, false, true)) {
				// The cache reports a hit; cancellation is checked before the file paths are read.
				if (isCancelled()) {
					return false;
				}

				// 读取缓存文件
				sGeneralPath = SQLiteDBUtil.getInstance(EduSubjectDetail.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(EduSubjectDetail.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(EduSubjectDetail.this).getTemplateDataPath(request);

				// The same file check as showCacheContent; if it fails, the stale database record
				// is dropped and the content is fetched anew.
				if (!NorbemexFileUtil.fileIsExists(sGeneralPath)
						|| !NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						|| sTemplateDataPath.equals("")
						|| !NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					// 从服务器获取数据
					SQLiteDBUtil.getInstance(EduSubjectDetail.this).delRequestCache(request);

					// 获取服务器地址
					sResponse = "";
					// An empty service URL means no request is sent and sResponse stays "", which
					// parses to no usable response.
					sServiceUrl = NetworkUtil.getServiceUrl(EduSubjectDetail.this, request.getTransCode(),
							request.getAction());
					if (!sServiceUrl.equals("")) {
						// 获取服务器响应
						sResponse = NetworkUtil.getPostResponse(EduSubjectDetail.this, sServiceUrl,
								request.toXMLString(EduSubjectDetail.this));

						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						// A redirect URL is stored for later requests and the request is posted
						// once more; only one redirect is followed.
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(EduSubjectDetail.this, request.getTransCode(),
									request.getAction(), sServiceUrl);

							sResponse = NetworkUtil.getPostResponse(EduSubjectDetail.this, sServiceUrl,
									request.toXMLString(EduSubjectDetail.this));
						}
					}

					if (isCancelled()) {
						return false;
					}

					// 解析数据
					response = XMLHandlerUtil.getUIShowResponse(sResponse);

					// A null response or an empty general-CSV link leaves bDownloadResult false,
					// which ends in the load-failed toast.
					if (response != null && !response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				} else {
					// A valid cache counts as success; bCacheFile stops loadGeneralInfo from
					// registering the duration again.
					bDownloadResult = true;
					bCacheFile = true;
				}
			} else {
				// 从服务器获取数据
				// 获取服务器地址
				sResponse = "";
				// No cache entry, so the same server request-and-redirect sequence runs.
				sServiceUrl = NetworkUtil.getServiceUrl(EduSubjectDetail.this, request.getTransCode(),
						request.getAction());
				if (!sServiceUrl.equals("")) {
					// 获取服务器响应
					sResponse = NetworkUtil.getPostResponse(EduSubjectDetail.this, sServiceUrl,
							request.toXMLString(EduSubjectDetail.this));

					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(EduSubjectDetail.this, request.getTransCode(),
								request.getAction(), sServiceUrl);

						sResponse = NetworkUtil.getPostResponse(EduSubjectDetail.this, sServiceUrl,
								request.toXMLString(EduSubjectDetail.this));
					}
				}

				if (isCancelled()) {
					return false;
				}

				// 解析数据
				response = XMLHandlerUtil.getUIShowResponse(sResponse);

				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			}

			if (isCancelled()) {
				return false;
			}

			// Parsing happens here, off the UI thread, into the shared fields that onPostExecute
			// then renders; imageList is replaced only when a data path exists.
			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				if (sTemplateDataPath.split("\\|").length > 0) {
					imageList = NorbemexFileUtil.readEduSubjectImageCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
			}

			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				if (adLoading != null) {
					// 停止等待动画
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}

				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(EduSubjectDetail.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}

				if (result) {
					svSubjectContent.setVisibility(ScrollView.VISIBLE);
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadSubjectImageInfo();
				} else {
					Toast.makeText(EduSubjectDetail.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (adLoading != null) {
				// 停止等待动画
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}

	/**
	 * Captures one thumbnail's index. sFullUrls is read at click time, so the browser always gets
	 * the URLs from the latest load.
	 */
	private class NorbemexImageOnClickListener implements OnClickListener {

		private int index = 0;

		public NorbemexImageOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Intent imageBrowser = new Intent(EduSubjectDetail.this, ImageBrowser.class);
			imageBrowser.putExtra("IMAGE_LIST", sFullUrls);
			imageBrowser.putExtra("IMAGE_INDEX", index);
			startActivity(imageBrowser);
		}

	}

	private class NorbemexScrollTask extends AsyncTask<Boolean, Object, Object> {

		@Override
		protected Object doInBackground(Boolean... params) {
			boolean bLeft = params[0];
			// Steps 5 dp every 50 ms; if that is 10 px, the strip moves 200 px per second.
			int nDistance = NorbemexAppUtil.dpTopx(EduSubjectDetail.this, 5);
			// Set here and cleared by onTouch, so a release ends the loop on its next check.
			bScolling = true;
			while (true) {
				if (isCancelled() || !bScolling) {
					break;
				}

				if (bLeft) {
					// Only a target offset is computed here; the scroll itself happens on the UI
					// thread in onProgressUpdate. HorizontalScrollView clamps scrollTo to its
					// range, so holding an arrow past the end stops movement.
					publishProgress(hsvImageList.getScrollX() - nDistance);
				} else {
					publishProgress(hsvImageList.getScrollX() + nDistance);
				}

				try {
					// cancel(true) can interrupt this sleep; the exception is swallowed and the
					// loop then exits on isCancelled.
					Thread.sleep(50);
				} catch (Exception exc) {

				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// The boxed Integer comes back as an int through toString and parseInt.
			hsvImageList.scrollTo(Integer.parseInt(values[0].toString()), hsvImageList.getScrollY());
		}

	}
}
