/*
 * Shows a Cordova web page whose URL and title come from CSV files, first from the local cache and
 * then from a fresh server query. onCreate copies the intent extras into a UIShowRequest, and
 * showCacheContent draws any cached CSVs at once before starting QueryNewContentTask. On a
 * background thread the task either reuses the cached file paths or posts the request (following
 * one redirect), downloads the CSVs and parses them into generalList and templateAttrList.
 * onPostExecute then runs loadGeneralInfo and loadTemplateAttrInfo on the UI thread. The path
 * fields, bCacheFile and response are shared by the UI thread and the task.
 */
package com.norbemex.wisdom.study.information.weekend;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.cordova.CordovaActivity;

public class WeekendActivity extends CordovaActivity implements View.OnClickListener {

	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private TextView txtTitle; 

	/**
	 * Taken from btnRefresh's background in onPreExecute; stopped and nulled in onPostExecute or
	 * onCancelled.
	 */
	private AnimationDrawable adLoading;            //图片动画

	// 标题、指令编号、指令参数
	private String sTitle = "";
	/**
	 * Each stays "" when its intent extra is missing, so later equals calls never see null.
	 */
	private String sCommand = "";
	private String sAction = "";
	private String sParameter = "";

	// 是否成功缓存
	private boolean bCacheFile;

	// 文件路径
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Holds one or more file paths joined by "|", split with the regex "\\|" whenever the files
	 * are checked.
	 */
	private String sTemplateDataPath = "";

	// 请求
	private UIShowRequest request;
	// 响应
	private UIShowResponse response;
	// 是否成功下载响应消息中的csv文件
	private boolean bDownloadResult;

	// 通用信息列表
	private ArrayList<GeneralCsvInfo> generalList;      
	// 模板属性列表
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;	

	// 缓存时长
	private int nCacheDuration;

