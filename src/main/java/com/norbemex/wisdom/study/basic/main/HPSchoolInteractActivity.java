/*
 * Runs the app's home screen: it asks the server which layout to show, downloads the CSV files
 * that describe that layout, builds rows of clickable images from them, and fills the images in
 * from a download cache. onCreate starts LoadNewContentTask, whose result drives loadGeneralInfo
 * and loadMainUIDataInfo; loadMainUIDataInfo then starts ImageDownLoadTask, and all of them share
 * the activity's list and map fields. A separate path runs the upgrade check through
 * CheckVersionTask, shows an upgrade dialog through numbered handler messages, and can download
 * and install a new package with DownloadApkTask. Taps on images and pushed notification data both
 * end in handleCommand, which opens other screens, mostly only after login.
 */
package com.norbemex.wisdom.study.basic.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.asaf.AsafService;
import com.norbemex.wisdom.study.basic.login.LoginTabActivity;
import com.norbemex.wisdom.study.basic.setting.SettingActivity;
import com.norbemex.wisdom.study.campaign.account.AccountActivity;
import com.norbemex.wisdom.study.campaign.game.HdictHomeActivity;
import com.norbemex.wisdom.study.campaign.game.ShakeActivity;
import com.norbemex.wisdom.study.campaign.weike.WeiKeListAcitivity;
import com.norbemex.wisdom.study.classalbum.activity.ClassAlbumActivity;
import com.norbemex.wisdom.study.getui.DemoIntentService;
import com.norbemex.wisdom.study.jxt.bbs.BBSBlockList;
import com.norbemex.wisdom.study.jxt.chat.ChatListActivity;
import com.norbemex.wisdom.study.jxt.leaspeech.LeaspeechListActivity;
import com.norbemex.wisdom.study.jxt.notice.NoticeList;
import com.norbemex.wisdom.study.jxt.work.RollcEveryDayActivity;
import com.norbemex.wisdom.study.learning.pxp.exam.PXPExamListActivity;
import com.norbemex.wisdom.study.learning.txt.train.TrainListActivity;
import com.norbemex.wisdom.study.learning.txt.train.TxtWabookListActivity;
import com.norbemex.wisdom.study.message.info.ApnInfo;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.MainUIDataCsvInfo;
import com.norbemex.wisdom.study.message.request.AppStartupRequest;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.AppStartupResponse;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.tool.common.CommonWebViewActivity;
import com.norbemex.wisdom.study.tool.service.ExitAppService;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexApnUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.StringUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.NorbemexImageView;
import com.norbemex.wisdom.study.widget.NorbemexPagerAdapter;
import com.norbemex.wisdom.study.widget.NorbemexScrollView;
import com.norbemex.wisdom.study.widget.NorbemexViewPager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * The activity itself is the upgrade dialog's button listener (onClick) and cancel listener
 * (onCancel). Those two methods therefore handle only that dialog. The home page images use
 * NorbemexOnClickListener instead.
 */
