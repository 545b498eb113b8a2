/*
 * Shows a list of training exams described by three CSV files (general settings, template
 * attributes, template data) that the server names in a "ui_show" response. On create it first
 * renders any complete cached copy of those files, then starts a LoadingTask. The task either
 * reuses a valid cache or posts the request, follows one redirect, downloads the CSVs under a
 * shared UUID and records them in SQLite. Its result is applied on the UI thread: cache duration,
 * title, then rows copied into the shared data list that ListAdapter renders. Tapping a row opens
 * PXPExamDetailActivity, and refresh drops the cache entry and restarts the task.
 */
package com.norbemex.wisdom.study.learning.pxp.exam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.learning.txt.train.TxtWabookListActivity;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.PXPExamListDataInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.tool.view.NorbemexLoadCommonView;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 同步课室-训练列表
 */
public class PXPExamListActivity extends Activity implements View.OnClickListener {

	/**
	 * Built around btnRefresh in onCreate; loadDataInfo hides it once rows are shown, and a failed
	 * load switches it to its network-exception state.
	 */
	private NorbemexLoadCommonView loadView;// 启动提示界面
	private ListView listExam;// 练习列表
	private TextView txtTitle;// 标题
	/**
	 * The same list instance is handed to ListAdapter, so it must be cleared and refilled in place
	 * rather than reassigned. Each map uses the keys icon, title, course_name, status_text,
	 * time_limit_desc, status_icon_type, cmd, action and parameter.
	 */
	private ArrayList<HashMap<String, Object>> data;// 列表数据
	private ListAdapter adapter;// 列表适配器
	private ImageButton btnRefresh;// 刷新按钮
	private AnimationDrawable adLoading;// 刷新动画

	/**
	 * Only the most recent task is tracked; onClick and onDestroy cancel it while its status is
	 * RUNNING.
	 */
	private LoadingTask loadingTask;// 加载任务
	/**
	 * Reset at the start of every doInBackground; becomes true when all cached files exist or when
	 * every CSV download succeeded.
	 */
	private boolean bDownloadResult = false;// 请求成功结果

	private UIShowRequest request;// 请求对象
	private UIShowResponse response;// 响应对象
	private String sCommand;// 请求命令
	private String sAction;// 请求功能
	private String sParameter;// 请求参数
	/**
	 * True when the data came from a complete cache or once loadGeneralInfo has stored a duration,
	 * which keeps loadGeneralInfo from calling cacheRequestTemp again.
	 */
	private boolean bCacheFile;// 文件是否缓存
	/**
	 * In seconds. It holds the value from the last loadGeneralInfo call, or 0 if none has run yet,
	 * when downloadCsvFile passes it to addRequestTemp.
	 */
	private int nCacheDuration;// 缓存时长
	private String sGeneralPath = "";// 常规属性缓存路径
	private ArrayList<GeneralCsvInfo> generalList;// 常规属性信息列表
	private String sTemplateAttrPath = "";// 模板属性缓存路径
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;// 模板属性信息列表
	/**
	 * Full paths joined with '|'; only the first path is read into dataInfoList.
	 */
	private String sTemplateDataPath = "";// 模板数据缓存路径
	private ArrayList<PXPExamListDataInfo> dataInfoList;// 列表数据信息列表

