/*
 * Shows a grouped list of exchangeable products built from CSV files that a server response points
 * to; the files are cached on disk and their paths are kept in a SQLite-backed cache keyed by the
 * request. On create, showCacheContent draws any complete cached set at once and then starts
 * ExchangeRuleQueryTask in every case. The task reuses cached files when they all exist, or posts
 * the ui_show request (following one redirect), downloads the CSVs under a fresh UUID and parses
 * them in the background. onPostExecute then runs loadGeneralInfo, which may record a cache
 * duration, and loadRuleDataInfo, which rebuilds the list views. The path, list, flag and response
 * fields are shared by the UI thread and the task's background thread; tapping a priced item opens
 * ExchangeDetail.
 */
package com.norbemex.wisdom.study.campaign.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.ExchangeRuleCsvInfo;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.NorbemexListView;
import com.norbemex.wisdom.study.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 兑换专区
 */
public class ExchangeZone extends Activity implements View.OnClickListener {
	
	/**
	 * Built once in onCreate and used as the key for every cache lookup, store and delete below,
	 * as well as the body of each post.
	 */
	private UIShowRequest request;			// 客户端请求对象
	/**
	 * Written only when the task goes to the network; a run that reuses cached files leaves the
	 * previous value, which onPostExecute still reads for its pop-up message.
	 */
	private UIShowResponse response;			// 服务器端返回对象
	
	/**
	 * Becomes the task's result: true when all CSV downloads succeeded or all cached files were
	 * found.
	 */
	private boolean bDownloadResult;					// 文件下载结果
	/**
	 * When true, loadGeneralInfo does not record a cache duration again, so data read from cache
	 * does not re-register its lifetime.
	 */
	private boolean bCacheFile;						// 文件缓存
	/**
	 * Value passed to cacheRequestTemp; a count given in days is converted by multiplying by
	 * 24*60*60.
	 */
	private int nCacheDuration;						// 缓存时长
	/**
	 * Only this one task is tracked; it is cancelled before being replaced and in onDestroy.
	 */
	private ExchangeRuleQueryTask queryTask;			// 查询数据异步任务

	private ImageButton btnBack;
	private ImageButton btnRefresh;					// 刷新按钮
	
	/**
	 * Set only when the refresh button shows the spinner, i.e. when content was already visible as
	 * the task started.
	 */
	private AnimationDrawable adLoading;				// 加载动画效果
	
	/**
	 * Exactly one of the loading view, error view and svContent is made visible at a time.
	 */
	private View vCommonLoad;						// 公共加载部分
	private View vCommonError;					// 公共错误部分
	private Button btnReload;						// 重新加载按钮
	
	private ScrollView svContent;
	private LinearLayout lyContent;
	
