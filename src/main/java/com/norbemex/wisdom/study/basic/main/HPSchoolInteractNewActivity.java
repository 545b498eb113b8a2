/*
 * Home screen activity that shows home page tiles in a HomePageView and turns tile clicks and a
 * pending push payload into launches of other screens. Most destinations go to the login screen
 * when USER_HAS_LOGIN is false. It also runs an upgrade flow. Handler message 0 starts
 * CheckVersionTask, which stores the parsed reply in the response field, and its onPostExecute
 * posts message 2 to show the upgrade dialog. The dialog's buttons come back to onClick, which
 * starts or cancels DownloadApkTask. That task reports through messages 4 to 7 and then launches
 * the installer. The fields response, dialog, fileApk, nProgerss and sProgress are shared by the
 * background tasks, the handler and the click callbacks.
 */
package com.norbemex.wisdom.study.basic.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.asaf.AsafService;
import com.norbemex.wisdom.study.basic.login.LoginTabActivity;
import com.norbemex.wisdom.study.campaign.account.AccountActivity;
import com.norbemex.wisdom.study.campaign.article.ArticleAcitivity;
import com.norbemex.wisdom.study.campaign.article.NorbemexUIShowTask;
import com.norbemex.wisdom.study.campaign.game.HdictHomeActivity;
import com.norbemex.wisdom.study.campaign.game.ShakeActivity;
import com.norbemex.wisdom.study.campaign.rolling.RotaryTable;
import com.norbemex.wisdom.study.campaign.weike.WeiKeListAcitivity;
import com.norbemex.wisdom.study.classalbum.activity.ClassAlbumActivity;
import com.norbemex.wisdom.study.getui.DemoIntentService;
import com.norbemex.wisdom.study.information.news.EduSubjectList;
import com.norbemex.wisdom.study.information.news_sc.ScEduSubjectList;
import com.norbemex.wisdom.study.information.news_sc.ScSummary;
import com.norbemex.wisdom.study.information.news_sc.ScSummarySwitchSchoolList;
import com.norbemex.wisdom.study.jxt.bbs.BBSBlockList;
import com.norbemex.wisdom.study.jxt.chat.ChatActivity;
import com.norbemex.wisdom.study.jxt.contacts.ConstactsLableTabActivity;
import com.norbemex.wisdom.study.jxt.leaspeech.LeaspeechListActivity;
import com.norbemex.wisdom.study.jxt.notice.NoticeList;
import com.norbemex.wisdom.study.jxt.work.RollcEveryDayActivity;
import com.norbemex.wisdom.study.learning.txt.train.TrainListActivity;
import com.norbemex.wisdom.study.learning.txt.train.TxtWabookListActivity;
import com.norbemex.wisdom.study.message.info.ApnInfo;
import com.norbemex.wisdom.study.message.info.MainUIDataCsvInfo;
import com.norbemex.wisdom.study.message.request.AppStartupRequest;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.AppStartupResponse;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.tool.common.CommonWebViewActivity;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;
import com.norbemex.wisdom.study.util.NorbemexApnUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.StringUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.HomePageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The Handler subclass below is a non-static inner class, so it holds a reference to this
 * activity. onDestroy removes pending message 0 and drops the field.
 */
@SuppressLint("HandlerLeak")
public class HPSchoolInteractNewActivity extends Activity implements View.OnClickListener, DialogInterface.OnCancelListener {

	/**
	 * Created in onCreate and set to null in onDestroy. Background code that may run after
	 * destruction copies it to a local and checks it before sending.
	 */
	private NorbemexUIHandler handler;
	private CheckVersionTask checkTask;
	private DownloadApkTask downloadTask;
	private DialogUtil.UpgradeDialog dialog;

	/**
	 * Written by CheckVersionTask on its worker thread, then read by the handler's dialog setup,
	 * the download task, onClick and onCancel.
	 */
	private AppStartupResponse response;
	/**
	 * Set by DownloadApkTask. Non-null means an APK file was reused or downloaded and is handed to
	 * the installer.
	 */
	private File fileApk;
	/**
	 * Time of the last version check. onCreate sets it to now, so the first onResume sees a value
	 * under a day old and posts no check.
	 */
	private String sCheckTime;
	private SharedPreferences setting;
	/**
	 * Number of times an optional upgrade has been offered, kept in preferences under
	 * UPGRADE_HINT_TIME.
	 */
	private int upgradeHintTime;