	// 查询新内容异步任务
	private QueryNewContentTask queryTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Registered before super.onCreate; finish() removes it again through delActivity.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);

		View vContainer = getLayoutInflater().inflate(R.layout.weekend_activity, null);

		// The weekend_activity layout goes to the Cordova init; btnBack, btnRefresh and txtTitle
		// are looked up afterwards.
		super.init(vContainer);

		// 获取标题、指令编号、指令参数
		if (getIntent().getStringExtra("TITLE") != null) {
			sTitle = getIntent().getStringExtra("TITLE");
		}
		if (getIntent().getStringExtra("COMMAND") != null) {
			sCommand = getIntent().getStringExtra("COMMAND");
		}
		if (getIntent().getStringExtra("ACTION") != null) {
			sAction = getIntent().getStringExtra("ACTION");
		}
		if (getIntent().getStringExtra("PARAMETER") != null) {
			sParameter = getIntent().getStringExtra("PARAMETER");
		}

		// 创建请求
		request = new UIShowRequest(); 
		// This one request is reused for every cache lookup, for the refresh and for the page
		// parameters appended in loadGeneralInfo.
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);


		// 获取按钮
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(sTitle);

		// 展示缓存内容
		showCacheContent();

	}

	/**
	 * 展示缓存内容
	 * */
	private void showCacheContent() {

		// 如果是已经缓存的内容，则直接进行读取
		if (SQLiteDBUtil.getInstance(WeekendActivity.this).requestAlreadyCache(request, false, false)) {
			// Runs on the UI thread; the files are only parsed if the general file, the attribute
			// file and every "|"-separated data file exist and the data path is not empty.
			sGeneralPath = SQLiteDBUtil.getInstance(WeekendActivity.this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(WeekendActivity.this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(WeekendActivity.this).getTemplateDataPath(request);
			// 检查缓存文件是否存在
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				// 读取缓存文件内容
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// Both lists must be filled before these calls, since the loaders read the fields
				// directly.
				loadGeneralInfo();
				loadTemplateAttrInfo();
			}
		}
		// 查询新内容
		queryTask = new QueryNewContentTask();
		// The query always runs, even after cached content was shown, so newer content may replace
		// it.
		queryTask.execute();

	}

	/**
	 * 下载响应消息中的csv文件
	 * 
	 * @return 文件下载是否成功
	 * */
	private boolean downloadCsvFile() {

		// Starts true so that a response with no template data files still counts as success.
		boolean bTemplateDataResult = true;

		// One UUID names every file of this response and is also the key passed to addRequestTemp.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(WeekendActivity.this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(WeekendActivity.this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileNameArray = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// With UUID u and three entries, the names are template_data_u1.csv to
			// template_data_u3.csv, and the path becomes dir/…u1.csv|dir/…u2.csv|dir/…u3.csv, with
			// no "|" after the last one.
			sTemplateDataFileNameArray[i] = "template_data_" + sUID + (i + 1) + ".csv";
			// An empty list leaves the path "", which both cache checks reject.
			sTemplateDataPath = sTemplateDataPath + ConstantUtil.getUiShowCsvCachePath(WeekendActivity.this) + sTemplateDataFileNameArray[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath = sTemplateDataPath + "|";
			}
		}

		boolean bGeneralResult = NetworkUtil.downloadFile(WeekendActivity.this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(WeekendActivity.this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(WeekendActivity.this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(WeekendActivity.this), sTemplateAttrFileName);
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(WeekendActivity.this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(WeekendActivity.this), sTemplateDataFileNameArray[i])) {
				bTemplateDataResult = false;
				// Stops at the first failed data file, so later files are not fetched.
				break;
			}
		}
		// The row is written whether or not the downloads succeeded; loadGeneralInfo later passes
		// the cache duration through cacheRequestTemp.
		SQLiteDBUtil.getInstance(WeekendActivity.this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);

		// Success needs the general file, the attribute file and every data file.
		return (bGeneralResult && bTemplateAttrResult && bTemplateDataResult);

	}

	/**
	 * 装载通用信息
	 * */
	private void loadGeneralInfo() {

		// 默认缓存时长
		nCacheDuration = 1209600;
		// The default above is 1209600 seconds (14 days) and is kept when no duration key is
		// present.
		String sNewDuration = "";
		String sNewDurationUnit = "";
		String sNewPageUrl = "";

		// 读取相关信息
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo generalCsvInfo = generalList.get(i);
			// Keys must match exactly; a repeated key overwrites the earlier value.
			if (generalCsvInfo.getKey().equals("缓存时长")) {
				sNewDuration = generalCsvInfo.getValue();
			} else if (generalCsvInfo.getKey().equals("时长单位")) {
				sNewDurationUnit = generalCsvInfo.getValue();
			} else if (generalCsvInfo.getKey().equals("h5页面")) {
				sNewPageUrl = generalCsvInfo.getValue();
			}
		}

		// 存储缓存
		if (!sNewDuration.equals("") && !bCacheFile) {
			// The value must parse as an int. For example "3" with unit 天 gives 3*24*60*60 =
			// 259200 seconds, while any other unit keeps the number as it is. bCacheFile stops a
			// reused cache from being stored again.
			nCacheDuration = Integer.parseInt(sNewDuration);
			if (sNewDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(WeekendActivity.this).cacheRequestTemp(request, nCacheDuration);
		}

		// 页面参数
		HashMap<String, Object> hmParameterList = NorbemexAppUtil.getParameters(request.getParameter());
		for (Map.Entry<String, Object> hmEntry : hmParameterList.entrySet()) {
			if (hmEntry.getValue() != null) {
				sNewPageUrl = NorbemexAppUtil.getAddParamUrl(sNewPageUrl, hmEntry.getKey(), hmEntry.getValue().toString());
			}
		}
		// With no h5 key, the URL is "" plus the appended parameters.
		loadUrl(sNewPageUrl);
	}

	/**
	 * 装载模板属性信息
	 * */
	private void loadTemplateAttrInfo() {

		// 读取相关信息
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo templateAttrCsvInfo = templateAttrList.get(i);      
			// The last 标题 entry wins; without one, the title from the intent stays.
			if (templateAttrCsvInfo.getKey().equals("标题")) {
				sTitle = templateAttrCsvInfo.getValue();
			}
		}

		// 显示标题
		txtTitle.setText(sTitle);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		// Refresh deletes this request's cache entry, cancels a running task and starts a new one.
		case R.id.btnRefresh:
			// 删除请求缓存
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			// 查询新内容
			if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
				// cancel(true) makes the task's isCancelled checks return false early, and
				// onCancelled restores the button.
				queryTask.cancel(true);
			}
			queryTask = new QueryNewContentTask();
			queryTask.execute();
			break;
		}

	}
	@Override
	public void onBackPressed(){
		// Goes through finish so the activity is also unregistered from ActivityUtil.
		finish();
	}
	@Override
	public void onDestroy() {

		// A cancelled AsyncTask skips onPostExecute, so it will not touch the views after destroy.
		if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
			queryTask.cancel(true);
		}
		super.onDestroy();
	}
	@Override
	public void finish() {
		// Unregisters before the platform finish; both the back button and onBackPressed come
		// through here.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * 查询新内容异步任务
	 * */
	private class QueryNewContentTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {

			if (!isCancelled()) {
				// 不可点击
				btnRefresh.setEnabled(false);
				// 显示加载动画
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}

		}

		@Override
		protected Boolean doInBackground(Object... params) {

			// Reset on each run; bCacheFile becomes true only when existing cache files are
			// reused.
			bCacheFile = false;
			bDownloadResult = false;

			// 如果不是已经缓存的内容，则直接进行下载，并获取响应
			if (!SQLiteDBUtil.getInstance(WeekendActivity.this).requestAlreadyCache(request, false, true)) {
				String sResponse = "";
				// An empty service URL skips the post, leaving sResponse "" for the parser.
				String sServiceUrl = NetworkUtil.getServiceUrl(WeekendActivity.this, request.getTransCode(), request.getAction());
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(WeekendActivity.this, sServiceUrl, request.toXMLString(WeekendActivity.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// Only one redirect is followed, and the new URL is stored with setServiceUrl
					// for later requests.
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(WeekendActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(WeekendActivity.this, sServiceUrl, request.toXMLString(WeekendActivity.this));
					}
				}
				// Checked after the blocking network calls, so a cancelled task returns before
				// parsing or downloading.
				if (isCancelled()) {
					return false;
				}
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// Files are downloaded only when the response names a general CSV; otherwise
				// bDownloadResult stays false.
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			}
			// 否则直接从缓存文件读取
			else {
				if (isCancelled()) {
					return false;
				}
				// The paths stored for a cached request are reused instead of downloading again.
				sGeneralPath = SQLiteDBUtil.getInstance(WeekendActivity.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(WeekendActivity.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(WeekendActivity.this).getTemplateDataPath(request);
				// 检查缓存文件是否存在
				if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					bDownloadResult = true;
					bCacheFile = true;
				}
				// 重新下载，获取响应
				else {
					// 删除请求缓存
					SQLiteDBUtil.getInstance(WeekendActivity.this).delRequestCache(request);
					// A cache entry whose files are gone has already been deleted above; the same
					// network path as the first branch then runs.
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(WeekendActivity.this, request.getTransCode(), request.getAction());
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(WeekendActivity.this, sServiceUrl, request.toXMLString(WeekendActivity.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(WeekendActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(WeekendActivity.this, sServiceUrl, request.toXMLString(WeekendActivity.this));
						}
					}
					if (isCancelled()) {
						return false;
					}
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null && !response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			}
			// 读取csv文件内容
			if (isCancelled()) {
				return false;
			}
			// Parsing happens here on the background thread, so onPostExecute only applies the
			// lists to the UI.
			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);               
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
			}
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Restores the refresh icon and applies the content only on success; on failure the
			// current page stays.
			if (!isCancelled()) {
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
				}
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh_black));
				btnRefresh.setEnabled(true);
				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
				}
			}

		}

		@Override
		protected void onCancelled() {

			// Runs instead of onPostExecute after a cancel, so the button is re-enabled either
			// way.
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
			}
			btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
			btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh_black));
			btnRefresh.setEnabled(true);

		}

	}

}
