/*
 * Shows one message detail screen built from CSV files that describe the page. On create it builds
 * a UIShowRequest from the intent extras, shows any complete cached copy at once, and then always
 * starts a LoadingTask. The task either reuses the cached CSV set or posts the request, follows
 * one redirect and downloads a fresh set. The task stores the resulting paths and parsed lists in
 * shared fields, and the UI thread then renders them in onPostExecute.
 */
package com.norbemex.wisdom.study.jxt.leaspeech;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class LeaspeechDetailActivity extends Activity implements View.OnClickListener {
	private UIShowResponse response;
	private UIShowRequest request;
	private ImageButton btnRefresh;
	private TextView txtTitle;
	private LinearLayout lyContent;
	private TextView txtLeaTeacherName;
	private TextView txtLeaContent;
	private TextView txtLeaTime;
	private LinearLayout lyReply;
	private ImageView imgReply;
	private TextView txtReplyContent;
	private TextView txtReplyTime;
	private LoadingTask loadingTask;
	/**
	 * Holds the loading animation while a task runs. Whichever of onPostExecute or onCancelled
	 * runs first nulls it, so the refresh button is restored only once.
	 */
	private AnimationDrawable adLoading;
	private String sCommand;
	private String sAction;
	private String sParameter;
	private boolean bDownloadResult = false;
	/**
	 * Stays true while the current CSV set came from cache or its duration was already written,
	 * which stops loadGeneralInfo from calling cacheRequestTemp again.
	 */
	private boolean bCacheFile;
	/**
	 * Set by showCacheContent, downloadCsvFile or the task's cache branch, and read later on the
	 * UI thread to parse the files.
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Holds one or more paths joined with "|"; the empty string means no data files.
	 */
	private String sTemplateDataPath = "";
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	/**
	 * Expiry length passed to the cache tables. The day conversion in loadGeneralInfo implies it
	 * is counted in seconds.
	 */
	private int nCacheDuration;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers with ActivityUtil; finish() removes it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaspeech_detail_activity);

		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		lyContent = (LinearLayout) findViewById(R.id.lyContent);
		txtLeaTeacherName = (TextView) findViewById(R.id.txtLeaTeacherName);
		txtLeaContent = (TextView) findViewById(R.id.txtLeaContent);
		txtLeaTime = (TextView) findViewById(R.id.txtLeaTime);
		lyReply = (LinearLayout) findViewById(R.id.lyReply);
		imgReply = (ImageView) findViewById(R.id.imgReply);
		txtReplyContent = (TextView) findViewById(R.id.txtReplyContent);
		txtReplyTime = (TextView) findViewById(R.id.txtReplyTime);

		// The three extras are kept in fields because doInBackground copies them back into the
		// request before each load.
		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");

		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		// Called last, after every view field is bound, because the cached path renders into those
		// views immediately.
		showCacheContent();
	}

	private void showCacheContent() {
		// Renders only when the record exists, both single files exist, the data path list is
		// non-empty and every listed data file exists. A partial set is not shown.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false,
				false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(
					request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this)
					.getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this)
					.getTemplateDataPath(request);
			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);
				int nParaCount = sTemplateDataPath.split("\\|").length;
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
				lyContent.setVisibility(View.VISIBLE);
			}
		}
		// Runs whether or not the cached copy was shown, so cached content is refreshed or
		// confirmed in the background.
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}

	/**
	 * Runs on the background thread and needs response to be set. Every file name shares one
	 * random UUID. The cache record is written whatever the download results, so later reads rely
	 * on the file existence checks. It returns true only if all downloads succeed, and data
	 * downloads stop at the first failure.
	 */
	private boolean downloadCsvFile() {
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sTemplateAttrFileName;

		// Example: with UUID "u" and two data CSVs, this builds
		// "<cache>template_data_u1.csv|<cache>template_data_u2.csv". With no data CSVs it stays
		// "", and the cache checks then reject this set.
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response
				.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this)
					+ sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		boolean bGeneralResult = true;
		boolean bTemplateAttrResult = true;
		boolean bTemplateDataResult = true;
		bGeneralResult = NetworkUtil.downloadFile(this,
				response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);

		bTemplateAttrResult = NetworkUtil.downloadFile(this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);

		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this,
					response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(this),
					sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}

		// Passes the nCacheDuration current at this moment; loadGeneralInfo may later replace it
		// through cacheRequestTemp.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);

		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	/**
	 * Scans the general list for the duration value and unit keys; if a key repeats, the last
	 * match wins.
	 */
	private void loadGeneralInfo() {
		// Default of 1209600, that is 60*60*24*7*2, or fourteen days in seconds.
		nCacheDuration = 60 * 60 * 24 * 7 * 2;
		String sDurationTime = "";
		String sDurationUnit = "";
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo generalInfo = generalList.get(i);
			if (generalInfo.getKey().equals("缓存时长")) {
				sDurationTime = generalInfo.getValue();
			} else if (generalInfo.getKey().equals("时长单位")) {
				sDurationUnit = generalInfo.getValue();
			}
		}
		// parseInt throws NumberFormatException if the value is not an integer. Example: a value
		// "3" with the one unit literal checked gives 3*86400 = 259200. Any other unit leaves the
		// number unscaled.
		if (!sDurationTime.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sDurationTime);
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			// Set before the database write so a second render of the same set does not write the
			// duration again.
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,
					nCacheDuration);
		}
	}

	/**
	 * Maps each known key to its view. Html.fromHtml is used for the fields that may carry markup,
	 * and unknown keys are ignored.
	 */
	private void loadTemplateAttrInfo() {
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo templateAttrInfo = templateAttrList.get(i);
			if (templateAttrInfo.getKey().equals("标题")) {
				txtTitle.setText(templateAttrInfo.getValue());
			} else if (templateAttrInfo.getKey().equals("留言给")) {
				txtLeaTeacherName.setText(Html.fromHtml(templateAttrInfo
						.getValue()));
			} else if (templateAttrInfo.getKey().equals("留言内容")) {
				txtLeaContent.setText(Html
						.fromHtml(templateAttrInfo.getValue()));
			} else if (templateAttrInfo.getKey().equals("留言时间")) {
				// Keeps characters 5 to 15 of the timestamp. The value needs at least 16
				// characters or substring throws. For example, "2020-01-02 03:04:05" shows "01-02
				// 03:04".
				txtLeaTime.setText(templateAttrInfo.getValue().substring(5, 16));
			} else if (templateAttrInfo.getKey().equals("显示老师回复")) {
				// Any value other than "Y" hides both the reply block and its icon.
				if (templateAttrInfo.getValue().equals("Y")) {
					lyReply.setVisibility(View.VISIBLE);
					imgReply.setVisibility(View.VISIBLE);
				} else {
					lyReply.setVisibility(View.GONE);
					imgReply.setVisibility(View.GONE);
				}
			} else if (templateAttrInfo.getKey().equals("回复内容")) {
				txtReplyContent.setText(Html.fromHtml(templateAttrInfo
						.getValue()));
			} else if (templateAttrInfo.getKey().equals("回复时间")) {
				// An empty reply time leaves the previous text, because substring would throw on
				// it.
				if (!templateAttrInfo.getValue().equals("")) {
					txtReplyTime.setText(templateAttrInfo.getValue().substring(
							5, 16));
				}
			}
		}
	}

	private void loadDataInfo() {

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// Dropping the cache first makes the new task's requestAlreadyCache check fail, which
			// forces a network load.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			// cancel(false) does not interrupt the running download. The old task only stops at
			// its isCancelled checks, and onCancelled then restores the button.
			if (loadingTask != null
					&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Cancels a running task so its onPostExecute does not touch views of the destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (loadingTask != null
				&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(false);
		}
		super.onDestroy();
	}

	/**
	 * The page label is the same in onResume and onPause so each start is paired with its end.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "留言-留言详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "留言-留言详情");
	}

	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {
		/**
		 * Swaps the refresh icon for an animated background and disables the button, so no second
		 * refresh can start from it while this task runs.
		 */
		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Resets the result flags so values from an earlier load or from the UI-thread cache
			// render do not leak into this run.
			bCacheFile = false;
			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			// With no valid cache record, this posts the request XML. If the parsed base response
			// carries a non-empty redirect URL, that URL is saved as the service URL and the
			// request is posted once more. An empty service URL leaves sData empty, which is then
			// parsed as is.
			if (!SQLiteDBUtil.getInstance(LeaspeechDetailActivity.this)
					.requestAlreadyCache(request, false, true)) {
				String sUrl = "";
				String sData = "";
				sUrl = NetworkUtil.getServiceUrl(
						LeaspeechDetailActivity.this,
						request.getTransCode(), request.getAction());
				if (!sUrl.equals("")) {
					sData = NetworkUtil.getPostResponse(
							LeaspeechDetailActivity.this, sUrl,
							request.toXMLString(LeaspeechDetailActivity.this));
					BaseResponse baseResponse = XMLHandlerUtil
							.getBaseResponse(sData);
					if (baseResponse != null
							&& !baseResponse.getRedirectUrl().equals("")) {
						sUrl = baseResponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(
								LeaspeechDetailActivity.this,
								request.getTransCode(), request.getAction(),
								sUrl);
						sData = NetworkUtil.getPostResponse(
								LeaspeechDetailActivity.this, sUrl,
								request.toXMLString(LeaspeechDetailActivity.this));
					}
				}
				// Checked after the slow network calls and before downloading files, so a
				// cancelled task skips the downloads.
				if (isCancelled())
					return false;
				response = XMLHandlerUtil.getUIShowResponse(sData);
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			} else {
				if (isCancelled())
					return false;
				sGeneralPath = SQLiteDBUtil.getInstance(
						LeaspeechDetailActivity.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(
						LeaspeechDetailActivity.this).getTemplateAttrPath(
						request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(
						LeaspeechDetailActivity.this).getTemplateDataPath(
						request);
				// Same completeness test as showCacheContent. On success no network call is made,
				// and bCacheFile stops the duration from being written again.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath)
						&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("")
						&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
								.split("\\|"))) {
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// The stale record is deleted before the network load that follows, and a new
					// one is added in downloadCsvFile.
					SQLiteDBUtil.getInstance(LeaspeechDetailActivity.this)
							.delRequestCache(request);
					String sUrl = "";
					String sData = "";
					sUrl = NetworkUtil.getServiceUrl(
							LeaspeechDetailActivity.this,
							request.getTransCode(), request.getAction());
					if (!sUrl.equals("")) {
						sData = NetworkUtil
								.getPostResponse(LeaspeechDetailActivity.this,
										sUrl, request
												.toXMLString(LeaspeechDetailActivity.this));
						BaseResponse baseResponse = XMLHandlerUtil
								.getBaseResponse(sData);
						if (baseResponse != null
								&& !baseResponse.getRedirectUrl().equals("")) {
							sUrl = baseResponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(
									LeaspeechDetailActivity.this,
									request.getTransCode(), request.getAction(),
									sUrl);
							sData = NetworkUtil
									.getPostResponse(
											LeaspeechDetailActivity.this, sUrl,
											request
													.toXMLString(LeaspeechDetailActivity.this));
						}
					}
					if (isCancelled())
						return false;
					response = XMLHandlerUtil.getUIShowResponse(sData);
					if (response != null
							&& !response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			}
			// The CSVs are parsed here, off the UI thread, so that onPostExecute only fills views.
			if (isCancelled()) {
				return false;
			} else {
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil
							.readTemplateAttrCsv(sTemplateAttrPath);
					int nParaCount = sTemplateDataPath.split("\\|").length;
				}
				return bDownloadResult;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				// A non-empty popup message from the server is shown even when the load fails.
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(LeaspeechDetailActivity.this,
							response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				// On failure the screen keeps whatever showCacheContent already rendered and only
				// adds a toast.
				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
					lyContent.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(LeaspeechDetailActivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Runs instead of onPostExecute after cancel, and only restores the refresh button.
		 */
		@Override
		protected void onCancelled() {
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}

	/**
	 * Every exit, including onBackPressed, passes through here so the activity leaves the
	 * ActivityUtil registry.
	 */
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
