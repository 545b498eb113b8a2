/*
 * Shows a result page built from CSV files. It sends a fixed ui_show request built from the
 * intent's "parameter" extra, shows any cached copies of the page's CSVs at once, and then always
 * runs a background task that reuses or re-downloads them. The task either confirms the cached
 * files recorded through SQLiteDBUtil or posts the request, downloads one general CSV, one
 * attribute CSV and a list of data CSVs under a shared random UUID, and records them. Both paths
 * leave paths, parsed lists, the response and flags in fields that onPostExecute binds into the
 * title and label views. Refresh deletes the cache entry and restarts the task.
 */
package com.norbemex.wisdom.study.learning.txt.train;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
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
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

import java.util.ArrayList;
import java.util.UUID;

public class MyExamResult extends Activity implements android.view.View.OnClickListener {

	//控件
	private ImageButton btnRefresh;
	private TextView txtTitle;
	private TextView txtFirstLable;
	private TextView txtSecondLable;
	private LinearLayout lyContent;
	private AnimationDrawable adLoading;
	
	//字段
	private boolean bDownloadResult = false;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Data CSV paths joined with "|"; empty means no usable data files, and the cache checks treat
	 * that as a miss.
	 */
	private String sTemplateDataPath = "";
	/**
	 * True once this request's cache duration has been stored (or the files came from cache), so
	 * loadGeneralInfo calls cacheRequestTemp at most once per task run.
	 */
	private boolean bCacheFile;
	/**
	 * Passed to addRequestTemp and cacheRequestTemp; loadGeneralInfo sets it from the general CSV.
	 */
	private int nCacheDuration;
	private String sCommand;
	private String sAction;
	private String sParameter;
	private UIShowRequest request;
	private UIShowResponse response;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	
	//异步加载线程
	private LoadingTask loadingTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before anything else so ActivityUtil tracks this screen; finish() removes it
		// again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.train_result_activity);
		
		//控件引用
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtFirstLable = (TextView) findViewById(R.id.txtFirstLable);
		txtSecondLable = (TextView) findViewById(R.id.txtSecondLable);
		findViewById(R.id.btnBack).setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		lyContent = (LinearLayout) findViewById(R.id.lyContent);
		
