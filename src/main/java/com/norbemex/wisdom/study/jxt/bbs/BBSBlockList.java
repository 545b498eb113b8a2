/*
 * Shows a list of forum blocks whose content comes from server-described CSV files. onCreate
 * builds a ui_show request and starts LoadBlockTask, which either reuses CSV files recorded in the
 * SQLite request cache or posts the request (following at most one redirect), then downloads and
 * records the general, template attribute and template data CSVs. Back on the UI thread,
 * loadGeneralInfo reads a cache duration from the general CSV and hands it to the cache, and
 * loadBlockDataInfo turns the first data CSV into list rows. Tapping a ui_show row opens
 * BBSSubjectList with the block id parsed from the row's parameter string, and refresh drops the
 * cache entry and restarts the task.
 */
package com.norbemex.wisdom.study.jxt.bbs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.BBSBlockInfo;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.NorbemexListView;
import com.norbemex.wisdom.study.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class BBSBlockList extends Activity implements View.OnClickListener, NorbemexListView.OnItemClickListener {
	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private NorbemexListView lvBlock;
	private NorbemexListViewAdapter adapterBlock;
	private AnimationDrawable adLoading;	
	private UIShowRequest request;
	private UIShowResponse response;
	/**
	 * Set on the background thread and read when parsing the CSVs; true only when every needed
	 * file was found in the cache or downloaded.
	 */
	private boolean bDownloadResult;
	/**
	 * True when the files came from the cache, or once loadGeneralInfo has stored the cache
	 * duration, so the duration is not stored twice.
	 */
	private boolean bCacheFile;
	/**
	 * Cache lifetime in seconds; the adapter receives now plus this value as the rows' expiry
	 * time.
	 */
	private int nCacheDuration;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Holds one or more data CSV paths joined by "|".
	 */
	private String sTemplateDataPath = "";
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<BBSBlockInfo> blockList;
	/**
	 * Row maps built from blockList; the adapter and onItemClick both read this same list
	 * instance.
	 */
	private ArrayList<HashMap<String, Object>> blockItemList;
	/**
	 * The current load; refresh and onDestroy cancel it only while its status is RUNNING.
	 */
	private LoadBlockTask task;
	/**
	 * Writes the activity's path, response and list fields in doInBackground; onPostExecute reads
	 * them on the UI thread after the work finishes.
	 */
	private class LoadBlockTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			if (!this.isCancelled()) {
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				// The cast needs the new background to be an AnimationDrawable, otherwise a
				// ClassCastException is thrown.
				adLoading = (AnimationDrawable)btnRefresh.getBackground();
				adLoading.start();
			}
		}
		@Override
		protected Boolean doInBackground(Object... params) {
			// Reset so that flags from an earlier run cannot mark this run as successful.
			bCacheFile = false;
			bDownloadResult = false;
			if (!this.isCancelled()) {
				// Cache miss: fetch the UI description from the server.
				if (!SQLiteDBUtil.getInstance(BBSBlockList.this).requestAlreadyCache(request)) {
					String sServiceUrl = NetworkUtil.getServiceUrl(BBSBlockList.this, request.getTransCode(), "");
					String sResponse = "";
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(BBSBlockList.this, sServiceUrl, request.toXMLString(BBSBlockList.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if (baseRresponse != null) {
							// A non-empty redirect URL is saved for this transaction code so later
							// calls go there directly, and the request is posted once more there.
							if (!baseRresponse.getRedirectUrl().equals("")) {
								sServiceUrl = baseRresponse.getRedirectUrl();
								NetworkUtil.setServiceUrl(BBSBlockList.this, request.getTransCode(), "", sServiceUrl);
								sResponse = NetworkUtil.getPostResponse(BBSBlockList.this, sServiceUrl, request.toXMLString(BBSBlockList.this));
							}
						}
					}
					// Checked after the network calls because cancel(true) may interrupt them.
					if (this.isCancelled()) {
						return false;
					}
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null) {
						// With no general CSV URL nothing is downloaded, bDownloadResult stays
						// false and the failure toast is shown.
						if (!response.getGeneralCsv().equals("")) {
							bDownloadResult = downloadCsvFile();
						}
					}
				}
				else {
					if (this.isCancelled()) {
						return false;
					}
					sGeneralPath = SQLiteDBUtil.getInstance(BBSBlockList.this).getGeneralPath(request);
					sTemplateAttrPath = SQLiteDBUtil.getInstance(BBSBlockList.this).getTemplateAttrPath(request);
					sTemplateDataPath = SQLiteDBUtil.getInstance(BBSBlockList.this).getTemplateDataPath(request);
					// A cache hit is used only if the general file, the attribute file and every
					// listed data file exist; the empty check stops an empty path list from
					// passing.
					if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) 
							&& !sTemplateDataPath.equals("") 
							&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
						bDownloadResult = true;
						bCacheFile = true;
					}
					else {
						// The stale entry is dropped and the same fetch as a cache miss runs.
						SQLiteDBUtil.getInstance(BBSBlockList.this).delRequestCache(request);
						String sServiceUrl = NetworkUtil.getServiceUrl(BBSBlockList.this, request.getTransCode(), "");
						String sResponse = "";
						if (!sServiceUrl.equals("")) {
							sResponse = NetworkUtil.getPostResponse(BBSBlockList.this, sServiceUrl, request.toXMLString(BBSBlockList.this));
							BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
							if (baseRresponse != null) {
								if (!baseRresponse.getRedirectUrl().equals("")) {
									sServiceUrl = baseRresponse.getRedirectUrl();
									NetworkUtil.setServiceUrl(BBSBlockList.this, request.getTransCode(), "", sServiceUrl);
									sResponse = NetworkUtil.getPostResponse(BBSBlockList.this, sServiceUrl, request.toXMLString(BBSBlockList.this));
								}
							}
						}
						if (this.isCancelled()) {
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
				if (this.isCancelled()) {
					return false;
				}
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					if (sTemplateDataPath.split("\\|").length > 0) {
						// Only the first data file is parsed as the block list.
						blockList = NorbemexFileUtil.readBBSBlockDataCsvInfo(sTemplateDataPath.split("\\|")[0]);
					}
				}
				return bDownloadResult;
			}
			else {
				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (!this.isCancelled()) {
				// Null means onPreExecute did not start the animation, so the button was never
				// altered.
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				// The server's popup message is shown whether or not loading succeeded.
				if (response != null) {
					if (!response.getPopMsg().equals("")) {
						Toast.makeText(BBSBlockList.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				if (result) {
					loadGeneralInfo();
					loadBlockDataInfo();
				}
				else {
					Toast.makeText(BBSBlockList.this, "加载论坛版块失败，请点击刷新按钮重新加载！", Toast.LENGTH_SHORT).show();
				}
			}
		}
		@Override
		protected void onCancelled() {
			// onPostExecute is not called after cancellation, so the refresh button is restored
			// here instead.
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered with ActivityUtil; finish removes it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.bbs_block_list);
        
        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);
        lvBlock = (NorbemexListView)findViewById(R.id.lvBlock);
        lvBlock.setOnItemClickListener(this);
        lvBlock.setStyle(NorbemexEnumUtil.ListViewStyle.ImageText);
        blockItemList = new ArrayList<HashMap<String,Object>>();
		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("bbs_show_block_list");
		task = new LoadBlockTask();
		task.execute();
	}
	/**
	 * All files from one download share a UUID. With two data CSVs and uid u, the files are
	 * template_data_u1.csv and template_data_u2.csv, and sTemplateDataPath becomes
	 * "<cache>template_data_u1.csv|<cache>template_data_u2.csv". Runs on the background thread and
	 * needs a non-null response. Returns true only if every download succeeded.
	 */
	private boolean downloadCsvFile() {
		boolean bResult = false;
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(BBSBlockList.this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(BBSBlockList.this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(BBSBlockList.this) + sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}
		boolean bGeneralResult = true;
		boolean bTemplateAttrResult = true;
		// The data flag stays true when the response lists no data CSVs.
		boolean bTemplateDataResult = true;
		bGeneralResult = NetworkUtil.downloadFile(BBSBlockList.this, 
				response.getGeneralCsv(), 
				ConstantUtil.getUiShowCsvCachePath(BBSBlockList.this),
				sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(BBSBlockList.this, 
				response.getTemplateAttrCsv(), 
				ConstantUtil.getUiShowCsvCachePath(BBSBlockList.this),
				sTemplateAttrFileName);
		// Stops at the first failed data file.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(BBSBlockList.this, response.getTemplateDataCsvList().get(i), 
					ConstantUtil.getUiShowCsvCachePath(BBSBlockList.this),
					sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		// The record is added even when a download failed; a later cache hit still checks that
		// every file exists before using it.
		SQLiteDBUtil.getInstance(BBSBlockList.this).addRequestTemp(sUID, 
				request,
				sGeneralPath,
				sTemplateAttrPath, 
				sTemplateDataPath, 
				DateTimeUtil.getNowTime(),
				0);
		if (bGeneralResult && bTemplateAttrResult && bTemplateDataResult) {
			bResult = true;
		}
		return bResult;
	}
	/**
	 * Scans key/value pairs for the cache duration and unit keys, and the last match wins. With
	 * the day unit, "3" becomes 3 × 86400 = 259200 seconds; with any other unit the number is
	 * taken as seconds. On a cache hit bCacheFile is already true, so the default 1209600 seconds
	 * is kept and nothing is stored again. A non-numeric duration makes parseInt throw
	 * NumberFormatException.
	 */
	private void loadGeneralInfo() {
		// default cache duration: two weeks, in seconds
		nCacheDuration = 7 * 2 * 24 * 60 * 60;
		String sCacheDuration = "";
		String sDurationUnit = "";
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			}
			else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}			
		}
		if (!sCacheDuration.equals("")) {
			if (!bCacheFile) {
				nCacheDuration = Integer.parseInt(sCacheDuration);
				if (sDurationUnit.equals("天")) {
					nCacheDuration = nCacheDuration * 24 * 60 * 60;
				}
				bCacheFile = true;
				SQLiteDBUtil.getInstance(BBSBlockList.this).cacheRequestTemp(request,
						nCacheDuration);
			}
		}
	}
	/**
	 * Clears and refills the shared row list in place so an existing adapter sees the new rows.
	 * The keys set here are the ones onItemClick reads. The adapter is created on the first load;
	 * later loads only pass it a new expiry time.
	 */
	private void loadBlockDataInfo() {
		blockItemList.clear();
		for (int i = 0; i < blockList.size(); i++) {
			BBSBlockInfo info = blockList.get(i);
			HashMap<String, Object> hmItem = new HashMap<String, Object>();
			hmItem.put("big_view", true);
			hmItem.put("icon", info.getIcon());
			hmItem.put("text", info.getTitle());
			hmItem.put("arrow", true);
			hmItem.put("cmd", info.getCommand());
			hmItem.put("action", info.getAction());
			hmItem.put("parameter", info.getParameter());
			blockItemList.add(hmItem);
		}
		if (adapterBlock == null) {
			adapterBlock = new NorbemexListViewAdapter(BBSBlockList.this, lvBlock, blockItemList, DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), nCacheDuration));
			lvBlock.setAdapter(adapterBlock);
		}
		else {
			adapterBlock.notifyDataSetChanged(DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), nCacheDuration));
		}		
	}
	/**
	 * Splits on "&" and then on the first "=". For example, "block_id=7&page=" gives {block_id:
	 * "7", page: null}. Pieces without "=" are skipped, a repeated key keeps its last value, and
	 * "=x" maps the empty key to "x".
	 */
	private HashMap<String, Object> getParameters(String sParameter) {
		HashMap<String, Object> hmParameter = new HashMap<String, Object>();
		int nEqual = -1;
		String[] sParameters = sParameter.split("&");
		for (int i = 0; i < sParameters.length; i++) {
			String str = sParameters[i];
			nEqual = str.indexOf("=");
			if (nEqual != -1) {
				if (nEqual != (str.length() - 1)) {
					hmParameter.put(str.substring(0, nEqual), str.substring(nEqual + 1));
				}
				else {
					hmParameter.put(str.substring(0, nEqual), null);
				}
			}
		}
		return hmParameter;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// The cache entry is deleted first so the new task fetches again instead of reusing
			// the stored files.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
			task = new LoadBlockTask();
			task.execute();
			break;
		}
	}
	@Override
	public void onItemClick(View view, int position1, int position2,
			boolean divider) {
		// Only position2 is used as the row index; position1 and divider are ignored.
		synchronized (blockItemList) {
			String sCommand = blockItemList.get(position2).get("cmd").toString();
			if (!sCommand.equals("")) {
				if (sCommand.equals("ui_show")) {
					Intent intent = new Intent(BBSBlockList.this, BBSSubjectList.class);
					String sParameter = blockItemList.get(position2).get("parameter").toString();
					intent.putExtra("block_id", getParameters(sParameter).get("block_id").toString());
					intent.putExtra("block_name", blockItemList.get(position2).get("text").toString());
					intent.putExtra("cmd", sCommand);
					intent.putExtra("action", blockItemList.get(position2).get("action").toString());
					intent.putExtra("parameter", sParameter);
					startActivity(intent);
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Cancelling makes the callbacks see isCancelled() and leave the views alone after
		// destruction.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts page statistics under the same label that onPause ends.
		StatService.onPageStart(BBSBlockList.this, "论坛-版块列表");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(BBSBlockList.this, "论坛-版块列表");
	}
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
