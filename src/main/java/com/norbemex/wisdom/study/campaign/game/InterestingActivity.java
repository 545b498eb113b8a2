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
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.request.CacheRequest;
import com.norbemex.wisdom.study.message.info.ConfigItem;
import com.norbemex.wisdom.study.message.info.InfoItem;
import com.norbemex.wisdom.study.message.response.ResponseData;
import com.norbemex.wisdom.study.tool.common.CommonWebViewActivity;
import com.norbemex.wisdom.study.util.CacheManager;
import com.norbemex.wisdom.study.util.FileUtil;
import com.norbemex.wisdom.study.util.ParseUtil;
import com.norbemex.wisdom.study.util.PathUtil;
import com.norbemex.wisdom.study.util.TimeUtil;
import com.norbemex.wisdom.study.widget.ImageLoadCallback;
import com.norbemex.wisdom.study.widget.ImageLoader;
import com.norbemex.wisdom.study.widget.NorbemexRadiusImageView;

import java.util.ArrayList;
import java.util.UUID;

public class InterestingActivity extends Activity implements View.OnClickListener,ImageLoadCallback{

	/**
	 * Holds the last started refresh so a new refresh or onDestroy can cancel it while it is still
	 * running.
	 */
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
	
	private ImageLoader imageLoader;
	
	/**
	 * Digit drawables indexed by value, so index 0 is zero and index 9 is nine; loadNumberBitmaps
	 * relies on exactly ten entries.
	 */
	private int [] numberResIds = {   
			R.drawable.game_num_zero,R.drawable.game_num_one, R.drawable.game_num_two, R.drawable.game_num_three, R.drawable.game_num_four,  
		 	R.drawable.game_num_five,R.drawable.game_num_six, R.drawable.game_num_seven,R.drawable.game_num_eight,R.drawable.game_num_nine
		 };
	ArrayList numberBitmaps;
	boolean cacheStarted;
	
	CacheRequest request;
	ResponseData response;
	
	String generalCsvPath = "";
	String templateAttrCsvPath = "";
	String templateDataPaths = "";
	
	AnimationDrawable loadingAnimation;
	
