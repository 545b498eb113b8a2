/*
 * Shows a training course's detail screen. It posts a UI-show request built from the launching
 * intent's cmd, action and parameter extras, downloads the CSV files named in the reply, and fills
 * the header, a countdown and up to two exam rows from them. LoadingTask does the network and file
 * work off the main thread, then calls loadGeneralInfo, loadTemplateAttrInfo and loadDataInfo in
 * that order on the main thread; they share fields such as response, the CSV paths and the parsed
 * lists. While the countdown is positive, FinalExamCountDownTask ticks it down each second and
 * starts a fresh load when it ends.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.info.TrainDetailExamInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.StringUtil;
import com.norbemex.wisdom.study.util.ThreadUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;
import com.norbemex.wisdom.study.widget.ImageDownloader.OnDownloadCompleteListener;

import java.util.ArrayList;
import java.util.UUID;

public class TrainDetailActivity extends Activity implements OnClickListener, OnDownloadCompleteListener{
	
	private LinearLayout lyContent = null;
	private RelativeLayout ryFooterContent = null;
	private ImageView imgDivide = null;
	
	private TextView txtTitle = null;
	private ImageView imgTrainIcon = null;
	private TextView txtName = null;
	private TextView txtSubject = null;
	private TextView txtTrainStatus = null;
	private TextView txtDeadline = null;
	private TextView txtBeforeFinalExamTimeText = null;
	private TextView txtFinalExamTime = null;
	private TextView txtAfterFinalExamTimeText = null;
	private TextView txtStartTxtTime = null;
	private TextView txtTxtInfo = null;
	
	private LinearLayout lyFirstExam = null;
	private ImageView imgFirstExam = null;
	private TextView txtFirstExamName = null;
	private TextView txtFirstExamStatus = null;
	private TextView txtFirstExamCount = null;
	
	/**
	 * Copied from the first template-data row in loadDataInfo. onClick uses the action to choose
	 * between opening the exam and showing the dialog, and the dialog listeners pass the parameter
	 * on. Until a load succeeds these are empty, so tapping the row matches neither action and
	 * does nothing.
	 */
	private String sFirstExamCmd = "";
	private String sFirstExamAction = "";
	private String sFirstExamParameter = "";
	
	private LinearLayout lyFinalExam = null;
	private ImageView imgFinalExam = null;
	private TextView txtFinalExamName = null;
	private TextView txtFinalExamStatus = null;
	private TextView txtFinalExamCount = null;
	
	/**
	 * Same as the first-exam values but from the second template-data row; the dialog listeners
	 * use this parameter when the dialog's exam type is "final".
	 */
	private String sFinalExamCmd = "";
	private String sFinalExamAction = "";
	private String sFinalExamParameter = "";
	
	private ImageButton btnRefresh = null;
	private AnimationDrawable adLoading = null;
	private LoadingTask loadingTask = null;
	
	private FinalExamCountDownTask countDownTask = null;
	
	private DialogUtil.TrainTxtDialog dialog = null;
	
	/**
	 * Result of the last downloadCsvFile call; each LoadingTask resets it to false first, so a
	 * failed request cannot report an earlier success.
	 */
	private boolean bDownloadResult = false;
	private UIShowRequest request = null;
	private UIShowResponse response = null;
	private String sCommand = "";
	private String sAction = "";
	private String sParameter = "";
	/**
	 * Cache lifetime in seconds, written to the database with the request; loadGeneralInfo resets
	 * it to 14 days (1,209,600 seconds) before reading the CSV.
	 */
	private int nCacheDuration = 0;
	/**
	 * Marks that a cache duration from the CSV was already stored during this load, so
	 * loadGeneralInfo writes it at most once; LoadingTask clears it at the start of each run.
	 */
	private boolean bCacheFile = false;
	private ArrayList<GeneralCsvInfo> generalList = null;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList = null;
	private ArrayList<TrainDetailExamInfo> dataInfoList = null;
	/**
	 * Local paths of the downloaded CSVs; sTemplateDataPath holds one path per template-data file
	 * joined with "|".
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	/**
	 * Seconds left on the countdown, read from the template attributes; FinalExamCountDownTask
	 * decrements it on a worker thread while onProgressUpdate displays it.
	 */
	private int nCountDownTime = 0;
	
	private ImageDownloader imageDownloader = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered with ActivityUtil here and removed again in finish().
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_detail_activity);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		
		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		
		lyContent = (LinearLayout) findViewById(R.id.lyContent);
		ryFooterContent = (RelativeLayout) findViewById(R.id.ryFooterContent);
		imgDivide = (ImageView) findViewById(R.id.imgDivide);
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		imgTrainIcon = (ImageView) findViewById(R.id.imgTrainIcon);
		txtName = (TextView) findViewById(R.id.txtName);
		txtSubject = (TextView) findViewById(R.id.txtSubject);
		txtTrainStatus = (TextView) findViewById(R.id.txtTrainStatus);
		txtDeadline = (TextView) findViewById(R.id.txtDeadline);
		txtBeforeFinalExamTimeText = (TextView) findViewById(R.id.txtBeforeFinalExamTimeText);
		txtFinalExamTime = (TextView) findViewById(R.id.txtFinalExamTime);
		txtAfterFinalExamTimeText = (TextView) findViewById(R.id.txtAfterFinalExamTimeText);
		txtStartTxtTime = (TextView) findViewById(R.id.txtStartTxtTime);
		// Hidden here and not made visible anywhere in this class; loadTemplateAttrInfo only sets
		// its text.
		txtStartTxtTime.setVisibility(View.GONE);
		txtTxtInfo = (TextView) findViewById(R.id.txtTxtInfo);
		
		lyFirstExam = (LinearLayout) findViewById(R.id.lyFirstExam);
		lyFirstExam.setOnClickListener(this);
		imgFirstExam = (ImageView) findViewById(R.id.imgFirstExam);
		txtFirstExamName = (TextView) findViewById(R.id.txtFirstExamName);
		txtFirstExamStatus = (TextView) findViewById(R.id.txtFirstExamStatus);
		txtFirstExamCount = (TextView) findViewById(R.id.txtFirstExamCount);
		
		lyFinalExam = (LinearLayout) findViewById(R.id.lyFinalExam);
		lyFinalExam.setOnClickListener(this);
		imgFinalExam = (ImageView) findViewById(R.id.imgFinalExam);
		txtFinalExamName = (TextView) findViewById(R.id.txtFinalExamName);
		txtFinalExamStatus = (TextView) findViewById(R.id.txtFinalExamStatus);
		txtFinalExamCount = (TextView) findViewById(R.id.txtFinalExamCount);
		
		// One dialog serves both exam rows: onClick sets its exam type before showing it, and each
		// listener below reads that type to pick the final or the first exam parameter.
		dialog = new DialogUtil.TrainTxtDialog(this);
		dialog.setMyTrainResultClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrainDetailActivity.this, MyExamResult.class);
				if(dialog.getExamType().equals("final")){
					intent.putExtra("parameter", sFinalExamParameter);
				}else{
					intent.putExtra("parameter", sFirstExamParameter);
				}
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.setThemeResultClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrainDetailActivity.this, MyExamThemeResult.class);
				if(dialog.getExamType().equals("final")){
					intent.putExtra("parameter", sFinalExamParameter);
				}else{
					intent.putExtra("parameter", sFirstExamParameter);
				}
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.setTrainExplainClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(TrainDetailActivity.this, KnowledgeSummary.class);
				if(dialog.getExamType().equals("final")){
					intent.putExtra("parameter", sFinalExamParameter);
				}else{
					intent.putExtra("parameter", sFirstExamParameter);
				}
				startActivity(intent);
			}
		});
		dialog.setCancelClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Kept in fields because every LoadingTask copies them into request again before sending.
		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");
		
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		
		// Starts the first LoadingTask; content comes from a network request plus CSV downloads.
		showCacheContent();
	}
	
	/**
	 * Stores the task in loadingTask so refresh, onActivityResult and onDestroy can cancel it.
	 */
	private void showCacheContent(){
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	/**
	 * Downloads the general, template-attribute and template-data CSVs listed in response into the
	 * UI-show cache directory, using names that share one random UUID, then records the request
	 * and paths in the database. Requires response to be non-null. Example: UUID u with two data
	 * files gives general_u.csv, template_attr_u.csv, template_data_u1.csv and
	 * template_data_u2.csv, and sTemplateDataPath becomes
	 * dir/template_data_u1.csv|dir/template_data_u2.csv. Returns true only if every download
	 * succeeded.
	 */
	private boolean downloadCsvFile(){
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		this.sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		this.sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		this.sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[this.response.getTemplateDataCsvList().size()];
		for(int i = 0;i < this.response.getTemplateDataCsvList().size();i ++){
			// The 1-based index is appended directly after the UUID with no separator.
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			this.sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			// The separator goes only between entries, so there is no trailing "|"; an empty list
			// leaves the path as "".
			if(i < this.response.getTemplateDataCsvList().size() - 1){
				this.sTemplateDataPath += "|";
			}
		}
		
		boolean bGeneralResult = true;
		boolean bTemplateAttrResult = true;
		boolean bTemplateDataResult = true;
		
		bGeneralResult = NetworkUtil.downloadFile(this, this.response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this, this.response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		for(int i = 0;i < this.response.getTemplateDataCsvList().size();i ++){
			// Stops at the first failed data file, so later data files are not fetched.
			if(!NetworkUtil.downloadFile(this, this.response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])){
				bTemplateDataResult = false;
				break;
			}
		}
		// The database row is written whether or not the downloads succeeded.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), this.nCacheDuration);
		
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	/**
	 * Scans the general CSV for the cache-duration key and its unit key; a repeated key keeps its
	 * last value. If a duration was found and not yet stored in this load, it is parsed as
	 * seconds, multiplied by 86,400 when the unit is the day character, and written as the
	 * request's cache lifetime. Example: 3 with the day unit gives 259,200 seconds; 3600 with any
	 * other unit stays 3600. Without the key the 14-day default stays and the database is not
	 * touched.
	 */
	private void loadGeneralInfo(){
		this.nCacheDuration = 14 * 24 * 60 * 60;
		String sCacheDuration = "";
		String sDurationUnit = "";
		for(int i = 0;i < generalList.size();i ++){
			GeneralCsvInfo gci = generalList.get(i);
			if(gci.getKey().equals("缓存时长")){
				sCacheDuration = gci.getValue();
			}else if(gci.getKey().equals("时长单位")){
				sDurationUnit = gci.getValue();
			}
		}
		if(!sCacheDuration.equals("")){
			if(!bCacheFile){
				this.nCacheDuration = Integer.parseInt(sCacheDuration);
				if(sDurationUnit.equals("天")){
					this.nCacheDuration = this.nCacheDuration * 24 * 60 * 60;
				}
				bCacheFile = true;
				SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, this.nCacheDuration);
			}
		}
	}
	
	/**
	 * Maps each key/value row of the template-attribute CSV onto a view. Unknown keys are ignored,
	 * and a repeated key overwrites the earlier value. Text values that may carry markup go
	 * through Html.fromHtml.
	 */
	private void loadTemplateAttrInfo(){
		for(int i = 0;i < templateAttrList.size();i ++){
			TemplateAttrCsvInfo taci = templateAttrList.get(i);
			if(taci.getKey().equals("标题")){
				txtTitle.setText(taci.getValue());
			}else if(taci.getKey().equals("课程图标")){
				// An empty URL shows the bundled icon. Otherwise the URL becomes the view's tag so
				// onDownloadComplete can match it, and whatever drawable the downloader returns
				// now is shown meanwhile.
				String sUrl = taci.getValue();
				if(sUrl.equals("")){
					imgTrainIcon.setImageResource(R.drawable.train_detail_icon);
				}else{
					imgTrainIcon.setTag(sUrl);
					Drawable drawable = this.imageDownloader.getImageDrawable(sUrl);
					imgTrainIcon.setImageDrawable(drawable);
				}
			}else if(taci.getKey().equals("课程名称")){
				txtName.setText(taci.getValue());
			}else if(taci.getKey().equals("科目")){
				txtSubject.setText(taci.getValue());
			}else if(taci.getKey().equals("状态文字")){
				txtTrainStatus.setText(taci.getValue());
			}else if(taci.getKey().equals("截止时间")){
				txtDeadline.setText(taci.getValue());
			}else if(taci.getKey().equals("倒计时前的文字")){
				txtBeforeFinalExamTimeText.setText(Html.fromHtml(taci.getValue()));
			}else if(taci.getKey().equals("倒计时秒数")){
				// Formatted with StringUtil.intToTime only when positive.
				nCountDownTime = Integer.parseInt(taci.getValue());
				if(nCountDownTime > 0){
					txtFinalExamTime.setText(StringUtil.intToTime(nCountDownTime));
				}
			}else if(taci.getKey().equals("倒计时后的文字")){
				txtAfterFinalExamTimeText.setText(Html.fromHtml(taci.getValue()));
			}else if(taci.getKey().equals("开启时间文字")){
				txtStartTxtTime.setText(Html.fromHtml(taci.getValue()));
			}else if(taci.getKey().equals("课程介绍")){
				txtTxtInfo.setText(Html.fromHtml(taci.getValue()));
			}
		}
		
		// The countdown and its surrounding text appear only for a positive value. Because
		// nCountDownTime is a field, a load without the countdown key is decided by the value left
		// from earlier.
		if(nCountDownTime <= 0){
			txtFinalExamTime.setVisibility(View.GONE);
			txtBeforeFinalExamTimeText.setVisibility(View.GONE);
			txtAfterFinalExamTimeText.setVisibility(View.GONE);
		}else{
			txtFinalExamTime.setVisibility(View.VISIBLE);
			txtBeforeFinalExamTimeText.setVisibility(View.VISIBLE);
			txtAfterFinalExamTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fills the two exam rows from the first two entries of the first template-data CSV; later
	 * entries are ignored. With no entries the whole footer is hidden; with one, the second row
	 * and the divider are hidden. Each shown row's cmd, action and parameter are kept for onClick.
	 */
	private void loadDataInfo(){
		if(dataInfoList.size() > 0){
			TrainDetailExamInfo info = dataInfoList.get(0);
			
			String sUrl = info.getIcon();
			if(sUrl.equals("")){
				imgFirstExam.setImageResource(R.drawable.train_detail_icon);
			}else{
				imgFirstExam.setTag(sUrl);
				Drawable drawable = this.imageDownloader.getImageDrawable(sUrl);
				imgFirstExam.setImageDrawable(drawable);
			}
			txtFirstExamName.setText(info.getTitle());
			txtFirstExamStatus.setText(info.getStatusText());
			txtFirstExamCount.setText(info.getSubTitle());
			sFirstExamCmd = info.getCmd();
			sFirstExamAction = info.getAction();
			sFirstExamParameter = info.getActionParameter();
			
			ryFooterContent.setVisibility(View.VISIBLE);
		}else{
			ryFooterContent.setVisibility(View.GONE);
		}
		
		if(dataInfoList.size() > 1){
			TrainDetailExamInfo info = dataInfoList.get(1);
			
			String sUrl = info.getIcon();
			if(sUrl.equals("")){
				imgFinalExam.setImageResource(R.drawable.train_detail_icon);
			}else{
				imgFinalExam.setTag(sUrl);
				Drawable drawable = this.imageDownloader.getImageDrawable(sUrl);
				imgFinalExam.setImageDrawable(drawable);
			}
			txtFinalExamName.setText(info.getTitle());
			txtFinalExamStatus.setText(info.getStatusText());
			txtFinalExamCount.setText(info.getSubTitle());
			sFinalExamCmd = info.getCmd();
			sFinalExamAction = info.getAction();
			sFinalExamParameter = info.getActionParameter();
			
			lyFinalExam.setVisibility(View.VISIBLE);
			imgDivide.setVisibility(View.VISIBLE);
		}else{
			lyFinalExam.setVisibility(View.GONE);
			imgDivide.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:{
				finish();
				break;
			}
			case R.id.btnRefresh:{
				// cancel(false) does not interrupt doInBackground; the isCancelled checks inside
				// LoadingTask keep a cancelled run's results away from the views.
				if(loadingTask != null && loadingTask.getStatus() == Status.RUNNING){
					loadingTask.cancel(false);
				}
				loadingTask = new LoadingTask();
				loadingTask.execute();
				break;
			}
			case R.id.lyFirstExam:{
				// "txt_exam_enter" opens TrainExamDetail with request code 1, which
				// onActivityResult checks. The popup action opens the dialog marked "first". Any
				// other action does nothing.
				if(sFirstExamAction.equals("txt_exam_enter")){
					Intent intent = new Intent(this, TrainExamDetail.class);
					intent.putExtra("cmd", sFirstExamCmd);
					intent.putExtra("action", sFirstExamAction);
					intent.putExtra("parameter", sFirstExamParameter);
					startActivityForResult(intent, 1);
				}else if(sFirstExamAction.equals("txt_show_personal_exam_popup_menu")){
					dialog.setExamType("first");
					dialog.show();
				}
				break;
			}
			case R.id.lyFinalExam:{
				if(sFinalExamAction.equals("txt_exam_enter")){
					Intent intent = new Intent(this, TrainExamDetail.class);
					intent.putExtra("cmd", sFinalExamCmd);
					intent.putExtra("action", sFinalExamAction);
					intent.putExtra("parameter", sFinalExamParameter);
					startActivityForResult(intent, 1);
				}else if(sFinalExamAction.equals("txt_show_personal_exam_popup_menu")){
					dialog.setExamType("final");
					dialog.show();
				}
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Result code 1 from the exam screen hides the content, drops the cached request and
		// reloads. The content stays hidden until a successful load makes it visible again.
		if(requestCode == 1 && resultCode == 1){
			lyContent.setVisibility(View.GONE);
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			if(loadingTask != null && loadingTask.getStatus() == Status.RUNNING){
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end events are paired in onResume and onPause under the same page name.
		StatService.onPageStart(this, "同步课室-训练详情");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "同步课室-训练详情");
	}
	
	@Override
	protected void onDestroy(){
		// A cancelled countdown leaves its loop at the next isCancelled check, within about one
		// second.
		if(loadingTask != null && loadingTask.getStatus() == Status.RUNNING){
			loadingTask.cancel(false);
		}
		if(countDownTask != null){
			countDownTask.cancel(false);
		}
		super.onDestroy();
	}
	
	/**
	 * Counts nCountDownTime down once a second on a background thread, publishing each value
	 * before it sleeps. Example from 3: shows 3, 2 and 1, then after about three seconds the loop
	 * ends and onPostExecute starts a new load so the screen picks up the server's new state.
	 * AsyncTask skips onPostExecute for a cancelled task, so cancelling it triggers no reload.
	 */
	private class FinalExamCountDownTask extends AsyncTask<Object, Object, Object>{
		@Override
		protected Object doInBackground(Object... params) {
			while(nCountDownTime > 0 && !this.isCancelled()){
				publishProgress();
				ThreadUtil.sleep(1000);
				nCountDownTime --;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			if(loadingTask != null && loadingTask.getStatus() == Status.RUNNING){
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			super.onPostExecute(result);
		}
		@Override
		protected void onProgressUpdate(Object... values) {
			txtFinalExamTime.setText(StringUtil.intToTime(nCountDownTime));
		}
	}
	
	/**
	 * onPreExecute replaces the refresh button with a running load animation and disables it.
	 * doInBackground sends the request, follows one redirect and downloads and parses the CSVs.
	 * onPostExecute or onCancelled then restores the button.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean>{
		@Override
		protected void onPreExecute() {
			if(!this.isCancelled()){
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}
		@Override
		protected Boolean doInBackground(Object... params) {
			// Per-load flags start cleared so one load's state does not leak into the next.
			bCacheFile = false;
			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(TrainDetailActivity.this, request.getTransCode(), request.getAction());
			// With no service URL, no request is sent and the empty string is passed on to the
			// parser.
			if(!sServiceUrl.equals("")){
				sResponse = NetworkUtil.getPostResponse(TrainDetailActivity.this, sServiceUrl, request.toXMLString(TrainDetailActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// A redirect URL in the reply is saved for this transaction code and action, and
				// the request is sent once more to it; the second reply is not checked for a
				// further redirect.
				if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")){
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(TrainDetailActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(TrainDetailActivity.this, sServiceUrl, request.toXMLString(TrainDetailActivity.this));
				}
			}
			if(!this.isCancelled()){
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// Downloads only when the reply names a general CSV; otherwise bDownloadResult
				// stays false and the task reports failure.
				if(response != null && !response.getGeneralCsv().equals("")){
					bDownloadResult = downloadCsvFile();
				}
				if(!this.isCancelled()){
					if(bDownloadResult){
						generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
						templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
						// Only the first template-data file is parsed into exam rows.
						if(sTemplateDataPath.split("\\|").length > 0){
							dataInfoList = NorbemexFileUtil.readTrainDetailExamInfo(sTemplateDataPath.split("\\|")[0]);
						}
					}
					return bDownloadResult;
				}else{
					return false;
				}
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// A cancelled task leaves the views unchanged; onCancelled restores the button
			// instead.
			if(!this.isCancelled()){
				// The server's pop-up message is shown whether or not the load succeeded.
				if(response != null && !response.getPopMsg().equals("")){
					Toast.makeText(TrainDetailActivity.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				if(adLoading != null){
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				// The order matters: loadTemplateAttrInfo sets nCountDownTime, which is read just
				// after. Any earlier countdown is cancelled so only one task decrements the shared
				// counter.
				if(result){
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
					
					if(nCountDownTime > 0){
						if(countDownTask != null){
							countDownTask.cancel(false);
						}
						countDownTask = new FinalExamCountDownTask();
						countDownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					lyContent.setVisibility(View.VISIBLE);
				}else{
					Toast.makeText(TrainDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		@Override
		protected void onCancelled() {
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
		if(imgTrainIcon.getTag() != null && imgTrainIcon.getTag().equals(url)){
			imgTrainIcon.setImageDrawable(drawable);
		}else if(imgFirstExam.getTag() != null && imgFirstExam.getTag().equals(url)){
			imgFirstExam.setImageDrawable(drawable);
		}else if(imgFinalExam.getTag() != null && imgFinalExam.getTag().equals(url)){
			imgFinalExam.setImageDrawable(drawable);
		}
	}
	
}