public class HPSchoolInteractActivity extends Activity implements
		View.OnClickListener, DialogInterface.OnCancelListener {
	/**
	 * Tasks are kept in fields so a running one can be cancelled. An AsyncTask instance can be
	 * executed only once, so every reload or download assigns a new instance here.
	 */
	private LoadNewContentTask loadContentTask = null;
	private ImageDownLoadTask imageDownloadTask = null;
	private CheckVersionTask checkTask = null;
	private DownloadApkTask downloadTask = null;
	/**
	 * Created only when handler message 2 arrives. Messages 4 to 7, onClick and DownloadApkTask
	 * all use it afterwards, so they rely on message 2 having been handled first.
	 */
	private DialogUtil.UpgradeDialog dialog = null;
	/**
	 * Time of the last back press that showed the exit hint, empty until the first press.
	 * onBackPressed measures the gap from this value.
	 */
	private String sBackPressedTime = "";
	private UIShowRequest uishowRequest = null;
	private UIShowResponse uishowResponse = null;
	private View vCommonLoad = null;
	private View vCommonError = null;
	private Button btnReload = null;
	private NorbemexScrollView svContent = null;
	private LinearLayout lyTitleBar = null;
	private LinearLayout lyContent = null;
	/**
	 * mainUIDataList holds the rows now on screen. tempMainUIDataList keeps the previous list, so
	 * onPostExecute can skip rebuilding the views when a fresh download describes the same layout.
	 */
	private ArrayList<MainUIDataCsvInfo> mainUIDataList = null;
	private ArrayList<MainUIDataCsvInfo> tempMainUIDataList = null;
	private ArrayList<GeneralCsvInfo> generalList = null;
	/**
	 * Distinct image URLs of the current layout, filled while the views are built and then walked
	 * in order by ImageDownLoadTask.
	 */
	private ArrayList<String> imageUrlList = null;
	/**
	 * Every carousel built for the current layout, so onPause and onResume can stop and restart
	 * their automatic switching.
	 */
	private ArrayList<NorbemexViewPager> vpList = null;
	/**
	 * Maps each built view to its image URL. Several views may share one URL, which is why
	 * onProgressUpdate scans every entry when an image arrives.
	 */
	private HashMap<NorbemexImageView, String> hmImageView = null;
	private NorbemexUIHandler handler = null;
	/**
	 * Last parsed upgrade response. It is written on the background thread in CheckVersionTask and
	 * read later on the UI thread by the dialog setup, onClick and onCancel.
	 */
	private AppStartupResponse response = null;
	private SharedPreferences setting = null;
	private File fileApk = null;
	/**
	 * Time of the last upgrade check, or of onCreate. onResume starts a new check only after more
	 * than 86400 seconds, one day, have passed since this time.
	 */
	private String sCheckTime = "";
	private int upgradeHintTime = 0;
	/**
	 * nProgerss and sProgress are written by the download loop on its background thread and read
	 * by handler message 5 on the UI thread.
	 */
	private int nProgerss = 0;
	private String sProgress = "";
	private String sCommand = "";
	private String sAction = "";
	private String sParameter = "";
	/**
	 * Paths of the CSV files from the latest load. sTemplateDataPath holds one path per template
	 * data file, joined by '|'.
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	/**
	 * bCacheFile is reset at the start of every content load and set once the cache duration has
	 * been stored. This limits loadGeneralInfo to at most one database write per load.
	 */
	private int nCacheDuration = 0;
	private boolean bCacheFile = false;
	private boolean bDownloadResult = false;
	private NorbemexImageView imgUserAccount = null;

	/**
	 * Sets up the views, prepares the home page request and starts the first load. The loading
	 * view stays visible and the content hidden until LoadNewContentTask finishes. The activity
	 * registers with ActivityUtil here and unregisters in finish, so exitApplication can reach it.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hpschool_interact_layout);
		svContent = (NorbemexScrollView) findViewById(R.id.svContent);
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(HPSchoolInteractActivity.this), Context.MODE_PRIVATE);
		vpList = new ArrayList<NorbemexViewPager>();
		lyTitleBar = (LinearLayout) findViewById(R.id.lyTitleBar);
		vCommonLoad = (View) findViewById(R.id.vCommonLoad);
		vCommonError = (View) findViewById(R.id.vCommonError);
		btnReload = (Button) findViewById(R.id.btnReload);
		// Reload shows the loading view only when the content is hidden, so reloading visible
		// content does not blank the page. A running load is cancelled and replaced by a new task,
		// because an AsyncTask instance cannot be executed twice.
		btnReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (svContent.getVisibility() != View.VISIBLE) {
					vCommonLoad.setVisibility(View.VISIBLE);
					vCommonError.setVisibility(View.GONE);
					svContent.setVisibility(View.GONE);
				}

				SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this)
						.delRequestCache(uishowRequest);

				if (loadContentTask != null
						&& loadContentTask.getStatus() == AsyncTask.Status.RUNNING) {
					loadContentTask.cancel(true);
				}

				loadContentTask = new LoadNewContentTask();
				loadContentTask.execute();
			}
		});

		// lyContent is created in code because the scroll view takes a single child. Every layout
		// row is appended to it, and it is emptied before each rebuild.
		lyContent = new LinearLayout(this);
		lyContent.setOrientation(LinearLayout.VERTICAL);
		svContent.addView(lyContent, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		imgUserAccount = null;
		imageUrlList = new ArrayList<String>();
		hmImageView = new HashMap<NorbemexImageView, String>();

		handler = new NorbemexUIHandler();

		// The day until the next upgrade check is counted from creation, so the onResume that
		// follows onCreate does not start a check.
		sCheckTime = DateTimeUtil.getNowMsTime();
		// The home page request is fixed to one command, action and layout parameter.
		// LoadNewContentTask copies these three fields into the request again before each send.
		sCommand = "ui_show";
		sAction = "show_home_page";
		sParameter = "layout_id=zxdx_subhome";
		uishowRequest = new UIShowRequest();
		uishowRequest.setCommand(sCommand);
		uishowRequest.setAction(sAction);
		uishowRequest.setParameter(sParameter);

		vCommonLoad.setVisibility(View.VISIBLE);
		vCommonError.setVisibility(View.GONE);
		svContent.setVisibility(View.GONE);
		showCacheContent();

		// 判断是否点击推送通知栏而进入页面
		if (!DemoIntentService.PushData.equals("")) {
			// A non-empty static PushData means the screen was opened from a push notification.
			// The data is split on '|' into key/value pairs and cleared at once, so a later
			// onCreate does not replay it. Its cmd, action and action_parameter then go through
			// the same handleCommand used for taps.
			StringUtil oSUtil = new StringUtil();
			oSUtil.paserStr(DemoIntentService.PushData, "\\|");
			DemoIntentService.PushData = "";
			String sCMD = oSUtil.getValue("cmd");
			String sAC = oSUtil.getValue("action");
			String sAP = oSUtil.getValue("action_parameter");
			handleCommand(sCMD, sAC, sAP);
		}
	}

	/**
	 * Fetches the home page description and downloads its CSV files in the background. On the UI
	 * thread it then either rebuilds the page or shows a tap-to-retry placeholder. The result is
	 * true only when the response parsed, named a general CSV and every file downloaded.
	 */
	private class LoadNewContentTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected Boolean doInBackground(Object... params) {
			// Both flags are reset on every run. bCacheFile lets loadGeneralInfo store the cache
			// duration again, and bDownloadResult stays false if the response names no general
			// CSV.
			bCacheFile = false;
			bDownloadResult = false;
			uishowRequest.setCommand(sCommand);
			uishowRequest.setAction(sAction);
			uishowRequest.setParameter(sParameter);
			// The cache entry for this request is removed before the server is asked again.
			SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this)
					.delRequestCache(uishowRequest);

			String sUIShowResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(
					HPSchoolInteractActivity.this,
					uishowRequest.getTransCode(), uishowRequest.getAction());
			// With no service URL nothing is sent, and the empty response string goes straight to
			// the parser.
			if (!sServiceUrl.equals("")) {
				sUIShowResponse = NetworkUtil.getPostResponse(
						HPSchoolInteractActivity.this, sServiceUrl,
						uishowRequest.toXMLString(
								HPSchoolInteractActivity.this));
				BaseResponse bResponse = XMLHandlerUtil
						.getBaseResponse(sUIShowResponse);
				if (bResponse != null) {
					// A redirect URL in the first reply is saved for this transaction code and
					// action, and the same request is posted to it once. The second reply is used
					// as it is, even if it redirects again.
					if (!bResponse.getRedirectUrl().equals("")) {
						sServiceUrl = bResponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(
								HPSchoolInteractActivity.this,
								uishowRequest.getTransCode(),
								uishowRequest.getAction(), sServiceUrl);
						sUIShowResponse = NetworkUtil.getPostResponse(
								HPSchoolInteractActivity.this, sServiceUrl,
								uishowRequest.toXMLString(
										HPSchoolInteractActivity.this));
					}
				}
			}

			// Cancellation is checked between stages, so a cancelled task goes no further into
			// parsing or downloading files.
			if (isCancelled()) {
				return false;
			} else {
				// 解析页面展示响应
				uishowResponse = XMLHandlerUtil
						.getUIShowResponse(sUIShowResponse);
				if (uishowResponse != null) {
					// Files are downloaded only when the response names a general CSV; otherwise
					// bDownloadResult stays false and the load counts as failed.
					if (!uishowResponse.getGeneralCsv().equals("")) {
						// 缓存数据文件
						bDownloadResult = downloadCsvFile();
					}
				}

				if (isCancelled()) {
					return false;
				} else {
					if (bDownloadResult) {
						generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
						// Only the first template data file is read into mainUIDataList. The old
						// list is saved in tempMainUIDataList first so onPostExecute can compare
						// the two. String.split returns at least one element even for an empty
						// string, so index 0 is always present.
						if (sTemplateDataPath.split("\\|").length > 0) {
							tempMainUIDataList = mainUIDataList;
							mainUIDataList = NorbemexFileUtil
									.readMainUIDataCsv(sTemplateDataPath
											.split("\\|")[0]);
						}
					}

					return bDownloadResult;
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled task changes no views.
			if (!isCancelled()) {
				if (result) {
					loadGeneralInfo();
					// The image rows are rebuilt only when the layout differs.
					// isSameMainUIDataList treats a null old list as different, so the first
					// successful load always builds the rows.
					if (!isSameMainUIDataList(tempMainUIDataList, mainUIDataList)) {
						loadMainUIDataInfo();
					}

					vCommonLoad.setVisibility(View.GONE);
					vCommonError.setVisibility(View.GONE);
					svContent.setVisibility(View.VISIBLE);

				} else {
					// On failure the content area is cleared and replaced by a single no-network
					// image placed 300 pixels down. Tapping it cancels any running load and starts
					// a new one.
					Log.i("MyDebug", "网络出错");
					vCommonLoad.setVisibility(View.GONE);
					vCommonError.setVisibility(View.VISIBLE);
					svContent.setVisibility(View.GONE);
					lyContent.removeAllViews();

					ImageView iv = new ImageView(HPSchoolInteractActivity.this);
					iv.setImageResource(R.drawable.common_no_network);
					LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lParams.topMargin = 300;
					iv.setLayoutParams(lParams);
					iv.setScaleType(ScaleType.FIT_CENTER);
					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (loadContentTask != null
									&& loadContentTask.getStatus() == AsyncTask.Status.RUNNING) {
								loadContentTask.cancel(true);
							}

							loadContentTask = new LoadNewContentTask();
							loadContentTask.execute();
						}
					});
					lyContent.addView(iv);
				}
			}
		}
	}

	// 下载数据文件
	private boolean downloadCsvFile() {
		// One random UUID names every file of this load, so the files of one load share it and
		// separate loads get different names in the same cache folder.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";

		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(
				HPSchoolInteractActivity.this)
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(
				HPSchoolInteractActivity.this)
				+ sTemplateAttrFileName;

		// 多个模板数据文件路径以“|”分隔
		sTemplateDataPath = "";
		// Example with two template data files and UUID u: the names are template_data_u1.csv and
		// template_data_u2.csv, because i + 1 is appended to the string. sTemplateDataPath becomes
		// cachePath plus the first name, then '|', then cachePath plus the second name, with no
		// trailing separator.
		String[] sTempDataFileNameList = new String[uishowResponse
				.getTemplateDataCsvList().size()];
		for (int i = 0; i < uishowResponse.getTemplateDataCsvList().size(); i++) {
			sTempDataFileNameList[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTemplateDataPath = sTemplateDataPath
					+ ConstantUtil.getUiShowCsvCachePath(
							HPSchoolInteractActivity.this)
					+ sTempDataFileNameList[i];
			if (i < uishowResponse.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath = sTemplateDataPath + "|";
			}
		}

		// The general and template attribute files are both tried even if an earlier download
		// fails. Only the template data loop stops at its first failed file.
		boolean bResultGeneralFile = NetworkUtil.downloadFile(
				HPSchoolInteractActivity.this, uishowResponse.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(HPSchoolInteractActivity.this),
				sGeneralFileName);
		boolean bResultTemplateAttrFile = NetworkUtil.downloadFile(
				HPSchoolInteractActivity.this,
				uishowResponse.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(HPSchoolInteractActivity.this),
				sTemplateAttrFileName);

		boolean bResultTemplateDataFile = true;
		for (int i = 0; i < uishowResponse.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(
					HPSchoolInteractActivity.this,
					uishowResponse.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(
							HPSchoolInteractActivity.this),
					sTempDataFileNameList[i])) {
				bResultTemplateDataFile = false;
				break;
			}
		}

		// The temporary request record is written with all the paths whatever the download results
		// were. loadGeneralInfo later stores the cache duration for this request through
		// cacheRequestTemp.
		SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this).addRequestTemp(
				sUID, uishowRequest, sGeneralPath, sTemplateAttrPath,
				sTemplateDataPath, DateTimeUtil.getNowTime(), 0);

		return bResultGeneralFile && bResultTemplateAttrFile
				&& bResultTemplateDataFile;
	}

	// 加载csv文件中的基础信息
	private void loadGeneralInfo() {
		// Scans every general CSV row, and when a key repeats the last value wins. Example: value
		// 7 with unit 天 (day) gives 7 × 24 × 60 × 60 = 604800 seconds; any other unit keeps the
		// number as seconds. A value that is not an integer makes parseInt throw. Without a
		// duration row nothing is stored, and the 1209600-second default stays only in the field.
		nCacheDuration = 1209600;// 默认缓存14天

		String sDurationValue = "";
		String sDurationUnit = "";
		GeneralCsvInfo info;

		for (int i = 0; i < generalList.size(); i++) {
			info = generalList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sDurationValue = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}

		if (!sDurationValue.equals("")) {
			// The flag limits the database write to one per load.
			if (!bCacheFile) {
				nCacheDuration = Integer.parseInt(sDurationValue);
				if (sDurationUnit.equals("天")) {
					nCacheDuration = nCacheDuration * 24 * 60 * 60;
				}
				bCacheFile = true;
				SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this)
						.cacheRequestTemp(uishowRequest, nCacheDuration);
			}
		}
	}

	// 内容块信息
	private void loadMainUIDataInfo() {
		// Clears every view and record from the previous layout before building. Without this,
		// stale views would stay in hmImageView and old carousels would stay in vpList.
		imageUrlList.clear();
		hmImageView.clear();
		vpList.clear();
		lyTitleBar.removeAllViews();
		lyContent.removeAllViews();

		// Rows are numbered from 1. The area id of each row's first entry decides the row's kind,
		// and rows with no entries are skipped. Entries with a row number below 1 are never laid
		// out.
		int nMaxRow = getMaxRow();
		for (int i = 1; i <= nMaxRow; i++) {
			ArrayList<MainUIDataCsvInfo> oInfoList = getMainUIDataInfoList(i);
			if (oInfoList.size() > 0) {
				// Title bar entries go into the fixed lyTitleBar from the layout, not into the
				// scrolling content. Each entry takes its share of the width by its weight.
				if (oInfoList.get(0).getAreaId().equals("TITLE_BAR")) {
					for (int j = 0; j < oInfoList.size(); j++) {
						MainUIDataCsvInfo info = oInfoList.get(j);
						// ************* 标题栏Begin *************//
						NorbemexImageView imgTitle = new NorbemexImageView(this);
						LinearLayout.LayoutParams lpImageView = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT, info.getWidthWeight());
						imgTitle.setLayoutParams(lpImageView);
						imgTitle.setBackgroundColor(getResources().getColor(
								R.color.white_FFFFFF));
						imgTitle.setScaleType(ScaleType.FIT_XY);
						imgTitle.setAutoSize(1);
						imgTitle.setAutoWidth(info.getImageWidth());
						imgTitle.setAutoHeight(info.getImageHeight());
						lyTitleBar.addView(imgTitle);
						imgTitle.setOnClickListener(new NorbemexOnClickListener(info.getCommand(), info.getAction(),
										info.getParameter()));
						hmImageView.put(imgTitle, info.getImageUrl());
						if (!imageUrlList.contains(info.getImageUrl())) {
							imageUrlList.add(info.getImageUrl());
						}
						// ************* 标题栏End *************//
					}
				} else if (oInfoList.get(0).getAreaId().equals("BOTTOM_BAR")) {
					for (int j = 0; j < oInfoList.size(); j++) {
						MainUIDataCsvInfo info = oInfoList.get(j);
						NorbemexImageView imgBottom = new NorbemexImageView(this);
						LinearLayout.LayoutParams lpImageView = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT, info.getWidthWeight());
						imgBottom.setLayoutParams(lpImageView);
						imgBottom.setBackgroundColor(getResources().getColor(
								R.color.white_FFFFFF));
						imgBottom.setScaleType(ScaleType.FIT_XY);
						imgBottom.setAutoSize(1);
						imgBottom.setAutoWidth(info.getImageWidth());
						imgBottom.setAutoHeight(info.getImageHeight());
						imgBottom.setOnClickListener(new NorbemexOnClickListener(info.getCommand(), info.getAction(),
										info.getParameter()));
						hmImageView.put(imgBottom, info.getImageUrl());
						if (!imageUrlList.contains(info.getImageUrl())) {
							imageUrlList.add(info.getImageUrl());
						}
					}
				} else if (oInfoList.get(0).getAreaId().equals("AD_BAR")) {
					// A carousel row: a RelativeLayout stacks the pager and a row of page dots
					// anchored to its bottom, with 7 dp of bottom padding.
					RelativeLayout lyPageTitle = new RelativeLayout(this);
					LinearLayout.LayoutParams lpRelativeLayout = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lyPageTitle.setLayoutParams(lpRelativeLayout);
					lyContent.addView(lyPageTitle);

					NorbemexViewPager vpTitle = new NorbemexViewPager(this);
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					// The pager keeps the first entry's aspect ratio at full screen width.
					// Example: widthPixels 1080 and an image of 640 × 300 give 1080 × 300 / 640 =
					// 506.25, truncated to 506 pixels. The float cast comes first, so the division
					// is not integer division.
					float fHeight = (float) dm.widthPixels
							* oInfoList.get(0).getImageHeight()
							/ oInfoList.get(0).getImageWidth();
					RelativeLayout.LayoutParams lpViewPage = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, (int) fHeight);
					vpTitle.setLayoutParams(lpViewPage);
					lyPageTitle.addView(vpTitle);
					vpList.add(vpTitle);

					LinearLayout lyPage = new LinearLayout(this);
					RelativeLayout.LayoutParams lpLayout = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lpLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					lyPage.setLayoutParams(lpLayout);
					lyPage.setPadding(0, 0, 0,
							NorbemexAppUtil.dpTopx(this, 7));
					lyPage.setGravity(Gravity.CENTER);
					lyPage.setOrientation(LinearLayout.HORIZONTAL);
					lyPageTitle.addView(lyPage);
					ArrayList<View> viewList = new ArrayList<View>();

					for (int j = 0; j < oInfoList.size(); j++) {
						MainUIDataCsvInfo info = oInfoList.get(j);
						NorbemexImageView imgTitle = new NorbemexImageView(this);
						LinearLayout.LayoutParams lpImageView = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT, info.getWidthWeight());
						imgTitle.setLayoutParams(lpImageView);
						imgTitle.setBackgroundColor(getResources().getColor(
								R.color.white_FFFFFF));
						imgTitle.setAutoSize(1);
						imgTitle.setAutoWidth(info.getImageWidth());
						imgTitle.setAutoHeight(info.getImageHeight());
						imgTitle.setOnClickListener(new NorbemexOnClickListener(info.getCommand(), info.getAction(),
										info.getParameter()));
						viewList.add(imgTitle);
						hmImageView.put(imgTitle, info.getImageUrl());
						if (!imageUrlList.contains(info.getImageUrl())) {
							imageUrlList.add(info.getImageUrl());
						}

						// Each page gets an 8 dp dot with 3 dp side margins. The dot's tag stores
						// the page index that NorbemexOnPageChangeListener compares against.
						ImageView imgPage = new ImageView(this);
						LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(
								NorbemexAppUtil.dpTopx(this, 8),
								NorbemexAppUtil.dpTopx(this, 8));
						lyParams.setMargins(NorbemexAppUtil.dpTopx(this, 3), 0,
								NorbemexAppUtil.dpTopx(this, 3), 0);
						imgPage.setLayoutParams(lyParams);

						if (j == 0) {
							imgPage.setImageResource(R.drawable.page_current);
						} else {
							imgPage.setImageResource(R.drawable.page_normal);
						}
						imgPage.setTag(j);
						lyPage.addView(imgPage);
					}
					NorbemexPagerAdapter adpPageTitle = new NorbemexPagerAdapter(viewList, true);
					vpTitle.setOnPageChangeListener(new NorbemexOnPageChangeListener(lyPage));
					vpTitle.setAdapter(adpPageTitle);
					// Example: with three pages the pager starts at item 3000, and 3000 % 3 = 0,
					// so it lines up with the first dot, already marked current. With one page the
					// dots are hidden, and looping and sliding are turned off.
					if (((NorbemexPagerAdapter) vpTitle.getAdapter()) 
							.getItemCount() > 1) {
						vpTitle.setCurrentItem(viewList.size() * 1000);
						vpTitle.startSwitchImage();
					} else {
						lyPage.setVisibility(View.GONE);
						adpPageTitle.setLoopSwitch(false);
						vpTitle.setCanSlide(false);
					}
				} else if (oInfoList.get(0).getAreaId()
						.equals("TRANS_AD_BAR")) {
					// This variant takes its size from entry 1 and builds pages from index 1
					// onward, so the row needs at least two entries. Entry 0 is not shown as a
					// page.
					RelativeLayout lyPageTitle = new RelativeLayout(this);
					LinearLayout.LayoutParams lpRelativeLayout = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lyPageTitle.setLayoutParams(lpRelativeLayout);
					lyContent.addView(lyPageTitle);

					NorbemexViewPager vpTitle = new NorbemexViewPager(this);
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					float fHeight = (float) dm.widthPixels
							* oInfoList.get(1).getImageHeight()
							/ oInfoList.get(1).getImageWidth();
					RelativeLayout.LayoutParams lpViewPage = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, (int) fHeight);
					vpTitle.setLayoutParams(lpViewPage);
					lyPageTitle.addView(vpTitle);
					vpList.add(vpTitle);

					LinearLayout lyPage = new LinearLayout(this);
					RelativeLayout.LayoutParams lpLayout = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lpLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					lyPage.setLayoutParams(lpLayout);
					lyPage.setPadding(0, 0, 0,
							NorbemexAppUtil.dpTopx(this, 7));
					lyPage.setGravity(Gravity.CENTER);
					lyPage.setOrientation(LinearLayout.HORIZONTAL);
					lyPageTitle.addView(lyPage);
					ArrayList<View> viewList = new ArrayList<View>();

					for (int j = 1; j < oInfoList.size(); j++) {
						MainUIDataCsvInfo info = oInfoList.get(j);
						NorbemexImageView imgTitle = new NorbemexImageView(this);
						LinearLayout.LayoutParams lpImageView = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT, info.getWidthWeight());
						imgTitle.setLayoutParams(lpImageView);
						imgTitle.setBackgroundColor(getResources().getColor(
								R.color.white_FFFFFF));
						imgTitle.setAutoSize(1);
						imgTitle.setAutoWidth(info.getImageWidth());
						imgTitle.setAutoHeight(info.getImageHeight());
						imgTitle.setOnClickListener(new NorbemexOnClickListener(info.getCommand(), info.getAction(),
										info.getParameter()));
						viewList.add(imgTitle);
						hmImageView.put(imgTitle, info.getImageUrl());
						if (!imageUrlList.contains(info.getImageUrl())) {
							imageUrlList.add(info.getImageUrl());
						}

						ImageView imgPage = new ImageView(this);
						LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(
								NorbemexAppUtil.dpTopx(this, 8),
								NorbemexAppUtil.dpTopx(this, 8));
						lyParams.setMargins(NorbemexAppUtil.dpTopx(this, 3), 0,
								NorbemexAppUtil.dpTopx(this, 3), 0);
						imgPage.setLayoutParams(lyParams);

						if (j == 0) {
							imgPage.setImageResource(R.drawable.page_current);
						} else {
							imgPage.setImageResource(R.drawable.page_normal);
						}
						imgPage.setTag(j);
						lyPage.addView(imgPage);
					}
					NorbemexPagerAdapter adpPageTitle = new NorbemexPagerAdapter(viewList, true);
					vpTitle.setOnPageChangeListener(new NorbemexOnPageChangeListener(lyPage));
					vpTitle.setAdapter(adpPageTitle);
					if (((NorbemexPagerAdapter) vpTitle.getAdapter())
							.getItemCount() > 1) {
						vpTitle.setCurrentItem(viewList.size() * 1000);
						vpTitle.startSwitchImage();
					} else {
						lyPage.setVisibility(View.GONE);
						adpPageTitle.setLoopSwitch(false);
						vpTitle.setCanSlide(false);
					}
				} else {
					// Any other area id becomes a horizontal row. Width 0 with a weight gives each
					// image its weight's share of the row; for example, weights 1 and 2 give one
					// third and two thirds.
					LinearLayout lyLayout = new LinearLayout(this);
					LinearLayout.LayoutParams lpRelativeLayout = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lyLayout.setLayoutParams(lpRelativeLayout);
					lyLayout.setOrientation(LinearLayout.HORIZONTAL);
					lyContent.addView(lyLayout);

					for (int k = 0; k < oInfoList.size(); k++) {
						MainUIDataCsvInfo info = oInfoList.get(k);
						NorbemexImageView imgTitle = new NorbemexImageView(this);
						LinearLayout.LayoutParams lpImageView = new LinearLayout.LayoutParams(
								0, LayoutParams.WRAP_CONTENT,
								info.getWidthWeight());
						imgTitle.setLayoutParams(lpImageView);
						imgTitle.setScaleType(ScaleType.FIT_XY);
						imgTitle.setAutoSize(1);
						imgTitle.setAutoWidth(info.getImageWidth());
						imgTitle.setAutoHeight(info.getImageHeight());
						lyLayout.addView(imgTitle);
						imgTitle.setOnClickListener(new NorbemexOnClickListener(info.getCommand(), info.getAction(),
										info.getParameter()));
						hmImageView.put(imgTitle, info.getImageUrl());
						if (!imageUrlList.contains(info.getImageUrl())) {
							imageUrlList.add(info.getImageUrl());
						}
					}
				}
			}
		}

		// 下载图片
		imageDownloadTask = new ImageDownLoadTask();
		// Image downloads start only after every view is registered, because the task reads
		// imageUrlList and hmImageView.
		imageDownloadTask.execute();
	}

	// 下载图片并更新控件
	private class ImageDownLoadTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Goes through the distinct URLs in order. A URL whose cached file is known and still
		 * exists is used directly. Otherwise the image is downloaded under a new random name that
		 * keeps the URL's extension, with up to three tries. A successful download is recorded
		 * with an expiry 1209600 seconds ahead, and each ready file is passed to onProgressUpdate
		 * as (url, path, null). A URL that fails all three tries is skipped, and its views get no
		 * image.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			
			for (int i = 0; i < imageUrlList.size(); i++) {
				if (isCancelled()) {
					break;
				}
				String key = imageUrlList.get(i);
				String imgPath = SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this).getImageCachePath(key);
				if (imgPath.equals("") || !NorbemexFileUtil.fileIsExists(imgPath)) {
					if (!isCancelled()) {
						String sUID = UUID.randomUUID().toString();
						String sImageFileName = "image_" + sUID + "."
								+ NorbemexFileUtil.getExtensionName(key);
						// The full save path is built here for the database record; downloadFile
						// itself is given the directory and the file name separately.
						String imgSavePath = ConstantUtil.getImageCachePath(HPSchoolInteractActivity.this) + sImageFileName;
						// 最多尝试下载3次
						boolean flag = false;
						for (int j = 1; j<=3; j++) {
							if (isCancelled()) {
								return null;
							}
							flag = NetworkUtil.downloadFile(HPSchoolInteractActivity.this,
									key, ConstantUtil.getImageCachePath(HPSchoolInteractActivity.this),
									sImageFileName);
							if (flag) {
								break;
							}
						}
						if (flag) {
							if (!isCancelled()) {
								SQLiteDBUtil.getInstance(HPSchoolInteractActivity.this)
								        .addImageCache(
								        		key,
								        		imgSavePath,
								        		DateTimeUtil
														.addSeconds(
																DateTimeUtil.getNowTime(),
																1209600));// 缓存14天
								publishProgress(key, imgSavePath, null);
							} else {
								return null;
							}
						}
					} else {
						return null;
					}
				} else {
					if (isCancelled()) {
						return null;
					}
					publishProgress(key, imgPath, null);
				}
			}

			return null;
		}

		/**
		 * Runs on the UI thread. A non-null third value would be shown as a toast, but every
		 * publishProgress call in this task passes null. Every view mapped to the arriving URL
		 * gets the decoded bitmap, so one download fills all views sharing an image. Decode errors
		 * are swallowed and leave the view unchanged.
		 */
		@Override
		protected void onProgressUpdate(Object... values) {
			if (values[2] != null) {
				Toast.makeText(HPSchoolInteractActivity.this, String.valueOf(values[2]),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (values[0] == null) {
				return;
			}

			if (values[1] == null) {
				return;
			}

			Iterator<Map.Entry<NorbemexImageView, String>> iter = hmImageView
					.entrySet().iterator();
			while (iter.hasNext()) {
				if (isCancelled()) {
					return;
				}
				Map.Entry<NorbemexImageView, String> entry = iter.next();

				if (entry.getValue().equals(String.valueOf(values[0]))) {
					try {
						Bitmap tBitmap = BitmapFactory.decodeFile(String
								.valueOf(values[1]));
						entry.getKey().setImageBitmap(tBitmap);
					} catch (Exception ex) {

					}
				}
			}
		}
	}

	// 判断两个MainUIDataCsvInfo列表是否相同
	private boolean isSameMainUIDataList(ArrayList<MainUIDataCsvInfo> list1,
			ArrayList<MainUIDataCsvInfo> list2) {
		// Compares the lists entry by entry and in order, over the text fields and the numeric
		// layout fields. A null list counts as different, and two empty lists count as equal. The
		// same entries in a new order count as a change.
		boolean isSame = true;
		if (list1 == null || list2 == null) {
			isSame = false;
		} else if (list1.size() != list2.size()) {
			isSame = false;
		} else {
			MainUIDataCsvInfo info1;
			MainUIDataCsvInfo info2;
			if (list1.size() > 0) {
				for (int i = 0; i < list1.size(); i++) {
					info1 = list1.get(i);
					info2 = list2.get(i);
					if (!info1.getAction().equals(info2.getAction())
							|| !info1.getAreaId().equals(info2.getAreaId())
							|| !info1.getCommand().equals(info2.getCommand())
							|| !info1.getImageUrl().equals(info2.getImageUrl())
							|| !info1.getParameter().equals(info2.getParameter())
							|| info1.getColNumber() != info2.getColNumber()
							|| info1.getImageHeight() != info2.getImageHeight()
							|| info1.getImageWidth() != info2.getImageWidth()
							|| info1.getRowNumber() != info2.getRowNumber()
							|| info1.getWidthWeight() != info2.getWidthWeight()) {
						isSame = false;
						break;
					}
				}
			}
		}
		return isSame;
	}

	// 获取最大行号
	private int getMaxRow() {
		// Returns 0 for a null or empty list, so the layout loops build no rows.
		int nMaxRow = 0;
		if (mainUIDataList == null) {
			return nMaxRow;
		}
		for (int i = 0; i < mainUIDataList.size(); i++) {
			MainUIDataCsvInfo info = mainUIDataList.get(i);
			if (info.getRowNumber() > nMaxRow) {
				nMaxRow = info.getRowNumber();
			}
		}
		return nMaxRow;
	}

	private void showCacheContent() {
		// Only starts a LoadNewContentTask; the page appears once that task finishes.
		loadContentTask = new LoadNewContentTask();
		loadContentTask.execute();
	}

	// 使用assets中的图片加载默认内容块
	private void loadDefaultMainUIDataInfo() {
		// Builds the same row kinds as loadMainUIDataInfo, but loads every image synchronously
		// from the app assets through SetNorbemexImageView. No download task is started.
		imageUrlList.clear();
		hmImageView.clear();
		vpList.clear();
		lyTitleBar.removeAllViews();
		lyContent.removeAllViews();
		imgUserAccount = null;

		int nMaxRow = getMaxRow();
		for (int i = 1; i <= nMaxRow; i++) {
			ArrayList<MainUIDataCsvInfo> oInfoList = getMainUIDataInfoList(i);
			if (oInfoList.size() > 0) {
				if (oInfoList.get(0).getAreaId().equals("TITLE_BAR")) {
					for (int j = 0; j < oInfoList.size(); j++) {
						MainUIDataCsvInfo info = oInfoList.get(j);
						// ************* 标题栏Begin *************//
						NorbemexImageView imgTitle = new NorbemexImageView(this);
						SetNorbemexImageView(imgTitle, info);
						lyTitleBar.addView(imgTitle);
						// ************* 标题栏End *************//
					}
				} else if (oInfoList.get(0).getAreaId().equals("BOTTOM_BAR")) {
					for (int j = 0; j < oInfoList.size(); j++) {
						MainUIDataCsvInfo info = oInfoList.get(j);
						NorbemexImageView imgBottom = new NorbemexImageView(this);
						SetNorbemexImageView(imgBottom, info);
					}
				} else if (oInfoList.get(0).getAreaId().equals("AD_BAR")) {
					RelativeLayout lyPageTitle = new RelativeLayout(this);
					LinearLayout.LayoutParams lpRelativeLayout = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lyPageTitle.setLayoutParams(lpRelativeLayout);
					lyContent.addView(lyPageTitle);

					NorbemexViewPager vpTitle = new NorbemexViewPager(this);
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					float fHeight = (float) dm.widthPixels
							* oInfoList.get(0).getImageHeight()
							/ oInfoList.get(0).getImageWidth();
					RelativeLayout.LayoutParams lpViewPage = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, (int) fHeight);
					vpTitle.setLayoutParams(lpViewPage);
					lyPageTitle.addView(vpTitle);
					vpList.add(vpTitle);

					LinearLayout lyPage = new LinearLayout(this);
					RelativeLayout.LayoutParams lpLayout = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lpLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					lyPage.setLayoutParams(lpLayout);
					lyPage.setPadding(0, 0, 0,
							NorbemexAppUtil.dpTopx(this, 7));
					lyPage.setGravity(Gravity.CENTER);
					lyPage.setOrientation(LinearLayout.HORIZONTAL);
					lyPageTitle.addView(lyPage);
					ArrayList<View> viewList = new ArrayList<View>();

					for (int j = 0; j < oInfoList.size(); j++) {
						MainUIDataCsvInfo info = oInfoList.get(j);
						NorbemexImageView imgTitle = new NorbemexImageView(this);
						SetNorbemexImageView(imgTitle, info);
						viewList.add(imgTitle);

						ImageView imgPage = new ImageView(this);
						LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(
								NorbemexAppUtil.dpTopx(this, 8),
								NorbemexAppUtil.dpTopx(this, 8));
						lyParams.setMargins(NorbemexAppUtil.dpTopx(this, 3), 0,
								NorbemexAppUtil.dpTopx(this, 3), 0);
						imgPage.setLayoutParams(lyParams);

						if (j == 0) {
							imgPage.setImageResource(R.drawable.page_current);
						} else {
							imgPage.setImageResource(R.drawable.page_normal);
						}
						imgPage.setTag(j);
						lyPage.addView(imgPage);
					}
					NorbemexPagerAdapter adpPageTitle = new NorbemexPagerAdapter(viewList, true);
					vpTitle.setAdapter(adpPageTitle);
					vpTitle.setOnPageChangeListener(new NorbemexOnPageChangeListener(lyPage));
					if (((NorbemexPagerAdapter) vpTitle.getAdapter())
							.getItemCount() > 1) {
						vpTitle.setCurrentItem(viewList.size() * 1000);
						vpTitle.startSwitchImage();
					} else {
						lyPage.setVisibility(View.GONE);
						adpPageTitle.setLoopSwitch(false);
						vpTitle.setCanSlide(false);
					}
				} else if (oInfoList.get(0).getAreaId()
						.equals("TRANS_AD_BAR")) {
					RelativeLayout lyPageTitle = new RelativeLayout(this);
					LinearLayout.LayoutParams lpRelativeLayout = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lyPageTitle.setLayoutParams(lpRelativeLayout);
					lyContent.addView(lyPageTitle);

					NorbemexViewPager vpTitle = new NorbemexViewPager(this);
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					float fHeight = (float) dm.widthPixels
							* oInfoList.get(1).getImageHeight()
							/ oInfoList.get(1).getImageWidth();
					RelativeLayout.LayoutParams lpViewPage = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, (int) fHeight);
					vpTitle.setLayoutParams(lpViewPage);
					lyPageTitle.addView(vpTitle);
					vpList.add(vpTitle);

					LinearLayout lyPage = new LinearLayout(this);
					RelativeLayout.LayoutParams lpLayout = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lpLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					lyPage.setLayoutParams(lpLayout);
					lyPage.setPadding(0, 0, 0,
							NorbemexAppUtil.dpTopx(this, 7));
					lyPage.setGravity(Gravity.CENTER);
					lyPage.setOrientation(LinearLayout.HORIZONTAL);
					lyPageTitle.addView(lyPage);
					ArrayList<View> viewList = new ArrayList<View>();

					// Here every entry except the last becomes a page. The last entry is laid over
					// the carousel at alpha 180 of 255, about 70 percent opaque. The height still
					// comes from entry 1, so the row needs at least two entries.
					for (int j = 0; j < oInfoList.size() - 1; j++) {
						MainUIDataCsvInfo info = oInfoList.get(j);
						NorbemexImageView imgTitle = new NorbemexImageView(this);
						SetNorbemexImageView(imgTitle, info);
						viewList.add(imgTitle);

						ImageView imgPage = new ImageView(this);
						LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(
								NorbemexAppUtil.dpTopx(this, 8),
								NorbemexAppUtil.dpTopx(this, 8));
						lyParams.setMargins(NorbemexAppUtil.dpTopx(this, 3), 0,
								NorbemexAppUtil.dpTopx(this, 3), 0);
						imgPage.setLayoutParams(lyParams);

						if (j == 0) {
							imgPage.setImageResource(R.drawable.page_current);
						} else {
							imgPage.setImageResource(R.drawable.page_normal);
						}
						imgPage.setTag(j);
						lyPage.addView(imgPage);
					}
					NorbemexPagerAdapter adpPageTitle = new NorbemexPagerAdapter(viewList, true);
					vpTitle.setAdapter(adpPageTitle);
					vpTitle.setOnPageChangeListener(new NorbemexOnPageChangeListener(lyPage));
					if (((NorbemexPagerAdapter) vpTitle.getAdapter())
							.getItemCount() > 1) {
						vpTitle.setCurrentItem(viewList.size() * 1000);
						vpTitle.startSwitchImage();
					} else {
						lyPage.setVisibility(View.GONE);
						adpPageTitle.setLoopSwitch(false);
						vpTitle.setCanSlide(false);
					}

					// 最后一项作为半透明图层覆盖在轮播图上
					NorbemexImageView imgTitle = new NorbemexImageView(this);
					SetNorbemexImageView(imgTitle, oInfoList.get(oInfoList.size() - 1));
					imgTitle.setAlpha(180);
					lyPageTitle.addView(imgTitle);
				} else {
					LinearLayout lyLayout = new LinearLayout(this);
					LinearLayout.LayoutParams lpRelativeLayout = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lyLayout.setLayoutParams(lpRelativeLayout);
					lyLayout.setOrientation(LinearLayout.HORIZONTAL);
					lyContent.addView(lyLayout);

					for (int k = 0; k < oInfoList.size(); k++) {
						MainUIDataCsvInfo info = oInfoList.get(k);
						NorbemexImageView imgTitle = new NorbemexImageView(this);
						SetNorbemexImageView(imgTitle, info);
						lyLayout.addView(imgTitle);
					}
				}
			}
		}
	}

	/**
	 * Applies the shared sizing, scale type and click handling, then treats the image URL as a
	 * path inside the assets folder. If the asset cannot be opened or decoded, the exception is
	 * ignored and the view stays empty.
	 */
	public void SetNorbemexImageView(NorbemexImageView tImgView,
			MainUIDataCsvInfo info) {
		LinearLayout.LayoutParams lpImageView = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				info.getWidthWeight());
		tImgView.setLayoutParams(lpImageView);
		tImgView.setScaleType(ScaleType.FIT_XY);
		tImgView.setAutoSize(1);
		tImgView.setAutoWidth(info.getImageWidth());
		tImgView.setAutoHeight(info.getImageHeight());
		tImgView.setOnClickListener(new NorbemexOnClickListener(info.getCommand(), info.getAction(),
						info.getParameter()));
		try {
			InputStream inputStream = getAssets().open(info.getImageUrl());
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			tImgView.setImageBitmap(bitmap);
		} catch (Exception ex) {

		}

	}

	/**
	 * Collects one row's entries in list order, which is the left-to-right order used when
	 * building. It scans the whole list on every call and needs mainUIDataList to be non-null.
	 */
	private ArrayList<MainUIDataCsvInfo> getMainUIDataInfoList(int nRowNumber) {
		ArrayList<MainUIDataCsvInfo> oInfoList = new ArrayList<MainUIDataCsvInfo>();
		for (int i = 0; i < mainUIDataList.size(); i++) {
			MainUIDataCsvInfo info = mainUIDataList.get(i);
			if (info.getRowNumber() == nRowNumber) {
				oInfoList.add(info);
			}
		}
		return oInfoList;
	}

	/**
	 * Created on the UI thread in onCreate, so messages sent from background tasks are handled
	 * there and may update the dialog. Codes: 0 starts an upgrade check, 2 shows the upgrade
	 * dialog, 4 shows the download as complete, 5 updates progress, 6 reports a failed download
	 * and 7 reports missing external storage. After 6 and 7 the user can retry or cancel.
	 */
	@SuppressLint("HandlerLeak")
	private class NorbemexUIHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// sCheckTime is refreshed again when the check actually starts.
				sCheckTime = DateTimeUtil.getNowMsTime();
				checkTask = new CheckVersionTask();
				checkTask.execute();
				break;
			case 2:
				dialog = new DialogUtil.UpgradeDialog(HPSchoolInteractActivity.this);
				// The detail text uses <br/> line breaks. The update notes are added only when the
				// response has any.
				String sDetail = "最新版本：<br/>" + response.getAppVersion();
				if (!response.getAppDetail().equals("")) {
					sDetail = sDetail + "<br/><br/>更新内容：<br/>"
							+ response.getAppDetail();
				}
				dialog.setUpgradeDetail(sDetail);
				// For a forced upgrade the cancel button is relabelled to exit the app, which
				// matches what btnDealLater and onCancel do in that case.
				if (response.getUpgradeStyle().toString().equals("force")) {
					dialog.setCancelButtonText(getResources().getString(
							R.string.upgrade_dialog_exit_app));
				}
				dialog.setOkClickListener(HPSchoolInteractActivity.this);
				dialog.setCancelClickListener(HPSchoolInteractActivity.this);
				dialog.setOnCancelListener(HPSchoolInteractActivity.this);
				dialog.show();
				break;
			case 4:
				dialog.setProgressText("下载完成(100.0%)");
				dialog.setProgress(dialog.getProgressMax());
				break;
			case 5:
				// Progress at or past the maximum is turned into message 4, so the final text
				// reads complete instead of a percentage.
				if (nProgerss >= dialog.getProgressMax()) {
					handler.sendEmptyMessage(4);
				} else {
					dialog.setProgressText("正在下载：" + sProgress);
					dialog.setProgress(nProgerss);
				}
				break;
			case 6:
				dialog.setProgressText("下载失败，请重试！");
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_download_now));
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				break;
			case 7:
				dialog.setProgressText("下载失败：当前SD卡不可用或不存在SD卡！");
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_download_now));
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends device and network details in an AppStartupRequest and stores the parsed reply in the
	 * shared response field. onPostExecute then decides whether to show the upgrade dialog.
	 */
	private class CheckVersionTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			AppStartupRequest request = new AppStartupRequest();
			// IS_NEW_TERMINAL defaults to true, so the new-terminal flag is sent until a non-null
			// response has been received once. After that the preference is set to false below.
			if (setting.getBoolean("IS_NEW_TERMINAL", true)) {
				request.setIsNewTerminal(true);
			}
			if (isCancelled()) {
				return null;
			} else {
				// The device values come from DeviceUtil. The current APN is added only when
				// NorbemexApnUtil returns one.
				request.setIMEI(DeviceUtil.getPhoneIMEI(HPSchoolInteractActivity.this));
				request.setIMSI(DeviceUtil.getPhoneIMSI(HPSchoolInteractActivity.this));
				request.setAppVersion(DeviceUtil.getAppVersion(HPSchoolInteractActivity.this));
				request.setClientOS("Android");
				request.setOSVersion(DeviceUtil.getSDKVersion());
				request.setManufacturer(DeviceUtil.getManufacturer());
				request.setPhoneModel(DeviceUtil.getPhoneModel());
				request.setResolution(DeviceUtil.getResolution(HPSchoolInteractActivity.this));
				request.setGeneration(DeviceUtil.getGeneration(HPSchoolInteractActivity.this));
				request.setNetworkType(DeviceUtil.getNetworkType(HPSchoolInteractActivity.this));
				request.setOperatorName(DeviceUtil.getOperatorName(HPSchoolInteractActivity.this));
				request.setPhoneType(DeviceUtil.getPhoneType(HPSchoolInteractActivity.this));
				request.setRoamingStatus(DeviceUtil.getRoamingStatus(HPSchoolInteractActivity.this));

				ApnInfo info = NorbemexApnUtil.getPreferApn(HPSchoolInteractActivity.this);
				if (info != null) {
					request.setCurrentApn(info.getApn());
				}

				if (isCancelled()) {
					return null;
				} else {
					String sNetworkType = DeviceUtil.getConnectNetwork(HPSchoolInteractActivity.this);
					// Wi-Fi use is flagged only when DeviceUtil reports exactly "WiFi".
					if (sNetworkType.equals("WiFi")) {
						request.setUsingWifi(true);
					} else {
						request.setUsingWifi(false);
					}

					if (isCancelled()) {
						return null;
					} else {
						String sUpgradeResponse = "";
						// The service URL is looked up by transaction code with an empty action. A
						// redirect is handled as in LoadNewContentTask: the new URL is saved and
						// posted to once.
						String sServiceUrl = NetworkUtil.getServiceUrl(
								HPSchoolInteractActivity.this,
								request.getTransCode(), "");
						if (!sServiceUrl.equals("")) {
							sUpgradeResponse = NetworkUtil.getPostResponse(
									HPSchoolInteractActivity.this, sServiceUrl,
									request.toXMLString(
											HPSchoolInteractActivity.this),1000,1500);
							BaseResponse bResponse = XMLHandlerUtil
									.getBaseResponse(sUpgradeResponse);
							if (bResponse != null) {
								if (!bResponse.getRedirectUrl().equals("")) {
									sServiceUrl = bResponse.getRedirectUrl();
									NetworkUtil.setServiceUrl(
											HPSchoolInteractActivity.this,
											request.getTransCode(), "",
											sServiceUrl);
									sUpgradeResponse = NetworkUtil
											.getPostResponse(
													HPSchoolInteractActivity.this,
													sServiceUrl,
													request.toXMLString(HPSchoolInteractActivity.this),1000,1500);
								}
							}

							response = XMLHandlerUtil
									.getUpgradeResponse(sUpgradeResponse);
						}

						// A MAC address sent by the server replaces the stored one, and the
						// new-terminal flag is cleared with a synchronous commit.
						if (response != null && !isCancelled()) {
							if (!response.getNewMacAddress().equals("")) {
								DeviceUtil.setMacAddress(
										HPSchoolInteractActivity.this,
										response.getNewMacAddress());
							}
							SharedPreferences.Editor editor = setting.edit();
							editor.putBoolean("IS_NEW_TERMINAL", false);
							editor.commit();
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (!isCancelled()) {
				if (response != null) {
					// None means no upgrade. A forced upgrade shows the dialog every time. Any
					// other style shows it only while the running version differs from
					// UPGRADE_VERSION and fewer than three hints have been given. Example: stored
					// counts 0, 1 and 2 each lead to a hint and are raised to 1, 2 and 3; at 3 no
					// further hint appears.
					if (response.getUpgradeStyle() != NorbemexEnumUtil.UpgradeStyle.None) {
						if (response.getUpgradeStyle().toString()
								.equals("force")) {
							handler.sendEmptyMessage(2);
						} else {
							// 非强制升级最多提示3次
							String sUpgradeVersion = setting.getString("UPGRADE_VERSION", "");
							upgradeHintTime = setting.getInt("UPGRADE_HINT_TIME", 0);
							if (!DeviceUtil.getAppVersion(HPSchoolInteractActivity.this).equals(sUpgradeVersion) && upgradeHintTime < 3) {
								SharedPreferences.Editor editor = setting.edit();
								editor.putInt("UPGRADE_HINT_TIME", ++upgradeHintTime);
								editor.commit();
								handler.sendEmptyMessage(2);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Downloads the new package into the download folder on the background thread, reports through
	 * handler messages 4 to 7, and offers to install it when done. The file reaches onPostExecute
	 * through the fileApk field, not through the task result.
	 */
	private class DownloadApkTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			if (!isCancelled()) {
				fileApk = downloadApkFile();
			}
			return null;
		}

		private File downloadApkFile() {
			File tempFile = null;
			// External storage must be mounted. Otherwise message 7 is sent and null is returned.
			String sSDPath = Environment.getExternalStorageState();
			if (isCancelled()) {
				return tempFile;
			}
			if (sSDPath.equals(Environment.MEDIA_MOUNTED)) {
				try {
					if (isCancelled()) {
						return tempFile;
					}

					File fileDirectory = new File(ConstantUtil.getNewApplicationDownloadPath(HPSchoolInteractActivity.this));
					if (!fileDirectory.exists()) {
						fileDirectory.mkdirs();
					}

					// 已下载过相同版本的安装包则直接使用
					String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());
					tempFile = new File(ConstantUtil.getNewApplicationDownloadPath(HPSchoolInteractActivity.this) + sFileName);
					// A file already at the name that NorbemexFileUtil.getFileName gives for the
					// URL is reused only if compareApkFile finds this app's package name and the
					// advertised version in it. Otherwise the package is downloaded again.
					if (tempFile.exists() && compareApkFile(tempFile.getPath(), response.getAppVersion(), HPSchoolInteractActivity.this.getPackageName())) {
						handler.sendEmptyMessage(4);
						return tempFile;
					}

					URL url = null;
					String sApkUrl = NetworkUtil.encodeDownloadUrl(response.getAppUrl());
					url = new URL(sApkUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(10000);

					// 取得下载apk的大小
					int nTotalSize = conn.getContentLength();
					// The content length becomes the dialog's progress maximum, which message 5
					// compares against.
					dialog.setProgressMax(nTotalSize);
					if (isCancelled()) {
						return null;
					}

					InputStream is = conn.getInputStream();
					if (isCancelled()) {
						is.close();
						return null;
					}

					// The old file is deleted before writing, so a mismatched or partial package
					// is replaced rather than appended to.
					tempFile.delete();
					FileOutputStream fos = new FileOutputStream(tempFile);
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					nProgerss = 0;

					int size;
					while ((size = bis.read(buffer)) != -1) {
						if (isCancelled()) {
							break;
						}
						fos.write(buffer, 0, size);
						nProgerss += size;
						// Example: 512000 of 2048000 bytes gives 512000 / 2048000 × 100 = 25.0,
						// shown as 25.0%. A message 5 is sent after every chunk of up to 1024
						// bytes.
						sProgress = String.format("%2.1f", (float) nProgerss
								/ (float) nTotalSize * 100)
								+ "%";
						handler.sendEmptyMessage(5);
					}
					// On cancellation the loop breaks and the streams are still closed. The partly
					// written file is then removed by the cancel-download branch in onClick.
					fos.close();
					bis.close();
					is.close();
				} catch (Exception e) {
					// The handler is copied into a local and checked because onDestroy sets the
					// field to null. Any error drops the file reference, so no install is offered.
					NorbemexUIHandler h = handler;
					if (h != null) {
						h.sendEmptyMessage(6);
					}
					tempFile = null;
				}
			} else {
				// SD卡不可用
				handler.sendEmptyMessage(7);
			}

			return tempFile;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread only after a download that was not cancelled. The dialog
			// becomes dismissible again; when a file exists, the OK button becomes the install
			// button and the installer opens.
			if (!isCancelled()) {
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				if (fileApk != null) {
					dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_install_new_version));
					installApk(fileApk);
				}
			}
		}
	}

	private boolean compareApkFile(String sFilePath, String sVersion, String sPackageName) {
		// Parses the archive through PackageManager without installing it. A file that cannot be
		// parsed, or any exception, counts as a mismatch.
		boolean isOK = true;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(sFilePath, PackageManager.GET_ACTIVITIES);
			if (info != null) {
				String sPName = info.packageName;
				String sApkVersion = info.versionName;
				if (!sPackageName.equals(sPName) || !sVersion.equals(sApkVersion)) {
					isOK = false;
				}
			} else {
				isOK = false;
			}
		} catch (Exception e) {
			isOK = false;
		}

		return isOK;
	}

	private void installApk(File mFile) {
		// Asks the system to view the file with the package-archive MIME type, which opens the
		// package installer.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(mFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Starts an upgrade check through handler message 0 once a day has passed since the last one,
	 * and reports the page start to StatService. Single-page carousels are skipped because their
	 * automatic switching was never started.
	 */
	@Override
	protected void onResume() {
		// 每隔一天检查一次版本
		if (sCheckTime.equals("")
				|| DateTimeUtil.getSeconds(sCheckTime,
				DateTimeUtil.getNowMsTime()) > 86400) {
			sCheckTime = DateTimeUtil.getNowMsTime();
			handler.sendEmptyMessage(0);
		}

		StatService.onPageStart(HPSchoolInteractActivity.this, "总体-首页界面");

		// 返回前台则恢复滚动图片
		for (int i = 0; i < vpList.size(); i++) {
			NorbemexViewPager tVP = vpList.get(i);
			if (((NorbemexPagerAdapter) tVP.getAdapter()).getItemCount() > 1) {
				tVP.stopSwitchImage();
				tVP.startSwitchImage();
			}
		}

		super.onResume();
	}

	/**
	 * Stops the automatic switching of the same carousels that onResume restarts. It also ends the
	 * StatService page record begun in onResume, under the same page name.
	 */
	@Override
	protected void onPause() {
		// **********自动切换轮廓主动停止**********
		for (int i = 0; i < vpList.size(); i++) {
			NorbemexViewPager tVP = vpList.get(i);
			if (((NorbemexPagerAdapter) tVP.getAdapter()).getItemCount() > 1) {
				tVP.stopSwitchImage();
			}
		}

		// 页面统计
		StatService.onPageEnd(HPSchoolInteractActivity.this, "总体-首页界面");
		super.onPause();
	}

	/**
	 * Cancels the upgrade tasks that touch the dialog and drops pending check messages. The
	 * handler field is then null, which the error path of DownloadApkTask checks for.
	 */
	@Override
	protected void onDestroy() {
		if (checkTask != null
				&& checkTask.getStatus() == AsyncTask.Status.RUNNING) {
			checkTask.cancel(true);
		}

		if (downloadTask != null
				&& downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadTask.cancel(true);
		}

		handler.removeMessages(0);
		handler = null;

		super.onDestroy();
	}

	/**
	 * Stores one entry's command, action and parameter when the view is built, so each tap sends
	 * that entry through handleCommand.
	 */
	private class NorbemexOnClickListener implements View.OnClickListener{
		private String command = "";
		private String action = "";
		private String parameter = "";
		
		public NorbemexOnClickListener(String command, String action, String parameter){
			this.command = command;
			this.action = action;
			this.parameter = parameter;
		}
		@Override
		public void onClick(View v) {
			handleCommand(command, action, parameter);
		}
	}
	/**
	 * Dispatches a command from a tapped image or from push data. Branches are tested in order and
	 * the first match wins. Most branches open their screen only when USER_HAS_LOGIN is true in
	 * the shared preferences, and open LoginTabActivity otherwise. A null or empty command does
	 * nothing.
	 */
	private void handleCommand(String command, String action, String parameter) {
		if (command == null || command.equals("")) {
			return;
		}

		if (command.equals("system_setting")) { //设置
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent startIntent = new Intent(
						HPSchoolInteractActivity.this,
						SettingActivity.class);
				startActivityForResult(startIntent, 0);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
		} else if (command.equals("ui_show")
				&& action.equals("jxt_notify_list")) {// 息校通-通知公告列表
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						NoticeList.class);
				startActivity(notifyIntent);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
		} else if (command.equals("ui_show")
				&& action.equals("jxt_leaspeech_list")) {// 息校通-留言列表
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LeaspeechListActivity.class);
				startActivity(notifyIntent);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
		} else if (command.equals("ui_show")
				&& action.equals("txt_train_list")) {// 口袋通-培训热身 txt_train_list
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						TrainListActivity.class);
				startActivity(notifyIntent);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
		} else if (command.equals("ui_show")
				&& action.equals("pxp_exam_list")) {// 口袋通-拍下分 pxp_exam_list
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						PXPExamListActivity.class);
				startActivity(notifyIntent);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
		} else if (command.equals("ui_show")
				&& action.equals("txt_wabook_list")) {// 口袋通-错题本 txt_wabook_list
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						TxtWabookListActivity.class);
				startActivity(notifyIntent);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
		} else if (command.equals("asaf_service")){// 校信通服务列表
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						AsafService.class);
				startActivity(notifyIntent);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
		} else if (command.equals("ui_show")
				&& action.equals("jxt_cphoto_album_list")) {// 息校通-班级相册
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						ClassAlbumActivity.class);
				startActivity(notifyIntent);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
		} else if (command.equals("ui_show")
				&& action.equals("wkx_lesson_list")) {// 口袋通-微课堂列表wkx_lesson_list
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						WeiKeListAcitivity.class);
				startActivity(notifyIntent);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}

		} else if (command.equals("ui_show")
				&& action.equals("webcam_list")) {// 已登录时无操作
			if (!setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}

		} else if (command.equals("ui_show")
				&& action.equals("homepage_item_action")) {// 首页菜单项目
															// homepage_item_action
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent startIntent = new Intent();
				// The parameter must be an integer string; for example "3" passes 3 as flag_item.
				// Anything else makes parseInt throw NumberFormatException.
				int flag = Integer.parseInt(parameter);
				startIntent.putExtra("flag_item", flag);
				startIntent.setClass(HPSchoolInteractActivity.this,
						SubhomePageActivity.class);
				startActivityForResult(startIntent, 0);

			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}

		} else if (command.equals("ui_show")
				&& action.equals("clothes_vote_action")) {// 息校通-服装投票
															// clothes_vote_action
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent clothesVote = new Intent(
						HPSchoolInteractActivity.this,
						CommonWebViewActivity.class);
				clothesVote.putExtra("weburl", parameter);
				startActivity(clothesVote);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
		} else if (command.equals("ui_show")
				&& action.equals("all_subject_action")) {// 息校通-科目考试
															// all_subject_action
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						AsafService.class);
				// AsafService receives a fixed code under the asafService extra. The subject exam,
				// library, word memory, video, grades, evaluation and report card branches differ
				// only in that code and an optional title.
				notifyIntent.putExtra("asafService", "P12");
				startActivity(notifyIntent);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
			
		} else if (command.equals("ui_show")
				&& action.equals("labrary_action")) {// 息校通-图书馆借书
													// labrary_action
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						AsafService.class);
				notifyIntent.putExtra("asafService", "P14");
				startActivity(notifyIntent);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
			
		} else if (command.equals("ui_show")
				&& action.equals("memory_word_action")) {// 息校通-背记单词
															// memory_word_action
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						AsafService.class);
				notifyIntent.putExtra("asafService", "P13");
				startActivity(notifyIntent);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
		} else if (command.equals("ui_show")
				&& action.equals("video_action")) {// 息校通-实况转播
														// video_action
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						AsafService.class);
				notifyIntent.putExtra("asafService", "P15");
				startActivity(notifyIntent);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
		} else if (command.equals("ui_show")
				&& action.equals("course_action")) {// 息校通-课程回顾
															// course_action
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent trainList = new Intent(HPSchoolInteractActivity.this,
						TrainListActivity.class);
				startActivity(trainList);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
		}
		else if (command.equals("ui_show")
				&& action.equals("homework_interaction_action")) {// 息校通-作业互动
															// homework_interaction_action
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						NoticeList.class);
				startActivity(notifyIntent);
				
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
		}
		else if (command.equals("ui_show")
				&& action.equals("leave_word_action")) {// 息校通-留言互动
																		// leave_word_action
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LeaspeechListActivity.class);
				startActivity(notifyIntent);
				
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
		}
		//用户信息
		else if (command.equals("my_account_info")) {// 用户信息
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						AccountActivity.class);
				startActivity(notifyIntent);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
		}
		
		//摇一摇
		else if (command.equals("shake_enter")) {// 摇一摇
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						ShakeActivity.class); // 摇一摇
				startActivity(notifyIntent);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
		}
		//息校通-学生期末成绩信息查询look_grade_action
		else if (command.equals("ui_show")
				&& action.equals("look_grade_action")) {// 息校通-看成绩
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						AsafService.class);
				notifyIntent.putExtra("asafService", "P02");
				
				notifyIntent.putExtra("title", "看成绩");
				startActivity(notifyIntent);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
			
		}
		//息校通-学生学生评价信息查询//
		else if (command.equals("ui_show")
				&& action.equals("student_evaluate_action")) {// 息校通-学生评价
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						AsafService.class);
				notifyIntent.putExtra("asafService", "P09");
				notifyIntent.putExtra("title", "学生评价");
				startActivity(notifyIntent);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
			
		}
		else if (command.equals("ui_show")
				&& action.equals("score")) {// 学生成绩查询，已登录时无操作
			if (!setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
			
		}
		else if (command.equals("ui_show")
				&& action.equals("rollc_stu_my_child_rollc_list")) {// 息校通-考勤情况
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						RollcEveryDayActivity.class); // 每天考勤信息情况
				startActivity(notifyIntent);
				
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
			
		}
		//息校通-期末通知书
		else if (command.equals("ui_show")
				&& action.equals("notice_action")) {// 息校通-期末通知书
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						AsafService.class);
				notifyIntent.putExtra("asafService", "P06");
				notifyIntent.putExtra("title", "期末通知书");
				startActivity(notifyIntent);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
			
		}
		else if (command.equals("ui_show")
				&& action.equals("rolloc_action")) {// 息校通-学生信息
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						WeiKeListAcitivity.class);
				startActivity(notifyIntent);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
			
		}
		// 息校通-兴趣论坛
