/*
 * Shows the player's account details, head icon and a six-digit countdown for a game campaign, and
 * opens the rule page, ranking, answer history and exam screens. onCreate binds the views, builds
 * the ui_show request, shows data from the CSV cache when all its files exist, and then always
 * starts a RefreshTask. The task sets up the head icon, posts the request, downloads the response
 * CSVs through saveResponseFiles, hands them to applyCacheConfig and applyGameInfos, and then
 * starts a CountdownThread. Background work reaches the views only through UiHandler messages, and
 * it shares countdownSeconds, active and headIconPath with the activity.
 */
package com.norbemex.wisdom.study.campaign.game;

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
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.tool.common.CommonWebViewActivity;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;
import com.norbemex.wisdom.study.widget.NorbemexRadiusImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class InterestingActivity extends Activity implements View.OnClickListener,ImageDownloader.OnDownloadCompleteListener{

	private RefreshTask refreshTask;
	
    private ImageButton backButton;
	ImageButton refreshButton;
	
	private ImageView gameBgView;
	private ImageView remarkView;
	private ImageView historyView;
	private ImageView ruleView;
	Button startButton;
	ImageView hourTensView;
	ImageView hourOnesView;
	ImageView minuteTensView;
	ImageView minuteOnesView;
	ImageView secondTensView;
	ImageView secondOnesView;
	NorbemexRadiusImageView headView;
	private TextView nameText;
	private TextView schoolText;
	private TextView integralText;
	private TextView nicknameText; //昵称
	SharedPreferences preferences;
	String headIconPath;
	
	private ImageDownloader imageLoader;
	
	/**
	 * Index i holds the image for digit i, and loadNumberBitmaps decodes them in this order, so
	 * numberBitmaps.get(d) is the picture of digit d.
	 */
	private int [] numberResIds = {   
			R.drawable.game_num_zero,R.drawable.game_num_one, R.drawable.game_num_two, R.drawable.game_num_three, R.drawable.game_num_four,  
		 	R.drawable.game_num_five,R.drawable.game_num_six, R.drawable.game_num_seven,R.drawable.game_num_eight,R.drawable.game_num_nine
		 };
	ArrayList numberBitmaps;
	boolean cacheStarted;
	
	UIShowRequest request;
	UIShowResponse response;
	
	String generalCsvPath = "";
	String templateAttrCsvPath = "";
	/**
	 * Data CSV paths joined by '|', the form that saveResponseFiles writes and onCreate splits.
	 */
	String templateDataPaths = "";
	
	AnimationDrawable loadingAnimation;
	
	/**
	 * numberBitmaps must already exist, so onCreate creates it just before this call. The method
	 * also reads the saved head icon path, which falls back to the text "null" when none is
	 * stored.
	 */
	private void loadNumberBitmaps(){
		preferences = this.getSharedPreferences(ConstantUtil.getSharedPreferencesName(this),Context.MODE_PRIVATE);
		headIconPath = preferences.getString("USER_LOGIN_HEAD_ICON_PATH", "null");
		
		for(int i = 0; i <= 9; i++){
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), numberResIds[i]); 
			numberBitmaps.add(bitmap);
		}
	}
	
	/**
	 * Cleared in onDestroy; CountdownThread tests it on each pass, so the loop stops once the
	 * screen is gone.
	 */
	boolean active = true;
	ArrayList generalInfos;
	ArrayList gameInfos;
	
	boolean loading = false;
	/**
	 * ImageDownloader calls this after fetching the background requested in applyGameInfos; vid is
	 * not read, and the drawable always goes to gameBgView.
	 */
	public final void onDownloadComplete(String vid, Drawable dwb) {
		gameBgView.setImageDrawable(dwb);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 1:
			// Request code 1 is the exam screen started from start_play, and coming back from it
			// reruns the refresh through the button's click path.
			refreshButton.performClick();
			break;
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// A running refresh is cancelled before a new one replaces it, so only the newer task
			// reaches onPostExecute.
			if(refreshTask != null){
				if(refreshTask.getStatus() == AsyncTask.Status.RUNNING)
					refreshTask.cancel(true);
			}
			refreshTask = new RefreshTask(this);
			refreshTask.execute();
			break;
		case R.id.game_bg_view:
		case R.id.game_rule:
			// The refresh button is disabled while a RefreshTask runs, so the rule page opens only
			// when no load is in progress and data has been read. The URL is taken by position
			// from entry 10 of gameInfos, not by key.
			if(refreshButton.isEnabled() && gameInfos != null){
				Intent gameuel = new Intent();
				gameuel.setClass(this, CommonWebViewActivity.class);
				gameuel.putExtra("weburl", ((TemplateAttrCsvInfo)gameInfos.get(10)).getValue());
				gameuel.putExtra("title", "游戏规则");
				gameuel.putExtra("title_bg_color", getResources().getColor(R.color.blue_5082e7));
				this.startActivity(gameuel);
			}
			break;
		case R.id.student_remark:
			Intent remark = new Intent();
			remark.setClass(this, RankingAcitivity.class);
			this.startActivity(remark);
			break;
		case R.id.history_answer:
			Intent history = new Intent(this,HdictHistoryExamActivity.class);
			this.startActivity(history);
			break;
		case R.id.start_play:
			// Disabled so that a second tap cannot start another exam while the first is open.
			startButton.setEnabled(false);
			Intent start = new Intent(this,HdictExamActivity.class);
			startActivityForResult(start, 1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interesting_activity);
		
		backButton = (ImageButton)this.findViewById(R.id.btnBack);
		refreshButton = (ImageButton)this.findViewById(R.id.btnRefresh);
		refreshButton.setOnClickListener(this);
		remarkView = (ImageView)this.findViewById(R.id.student_remark);
		historyView = (ImageView)this.findViewById(R.id.history_answer);
		gameBgView = (ImageView)this.findViewById(R.id.game_bg_view);
		gameBgView.setOnClickListener(this);
		ruleView = (ImageView)this.findViewById(R.id.game_rule);
		startButton = (Button)this.findViewById(R.id.start_play);
		
		backButton.setOnClickListener(this);
		remarkView.setOnClickListener(this);
		historyView.setOnClickListener(this);
		ruleView.setOnClickListener(this);
		startButton.setOnClickListener(this);
		
		headView = (NorbemexRadiusImageView)this.findViewById(R.id.head_view);
		nameText = (TextView)this.findViewById(R.id.game_name_text);
		schoolText = (TextView)this.findViewById(R.id.game_school_text);
		integralText = (TextView)this.findViewById(R.id.game_integral_text);
		nicknameText = (TextView)this.findViewById(R.id.neckname_text); //昵称
		
		hourTensView = (ImageView)this.findViewById(R.id.Ahour_view);
		hourOnesView = (ImageView)this.findViewById(R.id.Bhour_view);
		minuteTensView = (ImageView)this.findViewById(R.id.Aminute_view);
		minuteOnesView = (ImageView)this.findViewById(R.id.Bminute_view);
		secondTensView = (ImageView)this.findViewById(R.id.Asecond_view);
		secondOnesView = (ImageView)this.findViewById(R.id.Bsecond_view);
		
		imageLoader = new ImageDownloader(this);
		imageLoader.setOnDownloadCompleteListener(this);
		this.numberBitmaps = new ArrayList();
		
		// The same request object serves as the cache key in SQLiteDBUtil and as the body that
		// RefreshTask posts.
		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("hdict_query_account_info");
		request.setParameter("");	

		loadNumberBitmaps();
		
		// Cached data is shown only when the request is cached and the general file, the attribute
		// file and every '|'-separated data file still exist. applyCacheConfig runs before
		// applyGameInfos, here as in onPostExecute.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)) {
			generalCsvPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			templateAttrCsvPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			templateDataPaths = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			if (NorbemexFileUtil.fileIsExists(generalCsvPath)
					&& NorbemexFileUtil.fileIsExists(templateAttrCsvPath)
					&& !templateDataPaths.equals("")
					&& NorbemexFileUtil.fileListIsExists(templateDataPaths.split("\\|"))) {
				generalInfos = NorbemexFileUtil.readGeneraCsv(generalCsvPath);
				gameInfos = NorbemexFileUtil.readTemplateAttrCsv(templateAttrCsvPath);
				
				String[] dataPaths = templateDataPaths.split("\\|");
				applyCacheConfig();
				applyGameInfos();
			} 
		} 
		
		// A refresh always follows, even after cached data was shown, so the screen updates from
		// the server.
		new RefreshTask(this).execute();
	}

	Thread workerThread;
	@Override
	public void onDestroy() {
		// The interrupt wakes the countdown from its sleep, and the loop condition also tests
		// active, which is cleared next.
		if(workerThread != null)
			workerThread.interrupt();
		this.active = false;
		this.numberBitmaps.clear();
		
		if(refreshTask != null){
			if(refreshTask.getStatus() == AsyncTask.Status.RUNNING){
				refreshTask.cancel(true);
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so its messages are handled
	 * there; background code uses it for every view update.
	 */
	Handler uiHandler = new UiHandler(this);
	
	public void onStart(){
		super.onStart();
	}
	
	/**
	 * -1 means no countdown. applyGameInfos sets it from the 倒计时 entry, and CountdownThread lowers
	 * it once per second.
	 */
	int countdownSeconds = -1;
	int cacheSeconds;
	
	// 将服务器返回的数据写入缓存文件，并登记到缓存管理中
	boolean saveResponseFiles(){
		// One random UUID names all files of this response, e.g. general_<uuid>.csv and, for two
		// data CSVs, template_data_<uuid>1.csv and template_data_<uuid>2.csv joined with '|'.
		String uuid = UUID.randomUUID().toString();
		String generalName = "general_" + uuid + ".csv";
		String attrName = "template_attr_" + uuid + ".csv";
		// The path fields are overwritten before any download, so the caller reads the new files
		// afterwards.
		this.generalCsvPath = ConstantUtil.getUiShowCsvCachePath(this) + generalName;
		this.templateAttrCsvPath = ConstantUtil.getUiShowCsvCachePath(this) + attrName;
		this.templateDataPaths = "";
		String[] dataNames = new String[response.getTemplateDataCsvList().size()];
		for(int i = 0; i < response.getTemplateDataCsvList().size(); i++){
			dataNames[i] = "template_data_" + uuid + (i + 1) + ".csv";
			this.templateDataPaths = this.templateDataPaths + ConstantUtil.getUiShowCsvCachePath(this) + dataNames[i];
			if(i < response.getTemplateDataCsvList().size() - 1)
				this.templateDataPaths = this.templateDataPaths + "|";
		}
		boolean generalSaved = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), generalName);
		boolean attrSaved = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), attrName);
		boolean dataSaved = true;
		// Data downloads stop at the first failure, and the later files are not fetched.
		for(int i = 0; i < response.getTemplateDataCsvList().size(); i++){
			if(!NetworkUtil.downloadFile(this, (String)response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), dataNames[i])){
				dataSaved = false;
				break;
			}
		}
		// The entry is registered whatever the download results, using cacheSeconds as it stands
		// when this runs on the background thread.
		SQLiteDBUtil.getInstance(this).addRequestTemp(uuid, request, generalCsvPath, templateAttrCsvPath, templateDataPaths, DateTimeUtil.getNowTime(), cacheSeconds);
		return generalSaved && attrSaved && dataSaved;
	}
	
	final void applyGameInfos(){
		// Rows are matched by their Chinese key. 标题, 班级 and 头像 change nothing, and unknown keys
		// are ignored.
		for(int i = 0; i < gameInfos.size(); i++){
			TemplateAttrCsvInfo item = (TemplateAttrCsvInfo)gameInfos.get(i);
			if(item.getKey().equals("标题")){
				continue;
			} else if(item.getKey().equals("姓名")){
				nameText.setText("姓名：" + item.getValue());
			} else if(item.getKey().equals("积分")){
				integralText.setText("积分：" + item.getValue());
			} else if(item.getKey().equals("学校")){
				// Html.fromHtml removes the markup, and joining the result to a string keeps only
				// its plain text.
				schoolText.setText("学校：" + Html.fromHtml(item.getValue()));
			} else if(item.getKey().equals("班级")){
			} else if(item.getKey().equals("称号")){ //昵称
				// An empty 称号 hides the nickname but keeps its space in the layout, because
				// INVISIBLE is used rather than GONE.
				if(item.getValue().equals("")) {
					this.nicknameText.setVisibility(View.INVISIBLE);
				} else {
					this.nicknameText.setVisibility(View.VISIBLE);
					this.nicknameText.setText(item.getValue());	
				}
				
			} else if(item.getKey().equals("头像")){
			} else if(item.getKey().equals("倒计时")){
				// Parsed as whole seconds, e.g. "3725" is 1 h 2 min 5 s; a non-numeric value
				// throws NumberFormatException.
				countdownSeconds = Integer.parseInt(item.getValue());
			} else if(item.getKey().equals("活动规则图片")){
				String bgUrl = item.getValue();
				// An empty URL shows the built-in background; otherwise the URL is set as the view
				// tag and the image arrives later through onDownloadComplete.
				if(bgUrl.equals("")){
					gameBgView.setImageResource(R.drawable.game_bk_press);
				} else {
					gameBgView.setTag(bgUrl);
					imageLoader.getImageDrawable(bgUrl);
				}
			}
		}
	}
	
	final void applyCacheConfig(){
		// 默认缓存两周
		this.cacheSeconds = 14 * 24 * 60 * 60;
		String cacheTime = "";
		String cacheUnit = "";
		for(int i = 0; i < generalInfos.size(); i++){
			GeneralCsvInfo item = (GeneralCsvInfo)generalInfos.get(i);
			if(item.getKey().equals("缓存时长")){
				cacheTime = item.getValue();
			} else if(item.getKey().equals("时长单位")){
				cacheUnit = item.getValue();
			}
		}
		// cacheRequestTemp runs at most once per activity instance because cacheStarted stays true
		// afterwards.
		if(!cacheTime.equals("") && !cacheStarted){
			// Counted in seconds unless the unit is 天: "3" with 天 gives 3 × 86400 = 259200, and
			// any other unit keeps the number as seconds.
			this.cacheSeconds = Integer.parseInt(cacheTime);
			if(cacheUnit.equals("天"))
				this.cacheSeconds = this.cacheSeconds * 24 * 60 * 60;
			this.cacheStarted = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, cacheSeconds);
		}
	}

	/**
	 * 界面消息：0 显示头像，1 显示倒计时数字（时、分、秒各两位），2 倒计时结束后刷新
	 */
	static class UiHandler extends Handler {
		private InterestingActivity activity;

		UiHandler(InterestingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 is sent from RefreshTask once the head icon is settled, and a missing
				// file falls back to the default icon.
				if (new File(activity.headIconPath).exists()) {
					activity.headView.setImageBitmap(BitmapFactory.decodeFile(activity.headIconPath));
				} else {
					activity.headView.setImageBitmap(BitmapFactory.decodeResource(
							activity.getResources(), R.drawable.default_head_icon));
				}
				break;
			case 1:
				// Six digits from 0 to 9 sent by CountdownThread, each used as an index into
				// numberBitmaps: hour tens, hour ones, minute tens, minute ones, second tens,
				// second ones.
				int[] digits = (int[]) msg.obj;
				activity.hourTensView.setImageBitmap((Bitmap) activity.numberBitmaps.get(digits[0]));
				activity.hourOnesView.setImageBitmap((Bitmap) activity.numberBitmaps.get(digits[1]));
				activity.minuteTensView.setImageBitmap((Bitmap) activity.numberBitmaps.get(digits[2]));
				activity.minuteOnesView.setImageBitmap((Bitmap) activity.numberBitmaps.get(digits[3]));
				activity.secondTensView.setImageBitmap((Bitmap) activity.numberBitmaps.get(digits[4]));
				activity.secondOnesView.setImageBitmap((Bitmap) activity.numberBitmaps.get(digits[5]));
				break;
			case 2:
				// Message 2 comes when the countdown reaches zero, and it refreshes through the
				// same click path as the button.
				activity.refreshButton.performClick();
				break;
			}
		}
	}

	/**
	 * 刷新任务：[UIShow hdict_query_account_info]，显示头像、账户信息，并开始倒计时
	 */
	static class RefreshTask extends AsyncTask<Object, Object, Boolean> {
		private InterestingActivity activity;

		RefreshTask(InterestingActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				// Disabling the button during the load is what blocks the rule page in onClick.
				// The animation is kept in loadingAnimation so that onPostExecute can stop it.
				activity.refreshButton.setEnabled(false);
				activity.refreshButton.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.anim.small_load_anim));
				activity.refreshButton.setImageDrawable(null);
				activity.loadingAnimation = (AnimationDrawable) activity.refreshButton.getBackground();
				activity.loadingAnimation.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			boolean bDownloadResult = false;

			// A local head icon is shown directly; otherwise it is downloaded to the head folder
			// and its path saved.
			if (!activity.headIconPath.startsWith("http://")
					&& new File(activity.headIconPath).exists()) {
				activity.uiHandler.sendEmptyMessage(0);
			} else {
				// The downloaded copy keeps the source file's extension under a random name.
				String sFileName = "head_" + UUID.randomUUID().toString() + "."
						+ NorbemexFileUtil.getExtensionName(activity.headIconPath);
				if (NetworkUtil.downloadFile(activity, activity.headIconPath,
						ConstantUtil.getHeadSavePath(activity), sFileName)) {
					// The saved path replaces the URL in preferences, so later runs take the local
					// branch above.
					activity.headIconPath = ConstantUtil.getHeadSavePath(activity) + sFileName;
					SharedPreferences.Editor editor = activity.preferences.edit();
					editor.putString("USER_LOGIN_HEAD_ICON_PATH", activity.headIconPath);
					editor.commit();
				}
				activity.uiHandler.sendEmptyMessage(0);
			}

			String sResponse = "";
			// The endpoint is looked up by trans code and action; an empty URL skips the network
			// and leaves sResponse empty.
			String sServiceUrl = NetworkUtil.getServiceUrl(activity,
					activity.request.getTransCode(), activity.request.getAction());
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(activity, sServiceUrl,
						activity.request.toXMLString(activity));
				BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// A redirect URL is stored for this trans code and action, and the request is
				// posted once more.
				if (baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseResponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(activity, activity.request.getTransCode(),
							activity.request.getAction(), sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(activity, sServiceUrl,
							activity.request.toXMLString(activity));
				}
			}

			// Cancellation is checked after each network stage, so a replaced task stops before it
			// writes more activity fields.
			if (isCancelled()) {
				return false;
			}

			// A response is used only when it names a general CSV; otherwise nothing is saved and
			// the result is false.
			activity.response = XMLHandlerUtil.getUIShowResponse(sResponse);
			if (activity.response != null && !activity.response.getGeneralCsv().equals("")) {
				bDownloadResult = activity.saveResponseFiles();
			}

			if (isCancelled()) {
				return false;
			}

			if (bDownloadResult) {
				// The CSVs are read here on the worker thread, so onPostExecute only applies them
				// to views.
				activity.generalInfos = NorbemexFileUtil.readGeneraCsv(activity.generalCsvPath);
				activity.gameInfos = NorbemexFileUtil.readTemplateAttrCsv(activity.templateAttrCsvPath);
			}
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isCancelled()) {
				return;
			}
			// A server pop-up message is shown whether or not the download succeeded.
			if (activity.response != null && !activity.response.getPopMsg().equals("")) {
				Toast.makeText(activity, activity.response.getPopMsg(), Toast.LENGTH_SHORT).show();
			}
			// The button is restored only if onPreExecute started the animation.
			if (activity.loadingAnimation != null) {
				activity.loadingAnimation.stop();
				activity.loadingAnimation = null;
				activity.refreshButton.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.btn_refresh_selector));
				activity.refreshButton.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.btn_refresh));
				activity.refreshButton.setEnabled(true);
			}
			if (result) {
				activity.applyCacheConfig();
				activity.applyGameInfos();
				// A countdown thread is started only when none is running; otherwise a refresh only
				// changes countdownSeconds, which the running loop picks up.
				if (activity.countdownSeconds >= 0
						&& (activity.workerThread == null || !activity.workerThread.isAlive())) {
					activity.workerThread = new CountdownThread(activity);
					activity.workerThread.start();
				}
			} else {
				Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 倒计时线程：每秒发送一次剩余的时、分、秒，归零时刷新
	 */
	static class CountdownThread extends Thread {
		private InterestingActivity activity;

		CountdownThread(InterestingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The condition rereads countdownSeconds on each pass, so a refresh that stores a new
			// value keeps this loop counting from that value.
			while (!isInterrupted() && activity.countdownSeconds >= 0 && activity.active) {
				try {
					// At zero the refresh is requested first. Unless a new value arrives
					// meanwhile, the loop then shows 00:00:00, drops to -1 and ends.
					if (activity.countdownSeconds == 0) {
						activity.uiHandler.sendEmptyMessage(2);
					}
					Thread.sleep(1000);
					int nSeconds = activity.countdownSeconds;
					int nHour = nSeconds / 3600;
					int nMinute = (nSeconds - nHour * 3600) / 60;
					// For example, 3725 s splits into hour 1, minute (3725 − 3600) / 60 = 2 and
					// second 5, sent as {0,1,0,2,0,5}.
					int nSecond = nSeconds - nHour * 3600 - nMinute * 60;
					Message message = new Message();
					message.what = 1;
					// Capping hours at 99 keeps the tens digit a valid index from 0 to 9 into
					// numberBitmaps.
					int nShownHour = Math.min(nHour, 99);
					message.obj = new int[] { nShownHour / 10, nShownHour % 10, nMinute / 10,
							nMinute % 10, nSecond / 10, nSecond % 10 };
					activity.uiHandler.sendMessage(message);
				} catch (InterruptedException e) {
					// An interrupt from onDestroy ends the thread at once.
					return;
				}
				activity.countdownSeconds--;
			}
		}
	}
}