	private DialogUtil.TipDialog tipDialog;					// 提示对话框
	
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Holds one or more data CSV paths joined by "|"; only the first path is ever read as rule
	 * data.
	 */
	private String sTemplateDataPath = "";
	
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<ExchangeRuleCsvInfo> ruleDataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers with ActivityUtil; the overridden finish removes the entry again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_zone);
		
		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("show_exchange_rule_list");
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		
		vCommonLoad = findViewById(R.id.vCommonLoad);
		vCommonError = findViewById(R.id.vCommonError);
		btnReload = (Button) vCommonError.findViewById(R.id.btnReload);
		btnReload.setOnClickListener(this);
		
		svContent = (ScrollView) findViewById(R.id.svContent);
		lyContent = (LinearLayout) findViewById(R.id.lyContent);
		
		// Starts in the loading state until cached content or the task's result replaces it.
		vCommonLoad.setVisibility(View.VISIBLE);
		vCommonError.setVisibility(View.GONE);
		svContent.setVisibility(View.GONE);
		
		// Shows the server's pop-up message; OK only closes it.
		tipDialog = new DialogUtil.TipDialog(this);
		tipDialog.setOkClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		
		showCacheContent();
	}
	
	/**
	 * 加载缓存数据
	 * 已缓存，直接加载
	 * 未缓存，加载成功后缓存
	 */
	private void showCacheContent(){
		// The task checks the same request with a different third flag, so both checks can
		// disagree.
		if(SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)){
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			// If any cached file is missing nothing is drawn here and the loading view stays; the
			// task below re-checks and downloads again.
			if(!NorbemexFileUtil.fileIsExists(sGeneralPath)
					|| !NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					|| sTemplateDataPath.equals("")
					|| !NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
			}else{
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				if(sTemplateDataPath.split("\\|").length > 0){
					ruleDataList = NorbemexFileUtil.readExchangeRuleCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
				// Set before loadGeneralInfo so that a cache hit does not store a new duration.
				bCacheFile = true;
				loadGeneralInfo();
				loadRuleDataInfo();
				vCommonLoad.setVisibility(View.GONE);
				vCommonError.setVisibility(View.GONE);
				svContent.setVisibility(View.VISIBLE);
			}
		}
		
		// Runs even after a cache hit; because svContent is then visible, the task shows only the
		// small refresh spinner.
		queryTask = new ExchangeRuleQueryTask();
		queryTask.execute();
	}
	
	/**
	 * 数据查询、下载
	 */
	private class ExchangeRuleQueryTask extends AsyncTask<Object, Object, Boolean>{

		@Override
		protected void onPreExecute() {
			// A task cancelled before it starts leaves the refresh button untouched.
			if(isCancelled()){
				return;
			}
			
			btnRefresh.setEnabled(false);
			// The spinner is only needed when content is shown, since otherwise the full-page
			// loading view already covers the screen.
			if(svContent.getVisibility() == View.VISIBLE){
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			
			// Both flags are reset so a run never inherits the outcome of the previous one.
			bCacheFile = false;
			bDownloadResult = false;
			
			if(!SQLiteDBUtil.getInstance(ExchangeZone.this).requestAlreadyCache(request, false, true)){
				String sResponse = "";
				
				// With no service URL nothing is posted and sResponse stays empty.
				String sServiceUrl = NetworkUtil.getServiceUrl(ExchangeZone.this, request.getTransCode(), request.getAction());
				
				if(!sServiceUrl.equals("")){
					sResponse = NetworkUtil.getPostResponse(ExchangeZone.this, sServiceUrl, request.toXMLString(ExchangeZone.this));
					// A redirect URL is saved for this transaction code and action so later runs
					// go straight there, and the request is posted once more; only one redirect is
					// followed.
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					if(baseRresponse != null
							&& !baseRresponse.getRedirectUrl().equals("")){
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(ExchangeZone.this, request.getTransCode(), request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(ExchangeZone.this, sServiceUrl, request.toXMLString(ExchangeZone.this));
					}
				}
				
				// Checked after the blocking post so a cancelled run neither parses nor downloads.
				if(isCancelled()){
					return false;
				}
				
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// Files are downloaded only when the response names a general CSV; otherwise
				// bDownloadResult stays false and the failure branch of onPostExecute runs.
				if(response != null
						&& !response.getGeneralCsv().equals("")){
					bDownloadResult = downloadCsvFile();
				}
			}else{
				if(isCancelled()){
					return false;
				}
				
				// The cache entry exists, so its paths are loaded and each file is checked before
				// use.
				sGeneralPath = SQLiteDBUtil.getInstance(ExchangeZone.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(ExchangeZone.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(ExchangeZone.this).getTemplateDataPath(request);
				if(!NorbemexFileUtil.fileIsExists(sGeneralPath)
						|| !NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						|| sTemplateDataPath.equals("")
						|| !NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
					// A stale entry whose files are gone is deleted before the same
					// post-and-download sequence as above.
					SQLiteDBUtil.getInstance(ExchangeZone.this).delRequestCache(request);
					
					String sResponse = "";
					
					String sServiceUrl = NetworkUtil.getServiceUrl(ExchangeZone.this, request.getTransCode(), request.getAction());
					
					if(!sServiceUrl.equals("")){
						sResponse = NetworkUtil.getPostResponse(ExchangeZone.this, sServiceUrl, request.toXMLString(ExchangeZone.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if(baseRresponse != null
								&& !baseRresponse.getRedirectUrl().equals("")){
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(ExchangeZone.this, request.getTransCode(), request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(ExchangeZone.this, sServiceUrl, request.toXMLString(ExchangeZone.this));
						}
					}
					
					if(isCancelled()){
						return false;
					}
					
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if(response != null
							&& !response.getGeneralCsv().equals("")){
						bDownloadResult = downloadCsvFile();
					}
				}else{
					// bCacheFile is also set so loadGeneralInfo will not record the duration
					// again.
					bDownloadResult = true;
					bCacheFile = true;
				}
			}
			
			if(isCancelled()){
				return false;
			}
			
			// CSV parsing is done here, off the UI thread, so onPostExecute only builds views.
			if(bDownloadResult){
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				if(sTemplateDataPath.split("\\|").length > 0){
					ruleDataList = NorbemexFileUtil.readExchangeRuleCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
			}
			
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(isCancelled()){
				return;
			}
			
			// The message is shown whether or not the run succeeded.
			if(response != null
					&& !response.getPopMsg().equals("")){
				tipDialog.setTitle("温馨提示");
				tipDialog.setMessage(response.getPopMsg());
				tipDialog.show();
			}
			
			// The refresh button is restored to its normal drawables and re-enabled in every
			// outcome.
			if(adLoading != null){
				adLoading.stop();
				adLoading = null;
			}
			btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
			btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
			btnRefresh.setEnabled(true);
			
			if(result){
				loadGeneralInfo();
				// An empty list makes loadRuleDataInfo clear the content and add nothing.
				if(ruleDataList == null){
					ruleDataList = new ArrayList<ExchangeRuleCsvInfo>();
				}
				loadRuleDataInfo();
				vCommonLoad.setVisibility(View.GONE);
				vCommonError.setVisibility(View.GONE);
				svContent.setVisibility(View.VISIBLE);
			}else{
				// On failure, content already shown from cache stays; the error page appears only
				// when nothing is shown.
				if(svContent.getVisibility() != View.VISIBLE){
					vCommonLoad.setVisibility(View.GONE);
					vCommonError.setVisibility(View.VISIBLE);
					svContent.setVisibility(View.GONE);
				}
			}
		}
		
	}

	/**
	 * 下载Csv文件
	 */
	private boolean downloadCsvFile() {
		boolean bResult = false;
		// One UUID is shared by all file names of a download set and is also the key passed to
		// addRequestTemp.
		String sUUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		// Example: with two data CSVs the path becomes cache + "template_data_" + uuid + "1.csv|"
		// + cache + "template_data_" + uuid + "2.csv", with the index appended straight after the
		// UUID and starting at 1.
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		
		for(int i = 0; i < response.getTemplateDataCsvList().size(); i++){
			sTemplateDataFileNames[i] = "template_data_" + sUUID + (i+1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			// The separator is added only between entries, so there is no trailing "|".
			if(i < response.getTemplateDataCsvList().size() - 1){
				sTemplateDataPath += "|";
			}
		}
		
		// The general and attribute files are each downloaded whatever the other returns; the data
		// loop below stops at its first failure.
		boolean bGeneratFileResult = NetworkUtil.downloadFile(this, 
				response.getGeneralCsv(), 
				ConstantUtil.getUiShowCsvCachePath(this), 
				sGeneralFileName);
		boolean bTemplateAttrFileResult = NetworkUtil.downloadFile(this, 
				response.getTemplateAttrCsv(), 
				ConstantUtil.getUiShowCsvCachePath(this), 
				sTemplateAttrFileName);
		boolean bTemplateDataFileResult = true;
		for(int i = 0; i < response.getTemplateDataCsvList().size(); i++){
			boolean bSingleResult = NetworkUtil.downloadFile(this, 
					response.getTemplateDataCsvList().get(i), 
					ConstantUtil.getUiShowCsvCachePath(this), 
					sTemplateDataFileNames[i]);
			if(!bSingleResult){
				bTemplateDataFileResult = false;
				break;
			}
		}
		
		// The record is stored whatever the downloads returned; loadGeneralInfo later supplies the
		// duration through cacheRequestTemp.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUUID, request, 
				sGeneralPath, 
				sTemplateAttrPath, 
				sTemplateDataPath, 
				DateTimeUtil.getNowTime(), 0);
		
		bResult = bGeneratFileResult && bTemplateAttrFileResult && bTemplateDataFileResult;
		
		return bResult;
	}
	
	/**
	 * 读取GeneralCsv数据
	 */
	private void loadGeneralInfo() {
		// Default kept in the field; cacheRequestTemp is only called when the general CSV supplies
		// a duration.
		nCacheDuration = 1209600;
		String sCacheDuration = "";
		String sDurationUnit = "";
		// Every row is scanned, so a later row with the same key overrides an earlier one.
		for(int i = 0; i < generalList.size(); i++){
			GeneralCsvInfo generalInfo = generalList.get(i);
			if(generalInfo.getKey().equals("缓存时长")){
				sCacheDuration = generalInfo.getValue();
			}else if(generalInfo.getKey().equals("时长单位")){
				sDurationUnit = generalInfo.getValue();
			}
		}
		// Example: value "3" with unit "天" gives 3*24*60*60 = 259200; any other unit passes the
		// number unchanged. A non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		if(!sCacheDuration.equals("")
				&& !bCacheFile){
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if(sDurationUnit.equals("天")){
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			
			// Marks the duration as recorded so a second call does not store it again.
			bCacheFile = true;
			
			SQLiteDBUtil.getInstance(ExchangeZone.this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	/**
	 * 加载TempalteDataCsv数据
	 */
	private void loadRuleDataInfo(){
		
		// itemList and slvView hold the group being built until the next group starts or the last
		// row is reached.
		ArrayList<HashMap<String, Object>> itemList = null;
		NorbemexListView slvView = null;
		
		// Views are rebuilt from scratch because this runs once for cached data and again after
		// the task.
		lyContent.removeAllViews();
		
		for(int i = 0; i < ruleDataList.size(); i++){
			ExchangeRuleCsvInfo ruInfo = ruleDataList.get(i);
			// A row opens a new list when it is the first row or has a non-empty group. Example:
			// groups "A","","-","" give a list titled A with two rows, then an untitled list with
			// two rows, since "-" starts a list without a title.
			if(i == 0 || !ruInfo.getGroup().equals("")){
				// The finished previous group gets its adapter and click listener before a new
				// list is added.
				if(slvView != null){
					NorbemexListViewAdapter slvAdapter = new NorbemexListViewAdapter(this, slvView, itemList);
					slvView.setAdapter(slvAdapter);
					slvView.setOnItemClickListener(new NorbemexOnItemClickListener(itemList));
				}
				
				// A titled list sits directly under its title, which carries the 14dp top margin;
				// an untitled list takes that margin itself.
				boolean bTopMargin = true;
				String sGroup = ruInfo.getGroup();
				if(!sGroup.equals("") && !sGroup.equals("-")){
					bTopMargin = false;
					TextView tvInfo = new TextView(this);
					LinearLayout.LayoutParams lpInfo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lpInfo.setMargins(NorbemexAppUtil.dpTopx(ExchangeZone.this, 14), NorbemexAppUtil.dpTopx(ExchangeZone.this, 14), NorbemexAppUtil.dpTopx(ExchangeZone.this, 14), 0);
					tvInfo.setLayoutParams(lpInfo);
					tvInfo.setTextColor(getResources().getColor(R.color.black_2A2A2A));
					tvInfo.setTextSize(15f);
					tvInfo.setText(sGroup);
					lyContent.addView(tvInfo);
				}
				
				slvView = new NorbemexListView(this);
				LinearLayout.LayoutParams lpLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if(bTopMargin){
					lpLayoutParams.setMargins(NorbemexAppUtil.dpTopx(ExchangeZone.this, 14), NorbemexAppUtil.dpTopx(ExchangeZone.this, 14), NorbemexAppUtil.dpTopx(ExchangeZone.this, 14), 0);
				}else{
					lpLayoutParams.setMargins(NorbemexAppUtil.dpTopx(ExchangeZone.this, 14), 0, NorbemexAppUtil.dpTopx(ExchangeZone.this, 14), 0);
				}
				slvView.setLayoutParams(lpLayoutParams);
				lyContent.addView(slvView);

				itemList = new ArrayList<HashMap<String, Object>>();
				
				HashMap<String, Object> mItemMap = new HashMap<String, Object>();
				// A zero price makes the row non-clickable with no arrow and no price; otherwise
				// an arrow and a red price followed by 金币 are shown.
				if(ruInfo.getExchangeYP() == 0){
					mItemMap.put("icon", ruInfo.getIcon());
					mItemMap.put("clickable", false);
					mItemMap.put("arrow", false);
				}else{
					mItemMap.put("icon", ruInfo.getIcon());
					mItemMap.put("arrow", true);
					mItemMap.put("value2", "<font color=red>" + ruInfo.getExchangeYP() + "</font>金币");
				}
				mItemMap.put("text", ruInfo.getProductName());
				// The click listener reads the row object back from this key.
				mItemMap.put("info", ruInfo);
				itemList.add(mItemMap);
			}else{
				HashMap<String, Object> mItemMap = new HashMap<String, Object>();
				if(ruInfo.getExchangeYP() == 0){
					mItemMap.put("icon", ruInfo.getIcon());
					mItemMap.put("clickable", false);
					mItemMap.put("arrow", false);
				}else{
					mItemMap.put("icon", ruInfo.getIcon());
					mItemMap.put("arrow", true);
					mItemMap.put("value2", "<font color=red>" + ruInfo.getExchangeYP() + "</font>金币");
				}
				mItemMap.put("text", ruInfo.getProductName());
				mItemMap.put("info", ruInfo);
				itemList.add(mItemMap);
			}
			
			// The last group has no following header to flush it, so it is bound here and given a
			// bottom margin.
			if(i == (ruleDataList.size() - 1)){
				if(slvView != null){
					LinearLayout.LayoutParams lpLayoutParams = (LinearLayout.LayoutParams) slvView.getLayoutParams();
					lpLayoutParams.bottomMargin = NorbemexAppUtil.dpTopx(ExchangeZone.this, 14);
					slvView.setLayoutParams(lpLayoutParams);
					NorbemexListViewAdapter slvAdapter = new NorbemexListViewAdapter(this, slvView, itemList);
					slvView.setAdapter(slvAdapter);
					slvView.setOnItemClickListener(new NorbemexOnItemClickListener(itemList));
				}
			}
		}
	}
	
	/**
	 * 兑换项单击事件
	 * 
	 * 进入兑换详情
	 *
	 */
	public class NorbemexOnItemClickListener implements NorbemexListView.OnItemClickListener{
		/**
		 * The same list object handed to that group's adapter.
		 */
		private ArrayList<HashMap<String, Object>> mItemList;
		
		public NorbemexOnItemClickListener(ArrayList<HashMap<String, Object>> mItemList) {
			super();
			this.mItemList = mItemList;
		}

		@Override
		public void onItemClick(View view, int selfPosition, int exterSelfPosition, boolean bGroupCheckOperation) {
			synchronized(mItemList){
				ExchangeRuleCsvInfo ruleInfo = null;
				try {
					// Any exception, such as an index out of range or a wrong type, leaves
					// ruleInfo null so the click is ignored.
					ruleInfo = (ExchangeRuleCsvInfo) mItemList.get(exterSelfPosition).get("info");
				} catch (Exception e) {
				}
				
				// Only priced items whose product ID is none of the four listed IDs open the
				// detail screen.
				if(ruleInfo != null
						&& ruleInfo.getExchangeYP() != 0
						&& !ruleInfo.getProductId().equals("001")
						&& !ruleInfo.getProductId().equals("002")
						&& !ruleInfo.getProductId().equals("003")
						&& !ruleInfo.getProductId().equals("004")){
					Intent intent = new Intent(ExchangeZone.this, ExchangeDetail.class);
					intent.putExtra("ExchangeRuleCsvInfo", ruleInfo);
					// Request code 0 is what onActivityResult matches.
					ExchangeZone.this.startActivityForResult(intent, 0);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnRefresh:
				// Refresh and reload act the same: show the full loading page if nothing is shown,
				// drop the cache entry, cancel a running task and start a new one, since an
				// AsyncTask can execute only once.
				if(svContent.getVisibility() != View.VISIBLE){
					vCommonLoad.setVisibility(View.VISIBLE);
					vCommonError.setVisibility(View.GONE);
					svContent.setVisibility(View.GONE);
				}
				SQLiteDBUtil.getInstance(this).delRequestCache(request);
				if(queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING){
					queryTask.cancel(true);
				}
				queryTask = new ExchangeRuleQueryTask();
				queryTask.execute();
				break;
			case R.id.btnReload:
				if(svContent.getVisibility() != View.VISIBLE){
					vCommonLoad.setVisibility(View.VISIBLE);
					vCommonError.setVisibility(View.GONE);
					svContent.setVisibility(View.GONE);
				}
				SQLiteDBUtil.getInstance(this).delRequestCache(request);
				if(queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING){
					queryTask.cancel(true);
				}
				queryTask = new ExchangeRuleQueryTask();
				queryTask.execute();
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful detail screen is reported to this activity's own caller as RESULT_OK.
		if(requestCode == 0 
				&& resultCode == RESULT_OK){
			this.setResult(RESULT_OK);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Goes through the overridden finish so the activity is unregistered.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onPostExecute from touching views after the activity is gone; true also
		// interrupts the background thread.
		if (queryTask != null
				&& queryTask.getStatus() == AsyncTask.Status.RUNNING) {
			queryTask.cancel(true);	
		}
		
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Unregisters before finishing so ActivityUtil no longer holds this activity.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

}
