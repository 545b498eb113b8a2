/*
 * Shows a scrolling list of roll-call attendance records, built from CSV files that a "ui_show"
 * request points to. On create it builds the request, draws any complete cached copy at once, and
 * then always starts LoadingTask. LoadingTask either reuses cached files or posts the request,
 * following at most one redirect, and downloads the CSVs under one shared UUID. It parses them off
 * the UI thread and hands them back through shared fields. On the UI thread, loadGeneralInfo,
 * loadTemplateAttrInfo and loadContactDataInfo then run in that order to record the cache
 * duration, set the title and bind the adapter.
 */
package com.norbemex.wisdom.study.jxt.work;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.main.ImageBrowser;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.RollcHistoryCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.tool.view.NorbemexLoadCommonView;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;
import com.norbemex.wisdom.study.widget.RadiusTextBackground;
import com.norbemex.wisdom.study.widget.NorbemexRadiusImageView;

import java.util.ArrayList;
import java.util.UUID;

public class RollcEveryDayActivity extends Activity implements View.OnClickListener {
	// 加载中的控件
	private NorbemexLoadCommonView loadView;
	/**
	 * Title-bar back button; onClick finishes the activity when it is tapped.
	 */
	private ImageButton btnBack;
	/**
	 * Refresh button; while a load runs it shows the loading animation and is disabled.
	 */
	private ImageView btnRefresh;
	private TextView txtTitle;
	/**
	 * The task currently loading, kept so refresh and onDestroy can cancel it before starting or
	 * tearing down.
	 */
	private LoadingTask loadingTask;
	/**
	 * Non-null only while the refresh animation runs; onPostExecute and onCancelled test it to
	 * decide whether to restore the button.
	 */
	private AnimationDrawable adLoading;
	/**
	 * Set in doInBackground: true when usable files exist, either from a valid cache entry or
	 * because every CSV download succeeded.
	 */
	private boolean bDownloadResult = false;

	// 请求相关
	private UIShowRequest request;
	/**
	 * Parsed server reply; downloadCsvFile reads the CSV URLs from it.
	 */
	private UIShowResponse response;
	private String sCommand;
	private String sAction;
	private String sParameter;
	/**
	 * Cache lifetime in seconds, passed to the cache database when a download is recorded and when
	 * loadGeneralInfo reads it from the general CSV.
	 */
	private int nCacheDuration;
	/**
	 * Reset to false at the start of each load and set to true when the cache was reused, so
	 * loadGeneralInfo records the duration at most once per load.
	 */
	private boolean bCacheFile;

	// 相关文件
	private String sGeneralPath = "";
	/**
	 * Path of the downloaded template-attribute CSV.
	 */
	private String sTemplateAttrPath = "";
	/**
	 * Holds one or more file paths joined by '|'; only the first path is ever read, as roll-call
	 * history.
	 */
	private String sTemplateDataPath = "";

	// 相关资源对象
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<RollcHistoryCsvInfo> rollcHistoryList;
	private SubjectListAdapter adapter;

	// 页面自定义元素定义
	private String sBlockName;
	private ListView rollcHistory;

