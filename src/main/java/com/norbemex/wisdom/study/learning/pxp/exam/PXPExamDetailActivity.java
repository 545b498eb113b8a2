/*
 * Shows an exam detail screen built from server-supplied CSV files. On create, on refresh and
 * after a qualifying return from an exam screen, a LoadingTask posts the request taken from the
 * launching intent and follows at most one redirect. It then downloads the general,
 * template-attribute and template-data CSVs into the cache folder, records them in the local
 * database and parses them off the UI thread. Back on the UI thread, the parsed lists fill the
 * header texts and icon and up to two exam entries. The action parameters of those entries later
 * supply the exam_uid passed to the browse or exam screens, and icons downloaded later are matched
 * to their views by a URL tag.
 */
package com.norbemex.wisdom.study.learning.pxp.exam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.PXPExamDetailExamInfo;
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
import com.norbemex.wisdom.study.util.StringUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.UUID;

public class PXPExamDetailActivity extends Activity implements View.OnClickListener,ImageDownloader.OnDownloadCompleteListener{
	private LoadingTask loadingTask;
	private UIShowRequest request;
	private UIShowResponse response;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	/**
	 * Rows parsed from the first template-data CSV; only indexes 0 and 1 are shown, as the browse
	 * entry and the fill-in entry.
	 */
	private ArrayList<PXPExamDetailExamInfo> dataInfoList;
	private String sCommand;
	private String sAction;
	private String sParameter;
	/**
	 * Cache lifetime in seconds; it is passed to the database with each downloaded file set and
	 * replaced by loadGeneralInfo after parsing.
	 */
	private int nCacheDuration;
	/**
	 * Reset to false at the start of every load so the cache duration from the general CSV is
	 * applied at most once per load.
	 */
	private boolean bCacheFile;
	private AnimationDrawable adLoading;
	private ImageDownloader imageDownloader;

	private ImageButton btnRefresh;
	private LinearLayout lyContent;
	private RelativeLayout ryFooterContent;
	private ImageView imgDivide;
	private TextView txtTitle;
	private ImageView imgTrainIcon;
	private TextView txtName;
	private TextView txtSubject;
	private TextView txtTrainStatus;
	private TextView txtDeadline;
	private TextView txtStartTxtTime;
	private TextView txtTxtInfo;
	
	private LinearLayout lyBrowseExam;
	private ImageView imgBrowseExam;
	private TextView txtBrowseExamTitle;
	private TextView txtBrowseExamSubTitle;
	private LinearLayout lyFillinExam;
	private ImageView imgFillinExam;
	private TextView txtFillinExamTitle;
	private TextView txtFillinExamSubTitle;
	
	/**
	 * Action data of the first entry, read by onClick; these keep their last values when a load
	 * returns no entries.
	 */
	private String sBrowseExamCmd = "";
	private String sBrowseExamAction = "";
	private String sBrowseExamParameter = "";

	/**
	 * An empty sFillinExamParameter is what makes a click on the first entry open the exam screen
	 * instead of the browse screen.
	 */
	private String sFillinExamCmd = "";
	private String sFillinExamAction = "";
	private String sFillinExamParameter = "";
	
	/**
	 * Paths of the last downloaded CSV files, set by downloadCsvFile and read in doInBackground;
	 * sTemplateDataPath may hold several paths joined by "|".
	 */
	private boolean bDownloadResult = false;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered here and removed in finish, so ActivityUtil's list tracks this screen for its
		// whole life.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pxp_exam_detail_activity);
		findViewById(R.id.btnBack).setOnClickListener(this);
		
		btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		lyContent = (LinearLayout)findViewById(R.id.lyContent);
		ryFooterContent = (RelativeLayout)findViewById(R.id.ryFooterContent);
		imgDivide = (ImageView)findViewById(R.id.imgDivide);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		imgTrainIcon = (ImageView)findViewById(R.id.imgTrainIcon);
		txtName = (TextView)findViewById(R.id.txtName);
		txtSubject = (TextView)findViewById(R.id.txtSubject);
		txtTrainStatus = (TextView)findViewById(R.id.txtTrainStatus);
		txtDeadline = (TextView)findViewById(R.id.txtDeadline);
		txtStartTxtTime = (TextView)findViewById(R.id.txtStartTxtTime);
		txtTxtInfo = (TextView)findViewById(R.id.txtTxtInfo);