	/**
	 * 加载任务内部类
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {

		/**
		 * Swaps the refresh icon for the loading animation. A non-null adLoading tells
		 * onPostExecute and onCancelled that the button must be restored. The cast requires
		 * R.anim.small_load_anim to inflate to an AnimationDrawable.
		 */
		@Override
		protected void onPreExecute() {
			// 任务未取消时
			if (!isCancelled()) {
				// 刷新按钮设置为不可用，变更为刷新框架，播放动画
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Task instances share the activity's fields, so flags left over from an earlier run
			// are cleared before this run decides anything.
			bCacheFile = false;
			bDownloadResult = false;
			// 判断当前请求是否已缓存
			if (SQLiteDBUtil.getInstance(PXPExamListActivity.this).requestAlreadyCache(request, false, true)) {
				// 任务被取消时，返回否
				if (isCancelled()) {
					return false;
				}
				// 获取常规缓存文件路径
				sGeneralPath = SQLiteDBUtil.getInstance(PXPExamListActivity.this).getGeneralPath(request);
				// 获取模板属性缓存文件路径
				sTemplateAttrPath = SQLiteDBUtil.getInstance(PXPExamListActivity.this).getTemplateAttrPath(request);
				// 获取模板数据缓存文件路径
				sTemplateDataPath = SQLiteDBUtil.getInstance(PXPExamListActivity.this).getTemplateDataPath(request);
				// 当所有缓存文件均存在时，设置请求成功，缓存文件存在
				if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("")
						&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					// Cache hit: no network call is made, and bCacheFile stops loadGeneralInfo
					// from storing the duration again.
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// 删除已缓存的请求
					SQLiteDBUtil.getInstance(PXPExamListActivity.this).delRequestCache(request);

					// The cache record existed but a file was missing or no template data path was
					// stored. The record has just been deleted, and this branch repeats the same
					// fetch as the uncached branch below.
					String sResponse = "";
					// 获取服务器地址URL
					String sServiceUrl = NetworkUtil.getServiceUrl(PXPExamListActivity.this, request.getTransCode(), request.getAction());
					// 判断服务器地址URL是否不为空
					if (!sServiceUrl.equals("")) {
						// 向服务器发送请求，并获取服务器返回的响应
						sResponse = NetworkUtil.getPostResponse(PXPExamListActivity.this, sServiceUrl, request.toXMLString(PXPExamListActivity.this));
						// 获取响应的基础属性，并判断是否包含重新发送地址，如包含重新发送地址，则重新向服务器发送请求
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						// A redirect URL in the first response is stored under the request's trans
						// code and action, and the same XML is posted again. A redirect in that
						// second response is not followed.
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(PXPExamListActivity.this, request.getTransCode(), request.getAction(),
									sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(PXPExamListActivity.this, sServiceUrl,
									request.toXMLString(PXPExamListActivity.this));
						}
					}
					// 任务被取消时，返回否
					if (isCancelled()) {
						return false;
					}
					// 读取服务器响应信息，并判断是否上包含常规文件路径，如包含常规文件路径，则请求成功，缓存文件
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					// Success needs a parsed response with a non-empty general CSV URL. Otherwise
					// bDownloadResult stays false and onPostExecute reports failure.
					if (response != null && !response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			} else {
				// No cache record: the same post, redirect and download steps as the stale-cache
				// branch above.
				String sResponse = "";
				// 获取服务器地址URL
				String sServiceUrl = NetworkUtil.getServiceUrl(PXPExamListActivity.this, request.getTransCode(), request.getAction());
				// 判断服务器地址URL是否不为空
				if (!sServiceUrl.equals("")) {
					// 向服务器发送请求，并获取服务器返回的响应
					sResponse = NetworkUtil.getPostResponse(PXPExamListActivity.this, sServiceUrl, request.toXMLString(PXPExamListActivity.this));
					// 获取响应的基础属性，并判断是否包含重新发送地址，如包含重新发送地址，则重新向服务器发送请求
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(PXPExamListActivity.this, request.getTransCode(), request.getAction(),
								sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(PXPExamListActivity.this, sServiceUrl,
								request.toXMLString(PXPExamListActivity.this));
					}
				}
				// 任务被取消时，返回否
				if (isCancelled()) {
					return false;
				}
				// 读取服务器响应信息，并判断是否上包含常规文件路径，如包含常规文件路径，则请求成功，缓存文件
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			}
			// 任务被取消时，返回否
			if (isCancelled()) {
				// When the task is cancelled, AsyncTask calls onCancelled instead of
				// onPostExecute, so nothing read here reaches the UI.
				return false;
			} else {
				// 当请求成功时，从指定路径读取数据
				if (bDownloadResult) {
					// The files are parsed on the worker thread into the activity fields, and
					// onPostExecute then reads those fields on the UI thread.
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
					if (sTemplateDataPath.split("\\|").length > 0) {
						dataInfoList = NorbemexFileUtil.readPXPExamListDataInfo(sTemplateDataPath.split("\\|")[0]);
					}
				}
				return bDownloadResult;
			}
		}

		/**
		 * The server's pop-up message is shown whether or not loading succeeded. On success,
		 * loadGeneralInfo, loadTemplateAttrInfo and loadDataInfo consume the lists filled in
		 * doInBackground.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// 任务未取消时
			if (!isCancelled()) {
				// 当服务器返回了提示信息时，使用Toast组件进行显示
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(PXPExamListActivity.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				// 刷新按钮恢复正常状态
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				// 当请求成功时，隐藏提示信息
				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
				} else {
					// 当请求失败，显示网络异常提示
					loadView.setNetWorkException();
					Toast.makeText(PXPExamListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Only restores the refresh button; no toast is shown and the list is not touched.
		 */
		@Override
		protected void onCancelled() {
			// 刷新按钮恢复正常状态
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
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate; finish() removes it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pxp_exam_list_activity);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.lyWabookEnter).setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		listExam = (ListView) findViewById(R.id.listExam);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		data = new ArrayList<HashMap<String, Object>>();
		adapter = new ListAdapter(data);
		listExam.setAdapter(adapter);
		// The detail screen gets this screen's sCommand rather than the row's own "cmd" value,
		// together with the row's action and parameter.
		listExam.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent pxpExamDetail = new Intent(PXPExamListActivity.this, PXPExamDetailActivity.class);
				pxpExamDetail.putExtra("cmd", sCommand);
				pxpExamDetail.putExtra("action", data.get(arg2).get("action").toString());
				pxpExamDetail.putExtra("parameter", data.get(arg2).get("parameter").toString());
				startActivity(pxpExamDetail);
			}
		});
		// A fixed ui_show / pxp_exam_list request with an empty parameter. The same request object
		// keys every cache lookup, deletion and insert.
		sCommand = "ui_show";
		sAction = "pxp_exam_list";
		sParameter = "";
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		loadView = new NorbemexLoadCommonView(this, btnRefresh);
		// The load view starts with its progress set to 40 before any data arrives.
		loadView.setInitialPercent(40);
		// Must come after the request and the views are set up, because it reads the request and
		// may fill the list straight away.
		showCacheContent();
	}

	/**
	 * 显示缓存信息
	 */
	private void showCacheContent() {
		// 判断当前请求是否已缓存
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)) {
			// 获取常规缓存文件路径
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			// 获取模板属性缓存文件路径
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			// 获取模板数据缓存文件路径
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			// 当所有缓存文件均存在时加载缓存文件内容
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				// Cached files are parsed synchronously on the UI thread, so content appears
				// before any network work starts.
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				if (sTemplateDataPath.split("\\|").length > 0) {
					dataInfoList = NorbemexFileUtil.readPXPExamListDataInfo(sTemplateDataPath.split("\\|")[0]);
				}
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
			}
		}

		// 创建并执行加载任务
		loadingTask = new LoadingTask();
		// Started whether or not cached content was shown, so any cached rows are replaced when
		// the task succeeds.
		loadingTask.execute();
	}

	/**
	 * 获取服务器响应包含的CSV文件并写入缓存指定路径(有多个Template源)
	 * 
	 * @return 写入成功结果
	 */
	private boolean downloadCsvFile() {
		// 生成UUID
		String sUID = UUID.randomUUID().toString();
		// 定义常规文件名
		String sGeneralFileName = "general_" + sUID + ".csv";
		// 定义模板属性文件名
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		// 定义常规缓存路径
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		// 定义模板属性缓存路径
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		// 初始化模板数据缓存路径
		sTemplateDataPath = "";
		// 定义模板数据文件名，并拼接模板数据缓存路径
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		// File names share one UUID with a 1-based suffix. With two templates the result is
		// <cache>template_data_<uid>1.csv|<cache>template_data_<uid>2.csv, with no trailing '|'.
		// The path fields are set before downloading, and doInBackground reads them afterwards.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath = sTemplateDataPath + ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath = sTemplateDataPath + "|";
			}
		}
		// 初始化请求结果
		boolean bTemplateDataResult = true;
		// 下载常规文件
		boolean bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		// 下载模板属性文件
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		// 下载模板数据文件
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// Stops at the first failed template-data download; the remaining files are not
			// attempted.
			if (!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		// 获取请求至缓存列表，并设置缓存时间
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);
		// The cache record is written before the results are combined. A partly failed download
		// still leaves a record, whose missing files make the next cached check delete it and
		// fetch again.
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	/**
	 * 加载常规信息
	 */
	private void loadGeneralInfo() {
		// Defaults to 1209600 seconds, which is 14 × 24 × 60 × 60. If a key appears more than
		// once, the last matching entry wins.
		nCacheDuration = 1209600;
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
		// Applied only when a duration is present and the data did not come from cache. For
		// example, "7" with unit "天" gives 7 × 86400 = 604800; any other unit keeps the number as
		// given.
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
	 * 加载模板属性内容
	 */
	private void loadTemplateAttrInfo() {
		// 读取模板属性
		for (TemplateAttrCsvInfo info : templateAttrList) {
			// 读取标题属性，并设置到界面
			if (info.getKey().equals("标题")) {
				// Each matching entry overwrites the title, so the last one shown is the last 标题
				// entry in the list.
				txtTitle.setText(info.getValue());
			}
		}
	}

	/**
	 * 加载数据信息
	 */
	private void loadDataInfo() {
		// Cleared and refilled in place because the adapter holds this same list; the load view is
		// hidden before the adapter is notified.
		data.clear();
		for (int i = 0; i < dataInfoList.size(); i++) {
			PXPExamListDataInfo info = dataInfoList.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", info.getIcon());
			map.put("title", info.getTitle());
			map.put("course_name", info.getCourseName());
			map.put("status_text", info.getStatusText());
			map.put("time_limit_desc", info.getTimeLimitDesc());
			map.put("status_icon_type", info.getStatusIconType());
			map.put("cmd", info.getCmd());
			map.put("action", info.getAction());
			map.put("parameter", info.getActionParameter());
			data.add(map);
		}
		loadView.hideView();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		// The cache entry is deleted first so the new task's cache check misses and fetches fresh
		// data. cancel(false) does not interrupt the old worker; its isCancelled checks make it
		// return without updating the UI.
		case R.id.btnRefresh:
			// 删除已缓存的请求
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			// 如加载任务为运行状态，取消任务
			if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadingTask.cancel(false);
			}
			// 创建新的加载任务并执行
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		case R.id.lyWabookEnter:
			Intent txtWabook = new Intent(PXPExamListActivity.this, TxtWabookListActivity.class);
			startActivity(txtWabook);
			break;
		default:
			break;
		}
	}

	/**
	 * Removes the activity from the ActivityUtil registry that onCreate added it to.
	 */
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	protected void onResume() {
		// Pairs with onPageEnd in onPause under the same page name, so the statistics service can
		// time the visit.
		StatService.onPageStart(this, "同步课室-训练列表");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "同步课室-训练列表");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A running task is cancelled so its onPostExecute does not run after the activity is
		// gone.
		if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(false);
		}
		super.onDestroy();
	}

	/**
	 * 列表适配器
	 */
	private class ListAdapter extends BaseAdapter implements ImageDownloader.OnDownloadCompleteListener {

		private ArrayList<HashMap<String, Object>> mItemList;// 列表信息
		private ImageDownloader imageDownloader;// 图标异步下载工具
		private LayoutInflater mInflater;// 布局加载

		/**
		 * Keeps a reference to the activity's list, not a copy, and registers itself to hear when
		 * icon downloads finish.
		 */
		public ListAdapter(ArrayList<HashMap<String, Object>> itemList) {
			mItemList = itemList;
			mInflater = LayoutInflater.from(PXPExamListActivity.this);
			imageDownloader = new ImageDownloader(PXPExamListActivity.this);
			imageDownloader.setOnDownloadCompleteListener(this);
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// New rows are inflated and their views cached in a ViewHolder tag; recycled rows
			// reuse the holder without new findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.pxp_exam_list_activity_item, parent, false);
				vh = new ViewHolder();
				vh.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
				vh.txtName = (TextView) convertView.findViewById(R.id.txtName);
				vh.txtSubject = (TextView) convertView.findViewById(R.id.txtSubject);
				vh.txtTrainStatus = (TextView) convertView.findViewById(R.id.txtTrainStatus);
				vh.imgStatusIcon = (ImageView) convertView.findViewById(R.id.imgStatusIcon);
				vh.txtDeadline = (TextView) convertView.findViewById(R.id.txtDeadline);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The icon view is tagged with its URL so onDownloadComplete can find it later with
			// findViewWithTag. An empty URL shows the default icon instead.
			String sUrl = (String) mItemList.get(position).get("icon");
			if (!sUrl.equals("")) {
				vh.imgIcon.setTag(sUrl);
				Drawable drawable = imageDownloader.getImageDrawable(sUrl);
				vh.imgIcon.setImageDrawable(drawable);
			} else {
				vh.imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.train_list_default_icon));
			}
			String txtItemTitle = mItemList.get(position).get("title").toString();
			vh.txtName.setText(Html.fromHtml(txtItemTitle));
			String txtSubject = mItemList.get(position).get("course_name").toString();
			vh.txtSubject.setText(Html.fromHtml(txtSubject));
			String txtStatusTxt = mItemList.get(position).get("status_text").toString();
			vh.txtTrainStatus.setText(Html.fromHtml(txtStatusTxt));
			// Only "training" shows the sandglass. Any other value clears the image, because
			// recycled rows could otherwise keep a previous row's icon.
			if (mItemList.get(position).get("status_icon_type").toString().equals("training")) {
				vh.imgStatusIcon.setImageResource(R.drawable.train_list_item_sandglass);
			} else {
				vh.imgStatusIcon.setImageDrawable(null);
			}
			String txtDeadline = mItemList.get(position).get("time_limit_desc").toString();
			vh.txtDeadline.setText(Html.fromHtml(txtDeadline));
			return convertView;
		}

		@Override
		public void onDownloadComplete(String url, Drawable drawable) {
			// Scans the attached child rows and sets the drawable on any view tagged with the
			// finished URL. getChildAt returns null past the visible children, which the null
			// check skips.
			for(int i=0;i<listExam.getCount();i++){
				View itemview = listExam.getChildAt(i);
				if(itemview!= null){
					View imageView = itemview.findViewWithTag(url);
					if(imageView!=null){
						((ImageView) imageView).setImageDrawable(drawable);
					}
				}
			}
		}

		/**
		 * ViewHolder内部类
		 */
		private class ViewHolder {

			/**
			 * View references for one row, cached in the row view's tag by getView.
			 */
			private ImageView imgIcon;
			private TextView txtName;
			private TextView txtSubject;
			private TextView txtTrainStatus;
			private ImageView imgStatusIcon;
			private TextView txtDeadline;
		}
	}
}