		//请求参数
		sCommand = "ui_show";
		sAction = "txt_fillin_summary";
		sParameter = getIntent().getStringExtra("parameter");
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		
		//显示缓存数据
		showCacheContent();
	}

	private void showCacheContent() {
		// On a cache hit with every file still present, the page is drawn at once from disk; the
		// task started below still runs, so the view may be rebound with fresher data.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				int nTemplateDataFileCount = sTemplateDataPath.split("\\|").length;
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
				lyContent.setVisibility(View.VISIBLE);
			}
		}
		// Started whether or not cached content was shown.
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	private boolean downloadCsvFile() {
		// One UUID names all files of a download, so a new download never overwrites files an
		// earlier cache entry still points to.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// With two data CSVs and UUID u this yields
			// "<cache>template_data_u1.csv|<cache>template_data_u2.csv"; the index is appended
			// straight after the UUID.
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}
		boolean bGeneralResult = NetworkUtil.downloadFile(this, 
				response.getGeneralCsv(), 
				ConstantUtil.getUiShowCsvCachePath(this),
				sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this, 
				response.getTemplateAttrCsv(), 
				ConstantUtil.getUiShowCsvCachePath(this),
				sTemplateAttrFileName);
		boolean bTemplateDataResult = true;
		// Stops at the first failed data file, leaving the rest undownloaded.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this, 
					response.getTemplateDataCsvList().get(i), 
					ConstantUtil.getUiShowCsvCachePath(this),
					sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		// The entry is written even when a download failed, using whatever nCacheDuration holds
		// now; the result returned below says whether all files arrived.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	private void loadGeneralInfo() {
		// Default used when the general CSV gives no "缓存时长" value.
		nCacheDuration = 1209600;
		String sDuration = "";
		String sDurationUnit = "";
		GeneralCsvInfo info;
		for (int i = 0; i < generalList.size(); i++) {
			info = generalList.get(i);
			// If a key appears more than once, the last row wins.
			if (info.getKey().equals("缓存时长")) {
				sDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}
		if (!sDuration.equals("") && !bCacheFile) {
			// parseInt throws NumberFormatException on a non-numeric value. Example: "缓存时长"=3 with
			// "时长单位"="天" gives 3*24*60*60 = 259200; any other unit keeps 3 as is.
			nCacheDuration = Integer.parseInt(sDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	private void loadTemplateAttrInfo() {
		TemplateAttrCsvInfo info;
		for (int i = 0; i < templateAttrList.size(); i++) {
			info = templateAttrList.get(i);
			// Keys not listed here are ignored; the two labels accept HTML markup through
			// Html.fromHtml.
			if (info.getKey().equals("标题")) {
				txtTitle.setText(info.getValue());
			} else if (info.getKey().equals("测试成绩")) {
				txtFirstLable.setText(Html.fromHtml(info.getValue()));
			} else if (info.getKey().equals("成绩汇总")) {
				txtSecondLable.setText(Html.fromHtml(info.getValue()));
			}
		}
	}
	
	private void loadDataInfo() {
		
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnRefresh:
				// Deleting the entry first makes doInBackground's requestAlreadyCache check fail,
				// forcing a network fetch instead of reusing files.
				SQLiteDBUtil.getInstance(this).delRequestCache(request);
				if (loadingTask != null) {
					// cancel(false) does not interrupt the thread; the old task stops only at its
					// isCancelled checks and may still finish its current download.
					if (loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
						loadingTask.cancel(false);
					}
				}
				loadingTask = new LoadingTask();
				loadingTask.execute();
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling keeps a running task from binding views of a destroyed activity, since
		// onPostExecute skips its work once cancelled.
		if (loadingTask != null) {
			if (loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadingTask.cancel(false);
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Page start and end are paired with resume and pause so StatService times the visible
		// period under the same page name.
		StatService.onPageStart(this, "同步课堂-我的成绩");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "同步课堂-我的成绩");
		super.onPause();
	}
	
	@Override
	public void finish() {
		// Deregisters from ActivityUtil here rather than in onDestroy, so it happens on both the
		// back button and any other finish call.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	//继承AsyncTask异步加载
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				// The cast below requires this background to be an AnimationDrawable; the button
				// stays disabled until onPostExecute or onCancelled restores it.
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}
		
		@Override
		protected Boolean doInBackground(Object... files) {
			bCacheFile = false;
			bDownloadResult = false;
			// Cache miss: post the request, follow at most one redirect, then download the files
			// named in the response.
			if (!SQLiteDBUtil.getInstance(MyExamResult.this).requestAlreadyCache(request, false, true)) {
				String sResponse = "";
				boolean bIsRedirect = false;
				String sServiceUrl = NetworkUtil.getServiceUrl(MyExamResult.this, request.getTransCode(), request.getAction());
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(MyExamResult.this, sServiceUrl, request.toXMLString(MyExamResult.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// A redirect URL is stored with setServiceUrl so later requests for the same
					// trans code and action go straight to it.
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						bIsRedirect = true;
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(MyExamResult.this, request.getTransCode(), request.getAction(), sServiceUrl);
					}
				}
				if (bIsRedirect) {
					sResponse = NetworkUtil.getPostResponse(MyExamResult.this, sServiceUrl, request.toXMLString(MyExamResult.this));
				}
				// Checked before parsing so a cancelled refresh does not replace response or start
				// downloads.
				if (isCancelled()) {
					return false;
				}
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				if (response != null) {
					// An empty general CSV link counts as failure: bDownloadResult stays false and
					// the failure toast appears.
					if (!response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			} else {
				if (isCancelled()) {
					return false;
				}
				sGeneralPath = SQLiteDBUtil.getInstance(MyExamResult.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(MyExamResult.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(MyExamResult.this).getTemplateDataPath(request);
				// Same file check as showCacheContent; any missing file turns the hit into a miss
				// handled below.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath)
						&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("") 
						&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// The stale entry is dropped before refetching, then the same post, redirect
					// and download steps as the miss branch run.
					SQLiteDBUtil.getInstance(MyExamResult.this).delRequestCache(request);
					String sResponse = "";
					boolean bIsRedirect = false;
					String sServiceUrl = NetworkUtil.getServiceUrl(MyExamResult.this, request.getTransCode(), request.getAction());
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(MyExamResult.this, sServiceUrl, request.toXMLString(MyExamResult.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							bIsRedirect = true;
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(MyExamResult.this, request.getTransCode(), request.getAction(), sServiceUrl);
						}
					}
					if (bIsRedirect) {
						sResponse = NetworkUtil.getPostResponse(MyExamResult.this, sServiceUrl, request.toXMLString(MyExamResult.this));
					}
					if (isCancelled()) {
						return false;
					}
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null) {
						if (!response.getGeneralCsv().equals("")) {
							bDownloadResult = downloadCsvFile();
						}
					}
				}
			}
			if (isCancelled()) {
				return false;
			}
			// Parsing runs here, off the UI thread, so onPostExecute only has to bind the lists to
			// views.
			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				int nTemplateDataFileCount = sTemplateDataPath.split("\\|").length;
			}
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean bResult) {
			if (!isCancelled()) {
				if (response != null) {
					// A server pop-up message is shown even when loading failed, as long as a
					// response was parsed.
					if (!response.getPopMsg().equals("")) {
						Toast.makeText(MyExamResult.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				// adLoading is null if onPreExecute skipped the animation, so the button is only
				// restored when it was actually swapped.
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				// The CSV lists were filled in doInBackground only when bResult is true, so the
				// load methods read them only on success.
				if (bResult) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
					lyContent.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(MyExamResult.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			// AsyncTask calls this instead of onPostExecute after cancel, so the button must be
			// restored here too; no content or toast is shown.
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}
}
