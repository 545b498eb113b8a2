/*
 * Shows the detail screen for one training exam. The request is built from the intent's cmd,
 * action and parameter extras and looked up in a SQLite-backed cache; if its CSV files exist on
 * disk they are rendered at once. A LoadingTask then always runs in the background: it either
 * confirms the cached files or posts the request to the service, follows any redirect URL, and
 * downloads the general, template-attribute and template-data CSVs. On success the general CSV
 * sets the cache duration, and the template-attribute CSV fills the icon, titles, description and
 * exam uid shown in lyContent. The start button opens ExamActivity with that exam uid, and the
 * refresh button drops the cache and reloads.
 */
package com.norbemex.wisdom.study.learning.txt.train;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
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
import java.util.UUID;

public class TrainExamDetail extends Activity implements View.OnClickListener,ImageDownloader.OnDownloadCompleteListener{

	private ImageButton btnRefresh;
	private LinearLayout lyContent;
	//下载图片控件
	private ImageDownloader imageDownloader;
	private ImageView imgTrainExamIcon;
	private TextView txtTrainExamTitle;
	private TextView txtTrainExamSubTitle;
	private TextView txtTrainExamInfo;
	private Button btnStartText;
	
	private AnimationDrawable adLoading;
	
	//加载功能名称
	private String sCommand;
	private String sAction;
	private String sParameter;
	
	/**
	 * Set in LoadingTask's background step and returned as its result; true only when the cached
	 * files were all found or downloadCsvFile reported every download as successful.
	 */
	private boolean bDownloadResult = false;
	/**
	 * True once the current files came from the cache or their cache duration has been stored;
	 * loadGeneralInfo checks it so cacheRequestTemp runs at most once per loading run, and
	 * doInBackground resets it to false.
	 */
	private boolean bCacheFile;
	private int nCacheDuration;	//缓存时长，单位为s
	
	private UIShowRequest request;
	private UIShowResponse response;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private String sGeneralPath = "";
	/**
	 * sTemplateDataPath holds several file paths joined by "|"; it is split again with the regex
	 * "\\|" because String.split takes a regex.
	 */
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	/**
	 * Filled from the exam_uid row of the template-attribute CSV and passed to ExamActivity; it
	 * stays empty until that row has been read.
	 */
	private String sExamUid = "";
	
