/*
 * Shows the posts of one forum block, first from a local SQLite cache and then from a server that
 * answers with links to CSV files. onCreate reads the block and request data from the Intent and
 * either replays cached posts through LoadSubjectTask or starts a head refresh. A refresh posts
 * the request, downloads the general, template-attribute and template-data CSVs, and parses them
 * in the background; onPostExecute then applies them in a fixed order: cache duration, template
 * attributes, then subject rows, before rebuilding the list. The fields sParameter, bFoot and
 * bCache tell the shared task which page to fetch and how to finish the scroll view.
 */
package com.norbemex.wisdom.study.jxt.bbs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.main.LoginActivity;
import com.norbemex.wisdom.study.message.info.BBSSubjectInfo;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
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
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.NorbemexListView;
import com.norbemex.wisdom.study.widget.NorbemexListViewAdapter;
import com.norbemex.wisdom.study.widget.NorbemexScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class BBSSubjectList extends Activity implements View.OnClickListener,NorbemexListView.OnItemClickListener,NorbemexScrollView.OnRefreshListener{
	/**
	 * Request fields come from the launching Intent; sSourceParameter keeps the first-page
	 * parameter so full reloads can go back to it after paging has changed sParameter.
	 */
	private String sCommand = "";
	private String sAction = "";
	private String sSourceParameter = "";
	/**
	 * Parameter for the next request: empty for a cache replay, sAfterParameter for a head
	 * refresh, sBeforeParameter for a foot refresh.
	 */
	private String sParameter = "";
	private UIShowRequest request;
	private UIShowResponse response;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	private String sBlockId;
	private String sBlockName;
	/**
	 * Paging parameters supplied by the server's template attributes and saved per block in shared
	 * preferences, so they persist across launches.
	 */
	private String sBeforeParameter;
	private String sAfterParameter;
	private ArrayList<GeneralCsvInfo> generalList = new ArrayList<GeneralCsvInfo>();
	private ArrayList<TemplateAttrCsvInfo> templateAttrList = new ArrayList<TemplateAttrCsvInfo>();
	private ArrayList<BBSSubjectInfo> infoList = new ArrayList<BBSSubjectInfo>();
	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private AnimationDrawable adLoading;
	private Button btnAddSubject;
	private TextView txtTitle;
	private NorbemexScrollView svSubject;
	private NorbemexListView lvSubject;
	private NorbemexListViewAdapter adapterSubject;
	private ArrayList<HashMap<String, Object>> subjectItemList;
	/**
	 * bCache makes the next task run skip the network once; bRequest records whether the last run
	 * actually hit the server; bFoot marks a bottom load rather than a top refresh.
	 */
	private boolean bCache = false;
	private boolean bRequest = false;
	private boolean bFoot = false;
	private boolean bDownloadResult = false;
	private boolean bRefreshAll;
	private int nCacheDuration;
	/**
	 * Number of rows in the last download, shown in the result toast; it counts downloaded rows,
	 * not the size of the merged list.
	 */
	private int nNewRecord;
	private LoadSubjectTask task;

	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.bbs_subject_list);

		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sSourceParameter = getIntent().getStringExtra("parameter");
		sParameter = sSourceParameter;

		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		sBlockId = getIntent().getStringExtra("block_id");
		sBlockName = getIntent().getStringExtra("block_name");
		if (sBlockId == null || sBlockName == null) {
			// Fallback when the Intent lacks block extras: the id is taken from index 9 up to the
			// first '&', and the name is everything from 12 characters past it. For example, with
			// '&' at index 11 the id is characters 9–10 and the name starts at index 23. Without
			// an '&', both stay null.
			int nPoint = sParameter.indexOf("&");
			if (nPoint != -1) {
				sBlockName = sParameter.substring(12 + nPoint, sParameter.length());
				sBlockId = sParameter.substring(9, nPoint);
			}
		}

		// The preference keys are built from whatever sBlockId holds at this point.
		sBeforeParameter = SharedPreferencesUtil.getString(this, sBlockId + "_before_parameter", "");
		sAfterParameter = SharedPreferencesUtil.getString(this, sBlockId + "_after_parameter", "");

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		btnAddSubject = (Button) findViewById(R.id.btnAddSubject);
		btnAddSubject.setOnClickListener(this);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(sBlockName);

		svSubject = (NorbemexScrollView) findViewById(R.id.svSubject);
		svSubject.setOnRefreshListener(this);
		lvSubject = new NorbemexListView(this);
		lvSubject.setStyle(NorbemexEnumUtil.ListViewStyle.ForumList);
		lvSubject.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		svSubject.addView(lvSubject);
		lvSubject.setOnItemClickListener(this);
		subjectItemList = new ArrayList<HashMap<String, Object>>();

		infoList = SQLiteDBUtil.getInstance(this).getBBSSubjectInfoList(sBlockId);
		// Cached rows exist: the task returns at once without a request, and onPostExecute only
		// draws them. nCacheDuration is still 0 here, so the adapter's expiry time is simply now.
		if (infoList.size() > 0) {
			bCache = true;
			sParameter = "";
			task = new LoadSubjectTask();
			task.execute();
		} else {
			// An empty cache goes straight to the scroll view's head refresh, which fetches the
			// first page from the server.
			svSubject.headRefreshing();
		}
	}

	/**
	 * Rebuilds subjectItemList from infoList as the map rows the list adapter reads. The adapter
	 * is created on the first call and only notified after that, each time with an expiry of now
	 * plus nCacheDuration seconds.
	 */
	private void updateShowUI() {
		BBSSubjectInfo tempInfo;
		HashMap<String, Object> hmItem;

		subjectItemList.clear();
		for (int i = 0; i < infoList.size(); i++) {
			tempInfo = infoList.get(i);
			hmItem = new HashMap<String, Object>();

			// An empty icon string is replaced by the bundled default drawable; otherwise the icon
			// string itself is stored.
			if (tempInfo.getIcon().equals("")) {
				hmItem.put("icon", getResources().getDrawable(R.drawable.default_bbs_icon));
			} else {
				hmItem.put("icon", tempInfo.getIcon());
			}
			// At most one tip is set, by priority top, then hot, then essential. A row with none
			// of these flags gets no "tip" key.
			if (tempInfo.getIsTop()) {
				hmItem.put("tip", "顶");
			} else if (tempInfo.getIsHot()) {
				hmItem.put("tip", "热");
			} else if (tempInfo.getIsEssential()) {
				hmItem.put("tip", "精");
			}
			hmItem.put("text", tempInfo.getTitle());
			// "value2" is added only for a non-empty subtitle, so the adapter must accept rows
			// without it.
			if (!tempInfo.getSubTitle().equals("")) {
				hmItem.put("value2", tempInfo.getSubTitle());
			}
			hmItem.put("cmd", tempInfo.getCommand());
			hmItem.put("action", tempInfo.getAction());
			hmItem.put("parameter", tempInfo.getParameter());

			subjectItemList.add(hmItem);
		}

		if (adapterSubject == null) {
			adapterSubject = new NorbemexListViewAdapter(this, lvSubject, subjectItemList, DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), nCacheDuration));
			lvSubject.setInset(false);
			lvSubject.setAdapter(adapterSubject);
		} else {
			adapterSubject.notifyDataSetChanged(DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), nCacheDuration));
		}
	}

	/**
	 * Downloads every CSV named by the response into the cache directory under names that share
	 * one random UUID, and logs the request with its local paths. It returns true only if all
	 * files arrived.
	 */
	private boolean downloadCsvFile() {
		boolean bReturn = false;
		boolean bGeneralCsv = false;
		boolean bTemplateAttrCsv = false;
		// Starts true, so a response with no data CSVs still counts as a success.
		boolean bTemplateDataCsv = true;
		String sUID = UUID.randomUUID().toString();
		String sGenernalFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String[] sTemplateDataFileArray;
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGenernalFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		// Data file paths are joined with '|'. Two data CSVs give
		// "dir/template_data_<uid>1.csv|dir/template_data_<uid>2.csv".
		sTemplateDataPath = "";
		sTemplateDataFileArray = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileArray[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileArray[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		bGeneralCsv = NetworkUtil.downloadFile(BBSSubjectList.this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGenernalFileName);
		bTemplateAttrCsv = NetworkUtil.downloadFile(BBSSubjectList.this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			bTemplateDataCsv = NetworkUtil.downloadFile(BBSSubjectList.this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileArray[i]);
			// Data downloads stop at the first failure, leaving bTemplateDataCsv false.
			if (!bTemplateDataCsv) {
				break;
			}
		}

		// The request is recorded with all three paths whether or not the downloads succeeded.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);
		if (bGeneralCsv && bTemplateAttrCsv && bTemplateDataCsv) {
			bReturn = true;
		}

		return bReturn;
	}
	
	/**
	 * Sets nCacheDuration in seconds from the general CSV. The default is 14 days, which is
	 * 1,209,600 seconds. If a key appears more than once, the later row wins. A value with the day
	 * unit is multiplied by 86400, so "3" becomes 259,200; any other unit leaves the number
	 * unchanged. A non-numeric value makes parseInt throw.
	 */
	private void loadGeneralInfo() {
		GeneralCsvInfo tempInfo;

		String sCacheDuration = "";
		String sDurationUnit = "";

		nCacheDuration = 3600 * 24 * 14;

		for (int i = 0; i < generalList.size(); i++) {
			tempInfo = generalList.get(i);
			if (tempInfo.getKey().equals("缓存时长")) {
				sCacheDuration = tempInfo.getValue();
			} else if (tempInfo.getKey().equals("时长单位")) {
				sDurationUnit = tempInfo.getValue();
			}
		}

		if (!sCacheDuration.equals("")) {
			nCacheDuration = Integer.parseInt(sCacheDuration);

			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
		}
	}

	private void loadTemplateAttrInfo() {
		TemplateAttrCsvInfo tempInfo;

		// Reset on every call so that a response without "refresh_all" means an incremental merge.
		bRefreshAll = false;

		for (int i = 0; i < templateAttrList.size(); i++) {
			tempInfo = templateAttrList.get(i);
			// Rows are handled in file order. A "block_id" row changes sBlockId, and with it the
			// preference keys used by any drag parameter rows that come after it.
			if (tempInfo.getKey().equals("refresh_all")) {
				if (tempInfo.getValue().equals("Y")) {
					bRefreshAll = true;
				}
			}else if(tempInfo.getKey().equals("标题")){
				txtTitle.setText(tempInfo.getValue());
			}else if(tempInfo.getKey().equals("block_id")){
				sBlockId = tempInfo.getValue();
			}else if(tempInfo.getKey().equals("drag_before_action_parameter")){
				sBeforeParameter = tempInfo.getValue();
				SharedPreferencesUtil.putString(BBSSubjectList.this, sBlockId + "_before_parameter", sBeforeParameter);
			}else if(tempInfo.getKey().equals("drag_after_action_parameter")){
				sAfterParameter = tempInfo.getValue();
				SharedPreferencesUtil.putString(BBSSubjectList.this, sBlockId + "_after_parameter", sAfterParameter);
			}
		}
	}

	/**
	 * Must run after loadGeneralInfo and loadTemplateAttrInfo, because it uses nCacheDuration,
	 * bRefreshAll and sBlockId. With refresh_all set it deletes the block's cached subjects;
	 * otherwise it extends their cache time to match the new rows.
	 */
	private void loadBBSSubjectInfo() {
		BBSSubjectInfo tempInfo;
		String sCreateTime = DateTimeUtil.getNowTime();
		String sCacheTime = DateTimeUtil.addSeconds(sCreateTime, nCacheDuration);
		if (bRefreshAll) {
			SQLiteDBUtil.getInstance(BBSSubjectList.this).delBBSSubject(sBlockId);
		} else {
			SQLiteDBUtil.getInstance(BBSSubjectList.this).updateBBSSubjectCacheTime(sBlockId, sCacheTime);
		}

		nNewRecord = infoList.size();
		for (int i = 0; i < infoList.size(); i++) {
			tempInfo = infoList.get(i);
			tempInfo.setBlockId(sBlockId);
			// Each row's parameter must contain subject_id with a value. getParameters maps an
			// empty value to null, and toString would then fail.
			tempInfo.setSubjectId(getParameters(tempInfo.getParameter()).get("subject_id").toString());
			tempInfo.setCreateTime(sCreateTime);
			tempInfo.setCacheTime(sCacheTime);

			SQLiteDBUtil.getInstance(BBSSubjectList.this).addBBSSubject(tempInfo);
		}

		// Reloads from the database so infoList holds the merged cache, not just the page that was
		// downloaded.
		infoList = SQLiteDBUtil.getInstance(this).getBBSSubjectInfoList(sBlockId);

	}

	/**
	 * Splits a query-style string on '&' and then on the first '='. "a=1&b=&c" gives {a:"1",
	 * b:null}. "c" is dropped because it has no '=', and a value keeps any later '=' characters.
	 */
	private HashMap<String, Object> getParameters(String sParameter) {
		HashMap<String, Object> hmParameter = new HashMap<String, Object>();
		String[] sParameters = sParameter.split("&");

		String tempParameter;
		for (int i = 0; i < sParameters.length; i++) {
			tempParameter = sParameters[i];

			int nEqual = tempParameter.indexOf("=");
			if (nEqual != -1) {
				if (nEqual != tempParameter.length() - 1) {
					hmParameter.put(tempParameter.substring(0, nEqual), tempParameter.substring(nEqual + 1));
				} else {
					hmParameter.put(tempParameter.substring(0, nEqual), null);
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
				// A manual refresh clears the saved paging parameters and the block's cached
				// posts, then reloads from the original parameter. Any running task is cancelled
				// first so that its results are discarded.
				SharedPreferencesUtil.putString(this, sBlockId + "_before_parameter", "");
				SharedPreferencesUtil.putString(this, sBlockId + "_after_parameter", "");

				//清空该版块缓存的贴子数据
				SQLiteDBUtil.getInstance(this).delBBSSubject(sBlockId);
				infoList.clear();

				if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
				btnRefresh.setEnabled(false);
				// The button shows a loading animation until onPostExecute or onCancelled restores
				// the normal drawables and enables it again.
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				sParameter = sSourceParameter;
				adLoading.start();
				task = new LoadSubjectTask();
				task.execute();
				break;
			case R.id.btnAddSubject:
				// Users who are not logged in go to login with request code 1. onActivityResult
				// then opens the add screen after a successful login.
				if(SharedPreferencesUtil.getBoolean(this, "USER_HAS_LOGIN", false)){
					Intent addSubjectIntent = new Intent(this, BBSSubjectAdd.class);
					addSubjectIntent.putExtra("block_id", sBlockId);
					startActivityForResult(addSubjectIntent,0);
				}else{
					Toast.makeText(this, "您还未登录，请先登录", Toast.LENGTH_LONG).show();
					Intent loginIntent = new Intent(this,LoginActivity.class);
					startActivityForResult(loginIntent,1);
				}
				
				break;
			default:
				break;
		}
	}

	/**
	 * Runs one load. Its results are stored in the activity's fields from the background thread
	 * and read later in onPostExecute on the UI thread.
	 */
	private class LoadSubjectTask extends AsyncTask<Object, Object, Boolean> {
		protected Boolean doInBackground(Object... params) {
			String sResponse = "";
			BaseResponse baseResponse;
			String sServiceUrl = "";
			// Cache replay: clears the flag so the next run uses the network, and reports success
			// without a request.
			if (bCache) {
				bCache = false;
				bRequest = false;
				return true;
			}

			bRequest = true;
			request.setParameter(sParameter);

			// Cancellation is checked between the request, download and parse phases, so a
			// cancelled run stops before it overwrites any more shared fields.
			if (isCancelled()) {
				return false;
			}

			sServiceUrl = NetworkUtil.getServiceUrl(BBSSubjectList.this, request.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(BBSSubjectList.this, sServiceUrl, request.toXMLString(BBSSubjectList.this));
				baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);

				// If the server returns a redirect URL, the new URL is saved for this transaction
				// code and the request is posted once more to it.
				if (baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseResponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(BBSSubjectList.this, request.getTransCode(), "", sServiceUrl);

					sResponse = NetworkUtil.getPostResponse(BBSSubjectList.this, sServiceUrl, request.toXMLString(BBSSubjectList.this));
				}
			}

			if (isCancelled()) {
				return false;
			}

			response = XMLHandlerUtil.getUIShowResponse(sResponse);

			// Downloads happen only when the response names a general CSV. Otherwise
			// bDownloadResult stays false for this task.
			bDownloadResult = false;
			if (response != null && !response.getGeneralCsv().equals("")) {
				bDownloadResult = downloadCsvFile();
			}

			if (isCancelled()) {
				return false;
			}

			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);

				// Only the first template data file is parsed into subject rows.
				if (sTemplateDataPath.split("\\|").length > 0) {
					infoList = NorbemexFileUtil.readBBSSubjectDataCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
			}

			return bDownloadResult;
		}

		protected void onPostExecute(Boolean result) {
			if (isCancelled()) {
				return;
			}

			if (response != null && !response.getPopMsg().equals("")) {
				Toast.makeText(BBSSubjectList.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
			}

			// After a cache replay only the list is redrawn; the scroll view and refresh button
			// are not touched.
			if (!bRequest) {
				updateShowUI();
			} else {
				// adLoading is set only by the refresh button, so this restores the button only
				// after a manual refresh.
				if (adLoading != null) {
					adLoading.stop();

					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}

				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadBBSSubjectInfo();
					updateShowUI();

					// bFoot picks the scroll direction and which scroll-view finish call is made,
					// so the matching pull gesture is ended.
					if (bFoot) {
						svSubject.post(new Runnable() {
							@Override
							public void run() {
								svSubject.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
						svSubject.footRefreshFinish(true);

						Toast.makeText(BBSSubjectList.this, "加载" + nNewRecord + "条记录！", Toast.LENGTH_SHORT).show();
					} else {
						svSubject.post(new Runnable() {
							@Override
							public void run() {
								svSubject.fullScroll(ScrollView.FOCUS_UP);
							}
						});
						svSubject.headRefreshFinish(true);

						Toast.makeText(BBSSubjectList.this, "刷新" + nNewRecord + "条记录！", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (bFoot) {
						svSubject.footRefreshFinish(false);

						Toast.makeText(BBSSubjectList.this, "加载记录失败！", Toast.LENGTH_SHORT).show();
					} else {
						svSubject.headRefreshFinish(false);

						Toast.makeText(BBSSubjectList.this, "刷新记录失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		protected void onCancelled() {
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
	public void onItemClick(View view, int nGroupIndex, int nChildIndex, boolean bOnFocus) {
		// These locals hide the activity fields of the same names, so a click does not change the
		// task's request parameter.
		String sCommand = "";
		String sParameter = "";

		HashMap<String, Object> hmParameter;
		synchronized (subjectItemList) {
			sCommand = subjectItemList.get(nChildIndex).get("cmd").toString();
			// nChildIndex indexes subjectItemList directly. Only "ui_show" rows open the detail
			// screen, which receives the block id and the subject_id parsed from the row's
			// parameter.
			if (!sCommand.equals("") && sCommand.equals("ui_show")) {

				Intent intent = new Intent(BBSSubjectList.this, BBSSubjectDetail.class);

				sParameter = subjectItemList.get(nChildIndex).get("parameter").toString();
				hmParameter = getParameters(sParameter);

				intent.putExtra("block_id", sBlockId);
				intent.putExtra("subject_id", hmParameter.get("subject_id").toString());
				intent.putExtra("cmd", sCommand);
				intent.putExtra("action", subjectItemList.get(nChildIndex).get("action").toString());
				intent.putExtra("parameter", sParameter);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onHeadRefreshing(NorbemexScrollView view) {
		bFoot = false;

		// When there is no network, no task runs and the pull is ended as failed at once.
		if (!DeviceUtil.getConnectNetwork(this).equals("未连接网络")) {
			// With posts already shown, the head refresh asks for newer posts using
			// sAfterParameter. With none, it reloads the first page.
			if (infoList.size() > 0) {
				if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
				sParameter = sAfterParameter;
				task = new LoadSubjectTask();
				task.execute();
			} else {
				if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
				sParameter = sSourceParameter;
				task = new LoadSubjectTask();
				task.execute();
			}
		} else {
			svSubject.headRefreshFinish(false);
			Toast.makeText(BBSSubjectList.this, "当前未连接网络，无法刷新记录！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFootRefreshing(NorbemexScrollView view) {
		bFoot = true;

		if (!DeviceUtil.getConnectNetwork(this).equals("未连接网络")) {
			// With posts already shown, the foot refresh asks for older posts using
			// sBeforeParameter.
			if (infoList.size() > 0) {
				if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
				sParameter = sBeforeParameter;
				task = new LoadSubjectTask();
				task.execute();
			} else {
				if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
				sParameter = sSourceParameter;
				task = new LoadSubjectTask();
				task.execute();
			}
		} else {
			svSubject.footRefreshFinish(false);
			Toast.makeText(BBSSubjectList.this, "当前未连接网络，无法加载记录！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a post has been added, the block's cache and list are cleared and a head refresh
		// reloads from the first page, because infoList is now empty.
		if(requestCode == 0 && resultCode == RESULT_OK){
			SQLiteDBUtil.getInstance(this).delBBSSubject(sBlockId);
			infoList.clear();
			subjectItemList.clear();

			svSubject.headRefreshing();
		}
		// After a successful login started by the add button, the add screen opens as if the
		// button had been pressed again.
		if(requestCode == 1 && resultCode == RESULT_OK){
			Intent addSubjectIntent = new Intent(this, BBSSubjectAdd.class);
			addSubjectIntent.putExtra("block_id", sBlockId);
			startActivityForResult(addSubjectIntent,0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onDestroy() {
		// Cancels a running load so that onPostExecute does not touch views of a destroyed
		// activity.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}

		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
		// Page start and end are reported to the analytics service in pairs across resume and
		// pause.
		StatService.onPageStart(this, "论坛-贴子列表");
	}

	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "论坛-贴子列表");
	}

	@Override
	public void finish() {
		// Removes this activity from the registry that onCreate added it to.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
