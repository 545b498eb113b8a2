/*
 * A screen that lists question-book entries from a "ui_show" request with action
 * "txt_wabook_list". It first shows cached CSV content if SQLite holds the request and every
 * stored file still exists, then always starts a LoadingTask. The task posts the request, follows
 * one redirect, downloads the general, template-attribute and template-data CSVs, records them in
 * SQLite and parses them in the background. On the UI thread, the three load methods then fill the
 * title, the cache duration and the adapter rows. Refresh, or a detail screen returning result
 * code 1, deletes the cache entry and restarts the task.
 */
package com.norbemex.wisdom.study.learning.txt.train;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.info.TxtWabookInfo;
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
import com.norbemex.wisdom.study.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class TxtWabookListActivity extends Activity implements View.OnClickListener {

	private RelativeLayout rlListEmpty;
	private TextView txtTitle;
	private ListView listWabook;
	private ImageButton btnRefresh;
	
	private ListAdapter adapter; 
	/**
	 * Rows shown by the list, shared by reference with the adapter; loadDataInfo clears and
	 * refills this same list so the adapter sees the change after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> data;
	
	private AnimationDrawable adLoading;
	
	/**
	 * Reset to false at the start of each background load and set to true by loadGeneralInfo, so
	 * the cache duration is applied and registered at most once per load.
	 */
	private boolean bCacheFile;		//是否缓存文件
	private boolean bDownloadResult = false;
	
	/**
	 * Cache duration passed to SQLite; it is set only in loadGeneralInfo.
	 */
	private int nCacheDuration;
	
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * All template-data CSV paths joined with "|", e.g. "a.csv|b.csv"; only the first path is ever
	 * parsed into dataInfoList.
	 */
	private String sTemplateDataPath = "";
	
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<TxtWabookInfo> dataInfoList;
	
	private LoadingTask loadingTask;
	
	private String sCommand;
	private String sAction;
	private String sParameter;
	
	//当前页面请求参数
	private UIShowRequest request;
	/**
	 * Written in LoadingTask.doInBackground, then read by downloadCsvFile and onPostExecute.
	 */
	private UIShowResponse response;
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.txt_wabook_list_activity);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		
		rlListEmpty = (RelativeLayout)findViewById(R.id.rlListEmpty);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		listWabook = (ListView) findViewById(R.id.listWabook);
		
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		
		data = new ArrayList<HashMap<String, Object>>();
        adapter = new ListAdapter(data);
        listWabook.setAdapter(adapter);
        
        listWabook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The clicked position indexes data directly; cmd comes from this screen's
				// command, while action and parameter come from the row.
				Intent detail = new Intent(TxtWabookListActivity.this, TxtWabookDetailActivity.class);
				detail.putExtra("cmd", sCommand);
				detail.putExtra("action", data.get(arg2).get("action").toString());
				detail.putExtra("parameter", data.get(arg2).get("parameter").toString());
				// Request code 1 is what onActivityResult checks before triggering a refresh.
				startActivityForResult(detail, 1);
			}
		});
        
		sCommand = "ui_show";
		sAction = "txt_wabook_list";
		sParameter = "";
		
		// The request must be built before showCacheContent, since the cache lookup and all later
		// SQLite calls key on it.
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		
		showCacheContent();
	}
	
	private void showCacheContent(){
		if(SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			
			if(NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && 
					!sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
		        templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
		        // A non-empty string always splits into at least one element, so index 0 is valid
		        // here.
		        if(sTemplateDataPath.split("\\|").length > 0){
		        	dataInfoList = NorbemexFileUtil.readTxtWabookListInfo(sTemplateDataPath.split("\\|")[0]);
		        }
		        
		        loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
			}
		}
		//加载数据
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	/**
	 * 获取CSV文件，并将文件保存到手机内存中
	 * @return 所有文件均下载成功时返回true
	 */
	@SuppressWarnings("static-access")
	private boolean downloadCsvFile() {
		// Example: with UUID u and two data CSVs, the data files are named template_data_u1.csv
		// and template_data_u2.csv; the digit is appended directly after the UUID. All paths are
		// assigned to the fields before any download starts.
		boolean bResult = false;
		
		String sUID = UUID.randomUUID().toString();
		
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String sTemplateDataFileNames[] = null;
		
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		
		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		boolean bTemplateDataResult = true;
		
		sTemplateDataPath = "";
		sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for(int i=0; i<response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			
			if(i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}
		
		// Called from doInBackground, so these blocking downloads run off the UI thread.
		bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		// Stops at the first failed data file; the files after it are not attempted.
		for(int i=0; i<response.getTemplateDataCsvList().size(); i++) {
			if(!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		
		// The entry is recorded even when a download failed. nCacheDuration holds whatever the
		// last loadGeneralInfo call set, or 0 if it has never run.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
		
		bResult = bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
		
		return bResult;
	}
	
	/**
	 * 加载概要信息
	 */
	private void loadGeneralInfo(){
		String sCacheDuration = "";
		String sDurationUnit = "";
		
		// Default used when the general CSV has no duration key, or when bCacheFile is already
		// true.
		nCacheDuration = 1209600;
		for(int i=0; i<generalList.size(); i++){
			GeneralCsvInfo info = generalList.get(i);
			if(info.getKey().equals("缓存时长")){
				sCacheDuration = info.getValue();
			}else if(info.getKey().equals("时长单位")){
				sDurationUnit = info.getValue();
			}
		}
		// Example: duration "3" with unit "天" gives 3 * 86400 = 259200; with any other unit the
		// number is used as is. A non-numeric value makes parseInt throw.
		if(!sCacheDuration.equals("") && !bCacheFile){
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if(sDurationUnit.equals("天")){
				nCacheDuration *= (60 * 60 * 24);
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	/**
	 * 加载模板属性信息
	 */
	private void loadTemplateAttrInfo(){
		// If the key appears more than once, the last match sets the title.
		for(TemplateAttrCsvInfo info : templateAttrList){
			if(info.getKey().equals("标题")){
				txtTitle.setText(info.getValue());
			}
		}
	}
	
	/**
	 * 加载数据
	 */
	@SuppressWarnings("unchecked")
	private void loadDataInfo(){
		// Shows the empty placeholder whenever no entries were parsed; the list is still cleared
		// below.
		if(dataInfoList.size() == 0){
			rlListEmpty.setVisibility(View.VISIBLE);
		} else {
			rlListEmpty.setVisibility(View.GONE);
		}
		
		data.clear();
		for(int i=0; i<dataInfoList.size(); i++){
			TxtWabookInfo info = dataInfoList.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", info.getIcon());
			map.put("title", info.getTitle());
			map.put("sub_title", info.getQuesBriefText());
			// Keeps the first 16 characters, e.g. "2000-01-01 12:34:56" becomes "2000-01-01
			// 12:34"; a shorter value makes substring throw.
			map.put("time", info.getInsertTime().substring(0, 16));
			map.put("cmd", info.getCmd());
			map.put("action", info.getAction());
			map.put("parameter", info.getActionParameter());
			data.add(map);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reuses the refresh button's click path, so the cache is dropped and the list reloads.
		if(requestCode == 1 && resultCode == 1) {
			btnRefresh.performClick();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// Deleting the cache entry first means the next launch will not show the stale files.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			
			//加载数据
			if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				// cancel(false) lets doInBackground finish, but onPostExecute is then skipped and
				// onCancelled restores the button instead.
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		}
	}
	
	@Override
	public void finish() {
		// Pairs with addActivity in onCreate so the activity leaves the shared registry.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	// 页面分析相关开始
	@Override
	protected void onResume() {
		super.onResume();
		// The same page name is used in onPageStart and onPageEnd so the statistics service can
		// pair the two calls.
		StatService.onPageStart(this, "错题本-错题本列表");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "错题本-错题本列表");
	}
	// 页面分析相关结束
	
	@Override
	protected void onDestroy() {
		// Stops a running load from updating views after destruction; its onPostExecute checks
		// isCancelled.
		if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(false);
		}
		super.onDestroy();
	}
	
	/**
	 * 错题本列表的数据适配器类 
	 */
	private class ListAdapter extends BaseAdapter implements ImageDownloader.OnDownloadCompleteListener{

		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, Object>> mItemList;
		
		private ImageDownloader imageDownloader;
		
		@SuppressWarnings("rawtypes")
		public ListAdapter(ArrayList<HashMap<String, Object>> itemList){
			mItemList = itemList;
			mInflater = LayoutInflater.from(TxtWabookListActivity.this);
			
			imageDownloader = new ImageDownloader(TxtWabookListActivity.this);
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
		
		/**
		 * Reuses a recycled row view through the ViewHolder stored in its tag, so findViewById
		 * runs only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.txt_wabook_list_activity_item, parent, false);
				
				vh = new ViewHolder();
				vh.imgIcon = (ImageView)convertView.findViewById(R.id.imgIcon);
				vh.txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				vh.txtSubTitle = (TextView)convertView.findViewById(R.id.txtSubTitle);
				vh.txtTime = (TextView)convertView.findViewById(R.id.txtTime);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			String sUrl = (String)mItemList.get(position).get("icon");
			// With an empty URL the icon is left untouched, so a recycled row keeps its previous
			// image.
			if(!sUrl.equals("")) {
				// The URL tag is how onDownloadComplete finds this ImageView later.
				vh.imgIcon.setTag(sUrl);
				Drawable drawable = imageDownloader.getImageDrawable(sUrl);
				vh.imgIcon.setImageDrawable(drawable);
			}
			
			String txtItemTitle = mItemList.get(position).get("title").toString();
			// Fields go through Html.fromHtml so any markup in the CSV text renders as styled
			// text.
			vh.txtTitle.setText(Html.fromHtml(txtItemTitle));
			String txtSubTitle = mItemList.get(position).get("sub_title").toString();
			vh.txtSubTitle.setText(Html.fromHtml(txtSubTitle));
			String txtTime = mItemList.get(position).get("time").toString();
			vh.txtTime.setText(Html.fromHtml(txtTime));
			
			return convertView;
		}

		@Override
		public void onDownloadComplete(String url, Drawable drawable) {
			// Searches the rows for an ImageView tagged with the finished URL; getChildAt returns
			// null past the attached children, hence the null check.
			for(int i=0; i<listWabook.getCount(); i++){
				View itemview = listWabook.getChildAt(i);
				if(itemview != null){
					View imageView = itemview.findViewWithTag(url);
					if(imageView != null){
						((ImageView)imageView).setImageDrawable(drawable);
					}
				}
			}
		}
		
		private class ViewHolder   
        {   
            private ImageView imgIcon;
            private TextView txtTitle;
            private TextView txtSubTitle;
            private TextView txtTime;
        }  
	}
	
	/**
	 * 加载列表数据的异步任务类
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {
		
		@Override
		protected void onPreExecute(){
			// Disables the button and swaps in the loading animation so refresh cannot be tapped
			// again while loading.
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {
			// Fields are reset here so a failed or skipped download leaves bDownloadResult false.
			bCacheFile = false;
			bDownloadResult = false;
			
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(TxtWabookListActivity.this, request.getTransCode(), request.getAction());
			// With no service URL no request is sent, sResponse stays "" and parsing follows as
			// usual.
			if(!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(TxtWabookListActivity.this, sServiceUrl, request.toXMLString(TxtWabookListActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if(baseRresponse != null) {
					// A non-empty redirect URL is saved for this trans code and action, then the
					// request is posted once more to the new URL.
					if(!baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(TxtWabookListActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
						
						sResponse = NetworkUtil.getPostResponse(TxtWabookListActivity.this, sServiceUrl, request.toXMLString(TxtWabookListActivity.this));
					}
				}
			}
			
			if(isCancelled()){
				return false;
			}
			
			response = XMLHandlerUtil.getUIShowResponse(sResponse);
			if(response != null){
				// An empty general CSV URL skips all downloads, so the task returns false.
				if(!response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			}
			
			if(isCancelled()){
				return false;
			}
			
			// CSV parsing happens here in the background so that onPostExecute only binds the
			// data.
			if(bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
		        templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
		        if(sTemplateDataPath.split("\\|").length > 0){
		        	dataInfoList = NorbemexFileUtil.readTxtWabookListInfo(sTemplateDataPath.split("\\|")[0]);
		        }
			}
			
			return bDownloadResult;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Skips all UI work for a cancelled task; onCancelled handles the button instead.
			if(isCancelled()) {
				return;
			}
			
			if(response != null){
				if(!response.getPopMsg().equals("")){
					Toast.makeText(TxtWabookListActivity.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			
			//重新加载显示
			if(adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
			
			if(result) {
				
				//加载概要信息
				loadGeneralInfo();
				//加载模板属性信息
				loadTemplateAttrInfo();
				//加载页面数据
				loadDataInfo(); 
			}else{
				// Shown for any failure: no service URL, no response, a missing general CSV or a
				// failed download.
				Toast.makeText(TxtWabookListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected void onCancelled() {
			// Restores the refresh button the same way onPostExecute does, because onPostExecute
			// does not run after cancel.
			if(adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}
}
