package com.norbemex.wisdom.study.basic.main;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.login.LoginTabActivity;
import com.norbemex.wisdom.study.basic.setting.SettingActivity;
import com.norbemex.wisdom.study.campaign.clothes.ClothesVotedListAcitivity;
import com.norbemex.wisdom.study.campaign.weike.WeiKeListAcitivity;
import com.norbemex.wisdom.study.classalbum.activity.ClassAlbumActivity;
import com.norbemex.wisdom.study.getui.DemoIntentService;
import com.norbemex.wisdom.study.message.info.ApnInfo;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.MainUIDataCsvInfo;
import com.norbemex.wisdom.study.message.request.AppStartupRequest;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.AppStartupResponse;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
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
import java.util.Map;
import java.util.UUID;

/**
 * Besides being the page, the activity is the click and cancel listener of the upgrade dialog, so
 * the onClick and onCancel methods below serve that dialog's buttons and its back or outside
 * dismissal.
 */
public class CampaignPageActivity extends Activity implements View.OnClickListener,
		DialogInterface.OnCancelListener {
	/**
	 * Holds a millisecond time string; empty means no earlier press, and onBackPressed compares it
	 * with now against a 1500 ms window.
	 */
	private String sBackPressedTime = ""; // 最近一次点击返回键时间
	/**
	 * Preferences read and written here under the keys USER_HAS_LOGIN, IS_NEW_TERMINAL and
	 * UPGRADE_VERSION.
	 */
	private SharedPreferences setting = null; // 获取配置信息

	/**
	 * Filled only by rows whose first record has area id TITLE_BAR; both loaders empty it before
	 * rebuilding.
	 */
	private LinearLayout lyTitleBar = null;
	/**
	 * Created in code as the single vertical child of svContent; every row except title-bar rows
	 * is added here.
	 */
	private LinearLayout lyContent = null;
	private NorbemexScrollView svContent = null;

	private NorbemexImageView imgUserAccount = null;

	/**
	 * Created on the UI thread in onCreate, so messages sent from background tasks are handled on
	 * the main thread; onDestroy sets it to null.
	 */
	private NorbemexUIHandler handler = null;

	/**
	 * Millisecond time string of the last version check; onResume starts a new check only when
	 * more than 86400 seconds have passed since it.
	 */
	private String sCheckTime = "";
	/**
	 * Together with sAction and sParameter, this is copied into uishowRequest at the start of each
	 * LoadNewContentTask run.
	 */
	private String sCommand = "";
	private String sAction = "";
	private String sParameter = "";

	/**
	 * The same request object is the key for the SQLite request cache and the body posted to the
	 * server.
	 */
	private UIShowRequest uishowRequest = null;
	/**
	 * Parsed server reply carrying the URLs of the general, template attribute and template data
	 * CSV files; written on the background thread.
	 */
	private UIShowResponse uishowResponse = null;

	private String sGeneralPath = ""; // 全局配置文件
	private String sTemplateAttrPath = ""; // 模板属性文件
	/**
	 * Several template data paths joined with "|" in list order; only the first is parsed into the
	 * layout.
	 */
	private String sTemplateDataPath = ""; // 模板数据文件
	/**
	 * Auto-switching pagers of the current layout; onPause stops them and onResume restarts them.
	 */
	private ArrayList<NorbemexViewPager> vpList = null; // 轮播图ViewPager列表
	/**
	 * Maps each image cell to its URL so a finished download can be shown in every cell using that
	 * URL.
	 */
	private HashMap<NorbemexImageView, String> hmImageView = null; // 图片组件和图片Url对应键值表
	/**
	 * Each URL appears once even when several cells share it, so each image is fetched at most
	 * once per rebuild.
	 */
	private ArrayList<String> imageUrlList = null; // 需要下载的图片Url列表
	/**
	 * True once the full CSV set is on disk, either just downloaded or found in the cache.
	 */
	private boolean bDownloadResult = false; // CSV数据文件是否下载成功
	/**
	 * Reset at the start of each LoadNewContentTask run; once true, loadGeneralInfo does not
	 * register the request in the cache again.
	 */
	private boolean bCacheFile = false; // 是否已经把本次请求的CSV文件设置成缓存文件

	/**
	 * Key/value records from the general CSV; loadGeneralInfo reads the cache duration from them.
	 */
	private ArrayList<GeneralCsvInfo> generalList = null;
	private ArrayList<MainUIDataCsvInfo> mainUIDataList = null;
	/**
	 * Holds the layout that was on screen before the latest parse so onPostExecute can skip a
	 * rebuild when nothing changed.
	 */
	private ArrayList<MainUIDataCsvInfo> tempMainUIDataList = null;

	/**
	 * Seconds; loadGeneralInfo resets it to 1209600 and overrides it when the general CSV gives a
	 * duration.
	 */
	private int nCacheDuration = 0; // 缓存周期时常，单位/秒

	private LoadNewContentTask loadContentTask = null;

	/**************** 新程序更新所需的全局变量 ****************/
	private CheckVersionTask checkTask = null;
	/**
	 * Kept so the cancel-download button and onDestroy can cancel the running download.
	 */
	private DownloadApkTask downloadTask = null;
	/**
	 * Set by DownloadApkTask; null when the download was refused or failed, and the install button
	 * only acts when it is not null.
	 */
	private File fileApk = null;
	/**
	 * Latest version-check reply; it stays from an earlier check when a later check sends no
	 * request, and the dialog and its listeners read it.
	 */
	private AppStartupResponse response = null;
	/**
	 * Bytes written so far by the download loop; message 5 compares it with the dialog's progress
	 * maximum.
	 */
	private int nProgerss = 0;
	/**
	 * Upgrade dialog created by message 2; later messages and button clicks all act on this
	 * instance.
	 */
	private DialogUtil.UpgradeDialog dialog;
	/**
	 * Percentage text such as "25.0%" built by the download loop and shown by message 5.
	 */
	private String sProgress = "";

	/**************** 以下是本页面的实现方法 ****************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registering with ActivityUtil lets exitApplication close this screen too; finish removes
		// it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.homepage_activity);

		svContent = (NorbemexScrollView) findViewById(R.id.svContent);
		// Preferences file name comes from ConstantUtil, so the login and update flags are shared
		// with other screens using that name.
		setting = getSharedPreferences(
				ConstantUtil.getSharedPreferencesName(CampaignPageActivity.this), 0);

		vpList = new ArrayList<NorbemexViewPager>();

		lyTitleBar = (LinearLayout) findViewById(R.id.lyTitleBar);
		// The scroll view gets one vertical linear layout, and each page row becomes one child of
		// it.
		lyContent = new LinearLayout(this);

		lyContent.setOrientation(LinearLayout.VERTICAL);
		svContent.addView(lyContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		imgUserAccount = null;
		imageUrlList = new ArrayList<String>();
		hmImageView = new HashMap<NorbemexImageView, String>();

		handler = new NorbemexUIHandler();

		// Setting the check time to now means the onResume that follows onCreate finds less than a
		// day elapsed and does not start a version check.
		sCheckTime = DateTimeUtil.getNowMsTime();

		// 准备请求参数，首次载入显示默认内容
		sCommand = "ui_show";
		sAction = "show_home_page";
		sParameter = "layout_id=zxdx_home";

		// Built before the default page is shown so the request is ready for later cache lookups
		// and server posts.
		uishowRequest = new UIShowRequest();
		uishowRequest.setCommand(sCommand);
		uishowRequest.setAction(sAction);
		uishowRequest.setParameter(sParameter);
		// Builds the page synchronously from the bundled default CSV and asset images, so the
		// screen has content before any network call.
		showCacheContent();
		// 获取Push消息的内容,提取参数cmd，action，action_parameter
		if (!DemoIntentService.PushData.equals("")) {
			// The push text is split on "|" into named values, from which cmd, action and
			// action_parameter are read.
			StringUtil stringUtil = new StringUtil();
			stringUtil.paserStr(DemoIntentService.PushData,
					"\\|");
			// Clearing the static field means a later onCreate does not run the same push command
			// again.
			DemoIntentService.PushData = "";

			String cmd = stringUtil.getValue("cmd");
			String action = stringUtil.getValue("action");
			String parameter = stringUtil.getValue("action_parameter");

			// Runs the push command through the same routing as a tap on a page cell, including
			// the login check.
			this.handleCommand(cmd, action, parameter);

		}
	}

	/**
	 * 描述：下载服务器返回的CSV文件，并保存到缓存文件
	 */

	private boolean downloadCsvFile() {
		// Downloads the general, template attribute and template data CSVs named in uishowResponse
		// into the UI CSV cache directory, records the request in SQLite with the resulting paths,
		// and returns true only if every download succeeded. The request row is written even when
		// a download failed.
		boolean bResult = false;
		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		// Starts true so a reply with no template data files still counts as success for this
		// group.
		boolean bTemplateDataResult = true;

		// One UUID per reply gives all files of the set a common, unique name part, so a new reply
		// never overwrites files that a cached request still points to.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String[] sTemplateDataFileNames;

		// 准备文件路径
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(CampaignPageActivity.this)
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(CampaignPageActivity.this)
				+ sTemplateAttrFileName;
		sTemplateDataPath = "";
		// Each data file gets a 1-based suffix after the UUID; for two files the joined path is
		// dir/template_data_<uuid>1.csv|dir/template_data_<uuid>2.csv, with "|" only between
		// entries.
		sTemplateDataFileNames = new String[uishowResponse
				.getTemplateDataCsvList().size()];

		for (int i = 0; i < uishowResponse.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTemplateDataPath = sTemplateDataPath
					+ ConstantUtil.getUiShowCsvCachePath(CampaignPageActivity.this)
					+ sTemplateDataFileNames[i];
			if (i < uishowResponse.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath = sTemplateDataPath + "|";
			}
		}

		// 下载所有CSV文件
		bGeneralResult = NetworkUtil.downloadFile(CampaignPageActivity.this,
				uishowResponse.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(CampaignPageActivity.this),
				sGeneralFileName);
		// Both single files are fetched even if the general CSV already failed, so their results
		// are combined only at the end.
		bTemplateAttrResult = NetworkUtil.downloadFile(CampaignPageActivity.this,
				uishowResponse.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(CampaignPageActivity.this),
				sTemplateAttrFileName);

		// Stops at the first failed data file; later files in the list are not fetched and the
		// group result becomes false.
		for (int i = 0; i < uishowResponse.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil
					.downloadFile(CampaignPageActivity.this, uishowResponse
							.getTemplateDataCsvList().get(i),
							ConstantUtil
									.getUiShowCsvCachePath(CampaignPageActivity.this),
							sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}

		// 保存请求到数据库，默认下次不使用
		SQLiteDBUtil.getInstance(CampaignPageActivity.this).addRequestTemp(sUID,
				uishowRequest, sGeneralPath, sTemplateAttrPath,
				sTemplateDataPath, DateTimeUtil.getNowTime(), 0);

		// All three groups must succeed; a failure in any one makes the whole set count as not
		// downloaded.
		bResult = bGeneralResult && bTemplateAttrResult
				&& bTemplateDataResult ? true : false;

		return bResult;
	}

	/**
	 * Reads the cache duration from the general CSV and, the first time in a load, registers the
	 * current request in the SQLite cache for that many seconds. Example: records "缓存时长"=3 and
	 * "时长单位"="天" give 3 * 24 * 60 * 60 = 259200 seconds; any other unit leaves the number as
	 * seconds. A non-numeric duration makes Integer.parseInt throw NumberFormatException, which is
	 * not caught here.
	 */
	private void loadGeneralInfo() {
		// 设置缓存时常为14天(1209600秒)
		nCacheDuration = 1209600;
		// 设置缓存时常
		String sCacheDuration = "";
		String sDurationUnit = "";

		// Later records with the same key overwrite earlier ones, so the last duration and unit in
		// the file win.
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);

			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}

		// Without a duration record nothing is cached and nCacheDuration stays at 1209600; a
		// request already served from cache has bCacheFile set and is not cached again.
		if (!sCacheDuration.equals("") && !this.bCacheFile) {
			// CSV文件配置了缓存时常则缓存文件，默认只缓存一次
			nCacheDuration = Integer.parseInt(sCacheDuration);

			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}

			bCacheFile = true;

			SQLiteDBUtil.getInstance(CampaignPageActivity.this).cacheRequestTemp(
					uishowRequest, nCacheDuration);
		}
	}

	/**
	 * 描述：读取服务器更新主页布局内容
	 */

	@SuppressWarnings("deprecation")
	private void loadMainUIDataInfo() {
		// Rebuilds the page from the server layout in mainUIDataList, visiting row numbers 1 to
		// the maximum in order; the area id of a row's first record decides how the whole row is
		// built. Unlike the default loader, cells get no asset image: each cell is registered with
		// its URL and filled later by ImageDownLoadTask.
		int nMaxRow = 0;
		int i = 0;
		float fHeight = 0;

		// 初始化数据
		imageUrlList.clear();
		hmImageView.clear();
		vpList.clear();

		// 释放所有控件
		lyTitleBar.removeAllViews();
		lyContent.removeAllViews();

		// 读取主页布局内容，循环加入控件
		nMaxRow = getMaxRow();

		// Row numbers with no records are skipped, so gaps in numbering leave no empty row.
		for (int nRow = 1; nRow <= nMaxRow; nRow++) {
			ArrayList<MainUIDataCsvInfo> infoList = getMainUIDataInfoList(nRow);
			if (infoList.size() <= 0)
				continue;

			// Title-bar cells are placed side by side in lyTitleBar, each weighted by its record's
			// width weight.
			if (infoList.get(0).getAreaId().equals("TITLE_BAR")) {
				// 标题栏处理
				for (i = 0; i < infoList.size(); i++) {
					MainUIDataCsvInfo info = infoList.get(i);

					NorbemexImageView imageView = new NorbemexImageView(this);
					LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT,
							info.getWidthWeight());
					imageView.setLayoutParams(lpImage);
					imageView.setBackgroundColor(getResources().getColor(
							R.color.white_FFFFFF));
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setAutoSize(1);
					imageView.setAutoWidth(info.getImageWidth());
					imageView.setAutoHeight(info.getImageHeight());
					lyTitleBar.addView(imageView);

					imageView.setOnClickListener(new NorbemexOnClickListener(info
							.getCommand(), info.getAction(), info
							.getParameter()));

					// Registering the cell here is what lets onProgressUpdate find it when the
					// image for this URL is ready.
					hmImageView.put(imageView, info.getImageUrl());
					if (!imageUrlList.contains(info.getImageUrl())) {
						imageUrlList.add(info.getImageUrl());
					}
				}
			} else if (infoList.get(0).getAreaId().equals("BOTTOM_BAR")) {
				// 底部标题栏处理
				for (i = 0; i < infoList.size(); i++) {
					MainUIDataCsvInfo info = infoList.get(i);

					NorbemexImageView imageView = new NorbemexImageView(this);
					LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT,
							info.getWidthWeight());
					imageView.setLayoutParams(lpImage);
					imageView.setBackgroundColor(getResources().getColor(
							R.color.white_FFFFFF));
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setAutoSize(1);
					imageView.setAutoWidth(info.getImageWidth());
					imageView.setAutoHeight(info.getImageHeight());

					imageView.setOnClickListener(new NorbemexOnClickListener(info
							.getCommand(), info.getAction(), info
							.getParameter()));

					hmImageView.put(imageView, info.getImageUrl());
					if (!imageUrlList.contains(info.getImageUrl())) {
						imageUrlList.add(info.getImageUrl());
					}
				}
			} else if (infoList.get(0).getAreaId().equals("AD_BAR")) {
				// 广告轮播图处理
				RelativeLayout rlRow = new RelativeLayout(this);
				LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				rlRow.setLayoutParams(lpRow);
				lyContent.addView(rlRow);

				NorbemexViewPager viewPager = new NorbemexViewPager(this);

				// 根据第一张图片尺寸计算轮播图ViewPager容器大小
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// The pager height keeps the first image's aspect ratio at full screen width; for
				// example a 1080 px wide screen and a 640 x 320 image give 1080 * 320 / 640 = 540
				// px.
				fHeight = (float) dm.widthPixels
						* infoList.get(0).getImageHeight()
						/ infoList.get(0).getImageWidth();

				RelativeLayout.LayoutParams lpViewPager = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, (int) fHeight);

				viewPager.setLayoutParams(lpViewPager);
				rlRow.addView(viewPager);

				vpList.add(viewPager);

				// 底部页签容器
				LinearLayout lyPage = new LinearLayout(this);
				RelativeLayout.LayoutParams lpPage = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Aligning the dot row to the parent's bottom makes it overlap the lower part of
				// the pager.
				lpPage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				lyPage.setLayoutParams(lpPage);
				lyPage.setPadding(0, 0, 0, NorbemexAppUtil.dpTopx(this, 7));
				lyPage.setGravity(Gravity.CENTER);
				lyPage.setOrientation(LinearLayout.HORIZONTAL);
				rlRow.addView(lyPage);

				ArrayList<View> viewList = new ArrayList<View>();

				for (i = 0; i < infoList.size(); i++) {
					MainUIDataCsvInfo info = infoList.get(i);

					NorbemexImageView imageView = new NorbemexImageView(this);
					LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT,
							info.getWidthWeight());
					imageView.setLayoutParams(lpImage);
					imageView.setBackgroundColor(getResources().getColor(
							R.color.white_FFFFFF));
					imageView.setAutoSize(1);
					imageView.setAutoWidth(info.getImageWidth());
					imageView.setAutoHeight(info.getImageHeight());

					imageView.setOnClickListener(new NorbemexOnClickListener(info
							.getCommand(), info.getAction(), info
							.getParameter()));

					viewList.add(imageView);

					hmImageView.put(imageView, info.getImageUrl());
					if (!imageUrlList.contains(info.getImageUrl())) {
						imageUrlList.add(info.getImageUrl());
					}

					// 添加页签
					ImageView imageNumber = new ImageView(this);
					LinearLayout.LayoutParams lpNumber = new LinearLayout.LayoutParams(
							NorbemexAppUtil.dpTopx(this, 8),
							NorbemexAppUtil.dpTopx(this, 8));
					lpNumber.setMargins(NorbemexAppUtil.dpTopx(this, 3), 0,
							NorbemexAppUtil.dpTopx(this, 3), 0);
					imageNumber.setLayoutParams(lpNumber);

					if (i == 0) {
						// 设置第一页为当前页
						imageNumber.setImageResource(R.drawable.page_current);
					} else {
						imageNumber.setImageResource(R.drawable.page_normal);
					}

					imageNumber.setTag(i);
					lyPage.addView(imageNumber);
				}

				NorbemexPagerAdapter adapterPage = new NorbemexPagerAdapter(
						viewList, true);

				viewPager
						.setOnPageChangeListener(new NorbemexOnPageChangeListener(
								lyPage));
				viewPager.setAdapter(adapterPage);

				// With several pages the pager starts at item count * 1000, far from position 0,
				// so it can be swiped backwards many times; for 3 images that is item 3000, and
				// 3000 % 3 = 0 matches the first dot marked current.
				if (((NorbemexPagerAdapter) viewPager.getAdapter()).getItemCount() > 1) {
					// 中间位置开始无尽轮播
					viewPager.setCurrentItem(viewList.size() * 1000);
					viewPager.startSwitchImage();
				} else {
					// 隐藏页签
					lyPage.setVisibility(View.GONE);
					// 关闭自动轮播
					adapterPage.setLoopSwitch(false);
					// 禁止滑动
					viewPager.setCanSlide(false);
				}
			} else if (infoList.get(0).getAreaId().equals("TRANS_AD_BAR")) {
				// 透明广告轮播图处理
				RelativeLayout rlRow = new RelativeLayout(this);
				LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				rlRow.setLayoutParams(lpRow);
				lyContent.addView(rlRow);

				NorbemexViewPager viewPager = new NorbemexViewPager(this);

				// 根据第二张图片尺寸计算轮播图ViewPager容器大小
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				fHeight = (float) dm.widthPixels
						* infoList.get(1).getImageHeight()
						/ infoList.get(1).getImageWidth();

				RelativeLayout.LayoutParams lpViewPager = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, (int) fHeight);

				viewPager.setLayoutParams(lpViewPager);
				rlRow.addView(viewPager);

				vpList.add(viewPager);

				// 底部页签容器
				LinearLayout lyPage = new LinearLayout(this);
				RelativeLayout.LayoutParams lpPage = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lpPage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				lyPage.setLayoutParams(lpPage);
				lyPage.setPadding(0, 0, 0, NorbemexAppUtil.dpTopx(this, 7));
				lyPage.setGravity(Gravity.CENTER);
				lyPage.setOrientation(LinearLayout.HORIZONTAL);
				rlRow.addView(lyPage);

				ArrayList<View> viewList = new ArrayList<View>();

				for (i = 1; i < infoList.size(); i++) {
					MainUIDataCsvInfo info = infoList.get(i);

					NorbemexImageView imageView = new NorbemexImageView(this);
					LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT,
							info.getWidthWeight());
					imageView.setLayoutParams(lpImage);
					imageView.setBackgroundColor(getResources().getColor(
							R.color.white_FFFFFF));
					imageView.setAutoSize(1);
					imageView.setAutoWidth(info.getImageWidth());
					imageView.setAutoHeight(info.getImageHeight());

					imageView.setOnClickListener(new NorbemexOnClickListener(info
							.getCommand(), info.getAction(), info
							.getParameter()));

					viewList.add(imageView);

					hmImageView.put(imageView, info.getImageUrl());
					if (!imageUrlList.contains(info.getImageUrl())) {
						imageUrlList.add(info.getImageUrl());
					}

					// 添加页签
					ImageView imageNumber = new ImageView(this);
					LinearLayout.LayoutParams lpNumber = new LinearLayout.LayoutParams(
							NorbemexAppUtil.dpTopx(this, 8),
							NorbemexAppUtil.dpTopx(this, 8));
					lpNumber.setMargins(NorbemexAppUtil.dpTopx(this, 3), 0,
							NorbemexAppUtil.dpTopx(this, 3), 0);
					imageNumber.setLayoutParams(lpNumber);

					if (i == 0) {
						// 设置第一页为当前页
						imageNumber.setImageResource(R.drawable.page_current);
					} else {
						imageNumber.setImageResource(R.drawable.page_normal);
					}

					imageNumber.setTag(i);
					lyPage.addView(imageNumber);
				}

				NorbemexPagerAdapter adapterPage = new NorbemexPagerAdapter(
						viewList, true);

				viewPager
						.setOnPageChangeListener(new NorbemexOnPageChangeListener(
								lyPage));
				viewPager.setAdapter(adapterPage);

				if (((NorbemexPagerAdapter) viewPager.getAdapter()).getItemCount() > 1) {
					// 中间位置开始无尽轮播
					viewPager.setCurrentItem(viewList.size() * 1000);
					viewPager.startSwitchImage();
				} else {
					// 隐藏页签
					lyPage.setVisibility(View.GONE);
					// 关闭自动轮播
					adapterPage.setLoopSwitch(false);
					// 禁止滑动
					viewPager.setCanSlide(false);
				}
			} else {
				// 普通一行图片处理
				LinearLayout lyRow = new LinearLayout(this);
				LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lyRow.setLayoutParams(lpRow);
				lyRow.setOrientation(LinearLayout.HORIZONTAL);
				lyContent.addView(lyRow);

				for (i = 0; i < infoList.size(); i++) {
					MainUIDataCsvInfo info = infoList.get(i);

					NorbemexImageView imageView = new NorbemexImageView(this);

					LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT,
							info.getWidthWeight());

					imageView.setLayoutParams(lpImage);

					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setAutoSize(1);
					imageView.setAutoWidth(info.getImageWidth());
					imageView.setAutoHeight(info.getImageHeight());

					lyRow.addView(imageView);

					imageView.setOnClickListener(new NorbemexOnClickListener(info
							.getCommand(), info.getAction(), info
							.getParameter()));

					hmImageView.put(imageView, info.getImageUrl());
					if (!imageUrlList.contains(info.getImageUrl())) {
						imageUrlList.add(info.getImageUrl());
					}
				}
			}
		}

		// 启动下载图片线程
		imageDownloadTask = new ImageDownLoadTask();
		imageDownloadTask.execute();
	}

	private ImageDownLoadTask imageDownloadTask = null;

	/**
	 * The default layout is read from the bundled file default_campaign_ui.csv and built at once,
	 * with images taken from assets.
	 */
	private void showCacheContent() {

		// 显示默认配置信息
		mainUIDataList = NorbemexFileUtil.readDefaultMainUIDataCsv(
				CampaignPageActivity.this, "default_campaign_ui.csv");
		loadDefaultMainUIDataInfo();
	}

	/**
	 * 描述：比较两个MainUIDataInfo列表是否相同
	 */

	private boolean isSameMainUIDataList(
			ArrayList<MainUIDataCsvInfo> list1,
			ArrayList<MainUIDataCsvInfo> list2) {
		// Compares the lists record by record and field by field, returning false for a null list,
		// different sizes or the first differing record, and true for two empty lists. bSame is
		// cleared at the start of each record and set again only after all ten fields match, so a
		// break leaves it false.
		boolean bSame = true;

		if (list1 == null || list2 == null || list1.size() != list2.size()) {
			return false;
		} else if (list1.size() > 0) {
			for (int i = 0; i < list1.size(); i++) {
				bSame = false;

				MainUIDataCsvInfo info1 = list1.get(i);
				MainUIDataCsvInfo info2 = list2.get(i);

				if (!info1.getAction().equals(info2.getAction())) {
					break;
				} else if (!info1.getAreaId().equals(info2.getAreaId())) {
					break;
				} else if (!info1.getCommand().equals(info2.getCommand())) {
					break;
				} else if (!info1.getImageUrl().equals(info2.getImageUrl())) {
					break;
				} else if (!info1.getParameter().equals(info2.getParameter())) {
					break;
				} else if (info1.getColNumber() != info2.getColNumber()) {
					break;
				} else if (info1.getImageHeight() != info2.getImageHeight()) {
					break;
				} else if (info1.getImageWidth() != info2.getImageWidth()) {
					break;
				} else if (info1.getRowNumber() != info2.getRowNumber()) {
					break;
				} else if (info1.getWidthWeight() != info2.getWidthWeight()) {
					break;
				}

				bSame = true;
			}
		}

		return bSame;
	}

	/**
	 * 描述：获取MainUIDataInfo列表的最大行数
	 */

	private int getMaxRow() {
		// Returns the highest row number, or 0 for a null or empty list, in which case the loaders
		// build no rows.
		int nMaxRow = 0;

		if (mainUIDataList != null) {
			for (int i = 0; i < mainUIDataList.size(); i++) {
				MainUIDataCsvInfo info = mainUIDataList.get(i);

				if (info.getRowNumber() > nMaxRow) {
					nMaxRow = info.getRowNumber();
				}
			}
		}

		return nMaxRow;
	}
	/**
	 * Builds the page from the bundled default layout; it follows the same row rules as
	 * loadMainUIDataInfo, but each cell loads its picture from assets through SetNorbemexImageView
	 * and nothing is registered for download. For TRANS_AD_BAR it differs: every record except the
	 * last goes into the pager, and the last one is laid over the carousel semi-transparent.
	 */
	private void loadDefaultMainUIDataInfo() {
		int nMaxRow = 0;
		int i = 0;
		float fHeight = 0;

		// 初始化数据
		imageUrlList.clear();
		hmImageView.clear();
		vpList.clear();

		// 释放所有控件
		lyTitleBar.removeAllViews();
		lyContent.removeAllViews();

		// imgUserAccount is cleared on every rebuild, so no view of an earlier layout remains
		// referenced.
		imgUserAccount = null;

		// 读取主页布局内容，循环加入控件
		nMaxRow = getMaxRow();

		for (int nRow = 1; nRow <= nMaxRow; nRow++) {
			ArrayList<MainUIDataCsvInfo> infoList = getMainUIDataInfoList(nRow);
			if (infoList.size() <= 0)
				continue;

			if (infoList.get(0).getAreaId().equals("TITLE_BAR")) {
				// 标题栏处理
				for (i = 0; i < infoList.size(); i++) {
					MainUIDataCsvInfo info = infoList.get(i);

					NorbemexImageView imageView = new NorbemexImageView(this);
					// Cell size, click routing and asset picture all come from
					// SetNorbemexImageView, so the cell is complete before it is added.
					SetNorbemexImageView(imageView, info);

					lyTitleBar.addView(imageView);
				}
			} else if (infoList.get(0).getAreaId().equals("BOTTOM_BAR")) {
				// 底部标题栏处理
				for (i = 0; i < infoList.size(); i++) {
					MainUIDataCsvInfo info = infoList.get(i);

					NorbemexImageView imageView = new NorbemexImageView(this);
					SetNorbemexImageView(imageView, info);

				}
			} else if (infoList.get(0).getAreaId().equals("AD_BAR")) {
				// 广告轮播图处理
				RelativeLayout rlRow = new RelativeLayout(this);
				LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				rlRow.setLayoutParams(lpRow);
				lyContent.addView(rlRow);

				NorbemexViewPager viewPager = new NorbemexViewPager(this);

				// 根据第一张图片尺寸计算轮播图ViewPager容器大小
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Same aspect-ratio sizing as the server loader: screen width times the first
				// record's image height divided by its width.
				fHeight = (float) dm.widthPixels
						* infoList.get(0).getImageHeight()
						/ infoList.get(0).getImageWidth();

				RelativeLayout.LayoutParams lpViewPager = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, (int) fHeight);

				viewPager.setLayoutParams(lpViewPager);
				rlRow.addView(viewPager);

				vpList.add(viewPager);

				// 底部页签容器
				LinearLayout lyPage = new LinearLayout(this);
				RelativeLayout.LayoutParams lpPage = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lpPage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				lyPage.setLayoutParams(lpPage);
				lyPage.setPadding(0, 0, 0, NorbemexAppUtil.dpTopx(this, 7));
				lyPage.setGravity(Gravity.CENTER);
				lyPage.setOrientation(LinearLayout.HORIZONTAL);
				rlRow.addView(lyPage);

				ArrayList<View> viewList = new ArrayList<View>();

				for (i = 0; i < infoList.size(); i++) {
					MainUIDataCsvInfo info = infoList.get(i);

					NorbemexImageView imageView = new NorbemexImageView(this);
					SetNorbemexImageView(imageView, info);

					viewList.add(imageView);

					// 添加页签
					ImageView imageNumber = new ImageView(this);
					LinearLayout.LayoutParams lpNumber = new LinearLayout.LayoutParams(
							NorbemexAppUtil.dpTopx(this, 8),
							NorbemexAppUtil.dpTopx(this, 8));
					lpNumber.setMargins(NorbemexAppUtil.dpTopx(this, 3), 0,
							NorbemexAppUtil.dpTopx(this, 3), 0);
					imageNumber.setLayoutParams(lpNumber);

					if (i == 0) {
						// 设置第一页为当前页
						imageNumber.setImageResource(R.drawable.page_current);
					} else {
						imageNumber.setImageResource(R.drawable.page_normal);
					}

					imageNumber.setTag(i);
					lyPage.addView(imageNumber);
				}

				NorbemexPagerAdapter adapterPage = new NorbemexPagerAdapter(
						viewList, true);

				viewPager.setAdapter(adapterPage);
				viewPager
						.setOnPageChangeListener(new NorbemexOnPageChangeListener(
								lyPage));

				if (((NorbemexPagerAdapter) viewPager.getAdapter()).getItemCount() > 1) {
					// 中间位置开始无尽轮播
					viewPager.setCurrentItem(viewList.size() * 1000);
					viewPager.startSwitchImage();
				} else {
					// 隐藏页签
					lyPage.setVisibility(View.GONE);
					// 关闭自动轮播
					adapterPage.setLoopSwitch(false);
					// 禁止滑动
					viewPager.setCanSlide(false);
				}
			} else if (infoList.get(0).getAreaId().equals("TRANS_AD_BAR")) {
				// 透明广告轮播图处理
				RelativeLayout rlRow = new RelativeLayout(this);
				LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				rlRow.setLayoutParams(lpRow);
				lyContent.addView(rlRow);

				NorbemexViewPager viewPager = new NorbemexViewPager(this);

				// 根据第二张图片尺寸计算轮播图ViewPager容器大小
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Height follows record 1, while the pager below takes records 0 to size - 2, so
				// this row also needs at least two records.
				fHeight = (float) dm.widthPixels
						* infoList.get(1).getImageHeight()
						/ infoList.get(1).getImageWidth();

				RelativeLayout.LayoutParams lpViewPager = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, (int) fHeight);

				viewPager.setLayoutParams(lpViewPager);
				rlRow.addView(viewPager);

				vpList.add(viewPager);

				// 底部页签容器
				LinearLayout lyPage = new LinearLayout(this);
				RelativeLayout.LayoutParams lpPage = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lpPage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				lyPage.setLayoutParams(lpPage);
				lyPage.setPadding(0, 0, 0, NorbemexAppUtil.dpTopx(this, 7));
				lyPage.setGravity(Gravity.CENTER);
				lyPage.setOrientation(LinearLayout.HORIZONTAL);
				rlRow.addView(lyPage);

				ArrayList<View> viewList = new ArrayList<View>();

				// Stops before the last record, which becomes the overlay added after the pager.
				for (i = 0; i < infoList.size() - 1; i++) {
					MainUIDataCsvInfo info = infoList.get(i);

					NorbemexImageView imageView = new NorbemexImageView(this);
					SetNorbemexImageView(imageView, info);

					viewList.add(imageView);

					// 添加页签
					ImageView imageNumber = new ImageView(this);
					LinearLayout.LayoutParams lpNumber = new LinearLayout.LayoutParams(
							NorbemexAppUtil.dpTopx(this, 8),
							NorbemexAppUtil.dpTopx(this, 8));
					lpNumber.setMargins(NorbemexAppUtil.dpTopx(this, 3), 0,
							NorbemexAppUtil.dpTopx(this, 3), 0);
					imageNumber.setLayoutParams(lpNumber);

					if (i == 0) {
						// 设置第一页为当前页
						imageNumber.setImageResource(R.drawable.page_current);
					} else {
						imageNumber.setImageResource(R.drawable.page_normal);
					}

					imageNumber.setTag(i);
					lyPage.addView(imageNumber);
				}

				NorbemexPagerAdapter adapterPage = new NorbemexPagerAdapter(
						viewList, true);

				viewPager.setAdapter(adapterPage);
				viewPager
						.setOnPageChangeListener(new NorbemexOnPageChangeListener(
								lyPage));

				if (((NorbemexPagerAdapter) viewPager.getAdapter()).getItemCount() > 1) {
					// 中间位置开始无尽轮播
					viewPager.setCurrentItem(viewList.size() * 1000);
					viewPager.startSwitchImage();
				} else {
					// 隐藏页签
					lyPage.setVisibility(View.GONE);
					// 关闭自动轮播
					adapterPage.setLoopSwitch(false);
					// 禁止滑动
					viewPager.setCanSlide(false);
				}

				// 最后一张图片半透明覆盖在轮播图上
				NorbemexImageView imageView = new NorbemexImageView(this);
				SetNorbemexImageView(imageView, infoList.get(infoList.size() - 1));
				// ImageView.setAlpha(int) takes 0 to 255, so 180 leaves the overlay about 70
				// percent opaque over the carousel.
				imageView.setAlpha(180);
				rlRow.addView(imageView);

			} else {
				// 普通一行图片处理
				LinearLayout lyRow = new LinearLayout(this);
				LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lyRow.setLayoutParams(lpRow);
				lyRow.setOrientation(LinearLayout.HORIZONTAL);
				lyContent.addView(lyRow);

				for (i = 0; i < infoList.size(); i++) {
					MainUIDataCsvInfo info = infoList.get(i);

					NorbemexImageView imageView = new NorbemexImageView(this);
					SetNorbemexImageView(imageView, info);

					lyRow.addView(imageView);

				}
			}
		}
	}

	/**
	 * Sizes the cell from its record, routes its taps through handleCommand, and loads the picture
	 * from assets using the record's image URL as the asset path. Any failure, such as a missing
	 * asset, is swallowed and leaves the cell without a picture.
	 */
	public void SetNorbemexImageView(NorbemexImageView imageView, MainUIDataCsvInfo info) {

		LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				info.getWidthWeight());
		imageView.setLayoutParams(lpImage);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setAutoSize(1);
		imageView.setAutoWidth(info.getImageWidth());
		imageView.setAutoHeight(info.getImageHeight());
		imageView.setOnClickListener(new NorbemexOnClickListener(info
				.getCommand(), info.getAction(), info.getParameter()));

		// 从assets中读取默认图片
		try {
			Bitmap bmp = BitmapFactory.decodeStream(getAssets().open(
					info.getImageUrl()));
			imageView.setImageBitmap(bmp);
		}catch (Exception e){

		}
	}
	/**
	 * 描述：根据行数获取MainUIDataInfo列表
	 */

	private ArrayList<MainUIDataCsvInfo> getMainUIDataInfoList(int row) {
		// Keeps the records of one row in file order, which is the left-to-right order of the
		// cells; callers reach it only when getMaxRow found a non-null list.
		ArrayList<MainUIDataCsvInfo> infoList = new ArrayList<MainUIDataCsvInfo>();

		for (int i = 0; i < mainUIDataList.size(); i++) {
			MainUIDataCsvInfo info = mainUIDataList.get(i);

			if (info.getRowNumber() == row) {
				infoList.add(info);
			}
		}

		return infoList;
	}

	/**
	 * Marks the dot whose tag equals the page position modulo the dot count; with 3 dots, position
	 * 3001 gives 3001 % 3 = 1 and highlights the second dot.
	 */
	private class NorbemexOnPageChangeListener implements
			ViewPager.OnPageChangeListener {
		private LinearLayout lyPage = null;

		public NorbemexOnPageChangeListener(LinearLayout ly) {
			lyPage = ly;
		}

		/**
		 * Scroll state and offset are not used; only page selection changes the dots.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (lyPage != null) {
				for (int i = 0; i < lyPage.getChildCount(); i++) {
					ImageView imgPage = (ImageView) lyPage.getChildAt(i);

					// Tags are stored as Integer and read back through toString, so every child of
					// the dot row must carry a numeric tag.
					if (Integer.valueOf(imgPage.getTag().toString()) == position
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
	 * Walks imageUrlList in the background: a URL whose cached file is recorded and still exists
	 * is reported at once; otherwise the image is downloaded into a new UUID-named file with up to
	 * three attempts, recorded in SQLite with a 1209600-second expiry, and then reported.
	 * onProgressUpdate decodes the reported file and shows it in every cell mapped to that URL.
	 */
	private class ImageDownLoadTask extends AsyncTask<Object, Object, Object> {
		public ImageDownLoadTask() {
		}

		@Override
		protected Object doInBackground(Object... params) {
			for (int i = 0; i < imageUrlList.size(); i++) {
				if (isCancelled()) {
					break;
				}

				// Three attempts per image; the first successful one ends the retry loop.
				int nTotalCount = 3;
				// This local hides the field of the same name, so image results never change the
				// CSV download flag.
				boolean bDownloadResult = false;
				String sCacheUrl = imageUrlList.get(i);
				String sCachePath = SQLiteDBUtil.getInstance(
						CampaignPageActivity.this).getImageCachePath(sCacheUrl);

				// An empty recorded path or a file deleted from disk both lead to a fresh
				// download.
				if (sCachePath.equals("")
						|| !NorbemexFileUtil.fileIsExists(sCachePath)) {
					// 该图片没有缓存文件，则下载图片
					if (!isCancelled()) {
						// A random name keeps files for different URLs apart, and the URL's
						// extension is kept on the file name.
						String sFileName = "image_"
								+ UUID.randomUUID().toString()
								+ "."
								+ NorbemexFileUtil.getExtensionName(sCacheUrl);

						sCachePath = ConstantUtil.getImageCachePath(CampaignPageActivity.this)
								+ sFileName;

						for (int j = 1; j <= nTotalCount; j++) {
							if (isCancelled()) {
								break;
							}

							bDownloadResult = NetworkUtil.downloadFile(
									CampaignPageActivity.this, sCacheUrl, ConstantUtil
											.getImageCachePath(CampaignPageActivity.this),
									sFileName);

							if (bDownloadResult) {
								break;
							}
						}

						// A cancel during the retries ends the whole walk, not just this URL.
						if (isCancelled()) {
							break;
						}

						if (bDownloadResult) {
							SQLiteDBUtil.getInstance(CampaignPageActivity.this)
									.addImageCache(
											sCacheUrl,
											sCachePath,
											DateTimeUtil.addSeconds(DateTimeUtil
													.getNowTime(), 1209600L));

							// 通知界面更新图片文件路径
							publishProgress(sCacheUrl, sCachePath, null);
						}
					} else {
						break;
					}
				} else {
					if (isCancelled()) {
						break;
					}

					// 该图片已有缓存文件，则通知界面刷新图片
					publishProgress(sCacheUrl, sCachePath, null);
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// A non-null third value would be shown as a toast instead; every call in this task
			// passes null there.
			if (values[2] != null) {
				Toast.makeText(CampaignPageActivity.this, String.valueOf(values[2]),
						Toast.LENGTH_SHORT).show();
			} else if (values[0] != null && values[1] != null) {
				// The whole map is searched because several cells can share one URL, and each
				// matching cell gets its own decoded bitmap.
				for (Map.Entry<NorbemexImageView, String> entryImageView : hmImageView
						.entrySet()) {
					if (!isCancelled()) {
						if (entryImageView.getValue().equals(
								String.valueOf(values[0]))) {
							try{
								Bitmap bmp = BitmapFactory.decodeFile(String
										.valueOf(values[1]));
								entryImageView.getKey().setImageBitmap(bmp);
							}catch (Exception e){

							}
						}
					} else {
						break;
					}
				}
			}
		}
	}

	/**
	 * Gets the CSV set for the current request and parses it in the background, then applies it on
	 * the UI thread. A valid cache entry is used when all its files still exist; otherwise the
	 * stale entry is dropped and the server is asked, following at most one redirect whose URL is
	 * saved for later requests. onPostExecute applies the cache setting and rebuilds the page only
	 * when the parsed layout differs from the previous one.
	 */
	private class LoadNewContentTask extends
			AsyncTask<Object, Object, Boolean> {
		public LoadNewContentTask() {
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			String sResponse = "";
			boolean bResult = true;

			// Both flags start false on every run so results of an earlier run never carry over.
			bCacheFile = false;
			bDownloadResult = false;

			// 有可用缓存文件则使用缓存，否则请求服务器获取最新数据

			uishowRequest.setCommand(sCommand);
			uishowRequest.setAction(sAction);
			uishowRequest.setParameter(sParameter);

			if (!SQLiteDBUtil.getInstance(CampaignPageActivity.this)
					.requestAlreadyCache(uishowRequest, false, true)) {
				String sServiceUrl = NetworkUtil.getServiceUrl(
						CampaignPageActivity.this, uishowRequest.getTransCode(),
						uishowRequest.getAction());

				// An empty service URL means no post is made and the empty response is parsed as
				// it is.
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(
							CampaignPageActivity.this, sServiceUrl,
							uishowRequest.toXMLString(
									CampaignPageActivity.this));

					BaseResponse baseRresponse = XMLHandlerUtil
							.getBaseResponse(sResponse);

					// A reply carrying a redirect URL stores that URL for this trans code and
					// action, then posts the same request once more to it.
					if (baseRresponse != null
							&& !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();

						NetworkUtil.setServiceUrl(CampaignPageActivity.this,
								uishowRequest.getTransCode(),
								uishowRequest.getAction(), sServiceUrl);

						sResponse = NetworkUtil.getPostResponse(
								CampaignPageActivity.this, sServiceUrl,
								uishowRequest.toXMLString(
										CampaignPageActivity.this));
					}
				}

				if (isCancelled()) {
					bResult = false;
				} else {
					uishowResponse = XMLHandlerUtil.getUIShowResponse(sResponse);

					// The files are fetched only when the reply names a general CSV; otherwise
					// bDownloadResult stays false and the page keeps its layout.
					if (uishowResponse != null
							&& !uishowResponse.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			} else {
				if (isCancelled()) {
					bResult = false;
				} else {
					sGeneralPath = SQLiteDBUtil.getInstance(
							CampaignPageActivity.this).getGeneralPath(
							uishowRequest);

					sTemplateAttrPath = SQLiteDBUtil.getInstance(
							CampaignPageActivity.this).getTemplateAttrPath(
							uishowRequest);

					sTemplateDataPath = SQLiteDBUtil.getInstance(
							CampaignPageActivity.this).getTemplateDataPath(
							uishowRequest);

					// The cache counts as usable only if the general file, the attribute file and
					// every "|"-separated data file still exist.
					if (NorbemexFileUtil.fileIsExists(sGeneralPath)
							&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
							&& !sTemplateDataPath.equals("")
							&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
									.split("\\|"))) {
						bDownloadResult = true;
						// Marking the set as cached stops loadGeneralInfo from registering the
						// request again.
						bCacheFile = true;
					} else {
						// A cache entry with a missing file is removed before asking the server,
						// so it is not tried again.
						SQLiteDBUtil.getInstance(CampaignPageActivity.this)
								.delRequestCache(uishowRequest);

						String sServiceUrl = NetworkUtil.getServiceUrl(
								CampaignPageActivity.this,
								uishowRequest.getTransCode(),
								uishowRequest.getAction());

						if (!sServiceUrl.equals("")) {
							sResponse = NetworkUtil.getPostResponse(
									CampaignPageActivity.this, sServiceUrl,
									uishowRequest.toXMLString(
											CampaignPageActivity.this));

							BaseResponse baseRresponse = XMLHandlerUtil
									.getBaseResponse(sResponse);

							if (baseRresponse != null
									&& !baseRresponse.getRedirectUrl().equals(
											"")) {
								sServiceUrl = baseRresponse.getRedirectUrl();

								NetworkUtil.setServiceUrl(
										CampaignPageActivity.this,
										uishowRequest.getTransCode(),
										uishowRequest.getAction(), sServiceUrl);

								sResponse = NetworkUtil.getPostResponse(
										CampaignPageActivity.this, sServiceUrl,
										uishowRequest.toXMLString(
												CampaignPageActivity.this));
							}
						}

						if (isCancelled()) {
							bResult = false;
						} else {
							uishowResponse = XMLHandlerUtil
									.getUIShowResponse(sResponse);

							if (uishowResponse != null
									&& !uishowResponse.getGeneralCsv().equals(
											"")) {
								bDownloadResult = downloadCsvFile();
							}
						}

					}
				}
			}

			if (isCancelled()) {
				bResult = false;
			}

			if (bResult) {
				if (bDownloadResult) {
					// Parsing happens on the background thread, so onPostExecute only builds
					// views.
					generalList = NorbemexFileUtil
							.readGeneraCsv(sGeneralPath);

					if (sTemplateDataPath.split("\\|").length > 0) {
						// The list on screen is kept for comparison before mainUIDataList is
						// replaced by the first data file's records.
						tempMainUIDataList = mainUIDataList;

						mainUIDataList = NorbemexFileUtil
								.readMainUIDataCsv(sTemplateDataPath
										.split("\\|")[0]);

					}
				}
			}
			// The page is updated only when the run was not cancelled and a complete CSV set was
			// available.
			return bResult && bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// onPostExecute runs on the UI thread, so loadGeneralInfo and the rebuild may touch
			// views; an unchanged layout keeps the existing views and running carousels.
			if (!isCancelled()) {
				if (result) {
					loadGeneralInfo();
					if (!isSameMainUIDataList(tempMainUIDataList,
							mainUIDataList)) {
						loadMainUIDataInfo();
					}

				}
			}
		}
	}

	/**
	 * Each cell gets its own listener holding the record's command, action and parameter, so a tap
	 * runs that record's routing.
	 */
	private class NorbemexOnClickListener implements View.OnClickListener {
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
	 * 描述：根据命令跳转到对应页面，用户未登录则跳转到登录页面
	 */

	private void handleCommand(String command, String action, String parameter) {
		// A null or empty command does nothing. "system_setting" and the "ui_show" actions
		// wkx_lesson_list, clothes_action, photo_action and campaign_action each open their screen
		// when the USER_HAS_LOGIN flag is true and the login screen otherwise; any other
		// combination is ignored without feedback.
		if (command != null && !command.equals("")) {
			if (command.equals("system_setting")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					// 用户已登录
					Intent setting = new Intent(CampaignPageActivity.this,
							SettingActivity.class);
					startActivityForResult(setting, 0);
				} else {
					// 用户未登录
					Intent login = new Intent(CampaignPageActivity.this,
							LoginTabActivity.class);
					startActivity(login);
				}
			}

			else if (command.equals("ui_show")
					&& action.equals("wkx_lesson_list")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					Intent intent = new Intent(CampaignPageActivity.this,
							WeiKeListAcitivity.class);
					startActivity(intent);
				} else {
					// 用户未登录
					Intent login = new Intent(CampaignPageActivity.this,
							LoginTabActivity.class);
					startActivity(login);
				}
			} else if (command.equals("ui_show")
					&& action.equals("clothes_action")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					Intent intent = new Intent(CampaignPageActivity.this,
							ClothesVotedListAcitivity.class);
					startActivity(intent);
				} else {
					// 用户未登录
					Intent login = new Intent(CampaignPageActivity.this,
							LoginTabActivity.class);
					startActivity(login);
				}
			}

			else if (command.equals("ui_show")
					&& action.equals("photo_action")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					Intent albumIntent = new Intent(CampaignPageActivity.this,
							ClassAlbumActivity.class);
					startActivity(albumIntent);
				} else {
					// 用户未登录
					Intent login = new Intent(CampaignPageActivity.this,
							LoginTabActivity.class);
					startActivity(login);
				}
			} else if (command.equals("ui_show")
					&& action.equals("campaign_action")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					Intent intent = new Intent(CampaignPageActivity.this,
							SubhomePageActivity.class);
					intent.putExtra("flag_item", 6);
					startActivity(intent);
				} else {
					// 用户未登录
					Intent login = new Intent(CampaignPageActivity.this,
							LoginTabActivity.class);
					startActivity(login);
				}
			}
		}
	}

	/**
	 * Resuming starts a version check through handler message 0 only when sCheckTime is empty or
	 * more than 24 * 60 * 60 seconds old, and restarts auto switching for every carousel with more
	 * than one page. Single-page pagers are skipped because their switching was never started.
	 */
	@Override
	protected void onResume() {
		if(sCheckTime.equals("") || DateTimeUtil.getSeconds(sCheckTime, DateTimeUtil.getNowMsTime()).intValue() > 24 * 60 * 60){
			// 超过一天未检查，重置检查时间
			sCheckTime = DateTimeUtil.getNowMsTime();

			// 启动版本检查
			handler.sendEmptyMessage(0);
		}

		// 返回前台则恢复滚动图片
		for (int i = 0; i < vpList.size(); i++) {
			NorbemexViewPager viewPager = vpList.get(i);
			if (((NorbemexPagerAdapter) viewPager.getAdapter()).getItemCount() > 1) {
				// Stopping before starting puts each carousel into the same state whatever onPause
				// left behind.
				viewPager.stopSwitchImage();
				viewPager.startSwitchImage();
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 程序进入后台则停止滚动图片
		for (int i = 0; i < vpList.size(); i++) {
			NorbemexViewPager viewPager = vpList.get(i);
			if (((NorbemexPagerAdapter) viewPager.getAdapter()).getItemCount() > 1) {
				viewPager.stopSwitchImage();
			}
		}

		super.onPause();
	}

	/**
	 * 描述：按下返回按键，1.5秒内连按两次退出程序
	 */

	@Override
	public void onBackPressed() {
		// The first press, or a press more than 1500 ms after the recorded one, records the time
		// and shows a hint; a second press within 1500 ms starts ExitAppService and closes every
		// activity registered with ActivityUtil. Example: presses at t and t + 1.2 s exit, while
		// presses at t and t + 2 s only show the hint again and restart the window.
		if (sBackPressedTime.equals("")
				|| DateTimeUtil.getMilliSeconds(sBackPressedTime,
						DateTimeUtil.getNowMsTime()).intValue() > 1500) {
			sBackPressedTime = DateTimeUtil.getNowMsTime();

			Toast.makeText(CampaignPageActivity.this,
					"再按一下返回键退出程序", Toast.LENGTH_SHORT).show();
		} else {
			Intent service = new Intent(this, ExitAppService.class);
			startService(service);
			ActivityUtil.getInstance().exitApplication();
		}
	}

	/**************** 下面是新版本更新所需处理的方法 ****************/

	@SuppressLint("HandlerLeak")
	private class NorbemexUIHandler extends Handler {
		/**
		 * Carries the update flow on the UI thread, keyed by message code: 0 starts
		 * CheckVersionTask, 2 builds and shows the dialog, 4 shows completion, 5 shows progress, 6
		 * shows a failure and 7 reports that external storage is unavailable. Codes 4 to 7 use the
		 * dialog field, so they rely on message 2 having created it.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 启动检查
				// 更新检查时间
				sCheckTime = DateTimeUtil.getNowMsTime();

				// 启动检查版本更新任务线程
				checkTask = new CheckVersionTask();
				checkTask.execute();

				break;
			case 2: // 启动更新接口(显示更新提示框)
				// 显示升级更新提示框
				dialog = new DialogUtil.UpgradeDialog(CampaignPageActivity.this);

				// The version text, plus the change notes when present, are joined with <br/>
				// markers into one detail string for the dialog.
				String sDetail = "最新版本：<br/>" + response.getAppVersion();
				if (!response.getAppDetail().equals("")) {
					sDetail += "<br/><br/>更新内容：<br/>"
							+ response.getAppDetail();
				}

				dialog.setUpgradeDetail(sDetail);

				// For a forced upgrade the cancel button is relabelled to the exit text, matching
				// onClick and onCancel, which close the app in that mode.
				if (response.getUpgradeStyle().toString().equals("force")) {
					dialog.setCancelButtonText(getResources().getString(
							R.string.upgrade_dialog_exit_app));
				}

				// The activity receives the button clicks and the dialog cancel, so the onClick
				// and onCancel methods here drive what happens next.
				dialog.setOkClickListener(CampaignPageActivity.this);
				dialog.setCancelClickListener(CampaignPageActivity.this);
				dialog.setOnCancelListener(CampaignPageActivity.this);

				dialog.show();

				break;
			case 4: // 新版本下载完成
				dialog.setProgressText("下载完成(100.0%)");
				dialog.setProgress(dialog.getProgressMax());

				break;
			case 5: // 新版本下载进度更新
				// Progress at or above the dialog maximum turns into message 4; getContentLength
				// returns -1 when the length is unknown, and then the first chunk already meets
				// this test.
				if (nProgerss >= dialog.getProgressMax()) {
					handler.sendEmptyMessage(4);
				} else {
					dialog.setProgressText("正在下载：" + sProgress);
					dialog.setProgress(nProgerss);
				}

				break;
			case 6: // 新版本下载异常
				dialog.setProgressText("下载失败，请重试！");
				// Restoring the "download now" text returns the OK button to its first state, so
				// the next tap starts a new download.
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_download_now));
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);

				break;
			case 7: // SD卡不可用
				dialog.setProgressText("下载失败：当前SD卡不可用或不存在SD卡！");
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_download_now));
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);

				break;
			}
		}
	}

	/**
	 * 描述：自动启动检查版本更新任务线程
	 */

	private class CheckVersionTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Builds an AppStartupRequest describing the device, network and app version, posts it to
		 * the service URL for its trans code, follows at most one redirect and parses the reply
		 * into the response field. After a non-null reply it applies any new MAC address and
		 * clears IS_NEW_TERMINAL. onPostExecute then decides whether the upgrade dialog appears.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			String sServiceUrl = "";
			AppStartupRequest request = new AppStartupRequest();

			// The flag defaults to true, so a device is reported as new until a check gets a
			// reply.
			if(setting.getBoolean("IS_NEW_TERMINAL", true))
			{
				// 首次设置为新机
				request.setIsNewTerminal(true);
			}

			// 开始生成请求服务器的内容
			if (!isCancelled()) {
				// 当前设备IMEI号、IMSI号
				request.setIMEI(DeviceUtil.getPhoneIMEI(CampaignPageActivity.this));
				request.setIMSI(DeviceUtil.getPhoneIMSI(CampaignPageActivity.this));

				// 版本序列号及客户端操作系统
				request.setAppVersion(DeviceUtil.getAppVersion(CampaignPageActivity.this));
				request.setClientOS("Android");

				// 操作系统版本
				request.setOSVersion(DeviceUtil.getSDKVersion());

				// 手机品牌、手机型号
				request.setManufacturer(DeviceUtil.getManufacturer());
				request.setPhoneModel(DeviceUtil.getPhoneModel());

				// 手机分辨率、操作系统代数、网络类型、运营商名称、手机网络类型
				request.setResolution(DeviceUtil.getResolution(CampaignPageActivity.this));
				request.setGeneration(DeviceUtil.getGeneration(CampaignPageActivity.this));
				request.setNetworkType(DeviceUtil.getNetworkType(CampaignPageActivity.this));
				request.setOperatorName(DeviceUtil.getOperatorName(CampaignPageActivity.this));
				request.setPhoneType(DeviceUtil.getPhoneType(CampaignPageActivity.this));

				// 手机漫游状态
				request.setRoamingStatus(DeviceUtil.getRoamingStatus(CampaignPageActivity.this));

				// 当前使用的APN名称
				ApnInfo apnInfo = NorbemexApnUtil.getPreferApn(CampaignPageActivity.this);
				if (apnInfo != null) {
					request.setCurrentApn(apnInfo.getApn());
				}

				if (!isCancelled()) {
					// 是否正在使用Wifi上网
					if (DeviceUtil.getConnectNetwork(CampaignPageActivity.this).equals(
							"WiFi")) {
						request.setUsingWifi(true);
					} else {
						request.setUsingWifi(false);
					}

					if (!isCancelled()) {
						String sResponse = "";
						sServiceUrl = NetworkUtil.getServiceUrl(CampaignPageActivity.this,
								request.getTransCode(), "");

						// 发送文本内容请求服务器检查版本更新
						if (!sServiceUrl.equals("")) {
							sResponse = NetworkUtil.getPostResponse(CampaignPageActivity.this,
									sServiceUrl, request.toXMLString(CampaignPageActivity.this),
									1000, 1500);
							BaseResponse baseRresponse = XMLHandlerUtil
									.getBaseResponse(sResponse);
							if (baseRresponse != null
									&& !baseRresponse.getRedirectUrl().equals("")) {
								sServiceUrl = baseRresponse.getRedirectUrl();

								NetworkUtil.setServiceUrl(CampaignPageActivity.this,
										request.getTransCode(), "", sServiceUrl);
								sResponse = NetworkUtil.getPostResponse(CampaignPageActivity.this,
										sServiceUrl, request.toXMLString(CampaignPageActivity.this),
										1000, 1500);
								
							}
							// response is written only when a request was sent; with an empty
							// service URL it keeps the value of an earlier check.
							response = XMLHandlerUtil.getUpgradeResponse(sResponse);
						}

						// 请求成功，则标记当前设备不再是新设备
						if (response != null && !isCancelled()) {
							if (!response.getNewMacAddress().equals("")) {
								// 设置新的Mac地址
								DeviceUtil.setMacAddress(CampaignPageActivity.this, response.getNewMacAddress());

							}
							SharedPreferences.Editor editor=setting.edit();
							editor.putBoolean("IS_NEW_TERMINAL", false);
							// commit writes synchronously, which is acceptable here because this
							// runs on the background thread.
							editor.commit();
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A forced upgrade shows the dialog on every check; other styles show it once per
			// server version by storing it under UPGRADE_VERSION. Example: stored "2.1" and server
			// "2.2" stores "2.2" and shows the dialog, and a later check that again returns "2.2"
			// shows nothing.
			if (!isCancelled()) {
				if (response != null
						&& response.getUpgradeStyle() != NorbemexEnumUtil.UpgradeStyle.None) {
					if (response.getUpgradeStyle().toString().equals("force")) {
						handler.sendEmptyMessage(2);
					} else {
						String lastShowVersion;
						lastShowVersion=setting.getString("UPGRADE_VERSION",
								"");

						if (!response.getAppVersion().equals(lastShowVersion)) {
							// 记录本次提示更新的版本号
							SharedPreferences.Editor editor2=setting.edit();
							editor2.putString("UPGRADE_VERSION",
									response.getAppVersion());
							editor2.commit();
							handler.sendEmptyMessage(2);
						}
					}
				}
			}
		}
	}

	/**
	 * 描述：自动启动下载安装程序任务线程
	 */

	private class DownloadApkTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Runs the download off the UI thread; onPostExecute then enables cancelling again and,
		 * when a file was produced, relabels the OK button to install and opens the installer.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			if (!isCancelled()) {
				fileApk = downloadApkFile();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (!isCancelled()) {
				// The dialog was locked while downloading; it becomes cancelable again whether the
				// download succeeded or not.
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);

				// 下载完要做的事情
				if (fileApk != null) {
					dialog.setOkButtonText(getResources().getString(
							R.string.upgrade_dialog_install_new_version));
					installApk(fileApk);
				}
			}
		}

		/**
		 * 描述：下载新版本安装程序
		 */

		private File downloadApkFile() {
			// Returns the APK file, reusing an existing file when it has the expected package,
			// version and signer. Otherwise it streams the URL into the download directory in
			// 1024-byte chunks and reports progress with message 5. It returns null and sends 7
			// when external storage is not mounted, 6 on any exception or a signer mismatch, and
			// null when cancelled before the stream is opened.
			String sSdCard = Environment.getExternalStorageState();
			File file = null;
			int nTotal = 1;

			if (isCancelled()) {
				return null;
			} else {
				if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
					try {
						if (isCancelled()) {
							return null;
						} else {
							File dir = new File(
									ConstantUtil.getNewApplicationDownloadPath(CampaignPageActivity.this));

							if (dir == null || !dir.exists()) {
								dir.mkdirs();
							}

							String sFileName = NorbemexFileUtil.getFileName(response
									.getAppUrl());
							file = new File(
									ConstantUtil.getNewApplicationDownloadPath(CampaignPageActivity.this)
											+ sFileName);

							// A previously downloaded file with the right package, version and
							// signer is used as is, with message 4 showing the download as
							// complete.
							if (file.exists()) {
								if(compareApkFile(file.getPath(),response.getAppVersion(),getPackageName())){
									handler.sendEmptyMessage(4);
									return file;
								}			 
							}

							// 要下载的新版本地址
							String sUrl = NetworkUtil.encodeDownloadUrl(response.getAppUrl());

							HttpURLConnection conn = (HttpURLConnection) new URL(
									sUrl).openConnection();

							// Waits at most 10 seconds to connect; the content length read next
							// becomes the progress bar maximum.
							conn.setConnectTimeout(10 * 1000);
							nTotal = conn.getContentLength();
							dialog.setProgressMax(nTotal);

							if (isCancelled()) {
								return null;
							} else {
								InputStream is = conn.getInputStream();

								if (isCancelled()) {
									is.close();
									return null;
								} else {
									// Any old file at this path is removed before writing so the
									// new download starts empty.
									file.delete();

									FileOutputStream fos = new FileOutputStream(file);
									BufferedInputStream bis = new BufferedInputStream(is);
									byte[] buffer = new byte[1024];
									int nLength = 0;

									nProgerss = 0;

									while ((nLength = bis.read(buffer)) != -1
											&& !isCancelled()) {
										fos.write(buffer, 0, nLength);
										nProgerss += nLength;
										
										// Percent of bytes received; 512000 of 2048000 bytes gives
										// "25.0%".
										sProgress = String.format("%2.1f",
												(float) nProgerss / nTotal * 100)
												+ "%";
										handler.sendEmptyMessage(5);
									}

									fos.close();
									bis.close();
									is.close();

									// A finished download that is not signed like the installed
									// app is deleted and reported as a failure.
									if (!isCancelled() && !hasSameSigner(file.getPath())) {
										file.delete();
										handler.sendEmptyMessage(6);
										return null;
									}
								}
							}
						}
					} catch (Exception e) {
						// The field is copied once into a local because onDestroy may set it to
						// null meanwhile; the copy is checked and used without reading the field
						// again.
						NorbemexUIHandler h = handler;
						if (h != null) {
							h.sendEmptyMessage(6);
						}
						return null;
					}
				} else {
					handler.sendEmptyMessage(7);
					return null;
				}
			}

			return file;
		}

	}

	/**
	 * 描述：比较指定路径的Apk文件是否符合期望
	 * 
	 * @param sFilePath
	 *            : 指定Apk文件路径(绝对路径)
	 * @param sVersion
	 *            : 期望的版本号
	 * @param sPackageName
	 *            : 期望的包名
	 */

	private boolean compareApkFile(String sFilePath, String sVersion,
			String sPackageName) {
		// Reads the archive's metadata and accepts it only when the package name and versionName
		// equal the expected values and hasSameSigner agrees; an unreadable file gives a null
		// PackageInfo, and any exception gives false.
		PackageInfo packageInfo;
		boolean bResult = false;

		try {
			packageInfo = getPackageManager().getPackageArchiveInfo(sFilePath,
					PackageManager.GET_ACTIVITIES);

			if (packageInfo != null && sPackageName.equals(packageInfo.packageName)
					&& sVersion.equals(packageInfo.versionName)
					&& hasSameSigner(sFilePath)) {
				bResult = true;
			}
		} catch (Exception e) {
		}

		return bResult;
	}

	/**
	 * 描述：检查指定路径的Apk文件是否与当前应用包名相同且签名一致
	 */

	private boolean hasSameSigner(String sFilePath) {
		// Compares the archive's signatures with those of the installed app; Arrays.equals matches
		// the arrays element by element in order, and Signature.equals compares the signature
		// bytes. A missing archive, a different package name, missing or empty signatures, or any
		// exception all give false.
		try {
			PackageInfo archiveInfo = getPackageManager().getPackageArchiveInfo(
					sFilePath, PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);

			return archiveInfo != null
					&& getPackageName().equals(archiveInfo.packageName)
					&& archiveInfo.signatures != null
					&& archiveInfo.signatures.length > 0
					&& Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 描述：安装新版本应用
	 * 
	 * @param apk
	 *            : 最新安装包
	 */

	private void installApk(File apk) {
		// Hands the file to the system through an ACTION_VIEW intent with the APK MIME type, which
		// opens the package installer.
		Intent intent = new Intent();

		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 描述：取消新版本下载事件，强制更新时退出程序
	 */

	@Override
	public void onCancel(DialogInterface dialog) {
		// The dialog is shown only by message 2, which is sent only when response is not null, so
		// response is set whenever this runs; a forced upgrade closes the whole app instead of
		// just the dialog.
		if (response.getUpgradeStyle().toString().equals("force")) {
			ActivityUtil.getInstance().exitApplication();
		} else {
			dialog.dismiss();
		}
	}

	/**
	 * 描述：现在下载新版本或取消新版本下载
	 * 
	 * @param view
	 *            : 被点击的按钮
	 */

	@Override
	public void onClick(View view) {
		// The OK button text works as the dialog state: "download now" locks the dialog and starts
		// DownloadApkTask, "cancel download" stops the task, deletes the partial file and unlocks
		// the dialog, and any other text, such as the install label, opens the installer for
		// fileApk.
		switch (view.getId()) {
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
				// cancel(true) also interrupts the thread, and the download loop checks
				// isCancelled on every chunk.
				if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
					downloadTask.cancel(true);
				}

				// The deleted path is built the same way as in downloadApkFile, so it names the
				// file that download was writing.
				String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());
				NorbemexFileUtil.deleteFile(ConstantUtil
						.getNewApplicationDownloadPath(CampaignPageActivity.this)
						+ sFileName);

				dialog.setProgressBarVisibility(View.GONE);
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_download_now));
			} else {
				if (fileApk != null) {
					installApk(fileApk);
				}

			}

			break;
		case R.id.btnDealLater:
			// In a forced upgrade, declining closes the app; otherwise the dialog just closes and
			// the next check may offer the upgrade again.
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

	@Override
	protected void onDestroy() {
		// Running tasks are cancelled so their callbacks do not act on the closed page, and the
		// pending check message is removed before the handler reference is dropped.
		if (checkTask != null && checkTask.getStatus() == AsyncTask.Status.RUNNING) {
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

	@Override
	public void finish() {
		// Removing the activity from ActivityUtil here keeps exitApplication from acting on a
		// screen that is already finishing.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

}
