/*
 * Shows one campus news item (title, source, publish time, click count, HTML body, a banner image
 * and a scrollable thumbnail strip) from CSV files whose local paths are cached in SQLite and
 * keyed by a UIShowRequest built from the Intent extras. onCreate builds the request, renders any
 * cached CSVs that are still valid, and then always starts LoadDetailTask. That task either reuses
 * the cache or posts the request, following at most one redirect, and downloads the CSVs into
 * UUID-named files. It parses them on the background thread into shared list fields, which
 * onPostExecute renders through loadGeneralInfo, loadTemplateAttrInfo and loadSubjectImageInfo.
 * Images arrive through ImageDownloader callbacks matched by URL. Holding an arrow starts
 * NorbemexScrollTask, which scrolls the strip until the touch ends.
 */
package com.norbemex.wisdom.study.information.news_sc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.ScEduSubjectImageCsvInfo;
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
import com.norbemex.wisdom.study.widget.NorbemexChangeSizeTextView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 校园资讯-资讯详情
 */
public class ScEduSubjectDetail extends Activity implements View.OnClickListener,
		ImageDownloader.OnDownloadCompleteListener, View.OnTouchListener {

	// 主页面控件
	private ImageButton btnBack;
	/**
	 * Also serves as the loading indicator: while LoadDetailTask runs, its background is replaced
	 * by an animation and it is disabled.
	 */
	private ImageButton btnRefresh;
	private ScrollView svSubjectContent;
	private NorbemexChangeSizeTextView txtSubjectTitle;
	private TextView txtSubjectSource;
	private TextView txtPublishTime;
	private TextView txtTicksCount;
	private ImageView imgBar;
	private TextView txtSubjectContent;
	private LinearLayout lySubjectImage;
	private HorizontalScrollView hsvImageList;
	private LinearLayout lyImageList;
	private LinearLayout lyArrowLeft;
	private ImageView imgArrowLeft;
	private LinearLayout lyArrowRight;
	private ImageView imgArrowRight;

	private View viewTitleDevide;

	/**
	 * Created in onCreate with this activity as completion listener; finished images come back
	 * through onDownloadComplete, matched by URL.
	 */
	private ImageDownloader imageDownloader;

	// 头部加载
	private AnimationDrawable adLoading; // 加载动画

	// 发送请求报文
	private UIShowRequest request; // UI展示请求报文

	// 返回页面请求
	private String sCommand; // 交易页面的请求命令
	/**
	 * Copied with sCommand into request in onCreate; request then keys every cache lookup, insert
	 * and delete.
	 */
	private String sAction;
	private String sParameter;

	// 返回应答报文
	private UIShowResponse response; // UI展示应答报文

	/**
	 * Reset to false at the start of each doInBackground; true when all cached files exist or when
	 * every download succeeded.
	 */
	private boolean bDownloadResult; // 应答报文参数所指向的文件下载执行结果

	private String sGeneralPath = ""; // 主信息表文件路径
	private String sTemplateAttrPath = ""; // 模板属性表文件路径
	/**
	 * Holds every template data file path joined with "|"; only the first path is read, as the
	 * image list. An empty value makes the cache count as invalid.
	 */
	private String sTemplateDataPath = ""; // 模板数据表文件路径（CSV）

	/**
	 * Seconds; loadGeneralInfo resets it to 14 days, 1,209,600 s, before reading the general CSV.
	 */
	private int nCacheDuration; // 资讯渲染表文件缓存时长
	/**
	 * True when the data came from a valid cache or after loadGeneralInfo has stored a cache
	 * duration; while true, loadGeneralInfo skips the cacheRequestTemp call.
	 */
	private boolean bCacheFile; // 是否缓存文件

	// 主信息表功能项列表
	private ArrayList<GeneralCsvInfo> generalList;

	// 模板属性表功能项列表
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;

	// 图片详情列表
	private ArrayList<ScEduSubjectImageCsvInfo> imageList;

	/**
	 * Current load task; refresh cancels it if running, and onDestroy cancels it too.
	 */
	private LoadDetailTask task;

	private NorbemexScrollTask scollTask;
	/**
	 * Loop flag for NorbemexScrollTask: the task sets it true when it starts, and onTouch clears
	 * it on down, up and cancel.
	 */
	private boolean bScolling = false;
	private String sImgBarFullUrl = "";
	/**
	 * Compared against each finished download URL in onDownloadComplete to tell the banner apart
	 * from thumbnails.
	 */
	private String sImgBarUrl = "";

	/**
	 * Passed to ImageBrowser. It is null with no images, holds one entry when a single image has a
	 * banner, and holds one full URL per image, in list order, when there are several.
	 */
	private String[] sFullUrls; // 查看大图数组

	/**
	 * 加载页面
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers the activity before setup; finish() removes it again.
		ActivityUtil.getInstance().addActivity(ScEduSubjectDetail.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_edu_subject_detail);

		imageDownloader = new ImageDownloader(ScEduSubjectDetail.this);
		// The listener is set before any getImageDrawable call, so no completion is missed.
		imageDownloader.setOnDownloadCompleteListener(this);

		imgBar = (ImageView) findViewById(R.id.imgBar);
		imgBar.setOnClickListener(ScEduSubjectDetail.this);
		viewTitleDevide = (View) findViewById(R.id.viewTitleDevide);

		// 页面取参
		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");

		// 构造请求报文
		request = new UIShowRequest();
		// The request must be built before showCacheContent, because the cache check and path
		// lookups all key on it.
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		// 头部
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(ScEduSubjectDetail.this);

		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(ScEduSubjectDetail.this);

		svSubjectContent = (ScrollView) findViewById(R.id.svSubjectContent);

		// 资讯信息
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

		// 判断是否有缓存，有缓存直接显示，然后联网请求
		showCacheContent();
	}

	/**
	 * 页面初始化。此方法只依赖CSV交易的返回文件
	 */
	private void showCacheContent() {
		// Takes false as the third argument here, while doInBackground passes true for its own
		// check.
		if (SQLiteDBUtil.getInstance(ScEduSubjectDetail.this).requestAlreadyCache(request, false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(ScEduSubjectDetail.this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(ScEduSubjectDetail.this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(ScEduSubjectDetail.this).getTemplateDataPath(request);
			// The cache is shown only if both single files exist and every "|"-separated data file
			// exists; otherwise nothing is drawn and the network load below still runs.
			if (!NorbemexFileUtil.fileIsExists(sGeneralPath) || !NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					|| sTemplateDataPath.equals("")
					|| !NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				// 文件无效，不显示缓存
			} else {
				// 缓存有效，直接显示。缓存表数据
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// split takes a regex, so "|" is escaped. A value made only of separators splits
				// to an empty array, which this guard covers.
				if (sTemplateDataPath.split("\\|").length > 0) {
					imageList = NorbemexFileUtil.readScEduSubjectImageCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
				svSubjectContent.setVisibility(View.VISIBLE);

				// 加载缓存表数据
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadSubjectImageInfo();
			}
		}

		// 联网请求
		task = new LoadDetailTask();
		task.execute();
	}

	/**
	 * Loads the CSV files off the UI thread and renders them afterwards. It writes the path,
	 * response and list fields that the render methods read, and it checks isCancelled after each
	 * slow step so a cancelled run stops early.
	 */
	private class LoadDetailTask extends AsyncTask<Object, Object, Boolean> {
		/**
		 * 请求CSV文件前
		 */
		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				// Swaps the refresh button to an animation and disables it; onPostExecute or
				// onCancelled restores the selector, the gray icon and the enabled state.
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		/**
		 * 请求CSV文件。
		 */
		@Override
		protected Boolean doInBackground(Object... params) {
			// Both flags are cleared so a result from an earlier run cannot carry over.
			bCacheFile = false;
			bDownloadResult = false;

			// 先判断缓存是否有效
			if (!SQLiteDBUtil.getInstance(ScEduSubjectDetail.this).requestAlreadyCache(request, false, true)) {
				// 缓存失效，联网请求
				String sResponse = "";

				// 获取应答报文
				String sServiceUrl = NetworkUtil.getServiceUrl(ScEduSubjectDetail.this, request.getTransCode(),
						request.getAction());
				// With no configured service URL no request is sent and sResponse stays empty.
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(ScEduSubjectDetail.this, sServiceUrl,
							request.toXMLString(ScEduSubjectDetail.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// A non-empty redirect URL is saved with setServiceUrl for later requests,
					// then the request is posted once more to it; a second redirect is not
					// followed.
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						// 重定向服务地址
						NetworkUtil.setServiceUrl(ScEduSubjectDetail.this, request.getTransCode(),
								request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(ScEduSubjectDetail.this, sServiceUrl,
								request.toXMLString(ScEduSubjectDetail.this));
					}
				}

				// Checked after the network round trip, so a cancelled run never sets the response
				// field.
				if (isCancelled()) {
					return false;
				}

				response = XMLHandlerUtil.getUIShowResponse(sResponse);

				// 下载文件（存入数据库）
				if (response != null && !response.getGeneralCsv().equals("")) {
					// Downloads only when the response names a general CSV; otherwise
					// bDownloadResult stays false and the load reports failure.
					bDownloadResult = downloadCsvFile();
				}
			} else {
				if (isCancelled()) {
					return false;
				}

				// 往表获取文件路径，并判断文件是否有效
				sGeneralPath = SQLiteDBUtil.getInstance(ScEduSubjectDetail.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(ScEduSubjectDetail.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(ScEduSubjectDetail.this).getTemplateDataPath(request);
				// Same validity rule as showCacheContent; when it passes, no request is sent at
				// all.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("")
						&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// 文件无效，所有缓存均无效，删除缓存
					SQLiteDBUtil.getInstance(ScEduSubjectDetail.this).delRequestCache(request);

					// The cache row has just been deleted, so this repeats the
					// request-and-download path of the branch above.
					String sResponse = "";

					// 获取应答报文
					String sServiceUrl = NetworkUtil.getServiceUrl(ScEduSubjectDetail.this, request.getTransCode(),
							request.getAction());
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(ScEduSubjectDetail.this, sServiceUrl,
								request.toXMLString(ScEduSubjectDetail.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							// 重定向服务地址
							NetworkUtil.setServiceUrl(ScEduSubjectDetail.this, request.getTransCode(),
									request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(ScEduSubjectDetail.this, sServiceUrl,
									request.toXMLString(ScEduSubjectDetail.this));
						}
					}

					if (isCancelled()) {
						return false;
					}

					response = XMLHandlerUtil.getUIShowResponse(sResponse);

					// 下载文件（存入数据库）
					if (response != null && !response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			}

			if (isCancelled()) {
				return false;
			}

			// Parsing happens here on the background thread so onPostExecute only binds data to
			// views.
			if (bDownloadResult) {
				// 获取主信息表数据
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				// 获取模板属性表数据
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// 获取图片列表数据
				if (sTemplateDataPath.split("\\|").length > 0) {
					imageList = NorbemexFileUtil.readScEduSubjectImageCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
			}

			return bDownloadResult;
		}

		/**
		 * CSV文件下载完毕。
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled task leaves the views untouched.
			if (!isCancelled()) {
				// 处理弹出提示
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(ScEduSubjectDetail.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}

				// adLoading is non-null only if onPreExecute started the animation.
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh_gray));
					btnRefresh.setEnabled(true);
				}

				// On failure only a toast appears; cached content shown earlier stays on screen.
				if (result) {
					svSubjectContent.setVisibility(View.VISIBLE);
					// 加载表数据
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadSubjectImageInfo();
				} else {
					Toast.makeText(ScEduSubjectDetail.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Restores the refresh button exactly as onPostExecute does, since a cancelled task
			// never reaches onPostExecute.
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh_gray));
				btnRefresh.setEnabled(true);
			}
		}
	}

	/**
	 * Downloads the general, template attribute and template data CSVs into the cache folder and
	 * records their paths. One UUID names every file of a download. Data files are numbered from
	 * 1, so three URLs give template_data_<uuid>1.csv to template_data_<uuid>3.csv, joined with
	 * "|" into sTemplateDataPath. The path fields are set before downloading, which is what
	 * doInBackground later reads.
	 */
	private boolean downloadCsvFile() {
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";

		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(ScEduSubjectDetail.this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(ScEduSubjectDetail.this) + sTemplateAttrFileName;

		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(ScEduSubjectDetail.this)
					+ sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		// Starts true, so an empty data list counts as success here.
		boolean bTemplateDataResult = true;

		// 下载文件
		bGeneralResult = NetworkUtil.downloadFile(ScEduSubjectDetail.this, response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(ScEduSubjectDetail.this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(ScEduSubjectDetail.this, response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(ScEduSubjectDetail.this), sTemplateAttrFileName);
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// Stops at the first failed data file; later files are not fetched.
			if (!NetworkUtil.downloadFile(ScEduSubjectDetail.this, response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(ScEduSubjectDetail.this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}

		// 缓存文件路径
		SQLiteDBUtil.getInstance(ScEduSubjectDetail.this).addRequestTemp(sUID, request, sGeneralPath,
				sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);

		// True only if all three groups downloaded; the paths are written to the database before
		// this either way.
		return (bGeneralResult && bTemplateAttrResult && bTemplateDataResult);
	}

	/**
	 * Sets nCacheDuration from the general CSV's 缓存时长 value and 时长单位 unit, scanning every row so
	 * the last matching key wins, and stores it with cacheRequestTemp.
	 */
	private void loadGeneralInfo() {
		nCacheDuration = 14 * 24 * 60 * 60;
		String sCacheDuration = "";
		String sDurationUnit = "";
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}
		// Skipped when the key is absent or the data came from a valid cache. Non-numeric text
		// makes Integer.parseInt throw on the UI thread.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			// 时长转换成秒
			if (sDurationUnit.equals("天")) {
				// Only the unit 天 is converted: "3" gives 3 * 86400 = 259,200 s. Any other unit
				// leaves the number unchanged.
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}

			// 控制是否缓存
			bCacheFile = true;

			// 缓存返回结果
			SQLiteDBUtil.getInstance(ScEduSubjectDetail.this).cacheRequestTemp(request, nCacheDuration);
		}
	}

	/**
	 * Binds the template attribute rows to the text views by key through Html.fromHtml, so values
	 * may hold HTML markup. The source and click count get fixed prefixes, unknown keys are
	 * ignored, and a missing key leaves that view's earlier text.
	 */
	private void loadTemplateAttrInfo() {
		// Nothing in this class makes the refresh button visible again, so after the first render
		// it stays hidden.
		btnRefresh.setVisibility(View.GONE);
		txtTicksCount.setVisibility(View.VISIBLE);
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			if (info.getKey().equals("新闻标题")) {
				txtSubjectTitle.setText(Html.fromHtml(info.getValue()));
			} else if (info.getKey().equals("来源")) {
				txtSubjectSource.setText(Html.fromHtml("来源：" + info.getValue()));
			} else if (info.getKey().equals("发布时间")) {
				txtPublishTime.setText(Html.fromHtml(info.getValue()));
			} else if (info.getKey().equals("浏览次数")) {
				txtTicksCount.setText(Html.fromHtml("点击数：" + info.getValue()));
			} else if (info.getKey().equals("正文")) {
				txtSubjectContent.setText(Html.fromHtml(info.getValue()));
			}
		}
	}

	/**
	 * Builds the banner and the thumbnail strip from imageList and fills sFullUrls for
	 * ImageBrowser.
	 */
	private void loadSubjectImageInfo() {
		// Reset so a reload with no images passes null to ImageBrowser instead of stale URLs.
		sFullUrls = null;
		if (imageList != null && imageList.size() > 0) {
			for (int i = 0; i < imageList.size(); i++) {
				ScEduSubjectImageCsvInfo info = imageList.get(i);
				// Only the first entry with a non-empty banner URL becomes the banner, because of
				// the break below.
				if (!info.getImgBar().equals("")) {
					imgBar.setVisibility(View.VISIBLE);
					sImgBarFullUrl = info.getFullImage();
					sImgBarUrl = info.getImgBar();
					// The drawable returned now is shown at once; a later completion for
					// sImgBarUrl replaces it in onDownloadComplete.
					Drawable drawableType = imageDownloader.getImageDrawable(sImgBarUrl);
					// 设置图标尺寸
					ViewGroup.LayoutParams lpBar = imgBar.getLayoutParams();
					lpBar.width = DeviceUtil.getScreenWidth(ScEduSubjectDetail.this);
					// The banner is screen-wide with a 2:1 ratio, for example 1080 px wide gives
					// 540 px high.
					lpBar.height = lpBar.width / 2;
					imgBar.setImageDrawable(drawableType);
					// With one image no strip is built, so the single banner URL is the whole
					// browser list.
					if (imageList.size() == 1) {
						sFullUrls = new String[] { sImgBarFullUrl };
					}
					break;
				}
			}
		}

		// With two or more images, sFullUrls is rebuilt to hold every image, replacing any value
		// set above.
		if (imageList != null && imageList.size() > 1) {
			// 添加全路径
			sFullUrls = new String[imageList.size()];

			// 显示图片列表
			lySubjectImage.setVisibility(View.VISIBLE);
			// Cleared first so a second render, from cache and then network, does not duplicate
			// thumbnails.
			lyImageList.removeAllViews();
			for (int i = 0; i < imageList.size(); i++) {
				ScEduSubjectImageCsvInfo info = imageList.get(i);
				View vImage = getLayoutInflater().inflate(R.layout.sc_edu_subject_detail_image_item, null);
				ImageView imgSmall = (ImageView) vImage.findViewById(R.id.imgSmall);
				String sSmallImageUrl = info.getSmallImage();
				// The URL tag lets onDownloadComplete find this view with findViewWithTag.
				imgSmall.setTag(sSmallImageUrl);
				Drawable drawableType = imageDownloader.getImageDrawable(sSmallImageUrl);
				imgSmall.setImageDrawable(drawableType);
				// The last item's spacer is hidden so no gap is left after it.
				if (i == imageList.size() - 1) {
					LinearLayout lySpace = (LinearLayout) vImage.findViewById(R.id.lySpace);
					lySpace.setVisibility(View.GONE);
				}

				// 添加全路径
				sFullUrls[i] = info.getFullImage();

				LinearLayout lyImgSmall = (LinearLayout) vImage.findViewById(R.id.lyImgSmall);
				// Each listener keeps its loop index, which matches that image's slot in
				// sFullUrls.
				lyImgSmall.setOnClickListener(new NorbemexImageOnClickListener(i));

				lyImageList.addView(vImage);
			}

			// 处理左右箭头是否显示
			NorbemexAppUtil.measureView(lyImageList);
			int nImageListWidth = lyImageList.getMeasuredWidth();
			// 76 dp is removed from the screen width; for example a 360 dp screen leaves 284 dp
			// for the strip.
			int nTotalWidth = DeviceUtil.getScreenWidth(ScEduSubjectDetail.this)
					- NorbemexAppUtil.dpTopx(ScEduSubjectDetail.this, 76);

			// Arrows and their touch handlers appear only when the strip is wider than that space.
			if (nImageListWidth > nTotalWidth) {
				lyArrowLeft.setOnTouchListener(ScEduSubjectDetail.this);
				lyArrowRight.setOnTouchListener(ScEduSubjectDetail.this);

				imgArrowLeft.setVisibility(View.VISIBLE);
				imgArrowRight.setVisibility(View.VISIBLE);
			} else {
				lyArrowLeft.setOnTouchListener(null);
				lyArrowRight.setOnTouchListener(null);

				imgArrowLeft.setVisibility(View.GONE);
				imgArrowRight.setVisibility(View.GONE);
			}
		} else {
			// 隐藏图片列表
			lySubjectImage.setVisibility(View.GONE);
			lyImageList.removeAllViews();
			lyArrowLeft.setOnTouchListener(null);
			lyArrowRight.setOnTouchListener(null);
			imgArrowLeft.setVisibility(View.GONE);
			imgArrowRight.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens ImageBrowser at this thumbnail's index; sFullUrls is read at click time, so it
	 * reflects the latest render.
	 */
	private class NorbemexImageOnClickListener implements View.OnClickListener {
		private int index = 0;

		public NorbemexImageOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Intent browser = new Intent(ScEduSubjectDetail.this, ImageBrowser.class);
			browser.putExtra("IMAGE_LIST", sFullUrls);
			browser.putExtra("IMAGE_INDEX", this.index);
			startActivity(browser);
		}
	}

	/**
	 * A URL equal to the banner's updates only the banner. Otherwise each strip item is searched
	 * for a view tagged with that URL, so thumbnails sharing a URL are all updated.
	 */
	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		if (url.equals(sImgBarUrl)) {
			imgBar.setImageDrawable(drawable);
		} else {
			for (int i = 0; i < lyImageList.getChildCount(); i++) {
				View imageView = lyImageList.getChildAt(i).findViewWithTag(url);
				if (imageView != null) {
					((ImageView) imageView).setImageDrawable(drawable);
				}
			}
		}
	}

	/**
	 * Attached only to the two arrow layouts when the strip overflows. Down starts a scroll toward
	 * the touched arrow; up or cancel stops it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean bReturn = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			boolean bLeft = false;
			if (v.getId() == R.id.lyArrowLeft) {
				bLeft = true;
			}
			bScolling = false;
			// A still-running scroll task is cancelled before a new one starts, so only one drives
			// the strip.
			if (scollTask != null) {
				if (scollTask.getStatus() == AsyncTask.Status.RUNNING) {
					scollTask.cancel(true);
				}
			}
			scollTask = new NorbemexScrollTask();
			scollTask.execute(bLeft);
			// Consuming the down event is what makes the later up event arrive here.
			bReturn = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			bScolling = false;
			if (scollTask != null) {
				if (scollTask.getStatus() == AsyncTask.Status.RUNNING) {
					scollTask.cancel(true);
				}
			}
			bReturn = false;
			break;
		}
		return bReturn;
	}

	/**
	 * Scrolls the thumbnail strip while an arrow is held by publishing the current scrollX plus or
	 * minus 5 dp every 50 ms. For example, at a density of 2 that is 10 px per step, or 200 px a
	 * second. scrollTo runs on the UI thread in onProgressUpdate. The loop ends when the task is
	 * cancelled or bScolling is cleared; an interrupted sleep from cancel(true) is swallowed and
	 * the loop condition then ends it.
	 */
	private class NorbemexScrollTask extends AsyncTask<Boolean, Object, Object> {
		@Override
		protected Object doInBackground(Boolean... params) {
			boolean left = params[0];
			int nDistance = NorbemexAppUtil.dpTopx(ScEduSubjectDetail.this, 5);
			bScolling = true;
			while (!isCancelled() && bScolling) {
				if (left) {
					publishProgress(hsvImageList.getScrollX() - nDistance);
				} else {
					publishProgress(hsvImageList.getScrollX() + nDistance);
				}

				try {
					Thread.sleep(50);
				} catch (Exception e) {
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// The offset arrives as an Object and is converted back to int through its string
			// form.
			hsvImageList.scrollTo(Integer.parseInt(values[0].toString()), hsvImageList.getScrollY());
		}
	}

	/**
	 * 头部按钮点击响应
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// 先删除缓存，然后重新加载
			SQLiteDBUtil.getInstance(ScEduSubjectDetail.this).delRequestCache(request);
			if (task != null) {
				if (task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
			}

			task = new LoadDetailTask();
			task.execute();
			break;
		case R.id.imgBar:
			Intent browser = new Intent(ScEduSubjectDetail.this, ImageBrowser.class);
			browser.putExtra("IMAGE_LIST", sFullUrls);
			// The banner always opens the browser at index 0.
			browser.putExtra("IMAGE_INDEX", 0);
			startActivity(browser);
			break;
		}
	}

	/**
	 * 按返回键
	 */
	@Override
	public void onBackPressed() {
		// Goes through finish() so the activity is also removed from ActivityUtil.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Both tasks are cancelled so neither touches views after the activity is gone; a
		// cancelled load skips onPostExecute.
		if (scollTask != null) {
			if (scollTask.getStatus() == AsyncTask.Status.RUNNING) {
				scollTask.cancel(true);
			}
		}

		if (task != null) {
			if (task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page timing starts here and is ended in onPause under the same page name.
		StatService.onPageStart(ScEduSubjectDetail.this, "校园资讯-资讯详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(ScEduSubjectDetail.this, "校园资讯-资讯详情");
	}

	@Override
	public void finish() {
		// Pairs with addActivity in onCreate, so every finish path unregisters the activity.
		ActivityUtil.getInstance().delActivity(ScEduSubjectDetail.this);
		super.finish();
	}
}
