/*
 * Shows the signed-in user's account screen. It has a list of user rows built from login values in
 * shared preferences (head icon, name, coin totals) and a list of equity types read from
 * downloaded CSV files. On creation it first draws whatever is already stored. It then starts two
 * background tasks: one posts two XML requests for account and user info and saves the replies
 * into preferences, and the other reuses or re-downloads the CSV files for the
 * "ecard_show_my_product_list" action. The tasks and the UI-thread loaders share instance fields
 * (response, the three paths, generalList, equityTypeList, bCacheFile). Refresh cancels running
 * tasks, drops the cached request entry and starts both tasks again.
 */
package com.norbemex.wisdom.study.campaign.account;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.EquityTypeCsvInfo;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.request.UserAccountInfoGetRequest;
import com.norbemex.wisdom.study.message.request.UserInfoGetRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.message.response.UserAccountInfoGetResponse;
import com.norbemex.wisdom.study.message.response.UserInfoGetResponse;
import com.norbemex.wisdom.study.tool.common.CommonWebViewActivity;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.NorbemexListView;
import com.norbemex.wisdom.study.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class AccountActivity extends Activity implements View.OnClickListener {

	private ImageButton btnBack;
	private ImageButton btnRefresh;

	/**
	 * Preferences holding the USER_LOGIN_* values; the row builders read them, and the background
	 * tasks' onPostExecute methods write them.
	 */
	private SharedPreferences setting;

	private NorbemexListView lvUser;
	private NorbemexListViewAdapter adapterUser;
	/**
	 * Backing rows for the user list; each map has "icon" and "text", plus an "icon_path" flag
	 * when "icon" holds a file path instead of a drawable id.
	 */
	private ArrayList<HashMap<String, Object>> userItemList;
	private LinearLayout lyExchangeZone;
	private LinearLayout lyExchangeHistory;
	private LinearLayout lyAccountHistory;
	private LinearLayout accountExplain;
	private TextView txtEquity;
	private NorbemexListView lvEquity;
	private NorbemexListViewAdapter adapterEquity;
	/**
	 * Backing rows for the equity list, kept in the same order as equityTypeList so a row position
	 * is also an index into that list.
	 */
	private ArrayList<HashMap<String, Object>> equityItemList;

	/**
	 * Written in LoadUserAccountInfoTask.doInBackground and read in its onPostExecute on the UI
	 * thread.
	 */
	private UserInfoGetResponse responseUser;
	private ImageDownLoadTask downloadTask;

	private UserAccountInfoGetResponse responseAccount;
	private LoadUserAccountInfoTask loadTask;

	/**
	 * The UI-show request, built once in onCreate; it is both the request posted to the server and
	 * the key for every SQLiteDBUtil cache lookup in this class.
	 */
	private UIShowRequest request;
	/**
	 * Parsed UI-show reply; downloadCsvFile reads its CSV URLs, so it must be set before that
	 * call.
	 */
	private UIShowResponse response;
	/**
	 * True once the general, template-attribute and template-data CSV files are on disk, either
	 * reused or freshly downloaded.
	 */
	private boolean bDownloadResult;
	private QueryEquityTypeTask queryTask;
	/**
	 * True when the CSV files came from cache or when loadGeneralInfo has already stored a cache
	 * duration; while it is true, loadGeneralInfo does not write the duration again.
	 */
	private boolean bCacheFile;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Template-data file paths joined with "|", for example "dir/a.csv|dir/b.csv"; the first path
	 * holds the equity types.
	 */
	private String sTemplateDataPath = "";
	private ArrayList<GeneralCsvInfo> generalList;
	/**
	 * Cache duration in seconds, set by loadGeneralInfo.
	 */
	private int nCacheDuration;
	private ArrayList<EquityTypeCsvInfo> equityTypeList;
	/**
	 * Loading animation shown on the refresh button while QueryEquityTypeTask runs; onPostExecute
	 * stops it and clears this field.
	 */
	private AnimationDrawable adLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers with ActivityUtil; the finish override removes it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_activity);
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), MODE_PRIVATE);
		// The command and action choose which server list is fetched, and they also identify the
		// cache entry for that list.
		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("ecard_show_my_product_list");

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		lvUser = (NorbemexListView) findViewById(R.id.lvUser);
		lvUser.setOnItemClickListener(new UserAccountOnItemClickListener());
		userItemList = new ArrayList<HashMap<String, Object>>();
		adapterUser = new NorbemexListViewAdapter(this, lvUser, userItemList);
		lvUser.setAdapter(adapterUser);

		lyExchangeZone = (LinearLayout) findViewById(R.id.lyExchangeZone);
		lyExchangeZone.setOnClickListener(this);
		lyExchangeHistory = (LinearLayout) findViewById(R.id.lyExchangeHistory);
		lyExchangeHistory.setOnClickListener(this);
		lyAccountHistory = (LinearLayout) findViewById(R.id.lyAccountHistory);
		lyAccountHistory.setOnClickListener(this);
		accountExplain = (LinearLayout) findViewById(R.id.accountExplain);
		accountExplain.setOnClickListener(this);

		txtEquity = (TextView) findViewById(R.id.txtEquity);
		lvEquity = (NorbemexListView) findViewById(R.id.lvEquity);
		lvEquity.setOnItemClickListener(new EquityTypeOnItemClickListener());
		equityItemList = new ArrayList<HashMap<String, Object>>();
		adapterEquity = new NorbemexListViewAdapter(this, lvEquity, equityItemList);
		lvEquity.setAdapter(adapterEquity);
		
		// Runs last because it fills the adapters created above.
		showCacheContent();
	}

	/**
	 * Draws the user rows from preferences at once and starts the account load. If a cache entry
	 * exists and all of its files are present, it reads the CSVs on the UI thread so the equity
	 * list appears before any network reply. It then starts QueryEquityTypeTask in every case,
	 * which may replace these lists with fresh data.
	 */
	private void showCacheContent() {
		loadUserInfo();
		loadTask = new LoadUserAccountInfoTask();
		loadTask.execute();

		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)) {
			// 从缓存中取出此Request对应的UI显示的文件地址、缓存时长
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			// 判断文件是否存在
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				// 文件均存在，读取缓存的文件
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				// Splitting a non-empty string always gives at least one element, so the first
				// data file is read; "a.csv|b.csv" reads a.csv.
				if (sTemplateDataPath.split("\\|").length > 0) {
					equityTypeList = NorbemexFileUtil.readEquityTypeCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
				// bCacheFile is still false when this first runs, so a duration found in the
				// cached general CSV is also written to the cache entry.
				loadGeneralInfo();
				loadEquityTypeInfo();
			}
		}
		queryTask = new QueryEquityTypeTask();
		queryTask.execute();
	}

	/**
	 * Rebuilds the user rows: a head row, a total-coins row, and a usable-coins row only when
	 * USER_LOGIN_VALID_YP is neither empty nor "0". For example, "0" leaves two rows.
	 */
	private void loadUserInfo() {
		userItemList.clear();
		HashMap<String, Object> hmItem = new HashMap<String, Object>();
		String sHeadIconPath = setting.getString("USER_LOGIN_HEAD_ICON", "");
		// A stored head-icon path (set by ImageDownLoadTask) takes priority over the default
		// drawable.
		if (!sHeadIconPath.equals("")) {
			hmItem.put("icon", sHeadIconPath);
			hmItem.put("icon_path", true);
		} else {
			hmItem.put("icon", R.drawable.default_head_icon);
		}
		String sName = setting.getString("USER_LOGIN_NAME", "");
		hmItem.put("text", sName);
		userItemList.add(hmItem);
		hmItem = new HashMap<String, Object>();
		hmItem.put("icon", R.drawable.account_activity_gold_coin);
		hmItem.put("text", "您的金币总数为：<font color=red>" + setting.getString("USER_LOGIN_YP", "") + "</font>");
		userItemList.add(hmItem);
		hmItem = new HashMap<String, Object>();
		hmItem.put("icon", R.drawable.account_activity_gold_coin);
		hmItem.put("text", "可使用金币数为：<font color=red>" + setting.getString("USER_LOGIN_VALID_YP", "") + "</font>");
		if (!setting.getString("USER_LOGIN_VALID_YP", "").equals("") && !setting.getString("USER_LOGIN_VALID_YP", "").equals("0")) {
			userItemList.add(hmItem);
		}
		adapterUser.notifyDataSetChanged();
	}

	/**
	 * Runs on the query task's thread. All files from one download share a single random UUID, and
	 * each template-data file gets a 1-based index appended directly after the UUID. For example,
	 * with two data files the names end in UUID+"1".csv and UUID+"2".csv, and sTemplateDataPath
	 * holds both paths joined with "|". Returns true only when every download succeeded.
	 */
	private boolean downloadCsvFile() {
		boolean bResult = false;
		String sUID = UUID.randomUUID().toString();
		// 获取保存文件的文件名
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			// The "|" separator goes only between entries, so the joined path has no trailing
			// separator.
			sTemplateDataPath = sTemplateDataPath + ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath = sTemplateDataPath + "|";
			}
		}

		// 下载CSV文件
		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		// Starts as true, so an empty template-data list counts as success.
		boolean bTemplateDataResult = true;
		bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this),
				sTemplateAttrFileName);
		// Stops at the first failed data file; the files after it are not attempted.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this),
					sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		// 添加UI Show 的缓存
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);
		bResult = bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
		return bResult;
	}

	/**
	 * Scans the general CSV for the cache-duration key and the unit key. If a key appears more
	 * than once, the later entry wins.
	 */
	private void loadGeneralInfo() {
		// 1209600 = 14 × 24 × 3600 seconds.
		nCacheDuration = 1209600; // 默认缓存时长为14天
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
		// Applies only when a duration value was found and the files were not reused from cache. A
		// unit of "天" converts days to seconds, for example "3" becomes 259200. Any other unit
		// leaves the number unchanged. A non-numeric value makes parseInt throw
		// NumberFormatException.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			// 在缓存中添加Request对应的缓存时长
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
	}

	/**
	 * Adds one row per equity type. A count badge ("number_tip") is added unless the card-left
	 * text is exactly "0". An empty list hides both the header and the list view.
	 */
	private void loadEquityTypeInfo() {
		equityItemList.clear();
		if (equityTypeList.size() > 0) {
			txtEquity.setVisibility(View.VISIBLE);
			lvEquity.setVisibility(View.VISIBLE);
			for (int i = 0; i < equityTypeList.size(); i++) {
				EquityTypeCsvInfo info = equityTypeList.get(i);
				HashMap<String, Object> hmItem = new HashMap<String, Object>();
				hmItem.put("icon", info.getIcon());
				hmItem.put("text", info.getTitle());
				if (!info.getCardLeft().equals("0")) {
					hmItem.put("number_tip", info.getCardLeft());
				}
				hmItem.put("arrow", true);
				equityItemList.add(hmItem);
			}
		} else {
			txtEquity.setVisibility(View.GONE);
			lvEquity.setVisibility(View.GONE);
		}
		adapterEquity.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				this.finish();
				break;
			case R.id.btnRefresh:
				// Refresh sequence: cancel running tasks, reload the account info, delete the
				// cached request entry, then restart the query task. The deletion happens before
				// the new query task runs, so that task does not find the old entry.
				if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
					downloadTask.cancel(true);
				}
				if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
					loadTask.cancel(true);
				}
				loadTask = new LoadUserAccountInfoTask();
				loadTask.execute();
				SQLiteDBUtil.getInstance(this).delRequestCache(request);
				if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
					queryTask.cancel(true);
				}
				queryTask = new QueryEquityTypeTask();
				queryTask.execute();
				break;
			case R.id.lyExchangeZone:
				Intent exchange = new Intent(AccountActivity.this, ExchangeZone.class);
				// Started for result with request code 0; onActivityResult handles that code.
				this.startActivityForResult(exchange, 0);
				break;
			case R.id.lyExchangeHistory:
				Intent history = new Intent(AccountActivity.this, ExchangeHistory.class);
				this.startActivity(history);
				break;
			case R.id.lyAccountHistory:
				Intent account = new Intent(AccountActivity.this, AccountHistory.class);
				this.startActivity(account);
				break;
			case R.id.accountExplain:
				Intent explain = new Intent(AccountActivity.this, CommonWebViewActivity.class);
				explain.putExtra("title", "积分规则说明");
				explain.putExtra("weburl", "http://203.0.113.10/WCUCenterCord/html_page/yp_collect_rule/index.html");
				this.startActivity(explain);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 0 comes from the exchange zone and code 1 from MyEquityList. Cases 0 and 2 rebuild
		// the user rows differently from loadUserInfo: the text is "name(account)", or just the
		// account when the name is empty (for example "" and "abc" gives "abc"), and there is no
		// usable-coins row. All three cases then trigger a full refresh through performClick.
		switch (requestCode) {
			case 0:
				if (resultCode == RESULT_OK) {
					userItemList.clear();
					HashMap<String, Object> hmItem = new HashMap<String, Object>();
					String sHeadIconPath = setting.getString("USER_LOGIN_HEAD_ICON", "");
					if (!sHeadIconPath.equals("")) {
						hmItem.put("icon", sHeadIconPath);
						hmItem.put("icon_path", true);
					} else {
						hmItem.put("icon", R.drawable.default_head_icon);
					}
					String sName = setting.getString("USER_LOGIN_NAME", "");
					String sAccount = setting.getString("USER_LOGIN_ACCOUNT", "");
					if (!sName.equals("")) {
						hmItem.put("text", sName + "(" + sAccount + ")");
					} else {
						hmItem.put("text", sAccount);
					}
					userItemList.add(hmItem);
					hmItem = new HashMap<String, Object>();
					hmItem.put("icon", R.drawable.account_activity_gold_coin);
					hmItem.put("text", "您的金币数为：<font color=red>" + setting.getString("USER_LOGIN_YP", "") + "</font>");
					userItemList.add(hmItem);
					adapterUser.notifyDataSetChanged();
					btnRefresh.performClick();
				}
				break;
			case 1:
				if (resultCode == RESULT_OK) {
					btnRefresh.performClick();
				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					userItemList.clear();
					HashMap<String, Object> hmItem = new HashMap<String, Object>();
					String sHeadIconPath = setting.getString("USER_LOGIN_HEAD_ICON", "");
					if (!sHeadIconPath.equals("")) {
						hmItem.put("icon", sHeadIconPath);
						hmItem.put("icon_path", true);
					} else {
						hmItem.put("icon", R.drawable.default_head_icon);
					}
					String sName = setting.getString("USER_LOGIN_NAME", "");
					String sAccount = setting.getString("USER_LOGIN_ACCOUNT", "");
					if (!sName.equals("")) {
						hmItem.put("text", sName + "(" + sAccount + ")");
					} else {
						hmItem.put("text", sAccount);
					}
					userItemList.add(hmItem);
					hmItem = new HashMap<String, Object>();
					hmItem.put("icon", R.drawable.account_activity_gold_coin);
					hmItem.put("text", "您的金币数为：<font color=red>" + setting.getString("USER_LOGIN_YP", "") + "</font>");
					userItemList.add(hmItem);
					adapterUser.notifyDataSetChanged();
					btnRefresh.performClick();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Cancels running tasks so their completion code does not update the views after
		// destruction; AsyncTask calls onCancelled instead of onPostExecute for a cancelled task.
		if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadTask.cancel(true);
		}
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
			queryTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Removes the activity from ActivityUtil; onBackPressed also goes through here.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * Sends two requests in sequence: account info, then user info. For each, the service URL is
	 * looked up by transaction code and the request is posted. If the base reply carries a
	 * redirect URL, that URL is saved for the code and the request is posted once more to it.
	 */
	private class LoadUserAccountInfoTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			UserAccountInfoGetRequest request = new UserAccountInfoGetRequest();
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(AccountActivity.this, request.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(AccountActivity.this, sServiceUrl, request.toXMLString(AccountActivity.this));
				// 处理返回结果
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// 存在转发地址
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(AccountActivity.this, request.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(AccountActivity.this, sServiceUrl, request.toXMLString(AccountActivity.this));
				}
			}
			responseAccount = XMLHandlerUtil.getUserAccountInfoGetResponse(sResponse);
			UserInfoGetRequest userRequest = new UserInfoGetRequest();
			sServiceUrl = NetworkUtil.getServiceUrl(AccountActivity.this, userRequest.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(AccountActivity.this, sServiceUrl, userRequest.toXMLString(AccountActivity.this));
				// 处理返回结果
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// 存在转发地址
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(AccountActivity.this, userRequest.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(AccountActivity.this, sServiceUrl, userRequest.toXMLString(AccountActivity.this));
				}
			}
			responseUser = XMLHandlerUtil.getUserInfoGetResponse(sResponse);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Stores the coin fields only when the account reply has an empty error code, and
			// shows any pop-up message as a toast.
			if (!this.isCancelled()) {
				SharedPreferences.Editor editor = setting.edit();
				if (responseAccount != null) {
					if (responseAccount.getErrorCode().equals("")) {
						editor.putString("USER_LOGIN_YP", String.valueOf(responseAccount.getCurrentYP()));
						editor.putString("USER_LOGIN_FLOW", String.valueOf(responseAccount.getCurrentFlow()));
						editor.putString("USER_LOGIN_VALID_YP", String.valueOf(responseAccount.getCurrentValidYP()));
					}
					if (!responseAccount.getPopMsg().equals("")) {
						Toast.makeText(AccountActivity.this, responseAccount.getPopMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				if (responseUser != null) {
					if (!responseUser.getPopMsg().equals("")) {
						Toast.makeText(AccountActivity.this, responseUser.getPopMsg(), Toast.LENGTH_SHORT).show();
					}
					// A non-empty icon URL replaces any running icon download with a new one.
					if (!responseUser.getUserHeadIconUrl().equals("")) {
						if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
							downloadTask.cancel(true);
						}
						downloadTask = new ImageDownLoadTask();
						downloadTask.execute(new String[] { responseUser.getUserHeadIconUrl() });
					}
					// The user fields are saved only when the reply has a non-empty user name.
					// USER_INFO_HAS_GET marks that they were saved.
					if (!responseUser.getUserName().equals("")) {
						editor.putString("USER_LOGIN_NAME", responseUser.getUserName());
						editor.putString("USER_LOGIN_ACCOUNT_UID", responseUser.getUserAccountUid());
						editor.putString("USER_LOGIN_NAME", responseUser.getUserName());
						editor.putString("USER_LOGIN_HEAD_RAW_URL", responseUser.getUserHeadRawUrl());
						editor.putString("USER_LOGIN_HEAD_ICON_URL", responseUser.getUserHeadIconUrl());
						editor.putString("USER_LOGIN_SCHOOL_ID", responseUser.getSchoolId());
						editor.putString("USER_LOGIN_SCHOOL_NAME", responseUser.getSchoolName());
						editor.putString("USER_LOGIN_DEPT_ID", responseUser.getDeptId());
						editor.putString("USER_LOGIN_DEPT_NAME", responseUser.getDeptName());
						editor.putBoolean("USER_INFO_HAS_GET", true);
					}
				}
				editor.commit();
				// Commits before rebuilding, so loadUserInfo reads the values just written.
				if ((responseAccount != null && responseAccount.getErrorCode().equals("")) || responseUser != null) {
					loadUserInfo();
				}
			}
		}

	}

	/**
	 * Gets the head icon for a URL, reusing the path in the image cache when that file still
	 * exists. Otherwise it downloads the image to a new "head_<uuid>.<ext>" file in up to three
	 * attempts and records the result in the cache. On success, onPostExecute saves the path as
	 * USER_LOGIN_HEAD_ICON and redraws the user rows.
	 */
	private class ImageDownLoadTask extends AsyncTask<String, Object, Boolean> {
		private String sCacheUrl = "";
		private String sCachePath = "";

		@Override
		protected Boolean doInBackground(String... params) {
			// Stays null only on the cancelled return; AsyncTask then skips onPostExecute, so that
			// method's unboxing of result never sees null.
			Boolean bResult = null;
			boolean bDownloadResult = true;
			this.sCacheUrl = params[0];

			this.sCachePath = SQLiteDBUtil.getInstance(AccountActivity.this).getImageCachePath(sCacheUrl);
			if (this.sCachePath.equals("") || !NorbemexFileUtil.fileIsExists(this.sCachePath)) {
				String sFileName = "head_" + UUID.randomUUID().toString() + "." + NorbemexFileUtil.getExtensionName(this.sCacheUrl);
				this.sCachePath = ConstantUtil.getHeadSavePath(AccountActivity.this) + sFileName;
				bDownloadResult = false;
				int nTotalCount = 1;
				// nTotalCount runs from 1 to 3, which gives at most three download attempts.
				while (nTotalCount <= 3) {
					bDownloadResult = NetworkUtil.downloadFile(AccountActivity.this, this.sCacheUrl, ConstantUtil.getHeadSavePath(AccountActivity.this),
							sFileName);
					if (bDownloadResult) {
						break;
					}
					nTotalCount++;
				}
				if (bDownloadResult) {
					// Checked after the download and before the cache write, so a cancelled task
					// records nothing.
					if (this.isCancelled()) {
						return bResult;
					}
					SQLiteDBUtil.getInstance(AccountActivity.this).addImageCache(this.sCacheUrl, this.sCachePath, null);
					this.publishProgress(this.sCacheUrl, this.sCachePath);
				}
			}
			bResult = bDownloadResult;
			return bResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!this.isCancelled()) {
				if (result) {
					SharedPreferences.Editor editor = setting.edit();
					editor.putString("USER_LOGIN_HEAD_ICON", this.sCachePath);
					editor.commit();
					loadUserInfo();
				}
			}
		}
	}

	/**
	 * User rows have no click action.
	 */
	private class UserAccountOnItemClickListener implements NorbemexListView.OnItemClickListener {

		@Override
		public void onItemClick(View view, int index, int position, boolean bEnable) {
		}

	}

	/**
	 * Gets the equity-type CSVs and shows a loading animation on the refresh button while it
	 * works. There are three routes: with no cache entry, it fetches the reply and downloads the
	 * files; if an entry exists and every file exists, it reuses them and sets bCacheFile; if an
	 * entry exists but files are missing, it deletes the entry and then fetches and downloads.
	 */
	private class QueryEquityTypeTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			if (!this.isCancelled()) {
				btnRefresh.setEnabled(false);
				// Disables the button so it cannot be pressed during the query, and swaps in the
				// animation, which is kept in adLoading for onPostExecute to stop.
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			Boolean bResult = null;
			// Resets the shared flags for each run; the route taken below decides their values.
			bCacheFile = false;
			bDownloadResult = false;
			if (!SQLiteDBUtil.getInstance(AccountActivity.this).requestAlreadyCache(request, false, true)) {
				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(AccountActivity.this, request.getTransCode(), request.getAction());
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(AccountActivity.this, sServiceUrl, request.toXMLString(AccountActivity.this));
					// 处理返回结果
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// 存在转发地址
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(AccountActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(AccountActivity.this, sServiceUrl, request.toXMLString(AccountActivity.this));
					}
				}
				// Cancellation is checked after each network step, so a cancelled run neither
				// parses a reply nor downloads files.
				if (this.isCancelled()) {
					bResult = false;
					return bResult;
				}
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// An empty general-CSV URL means there is nothing to download, so bDownloadResult
				// stays false and the current lists are kept.
				if (response != null && !response.getGeneralCsv().equals("")) {
					// 下载CSV文件
					bDownloadResult = downloadCsvFile();
				}
			} else {
				if (this.isCancelled()) {
					bResult = false;
					return bResult;
				}
				// 从缓存中取出此Request对应的UI显示的文件地址、缓存时长
				sGeneralPath = SQLiteDBUtil.getInstance(AccountActivity.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(AccountActivity.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(AccountActivity.this).getTemplateDataPath(request);
				// 判断文件是否存在
				if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					// 文件均存在，读取缓存的文件
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// 不是所有的文件均存在，则清除缓存
					SQLiteDBUtil.getInstance(AccountActivity.this).delRequestCache(request);
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(AccountActivity.this, request.getTransCode(), request.getAction());
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(AccountActivity.this, sServiceUrl, request.toXMLString(AccountActivity.this));
						// 处理返回结果
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						// 存在转发地址
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(AccountActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(AccountActivity.this, sServiceUrl, request.toXMLString(AccountActivity.this));
						}
					}
					if (this.isCancelled()) {
						bResult = false;
						return bResult;
					}
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null && !response.getGeneralCsv().equals("")) {
						// 下载CSV文件
						bDownloadResult = downloadCsvFile();
					}
				}
			}

			if (this.isCancelled()) {
				bResult = false;
				return bResult;
			}
			// The CSVs are parsed here, off the UI thread, so onPostExecute only rebuilds the
			// lists.
			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				if (sTemplateDataPath.split("\\|").length > 0) {
					equityTypeList = NorbemexFileUtil.readEquityTypeCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
			}
			bResult = bDownloadResult;
			return bResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Restores the refresh button's normal look. The lists are reloaded only when the
			// files are ready; otherwise the rows shown earlier stay.
			if (!this.isCancelled()) {
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
				}
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
				if (result) {
					loadGeneralInfo();
					loadEquityTypeInfo();
				}
			}
		}

	}

	/**
	 * Opens MyEquityList for the tapped equity type with request code 1; a RESULT_OK return
	 * triggers a refresh.
	 */
	private class EquityTypeOnItemClickListener implements NorbemexListView.OnItemClickListener {

		@Override
		public void onItemClick(View view, int index, int position, boolean bEnable) {
			// Row positions follow equityTypeList order, so position indexes that list directly.
			// Any exception inside the try is swallowed, so such a click does nothing.
			synchronized (equityTypeList) {
				try {
					EquityTypeCsvInfo info = equityTypeList.get(position);
					Intent equity = new Intent(AccountActivity.this, MyEquityList.class);
					equity.putExtra("Title", info.getTitle());
					equity.putExtra("ProductId", info.getProductId());
					AccountActivity.this.startActivityForResult(equity, 1);
				} catch (Exception e) {
				}
			}
		}

	}

}
