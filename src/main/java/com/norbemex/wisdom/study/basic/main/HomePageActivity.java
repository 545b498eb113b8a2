/*
 * Builds the home screen from a layout that a service describes in CSV files, and routes each tap
 * on that layout to another screen. On creation a LoadNewContentTask posts a ui_show request,
 * downloads the CSV files it names and parses them into mainUIDataList. When that layout differs
 * from the previous one, the views are rebuilt and an ImageDownLoadTask fills each image from a
 * file cache or the network. Every image carries a command, action and parameter that
 * handleCommand turns into an Intent, mostly behind a stored login flag. A version check run
 * through NorbemexUIHandler can open an upgrade dialog; DownloadApkTask then fetches the APK,
 * reports progress back through handler messages and installs it only after checking its package
 * name, version and signatures.
 */
package com.norbemex.wisdom.study.basic.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.asaf.AsafService;
import com.norbemex.wisdom.study.basic.login.LoginTabActivity;
import com.norbemex.wisdom.study.basic.setting.SettingActivity;
import com.norbemex.wisdom.study.campaign.account.AccountActivity;
import com.norbemex.wisdom.study.campaign.article.Tools;
import com.norbemex.wisdom.study.campaign.game.HdictHomeActivity;
import com.norbemex.wisdom.study.campaign.game.ShakeActivity;
import com.norbemex.wisdom.study.campaign.weike.WeiKeListAcitivity;
import com.norbemex.wisdom.study.classalbum.activity.ClassAlbumActivity;
import com.norbemex.wisdom.study.getui.DemoIntentService;
import com.norbemex.wisdom.study.jxt.bbs.BBSSubjectList;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

/**
 * 首页类（解析）
 */
