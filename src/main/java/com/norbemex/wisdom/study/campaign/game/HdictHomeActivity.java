/*
 * Shows a game home screen: head icon, name, school, score, title, a countdown clock and a start
 * button, all filled from CSV files the server describes. On create it first shows cached CSVs if
 * the local database has an entry for the request and every file still exists. It then always runs
 * a background task that loads the head icon, posts the request, downloads fresh CSVs under new
 * UUID names, records them in the database, and refreshes the views. Background threads touch
 * views only through the handler, using message 0 for the head icon, 1 for clock digits and 2 to
 * trigger a reload.
 */
package com.norbemex.wisdom.study.campaign.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.tool.common.CommonWebViewActivity;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;
import com.norbemex.wisdom.study.widget.NorbemexRadiusImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Serves as the click listener for every button and image, and as the download listener for the
 * rule background image.
 */
public class HdictHomeActivity extends Activity implements View.OnClickListener, ImageDownloader.OnDownloadCompleteListener {
	private ImageButton btnBack, btnRefresh;
	private ImageView studentRemarkView, historyAnswerView, gameBgView, gameRuleView;
	private Button startPlayButton;
	private NorbemexRadiusImageView headView;
	private TextView studentNameText, studentSchoolText, studentIntegralText,user_top_text,necknameText; 
	private ImageDownloader imageDownloader;
	private AsynBackgroundTask loadingTask;
	private AnimationDrawable adLoading;
	private ImageView AhourView,BhourView;
	private ImageView AminuteView, BminuteView;
	private ImageView  AsecondView,BsecondView;
	private SharedPreferences setting;
	/**
	 * Holds the ten digit bitmaps in timeResId order, so index n is the image for digit n; the
	 * countdown handler indexes it with single digits 0 to 9.
	 */
	private ArrayList<Bitmap> bitampArray;
	private int[] timeResId = new int[] { R.drawable.hdict_num_zero,
			R.drawable.hdict_num_one, R.drawable.hdict_num_two,
			R.drawable.hdict_num_three, R.drawable.hdict_num_four,
			R.drawable.hdict_num_five, R.drawable.hdict_num_six,
			R.drawable.hdict_num_seven, R.drawable.hdict_num_eight,
			R.drawable.hdict_num_nine };
	/**
	 * The countdown thread; onPostExecute starts at most one live instance, and onDestroy
	 * interrupts it.
	 */
	private Thread thread;
	/**
	 * Cleared in onDestroy so the countdown loop stops at its next condition check.
	 */
	private boolean isContinueRunning = true;
	private boolean bDownloadResult = false;
	/**
	 * Reset at the start of each task run and set by loadGeneralInfo, so the cache duration is
	 * written to the database at most once per load.
	 */
	private boolean bCacheFile;
	/**
	 * Passed to addRequestTemp during a download, so it carries the value from the last
	 * loadGeneralInfo call, or 0 if none ran yet.
	 */
	private int nCacheDuration;
	private String sHeadIconPath;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Several file paths joined with '|'; an empty string means no template data files.
	 */
	private String sTemplateDataPath = "";
	private UIShowRequest request;
	private UIShowResponse response;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	/**
	 * Runs on the main thread, so background work posts here instead of touching views directly.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The path may be the "null" default or a URL whose download failed; neither
				// exists as a file, so the default icon is shown.
				if (new File(sHeadIconPath).exists()) {
					headView.setImageBitmap(BitmapFactory.decodeFile(sHeadIconPath));
				} else {
					headView.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.default_head_icon));
				}
				break;
			case 1:
				// Six digits in the order hour tens, hour ones, minute tens, minute ones, second
				// tens, second ones.
				int[] timeMsg = (int[]) msg.obj;
				AhourView.setImageBitmap(bitampArray.get(timeMsg[0]));
				BhourView.setImageBitmap(bitampArray.get(timeMsg[1]));
				AminuteView.setImageBitmap(bitampArray.get(timeMsg[2]));
				BminuteView.setImageBitmap(bitampArray.get(timeMsg[3]));
				AsecondView.setImageBitmap(bitampArray.get(timeMsg[4]));
				BsecondView.setImageBitmap(bitampArray.get(timeMsg[5]));	
				break;
			case 2:
				// Sent when the countdown reaches zero, so the screen reloads as if the user
				// pressed refresh.
				btnRefresh.performClick();
				break;
			}

			super.dispatchMessage(msg);
		}
	};
	/**
	 * A value of -1 means no countdown; the 倒计时 entry sets it in seconds and the countdown thread
	 * decrements it.
	 */
	private int time = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hdict_home_activity);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		studentRemarkView = (ImageView) findViewById(R.id.student_remark);
		historyAnswerView = (ImageView) findViewById(R.id.history_answer);
		gameBgView = (ImageView) findViewById(R.id.game_bg_view);
		gameBgView.setOnClickListener(this);
		gameRuleView = (ImageView) findViewById(R.id.game_rule);
		startPlayButton = (Button) findViewById(R.id.start_play);
		btnBack.setOnClickListener(this);
		studentRemarkView.setOnClickListener(this);
		historyAnswerView.setOnClickListener(this);
		gameRuleView.setOnClickListener(this);
		startPlayButton.setOnClickListener(this);
		headView = (NorbemexRadiusImageView) findViewById(R.id.head_view);
		studentNameText = (TextView) findViewById(R.id.user_name_text);
		studentSchoolText = (TextView) findViewById(R.id.user_school_text);
		studentIntegralText = (TextView) findViewById(R.id.user_integral_text);
		user_top_text=(TextView) findViewById(R.id.user_top_text);
		necknameText=(TextView) findViewById(R.id.neckname_text);	
		AhourView=(ImageView) findViewById(R.id.Ahour_view);
		BhourView=(ImageView) findViewById(R.id.Bhour_view);
		AminuteView = (ImageView) findViewById(R.id.Aminute_view);
		BminuteView = (ImageView) findViewById(R.id.Bminute_view);
		AsecondView = (ImageView) findViewById(R.id.Asecond_view);
		BsecondView = (ImageView) findViewById(R.id.Bsecond_view);
		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		bitampArray = new ArrayList<Bitmap>();
	
		// The cache lookup and the server call both use this request; doInBackground sets the same
		// three values again before posting.
		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("hdict_query_account_info");
		request.setParameter("");
		// Must run before showCacheContent, because the task started there reads sHeadIconPath,
		// and the countdown needs the digit bitmaps.
		initView();
		showCacheContent();
	}
	/**
	 * Fills views from a cached copy when one is complete, then starts a fresh load either way.
	 */
	private void showCacheContent() {
		// 先显示本地缓存
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false,false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(HdictHomeActivity.this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(HdictHomeActivity.this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(HdictHomeActivity.this).getTemplateDataPath(request);
			
			// All three CSV sets must exist. The pattern "\\|" escapes the pipe because split
			// takes a regular expression.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				int nSize = sTemplateDataPath.split("\\|").length ;

				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
				
			}
		}
		
		//加载数据
		 AsynBackgroundTask	asyntask=new AsynBackgroundTask();
			asyntask.execute();
	}
	
	

	private void initView() {
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), Context.MODE_PRIVATE);
		// Stores "null" as a string when no path is saved, which fails both the file check and the
		// URL check.
		sHeadIconPath = setting.getString("USER_LOGIN_HEAD_ICON_PATH","null");
	
		for (int i = 0; i<=9; i++) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), timeResId[i]);
			bitampArray.add(bitmap);
		}
	}
	


	/**
	 * Matches each entry's key literally. Unknown keys and the branches with empty bodies leave
	 * the views unchanged.
	 */
	private void loadTemplateAttrInfo() {
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			if (info.getKey().equals("标题")) {
			} else if (info.getKey().equals("姓名")) {
				studentNameText.setText("姓名：" + info.getValue());
			} else if (info.getKey().equals("积分")) {
				studentIntegralText.setText("答题得分：" + info.getValue());
			}else if(info.getKey().equals("提示语")){
				user_top_text.setText(info.getValue());
			}else if (info.getKey().equals("学校")) {
				studentSchoolText.setText("学校：" +Html.fromHtml(info.getValue()));
			} else if (info.getKey().equals("班级")) {
			} else if (info.getKey().equals("称号")) {
				// An empty title hides the view but keeps its layout space.
				if(info.getValue().equals("")){
					necknameText.setVisibility(View.INVISIBLE);
				}else{
					necknameText.setVisibility(View.VISIBLE);
					necknameText.setText((info.getValue()));
				}
				}else if (info.getKey().equals("头像")) {
			}else if(info.getKey().equals("可以开始答题"))	{
				// Any value other than Y or N leaves the button's clickable state as it was.
				if(info.getValue().equals("N")){
					startPlayButton.setClickable(false);
				
				}
				if(info.getValue().equals("Y")){
					startPlayButton.setClickable(true);						
				}
				}else if (info.getKey().equals("倒计时")) {
				// Integer.parseInt throws NumberFormatException on a non-numeric value, and
				// nothing here catches it.
				time =Integer.parseInt(info.getValue());
			}else if(info.getKey().equals("活动规则图片")){
				String sUrl = info.getValue();
				if (sUrl.equals("")) {
					gameBgView.setImageResource(R.drawable.hdict_bk_press);
				}else{
					// onDownloadComplete sets the drawable without checking this tag.
					gameBgView.setTag(sUrl);
					imageDownloader.getImageDrawable(sUrl);
			
				}	
			}

		}
	}


	/**
	 * Builds fresh UUID file names, downloads all CSVs into the cache folder, and records the set
	 * in the database. For uid u and two data URLs, the joined path is
	 * "<cache>template_data_u1.csv|<cache>template_data_u2.csv". The index is appended directly
	 * after the uid.
	 */
	private boolean downloadCsvFile() {
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName ="general_"+ sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID+ ".csv";
		String[] sTemplateDataFileNames;
		
		// The path fields are overwritten before any download, so after a failure they point at
		// files that may not exist.
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)+ sTemplateAttrFileName;
		
		sTemplateDataPath = "";
		sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID+ (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this)+ sTemplateDataFileNames[i];

			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}
		
		boolean bSuccess1 = true;
		boolean bSuccess2 = true;
		boolean bSuccess3 = true;
		
		bSuccess1 = NetworkUtil.downloadFile(this,response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		
		bSuccess2 =  NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
			// Stops at the first failed data file; later files are not attempted.
			for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
				if (!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i),
						ConstantUtil.getUiShowCsvCachePath(this),
						sTemplateDataFileNames[i])) {
					bSuccess3 = false;
					break;
				}
			}
	
		// Recorded whether or not the downloads succeeded; showCacheContent checks that the files
		// exist before using an entry.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,sGeneralPath,sTemplateAttrPath,sTemplateDataPath,DateTimeUtil.getNowTime(),nCacheDuration);
		
		return bSuccess1 && bSuccess2 && bSuccess3;
	}

	private void loadDataInfo() {
		
	}

	/**
	 * Reads the cache duration and its unit from the general CSV. With 缓存时长 "3" and 时长单位 "天", the
	 * duration becomes 3*24*60*60 = 259200. Any other unit keeps the number as given. An empty
	 * duration keeps the default and skips the database update. A non-numeric duration makes
	 * parseInt throw.
	 */
	private void loadGeneralInfo() {
		nCacheDuration = 1209600;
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

			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,
					nCacheDuration);
		}

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the exam started by start_play. The reload runs whatever the
		// result code, and it is the only place the disabled start button can be enabled again.
		if (requestCode == 1) {
			btnRefresh.performClick();
		}
	}

	@Override
	public void onDestroy() {
		// Interrupting wakes the thread from sleep, and the flag ends its loop. The running task
		// is cancelled so its callbacks skip view updates.
		if (thread != null) {
			thread.interrupt();
		}
		isContinueRunning = false;

		if (loadingTask != null
				&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			if (loadingTask != null
					&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadingTask.cancel(true);
			}
			loadingTask = new AsynBackgroundTask();
			loadingTask.execute();
			break;
		case R.id.game_bg_view:
		case R.id.game_rule:
			
			// The refresh button is enabled only while no load is running. The URL is taken from
			// the entry at position 10, chosen by position rather than by key.
			if (btnRefresh.isEnabled()&&templateAttrList!=null) {
				Intent intent = new Intent();
				intent.setClass(this, CommonWebViewActivity.class);
				intent.putExtra("weburl", templateAttrList.get(10).getValue());
				intent.putExtra("title", "游戏规则");
				intent.putExtra("title_bg_color", getResources().getColor(R.color.blue_5082e7));
				startActivity(intent);
			}	
			break;
		case R.id.student_remark:
		
			Intent rank_intent = new Intent();
			rank_intent.setClass(this, HdictRankingAcitivity.class);			
			startActivity(rank_intent);
			break;
		case R.id.history_answer:
			Intent historyExam = new Intent(this,HdictHistoryExamActivity.class);
			startActivity(historyExam);
			break;
		case R.id.start_play:
			// Stays disabled until a later load sees a countdown below 2.
			startPlayButton.setEnabled(false);		
			Intent hdictExamActivity = new Intent(HdictHomeActivity.this,HdictExamActivity.class);
			startActivityForResult(hdictExamActivity, 1);
			break;
		}
		
	}
	/**
	 * Loads one screen's data off the main thread. The refresh button's loading animation covers
	 * the whole run.
	 */
	private class AsynBackgroundTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {

				// Disabling refresh also blocks the rule-image clicks, which check isEnabled.
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		/**
		 * Reports true only when every CSV downloaded; the lists are read here and applied to
		 * views in onPostExecute.
		 */
		protected Boolean doInBackground(Object... params) {
			bCacheFile = false;
			bDownloadResult = false;
			
			request.setCommand("ui_show");
			request.setAction("hdict_query_account_info");
			request.setParameter("");
			
			// A local file that exists is shown directly. Anything else is treated as a URL and
			// downloaded. On success the local path is saved in preferences, so later runs skip
			// the download.
			if (!sHeadIconPath.startsWith("http://")
					&& new File(sHeadIconPath).exists()) {
				handler.sendEmptyMessage(0);
			} else {
				// The saved file keeps the extension taken from the source path.
				String sFileName = "head_"+ UUID.randomUUID().toString()+ "."+ NorbemexFileUtil.getExtensionName(sHeadIconPath);
				String sCachePath=ConstantUtil.getHeadSavePath(HdictHomeActivity.this)+sFileName;

				boolean isDownLoadSuccessed=NetworkUtil.downloadFile(HdictHomeActivity.this,sHeadIconPath,ConstantUtil.getHeadSavePath(HdictHomeActivity.this),sFileName);

				if(isDownLoadSuccessed){
				sHeadIconPath = sCachePath;

				SharedPreferences.Editor editor=setting.edit();
				editor.putString("USER_LOGIN_HEAD_ICON_PATH",sHeadIconPath);
				editor.commit();}

				handler.sendEmptyMessage(0);
			}

			
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(HdictHomeActivity.this, request.getTransCode(),request.getAction());

			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(HdictHomeActivity.this, sServiceUrl, request.toXMLString(HdictHomeActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// If the response names a redirect URL, that URL is stored for this transCode and
				// action, and the request is posted to it once more.
				if(baseRresponse!=null && !baseRresponse.getRedirectUrl().equals("")){
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(HdictHomeActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(HdictHomeActivity.this, sServiceUrl, request.toXMLString(HdictHomeActivity.this));
				}

			}

			// Cancellation is checked between the long network steps so a cancelled run returns
			// without parsing or downloading further.
			if (isCancelled()) {
				return false;
			}
			response = XMLHandlerUtil.getUIShowResponse(sResponse);
			// CSV files are fetched only when the response names a general CSV; otherwise the
			// result stays false.
			if (response != null && !response.getGeneralCsv().equals("")) {
				bDownloadResult = downloadCsvFile();
			}
	
			if (isCancelled()) {
				return false;
			}
			
			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				 int nSize = sTemplateDataPath.split("\\|").length ;
				
			}
			
			
			
			return bDownloadResult;
		}

		/**
		 * Restores the refresh button, then applies the data or shows a failure toast; cached
		 * views stay as they were on failure.
		 */
		protected void onPostExecute(Boolean result) {
			if (isCancelled()) {
				return;
			}
			// The server's popup message is shown whether the load succeeded or not.
			if (response != null && !response.getPopMsg().equals("")) {
				Toast.makeText(HdictHomeActivity.this, response.getPopMsg(),
						Toast.LENGTH_SHORT).show();
			}
			if (adLoading != null) {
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
				// A countdown of 0 or 1 enables the start button at once and starts no thread.
				if (time >= 0) {					
					if (time<2) {
						startPlayButton.setEnabled(true);
					}else{
						// Only one countdown thread runs at a time. A later refresh while it runs
						// just changes time, and the running loop picks up the new value.
						if (thread == null || !thread.isAlive()) {
							// Each loop posts a refresh when time is 0, sleeps one second, posts
							// the digits and decrements. For 3725, the digits are 0,1 for 1 hour,
							// 0,2 for 2 minutes and 0,5 for 5 seconds. Hours are capped at 99, so
							// 360000 seconds shows 99.
							thread = new Thread(){
								@Override
								public void run() {
									while (!Thread.currentThread().isInterrupted()
											&& time >= 0 && isContinueRunning) {
										Message message = new Message();
										try {
											// After the refresh is posted, 00:00:00 is still
											// shown, time drops to -1 and the loop ends.
											if (time == 0) {
												handler.sendEmptyMessage(2);
											}
											Thread.sleep(1000);

											int hour = time / 3600;

											int minute = (time - hour * 3600) / 60;

											int second = time - hour * 3600- minute * 60;

											int shownHour = Math.min(hour, 99);
											int Ahour = shownHour / 10;
											int Bhour = shownHour - Ahour * 10;

											int Aminute = minute / 10;
											int Bminute = minute - Aminute * 10;

											int Asecond = second / 10;
											int Bsecond = second - Asecond * 10;
											message.what = 1;
											message.obj = new int[] { Ahour,
													Bhour, Aminute, Bminute,
													Asecond, Bsecond };

											handler.sendMessage(message);
											
										} catch (InterruptedException e) {
											e.printStackTrace();
										}

										// Runs even after an interrupted sleep, so the countdown
										// still moves toward -1.
										time--;
									}

									super.run();
								}
								
							};
							thread.start();
						}
					}								
				}
				
			} else {
				Toast.makeText(HdictHomeActivity.this, "加载失败",
						Toast.LENGTH_SHORT).show();
			}
	
		}
	}
	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		 gameBgView.setImageDrawable(drawable);
	}
	
	

}
