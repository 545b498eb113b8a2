package com.norbemex.wisdom.study.information.news;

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
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;
import com.norbemex.wisdom.study.widget.ImageDownloader.OnDownloadCompleteListener;
import com.norbemex.wisdom.study.widget.NorbemexRefreshListView;
import com.norbemex.wisdom.study.widget.NorbemexRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 教育资讯列表页。先显示本地缓存的列表，再在后台按需请求服务器，底部上拉时按服务器给出的 drag_before 请求加载更多。
 * 点击命令为 ui_show 的条目打开资讯详情（EduSubjectDetail）。
 */
public class EduSubjectList extends Activity implements OnClickListener, OnItemClickListener, OnRefreshListener {
	private boolean bUpdateUI = false;
	private boolean bFootRefresh;
	private boolean bRefreshNew = false;			// 强制网络刷新标志

	private boolean bAutoRefreshAll;				// 是否刷新整个列表标志(由服务器端指定)
	private String sCommand;						// 命令ID
	private String sAction;							// 动作类型
	private String sParameter;						// 动作对应的参数
	private UIShowRequest request;
	private UIShowRequest requestOriginal;			// 保存从前一个activity传过来的request对象
	private UIShowRequest requestDragBefore;		// 保存从服务器端获取的刷新更多对应request对象
	private UIShowResponse response;
	private boolean bDownloadResult = false;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<CacheListItemCsvInfo> subjectList;
	private int nCacheDuration;						// 缓存时长
	private String sListUid = "";					// 缓存列表唯一编号
	private ArrayList<HashMap<String, Object>> subjectItemList;
	private SubjectListAdapter adapterSubject;
	private NorbemexLoadCommonView loadView;
	private AnimationDrawable adLoading;
	private LoadSubjectTask task;