	/**
	 * Kept so that refresh and onDestroy can cancel a running load before a new one starts or the
	 * activity goes away.
	 */
	private LoadingTask loadingTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this activity with ActivityUtil; the overridden finish() removes it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_exam_detail_activity);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		btnStartText = (Button)findViewById(R.id.btnStartText);
		btnStartText.setOnClickListener(this);
		btnStartText.setEnabled(true);
		lyContent = (LinearLayout)findViewById(R.id.lyContent);
		btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		
		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(TrainExamDetail.this);
		imgTrainExamIcon = (ImageView)findViewById(R.id.imgTrainExamIcon);
		txtTrainExamTitle = (TextView)findViewById(R.id.txtTrainExamTitle);
		txtTrainExamSubTitle = (TextView)findViewById(R.id.txtTrainExamSubTitle);
		txtTrainExamInfo = (TextView)findViewById(R.id.txtTrainExamInfo);
		
		sCommand = this.getIntent().getStringExtra("cmd");
		sAction = this.getIntent().getStringExtra("action");
		sParameter = this.getIntent().getStringExtra("parameter");
		
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		
		// Cached content is rendered before the network task starts, so a cached page appears
		// immediately and the task then refreshes it.
		showCacheContent();
	}
	
	private void showCacheContent(){
		// The CSVs are read only when the database has an entry and every file it lists still
		// exists; otherwise lyContent stays hidden until LoadingTask finishes.
		if(SQLiteDBUtil.getInstance(this).requestAlreadyCache(request,false,false)){
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			if(NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				int length = sTemplateDataPath.split("\\|").length;
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
				lyContent.setVisibility(View.VISIBLE);
			}
		}
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	private boolean downloadCsvFile(){
		// One random UUID names every file of this download, e.g. general_<uid>.csv,
		// template_attr_<uid>.csv and, for two data files, template_data_<uid>1.csv and
		// template_data_<uid>2.csv joined by "|" into sTemplateDataPath.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for(int i = 0;i < response.getTemplateDataCsvList().size();i++){
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if(i < response.getTemplateDataCsvList().size() - 1){
				sTemplateDataPath += "|";
			}
		}
		boolean bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		boolean bTemplateDataResult = true;
		// Stops at the first failed data file, so the later data files are not fetched and the
		// method returns false.
		for(int i = 0;i < response.getTemplateDataCsvList().size();i++){
			if(!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])){
				bTemplateDataResult = false;
				break;
			}
		}
		// The paths are recorded under the UUID with the current time and nCacheDuration; the
		// returned value alone tells the caller whether every file arrived.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	private void loadGeneralInfo(){
		GeneralCsvInfo generalCsvInfo;
		// Defaults to 14 days in seconds (1,209,600) when the CSV has no 缓存时长 value.
		nCacheDuration = 14 * 24 * 60 * 60;
		String sCacheDuration = "";
		String sDurationUnit = "";
		for(int i = 0;i < generalList.size();i++){
			generalCsvInfo = generalList.get(i);
			if(generalCsvInfo.getKey().equals("缓存时长")){
				sCacheDuration = generalCsvInfo.getValue();
			}else if(generalCsvInfo.getKey().equals("时长单位")){
				sDurationUnit = generalCsvInfo.getValue();
			}
		}
		// Example: 缓存时长 = 3 with 时长单位 = 天 gives 3 * 86400 = 259,200 seconds; any other unit keeps
		// the number as seconds. Integer.parseInt throws NumberFormatException on a non-numeric
		// value, and nothing here catches it.
		if(!sCacheDuration.equals("")){
			// Skipped when the files came from the cache, so cacheRequestTemp is not called again
			// for an existing entry.
			if(!bCacheFile){
				nCacheDuration = Integer.parseInt(sCacheDuration);
				if(sDurationUnit.equals("天")){
					nCacheDuration = 24 * 60 * 60 * nCacheDuration;
				}
				bCacheFile = true;
				SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
			}
		}
	}
	
	private void loadTemplateAttrInfo(){
		TemplateAttrCsvInfo templateAttrCsvInfo;
		for(int i = 0;i < templateAttrList.size();i++){
			templateAttrCsvInfo = templateAttrList.get(i);
			if(templateAttrCsvInfo.getKey().equals("标题")){
			}else if(templateAttrCsvInfo.getKey().equals("课程图标")){
				String sUrl = templateAttrCsvInfo.getValue();
				// An empty URL falls back to the bundled icon.
				if(sUrl.equals("")){
					imgTrainExamIcon.setImageResource(R.drawable.train_detail_icon);
				}else{
					// The URL is stored as the view's tag so that onDownloadComplete can tell
					// whether a finished download still belongs to this view.
					imgTrainExamIcon.setTag(sUrl);
					Drawable drawable = imageDownloader.getImageDrawable(sUrl);
					imgTrainExamIcon.setImageDrawable(drawable);
				}
			}else if(templateAttrCsvInfo.getKey().equals("课程名称")){
				txtTrainExamTitle.setText(templateAttrCsvInfo.getValue());
			}else if(templateAttrCsvInfo.getKey().equals("测试名称")){
				txtTrainExamSubTitle.setText(templateAttrCsvInfo.getValue());
			}else if(templateAttrCsvInfo.getKey().equals("文字描述")){
				// The description text is rendered as HTML.
				txtTrainExamInfo.setText(Html.fromHtml(templateAttrCsvInfo.getValue()));
			}else if(templateAttrCsvInfo.getKey().equals("exam_uid")){
				sExamUid = templateAttrCsvInfo.getValue();
			}
		}
	}
	
	private void loadDataInfo(){
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:{
			finish();
			break;
		}
		case R.id.btnRefresh:{
			// Deleting the cache entry first makes the next background run miss the cache and
			// fetch from the service.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			if(loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING){
				// cancel(false) does not interrupt the thread; the old task's isCancelled checks
				// make it return early, and onCancelled runs instead of onPostExecute.
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		}
		case R.id.btnStartText:{
			Intent intent = new Intent(this,ExamActivity.class);
			intent.putExtra("exam_uid", sExamUid);
			// Request code 1 is the one matched in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1){
			// A result of 1 from ExamActivity is passed on to this activity's caller, and this
			// screen closes too.
			if(resultCode == 1){
				setResult(1);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void finish() {
		// Unregisters from ActivityUtil on every finish path, matching addActivity in onCreate.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one in onPause so the statistics service can pair the start
		// and the end.
		StatService.onPageStart(this,"同步课室-测试详情");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this,"同步课室-测试详情");
	}
	
	@Override
	protected void onDestroy() {
		if(loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING){
			loadingTask.cancel(false);
		}
		super.onDestroy();
	}
	
	private class LoadingTask extends AsyncTask<Object, Object, Boolean>{
		@Override
		protected void onPreExecute() {
			// Swaps the refresh icon for a loading animation and disables the button during the
			// load; adLoading keeps the animation so onPostExecute or onCancelled can stop it.
			if(!isCancelled()){
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable)btnRefresh.getBackground();
				adLoading.start();
			}
		}
		@Override
		protected Boolean doInBackground(Object... params) {			
			// Both flags start false on each run; loadGeneralInfo later relies on bCacheFile being
			// false to store a fresh download's duration.
			bCacheFile = false;
			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			// Cache miss: the request is posted to the service URL stored for this transaction
			// code and action.
			if(!SQLiteDBUtil.getInstance(TrainExamDetail.this).requestAlreadyCache(request,false,true)){
				String sResponse = ""; 
				String sServiceUrl = NetworkUtil.getServiceUrl(TrainExamDetail.this,request.getTransCode(),request.getAction());
				// With no stored URL, sResponse stays empty and is still handed to the parser.
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(TrainExamDetail.this, sServiceUrl, request.toXMLString(TrainExamDetail.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// When the service answers with a redirect URL, that URL is saved as the new
					// service URL for this code and action, and the same XML is posted again.
					if(baseRresponse!=null && !baseRresponse.getRedirectUrl().equals("")){
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(TrainExamDetail.this,request.getTransCode(),request.getAction(),sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(TrainExamDetail.this, sServiceUrl, request.toXMLString(TrainExamDetail.this));
					}
				}
				// Checked after the slow network calls, so a cancelled task neither parses the
				// response nor downloads files.
				if(isCancelled()){
					return false;
				}else{
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					// Files are downloaded only when the response names a general CSV.
					if(response != null && !response.getGeneralCsv().equals("")){
						bDownloadResult = downloadCsvFile();
					}
				}
			}else{
				if(isCancelled()){
					return false;
				}else{
					sGeneralPath = SQLiteDBUtil.getInstance(TrainExamDetail.this).getGeneralPath(request);
					sTemplateAttrPath = SQLiteDBUtil.getInstance(TrainExamDetail.this).getTemplateAttrPath(request);
					sTemplateDataPath = SQLiteDBUtil.getInstance(TrainExamDetail.this).getTemplateDataPath(request);
					// A cache hit is accepted only if both CSVs exist and every path in the
					// |-joined data list exists; otherwise the entry is deleted and the page is
					// fetched as on a miss.
					if(NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
						bDownloadResult = true;
						// Marks the data as cached so loadGeneralInfo does not store the duration
						// again.
						bCacheFile = true;
					}else{
						SQLiteDBUtil.getInstance(TrainExamDetail.this).delRequestCache(request);
						String sResponse = ""; 
						String sServiceUrl = NetworkUtil.getServiceUrl(TrainExamDetail.this,request.getTransCode(),request.getAction());
						if (!sServiceUrl.equals("")) {
							sResponse = NetworkUtil.getPostResponse(TrainExamDetail.this, sServiceUrl, request.toXMLString(TrainExamDetail.this));
							BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
							if(baseRresponse!=null && !baseRresponse.getRedirectUrl().equals("")){
								sServiceUrl = baseRresponse.getRedirectUrl();
								NetworkUtil.setServiceUrl(TrainExamDetail.this,request.getTransCode(),request.getAction(),sServiceUrl);
								sResponse = NetworkUtil.getPostResponse(TrainExamDetail.this, sServiceUrl, request.toXMLString(TrainExamDetail.this));
							}
						}
						if(isCancelled()){
							return false;
						}else{
							response = XMLHandlerUtil.getUIShowResponse(sResponse);
							if(response != null && !response.getGeneralCsv().equals("")){
								bDownloadResult = downloadCsvFile();
							}
						}
					}
				}
			}
			if(isCancelled()){
				return false;
			}else{
				// The CSVs are parsed here, off the UI thread; onPostExecute only binds the parsed
				// lists to views.
				if(bDownloadResult){
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
					int length = sTemplateDataPath.split("\\|").length;
				}
				return bDownloadResult;
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(!isCancelled()){
				// A server pop-up message is shown even when loading failed.
				if(response != null && !response.getPopMsg().equals("")){
					Toast.makeText(TrainExamDetail.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				// A non-null adLoading means the animation is still running; clearing it ensures
				// the button is restored only once.
				if(adLoading != null){
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				if(result){
					// A true result means generalList and templateAttrList were just read in
					// doInBackground.
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
					lyContent.setVisibility(View.VISIBLE);
				}else{
					Toast.makeText(TrainExamDetail.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		@Override
		protected void onCancelled() {
			// A cancelled task skips onPostExecute, so the refresh button is restored here
			// instead.
			if(adLoading != null){
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}

	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		// The image is applied only if the view's tag still holds this URL, so a late download for
		// an earlier URL cannot replace a newer icon.
		if(imgTrainExamIcon.getTag() != null && imgTrainExamIcon.getTag().equals(url)){
			imgTrainExamIcon.setImageDrawable(drawable);
		}
	}
	
}