		lyBrowseExam = (LinearLayout)findViewById(R.id.lyBrowseExam);
		lyBrowseExam.setOnClickListener(this);
		imgBrowseExam = (ImageView)findViewById(R.id.imgBrowseExam);
		txtBrowseExamTitle = (TextView)findViewById(R.id.txtBrowseExamName);
		txtBrowseExamSubTitle = (TextView)findViewById(R.id.txtBrowseExamCount);
		lyFillinExam = (LinearLayout)findViewById(R.id.lyFillinExam);
		lyFillinExam.setOnClickListener(this);
		imgFillinExam = (ImageView)findViewById(R.id.imgFillinExam);
		txtFillinExamTitle = (TextView)findViewById(R.id.txtFillinExamName);
		txtFillinExamSubTitle = (TextView)findViewById(R.id.txtFillinExamCount);
		
		// Kept in fields because doInBackground copies them into the request again at the start of
		// every load.
		sCommand = this.getIntent().getStringExtra("cmd");
		sAction = this.getIntent().getStringExtra("action");
		sParameter = this.getIntent().getStringExtra("parameter");
		
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		showCacheContent();
	}

	private void showCacheContent() {
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	/**
	 * Names every file of one response with the same random UUID so the set can be recorded
	 * together; with two data CSVs the data files are template_data_<uid>1.csv and
	 * template_data_<uid>2.csv, and sTemplateDataPath becomes
	 * "<cache>template_data_<uid>1.csv|<cache>template_data_<uid>2.csv". Returns true only if
	 * every download succeeded.
	 */
	private boolean downloadCsvFile() {
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath = sTemplateDataPath + ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath = sTemplateDataPath + "|";
			}
		}
		
		boolean bGeneralResult = true;
		boolean bTemplateAttrResult = true;
		boolean bTemplateDataResult = true;
		// The general and attribute downloads are both attempted whatever their results, while the
		// data loop below stops at the first failed file.
		bGeneralResult = NetworkUtil.downloadFile(this, 
				response.getGeneralCsv(), 
				ConstantUtil.getUiShowCsvCachePath(this), 
				sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this, 
				response.getTemplateAttrCsv(), 
				ConstantUtil.getUiShowCsvCachePath(this), 
				sTemplateAttrFileName);
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this, 
					response.getTemplateDataCsvList().get(i), 
					ConstantUtil.getUiShowCsvCachePath(this), 
					sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		// The file set is recorded even when a download failed. On the first load nCacheDuration
		// is still 0, its field default, because loadGeneralInfo runs only after this on the UI
		// thread.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, 
				request, 
				sGeneralPath, 
				sTemplateAttrPath, 
				sTemplateDataPath, 
				DateTimeUtil.getNowTime(), 
				nCacheDuration);
		
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	private void loadGeneralInfo() {
		// Default of 14 days, 1,209,600 seconds, kept unless the general CSV gives a duration.
		nCacheDuration = 14 * 24 * 60 * 60;
		String sCacheDuration = "";
		String sDurationUnit = "";
		// If a key appears more than once, its last row wins.
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}
		// Example: a duration of "3" with unit "天" gives 3 * 86400 = 259,200 seconds; any other
		// unit leaves the number as given. Integer.parseInt throws NumberFormatException on a
		// non-numeric value.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			// The parsed duration is handed to the database for this request; the flag above stops
			// a second call within the same load.
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	/**
	 * Maps each known attribute key to its header view; rows with other keys are ignored, and
	 * views whose key is absent keep their previous text.
	 */
	private void loadTemplateAttrInfo() {
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			if (info.getKey().equals("标题")) {
				txtTitle.setText(info.getValue());
			} else if (info.getKey().equals("试卷图标")) {
				String sUrl = info.getValue();
				if (sUrl.equals("")) {
					imgTrainIcon.setImageResource(R.drawable.train_detail_icon);
				} else {
					// The tag is set before asking for the image so onDownloadComplete can match a
					// drawable that arrives later to this view.
					imgTrainIcon.setTag(sUrl);
					Drawable drawable = imageDownloader.getImageDrawable(sUrl);
					imgTrainIcon.setImageDrawable(drawable);
				}
			} else if (info.getKey().equals("试卷名称")) {
				txtName.setText(info.getValue());
			} else if (info.getKey().equals("科目")) {
				txtSubject.setText(info.getValue());
			} else if (info.getKey().equals("状态文字")) {
				txtTrainStatus.setText(info.getValue());
			} else if (info.getKey().equals("截止时间")) {
				txtDeadline.setText(info.getValue());
			} else if (info.getKey().equals("开启时间文字")) {
				txtStartTxtTime.setText(info.getValue());
			} else if (info.getKey().equals("试卷介绍")) {
				// The introduction is rendered as HTML markup, not as plain text.
				txtTxtInfo.setText(Html.fromHtml(info.getValue()));
			}
		}			
	}
	
	/**
	 * Fills the first entry and shows the footer when at least one row exists, then fills the
	 * second entry and its divider only when at least two rows exist.
	 */
	private void loadDataInfo() {
		if (dataInfoList.size() > 0) {
			PXPExamDetailExamInfo info = dataInfoList.get(0);
			String sUrl = info.getIcon();
			if (sUrl.equals("")) {
				imgBrowseExam.setImageResource(R.drawable.train_detail_icon);
			} else {
				imgBrowseExam.setTag(sUrl);
				Drawable drawable = imageDownloader.getImageDrawable(sUrl);
				imgBrowseExam.setImageDrawable(drawable);
			}
			txtBrowseExamTitle.setText(info.getTitle());

			if (info.getSubTitle().equals("")) {
				txtBrowseExamSubTitle.setVisibility(View.GONE);
			} else {
				txtBrowseExamSubTitle.setVisibility(View.VISIBLE);
				txtBrowseExamSubTitle.setText(info.getSubTitle());
			}
			
			sBrowseExamCmd = info.getCmd();
			sBrowseExamAction = info.getAction();
			sBrowseExamParameter = info.getActionParameter();
			
			ryFooterContent.setVisibility(View.VISIBLE);
		} else {
			ryFooterContent.setVisibility(View.GONE);
		}

		if (dataInfoList.size() > 1) {
			PXPExamDetailExamInfo info = dataInfoList.get(1);
			String sUrl = info.getIcon();
			if (sUrl.equals("")) {
				imgFillinExam.setImageResource(R.drawable.train_detail_icon);
			} else {
				imgFillinExam.setTag(sUrl);
				Drawable drawable = imageDownloader.getImageDrawable(sUrl);
				imgFillinExam.setImageDrawable(drawable);
			}
			txtFillinExamTitle.setText(info.getTitle());

			if (info.getSubTitle().equals("")) {
				txtFillinExamSubTitle.setVisibility(View.GONE);
			} else {
				txtFillinExamSubTitle.setVisibility(View.VISIBLE);
				txtFillinExamSubTitle.setText(info.getSubTitle());
			}
			
			sFillinExamCmd = info.getCmd();
			sFillinExamAction = info.getAction();
			sFillinExamParameter = info.getActionParameter();

			lyFillinExam.setVisibility(View.VISIBLE);
			imgDivide.setVisibility(View.VISIBLE);
		} else {
			// Clearing this switches the first entry to open the exam directly; see the check in
			// onClick.
			sFillinExamParameter = "";
			lyFillinExam.setVisibility(View.GONE);
			imgDivide.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// cancel(false) does not interrupt the running thread; the old task stops at its next
			// isCancelled check, and onCancelled restores the refresh button in place of
			// onPostExecute.
			if(loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING){
				loadingTask.cancel(false);
			}
			
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		case R.id.lyBrowseExam:
			// Without a separate fill-in entry, the first entry opens the exam itself
			if(this.sFillinExamParameter.equals("")){
				// The parameter is split on "&" and exam_uid is read from the resulting pairs;
				// request code 1 is the one onActivityResult reacts to.
				StringUtil su = new StringUtil();
				su.paserStr(this.sBrowseExamParameter,"&");
				String sExamUid = su.getValue("exam_uid");
				if(!sExamUid.equals("")){
					Intent intentFillinExam = new Intent(this,PXPExamActivity.class);
					intentFillinExam.putExtra("exam_uid", sExamUid);
					this.startActivityForResult(intentFillinExam, 1);
				}else{
					Toast.makeText(this,"exam_uid is null", Toast.LENGTH_LONG).show();
				}
			}else{
				StringUtil su = new StringUtil();
				su.paserStr(this.sBrowseExamParameter,"&");
				String sExamUid = su.getValue("exam_uid");
				if(!sExamUid.equals("")){
					Intent intentFillinExam = new Intent(this,PXPExamBrowseActivity.class);
					intentFillinExam.putExtra("exam_uid", sExamUid);
					this.startActivityForResult(intentFillinExam, 1);
				}else{
					Toast.makeText(this,"exam_uid is null", Toast.LENGTH_LONG).show();
				}			
			}
			break;
		case R.id.lyFillinExam:
			// Same exam_uid lookup as above, but on the second entry's parameter.
			StringUtil su = new StringUtil();
			su.paserStr(this.sFillinExamParameter,"&");
			String sExamUid = su.getValue("exam_uid");
			if(!sExamUid.equals("")){
				Intent intentFillinExam = new Intent(this,PXPExamActivity.class);
				intentFillinExam.putExtra("exam_uid", sExamUid);
				this.startActivityForResult(intentFillinExam, 1);
			}else{
				Toast.makeText(this,"exam_uid is null", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from a screen started with request code 1 hides the content, calls
		// delRequestCache for this request, and then reloads.
		if (requestCode == 1 && resultCode == 1) {
			lyContent.setVisibility(View.GONE);
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			if(loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING){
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
		// Page start and end use the same label so the statistics service pairs them into one
		// visit.
		StatService.onPageStart(this, "同步课室-训练详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "同步课室-训练详情");
	}
	
	@Override
	protected void onDestroy() {
		// Cancels a running load so its callbacks do nothing once the screen is gone.
		if(loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING){
			loadingTask.cancel(false);
		}
		super.onDestroy();
	}
	
	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		// Only the first view whose tag equals the URL is updated, so if two views share one icon
		// URL, the later ones keep what getImageDrawable returned.
		if((imgTrainIcon.getTag()!=null) && imgTrainIcon.getTag().equals(url)) {
			imgTrainIcon.setImageDrawable(drawable);
		} else if ((imgBrowseExam.getTag()!=null) && imgBrowseExam.getTag().equals(url)) {
			imgBrowseExam.setImageDrawable(drawable);
		} else if ((imgFillinExam.getTag()!=null) && imgFillinExam.getTag().equals(url)) {
			imgFillinExam.setImageDrawable(drawable);
		}
	}
	
	/**
	 * Network access, downloads and CSV parsing run in doInBackground; the shared fields it writes
	 * are read only in onPostExecute, which AsyncTask runs on the UI thread after doInBackground
	 * has finished.
	 */
	private class LoadingTask extends AsyncTask<Object,Object,Boolean>{
		@Override
		protected void onPreExecute() {
			if(!this.isCancelled()){
				btnRefresh.setEnabled(false);
				// Replaces the refresh icon with a loading animation and disables the button;
				// onPostExecute or onCancelled restores it.
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);

				adLoading = (AnimationDrawable)btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			bCacheFile = false;
			bDownloadResult = false;
			
			// Reapplies the values from the intent so every load, including a refresh, sends the
			// same request.
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			String sResponse = "";
			
			// An empty service URL skips both posts, leaving sResponse empty.
			String sServiceUrl = NetworkUtil.getServiceUrl(PXPExamDetailActivity.this,
					request.getTransCode(),
					request.getAction());
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(PXPExamDetailActivity.this,
						sServiceUrl,
						request.toXMLString(PXPExamDetailActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// A non-empty redirect URL is stored for this transaction code and action, and the
				// request is posted once more to it; a second redirect is not followed.
				if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")){
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(PXPExamDetailActivity.this,
							request.getTransCode(),
							request.getAction(),
							sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(PXPExamDetailActivity.this,
							sServiceUrl,
							request.toXMLString(PXPExamDetailActivity.this));
				}
			}
			
			// Checked after the network calls and again after the downloads so that a cancelled
			// load neither downloads nor parses.
			if(this.isCancelled()){
				return false;
			}

			response = XMLHandlerUtil.getUIShowResponse(sResponse);
			// An empty general CSV URL skips the downloads, so bDownloadResult stays false and the
			// load reports failure.
			if (response != null && !response.getGeneralCsv().equals("")) {
				bDownloadResult = downloadCsvFile();
			}
			
			if(this.isCancelled()){
				return false;
			}

			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// Only the first template-data file is parsed; any further data files are
				// downloaded and recorded but not read here.
				if(sTemplateDataPath.split("\\|").length > 0){
					dataInfoList = NorbemexFileUtil.readPXPExamDetailExamInfo(sTemplateDataPath.split("\\|")[0]);
				}
			}
			
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(!this.isCancelled()){
				// The server's pop-up message is shown whether or not the load succeeded.
				if(response != null && !response.getPopMsg().equals("")){
					Toast.makeText(PXPExamDetailActivity.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				// adLoading is cleared after the button is restored, so the restore in this method
				// and in onCancelled runs only once.
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}

				// loadGeneralInfo runs first so the cache duration is handled before the attribute
				// and data rows fill the views.
				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
					lyContent.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(PXPExamDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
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
