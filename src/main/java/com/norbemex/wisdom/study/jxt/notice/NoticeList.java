/*
 * Shows a pull-to-refresh list of notices whose content comes from CSV files that a server
 * response points to, with file paths recorded through SQLiteDBUtil so later visits can reuse
 * them. onCreate first shows any complete cached file set, then starts a head refresh, which runs
 * LoadNoticeTask in the background. That task either reuses the recorded files or posts the
 * request (following at most one redirect), downloads the general, template attribute and template
 * data CSVs, and parses the general file and the first data file. On the UI thread, onPostExecute
 * applies the cache duration from the general info and rebuilds the item maps that
 * NoticeListAdapter draws. The path fields, generalList, noticeList, response and the two flags
 * are shared between the task thread and the UI thread.
 */
package com.norbemex.wisdom.study.jxt.notice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.Tools;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.NoticeCsvInfo;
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
import com.norbemex.wisdom.study.widget.ImageDownloader.OnDownloadCompleteListener;
import com.norbemex.wisdom.study.widget.NorbemexRefreshListView;
import com.norbemex.wisdom.study.widget.NorbemexRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 通知-通知列表
 * 
 */
public class NoticeList extends Activity implements OnClickListener,
		OnItemClickListener, OnRefreshListener {
	private ImageButton btnBack;// 返回按钮
	private ImageButton btnRefresh;// 刷新按钮

	private NorbemexRefreshListView lvNotice;// 通知列表的控件
	private NoticeListAdapter adapterNotice;// 通知列表的适配器

	/**
	 * The same list object is handed to the adapter, so loadNoticeDataInfo refills it in place and
	 * a notifyDataSetChanged call is enough to redraw; each map holds display strings plus cmd,
	 * action and parameter for onItemClick.
	 */
	private ArrayList<HashMap<String, Object>> noticeItemList;// 通知列表的子项

	private NorbemexLoadCommonView loadView;// 加载界面

	/**
	 * The first onHeadRefreshing call, started from showCacheContent, keeps the cached record;
	 * every later call deletes it first so the task downloads fresh files.
	 */
	private boolean bInitUI = true;// 初始化界面时用于判断是否已经手动调用了下拉刷新

	/**
	 * Set true when the task reuses recorded files or after loadGeneralInfo has stored a duration;
	 * it stops the duration from being applied twice and keeps the refresh time from being updated
	 * for cached loads.
	 */
	private boolean bCacheFile;// 请求缓存是否生效
	/**
	 * True only when a complete file set is at the path fields; it becomes the task's result.
	 */
	private boolean bDownloadResult;// 下载缓存文件结果

	/**
	 * At most one load is kept running: a new refresh and onDestroy cancel the running one.
	 */
	private LoadNoticeTask task;// 加载通知的异步任务

	private UIShowRequest request;// 发送的请求对象
	private UIShowResponse response;// 获取的响应对象

	/**
	 * Starts at 1209600 seconds, which is 14 days in seconds; a value from the general CSV
	 * replaces it.
	 */
	private int nCacheDuration;// 缓存文件时长（秒为单位）
	private String sGeneralPath;// 缓存文件的路径
	private String sTemplateAttrPath;// 缓存文件的路径
	/**
	 * Several paths are joined with "|" and no trailing separator, but only the first file is
	 * parsed as notice data.
	 */
	private String sTemplateDataPath;// 缓存文件的路径，多个文件之间使用|连接

	private ArrayList<GeneralCsvInfo> generalList;// 公共信息内容
	private ArrayList<NoticeCsvInfo> noticeList;// 通知列表的内容

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered here and removed again in finish(), which onBackPressed also goes through.
		ActivityUtil.getInstance().addActivity(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.notice_list);

		sGeneralPath = "";
		sTemplateAttrPath = "";
		sTemplateDataPath = "";

		// 创建请求对象
		request = new UIShowRequest();
		// This request object is passed to every SQLiteDBUtil cache call and is sent to the
		// server, so its command and action select both the cached record and the response.
		request.setCommand("ui_show");
		request.setAction("jxt_notify_list");

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		// The refresh button stays hidden; reloading happens only by pulling the list or tapping
		// the load view.
		btnRefresh.setVisibility(View.GONE);

		lvNotice = (NorbemexRefreshListView) findViewById(R.id.lvNotice);
		lvNotice.setOnRefreshListener(this);
		lvNotice.setHeadRefreshEnable(true);
		// Only the head refresh is enabled, which is why onFootRefreshing is empty.
		lvNotice.setFootRefreshEnable(false);

		// 开辟一个新的项目列表
		noticeItemList = new ArrayList<HashMap<String, Object>>();

		// 使用自定义的适配器来加载项目列表内容
		adapterNotice = new NoticeListAdapter(noticeItemList);
		lvNotice.setAdapter(adapterNotice);
		lvNotice.setOnItemClickListener(this);

		// 加载通知列表加载界面
		loadView = new NorbemexLoadCommonView(this);
		// After a failed load this lets the user retry by starting the same head refresh as a
		// pull.
		loadView.setOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lvNotice.headRefreshing();
			}
		});
		loadView.setInitialPercent(40);

		// 显示缓存内容
		showCacheContent();
	}

	/**
	 * 显示缓存内容
	 */
	private void showCacheContent() {
		// Uses false for the last flag, while the task checks with true.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false,
				false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(
					request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this)
					.getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this)
					.getTemplateDataPath(request);

			// Cached content is shown only when the general file, the attribute file and every
			// data file exist and the data path is not empty; otherwise the list stays empty
			// behind the load view until the task finishes.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				// Splitting a non-empty path yields at least one entry unless it holds only
				// separators; for "a.csv|b.csv" entry 0 is "a.csv".
				if (sTemplateDataPath.split("\\|").length > 0) {
					noticeList = NorbemexFileUtil.readNoticeCsvInfo(sTemplateDataPath
							.split("\\|")[0]);// 通知列表数据在第1个文件中
				}
				// The displayed time is the record's stored creation time, not the current time.
				lvNotice.setHeadRefreshTime("最后更新:"
						+ SQLiteDBUtil.getInstance(this).getRequestCreateTime(
								request));

				// General info goes first because it may store the cache duration; bCacheFile is
				// still false here, so a duration from the cached file is applied and the flag
				// set.
				loadGeneralInfo();
				loadNoticeDataInfo();
			}
		}

		// 手动调用下拉刷新
		lvNotice.headRefreshing();
	}

	/**
	 * 下载CSV文件
	 */
	private boolean downloadCsvFile() {
		// Runs on the task's thread and returns true only if every file downloaded; one UUID is
		// shared by all names so one download's files belong together and never overwrite an
		// earlier set.
		boolean bResult = false;// 结果

		String sUID = UUID.randomUUID().toString();// CSV文件的唯一标示
		String sGeneralFileName = "general_" + sUID + ".csv";// 公共信息文件名
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";// 模块属性文件名

		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sGeneralFileName;// 公共信息文件路径
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sTemplateAttrFileName;// 模块属性文件路径

		// 模块数据文件名
		String[] sTemplateDataFileNames;
		sTemplateDataPath = "";

		sTemplateDataFileNames = new String[response.getTemplateDataCsvList()
				.size()];

		// 创造模块数据文件路径
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// For two data CSVs the names are "template_data_" + uid + "1.csv" and + "2.csv", and
			// the joined path becomes dir + first name + "|" + dir + second name.
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTemplateDataPath = sTemplateDataPath
					+ ConstantUtil.getUiShowCsvCachePath(this)
					+ sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath = sTemplateDataPath + "|";
			}
		}

		// Each starts true, so with zero data CSVs the data result stays true while
		// sTemplateDataPath stays empty, which the existence checks later reject.
		boolean bGeneralResult = true;// 公共信息文件下载结果
		boolean bTemplateAttrResult = true;// 模块属性下载结果
		boolean bTemplateDataResult = true;// 模块数据下载结果

		// 下载公共信息文件
		bGeneralResult = NetworkUtil.downloadFile(this,
				response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);

		// 下载模块属性文件
		bTemplateAttrResult = NetworkUtil.downloadFile(this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);

		// 下载模块数据文件
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			Tools.printLog("下载CSV" + response.getTemplateDataCsvList().get(i));
			if (!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList()
					.get(i), ConstantUtil.getUiShowCsvCachePath(this),
					sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				// Stops at the first failed data file; later data files are not fetched.
				break;
			}
		}

		// 将下载到的文件路径保存至数据库
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), 0);

		// 所有文件下载结果为true，则此次通知列表下载了完整的CSV文件
		if (bGeneralResult && bTemplateAttrResult && bTemplateDataResult) {
			bResult = true;
		}

		return bResult;
	}

	/**
	 * 加载通知列表公共信息部分
	 */
	private void loadGeneralInfo() {
		nCacheDuration = 1209600;

		String sCacheDuration = "";
		String sDurationUnit = "";

		// Scans every key/value pair; if a key repeats, the last value wins.
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);

			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}

		// Applied once per load and only when the file gives a duration; for "3" with unit "天" it
		// becomes 3 * 24 * 60 * 60 = 259200 seconds, any other unit keeps the number as seconds,
		// and a non-numeric value throws NumberFormatException here.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;

			// 设置本地缓存文件的缓存时长
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,
					nCacheDuration);
		}
	}

	/**
	 * 加载通知列表数据部分
	 */
	private void loadNoticeDataInfo() {
		// Cleared in place rather than replaced because the adapter holds this exact list.
		noticeItemList.clear();

		NoticeCsvInfo info;
		HashMap<String, Object> hmItem;

		for (int i = 0; i < noticeList.size(); i++) {
			info = noticeList.get(i);

			hmItem = new HashMap<String, Object>();
			hmItem.put("notice_month", info.getMonth() + "月");
			hmItem.put("notice_date", info.getDate() + "日");
			hmItem.put("publish_teacher", info.getPublishTeacher());
			hmItem.put("publish_teacher_icon", info.getPublishTeacherIcon());
			hmItem.put("notice_title", info.getTitle());
			hmItem.put("notice_subtitle", info.getSubTitle());
			hmItem.put("content_image_icon", info.getContentImageIcon());
			// For a "yyyy-MM-dd HH:mm:ss" value, characters 11 to 15 give "HH:mm"; a value shorter
			// than 16 characters throws StringIndexOutOfBoundsException.
			hmItem.put("publish_time", info.getPublishTime().substring(11, 16));// 只截取时分
			hmItem.put("is_read", info.getReaded());

			// Stored only so onItemClick can forward them to NoticeDetail.
			hmItem.put("cmd", info.getCommand());
			hmItem.put("action", info.getAction());
			hmItem.put("parameter", info.getParameter());

			noticeItemList.add(hmItem);
		}

		// The load view is hidden once data is bound, even if the list turned out empty.
		loadView.hideView();

		// 刷新列表内容
		adapterNotice.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one ahead of noticeItemList indexes; position 0 maps to index -1 and
		// throws, and the empty catch makes such clicks, or items missing a key, do nothing.
		synchronized (noticeItemList) {
			try {
				String sCommand = noticeItemList.get(position - 1).get("cmd")
						.toString();

				// Only items whose command is "ui_show" open the detail screen; other items are
				// ignored.
				if (!sCommand.equals("") && sCommand.equals("ui_show")) {
					Intent detial = new Intent(this, NoticeDetail.class);

					detial.putExtra("cmd", sCommand);
					detial.putExtra("action", noticeItemList.get(position - 1)
							.get("action").toString());
					detial.putExtra("parameter", noticeItemList.get(position - 1)
							.get("parameter").toString());

					// 设置为已读
					noticeItemList.get(position - 1).put("is_read", true);
					adapterNotice.notifyDataSetChanged();

					startActivity(detial);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onHeadRefreshing(NorbemexRefreshListView view) {
		if (bInitUI) {// 如果是初始化界面的下拉刷新 do nothing
			bInitUI = false;
		} else {// 手动下拉刷新 注意： 这里需要先删除原来的缓存对象，然后再执行下载
			// Deleting the record makes the task's cache check fail so it fetches and downloads
			// again.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
		}

		// 如果异步任务正在执行，则先取消该任务
		if (task != null && task.getStatus() == Status.RUNNING) {
			task.cancel(true);
		}

		task = new LoadNoticeTask();
		task.execute();
	}

	@Override
	public void onFootRefreshing(NorbemexRefreshListView view) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:// 返回按钮
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here keeps a running load from delivering its result to a destroyed screen.
		if (task != null && task.getStatus() == Status.RUNNING) {
			task.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same page name is used in onPause, so start and end are paired.
		StatService.onPageStart(this, "通知-通知列表");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "通知-通知列表");
	}
	
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * Binds each item map to a recycled row; image URLs are stored as view tags so
	 * onDownloadComplete can find the matching ImageView when ImageDownloader finishes a download.
	 */
	private class NoticeListAdapter extends BaseAdapter implements
			OnDownloadCompleteListener {
		private LayoutInflater mInflater;

		// 保存已加载的显示项目
		private ArrayList<HashMap<String, Object>> mItemList;

		private ImageDownloader imageDownloader;

		public NoticeListAdapter(ArrayList<HashMap<String, Object>> itemList) {
			// Keeps a reference to the caller's list rather than a copy, so changes made by the
			// activity show after notifyDataSetChanged.
			mItemList = itemList;
			mInflater = LayoutInflater.from(NoticeList.this);

			imageDownloader = new ImageDownloader(NoticeList.this);
			imageDownloader.setOnDownloadCompleteListener(this);
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int index) {
			return mItemList.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			ViewHolder vh;

			// A row is inflated only when none is recycled; its child views are looked up once and
			// kept in a ViewHolder set as the row's tag.
			if (view == null) {
				view = mInflater.inflate(R.layout.notice_list_listview_item,
						parent, false);

				vh = new ViewHolder();

				vh.txtNoticeMonth = (TextView) view
						.findViewById(R.id.txtNoticeMonth);
				vh.txtNoticeDate = (TextView) view
						.findViewById(R.id.txtNoticeDate);
				vh.imgTeacherIcon = (ImageView) view
						.findViewById(R.id.imgTeacherIcon);
				vh.txtTeacherName = (TextView) view
						.findViewById(R.id.txtTeacherName);
				vh.txtNoticeTitle = (TextView) view
						.findViewById(R.id.txtNoticeTitle);
				vh.txtNoticeSubTitle = (TextView) view
						.findViewById(R.id.txtNoticeSubTitle);
				vh.txtPublishTime = (TextView) view
						.findViewById(R.id.txtPublishTime);
				vh.imgContentImageIcon = (ImageView) view
						.findViewById(R.id.imgContentImageIcon);
				vh.imgReadStatus = (ImageView) view
						.findViewById(R.id.imgReadStatus);

				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}

			// 月份的显示
			String sNoticeMonth = mItemList.get(index).get("notice_month")
					.toString();
			vh.txtNoticeMonth.setText(Html.fromHtml(sNoticeMonth));

			// 日期的显示
			String sNoticeDate = mItemList.get(index).get("notice_date")
					.toString();
			vh.txtNoticeDate.setText(Html.fromHtml(sNoticeDate));

			// 发送老师名称的显示
			String sTeacherName = mItemList.get(index).get("publish_teacher")
					.toString();
			vh.txtTeacherName.setText(Html.fromHtml(sTeacherName));

			// 发送老师头像的显示
			String sTeacherIconUrl = (String) mItemList.get(index).get(
					"publish_teacher_icon");
			if (sTeacherIconUrl.equals("")) {
				vh.imgTeacherIcon
						.setImageResource(R.drawable.default_head_icon);
			} else {
				// The drawable returned now is shown at once; when ImageDownloader reports
				// completion, onDownloadComplete finds this view by the URL tag.
				vh.imgTeacherIcon.setTag(sTeacherIconUrl);
				Drawable drawable = imageDownloader
						.getImageDrawable(sTeacherIconUrl);
				vh.imgTeacherIcon.setImageDrawable(drawable);
			}

			// 通知列表项标题的显示
			String sNoticeTitle = mItemList.get(index).get("notice_title")
					.toString();
			vh.txtNoticeTitle.setText(Html.fromHtml(sNoticeTitle));

			// 通知列表项附标题或通知列表项内容图标的显示
			String sSubTitle = mItemList.get(index).get("notice_subtitle")
					.toString();
			// A subtitle takes the place of the content image; without one, the content image or
			// the default notice icon is shown.
			if (!sSubTitle.equals("")) {
				vh.txtNoticeSubTitle.setText(Html.fromHtml(sSubTitle));
				// Clearing the drawable keeps a recycled row from showing an earlier item's image.
				vh.imgContentImageIcon.setImageDrawable(null);
				vh.imgContentImageIcon.setVisibility(View.GONE);
			} else {
				vh.txtNoticeSubTitle.setText("");
				String sContentImageIconUrl = (String) mItemList.get(index)
						.get("content_image_icon");
				if (sContentImageIconUrl.equals("")) {
					vh.imgContentImageIcon
							.setImageResource(R.drawable.default_notice_icon);
				} else {
					vh.imgContentImageIcon.setTag(sContentImageIconUrl);
					Drawable drawable = imageDownloader
							.getImageDrawable(sContentImageIconUrl);
					vh.imgContentImageIcon.setImageDrawable(drawable);
				}
				vh.imgContentImageIcon.setVisibility(View.VISIBLE);
			}

			// 消息发送时间（只显示时分部分）的显示
			String sPublishTime = mItemList.get(index).get("publish_time")
					.toString();
			vh.txtPublishTime.setText(Html.fromHtml(sPublishTime));

			// 消息已读/未读状态的显示
			boolean bRead = (Boolean) mItemList.get(index).get("is_read");
			if (bRead) {
				vh.imgReadStatus
						.setImageResource(R.drawable.notice_list_listview_item_icon_read);
			} else {
				vh.imgReadStatus
						.setImageResource(R.drawable.notice_list_listview_item_icon_unread);
			}

			return view;
		}

		@Override
		public void onDownloadComplete(String url, Drawable drawable) {
			// findViewWithTag returns null when no visible row carries this URL any more, and then
			// the image is dropped.
			ImageView imageView = (ImageView) lvNotice.findViewWithTag(url);

			if (imageView != null) {
				imageView.setImageDrawable(drawable);
			}
		}

		private class ViewHolder {
			private TextView txtNoticeMonth;
			private TextView txtNoticeDate;
			private TextView txtTeacherName;
			private ImageView imgTeacherIcon;
			private TextView txtNoticeTitle;
			private TextView txtNoticeSubTitle;
			private ImageView imgContentImageIcon;
			private TextView txtPublishTime;
			private ImageView imgReadStatus;
		}
	}

	/**
	 * 加载通知列表的异步任务
	 * 
	 */
	private class LoadNoticeTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected Boolean doInBackground(Object... params) {
			bCacheFile = false;
			bDownloadResult = false;

			// 检查通知列表缓存文件
			if (!SQLiteDBUtil.getInstance(NoticeList.this).requestAlreadyCache(
					request, false, true)) {// 没有CSV缓存文件，则重新下载

				String sResponse = "";

				// 获取服务URL
				String sServiceUrl = NetworkUtil.getServiceUrl(
						NoticeList.this, request.getTransCode(), request.getAction());

				if (!sServiceUrl.equals("")) {
					// 使用URL进行POST请求
					sResponse = NetworkUtil.getPostResponse(NoticeList.this,
							sServiceUrl, request.toXMLString(NoticeList.this));

					// 根据响应文本获取基础响应文本
					BaseResponse baseRresponse = XMLHandlerUtil
							.getBaseResponse(sResponse);

					if (baseRresponse != null) {
						// A non-empty redirect URL is saved through NetworkUtil.setServiceUrl and
						// the request is posted once more; no further redirects are followed.
						if (!baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();

							// 重新定向到新的Url保存至SQLite
							NetworkUtil.setServiceUrl(NoticeList.this, request.getTransCode(),
									request.getAction(), sServiceUrl);

							// 使用Url进行POST请求
							sResponse = NetworkUtil.getPostResponse(NoticeList.this,
									sServiceUrl, request
											.toXMLString(NoticeList.this));
						}
					}
				}

				// Checked before parsing and downloading so a cancelled load writes no new files
				// or records.
				if (isCancelled()) {
					return false;
				}

				// 根据响应文本获取响应
				response = XMLHandlerUtil.getUIShowResponse(sResponse);

				if (response != null) {
					// 存在CSV文件，则下载所有CSV文件并保存
					if (!response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			} else {
				if (isCancelled()) {
					return false;
				}

				// 读取相应缓存文件
				sGeneralPath = SQLiteDBUtil.getInstance(NoticeList.this)
						.getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(NoticeList.this)
						.getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(NoticeList.this)
						.getTemplateDataPath(request);

				if (NorbemexFileUtil.fileIsExists(sGeneralPath)
						&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("")
						&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
								.split("\\|"))) {
					// Both are set so the recorded files are parsed below without a download, and
					// so onPostExecute neither reapplies the duration nor changes the refresh
					// time.
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// 删除本地缓存对象
					SQLiteDBUtil.getInstance(NoticeList.this).delRequestCache(
							request);

					String sResponse = "";

					// 获取服务URL
					String sServiceUrl = NetworkUtil.getServiceUrl(
							NoticeList.this, request.getTransCode(), request
									.getAction());

					if (!sServiceUrl.equals("")) {
						// 使用URL进行POST请求
						sResponse = NetworkUtil.getPostResponse(NoticeList.this,
								sServiceUrl, request
										.toXMLString(NoticeList.this));

						// 根据响应文本获取基础响应文本
						BaseResponse baseRresponse = XMLHandlerUtil
								.getBaseResponse(sResponse);

						if (baseRresponse != null) {
							if (!baseRresponse.getRedirectUrl().equals("")) {
								sServiceUrl = baseRresponse.getRedirectUrl();

								// 重新定向到新的Url保存至SQLite
								NetworkUtil.setServiceUrl(NoticeList.this, request.getTransCode(),
										request.getAction(), sServiceUrl);

								// 使用Url进行POST请求
								sResponse = NetworkUtil.getPostResponse(NoticeList.this,
										sServiceUrl, request
												.toXMLString(NoticeList.this));
							}
						}
					}

					if (isCancelled()) {
						return false;
					}

					// 根据响应文本获取响应
					response = XMLHandlerUtil.getUIShowResponse(sResponse);

					if (response != null) {
						// 存在CSV文件，则下载所有CSV文件并保存
						if (!response.getGeneralCsv().equals("")) {
							bDownloadResult = downloadCsvFile();
						}
					}
				}
			}

			if (isCancelled()) {
				return false;
			} else {
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					if (sTemplateDataPath.split("\\|").length > 0) {
						noticeList = NorbemexFileUtil.readNoticeCsvInfo(sTemplateDataPath
								.split("\\|")[0]);// 通知列表数据在第1个文件中
					}
				}
				// False means cancelled, no general CSV, or an incomplete download.
				return bDownloadResult;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread, where the list and the load view may be changed.
			if (!isCancelled()) {
				if (response != null) {
					// A server pop-up message is shown whether or not the download succeeded.
					if (!response.getPopMsg().equals("")) {
						Toast.makeText(NoticeList.this, response.getPopMsg(),
								Toast.LENGTH_SHORT).show();
					}
				}

				lvNotice.headRefreshFinish();

				if (result) {
					// The refresh time changes only for a fresh download holding at least one
					// notice; cached loads keep the time set in showCacheContent.
					if (!bCacheFile && noticeList.size() > 0) {
						lvNotice.setHeadRefreshTime("最后更新:"
								+ DateTimeUtil.getNowTime());
					}

					loadGeneralInfo();
					loadNoticeDataInfo();
				} else {
					// Items already shown from cache stay in the list; the load view's click
					// listener from onCreate lets the user retry.
					loadView.setNetWorkException();
					Toast.makeText(NoticeList.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
