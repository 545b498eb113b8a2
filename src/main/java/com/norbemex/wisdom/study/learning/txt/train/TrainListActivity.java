/*
 * Shows a list of training items built from three kinds of CSV files (general settings, template
 * attributes and template data) named by a fixed "ui_show" request. On create it shows any cached
 * copy of those files at once, then always starts LoadingTask, which either reuses the files
 * recorded in SQLite or posts the request, follows one redirect, downloads fresh CSVs and records
 * them. Each path fills generalList, templateAttrList and dataInfoList, and loadGeneralInfo,
 * loadTemplateAttrInfo and loadDataInfo then apply them to the cache duration, the title and the
 * adapter's rows. Refresh deletes the cache record and restarts the task, and tapping a row opens
 * the detail screen with that row's action and parameter.
 */
package com.norbemex.wisdom.study.learning.txt.train;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.info.TrainListDataInfo;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class TrainListActivity extends Activity implements OnClickListener {
	private ImageButton btnRefresh;	
	private TextView txtTitle;
	private NorbemexLoadCommonView loadView;
	private AnimationDrawable adLoading;
	
	private LoadingTask loadingTask;
	/**
	 * Set by the background task: true once this load's CSV files are on disk, either downloaded
	 * or found in the cache.
	 */
	private boolean bDownloadResult = false;
		
	private UIShowRequest request;
	private UIShowResponse response;
	
	private String sCommand;
	private String sAction;
	private String sParameter;
	/**
	 * Cache lifetime in seconds; loadGeneralInfo sets it and downloadCsvFile stores it with the
	 * record.
	 */
	private int nCacheDuration;
	/**
	 * True when the files came from the cache or the duration was already applied, so
	 * loadGeneralInfo does not call cacheRequestTemp a second time.
	 */
	private boolean bCacheFile;
	
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Holds one or more data CSV paths joined by "|".
	 */
	private String sTemplateDataPath = "";
	
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<TrainListDataInfo> dataInfoList;
	
	private ListView listTrain;
	private TrainListAdapter adapter;
	/**
	 * The adapter keeps this same list object, so loadDataInfo can clear and refill it and then
	 * only needs notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers the activity with the shared tracker; finish removes it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_list_activity);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.lyWabookEnter).setOnClickListener(this);
		
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		listTrain = (ListView)findViewById(R.id.listTrain);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		
		data = new ArrayList<HashMap<String, Object>>();
		adapter = new TrainListAdapter(data);
		listTrain.setAdapter(adapter);
		listTrain.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent trainDetail = new Intent(TrainListActivity.this,TrainDetailActivity.class);
				trainDetail.putExtra("cmd", sCommand);
				// arg2 is the tapped row's position; loadDataInfo puts "action" and "parameter"
				// into every row, and toString throws if either value is null.
				trainDetail.putExtra("action", ((HashMap<String, Object>) data.get(arg2)).get("action").toString());
				trainDetail.putExtra("parameter", ((HashMap<String, Object>)data.get(arg2)).get("parameter").toString());
				startActivity(trainDetail);
			}
		});
		
		// The request is fixed: one command and action with an empty parameter, used for both
		// cache lookups and server posts.
		sCommand = "ui_show";
		sAction = "txt_train_list";
		sParameter = "";
		
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		
		// The load view is tied to the refresh button and starts at 60 percent.
		loadView = new NorbemexLoadCommonView(this, btnRefresh);
		loadView.setInitialPercent(60);
		
		showCacheContent();
	}
	
	// 如果有缓存内容就显示
	private void showCacheContent(){
		if(SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)){
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			
			// The cached copy is used only if every recorded file still exists; split takes a
			// regex, so the pipe must be escaped, or it would split at every character.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath) && 
				NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && 
				!sTemplateDataPath.equals("") &&
				NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// Only the first data CSV feeds the list, even when several were recorded.
				if(sTemplateDataPath.split("\\|").length > 0)
					dataInfoList = NorbemexFileUtil.readTrainListDataInfo(sTemplateDataPath.split("\\|")[0]);
				
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
			}
		}
		
		// The task starts whether or not cached content was shown, so cached rows appear first and
		// are then replaced.
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	// 下载csv文件到本地
	private boolean downloadCsvFile(){
		// One random UUID names every file of this download, keeping new files apart from those an
		// earlier record points to.
		String sUID = UUID.randomUUID().toString();
		
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";		
		
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;	
		sTemplateDataPath = "";
		
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for(int i=0; i<response.getTemplateDataCsvList().size(); i++){
			// With two data CSVs the names are template_data_<uid>1.csv and
			// template_data_<uid>2.csv, and the path string becomes the cache path plus the first
			// name, "|", then the cache path plus the second name.
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i+1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if(i < response.getTemplateDataCsvList().size()-1) sTemplateDataPath += "|";
		}
		
		boolean bGeneralResult = true;
		boolean bTemplateAttrResult = true;
		boolean bTemplateDataResult = true;
		
		bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		// Downloads stop at the first failed data file; later ones are not fetched.
		for(int i=0; i<response.getTemplateDataCsvList().size(); i++){
			bTemplateDataResult = NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i]);
			if(bTemplateDataResult == false) break;
		}		
		
		// The record is added even when a download failed; only the return value carries the
		// failure.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
		// True only if the general, attribute and every fetched data file succeeded; with no data
		// CSVs the data flag stays true.
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	private void loadGeneralInfo(){
		// Default lifetime of 1209600 seconds, that is 14 days of 86400 seconds each.
		nCacheDuration = 1209600;
		String sCacheDuration = "";
		String sDurationUnit = "";
		for(int i=0; i<generalList.size(); i++){
			GeneralCsvInfo info = generalList.get(i);
			// Keys are matched as literal text; if a key appears in more than one row, the last
			// one wins.
			if(info.getKey().equals("缓存时长")) sCacheDuration =  info.getValue();
			else if(info.getKey().equals("时长单位")) sDurationUnit = info.getValue();
		}
		
		// Applied only when a duration is given and the files were not already cached; a value of
		// "3" with unit "天" becomes 3 * 86400 = 259200 seconds, while any other unit keeps the
		// number as is, and non-numeric text makes parseInt throw.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) nCacheDuration = nCacheDuration * 24 * 60 * 60;
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,nCacheDuration);
		}
	}
	
	private void loadTemplateAttrInfo(){
		// Every row with the title key is applied in turn, so the last one wins.
		for (TemplateAttrCsvInfo info : templateAttrList) {
			if (info.getKey().equals("标题"))
				txtTitle.setText(info.getValue());
		}
	}
	
	private void loadDataInfo(){
		// The keys put here must match those read by getView and the row click listener.
		data.clear();
		for(int i=0; i<dataInfoList.size(); i++){
			TrainListDataInfo info = dataInfoList.get(i);
			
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
		adapter.notifyDataSetChanged();
		// An empty result shows the load view's exception state; otherwise the load view is
		// hidden.
		if(data.size() == 0)
			loadView.setSourceException();
		else{
			loadView.hideView();
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// The cache record is removed before restarting, so the new task's cache lookup does
			// not reuse it.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			// cancel(false) does not interrupt the worker thread; the old task only stops at its
			// own isCancelled checks, and then onCancelled runs instead of onPostExecute.
			if (loadingTask != null && loadingTask.getStatus() == Status.RUNNING) loadingTask.cancel(false);
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		case R.id.lyWabookEnter:
			Intent txtWabook = new Intent(this, TxtWabookListActivity.class);
			startActivity(txtWabook);
			break;
		}
	}
	
	/**
	 * Runs one load: onPreExecute animates the refresh button, doInBackground fetches or reuses
	 * and parses the CSVs, and onPostExecute or onCancelled restores the button before any content
	 * is applied.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean>{
		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {				
				btnRefresh.setEnabled(false);
				// The button's background is replaced by a frame animation; adLoading keeps it so
				// the later callbacks can stop it and put back the normal drawables.
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable)btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Both flags are reset for each run, because the activity's fields are reused across
			// loads.
			bCacheFile = false;
			bDownloadResult = false;
			
			// No usable cache record: the request goes to the server.
			if(!SQLiteDBUtil.getInstance(TrainListActivity.this).requestAlreadyCache(request, false, true))
			{										
				String sResponse = "";
				String sServiceUrl = "";
				sServiceUrl = NetworkUtil.getServiceUrl(TrainListActivity.this, request.getTransCode(), request.getAction());				
				// With no service URL nothing is posted and the empty response goes straight to
				// the parser.
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(TrainListActivity.this,
							sServiceUrl, request.toXMLString(TrainListActivity.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// A non-empty redirect URL is saved for later requests and the request is sent
					// once more to it; a second redirect is not followed.
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(TrainListActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(TrainListActivity.this,
								sServiceUrl, request.toXMLString(TrainListActivity.this));
					}
				}
				
				// Checked after the slow network calls so a cancelled task skips parsing and
				// downloading.
				if (isCancelled())
					return false;
				
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// Files are downloaded only when the response names a general CSV.
				if (response != null && !response.getGeneralCsv().equals(""))
					bDownloadResult = downloadCsvFile();
			}
			else
			{
				if (isCancelled())
					return false;
				
				sGeneralPath = SQLiteDBUtil.getInstance(TrainListActivity.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(TrainListActivity.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(TrainListActivity.this).getTemplateDataPath(request);
				
				// Same check as showCacheContent; when every file exists, no download happens and
				// bCacheFile stops loadGeneralInfo from caching again.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath) && 
					NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && 
					!sTemplateDataPath.equals("") &&
					NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// The record points at missing files, so it is removed and the server is asked
					// again, as in the cache-miss branch.
					SQLiteDBUtil.getInstance(TrainListActivity.this).delRequestCache(request);										
					
					String sResponse = "";
					String sServiceUrl = "";
					sServiceUrl = NetworkUtil.getServiceUrl(TrainListActivity.this, request.getTransCode(), request.getAction());
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(TrainListActivity.this,sServiceUrl, request.toXMLString(TrainListActivity.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(TrainListActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(TrainListActivity.this, sServiceUrl, request.toXMLString(TrainListActivity.this));
						}
					}
					
					if (isCancelled())
						return false;
					
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null && !response.getGeneralCsv().equals(""))
						bDownloadResult = downloadCsvFile();
				}
			}
			
			if(isCancelled())
				return false;
			else{
				// The CSVs are parsed on the worker thread, so the UI thread only has to apply the
				// finished lists.
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
					if(sTemplateDataPath.split("\\|").length > 0)
						dataInfoList = NorbemexFileUtil.readTrainListDataInfo(sTemplateDataPath.split("\\|")[0]);
				}
				return bDownloadResult;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {						
			if (!isCancelled()) {
				// The server's popup message is shown whether or not the load succeeded.
				if (response != null && !response.getPopMsg().equals("")) 
					Toast.makeText(TrainListActivity.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				
				// adLoading is non-null only if onPreExecute started the animation, so the button
				// is restored just once.
				if(adLoading != null){
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				
				if (result) {
					loadGeneralInfo();		
					loadTemplateAttrInfo();
					loadDataInfo();
				} else {
					// On failure the old rows stay in the list, and the load view is set to its
					// exception state along with a toast.
					if(data.size() >= 1) loadView.hideView();
					loadView.setSourceException();
					Toast.makeText(TrainListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Runs on the UI thread in place of onPostExecute after cancel, so the button still
			// gets its normal state back.
			if(adLoading != null){
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}			
		}
	}
	
	/**
	 * Draws rows from the activity's shared data list and, as the image downloader's listener,
	 * puts each icon into place once it arrives.
	 */
	private class TrainListAdapter extends BaseAdapter implements OnDownloadCompleteListener {
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, Object>> mItemList;
		private ImageDownloader imageDownloader;
	
		public TrainListAdapter(ArrayList<HashMap<String, Object>> itemList) {
			mItemList = itemList;
			mInflater = LayoutInflater.from(TrainListActivity.this);
			imageDownloader = new ImageDownloader(TrainListActivity.this);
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
			// Rows have no own ids, so the position is used.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A new row view is inflated only when none is recycled; its child views are cached in
			// a ViewHolder kept as the view's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.train_list_activity_item, parent ,false);
				vh = new ViewHolder();
				vh.imgIcon = (ImageView)convertView.findViewById(R.id.imgIcon);
				vh.txtName = (TextView)convertView.findViewById(R.id.txtName);
				vh.txtSubject = (TextView)convertView.findViewById(R.id.txtSubject);
				vh.txtTrainStatus = (TextView)convertView.findViewById(R.id.txtTrainStatus);
				vh.imgStatusIcon = (ImageView)convertView.findViewById(R.id.imgStatusIcon);
				vh.txtDeadline = (TextView)convertView.findViewById(R.id.txtDeadline);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			String sUrl = (String)mItemList.get(position).get("icon");
			if(!sUrl.equals("")){
				// The icon view is tagged with its URL so onDownloadComplete can find it later
				// with findViewWithTag; whatever getImageDrawable returns now is shown until then.
				vh.imgIcon.setTag(sUrl);
				Drawable drawable = imageDownloader.getImageDrawable(sUrl);
				vh.imgIcon.setImageDrawable(drawable);
			}
			else
				vh.imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.train_list_default_icon));
			
			String txtItemTitle = mItemList.get(position).get("title").toString();
			// Title, subject, status and deadline text are all rendered as HTML.
			vh.txtName.setText(Html.fromHtml(txtItemTitle));
			
			String txtSubject = mItemList.get(position).get("course_name").toString();
			vh.txtSubject.setText(Html.fromHtml(txtSubject));
			
			String txtStatusTxt = mItemList.get(position).get("status_text").toString();
			vh.txtTrainStatus.setText(Html.fromHtml(txtStatusTxt));
			
			// Only the "training" type shows the hourglass; any other value clears the image so a
			// recycled row does not keep it.
			if(mItemList.get(position).get("status_icon_type").toString().equals("training"))
				vh.imgStatusIcon.setImageResource(R.drawable.train_list_item_sandglass);
			else vh.imgStatusIcon.setImageDrawable(null);
			
			String txtDeadline = mItemList.get(position).get("time_limit_desc").toString();
			vh.txtDeadline.setText(Html.fromHtml(txtDeadline));
			
			return convertView;
		}

		@Override
		public void onDownloadComplete(String url, Drawable drawable) {
			// getChildAt only covers views on screen and returns null past them, hence the null
			// check; every visible row tagged with this URL gets the drawable.
			for (int i = 0; i < listTrain.getCount(); i ++) {
				View itemview = listTrain.getChildAt(i);
	
				if (itemview != null) {
					View imageView = itemview.findViewWithTag(url);
					if (imageView != null)
						((ImageView) imageView).setImageDrawable(drawable);
				}
			}
		}

		private class ViewHolder {
			private ImageView imgIcon;
			private TextView txtName;
			private TextView txtSubject;
			private TextView txtTrainStatus;
			private ImageView imgStatusIcon;
			private TextView txtDeadline;
		}
	}
	
	@Override
	public void finish() {
		// Removes the activity from the tracker it joined in onCreate.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	@Override
	protected void onResume() {
		// Page-start and page-end statistics use the same page name so the two calls pair up.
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
		// Cancelling here makes the task skip its remaining steps at its next isCancelled check,
		// and onPostExecute does not run.
		if (loadingTask != null && loadingTask.getStatus() == Status.RUNNING) loadingTask.cancel(false);
		super.onDestroy();
	}	
}