	private void loadNumberBitmaps(){
		preferences = this.getSharedPreferences(PathUtil.getPrefsName(this),Context.MODE_PRIVATE);
		headIconPath = preferences.getString("USER_LOGIN_HEAD_ICON_PATH", "null");
		
		for(int i = 0; i <= 9; i++){
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), numberResIds[i]); 
			numberBitmaps.add(bitmap);
		}
	}
	
	boolean active = true;
	ArrayList generalInfos;
	ArrayList gameInfos;
	
	boolean loading = false;
	public final void onImageLoaded(String vid, Drawable dwb) {
		gameBgView.setImageDrawable(dwb);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 1:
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
			if(refreshTask != null){
				if(refreshTask.getStatus() == AsyncTask.Status.RUNNING)
					refreshTask.cancel(true);
			}
			refreshTask = new RefreshTask(this);
			refreshTask.execute();
			break;
		case R.id.game_bg_view:
		case R.id.game_rule:
			// Opens the rules only when refreshButton is enabled and game info has been parsed, so
			// a tap before data arrives does nothing.
			if(refreshButton.isEnabled() && gameInfos != null){
				Intent gameuel = new Intent();
				gameuel.setClass(this, CommonWebViewActivity.class);
				// Reads the rule page URL from position 10 of gameInfos, so the parsed game info
				// list must hold at least eleven items or this throws.
				gameuel.putExtra("weburl", ((InfoItem)gameInfos.get(10)).getValue());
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
			// Disabled here and never re-enabled in this class, which stops a double tap from
			// starting two exams.
			startButton.setEnabled(false);
			Intent start = new Intent(this,HdictExamActivity.class);
			// Request code 1 makes onActivityResult trigger a refresh when the exam screen
			// returns, whatever its result code.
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
		
		imageLoader = new ImageLoader(this);
		imageLoader.setCallback(this);
		this.numberBitmaps = new ArrayList();
		
		request = new CacheRequest();
		request.setModule("ui_show");
		request.setAction("hdict_query_account_info");
		request.setParam("");	

		loadNumberBitmaps();
		
		if (CacheManager.getInstance(this).hasCache(request, false, false)) {
			generalCsvPath = CacheManager.getInstance(this).getGeneralCsv(request);
			templateAttrCsvPath = CacheManager.getInstance(this).getAttrCsv(request);
			templateDataPaths = CacheManager.getInstance(this).getTemplateDataPaths(request);
			// Cached files are used only if every path is valid and at least one template data
			// path exists; otherwise the screen waits for the network refresh.
			if (ParseUtil.isValid(generalCsvPath)
					&& ParseUtil.isValid(templateAttrCsvPath)
					&& !templateDataPaths.equals("")
					&& ParseUtil.isValidPaths(templateDataPaths.split("\\|"))) {
				generalInfos = ParseUtil.parseGeneralInfos(generalCsvPath);
				gameInfos = ParseUtil.parseGameInfos(templateAttrCsvPath);
				
				String[] dataPaths = templateDataPaths.split("\\|");
				applyCacheConfig();
				applyGameInfos();
			} 
		} 
		
		// Always refreshes from the server, even after showing cached data, so the cache only
		// fills the screen early.
		new RefreshTask(this).execute();
	}

	Thread workerThread;
	@Override
	public void onDestroy() {
		if(workerThread != null)
			workerThread.interrupt();
		this.active = false;
		// Clears only the list references; the bitmaps themselves are not recycled here.
		this.numberBitmaps.clear();
		
		if(refreshTask != null){
			if(refreshTask.getStatus() == AsyncTask.Status.RUNNING){
				refreshTask.cancel(true);
			}
		}
		super.onDestroy();
	}
	
	Handler uiHandler = new UiHandler(this);
	
	public void onStart(){
		super.onStart();
	}
	
	/**
	 * -1 means no countdown has been received yet; applyGameInfos sets it from the "倒计时" item.
	 */
	int countdownSeconds = -1;
	int cacheSeconds;
	
	// 将服务器返回的数据写入缓存文件，并登记到缓存管理中
	boolean saveResponseFiles(){
		// One UUID ties all files of a response together. With two data items the names end in
		// uuid+"1" and uuid+"2", joined with "|" and no trailing separator.
		String uuid = UUID.randomUUID().toString();
		String generalName = "general_" + uuid + ".csv";
		String attrName = "template_attr_" + uuid + ".csv";
		this.generalCsvPath = PathUtil.getCachePath(this) + generalName;
		this.templateAttrCsvPath = PathUtil.getCachePath(this) + attrName;
		this.templateDataPaths = "";
		String[] dataNames = new String[response.getTemplateData().size()];
		for(int i = 0; i < response.getTemplateData().size(); i++){
			dataNames[i] = "template_data_" + uuid + (i + 1) + ".csv";
			this.templateDataPaths = this.templateDataPaths + PathUtil.getCachePath(this) + dataNames[i];
			if(i < response.getTemplateData().size() - 1)
				this.templateDataPaths = this.templateDataPaths + "|";
		}
		// Every file is attempted and the cache entry is registered even if a save fails; only the
		// return value reports the failure.
		boolean generalSaved = FileUtil.saveFile(this, response.getGeneralData(), PathUtil.getCachePath(this), generalName);
		boolean attrSaved = FileUtil.saveFile(this, response.getAttrData(), PathUtil.getCachePath(this), attrName);
		boolean dataSaved = true;
		// Stops at the first template data file that fails, so later data files are not written.
		for(int i = 0; i < response.getTemplateData().size(); i++){
			if(!FileUtil.saveFile(this, (String)response.getTemplateData().get(i), PathUtil.getCachePath(this), dataNames[i])){
				dataSaved = false;
				break;
			}
		}
		CacheManager.getInstance(this).saveCache(uuid, request, generalCsvPath, templateAttrCsvPath, templateDataPaths, TimeUtil.getCurrentTime(), cacheSeconds);
		return generalSaved && attrSaved && dataSaved;
	}
	
	final void applyGameInfos(){
		for(int i = 0; i < gameInfos.size(); i++){
			InfoItem item = (InfoItem)gameInfos.get(i);
			if(item.getKey().equals("标题")){
				continue;
			} else if(item.getKey().equals("姓名")){
				nameText.setText("姓名：" + item.getValue());
			} else if(item.getKey().equals("积分")){
				integralText.setText("积分：" + item.getValue());
			} else if(item.getKey().equals("学校")){
				schoolText.setText("学校：" + Html.fromHtml(item.getValue()));
			} else if(item.getKey().equals("班级")){
			} else if(item.getKey().equals("称号")){ //昵称
				if(item.getValue().equals("")) {
					this.nicknameText.setVisibility(View.INVISIBLE);
				} else {
					this.nicknameText.setVisibility(View.VISIBLE);
					this.nicknameText.setText(item.getValue());	
				}
				
			} else if(item.getKey().equals("头像")){
			} else if(item.getKey().equals("倒计时")){
				// Throws NumberFormatException if the value is empty or not an integer.
				countdownSeconds = Integer.parseInt(item.getValue());
			} else if(item.getKey().equals("活动规则图片")){
				String bgUrl = item.getValue();
				// An empty URL shows the built-in background; otherwise the URL is set as the view
				// tag and the image arrives later through onImageLoaded.
				if(bgUrl.equals("")){
					gameBgView.setImageResource(R.drawable.game_bk_press);
				} else {
					gameBgView.setTag(bgUrl);
					imageLoader.load(bgUrl);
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
			ConfigItem item = (ConfigItem)generalInfos.get(i);
			if(item.getKey().equals("缓存时长")){
				cacheTime = item.getValue();
			} else if(item.getKey().equals("时长单位")){
				cacheUnit = item.getValue();
			}
		}
		// startCache runs at most once per activity instance because cacheStarted stays true
		// afterwards.
		if(!cacheTime.equals("") && !cacheStarted){
			// Throws NumberFormatException if the configured length is not an integer.
			this.cacheSeconds = Integer.parseInt(cacheTime);
			// Only the unit "天" is converted (e.g. 3 becomes 259200 seconds); any other unit
			// leaves the number as seconds.
			if(cacheUnit.equals("天"))
				this.cacheSeconds = this.cacheSeconds * 24 * 60 * 60;
			this.cacheStarted = true;
			CacheManager.getInstance(this).startCache(request, cacheSeconds);
		}
	}
}
