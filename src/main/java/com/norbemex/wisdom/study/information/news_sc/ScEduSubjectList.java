/*
 * Shows the news items of one school information block as a list that can be loaded page by page,
 * serving cached rows first and then fetching from the network. onCreate parses the intent, builds
 * the requests and calls showCacheContent, which fills the list from SQLite and starts
 * LoadSubjectTask. The task skips the network while the cache is still valid and no refresh was
 * forced; otherwise it posts the request, follows one redirect, downloads and parses the CSV
 * files, and onPostExecute then runs loadGeneralInfo, loadTemplateAttrInfo and loadSubjectDataInfo
 * in that order. The footer load swaps in requestDragBefore, and the refresh button restores
 * requestOriginal and clears the cache.
 */
package com.norbemex.wisdom.study.information.news_sc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import com.norbemex.wisdom.study.message.info.CacheListCsvInfo;
import com.norbemex.wisdom.study.message.info.CacheListItemCsvInfo;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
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
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;
import com.norbemex.wisdom.study.widget.ImageDownloader.OnDownloadCompleteListener;
import com.norbemex.wisdom.study.widget.NorbemexRefreshListView;
import com.norbemex.wisdom.study.widget.NorbemexRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class ScEduSubjectList extends Activity implements OnClickListener, OnItemClickListener, OnRefreshListener {
	/**
	 * Set to true only after a successful download and parse in doInBackground, and it gates the
	 * three load steps in onPostExecute; a cache-only run leaves it false.
	 */
	private boolean bUpdateUI = false;
	/**
	 * True only when the refresh button is pressed while rows exist. It makes loadTemplateAttrInfo
	 * delete the stored rows and loadSubjectDataInfo clear the in-memory rows, so new results
	 * replace the old ones instead of being appended.
	 */
	private boolean bForceRefreshAll;
	/**
	 * Marks a task started from the list footer, so onPostExecute knows to call footRefreshFinish.
	 */
	private boolean bFootRefresh;
	/**
	 * When true, doInBackground ignores the cache expiry check and always goes to the network.
	 */
	private boolean bRefreshNew = false;			// 强制网络刷新标志

	/**
	 * Reset to false on each loadTemplateAttrInfo call and set only by a "refresh_all" attribute
	 * equal to "Y".
	 */
	private boolean bAutoRefreshAll;				// 是否刷新整个列表标志(由服务器端指定)
	private String sCommand;						// 命令ID
	private String sAction;							// 动作类型
	private String sParameter;						// 动作对应的参数
	/**
	 * The request the task actually sends; before each run its fields are overwritten from
	 * requestOriginal (refresh button) or requestDragBefore (footer).
	 */
	private UIShowRequest request;
	private UIShowRequest requestOriginal;			// 保存从前一个activity传过来的request对象
	private UIShowRequest requestDragBefore;		// 保存从服务器端获取的刷新更多对应request对象
	/**
	 * Last parsed response, written on the background thread and read by downloadCsvFile and
	 * onPostExecute.
	 */
	private UIShowResponse response;
	private boolean bDownloadResult = false;
	/**
	 * The three paths are set by downloadCsvFile; sTemplateDataPath may hold several paths joined
	 * by "|".
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<CacheListItemCsvInfo> subjectList;
	/**
	 * Value is in seconds once loadGeneralInfo has converted it.
	 */
	private int nCacheDuration;						// 缓存时长
	/**
	 * An empty value means no cache record is known yet.
	 */
	private String sListUid = "";					// 缓存列表唯一编号
	/**
	 * The same list instance is handed to the adapter, so changes here show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> subjectItemList;
	private SubjectListAdapter adapterSubject;
	private NorbemexLoadCommonView loadView;
	private AnimationDrawable adLoading;
	/**
	 * A new task is created for every load, and any running one is cancelled first, so one task
	 * updates the shared fields at a time.
	 */
	private LoadSubjectTask task;

	private String sSchoolId = "";					// 学校ID
	private String sBlockName;						// 资讯名称
	private String sBlockId;						// 资讯编号

	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private TextView txtTitle;
	private NorbemexRefreshListView lvSubject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered with ActivityUtil here and removed again in finish().
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_edu_subject_list);

		// 获取学校相关信息
		sSchoolId = SharedPreferencesUtil.getString(this, "school_id", "");

		// 获取传来的参数
		sCommand = this.getIntent().getStringExtra("cmd");
		sAction = this.getIntent().getStringExtra("action");
		sParameter = this.getIntent().getStringExtra("parameter");
		// Everything after "&block_name=" becomes the block name, e.g. "type=1&block_name=Notice"
		// gives "Notice"; the name also serves as the block id in cache keys.
		int nBlockNameIndex = sParameter.indexOf("&block_name=");
		sBlockName = sParameter.substring(nBlockNameIndex + "&block_name=".length(), sParameter.length());
		sBlockId = sBlockName;

		// 请求类型对象
		requestOriginal = new UIShowRequest();
		requestOriginal.setCommand(sCommand);
		requestOriginal.setAction(sAction);
		requestOriginal.setParameter(sParameter);
		request = new UIShowRequest();
		request.setCommand(requestOriginal.getCommand());
		request.setAction(requestOriginal.getAction());
		request.setParameter(requestOriginal.getParameter());

		// Stays empty until showCacheContent or loadTemplateAttrInfo fills it.
		requestDragBefore = new UIShowRequest();

		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText(sBlockName);

		lvSubject = (NorbemexRefreshListView)findViewById(R.id.lvSubject);
		lvSubject.setHeadRefreshEnable(false);								// 不使用刷新头（即从头部下拉刷新功能）
		// The footer stays hidden until loadSubjectDataInfo has at least one row to show.
		lvSubject.hideFootView();
		lvSubject.setOnRefreshListener(this);								// 设定回调接口类
		subjectItemList = new ArrayList<HashMap<String, Object>>();
		adapterSubject = new SubjectListAdapter(subjectItemList);
		lvSubject.setAdapter(adapterSubject);
		lvSubject.setOnItemClickListener(this);

		// The load view is bound to the refresh button and starts its progress at 40 percent.
		loadView = new NorbemexLoadCommonView(this, btnRefresh);
		loadView.setInitialPercent(40);

		showCacheContent();
	}

	// 显示缓存的页面内容
	private void showCacheContent() {
		// The cache key is the EduSubject type plus "blockId&school_id=schoolId", the same key
		// loadTemplateAttrInfo uses when it saves the list.
		CacheListCsvInfo infoCacheList = SQLiteDBUtil.getInstance(this).getCacheListInfo(NorbemexEnumUtil.CacheListType.EduSubject.toString(), sBlockId + "&school_id=" + sSchoolId, false);
		if (infoCacheList != null) {
			sListUid = infoCacheList.getListUid();
			subjectList = SQLiteDBUtil.getInstance(this).getCacheListItemInfoList(sListUid);
			// Only when cached rows exist is the load-more request restored and the list shown
			// before the network task runs.
			if (subjectList != null && subjectList.size() > 0) {
				requestDragBefore.setCommand(infoCacheList.getDragBeforeCommand());
				requestDragBefore.setAction(infoCacheList.getDragBeforeAction());

				// Adds the school id when the stored parameter lacks it, e.g. "page=2" becomes
				// "school_id=S&page=2".
				if (!infoCacheList.getDragBeforeParameter().contains("school_id")) {
					requestDragBefore.setParameter("school_id=" + sSchoolId + "&" + infoCacheList.getDragBeforeParameter());
				} else {
					requestDragBefore.setParameter(infoCacheList.getDragBeforeParameter());
				}

				loadSubjectDataInfo();
			}
		}
		// The first run is not forced, so the task returns at once if the cache has not expired.
		bRefreshNew = false;
		bForceRefreshAll = false;
		task = new LoadSubjectTask();
		task.execute();
	}

	// 下载相应的CSV文件
	private boolean downloadCsvFile() {
		// One UUID names every file of this response and keys the temporary request record.
		String sUUIDString = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUUIDString + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUUIDString + ".csv";
		String sTemplateDataFileName[];
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		sTemplateDataFileName = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// The index is appended after the UUID, e.g. i = 0 gives "template_data_<uuid>1.csv".
			sTemplateDataFileName[i] = "template_data_" + sUUIDString + (i + 1) + ".csv";
			// Paths are joined with "|", e.g. two files give "path1|path2"; doInBackground splits
			// on this separator.
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileName[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		// Data success starts as true, so a response with no template data files still counts as
		// downloaded.
		boolean bGeneralResult, bTemplateDataResult = true, bTemplateAttrResult;
		bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);

		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// Stops at the first data file that fails; later files are not fetched.
			if (!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileName[i])) {
				bTemplateDataResult = false;
				break;
			}
		}

		// The temporary record is written whether or not the downloads succeeded.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUUIDString, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);

		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	// 读取CSV文件的总体信息
	private void loadGeneralInfo() {
		// Default of 14 days in seconds (14 × 24 × 3600), kept when no duration key is present.
		nCacheDuration = 1209600;			// 初始化为14天
		String sDuration = "";				// 缓存时长
		String sDurationUnit = "";			// 缓存时长单位
		GeneralCsvInfo infoGeneral;
		// If a key repeats, its last value wins.
		for (int i = 0; i < generalList.size(); i++) {
			infoGeneral = generalList.get(i);
			if (infoGeneral.getKey().equals("缓存时长")) {
				sDuration = infoGeneral.getValue();
			} else if (infoGeneral.getKey().equals("时长单位")) {
				sDurationUnit = infoGeneral.getValue();
			}
		}

		if (!sDuration.equals("")) {
			// A value of "3" with unit "天" becomes 3 × 86400 = 259200 seconds; with any other unit
			// the number is used unchanged as seconds.
			nCacheDuration = Integer.parseInt(sDuration);
			// 单位为"天"时换算为秒
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
		}
	}

	// 读取属性信息CSV文件信息
	private void loadTemplateAttrInfo() {
		TemplateAttrCsvInfo infoTemplateAttr;
		bAutoRefreshAll = false;			// 默认刷新一般情况下为刷新至末尾，可以根据实际情况修改

		// Only the four known keys are read; others are ignored, and missing drag_before keys keep
		// whatever requestDragBefore already held.
		for (int i = 0; i < templateAttrList.size(); i++) {
			infoTemplateAttr = templateAttrList.get(i);
			if (infoTemplateAttr.getKey().equals("refresh_all")) {
				if (infoTemplateAttr.getValue().equals("Y")) {
					bAutoRefreshAll = true;
				}
			} else if (infoTemplateAttr.getKey().equals("drag_before_cmd")) {
				requestDragBefore.setCommand(infoTemplateAttr.getValue());
			} else if (infoTemplateAttr.getKey().equals("drag_before_action")) {
				requestDragBefore.setAction(infoTemplateAttr.getValue());
			} else if (infoTemplateAttr.getKey().equals("drag_before_action_parameter")) {
				if (!infoTemplateAttr.getValue().contains("school_id")) {
					requestDragBefore.setParameter("school_id=" + sSchoolId + "&" + infoTemplateAttr.getValue());
				} else {
					requestDragBefore.setParameter(infoTemplateAttr.getValue());
				}
			}
		}

		// 刷新整个列表项(删除本地列表缓存)
		if (!sListUid.equals("") && (bForceRefreshAll || bAutoRefreshAll)) {
			SQLiteDBUtil.getInstance(this).delAllCacheListItem(sListUid);
		}

		// The expiry time depends on nCacheDuration, so loadGeneralInfo must run before this
		// method.
		String sCacheTime = DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), nCacheDuration);
		// sListUid takes whatever updateCacheListInfo returns, and the row update below and later
		// expiry checks use that value.
		sListUid = SQLiteDBUtil.getInstance(this).updateCacheListInfo(sListUid, NorbemexEnumUtil.CacheListType.EduSubject.toString(), sBlockId + "&school_id=" + sSchoolId, sCacheTime, null, null, null, requestDragBefore.getCommand(), requestDragBefore.getAction(), requestDragBefore.getParameter());
		SQLiteDBUtil.getInstance(this).updateCacheListItemInfoList(sListUid, subjectList, true);
	}

	// 加载所有列表项内容
	private void loadSubjectDataInfo() {
		// 刷新整个列表项(删除列表项内存)
		if (subjectItemList.size() > 0 && (bForceRefreshAll || bAutoRefreshAll)) {
			subjectItemList.clear();
		}
		CacheListItemCsvInfo infoCacheListItem;
		HashMap<String, Object> hmItem;
		for (int i = 0; i < subjectList.size(); i++) {
			infoCacheListItem = subjectList.get(i);
			hmItem = new HashMap<String, Object>();
			hmItem.put("subject_icon", infoCacheListItem.getIcon());
			hmItem.put("subject_title", infoCacheListItem.getTitle());
			hmItem.put("subject_subtitle", infoCacheListItem.getSubTitle());
			hmItem.put("subject_Source", infoCacheListItem.getSource());
			String sPublishTime = infoCacheListItem.getPublishTime();
			// Keeps only the first 10 characters; shorter strings pass through unchanged.
			if (sPublishTime.length() > 10) {
				sPublishTime = sPublishTime.substring(0, 10);
			}
			hmItem.put("subject_time", sPublishTime);
			hmItem.put("cmd", infoCacheListItem.getCommand());
			hmItem.put("action", infoCacheListItem.getAction());
			hmItem.put("parameter", infoCacheListItem.getParameter());

			subjectItemList.add(hmItem);
		}

		// The footer for loading more is offered only when the list has rows.
		if (subjectItemList.size() > 0) {
			lvSubject.showFootView();
		} else {
			lvSubject.hideFootView();
		}

		loadView.hideView();
		adapterSubject.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		synchronized (subjectItemList) {
			try {
				// Adapter positions are shifted by one against subjectItemList; a bad index or a
				// missing key throws and the catch below ignores the click.
				String sCommand = subjectItemList.get(position - 1).get("cmd").toString();
				// Only items whose command is "ui_show" open the detail screen; others do nothing.
				if (sCommand.equals("") || !sCommand.equals("ui_show")) return;

				String sAction = subjectItemList.get(position - 1).get("action").toString();
				String sParameter = subjectItemList.get(position - 1).get("parameter").toString();

				Intent detial = new Intent(this, ScEduSubjectDetail.class);
				detial.putExtra("cmd", sCommand);
				detial.putExtra("action", sAction);
				// The detail screen gets the school id prepended when the item's parameter lacks
				// it.
				if (!sParameter.contains("school_id")) {
					sParameter = "school_id=" + sSchoolId + "&" + sParameter;
				}
				detial.putExtra("parameter", sParameter);
				startActivity(detial);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onHeadRefreshing(NorbemexRefreshListView listView) {

	}

	@Override
	public void onFootRefreshing(NorbemexRefreshListView listView) {
		// The footer load sends the load-more request supplied by the server or the cache.
		request.setCommand(requestDragBefore.getCommand());
		request.setAction(requestDragBefore.getAction());
		request.setParameter(requestDragBefore.getParameter());

		if (task != null && task.getStatus() == Status.RUNNING) {
			task.cancel(true);
		}

		// The network is forced and full refresh is off, so the fetched page is appended to the
		// list.
		bRefreshNew = true;
		bForceRefreshAll = false;
		bFootRefresh = true;

		task = new LoadSubjectTask();
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// The refresh button goes back to the request the activity was opened with.
			request.setCommand(requestOriginal.getCommand());
			request.setAction(requestOriginal.getAction());
			request.setParameter(requestOriginal.getParameter());

			if (task != null && task.getStatus() == Status.RUNNING) {
				task.cancel(true);
			}

			bRefreshNew = true;
			// With rows present, the cache record and its rows are deleted and sListUid is
			// cleared, so a new record is created and the in-memory list is replaced; with no rows
			// there is nothing to clear.
			if (subjectItemList.size() > 0) {
				SQLiteDBUtil.getInstance(this).delCacheListInfo(sListUid);
				SQLiteDBUtil.getInstance(this).delAllCacheListItem(sListUid);

				sListUid = "";
				bForceRefreshAll = true;
			} else {
				bForceRefreshAll = false;
			}
			task = new LoadSubjectTask();
			task.execute();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling makes the framework call onCancelled instead of onPostExecute, so no result
		// reaches the views of a destroyed activity.
		if (task != null && task.getStatus() == Status.RUNNING) {
			task.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking in Baidu Mobile Statistics; onPause ends the same page name.
		StatService.onPageStart(this, "校园资讯-资讯列表");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "校园资讯-资讯列表");
	}

	@Override
	public void finish() {
		// The back key also ends here, so the activity is always removed from ActivityUtil on
		// close.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * Draws each row from its map and swaps in icons when the image downloader reports them
	 * finished.
	 */
	private class SubjectListAdapter extends BaseAdapter implements OnDownloadCompleteListener {
		private ArrayList<HashMap<String, Object>> mItemList;
		private LayoutInflater mInflater;
		private ImageDownloader imageDownloader;

		public SubjectListAdapter(ArrayList<HashMap<String, Object>> itemList) {
			mItemList = itemList;
			mInflater = LayoutInflater.from(ScEduSubjectList.this);
			imageDownloader = new ImageDownloader(ScEduSubjectList.this);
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
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.sc_edu_subject_list_listview_item, parent, false);
				vh = new ViewHolder();
				vh.imgItemIcon = (ImageView)convertView.findViewById(R.id.imgItemIcon);
				vh.txtItemTitle = (TextView)convertView.findViewById(R.id.txtItemTitle);
				vh.txtItemSubTitle = (TextView)convertView.findViewById(R.id.txtItemSubTitle);
				vh.txtItemSource = (TextView)convertView.findViewById(R.id.txtItemSource);
				vh.txtItemTime = (TextView)convertView.findViewById(R.id.txtItemTime);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder)convertView.getTag();
			}

			// An empty URL shows the default icon with a null tag so no download callback can
			// match it; otherwise the view is tagged with the URL so onDownloadComplete can find
			// it later.
			String sUrl = (String)mItemList.get(position).get("subject_icon");
			if (sUrl.equals("")) {
				vh.imgItemIcon.setTag(null);
				vh.imgItemIcon.setImageResource(R.drawable.news_list_item_default_icon);
			} else {
				// 异步加载图像
				vh.imgItemIcon.setTag(sUrl);
				Drawable drawable = imageDownloader.getImageDrawable(sUrl);
				vh.imgItemIcon.setImageDrawable(drawable);
			}

			String sItemTitle = mItemList.get(position).get("subject_title").toString();
			// Title, subtitle, source and time are all rendered as HTML.
			vh.txtItemTitle.setText(Html.fromHtml(sItemTitle));
			String sItemSubTitle = mItemList.get(position).get("subject_subtitle").toString();
			vh.txtItemSubTitle.setText(Html.fromHtml(sItemSubTitle));
			String sItemSource = mItemList.get(position).get("subject_Source").toString();
			vh.txtItemSource.setText(Html.fromHtml(sItemSource));
			String sItemTime = mItemList.get(position).get("subject_time").toString();
			vh.txtItemTime.setText(Html.fromHtml(sItemTime));

			return convertView;
		}

		@Override
		public void onDownloadComplete(String url, Drawable drawable) {
			// Scans only the visible rows for a view tagged with the finished URL; a recycled row
			// that now holds another URL is not matched.
			for (int i = 0; i < lvSubject.getChildCount(); i++) {
				View imageView = lvSubject.getChildAt(i).findViewWithTag(url);
				if (imageView != null) {
					((ImageView)imageView).setImageDrawable(drawable);
				}
			}
		}

		private class ViewHolder {
			private ImageView imgItemIcon;
			private TextView txtItemTitle;
			private TextView txtItemSubTitle;
			private TextView txtItemSource;
			private TextView txtItemTime;
		}
	}

	private class LoadSubjectTask extends AsyncTask<Object, Object, Boolean> {
		protected void onPreExecute() {
			// Swaps the refresh icon for the loading animation and disables the button until the
			// task ends.
			if (!this.isCancelled()) {
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable)btnRefresh.getBackground();
				adLoading.start();
			}
		}

		protected Boolean doInBackground(Object... params) {
			// Both flags are reset at the start of each run because the fields outlive earlier
			// tasks.
			bUpdateUI = false;
			bDownloadResult = false;

			// A valid cache returns true with bUpdateUI still false, so onPostExecute only
			// restores the button and leaves the list as it is.
			if (!SQLiteDBUtil.getInstance(ScEduSubjectList.this).isExpiredCacheListInfo(sListUid) && !bRefreshNew) {
				// 如果当前还有实际有效的缓存，则不进行网络请求，直接显示缓存数据
				return true;
			}

			String sResponse = "";
			String sServiceUrl = "";
			sServiceUrl = NetworkUtil.getServiceUrl(ScEduSubjectList.this, request.getTransCode(), request.getAction());

			// With no service URL no request is sent and sResponse stays empty.
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(ScEduSubjectList.this, sServiceUrl, request.toXMLString(ScEduSubjectList.this));

				// 处理跳转
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// A redirect URL is saved for this command and action, and the request is posted
				// once more to it.
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					String sRedirectUrl = baseRresponse.getRedirectUrl();
					sServiceUrl = sRedirectUrl;

					// 保存跳转地址
					NetworkUtil.setServiceUrl(ScEduSubjectList.this, request.getTransCode(), request.getAction(), sServiceUrl);

					// 跳转后，重新访问服务器获取响应报文
					sResponse = NetworkUtil.getPostResponse(ScEduSubjectList.this, sServiceUrl, request.toXMLString(ScEduSubjectList.this));
				}
			}

			// Cancellation is checked between the slow steps so a cancelled run stops before
			// touching the shared lists.
			if (this.isCancelled()) {
				return false;
			}

			response = XMLHandlerUtil.getUIShowResponse(sResponse);
			// CSV files are downloaded only when the response names a general CSV.
			if (response != null && !response.getGeneralCsv().equals("")) {
				// 下载CSV文件
				bDownloadResult = downloadCsvFile();
			}

			if (this.isCancelled()) {
				return false;
			}

			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				if (sTemplateDataPath.split("\\|").length > 0) {
					// Only the first template data file is parsed into subjectList.
					subjectList = NorbemexFileUtil.readEduSubjectCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
				bUpdateUI = true;
			}

			return bDownloadResult;
		}

		protected void onPostExecute(Boolean result) {
			if (!this.isCancelled()) {
				// The server's popup message is shown whether the load worked or not.
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(ScEduSubjectList.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}

				// Puts the refresh button back to its normal look and enables it again.
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}

				// Closes the footer's loading state only for footer-started tasks.
				if (bFootRefresh) {
					bFootRefresh = false;
					lvSubject.footRefreshFinish();
				}

				if (result) {

					// The order matters: the cache duration feeds the expiry time, and the
					// template attributes update the stored list before the rows are shown.
					if (bUpdateUI) {
						loadGeneralInfo();
						loadTemplateAttrInfo();
						loadSubjectDataInfo();
					}
				} else {
					// Failure marks the load view with a network error and shows a short toast
					// saying loading failed.
					loadView.setNetWorkException();
					Toast.makeText(ScEduSubjectList.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Runs instead of onPostExecute after cancel(), so it restores the refresh button that
		 * onPreExecute changed.
		 */
		protected void onCancelled() {
			// 恢复刷新按钮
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