	private String sBlockId;						// 资讯编号(缓存列表的键)

	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private TextView txtTitle;
	private NorbemexRefreshListView lvSubject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edu_subject_list);

		// 获取传来的参数
		sCommand = this.getIntent().getStringExtra("cmd");
		sAction = this.getIntent().getStringExtra("action");
		sParameter = this.getIntent().getStringExtra("parameter");
		if (sParameter == null) {
			sParameter = "";
		}
		// 整个参数作为缓存列表的键，不同的资讯版块各自缓存
		sBlockId = sParameter;

		// 请求类型对象
		requestOriginal = new UIShowRequest();
		requestOriginal.setCommand(sCommand);
		requestOriginal.setAction(sAction);
		requestOriginal.setParameter(sParameter);
		// request 只复制 requestOriginal 的值，加载更多改动 request 时，刷新按钮仍可靠 requestOriginal 恢复原始请求
		request = new UIShowRequest();
		request.setCommand(requestOriginal.getCommand());
		request.setAction(requestOriginal.getAction());
		request.setParameter(requestOriginal.getParameter());

		requestDragBefore = new UIShowRequest();

		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		// 参数中带有资讯名称(block_name)时作为标题，否则保留布局中的默认标题
		Object oBlockName = NorbemexAppUtil.getParameters(sParameter).get("block_name");
		if (oBlockName != null) {
			txtTitle.setText(oBlockName.toString());
		}

		lvSubject = (NorbemexRefreshListView)findViewById(R.id.lvSubject);
		lvSubject.setHeadRefreshEnable(false);								// 不使用刷新头（即从头部下拉刷新功能）
		lvSubject.hideFootView();
		lvSubject.setOnRefreshListener(this);								// 设定回调接口类
		subjectItemList = new ArrayList<HashMap<String, Object>>();
		adapterSubject = new SubjectListAdapter(subjectItemList);
		lvSubject.setAdapter(adapterSubject);
		lvSubject.setOnItemClickListener(this);

		loadView = new NorbemexLoadCommonView(this, btnRefresh);
		loadView.setInitialPercent(40);

		showCacheContent();
	}

	// 显示缓存的页面内容
	private void showCacheContent() {
		CacheListCsvInfo infoCacheList = SQLiteDBUtil.getInstance(this).getCacheListInfo(NorbemexEnumUtil.CacheListType.EduSubject.toString(), sBlockId, false);
		if (infoCacheList != null) {
			sListUid = infoCacheList.getListUid();
			subjectList = SQLiteDBUtil.getInstance(this).getCacheListItemInfoList(sListUid);
			if (subjectList != null && subjectList.size() > 0) {
				requestDragBefore.setCommand(infoCacheList.getDragBeforeCommand());
				requestDragBefore.setAction(infoCacheList.getDragBeforeAction());
				requestDragBefore.setParameter(infoCacheList.getDragBeforeParameter());

				// 有缓存条目时立即显示，下面的后台任务再判断缓存是否过期
				loadSubjectDataInfo();
			}
		}
		bRefreshNew = false;
		task = new LoadSubjectTask();
		task.execute();
	}

	// 下载相应的CSV文件
	private boolean downloadCsvFile() {
		// 同一次下载的所有文件共用一个 UUID
		String sUUIDString = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUUIDString + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUUIDString + ".csv";
		String sTemplateDataFileName[];
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		sTemplateDataFileName = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileName[i] = "template_data_" + sUUIDString + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileName[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		boolean bGeneralResult, bTemplateDataResult = true, bTemplateAttrResult;
		bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);

		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// 任何一个数据文件下载失败就停止后续下载
			if (!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileName[i])) {
				bTemplateDataResult = false;
				break;
			}
		}

		SQLiteDBUtil.getInstance(this).addRequestTemp(sUUIDString, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);

		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	// 读取CSV文件的总体信息
	private void loadGeneralInfo() {
		nCacheDuration = 1209600;			// 初始化为14天
		String sDuration = "";				// 缓存时长
		String sDurationUnit = "";			// 缓存时长单位
		GeneralCsvInfo infoGeneral;
		for (int i = 0; i < generalList.size(); i++) {
			infoGeneral = generalList.get(i);
			if (infoGeneral.getKey().equals("缓存时长")) {
				sDuration = infoGeneral.getValue();
			} else if (infoGeneral.getKey().equals("时长单位")) {
				sDurationUnit = infoGeneral.getValue();
			}
		}

		if (!sDuration.equals("")) {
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
		bAutoRefreshAll = false;

		for (int i = 0; i < templateAttrList.size(); i++) {
			infoTemplateAttr = templateAttrList.get(i);
			if (infoTemplateAttr.getKey().equals("标题")) {
				txtTitle.setText(infoTemplateAttr.getValue());
			} else if (infoTemplateAttr.getKey().equals("refresh_all")) {
				if (infoTemplateAttr.getValue().equals("Y")) {
					bAutoRefreshAll = true;
				}
			} else if (infoTemplateAttr.getKey().equals("drag_before_cmd")) {
				requestDragBefore.setCommand(infoTemplateAttr.getValue());
			} else if (infoTemplateAttr.getKey().equals("drag_before_action")) {
				requestDragBefore.setAction(infoTemplateAttr.getValue());
			} else if (infoTemplateAttr.getKey().equals("drag_before_action_parameter")) {
				requestDragBefore.setParameter(infoTemplateAttr.getValue());
			}
		}

		// 刷新整个列表项(删除本地列表缓存)
		if (!sListUid.equals("") && bAutoRefreshAll) {
			SQLiteDBUtil.getInstance(this).delAllCacheListItem(sListUid);
		}

		String sCacheTime = DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), nCacheDuration);
		// 返回值可能是新建的列表编号，必须写回 sListUid
		sListUid = SQLiteDBUtil.getInstance(this).updateCacheListInfo(sListUid, NorbemexEnumUtil.CacheListType.EduSubject.toString(), sBlockId, sCacheTime, null, null, null, requestDragBefore.getCommand(), requestDragBefore.getAction(), requestDragBefore.getParameter());
		SQLiteDBUtil.getInstance(this).updateCacheListItemInfoList(sListUid, subjectList, true);
		// 新条目与缓存合并后(同一 subject_id 只保留一条)整表显示
		subjectList = SQLiteDBUtil.getInstance(this).getCacheListItemInfoList(sListUid);
	}

	// 加载所有列表项内容
	private void loadSubjectDataInfo() {
		// 列表显示的是缓存列表的全部条目(subjectList)，所以每次整表重建
		subjectItemList.clear();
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
			// 只显示日期部分
			if (sPublishTime.length() > 10) {
				sPublishTime = sPublishTime.substring(0, 10);
			}
			hmItem.put("subject_time", sPublishTime);
			hmItem.put("cmd", infoCacheListItem.getCommand());
			hmItem.put("action", infoCacheListItem.getAction());
			hmItem.put("parameter", infoCacheListItem.getParameter());

			subjectItemList.add(hmItem);
		}

		// 有条目且服务器给出了加载更多的请求时才显示底部"加载更多"
		if (subjectItemList.size() > 0 && !requestDragBefore.getCommand().equals("")) {
			lvSubject.showFootView();
		} else {
			lvSubject.hideFootView();
		}

		loadView.hideView();
		adapterSubject.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// getItemAtPosition 已扣除列表头，点到刷新头或底部"加载更多"时为 null
		HashMap<String, Object> hmItem = (HashMap<String, Object>)adapterView.getItemAtPosition(position);
		// 只有命令为 "ui_show" 的条目才打开详情页
		if (hmItem == null || !hmItem.get("cmd").equals("ui_show")) {
			return;
		}
		Intent detail = new Intent(this, EduSubjectDetail.class);
		detail.putExtra("cmd", hmItem.get("cmd").toString());
		detail.putExtra("action", hmItem.get("action").toString());
		detail.putExtra("parameter", hmItem.get("parameter").toString());
		startActivity(detail);
	}

	@Override
	public void onHeadRefreshing(NorbemexRefreshListView listView) {

	}

	@Override
	public void onFootRefreshing(NorbemexRefreshListView listView) {
		// 加载更多时改用服务器给出的 drag_before 请求
		request.setCommand(requestDragBefore.getCommand());
		request.setAction(requestDragBefore.getAction());
		request.setParameter(requestDragBefore.getParameter());

		if (task != null && task.getStatus() == Status.RUNNING) {
			task.cancel(true);
		}

		bRefreshNew = true;
		// 加载更多的新条目追加在缓存列表后面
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
			request.setCommand(requestOriginal.getCommand());
			request.setAction(requestOriginal.getAction());
			request.setParameter(requestOriginal.getParameter());

			if (task != null && task.getStatus() == Status.RUNNING) {
				task.cancel(true);
			}

			bRefreshNew = true;
			// 删除缓存列表，加载成功后重新建立
			if (!sListUid.equals("")) {
				SQLiteDBUtil.getInstance(this).delCacheListInfo(sListUid);
				SQLiteDBUtil.getInstance(this).delAllCacheListItem(sListUid);
				sListUid = "";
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
		if (task != null && task.getStatus() == Status.RUNNING) {
			task.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "教育资讯-资讯列表");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "教育资讯-资讯列表");
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	private class SubjectListAdapter extends BaseAdapter implements OnDownloadCompleteListener {
		private ArrayList<HashMap<String, Object>> mItemList;
		private LayoutInflater mInflater;
		private ImageDownloader imageDownloader;

		public SubjectListAdapter(ArrayList<HashMap<String, Object>> itemList) {
			mItemList = itemList;
			mInflater = LayoutInflater.from(EduSubjectList.this);
			imageDownloader = new ImageDownloader(EduSubjectList.this);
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
				convertView = mInflater.inflate(R.layout.edu_subject_list_listview_item, parent, false);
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

			String sUrl = (String)mItemList.get(position).get("subject_icon");
			if (sUrl.equals("")) {
				vh.imgItemIcon.setTag(null);
				vh.imgItemIcon.setImageResource(R.drawable.news_list_item_default_icon);
			} else {
				// 异步加载图像
				vh.imgItemIcon.setTag(sUrl);
				vh.imgItemIcon.setImageDrawable(imageDownloader.getImageDrawable(sUrl));
			}

			vh.txtItemTitle.setText(Html.fromHtml(mItemList.get(position).get("subject_title").toString()));
			vh.txtItemSubTitle.setText(Html.fromHtml(mItemList.get(position).get("subject_subtitle").toString()));
			vh.txtItemSource.setText(Html.fromHtml(mItemList.get(position).get("subject_Source").toString()));
			vh.txtItemTime.setText(Html.fromHtml(mItemList.get(position).get("subject_time").toString()));

			return convertView;
		}

		@Override
		public void onDownloadComplete(String url, Drawable drawable) {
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
			if (!this.isCancelled()) {
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable)btnRefresh.getBackground();
				adLoading.start();
			}
		}

		protected Boolean doInBackground(Object... params) {
			bUpdateUI = false;
			bDownloadResult = false;

			// 缓存有效且没有强制刷新时不访问网络，直接显示缓存数据
			if (!SQLiteDBUtil.getInstance(EduSubjectList.this).isExpiredCacheListInfo(sListUid) && !bRefreshNew) {
				return true;
			}

			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(EduSubjectList.this, request.getTransCode(), request.getAction());

			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(EduSubjectList.this, sServiceUrl, request.toXMLString(EduSubjectList.this));

				// 处理跳转，只跟随一次
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(EduSubjectList.this, request.getTransCode(), request.getAction(), sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(EduSubjectList.this, sServiceUrl, request.toXMLString(EduSubjectList.this));
				}
			}

			if (this.isCancelled()) {
				return false;
			}

			response = XMLHandlerUtil.getUIShowResponse(sResponse);
			if (response != null && !response.getGeneralCsv().equals("")) {
				bDownloadResult = downloadCsvFile();
			}

			if (this.isCancelled()) {
				return false;
			}

			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// 只读取第一个数据文件
				subjectList = NorbemexFileUtil.readEduSubjectCsvInfo(sTemplateDataPath.split("\\|")[0]);
				bUpdateUI = true;
			}

			return bDownloadResult;
		}

		protected void onPostExecute(Boolean result) {
			if (!this.isCancelled()) {
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(EduSubjectList.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}

				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}

				if (bFootRefresh) {
					bFootRefresh = false;
					lvSubject.footRefreshFinish();
				}

				if (result) {
					if (bUpdateUI) {
						// 顺序不能调换：先算缓存时长，再保存缓存列表(整表刷新时先删除旧条目)，最后显示
						loadGeneralInfo();
						loadTemplateAttrInfo();
						loadSubjectDataInfo();
					}
				} else {
					// 加载失败时保留已显示的缓存内容
					loadView.setNetWorkException();
					Toast.makeText(EduSubjectList.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		protected void onCancelled() {
			// 任务被取消后不会调用 onPostExecute，刷新按钮在这里恢复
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