else if (command.equals("ui_show")
				&& action.equals("bbs_show_subject_list")) {// 息校通-兴趣论坛
			// The forum list opens without a login check. It receives the raw command, action and
			// parameter as extras.
			Intent BBSSubjectList = new Intent(
					HPSchoolInteractActivity.this,
					BBSBlockList.class);
			BBSSubjectList.putExtra("cmd", command);
			BBSSubjectList.putExtra("action", action);
			BBSSubjectList.putExtra("parameter", parameter);
			startActivity(BBSSubjectList);
		} else if (command.equals("open_asaf_url")) {
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						AsafService.class);
				notifyIntent.putExtra("url", parameter);
				startActivity(notifyIntent);
			}else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
		} else if (command.equals("ui_show")
				&& action.equals("hdict_query_account_info")) {//电子词典
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						HdictHomeActivity.class); // hdict_query_account_info
				startActivity(notifyIntent);
			}else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
		}else if (command.equals("open_url") && !parameter.equals("")) {
			Intent notifyIntent = new Intent(
					HPSchoolInteractActivity.this,
					CommonWebViewActivity.class);
			notifyIntent.putExtra("weburl", parameter);
			notifyIntent.putExtra("title", action);
			startActivity(notifyIntent);
		} else if (command.equals("open_url") && !parameter.equals("")) {
			Intent interAactRank = new Intent(HPSchoolInteractActivity.this,
					CommonWebViewActivity.class);
			interAactRank.putExtra("weburl", parameter);
			startActivity(interAactRank);
		} else if (command.equals("open_campaign_url") && !parameter.equals("")) { // 精彩一夏欢乐暑假
			Intent campaignIntent = new Intent(HPSchoolInteractActivity.this,
					CommonWebViewActivity.class);
			campaignIntent.putExtra("title", "精彩一夏，欢乐暑假");
			campaignIntent.putExtra("weburl", parameter);
			startActivity(campaignIntent);
		} else if (command.equals("show_fobideen_msg") && !parameter.equals("")) {
			// Shows the parameter text in a tip dialog whose OK button only dismisses it. No
			// screen is opened.
			final DialogUtil.TipDialog tipDialog = new DialogUtil.TipDialog(
					HPSchoolInteractActivity.this);
			tipDialog.setTitle("温馨提示");
			tipDialog.setMessage(parameter);
			tipDialog.setOkClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
				}
			});
			tipDialog.show();
		} else if (command.equals("ui_show") // 参与活动
				&& action.equals("cphoto_rank_praise_query")) {
			// This branch opens a fixed web address with a fixed title and ignores the parameter.
			Intent campaignIntent = new Intent(HPSchoolInteractActivity.this,
					CommonWebViewActivity.class);
			campaignIntent.putExtra("title", "精彩一夏，欢乐暑假");
			campaignIntent
					.putExtra("weburl",
							"http://203.0.113.10/WCUCenterCord/album_rule/index.html");
			startActivity(campaignIntent);
		} else if (command.equals("coin_campaign_rule")) { // 活动规则
			Intent campaignIntent = new Intent(HPSchoolInteractActivity.this,
					CommonWebViewActivity.class);
			campaignIntent.putExtra("title", "规则介绍");
			campaignIntent.putExtra("weburl", parameter);
			// The rules page is the only web page opened here with showBT set to true.
			campaignIntent.putExtra("showBT", true);
			startActivity(campaignIntent);
		}
		else if (command.equals("ui_show")
		// 息校互动-聊天
				&& action.equals("chat_query_new_piece_cnt")) {
			if (setting
					.getBoolean(
							"USER_HAS_LOGIN",
							false)) {

				Intent startIntent = new Intent(
						HPSchoolInteractActivity.this,
						ChatListActivity.class);
				startActivity(startIntent);
			} else {
				Intent notifyIntent = new Intent(
						HPSchoolInteractActivity.this,
						LoginTabActivity.class); // 未登陆
				startActivity(notifyIntent);
			}
		}
	}
	
	/**
	 * Keeps the row of dots in step with the pager. On each page selection, the dot whose tag
	 * equals the position modulo the dot count is marked current and the others normal. Example:
	 * with 3 dots, position 3001 gives 3001 % 3 = 1, so the dot tagged 1 lights up.
	 */
	private class NorbemexOnPageChangeListener implements ViewPager.OnPageChangeListener{
		private LinearLayout lyPage = null;
		
		public NorbemexOnPageChangeListener(LinearLayout lyPage){
			this.lyPage = lyPage;
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// 自动切换轮廓侦听器：更新页码指示点
			if (lyPage != null) {
				for (int i = 0; i < lyPage.getChildCount(); i++) {
					ImageView imgPage = (ImageView) lyPage.getChildAt(i);
					if (Integer.valueOf(imgPage.getTag().toString()) == (position % lyPage.getChildCount())) {
						imgPage.setImageResource(R.drawable.page_current);
					} else {
						imgPage.setImageResource(R.drawable.page_normal);
					}
				}
			}
		}
	}
	
	/**
	 * Example: a press at time t stores t and shows the hint. A second press 1200 ms later falls
	 * within 1500 ms, so it starts ExitAppService and closes all registered activities. A second
	 * press 2000 ms later only stores the new time and shows the hint again.
	 */
	@Override
	public void onBackPressed() {
		// 1.5秒内连按两次返回键退出程序
		if (sBackPressedTime.equals("")
				|| !(DateTimeUtil.getMilliSeconds(sBackPressedTime,
						DateTimeUtil.getNowMsTime()) <= 1500)) {
			sBackPressedTime = DateTimeUtil.getNowMsTime();
			Toast.makeText(this, "再按一下返回键退出程序", Toast.LENGTH_SHORT).show();
		} else {
			Intent stopIntent = new Intent(this, ExitAppService.class);
			startService(stopIntent);
			ActivityUtil.getInstance().exitApplication();
		}
	}

	/**
	 * Removes the activity from ActivityUtil's registry, balancing the add in onCreate.
	 */
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * Called when the upgrade dialog is cancelled, for example with back while it is cancelable. A
	 * forced upgrade then exits the whole app; otherwise the dialog passed in is dismissed.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (response.getUpgradeStyle().toString().equals("force")) {
			ActivityUtil.getInstance().exitApplication();
		} else {
			dialog.dismiss();
		}
	}

	/**
	 * Handles the upgrade dialog's two buttons. The OK button's label serves as its state.
	 * "Download now" locks the dialog and starts DownloadApkTask. "Cancel download" stops the
	 * task, deletes the partial file and unlocks the dialog. Any other label, set after a finished
	 * download, opens the installer again for fileApk.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDownloadNow:
			if (dialog.getOkButtonText().equals(
					getResources().getString(R.string.upgrade_dialog_download_now))) {
				dialog.setCancelButtonEnabled(false);
				dialog.setCancelable(false);
				dialog.setProgressText("正在下载：00.0%");
				dialog.setProgressBarVisibility(View.VISIBLE);
				dialog.setProgress(0);
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_cancel_download));
				downloadTask = new DownloadApkTask();
				downloadTask.execute();
			} else if (dialog.getOkButtonText().equals(
					getResources().getString(
							R.string.upgrade_dialog_cancel_download))) {
				if (downloadTask != null
						&& downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
					downloadTask.cancel(true);
				}
				// The name comes from the same NorbemexFileUtil.getFileName call that
				// DownloadApkTask uses, so this deletes the file the task was writing.
				String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());
				NorbemexFileUtil.deleteFile(ConstantUtil.getNewApplicationDownloadPath(HPSchoolInteractActivity.this) + sFileName);
				dialog.setProgressBarVisibility(View.GONE);
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
			} else {
				if (fileApk != null) {
					installApk(fileApk);
				}
			}
			break;
		// Choosing later closes the dialog. For a forced upgrade it also exits the app, so the app
		// does not go on running the old version.
		case R.id.btnDealLater:
			if (response.getUpgradeStyle().toString().equals("force")) {
				dialog.dismiss();
				ActivityUtil.getInstance().exitApplication();
			} else {
				dialog.dismiss();
			}
			break;
		}
	}
}