	/**
	 * The request must exist before showCacheContent runs, because it is the cache lookup key.
	 * loadView must also exist by then, because loadContactDataInfo hides it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_checking);

		// 初始化标题栏显示内容
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageView) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(sBlockName);

		rollcHistory = (ListView) findViewById(R.id.rollcHistory);

		// 初始化请求对象
		sCommand = "ui_show";
		sAction = "rollc_stu_my_child_rollc_list";
		sParameter = "";
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		// 初始化加载中控件
		loadView = new NorbemexLoadCommonView(this, btnRefresh);
		loadView.setInitialPercent(50);

		// 进入页面先加载缓存
		showCacheContent();
	}

	/**
	 * Refresh deletes the cache entry first, so the new task's requestAlreadyCache check fails and
	 * forces a network fetch. A running task is cancelled without interrupting its thread. Its
	 * isCancelled checks make it return early, and only onCancelled runs, which restores the
	 * button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			SQLiteDBUtil.getInstance(RollcEveryDayActivity.this)
					.delRequestCache(request);
			if ((loadingTask != null)
					&& (loadingTask.getStatus() == AsyncTask.Status.RUNNING)) {
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		}
	}

	// 加载缓存内容函数
	private void showCacheContent() {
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
				// Guards the case where splitting leaves no elements, for example a value made
				// only of separators.
				if (sTemplateDataPath.split("\\|").length > 0) {
					rollcHistoryList = NorbemexFileUtil
							.readRollcHistoryInfo(sTemplateDataPath.split("\\|")[0]);
				}
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadContactDataInfo();
			}
		}
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}

	// 下载Csv文件函数
	private boolean downloadCsvFile() {
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sTemplateAttrFileName;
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
		boolean bGeneralResult = NetworkUtil.downloadFile(this,
				response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		boolean bTemplateDataResult = true;
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this,
					response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(this),
					sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		// Records all three paths under the same UUID, the current time and the duration, so later
		// loads can find the files.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);
		return (bGeneralResult && bTemplateAttrResult && bTemplateDataResult);
	}

	// 加载常用信息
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
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			// Setting this flag stops a second call within the same load from recording the
			// duration again.
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,
					nCacheDuration);
		}
	}

	// 页面标题处理
	private void loadTemplateAttrInfo() {
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			if (info.getKey().equals("标题")) {
				txtTitle.setText(info.getValue());
			}
		}
	}

	// 加载页面内容
	private void loadContactDataInfo() {
		loadView.hideView();
		adapter = new SubjectListAdapter(rollcHistoryList);
		rollcHistory.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Lifecycle: onPreExecute starts the spinner, doInBackground does network, file and CSV work,
	 * and onPostExecute binds or reports failure. If cancelled, only onCancelled runs.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			// Setting the background from R.anim.small_load_anim must yield an AnimationDrawable,
			// because the cast below depends on it.
			if (!isCancelled()) {
				// 启动刷新动画
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		/**
		 * Both branches end with the same parse step below: a cache miss goes straight to the
		 * network, and a cache hit is reused only if all files still exist.
		 */
		@Override
		protected Boolean doInBackground(Object... params) {
			bCacheFile = false;
			bDownloadResult = false;
			// 判断缓存中是否已有该请求
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			if (!SQLiteDBUtil.getInstance(RollcEveryDayActivity.this)
					.requestAlreadyCache(request, false, true)) {
				String sResponse = "";
				// An empty service URL skips the post. sResponse then stays "", and the load ends
				// with bDownloadResult false.
				String sServiceUrl = NetworkUtil.getServiceUrl(
						RollcEveryDayActivity.this, request.getTransCode(),
						request.getAction());
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil
							.getPostResponse(RollcEveryDayActivity.this,
									sServiceUrl,
									request.toXMLString(RollcEveryDayActivity.this));
					BaseResponse baseRresponse = XMLHandlerUtil
							.getBaseResponse(sResponse);
					// When the reply carries a redirect URL, it is stored for this transaction
					// code and action so later loads go there directly, and the request is posted
					// once more. Only one redirect is followed.
					if ((baseRresponse != null)
							&& !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(RollcEveryDayActivity.this,
								request.getTransCode(), request.getAction(),
								sServiceUrl);
						sResponse = NetworkUtil
								.getPostResponse(
										RollcEveryDayActivity.this,
										sServiceUrl,
										request.toXMLString(RollcEveryDayActivity.this));
					}
				}
				// Checked after the network round trip so that a cancelled task never starts the
				// CSV downloads.
				if (isCancelled()) {
					return false;
				}
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// An empty general CSV URL counts as no data, which leaves the load failed.
				if ((response != null)
						&& !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			} else {
				if (isCancelled()) {
					return false;
				}
				// Cache hit: the stored paths are read back from the database.
				sGeneralPath = SQLiteDBUtil.getInstance(
						RollcEveryDayActivity.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(
						RollcEveryDayActivity.this).getTemplateAttrPath(
						request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(
						RollcEveryDayActivity.this).getTemplateDataPath(
						request);
				// Same completeness test as showCacheContent. On success bCacheFile is set, so
				// loadGeneralInfo will not record the duration again.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath)
						&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("")
						&& NorbemexFileUtil
								.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// The stale entry is removed, then the same fetch as on a cache miss follows.
					SQLiteDBUtil.getInstance(RollcEveryDayActivity.this)
							.delRequestCache(request);
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(
							RollcEveryDayActivity.this,
							request.getTransCode(), request.getAction());
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil
								.getPostResponse(
										RollcEveryDayActivity.this,
										sServiceUrl,
										request.toXMLString(RollcEveryDayActivity.this));
						BaseResponse baseRresponse = XMLHandlerUtil
								.getBaseResponse(sResponse);
						if (baseRresponse != null
								&& !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(
									RollcEveryDayActivity.this,
									request.getTransCode(),
									request.getAction(), sServiceUrl);
							sResponse = NetworkUtil
									.getPostResponse(
											RollcEveryDayActivity.this,
											sServiceUrl,
											request.toXMLString(RollcEveryDayActivity.this));
						}
					}
					if (isCancelled()) {
						return false;
					}
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if ((response != null)
							&& !response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			}
			// CSV parsing happens here on the worker thread, so onPostExecute only binds results.
			if (isCancelled()) {
				return false;
			} else {
				// 读取响应文件
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil
							.readTemplateAttrCsv(sTemplateAttrPath);
					if (sTemplateDataPath.split("\\|").length > 0) {
						//第一个templatedata
						rollcHistoryList = NorbemexFileUtil
								.readRollcHistoryInfo(sTemplateDataPath
										.split("\\|")[0]);
					}
				}
				return bDownloadResult;
			}
		}

		/**
		 * Restores the refresh button only if the animation was started. On success it applies the
		 * duration, the title and the list, in that order. On failure it switches the load view to
		 * its network-error state and shows a short toast.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				if (adLoading != null) {
					// 停止刷新动画
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				if (result) {
					// 加载常用信息
					loadGeneralInfo();
					// 页面标题
					loadTemplateAttrInfo();
					// 加载正文
					loadContactDataInfo();
				} else {
					loadView.setNetWorkException();
					Toast.makeText(RollcEveryDayActivity.this, "加载失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		/**
		 * Restores the button only and leaves any list already drawn from cache in place.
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
	 * Unlike refresh, this cancels with interruption, since the activity is going away.
	 */
	@Override
	protected void onDestroy() {
		// 取消加载线程
		if ((loadingTask != null)
				&& (loadingTask.getStatus() == AsyncTask.Status.RUNNING)) {
			loadingTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * 数据适配器
	 */
	private class SubjectListAdapter extends BaseAdapter implements
			ImageDownloader.OnDownloadCompleteListener {
		/**
		 * Holds the list reference passed in; the adapter does not copy it.
		 */
		private ArrayList<RollcHistoryCsvInfo> mItemList;
		private LayoutInflater mInflater;
		private ImageDownloader imageDownloader;

		public SubjectListAdapter(ArrayList<RollcHistoryCsvInfo> itemList) {
			mItemList = itemList;
			mInflater = LayoutInflater.from(RollcEveryDayActivity.this);
			// One downloader per adapter; it calls back onDownloadComplete when an image arrives.
			imageDownloader = new ImageDownloader(RollcEveryDayActivity.this);
			imageDownloader.setOnDownloadCompleteListener(this);
		}

		public int getCount() {
			return mItemList.size();
		}

		public Object getItem(int position) {
			return mItemList.get(position);
		}

		/**
		 * Row ids are simply the positions.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows through ViewHolder tags: a new row is inflated and its views looked up
		 * once, and reused rows take the holder from their tag.
		 */
		@SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.work_checking_item,
						parent, false);
				holder = new ViewHolder();
				holder.work_img = (ImageView) convertView
						.findViewById(R.id.work_img);// 点名图片
				holder.teacher_icon = (NorbemexRadiusImageView) convertView
						.findViewById(R.id.teacher_icon);// 老师头像
				convertView.setTag(holder);
				holder.teacher_name = (TextView) convertView
						.findViewById(R.id.teacher_name);// 老师名
				holder.teacher_type = (RadiusTextBackground) convertView
						.findViewById(R.id.teacher_type);// 老师任教学科
				holder.work_date = (TextView) convertView
						.findViewById(R.id.work_date);// 点名日期
				holder.rollcall_status = (TextView) convertView
						.findViewById(R.id.rollcall_status);// 考勤状态
				holder.work_unexist_parent = (LinearLayout) convertView
						.findViewById(R.id.work_unexist_parent);// 缺勤布局
				holder.work_lated_parent = (LinearLayout) convertView
						.findViewById(R.id.work_lated_parent);// 迟到布局
				holder.work_early_parent = (LinearLayout) convertView
						.findViewById(R.id.work_early_parent);// 早退布局
				holder.work_unexist = (TextView) convertView
						.findViewById(R.id.work_unexist);// 缺勤或全勤
				holder.work_unexist_num = (TextView) convertView
						.findViewById(R.id.work_unexist_num);
				holder.work_lated_num = (TextView) convertView
						.findViewById(R.id.work_lated_num);// 迟到的人数
				holder.work_early_num = (TextView) convertView
						.findViewById(R.id.work_early_num);// 早退的人数
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String teacher_url = mItemList.get(position)
					.getPublish_teacher_icon();
			String img_url = mItemList.get(position)
					.getRollc_photo_icon();
			String img_url_big = mItemList.get(position)
					.getRollc_photo_big();
			// Final so the click listener can capture it; the browser is given the single large
			// image, at index 0.
			final String[] sFullUrls = new String[] { img_url_big };
			String rolloc_date = mItemList.get(position)
					.getRollc_time();
			// 老师的姓名
			holder.teacher_name.setText(mItemList.get(position)
					.getPublish_teacher());
			// 考勤状态判定
			if (mItemList.get(position).getStatus().equals("缺勤")) {
				// Each of the four known statuses picks a background; any other status leaves the
				// background unchanged.
				holder.rollcall_status
						.setBackgroundResource(R.drawable.work_upload_unexistbg);
			} else if ((mItemList.get(position).getStatus()).equals("早退")) {
				holder.rollcall_status
						.setBackgroundResource(R.drawable.work_upload_earlybg);
			} else if (mItemList.get(position).getStatus()
					.equals("迟到")) {
				holder.rollcall_status
						.setBackgroundResource(R.drawable.work_upload_latedbg);
			} else if (mItemList.get(position).getStatus()
					.equals("出勤")) {
				holder.rollcall_status
						.setBackgroundResource(R.drawable.work_upload_existbg);
			}
			// The status text is set for every row, whatever background was chosen.
			holder.rollcall_status
					.setText(mItemList.get(position).getStatus());
			// 老师所教的学科
			if (mItemList.get(position).getCourse_name().contains("数")) {
				holder.teacher_type.setText("数");
				holder.teacher_type.setColor(RollcEveryDayActivity.this
						.getApplicationContext().getResources()
						.getColor(R.color.shuxue));
			} else if (mItemList.get(position).getCourse_name().contains("英")) {
				holder.teacher_type.setText("英");
				holder.teacher_type.setColor(RollcEveryDayActivity.this
						.getApplicationContext().getResources()
						.getColor(R.color.yingwen));
			} else if (mItemList.get(position).getCourse_name().contains("语")) {
				holder.teacher_type.setText("语");
				holder.teacher_type.setColor(RollcEveryDayActivity.this
						.getApplicationContext().getResources()
						.getColor(R.color.yuwen));
			}
			// 点名日期，当天的显示为红色
			String is_today = mItemList.get(position).getIs_today();
			// Rows whose is_today value contains "Y" get a red date; all others get black.
			if (is_today.toString().contains("Y")) {
				holder.work_date.setTextColor(RollcEveryDayActivity.this
						.getApplicationContext().getResources()
						.getColor(R.color.red_F45B7A));
			} else {
				holder.work_date.setTextColor(RollcEveryDayActivity.this
						.getApplicationContext().getResources()
						.getColor(R.color.black));
			}
			holder.work_date.setText(rolloc_date);
			// 缺勤、迟到、早退人数
			int unexist_num = Integer.parseInt(mItemList.get(position)
					.getMiss_cnt());
			int late_num = Integer.parseInt(mItemList.get(position)
					.getLate_cnt());
			int early_num = Integer.parseInt(mItemList.get(position)
					.getEquit_cnt());
			// Each count must be a decimal integer string, or parseInt throws. workStatus then
			// decides which count rows are visible.
			workStatus(holder.work_unexist_parent,
					holder.work_lated_parent,
					holder.work_early_parent,
					holder.work_unexist,
					holder.work_unexist_num,
					holder.work_lated_num,
					holder.work_early_num, unexist_num, late_num,
					early_num);

			// 加载图片
			if (img_url.equals("")) {
				// With an empty URL the default picture is used and no download or tag is
				// involved.
				holder.work_img.setImageResource(R.drawable.work_default_bg);
			} else {
				// The URL is stored as the view's tag so onDownloadComplete can find this view
				// later.
				holder.work_img.setTag(img_url);
				Drawable drawable = imageDownloader.getImageDrawable(img_url);
				holder.work_img.setImageDrawable(drawable);
			}
			// Border thickness is set to 0 on every bind, before the avatar is chosen.
			holder.teacher_icon.setmBorderThickness(0);
			// 加载老师头像
			if (teacher_url.equals("")) {
				holder.teacher_icon.setImageResource(R.drawable.default_head_icon);
			} else {
				// Tagged the same way as the roll-call picture, so the shared download callback
				// can match it.
				holder.teacher_icon.setTag(teacher_url);
				Drawable drawable = imageDownloader.getImageDrawable(teacher_url);
				holder.teacher_icon.setImageDrawable(drawable);
			}
			// 点名图片添加点击事件，查看大图
			holder.work_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ImageBrowser receives the URL array under "IMAGE_LIST" and the starting
					// index under "IMAGE_INDEX".
					Intent browser = new Intent(RollcEveryDayActivity.this,
							ImageBrowser.class);
					browser.putExtra("IMAGE_LIST", sFullUrls);
					browser.putExtra("IMAGE_INDEX", 0);
					startActivity(browser);
				}
			}); 
			return convertView;
		}

		/**
		 * Only rows currently attached to the ListView are scanned. In each one, findViewWithTag
		 * matches the URL by equals, and the first matching view gets the drawable. Rows off
		 * screen get the image when getView binds them again.
		 */
		public void onDownloadComplete(String url, Drawable drawable) {
			for (int i = 0; i < rollcHistory.getChildCount(); i++) {
				View imageView = rollcHistory.getChildAt(i).findViewWithTag(
						url);
				if (imageView != null) {
					((ImageView) imageView).setImageDrawable(drawable);
				}
			}
		}

		/**
		 * Caches a row's child views so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			private ImageView work_img;
			private NorbemexRadiusImageView teacher_icon;
			private TextView teacher_name;
			private RadiusTextBackground teacher_type;
			private TextView work_date; // 点名日期
			private TextView rollcall_status;// 点名考勤情况
			private LinearLayout work_unexist_parent; // 缺勤布局
			private LinearLayout work_lated_parent; // 迟到布局
			private LinearLayout work_early_parent;
			private TextView work_unexist;
			private TextView work_unexist_num;
			private TextView work_lated_num;
			private TextView work_early_num;
		}

		// 考勤情况分类
		public void workStatus(LinearLayout work_unexist_parent,
				LinearLayout work_lated_parent,
				LinearLayout work_early_parent, TextView work_unexist,
				TextView work_unexist_num, TextView work_lated_num,
				TextView work_early_num, int unexist_num, int late_num,
				int early_num) {
			// The eight branches cover every zero or non-zero combination of the three counts. The
			// absence row doubles as the full-attendance row, showing "全勤" with an empty count.
			// Example: absent 2, late 0, early 1 shows "2人" in the absence row and "1人" in the
			// early row, and hides the late row.
			if (late_num == 0 && early_num == 0 && unexist_num == 0) {
				work_unexist_parent.setVisibility(View.VISIBLE);
				work_unexist.setText("全勤");
				work_unexist_num.setText("");
				work_lated_parent.setVisibility(View.GONE);
				work_early_parent.setVisibility(View.GONE);

			} else if (unexist_num != 0 && late_num == 0 && early_num == 0) {
				work_unexist_parent.setVisibility(View.VISIBLE);
				work_unexist.setText("缺勤");
				work_unexist_num.setText(String.valueOf(unexist_num) + "人");
				work_lated_parent.setVisibility(View.GONE);
				work_early_parent.setVisibility(View.GONE);
			} else if (unexist_num == 0 && late_num != 0 && early_num == 0) {
				// Late only: the absence and early rows are hidden, so their text is left as it
				// was.
				work_lated_parent.setVisibility(View.VISIBLE);
				work_lated_num.setText(String.valueOf(late_num) + "人");
				work_unexist_parent.setVisibility(View.GONE);
				work_early_parent.setVisibility(View.GONE);
			} else if (unexist_num == 0 && late_num == 0 && early_num != 0) {
				work_early_parent.setVisibility(View.VISIBLE);
				work_early_num.setText(String.valueOf(early_num) + "人");
				work_unexist_parent.setVisibility(View.GONE);
				work_lated_parent.setVisibility(View.GONE);
			} else if ((unexist_num != 0 && late_num != 0 && early_num == 0)) {
				work_early_parent.setVisibility(View.GONE);
				work_unexist.setText("缺勤");
				work_unexist_parent.setVisibility(View.VISIBLE);
				work_lated_parent.setVisibility(View.VISIBLE);
				work_unexist_num.setText(String.valueOf(unexist_num) + "人");
				work_lated_num.setText(String.valueOf(late_num) + "人");

			} else if (unexist_num != 0 && late_num == 0 && early_num != 0) {
				work_lated_parent.setVisibility(View.GONE);
				work_unexist.setText("缺勤");
				work_unexist_parent.setVisibility(View.VISIBLE);
				work_early_parent.setVisibility(View.VISIBLE);
				work_unexist_num.setText(String.valueOf(unexist_num) + "人");
				work_early_num.setText(String.valueOf(early_num) + "人");
			} else if (unexist_num == 0 && late_num != 0 && early_num != 0) {
				// Late and early without absences: the absence row is hidden and both other counts
				// are shown.
				work_unexist_parent.setVisibility(View.GONE);
				work_early_parent.setVisibility(View.VISIBLE);
				work_lated_parent.setVisibility(View.VISIBLE);
				work_early_num.setText(String.valueOf(early_num) + "人");
				work_lated_num.setText(String.valueOf(late_num) + "人");
			} else if (unexist_num != 0 && late_num != 0 && early_num != 0) {
				work_lated_parent.setVisibility(View.VISIBLE);
				work_early_parent.setVisibility(View.VISIBLE);
				work_unexist_parent.setVisibility(View.VISIBLE);
				work_unexist.setText("缺勤");
				work_early_num.setText(String.valueOf(early_num) + "人");
				work_lated_num.setText(String.valueOf(late_num) + "人");
				work_unexist_num.setText(String.valueOf(unexist_num) + "人");
			}
		}
	}
}
