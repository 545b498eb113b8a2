/*
 * Shows the user's coin history as a list, built from CSV files that a ui_show request with action
 * show_yp_history points to. onCreate fills the list at once from cached files when the database
 * has the request and every file exists, then always starts QueryAccountHistoryTask. That task
 * either reuses the cached files or posts the request (following one redirect), downloads the CSVs
 * and parses them off the UI thread. onPostExecute applies the cache duration, fills the list and
 * switches between the loading, error and content views. Refresh and reload drop the cache entry,
 * cancel a running task and start a fresh one.
 */
package com.norbemex.wisdom.study.campaign.account;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.AccountHistoryCsvInfo;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.NorbemexListView;
import com.norbemex.wisdom.study.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class AccountHistory extends Activity implements View.OnClickListener {

	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private Button btnReload;
	private AnimationDrawable adLoading;
	private View vCommonLoad;
	private View vCommonError;
	private ScrollView svContent;
	private NorbemexListView lvHistory;
	/**
	 * Backing list handed to adapterHistory; loadHistoryDataInfo clears and refills this same
	 * instance, so the adapter never needs a new list.
	 */
	private ArrayList<HashMap<String, Object>> historyItemList;
	private NorbemexListViewAdapter adapterHistory;

	private QueryAccountHistoryTask queryTask;
	private UIShowRequest request;
	private UIShowResponse response;
	/**
	 * Cache lifetime in seconds, passed to cacheRequestTemp.
	 */
	private int nCacheDuration;
	/**
	 * True once this run must not cache again; each task run resets it, and it is set directly
	 * when existing files are reused.
	 */
	private boolean bCacheFile;
	private boolean bDownloadResult;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<AccountHistoryCsvInfo> historyDataList;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Data file paths joined with "|"; only the first entry is parsed into historyDataList.
	 */
	private String sTemplateDataPath = "";

	private DialogUtil.TipDialog tipDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers with ActivityUtil; finish removes it again, so every exit path here goes
		// through finish.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_history);

		// This request object is the key for every SQLiteDBUtil cache lookup, insert and delete in
		// the class.
		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("show_yp_history");

		// 找到控件
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		vCommonLoad = findViewById(R.id.vCommonLoad);
		vCommonError = findViewById(R.id.vCommonError);
		btnReload = (Button) vCommonError.findViewById(R.id.btnReload);
		btnReload.setOnClickListener(this);

		svContent = (ScrollView) findViewById(R.id.svContent);
		lvHistory = (NorbemexListView) findViewById(R.id.lvHistory);
		historyItemList = new ArrayList<HashMap<String, Object>>();
		adapterHistory = new NorbemexListViewAdapter(this, lvHistory, historyItemList);
		lvHistory.setInset(false);
		lvHistory.setAdapter(adapterHistory);

		tipDialog = new DialogUtil.TipDialog(this);
		tipDialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});

		// Starts in the loading state; showCacheContent or the task later switches to content or
		// error.
		vCommonLoad.setVisibility(View.VISIBLE);
		vCommonError.setVisibility(View.GONE);
		svContent.setVisibility(View.GONE);
		showCacheContent();
	}

	/**
	 * 显示布局缓存数据
	 */
	private void showCacheContent() {
		// When a cache entry exists and all its files are present, the list is filled from disk
		// before the network task runs. The task starts either way and may replace the content.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			// The files are shown only if the general file, the attribute file and every
			// "|"-separated data path exist.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				if (sTemplateDataPath.split("\\|").length > 0) {
					historyDataList = NorbemexFileUtil.readAccountHistoryCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
				loadGeneralInfo();
				loadHistoryDataInfo();

				vCommonLoad.setVisibility(View.GONE);
				vCommonError.setVisibility(View.GONE);
				svContent.setVisibility(View.VISIBLE);
			}
		}

		queryTask = new QueryAccountHistoryTask();
		queryTask.execute();
	}

	/**
	 * 下载UI_SHOW请求返回的数据文件
	 */
	private boolean downloadCsvFile() {
		// One random UUID suffixes every file of this download, so its names differ from earlier
		// downloads. With UUID u and two data CSVs, the data names are template_data_u1.csv and
		// template_data_u2.csv, and sTemplateDataPath becomes
		// dir/template_data_u1.csv|dir/template_data_u2.csv.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String[] sTemplateDataFileNames = null;
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		// Requires response to be set; one name is made per data CSV the response lists.
		sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		// Starts true so that zero data CSVs counts as success; the loop stops at the first failed
		// data download.
		boolean bTemplateDataResult = true;
		bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}

		// The paths are recorded under sUID whatever the download results; callers learn of a
		// failure only from the return value.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);

		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	/**
	 * 读取通用配置中的缓存时长并缓存请求
	 */
	private void loadGeneralInfo() {
		// Default of two weeks in seconds: 2*7*24*60*60 = 1,209,600.
		nCacheDuration = 2 * 7 * 24 * 60 * 60;
		String sCacheDuration = "";
		String sDurationUnit = "";
		// Scans every key; if a key repeats, the last value wins.
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}

		// Runs only when a duration value is present and this run has not cached yet. A value of
		// "3" with unit "天" becomes 3*86400 = 259,200 seconds. Any other unit keeps the number as
		// seconds, and a non-numeric value makes Integer.parseInt throw.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
	}

	/**
	 * 加载金币流水到界面布局
	 */
	private void loadHistoryDataInfo() {
		// Cleared first so repeated loads don't append duplicates; each row uses the gold icon,
		// with the title as text and the subtitle as value2.
		historyItemList.clear();
		for (int i = 0; i < historyDataList.size(); i++) {
			AccountHistoryCsvInfo info = historyDataList.get(i);

			HashMap<String, Object> hmItem = new HashMap<String, Object>();
			hmItem.put("icon", R.drawable.account_history_gold);
			hmItem.put("text", info.getTitle());
			hmItem.put("value2", info.getSubTitle());
			historyItemList.add(hmItem);
		}

		// The adapter reads historyItemList in place, so it must be told the rows changed.
		adapterHistory.notifyDataSetChanged();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// The full loading view appears only when no content is shown; existing content stays
			// while the refresh button animates.
			if (svContent.getVisibility() != View.VISIBLE) {
				vCommonLoad.setVisibility(View.VISIBLE);
				vCommonError.setVisibility(View.GONE);
				svContent.setVisibility(View.GONE);
			}
			// The request's cache entry is deleted before the new task looks it up.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);

			// Only a running task is cancelled; a pending or finished one is simply replaced.
			if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
				queryTask.cancel(true);
			}

			queryTask = new QueryAccountHistoryTask();
			queryTask.execute();
			break;
		case R.id.btnReload:
			// Same steps as refresh: used from the error view's reload button.
			if (svContent.getVisibility() != View.VISIBLE) {
				vCommonLoad.setVisibility(View.VISIBLE);
				vCommonError.setVisibility(View.GONE);
				svContent.setVisibility(View.GONE);
			}
			SQLiteDBUtil.getInstance(this).delRequestCache(request);

			if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
				queryTask.cancel(true);
			}

			queryTask = new QueryAccountHistoryTask();
			queryTask.execute();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the task won't touch
		// views after destruction.
		if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
			queryTask.cancel(true);
		}

		super.onDestroy();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * 查询账户流水后台任务
	 */
	private class QueryAccountHistoryTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			// The button stays disabled for the whole run. Its spinner is used only over visible
			// content, because otherwise the full loading view already shows progress.
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				if (svContent.getVisibility() == View.VISIBLE) {
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
					btnRefresh.setImageDrawable(null);
					adLoading = (AnimationDrawable) btnRefresh.getBackground();
					adLoading.start();
				}
			}
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			// Both flags are reset per run, since onPostExecute and loadGeneralInfo read them
			// afterwards.
			bCacheFile = false;
			bDownloadResult = false;
			// If the request is not cached, it is fetched. If it is cached, the files are reused
			// when all exist; otherwise the entry is deleted and the request fetched the same way.
			if (!SQLiteDBUtil.getInstance(AccountHistory.this).requestAlreadyCache(request, false, true)) {
				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(AccountHistory.this, request.getTransCode(), request.getAction());
				// With an empty service URL nothing is posted and sResponse stays empty.
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(AccountHistory.this, sServiceUrl, request.toXMLString(AccountHistory.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// A reply carrying a redirect URL makes that URL the stored service URL for
					// this trans code and action, and the request is posted once more to it. A
					// second redirect is not followed.
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(AccountHistory.this, request.getTransCode(), request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(AccountHistory.this, sServiceUrl, request.toXMLString(AccountHistory.this));
					}
				}
				// Cancellation is checked after the slow network calls and again before parsing,
				// so a cancelled run returns false without downloading.
				if (isCancelled()) {
					return false;
				}

				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// Files are downloaded only when the parsed response names a general CSV.
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			} else {
				if (isCancelled()) {
					return false;
				}
				sGeneralPath = SQLiteDBUtil.getInstance(AccountHistory.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(AccountHistory.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(AccountHistory.this).getTemplateDataPath(request);
				if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					bDownloadResult = true;
					// The files are already cached with a duration, so loadGeneralInfo must not
					// cache them again.
					bCacheFile = true;
				} else {
					SQLiteDBUtil.getInstance(AccountHistory.this).delRequestCache(request);
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(AccountHistory.this, request.getTransCode(), request.getAction());
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(AccountHistory.this, sServiceUrl, request.toXMLString(AccountHistory.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(AccountHistory.this, request.getTransCode(), request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(AccountHistory.this, sServiceUrl, request.toXMLString(AccountHistory.this));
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
			if (isCancelled()) {
				return false;
			}
			// CSVs are parsed here on the background thread; onPostExecute only builds rows from
			// the parsed lists.
			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				if (sTemplateDataPath.split("\\|").length > 0) {
					historyDataList = NorbemexFileUtil.readAccountHistoryCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
			}

			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled task leaves all views untouched.
			if (!isCancelled()) {
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
				}
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
				// The pop message shows whether or not the load worked. On a run that reused
				// cached files, response still holds the previous run's value, or null.
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(AccountHistory.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}

				if (result) {
					loadGeneralInfo();
					loadHistoryDataInfo();

					vCommonLoad.setVisibility(View.GONE);
					vCommonError.setVisibility(View.GONE);
					svContent.setVisibility(View.VISIBLE);

					// An empty history still shows the content view, plus a tip dialog.
					if (historyDataList.size() <= 0) {
						tipDialog.setTitle("温馨提示");
						tipDialog.setMessage("您还没有得到过金币哦，快去摇一摇拿点金币吧");
						tipDialog.show();
					}
				} else {
					// On failure the error view replaces only the loading state; content already
					// shown from cache stays visible.
					if (svContent.getVisibility() != View.VISIBLE) {
						vCommonLoad.setVisibility(View.GONE);
						vCommonError.setVisibility(View.VISIBLE);
						svContent.setVisibility(View.GONE);
					}
				}
			}
		}

	}
}