	private ArrayList<MainUIDataCsvInfo> mainUIDataList = new ArrayList<MainUIDataCsvInfo>();
	/**
	 * Bytes written so far in the current download. sProgress holds the same amount as a formatted
	 * percentage for the dialog text.
	 */
	private int nProgerss = 0;
	private String sProgress = "";

	private HomePageView homePageView;
	private LoadDataTask loadDataTask;
	
	/**
	 * Sent as the request parameter when loadData asks for the home page layout.
	 */
	private String parameter = "layout_id=zxdx_subhome";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_home_page_new_activity);

		sCheckTime = DateTimeUtil.getNowMsTime();
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), Context.MODE_PRIVATE);
		homePageView = (HomePageView) findViewById(R.id.homePageView);
		homePageView.setOnPageClickListener(new MyPageOnclickLinstener());
		// Puts the view in its loading state until LoadDataTask calls createView.
		homePageView.loading();
		
		handler = new NorbemexUIHandler();

		// DemoIntentService.PushData is static and holds a pending push command. It is cleared
		// before dispatch so the same payload is handled only once, even if the activity is
		// created again.
		if(!DemoIntentService.PushData.equals("")){
			StringUtil	stringUtil=new StringUtil();
			// Parses the payload so that the cmd, action and action_parameter values can be read
			// by name below.
			stringUtil.paserStr(DemoIntentService.PushData, "\\|");
			DemoIntentService.PushData="";
			String cmd = stringUtil.getValue("cmd");
			String action = stringUtil.getValue("action");
			String parameter = stringUtil.getValue("action_parameter");
			handleCommand(cmd,action,parameter);
		}
	}
	
	/**
	 * Builds a ui_show / show_home_page request with the layout parameter and runs it in
	 * LoadDataTask. That task's callbacks fill mainUIDataList and render it. In the shown code
	 * this runs only from the view's reload callback.
	 */
	private void loadData(){
		UIShowRequest request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("show_home_page");
		request.setTransCode("ui_show");
		request.setParameter(parameter);
		loadDataTask = new LoadDataTask(this,request);
		loadDataTask.execute();
	}

	/**
	 * Dispatches a command/action pair to a screen. Empty or null commands do nothing, and so does
	 * any combination no branch matches. The news, school summary, BBS, open_url and
	 * show_fobideen_msg branches skip the login check. shake_over, user_account_info_get,
	 * rolling_enter, open_asaf_url, open_url and show_fobideen_msg match on the command alone and
	 * ignore action.
	 */
	private void handleCommand(String command,String action,String parameter){
		if (command != null && !command.equals("")) {
			if (command.equals("ui_show") && action.equals("jxt_notify_list")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)){
					Intent notify=new Intent(HPSchoolInteractNewActivity.this,NoticeList.class);
					startActivity(notify);
						}else{
							startActivity(LoginTabActivity.class);
				}
			}else if(command.equals("ui_show") && action.equals("jxt_leaspeech_list")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(LeaspeechListActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if(command.equals("ui_show") && action.equals("jxt_cphoto_album_list")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(ClassAlbumActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if(command.equals("ui_show") && action.equals("txt_train_list")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(TrainListActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if(command.equals("ui_show") && action.equals("hdict_query_account_info")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(HdictHomeActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if(command.equals("ui_show") && action.equals("rollc_stu_my_child_rollc_list")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(RollcEveryDayActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if(command.equals("ui_show") && action.equals("wkx_lesson_list")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(WeiKeListAcitivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if(command.equals("ui_show") && action.equals("news_show_subject_list")){
				// Forwards command, action and parameter unchanged, so the target screen can issue
				// its own request.
				Intent newsList = new Intent(HPSchoolInteractNewActivity.this,EduSubjectList.class);
				newsList.putExtra("cmd", command);
				newsList.putExtra("action", action);
				newsList.putExtra("parameter", parameter);
				startActivity(newsList);
			}else if(command.equals("ui_show") && action.equals("scsummary_block_list")){
				// An empty stored school id means no school has been chosen yet, so the user is
				// sent to the school-switch list first.
				String sSchoolId = SharedPreferencesUtil.getString(this,"school_id","");
				if(sSchoolId.equals("")){
					Intent scSummarySwitchSchool = new Intent(HPSchoolInteractNewActivity.this,ScSummarySwitchSchoolList.class);
					scSummarySwitchSchool.putExtra("cmd", "ui_show");
					scSummarySwitchSchool.putExtra("action", "scsummary_switch_school_list");
					scSummarySwitchSchool.putExtra("parameter", "");
					startActivity(scSummarySwitchSchool);
				}else{
					Intent scSummary = new Intent(HPSchoolInteractNewActivity.this,ScSummary.class);
					scSummary.putExtra("cmd", command);
					scSummary.putExtra("action", action);
					// Prepends the stored school id unless the parameter already names one.
					// Example: id 12 with parameter page=1 gives school_id=12&page=1. An empty
					// parameter gives school_id=12&.
					scSummary.putExtra("parameter", parameter.contains("school_id")?parameter:("school_id="+ sSchoolId +"&" + parameter));
					startActivity(scSummary);					
				}
			}else if(command.equals("ui_show") && action.equals("scnews_show_subject_list")){
				String sSchoolId = SharedPreferencesUtil.getString(this,"school_id","");
				if(sSchoolId.equals("")){
					Intent scSummarySwitchSchool = new Intent(HPSchoolInteractNewActivity.this,ScSummarySwitchSchoolList.class);
					scSummarySwitchSchool.putExtra("cmd", "ui_show");
					scSummarySwitchSchool.putExtra("action", "scsummary_switch_school_list");
					scSummarySwitchSchool.putExtra("parameter", "");
					startActivity(scSummarySwitchSchool);
				}else{
					Intent scSummary = new Intent(HPSchoolInteractNewActivity.this,ScEduSubjectList.class);
					scSummary.putExtra("cmd", command);
					scSummary.putExtra("action", action);
					scSummary.putExtra("parameter", parameter.contains("school_id")?parameter:("school_id="+ sSchoolId +"&" + parameter));
					startActivity(scSummary);					
				}
			}else if(command.equals("ui_show") && action.equals("bbs_show_block_list")){
				Intent bbsBlockList = new Intent(HPSchoolInteractNewActivity.this,BBSBlockList.class);
				bbsBlockList.putExtra("cmd", command);
				bbsBlockList.putExtra("action", action);
				bbsBlockList.putExtra("parameter", parameter);
				startActivity(bbsBlockList);
			}else if(command.equals("ui_show") && action.equals("txt_wabook_list")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					// The parameter is passed to the target as its weburl extra.
					startActivity(TxtWabookListActivity.class,new String[]{"weburl"},parameter);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if(command.equals("shake_over")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(ShakeActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if(command.equals("ui_show") && action.equals("chat_addr_book_query")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(ConstactsLableTabActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if(command.equals("ui_show") && action.equals("chat_query_session_pieces")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(ChatActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if(command.equals("user_account_info_get")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(AccountActivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if(command.equals("rolling_enter")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(RotaryTable.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if(command.equals("ui_show") && action.equals("labrary_action")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					// Uses the varargs overload, which pairs each extra name with the value at the
					// same position.
					startActivity(AsafService.class, new String[]{"asafService","title"},"P14","数字读书馆");
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if(command.equals("ui_show") && action.equals("memory_word_action")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					// Builds the same kind of intent as the overload above, but by hand.
					Intent asafService_memory_word = new Intent(HPSchoolInteractNewActivity.this,AsafService.class);
					asafService_memory_word.putExtra("asafService", "P13");
					asafService_memory_word.putExtra("title", "我爱记单词");
					startActivity(asafService_memory_word);
				}else{
					Intent login = new Intent(HPSchoolInteractNewActivity.this,LoginTabActivity.class);
					startActivity(login);
				}
			}else if(command.equals("ui_show") && action.equals("video_action")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(AsafService.class, new String[]{"asafService","title"},"P15","名师视频");
				}else{
					startActivity(LoginTabActivity.class);						
				}
			}else if(command.equals("open_asaf_url")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(AsafService.class,new String[]{"url"},parameter);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}else if(command.equals("open_url") && !parameter.equals("")){
				startActivity(CommonWebViewActivity.class,new String[]{"weburl"},parameter);
			}else if (command.equals("show_fobideen_msg") && !parameter.equals("")) {
				// Shows the parameter text as the message of a tip dialog. Its OK button only
				// dismisses it.
				final DialogUtil.TipDialog tipDialog=new DialogUtil.TipDialog(HPSchoolInteractNewActivity.this);
	 			tipDialog.setTitle("温馨提示");
				tipDialog.setMessage(parameter);
				tipDialog.setOkClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						tipDialog.dismiss();	
					}
				});	
				tipDialog.show();	
			}else if(command.equals("ui_show") && action.equals("vote_works_list")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					// The same URL is put under both weburl and url, together with extras that ask
					// the web view for an article-type button.
					Intent ranking = new Intent(HPSchoolInteractNewActivity.this,CommonWebViewActivity.class);
					ranking.putExtra("title", "规则介绍");
					ranking.putExtra("weburl", parameter);
					ranking.putExtra("url", parameter);
					ranking.putExtra("showBT", true);
					ranking.putExtra("btType", "article");
					startActivity(ranking);
				}else{
					Intent login = new Intent(HPSchoolInteractNewActivity.this,LoginTabActivity.class);
					startActivity(login);
				}
			}else if(command.equals("ui_show") && action.equals("article_history")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(ArticleAcitivity.class);
				}else{
					startActivity(LoginTabActivity.class);
				}
			}
		}
	}
	
	/**
	 * Launches the given activity with no extras.
	 */
	protected void startActivity(Class<? extends Activity> mClass){
		Intent intent = new Intent(this, mClass);
		startActivity(intent);
	}
	
	/**
	 * Pairs names[i] with values[i]. values must have at least as many entries as names, and any
	 * extra values are ignored.
	 */
	protected void startActivity(Class<? extends Activity> mClass, String[] names, String ... values) {
	    Intent intent = new Intent(this, mClass);
	    int i = 0;
	    for (String name : names) {
	        intent.putExtra(name, values[i]);
	        i++;
	    }
	    startActivity(intent);
	}

	/**
	 * Gathers device and network details into an AppStartupRequest and posts it, following at most
	 * one redirect. It stores the parsed upgrade reply in the response field. On a parsed reply it
	 * also saves any new MAC address and marks the terminal as no longer new.
	 */
	private class CheckVersionTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			AppStartupRequest request = new AppStartupRequest();
			// IS_NEW_TERMINAL defaults to true, so requests carry the new-terminal flag until a
			// reply has parsed once.
			if (setting.getBoolean("IS_NEW_TERMINAL", true)) {
				request.setIsNewTerminal(true);
			}
			
			// The cancellation checkpoints between stages let onDestroy's cancel stop the task
			// before it reaches the network.
			if(isCancelled()) {
				return null;
			}
			
			request.setIMEI(DeviceUtil.getPhoneIMEI(HPSchoolInteractNewActivity.this));
			request.setIMSI(DeviceUtil.getPhoneIMSI(HPSchoolInteractNewActivity.this));
			request.setAppVersion(DeviceUtil.getAppVersion(HPSchoolInteractNewActivity.this));
			request.setClientOS("Android");
			request.setOSVersion(DeviceUtil.getSDKVersion());
			request.setManufacturer(DeviceUtil.getManufacturer());
			request.setPhoneModel(DeviceUtil.getPhoneModel());
			request.setResolution(DeviceUtil.getResolution(HPSchoolInteractNewActivity.this));
			request.setGeneration(DeviceUtil.getGeneration(HPSchoolInteractNewActivity.this));
			request.setNetworkType(DeviceUtil.getNetworkType(HPSchoolInteractNewActivity.this));
			request.setOperatorName(DeviceUtil.getOperatorName(HPSchoolInteractNewActivity.this));
			request.setPhoneType(DeviceUtil.getPhoneType(HPSchoolInteractNewActivity.this));
			request.setRoamingStatus(DeviceUtil.getRoamingStatus(HPSchoolInteractNewActivity.this));
			ApnInfo apnInfo = NorbemexApnUtil.getPreferApn(HPSchoolInteractNewActivity.this);
			if (apnInfo != null) {
				request.setCurrentApn(apnInfo.getApn());
			}
			
			if(isCancelled()) {
				return null;
			}
			
			if (DeviceUtil.getConnectNetwork(HPSchoolInteractNewActivity.this).equals("WiFi")) {
				request.setUsingWifi(true);
			} else {
				request.setUsingWifi(false);
			}

			if(isCancelled()) {
				return null;
			}
			
			// An empty service URL skips the request entirely, so response keeps its earlier
			// value, which is null on the first run.
			String sServiceUrl = NetworkUtil.getServiceUrl(HPSchoolInteractNewActivity.this, request.getTransCode(), "");
			
			String sResponse = "";
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(HPSchoolInteractNewActivity.this, sServiceUrl, request.toXMLString(HPSchoolInteractNewActivity.this), 1000, 1500);
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				
				// If the base reply carries a redirect URL, that URL is saved for this transaction
				// code and the same request is sent once more to it.
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(HPSchoolInteractNewActivity.this, request.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(HPSchoolInteractNewActivity.this, sServiceUrl, request.toXMLString(HPSchoolInteractNewActivity.this), 1000, 1500);
				}
				response = XMLHandlerUtil.getUpgradeResponse(sResponse);
			}
			
			if (response != null && !isCancelled()) {
				if (!response.getNewMacAddress().equals("")) {
					DeviceUtil.setMacAddress(HPSchoolInteractNewActivity.this, response.getNewMacAddress());
				}
				SharedPreferences.Editor editor = setting.edit();
				editor.putBoolean("IS_NEW_TERMINAL", false);
				editor.commit();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if(!isCancelled()) {
				// Forced upgrades post message 2 every time a check succeeds. Optional upgrades
				// are rate-limited below.
				if (response != null && response.getUpgradeStyle() != NorbemexEnumUtil.UpgradeStyle.None) {
					if (response.getUpgradeStyle().toString().equals("force")) {
						handler.sendEmptyMessage(2);
					} else {
						String lastShowVersion = setting.getString("UPGRADE_VERSION", "");
						upgradeHintTime = setting.getInt("UPGRADE_HINT_TIME", 0);
						// An optional prompt appears only while the stored count is under 3.
						// Example: a count of 2 becomes 3, is saved and the dialog shows; on the
						// next check 3 < 3 fails and no dialog appears.
						if (!DeviceUtil.getAppVersion(HPSchoolInteractNewActivity.this).equals(lastShowVersion) && upgradeHintTime < 3) {
							SharedPreferences.Editor editor = setting.edit();
							// The incremented count is saved before the dialog is requested, so it
							// counts even if the user never answers.
							editor.putInt("UPGRADE_HINT_TIME", ++upgradeHintTime);
							editor.commit();
							handler.sendEmptyMessage(2);
						}
					}
				}
			}
		}
	}

	private class DownloadApkTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			if(!isCancelled()) {
				fileApk = downloadApkFile();
			}
			return null;
		}

		@SuppressWarnings("resource")
		private File downloadApkFile() {
			File fileReturn = null;
			// Downloading needs mounted external storage. Otherwise message 7 reports that the
			// storage card is unavailable.
			String sSdCard = Environment.getExternalStorageState();
			if (isCancelled()) {
				fileReturn = null;
			} else if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					if (isCancelled()) {
						fileReturn = null;
					} else {
						File dirMobiled = new File(ConstantUtil.getNewApplicationDownloadPath(HPSchoolInteractNewActivity.this));
						if (dirMobiled == null || !dirMobiled.exists()) {
							dirMobiled.mkdirs();
						}
						String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());
						File file = new File(ConstantUtil.getNewApplicationDownloadPath(HPSchoolInteractNewActivity.this) + sFileName);
						// An existing file is reused only when its package name, version name and
						// signature all match. Message 4 then marks it complete without
						// downloading.
						if (file.exists() && compareApkFile(file.getPath(), response.getAppVersion(), getPackageName())) {
							handler.sendEmptyMessage(4);
							fileReturn = file;
						} else {
							String sUrl = NetworkUtil.encodeDownloadUrl(response.getAppUrl());
							URL url = new URL(sUrl);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setConnectTimeout(10 * 1000);
							// The content length becomes the progress bar maximum.
							// HttpURLConnection reports -1 when the server sends no length.
							int nTotal = conn.getContentLength();
							dialog.setProgressMax(nTotal);
							
							if(isCancelled()) {
								fileReturn = null;
							} else {
								InputStream is = conn.getInputStream();
								if(!isCancelled()) {
									// Removes any earlier file of the same name so the new bytes
									// are not mixed with old ones.
									file.delete();
									FileOutputStream fos = new FileOutputStream(file);
									BufferedInputStream bis = new BufferedInputStream(is);
									byte[] buffer = new byte[1024];
									int nLength = 0;
									nProgerss = 0;
									// Stops at end of stream or as soon as the task is cancelled.
									// Each chunk of up to 1024 bytes posts a progress message.
									while ((nLength = bis.read(buffer)) != -1 && !isCancelled()) {
										fos.write(buffer, 0, nLength);
										nProgerss += nLength;
										// Example: 512000 of 1024000 bytes gives 50.0 formatted as
										// 50.0%.
										sProgress = String.format("%2.1f", (float) nProgerss / nTotal * 100f, "") + "%";
										handler.sendEmptyMessage(5);
									}
									fos.close();
									bis.close();
									is.close();
									// A cancelled download returns its file, and a completed one
									// is kept only if its signature matches the installed app.
									// Otherwise the file is deleted and message 6 reports failure.
									if (isCancelled() || isSignedAsInstalledApp(file.getPath())) {
										fileReturn = file;
									} else {
										file.delete();
										fileReturn = null;
										handler.sendEmptyMessage(6);
									}
								} else {
									is.close();
									fileReturn = null;
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception ends as a failure. handler is read once into a local because
					// onDestroy may set the field to null meanwhile.
					fileReturn = null;
					NorbemexUIHandler h = handler;
					if (h != null) {
						h.sendEmptyMessage(6);
					}
				}
			} else {
				fileReturn = null;
				handler.sendEmptyMessage(7);
			}
			return fileReturn;
		}

		@Override
		protected void onPostExecute(Object result) {
			if(!isCancelled()) {
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				if (fileApk != null) {
					dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_install_new_version));
					installApk(fileApk);
				}
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (response.getUpgradeStyle().toString().equals("force")) {
			ActivityUtil.getInstance().exitApplication();
		} else {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnDownloadNow:
			if (dialog.getOkButtonText().equals(getResources().getString(R.string.upgrade_dialog_download_now))) {
				dialog.setCancelButtonEnabled(false);
				dialog.setCancelable(false);
				dialog.setProgressText("正在下载：00.0%");
				dialog.setProgressBarVisibility(View.VISIBLE);
				dialog.setProgress(0);
				dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_cancel_download));
				downloadTask = new DownloadApkTask();
				downloadTask.execute();
			} else if (dialog.getOkButtonText().equals(getResources().getString(R.string.upgrade_dialog_cancel_download))) {
				if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
					// Cancelling with interruption lets the loop's isCancelled check end the
					// download.
					downloadTask.cancel(true);
				}
				String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());
				NorbemexFileUtil.deleteFile(ConstantUtil.getNewApplicationDownloadPath(this) + sFileName);

				dialog.setProgressBarVisibility(View.GONE);
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
			} else {
				if (fileApk != null) {
					installApk(fileApk);
				}
			}
			break;
		case R.id.btnDealLater:
			// Under a forced upgrade, declining exits the app.
			if (response.getUpgradeStyle().toString().equals("force")) {
				dialog.dismiss();
				ActivityUtil.getInstance().exitApplication();
			} else {
				dialog.dismiss();
			}
			break;
		}
	}

	/**
	 * True only when the archive at the path parses and has the given package name, version name
	 * and a signature matching the installed app. Any exception gives false.
	 */
	private boolean compareApkFile(String sFilePath, String sVersion, String sPackageName) {
		boolean bReturn = false;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(sFilePath, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				String sFilePackageName = packageInfo.packageName;
				String sFileVersion = packageInfo.versionName;
				if (sPackageName.equals(sFilePackageName) && sVersion.equals(sFileVersion) && isSignedAsInstalledApp(sFilePath)) {
					bReturn = true;
				}
			}
		} catch (Exception e) {
			bReturn = false;
		}
		return bReturn;
	}

	/**
	 * Compares the archive's signature array with the installed app's, element by element and in
	 * order, and also requires the archive's package name to equal this app's. Missing info, an
	 * empty signature list or an exception gives false.
	 */
	private boolean isSignedAsInstalledApp(String sFilePath) {
		try {
			PackageInfo archiveInfo = getPackageManager().getPackageArchiveInfo(sFilePath, PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || installedInfo == null || archiveInfo.signatures == null || installedInfo.signatures == null
					|| archiveInfo.signatures.length == 0) {
				return false;
			}
			return getPackageName().equals(archiveInfo.packageName) && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Hands a file URI with the APK MIME type to the system so the installer opens it.
	 */
	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Created on the main thread, so messages sent from the tasks' worker threads are handled on
	 * the UI thread. The codes are 0 to start a check, 2 to show the dialog, 4 for download
	 * complete, 5 for progress, 6 for failure and 7 for no storage.
	 */
	private class NorbemexUIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Resets the check time so onResume's daily test counts from this check.
				sCheckTime = DateTimeUtil.getNowMsTime();
				checkTask = new CheckVersionTask();
				checkTask.execute();
				break;
			case 2:
				dialog = new DialogUtil.UpgradeDialog(HPSchoolInteractNewActivity.this);
				// Builds the dialog text with <br/> line breaks, adding the change notes only when
				// they are not empty.
				String sDetail = "最新版本：<br/>" + response.getAppVersion();
				if (!response.getAppDetail().equals("")) {
					sDetail += "<br/><br/>更新内容：<br/>" + response.getAppDetail();
				}
				dialog.setUpgradeDetail(sDetail);
				if (response.getUpgradeStyle().toString().equals("force")) {
					// For forced upgrades the cancel button is relabelled to exit the app, which
					// matches onClick's btnDealLater branch.
					dialog.setCancelButtonText(getResources().getString(R.string.upgrade_dialog_exit_app));
				}
				dialog.setOkClickListener(HPSchoolInteractNewActivity.this);
				dialog.setCancelClickListener(HPSchoolInteractNewActivity.this);
				dialog.setOnCancelListener(HPSchoolInteractNewActivity.this);
				dialog.show();
				break;
			case 4:
				dialog.setProgressText("下载完成(100.0%)");
				dialog.setProgress(dialog.getProgressMax());
				break;
			case 5:
				// Once the byte count reaches the maximum, message 4 shows the completed state
				// instead.
				if (nProgerss >= dialog.getProgressMax()) {
					handler.sendEmptyMessage(4);
				} else {
					dialog.setProgressText("正在下载：" + sProgress);
					dialog.setProgress(nProgerss);
				}
				break;
			case 6:
				// Resets the OK text to download-now, so the next tap retries the download.
				dialog.setProgressText("下载失败，请重试！");
				dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				break;
			case 7:
				dialog.setProgressText("下载失败：当前SD卡不可用或不存在SD卡！");
				dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Check for a new version at most once a day
		if (sCheckTime.equals("") || DateTimeUtil.getSeconds(sCheckTime, DateTimeUtil.getNowMsTime()).intValue() > (60 * 60 * 24)) {
			// The time is reset before posting, so another resume within the day does not post
			// again.
			sCheckTime = DateTimeUtil.getNowMsTime();
			handler.sendEmptyMessage(0);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops both running tasks so they do not touch the dialog or handler after the activity
		// is gone.
		if (checkTask != null && checkTask.getStatus() == AsyncTask.Status.RUNNING) {
			checkTask.cancel(true);
		}
		if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadTask.cancel(true);
		}
		if (handler != null) {
			handler.removeMessages(0);
			handler = null;
		}

		super.onDestroy();
	}

	@Override
    public void finish() {
    	// Removes this activity from ActivityUtil's list before the normal finish.
    	ActivityUtil.getInstance().delActivity(this);
        super.finish();
    }
	
	/**
	 * Supplies the hooks NorbemexUIShowTask calls to read, store and show the home page data.
	 */
	private class LoadDataTask extends NorbemexUIShowTask {
	
		public LoadDataTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}
		
		@Override
		protected List<?> readDataInfoCsv(String path, int type){
			return NorbemexFileUtil.readMainUIDataCsv(path);
		}
		
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> tempDataMap){
			@SuppressWarnings("unchecked")
			ArrayList<MainUIDataCsvInfo> list = (ArrayList<MainUIDataCsvInfo>) tempDataMap.get(0);
			if(list != null){
				mainUIDataList.clear();
				for(MainUIDataCsvInfo item:list){
					mainUIDataList.add(item);
				}
			}else{
				return;
			}
		}
		
		@Override
		protected void onSuccess(){
			// Renders the loaded items, then runs the base class's onFinish.
			homePageView.createView(mainUIDataList);
			super.onFinish();
		}
		
		@Override
		protected void onFail() {
			// Hands null to the view in place of the list.
			homePageView.createView(null);
			super.onFail();
		}
	}
	
	/**
	 * Connects the home page view to this activity: tile clicks go to handleCommand, and the
	 * reload action calls loadData.
	 */
	private class MyPageOnclickLinstener implements HomePageView.OnPageClickListener {

		@Override
		public void onClick(String command, String action, String actionParameter) {
			handleCommand(command, action, actionParameter);	
		}

		@Override
		public void onReloadClick() {
			loadData();
		}
		
	}
}