public class HomePageActivity extends Activity implements
		OnClickListener, OnCancelListener {

	/**
	 * Preferences that hold the USER_HAS_LOGIN flag read by handleCommand, the IS_NEW_TERMINAL
	 * flag written by the version check, and the UPGRADE_VERSION and UPGRADE_HINT_TIME values that
	 * limit how often an optional upgrade is offered.
	 */
	private SharedPreferences setting;
	/**
	 * Time of the last back press that showed the exit hint. It stays empty until the first press,
	 * and onBackPressed treats empty as "no recent press".
	 */
	private String sBackPressedTime = "";
	private NorbemexScrollView svContent;
	private LinearLayout lyTitleBar;
	private LinearLayout lyContent;
	/**
	 * Every carousel in the current layout, so onPause and onResume can stop and restart its
	 * automatic page switching. It is cleared each time the layout is rebuilt.
	 */
	private ArrayList<NorbemexViewPager> vpList;
	/**
	 * Distinct image URLs of the current layout, in first-seen order. ImageDownLoadTask walks this
	 * list, so a URL used by several views is fetched only once.
	 */
	private ArrayList<String> imageUrlList;
	/**
	 * Maps each image view to the URL it should show. Several views can share a URL (duplicated
	 * carousel pages, repeated icons), so a finished download is applied to every matching entry.
	 */
	private HashMap<NorbemexImageView, String> hmImageView;
	private ImageDownLoadTask imageDownloadTask;
	private NorbemexUIHandler handler;
	/**
	 * Time of the last version check, as the millisecond string from DateTimeUtil. onResume
	 * compares it with the current time to decide whether another check is due.
	 */
	private String sCheckTime;
	private CheckVersionTask checkTask;
	/**
	 * Result of the last version check. The upgrade dialog, onCancel, onClick and DownloadApkTask
	 * all read it, and the dialog is only created after it has been set.
	 */
	private AppStartupResponse response;
	/**
	 * How many times the optional-upgrade dialog has been shown, loaded from preferences and
	 * increased each time the dialog is offered.
	 */
	private int upgradeHintTime;
	private DialogUtil.UpgradeDialog dialog;
	private DownloadApkTask downloadTask;
	/**
	 * Bytes of the APK written so far. The download thread updates it and the handler reads it on
	 * the UI thread to move the progress bar.
	 */
	private int nProgerss = 0;
	/**
	 * Download progress formatted with one decimal place plus a percent sign, for example "50.0%",
	 * for the dialog text.
	 */
	private String sProgress = "";
	/**
	 * The downloaded and verified APK. It stays null until DownloadApkTask finishes with a valid
	 * file, and the install button acts only when it is set.
	 */
	private File fileApk;
	private View vCommonLoad;
	private View vCommonError;
	private Button btnReload;
	private LoadNewContentTask loadContentTask;
	/**
	 * Command, action and parameter of the home-page request. LoadNewContentTask copies them into
	 * uishowRequest before each load.
	 */
	private String sCommand = "";
	private String sAction = "";
	private String sParameter = "";
	private UIShowRequest uishowRequest;
	/**
	 * Whether the current load has already marked its downloaded request as cached.
	 * LoadNewContentTask resets it, so loadGeneralInfo sets the cache duration once per load.
	 */
	private boolean bCacheFile;
	/**
	 * Whether every CSV file of the current load downloaded successfully. It decides whether the
	 * new layout is parsed and shown.
	 */
	private boolean bDownloadResult;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Local paths of all template-data files, joined with "|". Only the first path is parsed as
	 * the layout.
	 */
	private String sTemplateDataPath = "";
	private UIShowResponse uishowResponse;
	private ArrayList<GeneralCsvInfo> generalList;
	/**
	 * The layout that was shown before the current load. It is compared with the new one so
	 * unchanged content is not rebuilt.
	 */
	private ArrayList<MainUIDataCsvInfo> tempMainUIDataList;
	private ArrayList<MainUIDataCsvInfo> mainUIDataList;
	/**
	 * Cache lifetime in seconds handed to the request cache; see loadGeneralInfo for how it is
	 * derived.
	 */
	private int nCacheDuration;
	private NorbemexImageView imgUserAccount;

	/**
	 * 创建Activity时调用
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 将Activity置于一个栈中
		ActivityUtil.getInstance().addActivity(this);
		// Inflates the fixed frame: a title bar, a scroll view for content, and views for the
		// loading and error states. The content rows themselves are added later by the layout
		// builders.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_activity);

		svContent = (NorbemexScrollView) findViewById(R.id.svContent);

		// Preference file whose name comes from ConstantUtil, opened with mode 0 (private). The
		// keys listed on the setting field are read from and written to it.
		setting = getSharedPreferences(
				ConstantUtil.getSharedPreferencesName(this), 0);

		vpList = new ArrayList<NorbemexViewPager>();
		lyTitleBar = (LinearLayout) findViewById(R.id.lyTitleBar);

		// 显示加载时候与错误提示
		vCommonLoad = findViewById(R.id.vCommonLoad);
		vCommonError = findViewById(R.id.vCommonError);
		btnReload = (Button) findViewById(R.id.btnReload);
		// Reload button on the error view. The loading view is shown only when content is hidden,
		// the cached response for the request is dropped, and any load still running is cancelled
		// before a new one starts, so two loads never write the shared fields at once.
		btnReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (svContent.getVisibility() != View.VISIBLE) {
					vCommonLoad.setVisibility(View.VISIBLE);
					vCommonError.setVisibility(View.GONE);
					svContent.setVisibility(View.GONE);
				}
				SQLiteDBUtil.getInstance(HomePageActivity.this)
						.delRequestCache(uishowRequest);
				if (loadContentTask != null
						&& loadContentTask.getStatus() == AsyncTask.Status.RUNNING) {
					loadContentTask.cancel(true);
				}
				loadContentTask = new LoadNewContentTask();
				loadContentTask.execute();
			}
		});

		// 加载主题
		lyContent = new LinearLayout(this);
		lyContent.setOrientation(LinearLayout.VERTICAL);
		// lyContent is the single vertical child of the scroll view. Every row except the title
		// bar is added to it, and the layout builders clear it before rebuilding.
		svContent.addView(lyContent, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		imgUserAccount = null;

		imageUrlList = new ArrayList<String>();
		hmImageView = new HashMap<NorbemexImageView, String>();

		handler = new NorbemexUIHandler();
		sCheckTime = DateTimeUtil.getNowMsTime();

		// Fixed request that identifies the home layout. These values are kept in fields because
		// LoadNewContentTask sets them on uishowRequest again before every post.
		sCommand = "ui_show";
		sAction = "show_home_page";
		sParameter = "layout_id=zxdx_home";

		uishowRequest = new UIShowRequest();
		uishowRequest.setCommand(sCommand);
		uishowRequest.setAction(sAction);
		uishowRequest.setParameter(sParameter);

		// 实例化页面时显示正在加载
		vCommonLoad.setVisibility(View.VISIBLE);
		// Starts in the loading state. The content stays hidden until a load succeeds, and the
		// error view appears if it fails.
		vCommonError.setVisibility(View.GONE);
		svContent.setVisibility(View.GONE);

		// 本地现实缓存界面
		showCacheContent();
		
		//推送消息
		Log.i("MyDebug","推送内容"+DemoIntentService.PushData);
		// A push message that arrived before this screen existed is held in a static string on
		// DemoIntentService. StringUtil splits it on "|" and reads the cmd, action and
		// action_parameter values. The string is cleared before the command runs, so a later
		// onCreate does not replay the same push.
		if(!DemoIntentService.PushData.equals("")){
			StringUtil strUtil = new StringUtil();
			strUtil.paserStr(DemoIntentService.PushData, "\\|");
			DemoIntentService.PushData = ""; // 清空推送数据
			String cmd = strUtil.getValue("cmd");
			String action = strUtil.getValue("action");
			String parameter = strUtil.getValue("action_parameter");
			
			handleCommand(cmd, action, parameter);
		}		
	}
	
	/**
	 * 下载在服务器拿到的数据cvs
	 * 
	 * @return
	 */
	private boolean downloadCsvFile() {
		// Template data starts as true because the loop below can only set it to false. With no
		// template files listed, only the general and attribute files decide the result.
		boolean bDownloadGeneralResult = false;
		boolean bDownloadTemplateAttrResult = false;
		boolean bDownloadTemplateDataResult = true;

		// 每次下载csv文件都重新生成文件名
		String sUID = UUID.randomUUID().toString();
		// One UUID per call names every file of this download. A new download therefore never
		// overwrites files that an earlier record still points to, and all files from one response
		// share a common id.
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sTemplateAttrFileName;
		sTemplateDataPath = "";

		// 获取csv文件地址列表
		String sTemplateDataFileNames[] = new String[uishowResponse
				.getTemplateDataCsvList().size()];

		// Builds the names and the "|"-joined path list together. With two files and id u, the
		// names are template_data_u1.csv and template_data_u2.csv (the index is appended straight
		// after the id), and the path becomes
		// "<cache>template_data_u1.csv|<cache>template_data_u2.csv".
		for (int j = 0; j < uishowResponse.getTemplateDataCsvList().size(); j++) {
			sTemplateDataFileNames[j] = "template_data_" + sUID + (j + 1)
					+ ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this)
					+ sTemplateDataFileNames[j];
			if (j < uishowResponse.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		// 下载文件地址
		bDownloadGeneralResult = NetworkUtil.downloadFile(this,
				uishowResponse.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		// The general file and the attribute file are always both attempted, even if the first one
		// fails. The overall result is only combined at the end.
		bDownloadTemplateAttrResult = NetworkUtil.downloadFile(this,
				uishowResponse.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this),
				sTemplateAttrFileName);

		// Template files are fetched in order, and the loop stops at the first failure, so later
		// files are not attempted once one fails.
		for (int k = 0; k < uishowResponse.getTemplateDataCsvList().size(); k++) {
			boolean bOneFileResult = NetworkUtil.downloadFile(this,
					uishowResponse.getTemplateDataCsvList().get(k),
					ConstantUtil.getUiShowCsvCachePath(this),
					sTemplateDataFileNames[k]);
			if (!bOneFileResult) {
				bDownloadTemplateDataResult = false;
				break;
			}
		}

		// The request record is written whether or not the downloads succeeded. It uses the same
		// UUID, the three path values and the current time, and loadGeneralInfo later sets its
		// cache duration.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, uishowRequest,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), 0);
		// Succeeds only if the general file, the attribute file and every template file were
		// downloaded.
		if (bDownloadGeneralResult && bDownloadTemplateAttrResult
				&& bDownloadTemplateDataResult) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 加载通用配置信息
	 */
	private void loadGeneralInfo() {
		String sDuration = "";
		String sUnit = "";
		// Default cache lifetime of 14 days, which is 14 × 24 × 60 × 60 = 1,209,600 seconds. It is
		// used when the general CSV has no duration entry.
		nCacheDuration = 14 * 24 * 60 * 60;
		// Scans the key/value rows for the duration and its unit. If a key appears twice, the
		// later row wins.
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo generalCsvInfo = generalList.get(i);
			if (generalCsvInfo.getKey().equals("缓存时长")) {
				sDuration = generalCsvInfo.getValue();
			} else if (generalCsvInfo.getKey().equals("时长单位")) {
				sUnit = generalCsvInfo.getValue();
			}
		}
		// Applies only when a duration was given and the cache has not yet been set during this
		// load. A duration of 3 with unit 天 becomes 3 × 86,400 = 259,200 seconds. Any other unit
		// leaves the number unchanged and treats it as seconds. The value must be an integer
		// string for parseInt.
		if (!sDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sDuration);
			if (sUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(uishowRequest,
					nCacheDuration);
		}

	}

	/**
	 * 加载主界面数据信息
	 */
	private void loadMainUIDataInfo() {
		// All per-layout state is cleared first. Otherwise views and URLs from the previous layout
		// would stay in the maps and keep receiving downloaded images.
		imageUrlList.clear();
		hmImageView.clear();
		vpList.clear();
		lyTitleBar.removeAllViews();
		lyContent.removeAllViews();

		// Rows are numbered from 1 up to the highest row number in the data. Row numbers with no
		// entries are skipped, and the rows are built in that order.
		int nMaxRow = getMaxRow();
		for (int i = 1; i <= nMaxRow; i++) {
			ArrayList<MainUIDataCsvInfo> mainUIDataInfoList = getMainUIDataInfoList(i);
			if (mainUIDataInfoList.size() > 0) {
				// The area id of the first entry in a row decides how the whole row is built. The
				// other entries of the row are assumed to belong to the same area.
				if (mainUIDataInfoList.get(0).getAreaId()
						.equals("TITLE_BAR")) { // 标题区域
					// Title-bar images go into lyTitleBar, which sits outside the scroll view and
					// so stays in place while the content scrolls. Each image gets a weight from
					// the data and a white background.
					for (int j = 0; j < mainUIDataInfoList.size(); j++) {
						MainUIDataCsvInfo mainUIDataCsvInfo = mainUIDataInfoList
								.get(j);
						NorbemexImageView norbemexImageView = new NorbemexImageView(
								HomePageActivity.this);
						LayoutParams layoutParams = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT,
								mainUIDataCsvInfo.getWidthWeight());
						norbemexImageView.setLayoutParams(layoutParams);
						norbemexImageView.setBackgroundColor(this.getResources()
								.getColor(R.color.white_FFFFFF));
						norbemexImageView.setScaleType(ScaleType.FIT_XY);
						// The data's image width and height are passed to the view together with
						// its auto-size setting, so the view can derive its drawn height from its
						// actual width.
						norbemexImageView.setAutoSize(1);
						norbemexImageView.setAutoWidth(mainUIDataCsvInfo
								.getImageWidth());
						norbemexImageView.setAutoHeight(mainUIDataCsvInfo
								.getImageHeight());
						lyTitleBar.addView(norbemexImageView);

						norbemexImageView
								.setOnClickListener(new NorbemexOnClickListener(
										mainUIDataCsvInfo.getCommand(),
										mainUIDataCsvInfo.getAction(),
										mainUIDataCsvInfo.getParameter()));
						// Every view is registered with its URL, but the URL is queued only once.
						// ImageDownLoadTask later sets the bitmap on all views that share it.
						hmImageView.put(norbemexImageView,
								mainUIDataCsvInfo.getImageUrl());
						if (!imageUrlList.contains(mainUIDataCsvInfo
								.getImageUrl())) {
							imageUrlList.add(mainUIDataCsvInfo.getImageUrl());
						}
					}
				} else if (mainUIDataInfoList.get(0).getAreaId()
						.equals("BOTTOM_BAR")) { // 底部区域
					// Bottom-bar entries are built like title-bar images, with a click handler,
					// and are registered for image download.
					for (int j = 0; j < mainUIDataInfoList.size(); j++) {
						MainUIDataCsvInfo mainUIDataCsvInfo = mainUIDataInfoList
								.get(j);
						NorbemexImageView imgView = new NorbemexImageView(
								HomePageActivity.this);
						LayoutParams layoutParams = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT,
								mainUIDataCsvInfo.getWidthWeight());
						imgView.setLayoutParams(layoutParams);
						imgView.setBackgroundColor(this.getResources().getColor(
								R.color.white_FFFFFF));
						imgView.setScaleType(ScaleType.FIT_XY);
						imgView.setAutoSize(1);
						imgView.setAutoWidth(mainUIDataCsvInfo.getImageWidth());
						imgView.setAutoHeight(mainUIDataCsvInfo
								.getImageHeight());
						
						imgView.setOnClickListener(new NorbemexOnClickListener(
								mainUIDataCsvInfo.getCommand(),
								mainUIDataCsvInfo.getAction(),
								mainUIDataCsvInfo.getParameter()));
						hmImageView.put(imgView,
								mainUIDataCsvInfo.getImageUrl());
						if (!imageUrlList.contains(mainUIDataCsvInfo
								.getImageUrl())) {
							imageUrlList.add(mainUIDataCsvInfo.getImageUrl());
						}
					}
				} else if (mainUIDataInfoList.get(0).getAreaId()
						.equals("AD_BAR")) { // 广告区域
					// An ad row is a RelativeLayout holding a ViewPager, with a strip of page dots
					// laid over its bottom edge.
					RelativeLayout rlRow = new RelativeLayout(
							HomePageActivity.this);
					LayoutParams lParamsRow = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					rlRow.setLayoutParams(lParamsRow);
					lyContent.addView(rlRow);

					NorbemexViewPager svpAdInfo = new NorbemexViewPager(
							HomePageActivity.this);
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					float fadWith = dm.widthPixels;
					// The pager fills the screen width and keeps the first entry's aspect ratio.
					// For example, a 1080 px wide screen and a 640 × 320 image give 1080 × 320 /
					// 640 = 540 px of height.
					float fadHieght = fadWith
							* mainUIDataInfoList.get(0).getImageHeight()
							/ mainUIDataInfoList.get(0).getImageWidth();
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, (int) fadHieght);
					svpAdInfo.setLayoutParams(layoutParams);
					rlRow.addView(svpAdInfo);
					vpList.add(svpAdInfo);

					LinearLayout lyPage = new LinearLayout(HomePageActivity.this);
					RelativeLayout.LayoutParams rParamsPage = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					// -1 is the RelativeLayout value for "true", which pins the dot strip to the
					// bottom of the row.
					rParamsPage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					lyPage.setLayoutParams(rParamsPage);
					lyPage.setPadding(0, 0, 0,
							NorbemexAppUtil.dpTopx(HomePageActivity.this, 7.0f));
					lyPage.setGravity(Gravity.CENTER);
					lyPage.setOrientation(LinearLayout.HORIZONTAL);
					rlRow.addView(lyPage);

					ArrayList<View> viewAdInfoList = new ArrayList<View>();
					// Each entry becomes one carousel page and one dot. The dot's tag holds its
					// index, which the page-change listener uses to highlight the right dot.
					for (int j = 0; j < mainUIDataInfoList.size(); j++) {
						MainUIDataCsvInfo mainUIDataCsvInfo = mainUIDataInfoList
								.get(j);
						NorbemexImageView imgAdInfo = createADImageView(mainUIDataCsvInfo);
						viewAdInfoList.add(imgAdInfo);
						hmImageView.put(imgAdInfo,
								mainUIDataCsvInfo.getImageUrl());
						if (!imageUrlList
								.contains(mainUIDataCsvInfo.getImageUrl())) {
							imageUrlList.add(mainUIDataCsvInfo.getImageUrl());
						}

						// With exactly two ads A and B, the pages become A, B, A, B while only two
						// dots exist. This gives the looping adapter four distinct views instead
						// of two. Because a View can have only one parent, the copies are new
						// views made by createADImageView. The dot index is the position modulo 2,
						// so A pages light dot 0 and B pages light dot 1.
						if (mainUIDataInfoList.size() == 2 && j == 1) {
							NorbemexImageView imgAdInfo2 = createADImageView(mainUIDataInfoList
									.get(0));
							viewAdInfoList.add(imgAdInfo2);
							hmImageView.put(imgAdInfo2,
									mainUIDataInfoList.get(0).getImageUrl());

							NorbemexImageView imgAdInfo3 = createADImageView(mainUIDataInfoList
									.get(1));
							viewAdInfoList.add(imgAdInfo3);
							hmImageView.put(imgAdInfo3,
									mainUIDataInfoList.get(1).getImageUrl());
						}

						ImageView imgPage = new ImageView(HomePageActivity.this);
						LinearLayout.LayoutParams lParamsPage = new LinearLayout.LayoutParams(
								NorbemexAppUtil.dpTopx(HomePageActivity.this,
										8.0f), NorbemexAppUtil.dpTopx(
										HomePageActivity.this, 8.0f));
						lParamsPage.setMargins(NorbemexAppUtil.dpTopx(
								HomePageActivity.this, 3.0f), 0,
								NorbemexAppUtil.dpTopx(HomePageActivity.this,
										3.0f), 0);
						imgPage.setLayoutParams(lParamsPage);
						if (j == 0) {
							imgPage.setImageResource(R.drawable.page_current);
						} else {
							imgPage.setImageResource(R.drawable.page_normal);
						}
						imgPage.setTag(j);
						lyPage.addView(imgPage);
					}

					NorbemexPagerAdapter adapterPage = new NorbemexPagerAdapter(
							viewAdInfoList, true);
					// The listener receives this row's dot strip, so each carousel updates only
					// its own dots.
					svpAdInfo.setOnPageChangeListener(new NorbemexOnPageChangeListener(
							lyPage));
					svpAdInfo.setAdapter(adapterPage);

					// With more than one page, the pager starts far into the looping range so the
					// user can swipe backward as well. Three pages start at position 3000, and
					// 3000 % 3 = 0 keeps the first dot highlighted.
					if (((NorbemexPagerAdapter) svpAdInfo.getAdapter())
							.getItemCount() > 1) {
						svpAdInfo.setCurrentItem(viewAdInfoList.size() * 1000);
						svpAdInfo.startSwitchImage();
					} else {
						// A single page hides the dots, turns off looping and disables swiping, so
						// the lone image stays still.
						lyPage.setVisibility(View.GONE);
						adapterPage.setLoopSwitch(false);
						svpAdInfo.setCanSlide(false);
					}

				} else if (mainUIDataInfoList.get(0).getAreaId()
						.equals("TRANS_AD_BAR")) {
					RelativeLayout rlRow = new RelativeLayout(
							HomePageActivity.this);
					LayoutParams lParamsRow = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					rlRow.setLayoutParams(lParamsRow);
					lyContent.addView(rlRow);

					NorbemexViewPager svpAdInfo = new NorbemexViewPager(
							HomePageActivity.this);
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					float fadWith = dm.widthPixels;
					float fadHieght = fadWith
							* mainUIDataInfoList.get(1).getImageHeight()
							/ mainUIDataInfoList.get(1).getImageWidth();
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, (int) fadHieght);
					svpAdInfo.setLayoutParams(layoutParams);
					rlRow.addView(svpAdInfo);
					vpList.add(svpAdInfo);

					LinearLayout lyPage = new LinearLayout(HomePageActivity.this);
					RelativeLayout.LayoutParams rParamsPage = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					rParamsPage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					lyPage.setLayoutParams(rParamsPage);
					lyPage.setPadding(0, 0, 0,
							NorbemexAppUtil.dpTopx(HomePageActivity.this, 7.0f));
					lyPage.setGravity(Gravity.CENTER);
					lyPage.setOrientation(LinearLayout.HORIZONTAL);
					rlRow.addView(lyPage);

					ArrayList<View> viewAdInfoList = new ArrayList<View>();
					for (int j = 1; j < mainUIDataInfoList.size(); j++) {
						MainUIDataCsvInfo mainUIDataCsvInfo = mainUIDataInfoList
								.get(j);
						NorbemexImageView norbemexImageView = new NorbemexImageView(
								HomePageActivity.this);
						LayoutParams layoutParams2 = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT,
								mainUIDataCsvInfo.getWidthWeight());
						norbemexImageView.setLayoutParams(layoutParams2);
						norbemexImageView.setBackgroundColor(this.getResources()
								.getColor(R.color.white_FFFFFF));
						norbemexImageView.setAutoSize(1);
						norbemexImageView.setAutoWidth(mainUIDataCsvInfo
								.getImageWidth());
						norbemexImageView.setAutoHeight(mainUIDataCsvInfo
								.getImageHeight());
						norbemexImageView
								.setOnClickListener(new NorbemexOnClickListener(
										mainUIDataCsvInfo.getCommand(),
										mainUIDataCsvInfo.getAction(),
										mainUIDataCsvInfo.getParameter()));
						viewAdInfoList.add(norbemexImageView);
						hmImageView.put(norbemexImageView,
								mainUIDataCsvInfo.getImageUrl());
						if (!imageUrlList.contains(mainUIDataCsvInfo
								.getImageUrl())) {
							imageUrlList.add(mainUIDataCsvInfo.getImageUrl());
						}

						ImageView imgPage = new ImageView(HomePageActivity.this);
						LinearLayout.LayoutParams lParamsPage = new LinearLayout.LayoutParams(
								NorbemexAppUtil.dpTopx(HomePageActivity.this,
										8.0f), NorbemexAppUtil.dpTopx(
										HomePageActivity.this, 8.0f));
						lParamsPage.setMargins(NorbemexAppUtil.dpTopx(
								HomePageActivity.this, 3.0f), 0,
								NorbemexAppUtil.dpTopx(HomePageActivity.this,
										3.0f), 0);
						imgPage.setLayoutParams(lParamsPage);
						if (j == 0) {
							imgPage.setImageResource(R.drawable.page_current);
						} else {
							imgPage.setImageResource(R.drawable.page_normal);
						}
						imgPage.setTag(j);
						lyPage.addView(imgPage);
					}

					NorbemexPagerAdapter adapterPage = new NorbemexPagerAdapter(
							viewAdInfoList, true);
					svpAdInfo.setOnPageChangeListener(new NorbemexOnPageChangeListener(
							lyPage));
					svpAdInfo.setAdapter(adapterPage);

					if (((NorbemexPagerAdapter) svpAdInfo.getAdapter())
							.getItemCount() > 1) {
						svpAdInfo.setCurrentItem(viewAdInfoList.size() * 1000);
						svpAdInfo.startSwitchImage();
					} else {
						lyPage.setVisibility(View.GONE);
						adapterPage.setLoopSwitch(false);
						svpAdInfo.setCanSlide(false);
					}
				} else {
					// Any other area id builds a plain horizontal row. Each image has width 0 and
					// a weight, so the row width is split by weight: weights 1, 1 and 2 give 25%,
					// 25% and 50%.
					LinearLayout lyRow = new LinearLayout(HomePageActivity.this);
					LayoutParams lParamsRow = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lyRow.setLayoutParams(lParamsRow);
					lyRow.setOrientation(LinearLayout.HORIZONTAL);
					lyContent.addView(lyRow);

					for (int j = 0; j < mainUIDataInfoList.size(); j++) {
						MainUIDataCsvInfo mainUIDataCsvInfo = mainUIDataInfoList
								.get(j);
						NorbemexImageView norbemexImageView = new NorbemexImageView(
								HomePageActivity.this);
						LayoutParams layoutParams = new LayoutParams(0,
								LayoutParams.WRAP_CONTENT,
								mainUIDataCsvInfo.getWidthWeight());
						norbemexImageView.setLayoutParams(layoutParams);
						norbemexImageView.setScaleType(ScaleType.FIT_XY);
						norbemexImageView.setAutoSize(1);
						norbemexImageView.setAutoWidth(mainUIDataCsvInfo
								.getImageWidth());
						norbemexImageView.setAutoHeight(mainUIDataCsvInfo
								.getImageHeight());
						lyRow.addView(norbemexImageView);

						norbemexImageView
								.setOnClickListener(new NorbemexOnClickListener(
										mainUIDataCsvInfo.getCommand(),
										mainUIDataCsvInfo.getAction(),
										mainUIDataCsvInfo.getParameter()));
						hmImageView.put(norbemexImageView,
								mainUIDataCsvInfo.getImageUrl());
						if (!imageUrlList.contains(mainUIDataCsvInfo
								.getImageUrl())) {
							imageUrlList.add(mainUIDataCsvInfo.getImageUrl());
						}
					}
				}
			}
		}

		// The image download starts only after every view of the new layout has been registered,
		// so each published URL finds all the views that need it.
		imageDownloadTask = new ImageDownLoadTask();
		imageDownloadTask.execute();
	}
	
	
	/*
	 * 定义一个创建ADImageView的方法
	 */
	private NorbemexImageView createADImageView(MainUIDataCsvInfo mainUIDataCsvInfo){
		// Builds one carousel page the same way as the ad loop: weight, white background, the
		// auto-size values and a click handler that runs the entry's command. It lets the two-ad
		// case create separate copies of the same entry.
		NorbemexImageView imgAdInfo = new NorbemexImageView(
				HomePageActivity.this);
		LayoutParams layoutParams1 = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT,
				mainUIDataCsvInfo.getWidthWeight());
		imgAdInfo.setLayoutParams(layoutParams1);
		imgAdInfo.setBackgroundColor(this
				.getResources().getColor(
						R.color.white_FFFFFF));
		imgAdInfo.setAutoSize(1);
		imgAdInfo.setAutoWidth(mainUIDataCsvInfo
				.getImageWidth());
		imgAdInfo.setAutoHeight(mainUIDataCsvInfo
				.getImageHeight());
		imgAdInfo
				.setOnClickListener(new NorbemexOnClickListener(
						mainUIDataCsvInfo.getCommand(),
						mainUIDataCsvInfo.getAction(),
						mainUIDataCsvInfo.getParameter()));
		return imgAdInfo;
		
	}

	/**
	 * 本地显示缓存内容
	 */
	private void showCacheContent() {
		// Starts the same network load that the reload button uses. Whether content, the error
		// view or a retry image is shown then depends on how that task finishes.
		loadContentTask = new LoadNewContentTask();
		loadContentTask.execute();
	}

	/**
	 * 判断缓存文件里数据是否相同
	 * 
	 * @param oldMainUiList
	 * @param newMainUiList
	 * @return
	 */
	private boolean isSameMainUIDataList(
			ArrayList<MainUIDataCsvInfo> oldMainUiList,
			ArrayList<MainUIDataCsvInfo> newMainUiList) {
		// Two layouts count as the same only if they have the same length and every entry matches,
		// in order, on all ten compared fields. A null list counts as different, so the first load
		// always builds the views, while two empty lists count as the same.
		boolean bSameMainUiData = false;
		if (oldMainUiList == null || newMainUiList == null
				|| oldMainUiList.size() != newMainUiList.size()) {
			bSameMainUiData = false;
		} else if (oldMainUiList.size() > 0) {
			int nTotalCount = oldMainUiList.size();
			for (int i = 0; i < nTotalCount; i++) {
				MainUIDataCsvInfo mainUiDataCsvInfo1 = oldMainUiList.get(i);
				MainUIDataCsvInfo mainUiDataCsvInfo2 = newMainUiList.get(i);
				if (!mainUiDataCsvInfo1.getAction().equals(
						mainUiDataCsvInfo2.getAction())
						|| !mainUiDataCsvInfo1.getAreaId().equals(
								mainUiDataCsvInfo2.getAreaId())
						|| !mainUiDataCsvInfo1.getCommand().equals(
								mainUiDataCsvInfo2.getCommand())
						|| !mainUiDataCsvInfo1.getImageUrl().equals(
								mainUiDataCsvInfo2.getImageUrl())
						|| !mainUiDataCsvInfo1.getParameter().equals(
								mainUiDataCsvInfo2.getParameter())
						|| mainUiDataCsvInfo1.getColNumber() != mainUiDataCsvInfo2
								.getColNumber()
						|| mainUiDataCsvInfo1.getImageHeight() != mainUiDataCsvInfo2
								.getImageHeight()
						|| mainUiDataCsvInfo1.getImageWidth() != mainUiDataCsvInfo2
								.getImageWidth()
						|| mainUiDataCsvInfo1.getRowNumber() != mainUiDataCsvInfo2
								.getRowNumber()
						|| mainUiDataCsvInfo1.getWidthWeight() != mainUiDataCsvInfo2
								.getWidthWeight()) {
					bSameMainUiData = false;
					break;
				}
				// Set after each entry that matches. A mismatch breaks out with the flag false, so
				// true survives only if the last entry matched as well.
				bSameMainUiData = true;
			}
		} else {
			bSameMainUiData = true;
		}
		return bSameMainUiData;
	}

	/**
	 * 获取最大的行数
	 * 
	 * @return
	 */
	private int getMaxRow() {
		// Returns 0 for a null or empty list, and the build loops then create no rows. Rows may be
		// numbered sparsely; only the largest number matters here.
		int nMaxNumber = 0;
		if (mainUIDataList != null) {
			for (int i = 0; i < mainUIDataList.size(); i++) {
				MainUIDataCsvInfo mainUIDataCsvInfo = mainUIDataList.get(i);
				if (mainUIDataCsvInfo.getRowNumber() > nMaxNumber) {
					nMaxNumber = mainUIDataCsvInfo.getRowNumber();
				}
			}
		}
		return nMaxNumber;
	}

	/**
	 * 加载默认的配置信息
	 */
	private void loadDefaultMainUIDataInfo() {
		// Builds the same area types as loadMainUIDataInfo, but every image is loaded from the
		// app's assets through SetNorbemexImageView instead of being downloaded, so nothing is
		// added to imageUrlList or hmImageView.
		imageUrlList.clear();
		hmImageView.clear();
		vpList.clear();
		lyTitleBar.removeAllViews();
		lyContent.removeAllViews();
		imgUserAccount = null;

		int nMaxRow = getMaxRow();
		for (int i = 1; i <= nMaxRow; i++) {
			ArrayList<MainUIDataCsvInfo> mainUIDataInfoList = getMainUIDataInfoList(i);
			if (mainUIDataInfoList.size() > 0) {
				if (mainUIDataInfoList.get(0).getAreaId()
						.equals("TITLE_BAR")) { // 标题区域
					for (int j = 0; j < mainUIDataInfoList.size(); j++) {
						MainUIDataCsvInfo mainUIDataCsvInfo = mainUIDataInfoList
								.get(j);
						NorbemexImageView norbemexImageView = new NorbemexImageView(
								HomePageActivity.this);
						SetNorbemexImageView(norbemexImageView,
								mainUIDataCsvInfo);
						lyTitleBar.addView(norbemexImageView);
					}
				} else if (mainUIDataInfoList.get(0).getAreaId()
						.equals("BOTTOM_BAR")) { // 底部区域
					// Bottom-bar entries are set up with their asset image and click handler here.
					for (int j = 0; j < mainUIDataInfoList.size(); j++) {
						MainUIDataCsvInfo mainUIDataCsvInfo = mainUIDataInfoList
								.get(j);
						NorbemexImageView norbemexImageView = new NorbemexImageView(
								HomePageActivity.this);
						SetNorbemexImageView(norbemexImageView,
								mainUIDataCsvInfo);
					}
				} else if (mainUIDataInfoList.get(0).getAreaId()
						.equals("AD_BAR")) { // 广告区域
					RelativeLayout rlRow = new RelativeLayout(
							HomePageActivity.this);
					LayoutParams lParamsRow = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					rlRow.setLayoutParams(lParamsRow);
					lyContent.addView(rlRow);

					NorbemexViewPager svpAdInfo = new NorbemexViewPager(
							HomePageActivity.this);
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					float fadWith = dm.widthPixels;
					// Same width-to-height rule as the downloaded layout: the pager fills the
					// screen width and keeps the first entry's aspect ratio.
					float fadHieght = fadWith
							* mainUIDataInfoList.get(0).getImageHeight()
							/ mainUIDataInfoList.get(0).getImageWidth();
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, (int) fadHieght);
					svpAdInfo.setLayoutParams(layoutParams);
					rlRow.addView(svpAdInfo);
					vpList.add(svpAdInfo);

					LinearLayout lyPage = new LinearLayout(HomePageActivity.this);
					RelativeLayout.LayoutParams rParamsPage = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					rParamsPage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					lyPage.setLayoutParams(rParamsPage);
					lyPage.setPadding(0, 0, 0,
							NorbemexAppUtil.dpTopx(HomePageActivity.this, 7.0f));
					lyPage.setGravity(Gravity.CENTER);
					lyPage.setOrientation(LinearLayout.HORIZONTAL);
					rlRow.addView(lyPage);

					ArrayList<View> viewAdInfoList = new ArrayList<View>();
					for (int j = 0; j < mainUIDataInfoList.size(); j++) {
						MainUIDataCsvInfo mainUIDataCsvInfo = mainUIDataInfoList
								.get(j);
						NorbemexImageView imgAdInfo = new NorbemexImageView(
								HomePageActivity.this);
						SetNorbemexImageView(imgAdInfo, mainUIDataCsvInfo);
						viewAdInfoList.add(imgAdInfo);

						ImageView imgPage = new ImageView(HomePageActivity.this);
						LinearLayout.LayoutParams lParamsPage = new LinearLayout.LayoutParams(
								NorbemexAppUtil.dpTopx(HomePageActivity.this,
										8.0f), NorbemexAppUtil.dpTopx(
										HomePageActivity.this, 8.0f));
						lParamsPage.setMargins(NorbemexAppUtil.dpTopx(
								HomePageActivity.this, 3.0f), 0,
								NorbemexAppUtil.dpTopx(HomePageActivity.this,
										3.0f), 0);
						imgPage.setLayoutParams(lParamsPage);
						if (j == 0) {
							imgPage.setImageResource(R.drawable.page_current);
						} else {
							imgPage.setImageResource(R.drawable.page_normal);
						}
						imgPage.setTag(j);
						lyPage.addView(imgPage);
					}

					NorbemexPagerAdapter adapterPage = new NorbemexPagerAdapter(
							viewAdInfoList, true);
					svpAdInfo.setAdapter(adapterPage);
					svpAdInfo.setOnPageChangeListener(new NorbemexOnPageChangeListener(
							lyPage));

					if (((NorbemexPagerAdapter) svpAdInfo.getAdapter())
							.getItemCount() > 1) {
						// Same looping start as the downloaded layout: size × 1000 is a multiple
						// of the page count, so the first dot starts highlighted.
						svpAdInfo.setCurrentItem(viewAdInfoList.size() * 1000);
						svpAdInfo.startSwitchImage();
					} else {
						lyPage.setVisibility(View.GONE);
						adapterPage.setLoopSwitch(false);
						svpAdInfo.setCanSlide(false);
					}
				} else if (mainUIDataInfoList.get(0).getAreaId()
						.equals("TRANS_AD_BAR")) {
					RelativeLayout rlRow = new RelativeLayout(
							HomePageActivity.this);
					LayoutParams lParamsRow = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					rlRow.setLayoutParams(lParamsRow);
					lyContent.addView(rlRow);

					NorbemexViewPager svpAdInfo = new NorbemexViewPager(
							HomePageActivity.this);
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					float fadWith = dm.widthPixels;
					// The pager height here also comes from the second entry's aspect ratio.
					float fadHieght = fadWith
							* mainUIDataInfoList.get(1).getImageHeight()
							/ mainUIDataInfoList.get(1).getImageWidth();
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, (int) fadHieght);
					svpAdInfo.setLayoutParams(layoutParams);
					rlRow.addView(svpAdInfo);
					vpList.add(svpAdInfo);

					LinearLayout lyPage = new LinearLayout(HomePageActivity.this);
					RelativeLayout.LayoutParams rParamsPage = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					rParamsPage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);

					lyPage.setLayoutParams(rParamsPage);
					lyPage.setPadding(0, 0, 0,
							NorbemexAppUtil.dpTopx(HomePageActivity.this, 7.0f));
					lyPage.setGravity(Gravity.CENTER);
					lyPage.setOrientation(LinearLayout.HORIZONTAL);
					rlRow.addView(lyPage);

					ArrayList<View> viewAdInfoList = new ArrayList<View>();
					// Here every entry except the last becomes a carousel page. The last entry is
					// handled after the pager is set up.
					for (int j = 0; j < mainUIDataInfoList.size() - 1; j++) {
						MainUIDataCsvInfo mainUIDataCsvInfo = mainUIDataInfoList
								.get(j);
						NorbemexImageView norbemexImageView = new NorbemexImageView(
								HomePageActivity.this);
						SetNorbemexImageView(norbemexImageView,
								mainUIDataCsvInfo);
						viewAdInfoList.add(norbemexImageView);

						ImageView imgPage = new ImageView(HomePageActivity.this);
						LinearLayout.LayoutParams lParamsPage = new LinearLayout.LayoutParams(
								NorbemexAppUtil.dpTopx(HomePageActivity.this,
										8.0f), NorbemexAppUtil.dpTopx(
										HomePageActivity.this, 8.0f));
						lParamsPage.setMargins(NorbemexAppUtil.dpTopx(
								HomePageActivity.this, 3.0f), 0,
								NorbemexAppUtil.dpTopx(HomePageActivity.this,
										3.0f), 0);
						imgPage.setLayoutParams(lParamsPage);
						if (j == 0) {
							imgPage.setImageResource(R.drawable.page_current);
						} else {
							imgPage.setImageResource(R.drawable.page_normal);
						}
						imgPage.setTag(j);
						lyPage.addView(imgPage);
					}

					NorbemexPagerAdapter adapterPage = new NorbemexPagerAdapter(
							viewAdInfoList, true);
					svpAdInfo.setAdapter(adapterPage);
					svpAdInfo.setOnPageChangeListener(new NorbemexOnPageChangeListener(
							lyPage));

					if (((NorbemexPagerAdapter) svpAdInfo.getAdapter())
							.getItemCount() > 1) {
						svpAdInfo.setCurrentItem(viewAdInfoList.size() * 1000);
						svpAdInfo.startSwitchImage();
					} else {
						lyPage.setVisibility(View.GONE);
						adapterPage.setLoopSwitch(false);
						svpAdInfo.setCanSlide(false);
					}

					// 最后一项作为半透明图片叠加在轮播图上
					NorbemexImageView norbemexImageView2 = new NorbemexImageView(
							HomePageActivity.this);
					SetNorbemexImageView(norbemexImageView2, mainUIDataInfoList
							.get(mainUIDataInfoList.size() - 1));
					// The overlay is added after the pager and dots, so it is drawn on top of
					// both, with an alpha of 180.
					norbemexImageView2.setAlpha(180);
					rlRow.addView(norbemexImageView2);
				} else {
					LinearLayout lyRow = new LinearLayout(HomePageActivity.this);
					LayoutParams lParamsRow = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lyRow.setLayoutParams(lParamsRow);
					lyRow.setOrientation(LinearLayout.HORIZONTAL);
					lyContent.addView(lyRow);

					for (int j = 0; j < mainUIDataInfoList.size(); j++) {
						MainUIDataCsvInfo mainUIDataCsvInfo = mainUIDataInfoList
								.get(j);
						NorbemexImageView norbemexImageView = new NorbemexImageView(
								HomePageActivity.this);
						SetNorbemexImageView(norbemexImageView,
								mainUIDataCsvInfo);
						lyRow.addView(norbemexImageView);
					}
				}
			}
		}
	}

	/**
	 * Configures a view from one data entry and loads its image from the app's assets, using
	 * imageUrl as the asset path. If the asset is missing or cannot be decoded, the exception is
	 * swallowed and the view stays blank, but its layout and click handler are still set.
	 */
	public void SetNorbemexImageView(NorbemexImageView norbemexImageView,
			MainUIDataCsvInfo mainUIDataCsvInfo) {

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, mainUIDataCsvInfo.getWidthWeight());
		norbemexImageView.setLayoutParams(layoutParams);
		norbemexImageView.setScaleType(ScaleType.FIT_XY);
		norbemexImageView.setAutoSize(1);
		norbemexImageView.setAutoWidth(mainUIDataCsvInfo.getImageWidth());
		norbemexImageView.setAutoHeight(mainUIDataCsvInfo.getImageHeight());
		norbemexImageView
				.setOnClickListener(new NorbemexOnClickListener(mainUIDataCsvInfo
						.getCommand(), mainUIDataCsvInfo.getAction(),
						mainUIDataCsvInfo.getParameter()));

		try {
			Bitmap bmp = BitmapFactory
					.decodeStream(getAssets().open(
							mainUIDataCsvInfo.getImageUrl()));
			norbemexImageView.setImageBitmap(bmp);// 将图片填充到ImageView中
		} catch (Exception e) {
		}
	}

	/**
	 * 获取某一行
	 * 
	 * @param nRow
	 * @return
	 */
	private ArrayList<MainUIDataCsvInfo> getMainUIDataInfoList(int nRow) {
		// Collects the entries of one row in their CSV order, which becomes their left-to-right
		// order. It expects mainUIDataList to be non-null; the callers ensure this, because they
		// only loop when getMaxRow found rows.
		ArrayList<MainUIDataCsvInfo> mainUIDataInfoList = new ArrayList<MainUIDataCsvInfo>();
		for (int i = 0; i < mainUIDataList.size(); i++) {
			MainUIDataCsvInfo mainUIDataCsvInfo = mainUIDataList.get(i);
			if (mainUIDataCsvInfo.getRowNumber() == nRow) {
				mainUIDataInfoList.add(mainUIDataCsvInfo);
			}
		}
		return mainUIDataInfoList;
	}

	/**
	 * 处理命令
	 * 
	 * @param sCommand
	 * @param sAction
	 * @param sParameter
	 */
	private void handleCommand(String sCommand, String sAction,
			String sParameter) {
		// A null or empty command does nothing. Otherwise the branches are tested in order and the
		// first match wins, so a command/action pair listed twice only ever reaches its first
		// branch. Most targets require the USER_HAS_LOGIN flag and open the login screen when it
		// is false or missing.
		if (sCommand != null && !sCommand.equals("")) {
			if (sCommand.equals("system_setting")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					// Opened for a result with request code 0.
					final Intent intent = new Intent(this, SettingActivity.class);
					this.startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent(this, LoginTabActivity.class);
					this.startActivity(intent);
				}
			} else if (sCommand.equals("ui_show")
					&& sAction.equals("jxt_notify_list")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this, NoticeList.class);
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
				
			} else if (sCommand.equals("ui_show")
					&& sAction.equals("cphoto_rank_praise_query")) {

				// Opens a fixed campaign page with a fixed title in the built-in web view, without
				// checking the login flag.
				final Intent msg = new Intent(this, CommonWebViewActivity.class);
				msg.putExtra("title", "精彩一夏，欢乐暑假");
				msg.putExtra("weburl",
						"http://203.0.113.10/WCUCenterCord/album_rule/index.html");
				this.startActivity(msg);
			}else if (sCommand.equals("ui_show")
					&& sAction.equals("jxt_leaspeech_list")) {

				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this,
							LeaspeechListActivity.class);
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			} else if (sCommand.equals("ui_show")
					&& sAction.equals("txt_train_list")) {

				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this, TrainListActivity.class);
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			} else if (sCommand.equals("ui_show")
					&& sAction.equals("pxp_exam_list")) {

				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this,
							PXPExamListActivity.class);
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			} else if (sCommand.equals("ui_show")
					&& sAction.equals("txt_wabook_list")) {

				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this,
							TxtWabookListActivity.class);
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}

			} else if (sCommand.equals("asaf_service")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this, AsafService.class);
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			} else if (sCommand.equals("ui_show")
					&& sAction.equals("bbs_show_subject_list")) {

				// The forum list receives all three values unchanged and is opened without a login
				// check.
				final Intent bbsSubjectList = new Intent(this, BBSSubjectList.class);
				// 将所有参数全部传递过去
				bbsSubjectList.putExtra("cmd", sCommand);
				bbsSubjectList.putExtra("action", sAction);
				bbsSubjectList.putExtra("parameter", sParameter);
				Tools.printLog("parameter:"+sParameter);
				this.startActivity(bbsSubjectList);
			} else if (sCommand.equals("ui_show")
					&& sAction.equals("jxt_cphoto_album_list")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this,
							ClassAlbumActivity.class);
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			} else if (sCommand.equals("ui_show")
					&& sAction.equals("wkx_lesson_list")) {

				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this,
							WeiKeListAcitivity.class);
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			}  else if (sCommand.equals("ui_show")
					&& sAction.equals("webcam_list")) {

				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
				
			} else if (sCommand.equals("ui_show")
					&& sAction.equals("homepage_item_action")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					Intent intent = new Intent();
					// The parameter must be a decimal integer, for example "2". It is passed on as
					// flag_item, and SubhomePageActivity is opened for a result.
					int flag_item = Integer.parseInt(sParameter);
					intent.putExtra("flag_item", flag_item);
					intent.setClass(this, SubhomePageActivity.class);
					this.startActivityForResult(intent, 0);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			} else if (sCommand.equals("ui_show")&& sAction.equals("clothes_vote_action")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent msg = new Intent(this, CommonWebViewActivity.class);
					msg.putExtra("weburl",sParameter);
					this.startActivity(msg);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			} else if (sCommand.equals("ui_show")
					&& sAction.equals("all_subject_action")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					// These AsafService branches differ only in the service code and title they
					// pass. The same screen is opened with different content for each feature.
					final Intent intent = new Intent(this, AsafService.class);
					intent.putExtra("asafService", "P12");
					intent.putExtra("title", "全科学霸");
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			} else if (sCommand.equals("ui_show")
					&& sAction.equals("labrary_action")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this, AsafService.class);
					intent.putExtra("asafService", "P14");
					intent.putExtra("title", "数字读书馆");
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			} else if (sCommand.equals("ui_show")
					&& sAction.equals("memory_word_action")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this, AsafService.class);
					intent.putExtra("asafService", "P13");
					intent.putExtra("title", "我爱记单词");
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			} else if (sCommand.equals("ui_show")
					&& sAction.equals("video_action")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this, AsafService.class);
					intent.putExtra("asafService", "P15");
					intent.putExtra("title", "名师视频");
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			} else if (sCommand.equals("ui_show")
					&& sAction.equals("course_action")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this, TrainListActivity.class);
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			}
			 else if (sCommand.equals("ui_show")
					&& sAction.equals("homework_interaction_action")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this, NoticeList.class);
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			}
			 else if (sCommand.equals("ui_show")
					&& sAction.equals("leave_word_action")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this, LeaspeechListActivity.class);
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			}
			 else if (sCommand.equals("my_account_info")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this, AccountActivity.class);
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			}
			//摇一摇
			 else if (sCommand.equals("shake_enter")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this, ShakeActivity.class);
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			}
			 
			//看成绩
			 else if (sCommand.equals("ui_show") && sAction.equals("look_grade_action")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this, AsafService.class);
					intent.putExtra("asafService", "P02");
					intent.putExtra("title", "看成绩");
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			}
			//学生评价
			 else if (sCommand.equals("ui_show") && sAction.equals("student_evaluate_action")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this, AsafService.class);
					intent.putExtra("asafService", "P09");
					intent.putExtra("title", "学生评价");
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			}
			 else if (sCommand.equals("ui_show") && sAction.equals("score")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			}
             
             //考勤跳转处理
             else if (sCommand.equals("ui_show") && sAction.equals("rollc_stu_my_child_rollc_list")) {
 				// 判断用户是否已经登录
 				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
 					final Intent intent = new Intent(this, RollcEveryDayActivity.class);
 					this.startActivity(intent);
 				} else {
 					final Intent login = new Intent(this, LoginActivity.class);
 					this.startActivity(login);
 				}
 			}
			 
			 else if (sCommand.equals("ui_show") && sAction.equals("notice_action")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this, AsafService.class);
					intent.putExtra("asafService", "P06");
					intent.putExtra("title", "期末通知书");
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			}
			 else if (sCommand.equals("ui_show")
				&& sAction.equals("chat_query_new_piece_cnt")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this, ChatListActivity.class);
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			}
			 else if (sCommand.equals("ui_show")
			&& sAction.equals("hdict_action")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this, HdictHomeActivity.class);
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			}

			// 通用处理打开url，内置web view打开界面
			else if (sCommand.equals("open_url")
					&& !sParameter.equals("")) {
				final Intent msg = new Intent(this, CommonWebViewActivity.class);
				msg.putExtra("weburl",sParameter);
				this.startActivity(msg);
				
			} else if (sCommand.equals("coin_campaign_rule")) {// 跳转账户
				// Opens the account screen without a login check, unlike the my_account_info
				// branch.
				final Intent intent = new Intent(this, AccountActivity.class);
				this.startActivity(intent);

			} else if (sCommand.equals("open_campaign_url")
					&& !sParameter.equals("")) {

				final Intent msg = new Intent(this, CommonWebViewActivity.class);
				msg.putExtra("title", "精彩一夏，欢乐暑假");
				msg.putExtra("weburl", sParameter);
				this.startActivity(msg);
				
			} else if (sCommand.equals("open_asaf_url")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					// Passes the parameter to the service screen as its url extra, in place of a
					// service code.
					final Intent intent = new Intent(this, AsafService.class);
					intent.putExtra("url", sParameter);
					this.startActivity(intent);
					
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
				
			} else if (sCommand.equals("ui_show")
					&& sAction.equals("hdict_query_account_info")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					final Intent intent = new Intent(this, HdictHomeActivity.class);
					this.startActivity(intent);
				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
			}
			// 通用处理打开url，内置web view打开界面
			else if (sCommand.equals("open_url")
					&& !sParameter.equals("")) {
				final Intent webPage = new Intent(this, CommonWebViewActivity.class);
				webPage.putExtra("weburl", sParameter);
				webPage.putExtra("title", sAction);
				this.startActivity(webPage);
				
				
			} else if (sCommand.equals("show_fobideen_msg")
					&& !sParameter.equals("")) {

				// Shows the parameter text in a tip dialog whose OK button only dismisses it. An
				// empty parameter falls through and nothing is shown.
				final DialogUtil.TipDialog tipDialog = new DialogUtil.TipDialog(this);
				tipDialog.setTitle("温馨提示");
				tipDialog.setMessage(sParameter);
				tipDialog.setOkClickListener(new OnClickListener() {
					public void onClick(View view)
					{
						tipDialog.dismiss();
					}
				});
				tipDialog.show();
				
			} else if (sCommand.equals("ui_show")
					&& sAction.equals("vote_works_list")) {
				// 判断用户是否已经登录
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					// The same parameter is passed as both weburl and url. showBT and
					// btType="article" are extra options for the web view screen.
					final Intent msg = new Intent(this, CommonWebViewActivity.class);
					msg.putExtra("title", "规则介绍");
					msg.putExtra("weburl", sParameter);
					msg.putExtra("url", sParameter);
					msg.putExtra("showBT", true);
					msg.putExtra("btType", "article");
					this.startActivity(msg);

				} else {
					final Intent login = new Intent(this, LoginTabActivity.class);
					this.startActivity(login);
				}
				
			}
			
		}
	}

	/**
	 * 返回Activity时调用
	 */
	@Override
	protected void onResume() {
		// Due when no check has been recorded, or the last one was more than 24 × 60 × 60 = 86,400
		// seconds ago. Because onCreate stamps the current time, the first check happens only when
		// the activity resumes more than a day after creation. The handler then starts
		// CheckVersionTask.
		if (sCheckTime.equals("")
				|| DateTimeUtil.getSeconds(sCheckTime,
						DateTimeUtil.getNowMsTime()) > 24 * 60 * 60) {
			sCheckTime = DateTimeUtil.getNowMsTime();
			handler.sendEmptyMessage(0x000);
		}
		// 返回前台则恢复滚动图片
		for (int i = 0; i < vpList.size(); i++) {
			NorbemexViewPager svpAdInfo = vpList.get(i);
			if (((NorbemexPagerAdapter) svpAdInfo.getAdapter()).getItemCount() > 1) {
				svpAdInfo.stopSwitchImage();
				svpAdInfo.startSwitchImage();
			}
		}
		super.onResume();
	}

	/**
	 * 暂停Activity时调用
	 */
	@Override
	protected void onPause() {
		// Stops automatic switching on every carousel that loops, so pages do not keep turning
		// while the screen is in the background.
		for (int i = 0; i < vpList.size(); i++) {
			NorbemexViewPager svpAdInfo = vpList.get(i);
			if (((NorbemexPagerAdapter) svpAdInfo.getAdapter()).getItemCount() > 1) {
				svpAdInfo.stopSwitchImage();
			}
		}
		super.onPause();
	}

	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		// The first press, or a press more than 1,500 ms after the last hint, only shows the hint
		// and records the time. A second press within 1,500 ms, for example 900 ms later, starts
		// ExitAppService and closes every activity registered with ActivityUtil.
		if (sBackPressedTime.equals("")
				|| DateTimeUtil.getMilliSeconds(sBackPressedTime,
						DateTimeUtil.getNowMsTime()) > 1500) {
			sBackPressedTime = DateTimeUtil.getNowMsTime();
			Toast.makeText(HomePageActivity.this, "再按一下返回键退出程序",
					Toast.LENGTH_SHORT).show();
		} else {
			// 启动ExitAppService后退出程序
			final Intent intent = new Intent(this, ExitAppService.class);
			this.startService(intent);
			
			ActivityUtil.getInstance().exitApplication();
		}
	}

	/**
	 * 比较程序包
	 * 
	 * @param sFilePath
	 *            下载的最新版本文件地址
	 * @param sVersion
	 *            服务器存储的版本号
	 * @param sPackageName
	 *            服务器存储的程序包名
	 * @return
	 */
	private boolean compareApkFile(String sFilePath, String sVersion,
			String sPackageName) {
		// Reads the archive's package info together with its signatures. The file passes only if
		// its package name matches, its versionName equals the server's version and its signatures
		// match the installed app. A file that cannot be parsed, or any exception, gives false.
		boolean bCompareResult = false;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(
					sFilePath,
					PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
			if (packageInfo != null) {
				String sPackage = packageInfo.packageName;
				String sVerName = packageInfo.versionName;
				if (sPackageName.equals(sPackage) && sVersion.equals(sVerName)
						&& hasSameSignatures(packageInfo)) {
					bCompareResult = true;
				} else {
					bCompareResult = false;
				}
			} else {
				bCompareResult = false;
			}
		} catch (Exception e) {
			bCompareResult = false;
		}
		return bCompareResult;
	}

	/**
	 * 比较程序包签名与当前已安装程序的签名
	 * 
	 * @param archiveInfo
	 * @return
	 */
	private boolean hasSameSignatures(PackageInfo archiveInfo)
			throws PackageManager.NameNotFoundException {
		// Compares the two signature sets as sets, so order and repeats do not matter. A missing
		// set, or an archive with no signatures, fails the check.
		Signature[] archiveSignatures = archiveInfo.signatures;
		Signature[] installedSignatures = getPackageManager().getPackageInfo(
				getPackageName(), PackageManager.GET_SIGNATURES).signatures;
		if (archiveSignatures == null || installedSignatures == null
				|| archiveSignatures.length == 0) {
			return false;
		}
		return new HashSet<Signature>(Arrays.asList(archiveSignatures))
				.equals(new HashSet<Signature>(Arrays.asList(installedSignatures)));
	}

	/**
	 * 安装APK
	 * 
	 * @param apk
	 */
	private void installApk(File apk) {
		// Hands the file to the system installer by viewing its file URI with the APK MIME type.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 取消键
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling a forced upgrade, for example with the back key, closes the whole app. Any
		// other upgrade just closes the dialog. The dialog is only built after response is set, so
		// response is non-null here.
		if (response.getUpgradeStyle().toString().equals("force")) {
			ActivityUtil.getInstance().exitApplication();
		} else {
			dialog.dismiss();
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Handles both buttons of the upgrade dialog. The OK button's current text acts as the
		// download state: download now, then cancel download, then install.
		switch (v.getId()) {
		case R.id.btnDownloadNow:
			if (dialog.getOkButtonText().equals(
					getResources().getString(
							R.string.upgrade_dialog_download_now))) {
				// While downloading, cancelling is disabled so the dialog cannot be dismissed with
				// the task still running. Only the OK button, now labelled as cancel, can stop it.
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
				// Stops a running download, deletes the partly written file under the download
				// path, and returns the dialog to its initial state so the user can start again.
				if (downloadTask != null
						&& downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
					downloadTask.cancel(true);
				}
				String sFileName = NorbemexFileUtil.getFileName(response
						.getAppUrl());
				NorbemexFileUtil.deleteFile(ConstantUtil
						.getNewApplicationDownloadPath(this) + sFileName);

				dialog.setProgressBarVisibility(View.GONE);
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_download_now));
			} else {
				// Any other text is the install label set after a finished download, so a verified
				// file, if present, goes to the installer.
				if (fileApk != null) {
					installApk(fileApk);
				}
			}
			break;
		case R.id.btnDealLater:
			// "Later" on a forced upgrade closes the app. On an optional upgrade it only closes
			// the dialog.
			if (response.getUpgradeStyle().toString().equals("force")) {
				dialog.dismiss();
				ActivityUtil.getInstance().exitApplication();
			} else {
				dialog.dismiss();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 销毁Activity时调用
	 */
	@Override
	protected void onDestroy() {
		// Running version-check and APK tasks are cancelled so they do not touch the dialog or
		// views after the activity is gone.
		if (checkTask != null
				&& checkTask.getStatus() == AsyncTask.Status.RUNNING) {
			checkTask.cancel(true);
		}
		if (downloadTask != null
				&& downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadTask.cancel(true);
		}
		handler.removeMessages(0x000);
		// The handler is cleared after pending check messages are removed. The download task's
		// error path reads a local copy and checks it for null for this reason.
		handler = null;
		super.onDestroy();
	}

	/**
	 * 结束Activity
	 */
	@Override
	public void finish() {
		// Removes this activity from ActivityUtil's list before finishing, so a later
		// exitApplication does not try to finish it again.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * 内部类：ImageDownLoadTask
	 * 
	 */
	private class ImageDownLoadTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// Works through imageUrlList on a background thread and checks for cancellation before
			// each step that costs time, so a cancelled task stops soon.
			for (int i = 0; i < imageUrlList.size(); i++) {
				if (isCancelled()) {
					break;
				}
				String sImageCacheUrl = imageUrlList.get(i);
				String sImageCachePath = SQLiteDBUtil.getInstance(
						HomePageActivity.this).getImageCachePath(
						sImageCacheUrl);
				// A cached image is used only if the database has a path for the URL and that file
				// still exists. Otherwise the image is downloaded again.
				if (sImageCachePath.equals("")
						|| !NorbemexFileUtil.fileIsExists(sImageCachePath)) {
					if (isCancelled()) {
						return null;
					}
					// Each download gets a new random name that keeps the URL's file extension, so
					// a new file never replaces one another cache entry still uses.
					String sFileName = "image_"
							+ UUID.randomUUID().toString()
							+ "."
							+ NorbemexFileUtil.getExtensionName(sImageCacheUrl);
					sImageCachePath = ConstantUtil
							.getImageCachePath(HomePageActivity.this)
							+ sFileName;
					boolean bDownloadResult = false;

					// 失败重试3次
					for (int nTotalCount = 1; nTotalCount <= 3; nTotalCount++) {
						if (isCancelled()) {
							return null;
						}
						bDownloadResult = NetworkUtil.downloadFile(
								HomePageActivity.this, sImageCacheUrl,
								ConstantUtil.getImageCachePath(HomePageActivity.this),
								sFileName);
						if (bDownloadResult) {
							break;
						}
					}

					if (bDownloadResult) {
						if (isCancelled()) {
							return null;
						}
						// Records the new file with an expiry 14 days (1,209,600 seconds) from
						// now, so later loads reuse it until then.
						SQLiteDBUtil.getInstance(HomePageActivity.this)
								.addImageCache(
										sImageCacheUrl,
										sImageCachePath,
										DateTimeUtil.addSeconds(
												DateTimeUtil.getNowTime(), 14 * 24 * 60 * 60));
						// The values sent are URL, local path and null. The third value is always
						// null in this task, so the UI thread always takes the image branch.
						publishProgress(sImageCacheUrl, sImageCachePath, null);
					}
				} else {
					if (isCancelled()) {
						return null;
					}
					publishProgress(sImageCacheUrl, sImageCachePath, null);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// A non-null third value would be shown as a toast. Otherwise every view mapped to
			// this URL gets the decoded bitmap. Decode errors are ignored and leave the view
			// unchanged.
			if (values[2] != null) {
				Toast.makeText(HomePageActivity.this, String.valueOf(values[2]),
						Toast.LENGTH_SHORT).show();
			} else if (values[0] != null && values[1] != null) {
				for (Map.Entry<NorbemexImageView, String> entImageView : hmImageView
						.entrySet()) {
					if (!isCancelled()
							&& entImageView.getValue().equals(
									String.valueOf(values[0]))) {
						try {
							Bitmap bmp=BitmapFactory.decodeFile(String.valueOf(values[1]));
							entImageView.getKey().setImageBitmap(bmp);
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	/**
	 * 内部类：NorbemexOnPageChangeListener
	 * 
	 */
	private class NorbemexOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		/**
		 * The dot strip of the carousel this listener belongs to. Each dot's tag holds its page
		 * index.
		 */
		private LinearLayout lyPage = null;

		public NorbemexOnPageChangeListener(LinearLayout lyPage) {
			this.lyPage = lyPage;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Positions in the looping range are folded onto the dots with modulo. With three dots,
		 * position 3001 gives 3001 % 3 = 1, so the second dot is highlighted and the others are
		 * reset.
		 */
		@Override
		public void onPageSelected(int arg0) {
			if (lyPage != null) {
				for (int i = 0; i < lyPage.getChildCount(); i++) {
					ImageView imgPage = (ImageView) lyPage.getChildAt(i);
					if (Integer.valueOf(imgPage.getTag().toString()) == arg0
							% lyPage.getChildCount()) {
						imgPage.setImageResource(R.drawable.page_current);
					} else {
						imgPage.setImageResource(R.drawable.page_normal);
					}
				}
			}
		}
	}

	/**
	 * 内部类：NorbemexOnClickListener
	 * 
	 */
	private class NorbemexOnClickListener implements View.OnClickListener {

		/**
		 * The command, action and parameter of one layout entry, fixed when the view is built and
		 * passed to handleCommand on each tap.
		 */
		private String command = "";
		private String action = "";
		private String parameter = "";

		public NorbemexOnClickListener(String command, String action,
				String parameter) {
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
	 * 内部类：CheckVersionTask
	 * 
	 */
	private class CheckVersionTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			AppStartupRequest request = new AppStartupRequest();
			// A terminal is reported as new until a version check gets a response. The stored flag
			// defaults to true on first run.
			if (setting.getBoolean("IS_NEW_TERMINAL", true)) {
				request.setIsNewTerminal(true);
			}
			if (isCancelled()) {
				return null;
			}
			// Collects device, operating system, network and carrier details for the startup
			// request. The preferred APN is added only when one exists.
			request.setIMEI(DeviceUtil.getPhoneIMEI(HomePageActivity.this));
			request.setIMSI(DeviceUtil.getPhoneIMSI(HomePageActivity.this));
			request.setAppVersion(DeviceUtil.getAppVersion(HomePageActivity.this));
			request.setClientOS("Android");
			request.setOSVersion(DeviceUtil.getSDKVersion());
			request.setManufacturer(DeviceUtil.getManufacturer());
			request.setPhoneModel(DeviceUtil.getPhoneModel());
			request.setResolution(DeviceUtil.getResolution(HomePageActivity.this));
			request.setGeneration(DeviceUtil.getGeneration(HomePageActivity.this));
			request.setNetworkType(DeviceUtil.getNetworkType(HomePageActivity.this));
			request.setOperatorName(DeviceUtil.getOperatorName(HomePageActivity.this));
			request.setPhoneType(DeviceUtil.getPhoneType(HomePageActivity.this));
			request.setRoamingStatus(DeviceUtil.getRoamingStatus(HomePageActivity.this));
			ApnInfo apn = NorbemexApnUtil.getPreferApn(HomePageActivity.this);
			if (apn != null) {
				request.setCurrentApn(apn.getApn());
			}
			if (isCancelled()) {
				return null;
			}
			// The request reports whether the active connection is WiFi, based on the exact string
			// returned by DeviceUtil.
			if (DeviceUtil.getConnectNetwork(HomePageActivity.this)
					.equals("WiFi")) {
				request.setUsingWifi(true);
			} else {
				request.setUsingWifi(false);
			}

			if (isCancelled()) {
				return null;
			}
			// The service URL is looked up by the request's trans code. If it is empty, no request
			// is sent and response keeps its earlier value.
			String sServiceUrl = "";
			sServiceUrl = NetworkUtil.getServiceUrl(HomePageActivity.this,
					request.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(
						HomePageActivity.this,
						sServiceUrl,
						request.toXMLString(HomePageActivity.this),
						1000,1500);
				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				// A response that carries a redirect URL makes the task store that URL for the
				// trans code and post the same request once more to it.
				if (baseRresponse != null
						&& !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(HomePageActivity.this,
							request.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(
							HomePageActivity.this, sServiceUrl,
							request.toXMLString(HomePageActivity.this),
							1000,1500);
				}
				response = XMLHandlerUtil.getUpgradeResponse(sResponse);
			}
			// Once any response arrives, the terminal is stored as no longer new, and a MAC
			// address sent by the server is saved through DeviceUtil.
			if (response != null && !isCancelled()) {
				if (!response.getNewMacAddress().equals("")) {
					DeviceUtil.setMacAddress(HomePageActivity.this,
							response.getNewMacAddress());
				}
				SharedPreferences.Editor editor = setting.edit();
				editor.putBoolean("IS_NEW_TERMINAL", false);
				editor.commit();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (isCancelled()) {
				return;
			}
			// No dialog appears for upgrade style None. A forced upgrade always shows the dialog.
			if (response != null
					&& response.getUpgradeStyle() != NorbemexEnumUtil.UpgradeStyle.None) {
				if (response.getUpgradeStyle().toString().equals("force")) {
					handler.sendEmptyMessage(0x002);
				} else {
					// An optional upgrade is offered only while the app's version differs from the
					// stored UPGRADE_VERSION and fewer than three offers have been made. The count
					// is saved before the dialog opens: 0 becomes 1, and after the third offer the
					// count is 3 and no further offers appear.
					String sLastShowUpgradeVersion = setting.getString(
							"UPGRADE_VERSION", "");
					upgradeHintTime = setting.getInt("UPGRADE_HINT_TIME", 0);
					if (!DeviceUtil.getAppVersion(HomePageActivity.this).equals(
							sLastShowUpgradeVersion)
							&& upgradeHintTime < 3) {
						SharedPreferences.Editor editor = setting.edit();
						upgradeHintTime = upgradeHintTime + 1;
						editor.putInt("UPGRADE_HINT_TIME", upgradeHintTime);
						editor.commit();
						handler.sendEmptyMessage(0x002);
					}
				}
			}
		}
	}

	/**
	 * 内部类：DownloadApkTask
	 * 
	 */
	private class DownloadApkTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			// Runs the whole download on the background thread. fileApk is set only by this
			// assignment and stays null on failure or cancel.
			if (isCancelled()) {
				return null;
			}
			fileApk = downloadApkFile();
			return null;
		}

		private File downloadApkFile() {
			File fileSave = null;
			// The APK is saved to external storage. If it is not mounted, the task sends 0x007 and
			// stops.
			String sSdCard = Environment.getExternalStorageState();
			if (isCancelled()) {
				return null;
			}
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					if (isCancelled()) {
						return null;
					}
					File fileApkPath = new File(
							ConstantUtil.getNewApplicationDownloadPath(HomePageActivity.this));
					// The download directory is created when it is missing.
					if (fileApkPath == null || !fileApkPath.exists()) {
						fileApkPath.mkdirs();
					}
					// The local name is the file name taken from the app URL, so the same version
					// keeps landing on the same path.
					String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());
					fileSave = new File(ConstantUtil.getNewApplicationDownloadPath(HomePageActivity.this)
							+ sFileName);
					// A file already at that path that passes the package check is reused. The
					// dialog shows completion through 0x004 and no network request is made.
					if (fileSave.exists()
							&& compareApkFile(fileSave.getPath(),
									response.getAppVersion(), getPackageName())) {
						handler.sendEmptyMessage(0x004);
					} else {
						String sUri = NetworkUtil.encodeDownloadUrl(response.getAppUrl());
						URL url = new URL(sUri);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						// Waits up to ten seconds to connect. The content length sets the progress
						// bar maximum; HttpURLConnection returns -1 when the length is unknown.
						conn.setConnectTimeout(1000 * 10);
						int nTotal = conn.getContentLength();
						dialog.setProgressMax(nTotal);
						if (isCancelled()) {
							return null;
						}
						InputStream is = conn.getInputStream();
						if (isCancelled()) {
							is.close();
							return null;
						}
						// Any older file at the target path is deleted before the new bytes are
						// written.
						fileSave.delete();
						FileOutputStream fos = new FileOutputStream(fileSave);
						BufferedInputStream bis = new BufferedInputStream(is);
						byte[] buffer = new byte[1024];
						int nLength;
						nProgerss = 0;
						// Copies the stream in 1 KB chunks. After each chunk the running total and
						// percentage are updated and 0x005 is sent: 512,000 of 1,024,000 bytes
						// gives "50.0%".
						while ((nLength = bis.read(buffer)) != -1) {
							if (isCancelled()) {
								break;
							}
							fos.write(buffer, 0, nLength);
							nProgerss = nProgerss + nLength;
							sProgress = String.format("%2.1f",
									(float) nProgerss / (float) nTotal * 100,
									"")
									+ "%";
							handler.sendEmptyMessage(0x005);
						}
						fos.close();
						bis.close();
						is.close();
						// A complete download must still pass the package name, version and
						// signature check. A file that fails is deleted and 0x006 shows the
						// failure.
						if (!isCancelled()
								&& !compareApkFile(fileSave.getPath(),
										response.getAppVersion(), getPackageName())) {
							fileSave.delete();
							handler.sendEmptyMessage(0x006);
							return null;
						}
					}
				} catch (Exception e) {
					// Reads the handler into a local variable first, because onDestroy may set the
					// field to null while this thread is still running.
					NorbemexUIHandler h = handler;
					if (h != null) {
						h.sendEmptyMessage(0x006);
					}
					return null;
				}
			} else {
				handler.sendEmptyMessage(0x007);
				return null;
			}
			return fileSave;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Skipped when cancelled, because the cancel button has already restored the dialog.
			if (isCancelled()) {
				return;
			}
			// Re-enables cancelling. When a file is ready, the OK button is relabelled as install
			// and the installer opens at once.
			dialog.setCancelButtonEnabled(true);
			dialog.setCancelable(true);
			if (fileApk != null) {
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_install_new_version));
				installApk(fileApk);
			}
		}
	}

	/**
	 * 内部类：NorbemexUIHandler
	 * 
	 */
	@SuppressLint("HandlerLeak")
	private class NorbemexUIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Starts a version check and stamps its time. onResume sends this message when a check
			// is due.
			case 0x000:
				sCheckTime = DateTimeUtil.getNowMsTime();
				checkTask = new CheckVersionTask();
				checkTask.execute();
				break;
			case 0x002:
				// Builds the upgrade dialog from response. The detail text uses <br/> line breaks
				// and adds the release notes only when there are any.
				dialog = new DialogUtil.UpgradeDialog(HomePageActivity.this);
				String sDetail = "最新版本：" + "<br/>" + response.getAppVersion();
				if (!response.getAppDetail().equals("")) {
					sDetail = sDetail + "<br/><br/>更新内容：<br/>"
							+ response.getAppDetail();
				}
				dialog.setUpgradeDetail(sDetail);
				// On a forced upgrade the cancel button is relabelled to exit the app, which
				// matches what onClick and onCancel do for this style.
				if (response.getUpgradeStyle().toString().equals("force")) {
					dialog.setCancelButtonText(getResources().getString(
							R.string.upgrade_dialog_exit_app));
				}
				// The activity handles both buttons and the cancel event, so its onClick and
				// onCancel methods drive the download states.
				dialog.setOkClickListener(HomePageActivity.this);
				dialog.setCancelClickListener(HomePageActivity.this);
				dialog.setOnCancelListener(HomePageActivity.this);
				dialog.show();
				break;
			case 0x004:
				// Shows completion and fills the bar to its maximum.
				dialog.setProgressText("下载完成(100.0%)");
				dialog.setProgress(dialog.getProgressMax());
				break;
			case 0x005:
				// Once the written bytes reach the maximum, the completion message is sent instead
				// of another progress step.
				if (nProgerss >= dialog.getProgressMax()) {
					handler.sendEmptyMessage(0x004);
				} else {
					dialog.setProgressText("正在下载：" + sProgress);
					dialog.setProgress(nProgerss);
				}
				break;
			case 0x006:
				// Download failed or the file was rejected. The OK button offers the download
				// again and cancelling is re-enabled.
				dialog.setProgressText("下载失败，请重试！");
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_download_now));
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				break;
			case 0x007:
				// Same reset as a failed download, with a message that external storage is missing
				// or unavailable.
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
	 * 内部类：LoadNewContentTask
	 * 
	 */
	private class LoadNewContentTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			// Resets the per-load flags so that cache setup and the success result reflect only
			// this load.
			bCacheFile = false;
			bDownloadResult = false;

			uishowRequest.setCommand(sCommand);
			uishowRequest.setAction(sAction);
			uishowRequest.setParameter(sParameter);
			// Drops the cached response for this request, so the layout is always requested from
			// the service again.
			SQLiteDBUtil.getInstance(HomePageActivity.this).delRequestCache(
					uishowRequest);
			String sResponse = "";
			// The service URL is looked up by trans code and action. If it is empty, nothing is
			// posted and the empty response makes the load fail.
			String sServiceUrl = NetworkUtil.getServiceUrl(HomePageActivity.this,
					uishowRequest.getTransCode(), uishowRequest.getAction());
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(HomePageActivity.this, sServiceUrl,
						uishowRequest.toXMLString(HomePageActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				// A redirect is stored for later loads and the request is posted once more to the
				// new address.
				if (baseRresponse != null
						&& !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(HomePageActivity.this,
							uishowRequest.getTransCode(),
							uishowRequest.getAction(), sServiceUrl);
					sResponse = NetworkUtil
							.getPostResponse(HomePageActivity.this, sServiceUrl,
									uishowRequest.toXMLString(HomePageActivity.this));
				}
			}
			if (isCancelled()) {
				return false;
			}

			// The CSV files are downloaded only when the response parses and names a general CSV.
			// Otherwise bDownloadResult stays false.
			uishowResponse = XMLHandlerUtil.getUIShowResponse(sResponse);
			if (uishowResponse != null
					&& !uishowResponse.getGeneralCsv().equals("")) {
				bDownloadResult = downloadCsvFile();
			}

			if (isCancelled()) {
				return false;
			}

			// After a full download, the general settings are read, and the previous layout is
			// kept for comparison before the first template-data file replaces mainUIDataList.
			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				if (sTemplateDataPath.split("\\|").length > 0) {
					tempMainUIDataList = mainUIDataList;
					mainUIDataList = NorbemexFileUtil.readMainUIDataCsv(sTemplateDataPath.split("\\|")[0]);
				}
			}
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isCancelled()) {
				return;
			}
			// On success the cache duration is applied first, and the views are rebuilt only if
			// the new layout differs from the previous one. The content view is shown either way.
			if (result) {
				loadGeneralInfo();
				if (!isSameMainUIDataList(tempMainUIDataList, mainUIDataList)) {
					loadMainUIDataInfo();
				}
				vCommonLoad.setVisibility(View.GONE);
				vCommonError.setVisibility(View.GONE);
				svContent.setVisibility(View.VISIBLE);
			} else {
				// On failure the error view is shown and the scroll content is replaced by a
				// no-network image.
				vCommonLoad.setVisibility(View.GONE);
				vCommonError.setVisibility(View.VISIBLE);
				svContent.setVisibility(View.GONE);
				Log.i("MyDebug", "网络出错");

				// 显示网络出错后展现的图片
				HomePageActivity.this.lyContent.removeAllViews();
				ImageView iv = new ImageView(HomePageActivity.this);
				iv.setImageResource(R.drawable.common_no_network);
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The image is placed 300 px below the top of the content area.
				lParams.topMargin = 300;
				iv.setLayoutParams(lParams);
				iv.setScaleType(ScaleType.FIT_CENTER);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the image cancels any load still running and starts a new one,
						// the same way the reload button does.
						if (loadContentTask != null
								&& loadContentTask.getStatus() == AsyncTask.Status.RUNNING) {
							loadContentTask.cancel(true);
						}
						loadContentTask = new LoadNewContentTask();
						loadContentTask.execute();
					}
				});
				HomePageActivity.this.lyContent.addView(iv);
			}
		}
	}
}
