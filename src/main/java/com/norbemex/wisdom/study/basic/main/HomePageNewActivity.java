/*
 * Hosts the app's home screen. It shows a HomePageView of tiles, turns each tile click or a
 * pending push payload into a command, action and parameter triple, and routes that triple to a
 * target screen, sending users who are not logged in to the login screen for most targets. It also
 * runs a self-update flow: CheckVersionTask posts device details to the startup service and keeps
 * the answer in the shared response field, and NorbemexUIHandler messages drive the upgrade
 * dialog. The dialog's buttons start or cancel DownloadApkTask, which writes the package to the
 * download folder, compares its signature with the installed app's, and hands it to the system
 * installer.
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
import android.content.pm.Signature;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the upgrade dialog's buttons and as its cancel listener, so
 * onClick and onCancel here serve that dialog, not the home page tiles.
 */
public class HomePageNewActivity extends Activity implements View.OnClickListener,DialogInterface.OnCancelListener{
		
		private HomePageView homePageView;
		/**
		 * Tile data for the home page; LoadDataTask replaces its contents when a load returns a
		 * list, and onSuccess passes it to HomePageView.createView.
		 */
		private ArrayList<MainUIDataCsvInfo> mainUIDataList = new ArrayList<MainUIDataCsvInfo>();
		private NorbemexUIHandler handler;
		private CheckVersionTask checkTask;
		private SharedPreferences setting;
		private DownloadApkTask downloadTask;
		/**
		 * Result of the last version check. It is written on the CheckVersionTask worker thread
		 * and read by the handler, onClick, onCancel and the download task, which dereference it
		 * directly, so the upgrade dialog may exist only after a check has produced a response.
		 */
		private AppStartupResponse response;
		/**
		 * Bytes written so far by the download loop. Like sProgress, it is updated off the main
		 * thread and read by handler message 5.
		 */
		private int nProgerss = 0;
		/**
		 * Download progress as a percentage string with one decimal place, for example "50.0%".
		 */
		private String sProgress = "";
		private DialogUtil.UpgradeDialog dialog;
		/**
		 * Package produced by the last successful download, or null after a failure or
		 * cancellation; onClick installs it when the OK button is in its install state.
		 */
		private File fileApk;
		/**
		 * Time of the last version check as given by DateTimeUtil.getNowMsTime; onResume compares
		 * it with the current time so that checks run at most once a day.
		 */
		private String sCheckTime;
		/**
		 * Count of optional-upgrade prompts shown so far, loaded from and saved to
		 * UPGRADE_HINT_TIME.
		 */
		private int upgradeHintTime;
		private LoadDataTask loadDataTask;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_home_page_new_activity);
		// Because the time is stamped here, the first onResume after creation finds less than a
		// day has passed and sends no message 0. A check starts only when the activity resumes
		// more than 86400 seconds later.
		sCheckTime = DateTimeUtil.getNowMsTime();
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(HomePageNewActivity.this),Context.MODE_PRIVATE);
		
		homePageView = (HomePageView) findViewById(R.id.homePageView);
		homePageView.setOnPageClickListener(new MyPageOnclickLinstener());
		// Puts the view in its loading state; loadData, which fills it, is started from the view's
		// reload callback.
		homePageView.loading();
		handler = new NorbemexUIHandler();
		

		// A push notification can leave a payload in the static DemoIntentService.PushData. It is
		// parsed into key/value pairs and cleared before dispatch, so the same push is not handled
		// again when another instance of this activity is created.
		if(!DemoIntentService.PushData.equals("")){
			StringUtil stringUtil = new StringUtil();
			stringUtil.paserStr(DemoIntentService.PushData,"\\|");
			DemoIntentService.PushData="";
			String cmd = stringUtil.getValue("cmd");
			String action = stringUtil.getValue("action");
			String parameter = stringUtil.getValue("action_parameter");
			handleCommand(cmd, action, parameter);
		}
	}
	
	
	/**
	 * Bridges HomePageView callbacks: tile clicks go through the same dispatcher as push payloads,
	 * and the reload button asks for the tile data again.
	 */
	private class MyPageOnclickLinstener implements HomePageView.OnPageClickListener {
		@Override
		public void onClick(String command,String action,String parameter) {
			handleCommand(command, action, parameter);
		}
		
		@Override
		public void onReloadClick() {
			loadData();
		}
	}

	/**
	 * Builds a ui_show/show_home_page request with the parameter string held in
	 * MainActivity.parameter and runs it asynchronously; the results arrive through LoadDataTask's
	 * callbacks, which write this activity's fields.
	 */
	private void loadData() {
		UIShowRequest request=new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("show_home_page");
		request.setTransCode("ui_show");
		request.setParameter(MainActivity.parameter);
		loadDataTask = new LoadDataTask(HomePageNewActivity.this,request);
		loadDataTask.execute();
	}
	
	/**
	 * Routes the triple by testing branches in order. The first match wins, and an empty or
	 * unmatched command does nothing. Most branches read USER_HAS_LOGIN and open LoginTabActivity
	 * instead when it is false; the news, school summary, BBS, plain URL and message branches skip
	 * that gate. Branches that test action call equals on it, so action must be non-null whenever
	 * command is ui_show.
	 */
	private void handleCommand(String command,String action,String parameter){
		if(command!=null&&!command.equals("")){
			if (command.equals("ui_show") && action.equals("jxt_notify_list")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					Intent notify = new Intent(this,NoticeList.class);
					startActivity(notify);
				} else {
					startActivity(LoginTabActivity.class);
				}
			} 
			else if(command.equals("ui_show")
					&& action.equals("jxt_leaspeech_list")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(LeaspeechListActivity.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			}
			
			else if(command.equals("ui_show")
					&& action.equals("jxt_cphoto_album_list")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(ClassAlbumActivity.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			}
			
			else if(command.equals("ui_show")
					&& action.equals("txt_train_list")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(TrainListActivity.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			}
			
			else if(command.equals("ui_show")
					&& action.equals("hdict_query_account_info")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(HdictHomeActivity.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			}
			
			else if(command.equals("ui_show") && action.equals("rollc_stu_my_child_rollc_list")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(RollcEveryDayActivity.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			}
			
			else if(command.equals("ui_show")
					&& action.equals("wkx_lesson_list")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(WeiKeListAcitivity.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			}
			else if(command.equals("ui_show")
					&& action.equals("news_show_subject_list")){
				// Passes the triple through unchanged, so the list screen can use the same
				// command, action and parameter.
				Intent newsList = new Intent(this,EduSubjectList.class);
				newsList.putExtra("cmd", command);
				newsList.putExtra("action", action);
				newsList.putExtra("parameter", parameter);
				startActivity(newsList);
			}
			
			else if(command.equals("ui_show")
					&& action.equals("scsummary_block_list")){
				// Without a stored school_id, the user is sent to pick a school first. Otherwise
				// the id is prefixed to the parameter unless the parameter already contains
				// school_id; for example, id 12 and parameter page=1 give school_id=12&page=1.
				String sSchoolId = SharedPreferencesUtil.getString(HomePageNewActivity.this,"school_id", "");
				if(sSchoolId.equals("")){
					Intent scSummarySwitchSchool = new Intent(this,ScSummarySwitchSchoolList.class);
					scSummarySwitchSchool.putExtra("cmd", "ui_show");
					scSummarySwitchSchool.putExtra("action", "scsummary_switch_school_list");
					scSummarySwitchSchool.putExtra("parameter", "");
					startActivity(scSummarySwitchSchool);
				}else{
					Intent scSummary = new Intent(this,ScSummary.class);
					scSummary.putExtra("cmd", command);
					scSummary.putExtra("action", action);
					scSummary.putExtra("parameter", parameter.contains("school_id")?parameter:"school_id=" + sSchoolId + "&" + parameter);
					startActivity(scSummary);
				}
			}else if(command.equals("ui_show")
					&& action.equals("scnews_show_subject_list")){
				// Uses the same school selection rule as the summary branch, but opens the school
				// news subject list.
				String sSchoolId = SharedPreferencesUtil.getString(HomePageNewActivity.this,"school_id", "");
				if(sSchoolId.equals("")){
					Intent scSummarySwitchSchool = new Intent(this,ScSummarySwitchSchoolList.class);
					scSummarySwitchSchool.putExtra("cmd", "ui_show");
					scSummarySwitchSchool.putExtra("action", "scsummary_switch_school_list");
					scSummarySwitchSchool.putExtra("parameter", "");
					startActivity(scSummarySwitchSchool);
				}else{
					Intent scSummary = new Intent(this,ScEduSubjectList.class);
					scSummary.putExtra("cmd", command);
					scSummary.putExtra("action", action);
					scSummary.putExtra("parameter", parameter.contains("school_id")?parameter:"school_id=" + sSchoolId + "&" + parameter);
					startActivity(scSummary);
				}
				
			}
			
			else if(command.equals("ui_show")
					&& action.equals("bbs_show_block_list")){
				Intent bbsBlockList = new Intent(this,BBSBlockList.class);
				bbsBlockList.putExtra("cmd", command);
				bbsBlockList.putExtra("action", action);
				bbsBlockList.putExtra("parameter", parameter);
				startActivity(bbsBlockList);
			}
			
			else if(command.equals("ui_show")
					&& action.equals("txt_wabook_list")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					// The parameter is passed as the weburl extra.
					startActivity(TxtWabookListActivity.class, new String[]{"weburl"},parameter);
				} else {
					startActivity(LoginTabActivity.class);
				}
			}
			
			else if(command.equals("shake_over")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(ShakeActivity.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			}
			
			else if(command.equals("ui_show")
					&& action.equals("chat_addr_book_query")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(ConstactsLableTabActivity.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			}
			
			else if(command.equals("ui_show")
					&& action.equals("chat_query_session_pieces")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(ChatActivity.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			}
			
			else if(command.equals("user_account_info_get")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(AccountActivity.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			}
			
			else if(command.equals("rolling_enter")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(RotaryTable.class);
				} else {
					startActivity(LoginTabActivity.class);
				}
			}
			
			else if(command.equals("ui_show")
					&& action.equals("labrary_action")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					// Opens AsafService with a fixed service code and screen title as the
					// asafService and title extras; the memory word and video branches follow the
					// same pattern with their own values.
					startActivity(AsafService.class, new String[]{"asafService","title"},"P14","数字读书馆");
				} else {
					startActivity(LoginTabActivity.class);
				}
			}
			
			else if(command.equals("ui_show")
					&& action.equals("memory_word_action")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					Intent asafService_memory_word = new Intent(this,AsafService.class);
					asafService_memory_word.putExtra("asafService", "P13");
					asafService_memory_word.putExtra("title", "我爱记单词");
					startActivity(asafService_memory_word);
				} else {
					Intent login = new Intent(this, LoginTabActivity.class);
					startActivity(login);
				}
			}
			else  if(command.equals("ui_show")
					&& action.equals("video_action")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(AsafService.class, new String[]{"asafService","title"},"P15","名师视频");
				} else {
					startActivity(LoginTabActivity.class);
				}
			}else if(command.equals("open_asaf_url")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					startActivity(AsafService.class, new String[]{"url"},parameter);
				} else {
					startActivity(LoginTabActivity.class);
				}
			}else if (command.equals("open_url") && !parameter.equals("")) {
				startActivity(CommonWebViewActivity.class, new String[]{"weburl"}, parameter);
			}else if (command.equals("open_ctc_url") && !parameter.equals("")) {
				// Appends the logged-in account id as a query string; for example, parameter P and
				// uid U1 give P?stuid=U1. With no stored uid, the value after stuid= is empty.
				String weburls = parameter+"?stuid=" + setting.getString("USER_LOGIN_ACCOUNT_UID", "");
				startActivity(CommonWebViewActivity.class, new String[]{"weburl"}, weburls);
			}
			
			
			else if(command.equals("show_fobideen_msg") && !parameter.equals("")){
				// Shows the parameter text in a tip dialog whose OK button only dismisses it.
				final DialogUtil.TipDialog tipDialog = new DialogUtil.TipDialog(this);
				tipDialog.setTitle("温馨提示");
				tipDialog.setMessage(parameter);
				tipDialog.setOkClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						tipDialog.dismiss();
					}
				});		
				tipDialog.show();
			}else  if(command.equals("ui_show") && action.equals("vote_works_list")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					// Passes the parameter URL under both the weburl and url extras, along with
					// the showBT and btType extras read by CommonWebViewActivity.
					Intent ranking = new Intent(this,CommonWebViewActivity.class);
					ranking.putExtra("title", "规则介绍");
					ranking.putExtra("weburl", parameter);
					ranking.putExtra("url", parameter);
					ranking.putExtra("showBT", true);
					ranking.putExtra("btType", "article");
					startActivity(ranking);
				}
				else{
					Intent login = new Intent(this, LoginTabActivity.class);
					startActivity(login);
				}
			}
			else  if(command.equals("ui_show") && action.equals("article_history")){
				if(setting.getBoolean("USER_HAS_LOGIN", false)){
					startActivity(ArticleAcitivity.class);
				}
				else{
					startActivity(LoginTabActivity.class);
				}
			}
		}
	}
	
	
	/**
	 * Overload that opens a screen with no extras.
	 */
	protected void startActivity(Class<? extends Activity> mClass){
		Intent intent = new Intent(HomePageNewActivity.this, mClass);
		startActivity(intent);
	}
	
	/**
	 * Puts values[i] under names[i] for each name. Values must hold at least as many entries as
	 * names, or the loop throws ArrayIndexOutOfBoundsException; extra values are ignored.
	 */
	protected void startActivity(Class<? extends Activity> mClass, String[] names,String... values){
		Intent intent = new Intent(HomePageNewActivity.this, mClass);
		int i = 0;
		for(String name : names){
			intent.putExtra(name, values[i]);
			i++;
		}
		startActivity(intent);
	}

	
	/**
	 * Supplies the page-specific parts of a NorbemexUIShowTask: how to parse the returned text and
	 * how to apply the result on success or failure.
	 */
	private class LoadDataTask extends NorbemexUIShowTask{

		public LoadDataTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}

		@Override
		protected List<?> readDataInfoCsv(String sXmlString, int nPageNum) {
			return NorbemexFileUtil.readMainUIDataCsv(sXmlString);
		}

		@Override
		protected void loadDataInfo(Map<Integer, List<?>> mapXmlData) {
			// Only the list stored under key 0 is used, and a null list leaves the previous tiles
			// in place rather than clearing them.
			ArrayList<MainUIDataCsvInfo> tempDataList = (ArrayList<MainUIDataCsvInfo>) mapXmlData.get(0);
			if (tempDataList != null) {
				mainUIDataList.clear();
				for (MainUIDataCsvInfo info : tempDataList) {
					mainUIDataList.add(info);
				}
			}
		}

		@Override
		protected void onSuccess() {
			// Rebuilds the tiles from the refreshed list before notifying the view.
			homePageView.createView(mainUIDataList);
			homePageView.setNotifyDataSetChanged();
			super.onFinish();
		}

		@Override
		protected void onFail() {
			// Rebuilds the view with null instead of the tile list, then defers to the base
			// failure handling; mainUIDataList keeps its old contents.
			homePageView.createView(null);
			homePageView.setNotifyDataSetChanged();
			super.onFail();
		}
	}
	
	/**
	 * Reports this device to the startup service and stores the upgrade answer in response;
	 * onPostExecute decides whether the dialog is shown.
	 */
	private class CheckVersionTask extends AsyncTask<Object, Object, Object> {
		public CheckVersionTask() {
			super();
		}

		@Override
		protected Object doInBackground(Object... params) {
			AppStartupRequest request = new AppStartupRequest();
			// IS_NEW_TERMINAL defaults to true and is set to false after the first check that gets
			// a response, so only checks before then report the terminal as new.
			if(setting.getBoolean("IS_NEW_TERMINAL", true)){
				request.setIsNewTerminal(true);
			}
			// Cancellation is checked between the collection stages, so a cancelled task skips the
			// network calls.
			if (!isCancelled()) {
				request.setIMEI(DeviceUtil.getPhoneIMEI(HomePageNewActivity.this));
				request.setIMSI(DeviceUtil.getPhoneIMSI(HomePageNewActivity.this));
				request.setAppVersion(DeviceUtil
						.getAppVersion(HomePageNewActivity.this));
				request.setClientOS("Android");
				request.setOSVersion(DeviceUtil.getSDKVersion());
				request.setManufacturer(DeviceUtil.getManufacturer());
				request.setPhoneModel(DeviceUtil.getPhoneModel());
				request.setResolution(DeviceUtil
						.getResolution(HomePageNewActivity.this));
				request.setGeneration(DeviceUtil
						.getGeneration(HomePageNewActivity.this));
				request.setNetworkType(DeviceUtil
						.getNetworkType(HomePageNewActivity.this));
				request.setOperatorName(DeviceUtil
						.getOperatorName(HomePageNewActivity.this));
				request.setPhoneType(DeviceUtil
						.getPhoneType(HomePageNewActivity.this));
				request.setRoamingStatus(DeviceUtil
						.getRoamingStatus(HomePageNewActivity.this));
				ApnInfo apnInfo = NorbemexApnUtil
						.getPreferApn(HomePageNewActivity.this);
				if (apnInfo != null) {
					request.setCurrentApn(apnInfo.getApn());
				}

				if (!isCancelled()) {
					if (DeviceUtil.getConnectNetwork(HomePageNewActivity.this)
							.equals("WiFi")) {
						request.setUsingWifi(true);
					} else {
						request.setUsingWifi(false);
					}
					if (!isCancelled()) {
						String sServiceUrl = NetworkUtil.getServiceUrl(
								HomePageNewActivity.this,
								request.getTransCode(), "");
						// An empty service URL for this transaction code skips the request and
						// leaves response as any earlier check set it.
						if (!sServiceUrl.equals("")) {
							String sResponse = NetworkUtil.getPostResponse(
									HomePageNewActivity.this, sServiceUrl,
									request.toXMLString(HomePageNewActivity.this),
									1000, 1500);

							BaseResponse baseRresponse = XMLHandlerUtil
									.getBaseResponse(sResponse);
							// If the server names a redirect URL, it is saved as the service URL
							// for this transaction code, so later requests go there directly, and
							// the same request is posted to it again.
							if (baseRresponse != null
									&& !baseRresponse.getRedirectUrl().equals("")) {
								sServiceUrl = baseRresponse.getRedirectUrl();
								NetworkUtil.setServiceUrl(
										HomePageNewActivity.this,
										request.getTransCode(), "", sServiceUrl);
								sResponse = NetworkUtil
										.getPostResponse(
												HomePageNewActivity.this,
												sServiceUrl,
												request.toXMLString(HomePageNewActivity.this),
												1000, 1500);
							}

							response = XMLHandlerUtil
									.getUpgradeResponse(sResponse);
						}

						// A MAC address supplied by the server replaces the stored one, and the
						// terminal is marked as no longer new.
						if (response != null && !isCancelled()) {
							if (!response.getNewMacAddress().equals("")) {
								DeviceUtil.setMacAddress(HomePageNewActivity.this, response.getNewMacAddress());
							}
							SharedPreferences.Editor editor = setting.edit();

							editor.putBoolean("IS_NEW_TERMINAL", false);
							editor.commit();
						}
					}
				}
			}
			return null;
		}

		/**
		 * Runs on the main thread. A forced upgrade always shows the dialog. An optional one is
		 * shown only when the installed version differs from the stored UPGRADE_VERSION and fewer
		 * than three prompts have been counted: counts 0, 1 and 2 prompt and store 1, 2 and 3,
		 * after which no more prompts appear.
		 */
		@Override
		protected void onPostExecute(Object result) {
			if (!isCancelled() && response != null && response.getUpgradeStyle() != NorbemexEnumUtil.UpgradeStyle.None) {
				if (response.getUpgradeStyle().toString().equals("force")) {
					handler.sendEmptyMessage(2);
				} else {
					String lastShowVersion = setting.getString("UPGRADE_VERSION", "");
					upgradeHintTime = setting.getInt("UPGRADE_HINT_TIME", 0);
					// optional upgrades are offered at most three times
					if(!DeviceUtil.getAppVersion(HomePageNewActivity.this).equals(lastShowVersion)
							&& upgradeHintTime < 3){
						SharedPreferences.Editor editor = setting.edit();
						editor.putInt("UPGRADE_HINT_TIME", ++upgradeHintTime);
						editor.commit();
						handler.sendEmptyMessage(2);
					}
				}
			}
		}
	}
	
	/**
	 * Moves dialog and version-check work onto the main thread. The message codes are 0 to start a
	 * check, 2 to show the upgrade dialog, 4 for a finished download, 5 for progress, 6 for a
	 * failed download and 7 for missing external storage.
	 */
	@SuppressLint("HandlerLeak")
	private class NorbemexUIHandler extends Handler {
		public NorbemexUIHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sCheckTime = DateTimeUtil.getNowMsTime();
				checkTask = new CheckVersionTask();
				checkTask.execute();
				break;
			case 2:
				// Builds a new dialog each time, replacing the field that later progress messages
				// and button handlers use.
				dialog = new DialogUtil.UpgradeDialog(HomePageNewActivity.this);
				String sDetail = "最新版本：<br/>" + response.getAppVersion();
				if (!response.getAppDetail().equals("")) {
					sDetail += "<br/><br/>更新内容：<br/>" + response.getAppDetail();
				}
				dialog.setUpgradeDetail(sDetail);
				// For a forced upgrade the cancel button gets the exit label, matching onCancel
				// and btnDealLater, which exit the application in that case.
				if (response.getUpgradeStyle().toString().equals("force")) {
					dialog.setCancelButtonText(getResources().getString(
							R.string.upgrade_dialog_exit_app));
				}
				dialog.setOkClickListener(HomePageNewActivity.this);
				dialog.setCancelClickListener(HomePageNewActivity.this);
				dialog.setOnCancelListener(HomePageNewActivity.this);
				dialog.show();
				break;
			case 4:
				dialog.setProgressText("下载完成(100.0%)");
				dialog.setProgress(dialog.getProgressMax());
				break;
			case 5:
				// Once the byte count reaches the maximum set from the content length, the
				// completion message is sent instead; for example, 2048 of 2048 bytes shows the
				// full bar.
				if (nProgerss >= dialog.getProgressMax()) {
					handler.sendEmptyMessage(4);
				} else {
					dialog.setProgressText("正在下载：" + sProgress);
					dialog.setProgress(nProgerss);
				}
				break;
			case 6:
				// Turns the OK button back into a download button and makes the dialog dismissable
				// again, so the user can retry or leave.
				dialog.setProgressText("下载失败，请重试！");
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_download_now));
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				break;
			case 7:
				dialog.setProgressText("下载失败：当前SD卡不可用或不存在SD卡！");
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_download_now));
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Called when the upgrade dialog is cancelled, for example with the back key. A forced upgrade
	 * cannot be skipped, so the application exits.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (response.getUpgradeStyle().toString().equals("force")) {
			ActivityUtil.getInstance().exitApplication();
		} else {
			dialog.dismiss();
		}
	}
	
	/**
	 * The OK button's current text acts as the dialog's state. The download-now label starts a
	 * download, the cancel-download label stops it and deletes the partial file, and any other
	 * label, such as the install label set after a download, installs fileApk.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDownloadNow:
			if (dialog.getOkButtonText().equals(
					getResources().getString(
							R.string.upgrade_dialog_download_now))) {
				// Locks the dialog while downloading, so it can only be left through the
				// cancel-download path.
				dialog.setCancelButtonEnabled(false);
				dialog.setCancelable(false);
				dialog.setProgressText("正在下载：00.0%");
				dialog.setProgressBarVisibility(View.VISIBLE);
				dialog.setProgress(0);
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_cancel_download));
				downloadTask = new DownloadApkTask();
				downloadTask.execute();
			} else if (dialog.getOkButtonText().equals(
					getResources().getString(
							R.string.upgrade_dialog_cancel_download))) {
				if (downloadTask != null
						&& downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
					downloadTask.cancel(true);
				}
				// The file name comes from the download URL in the same way as in downloadApkFile,
				// so this deletes the file the task was writing.
				String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());
				NorbemexFileUtil.deleteFile(ConstantUtil
						.getNewApplicationDownloadPath(HomePageNewActivity.this)
						+ sFileName);
				dialog.setProgressBarVisibility(View.GONE);
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				dialog.setOkButtonText(getResources().getString(
						R.string.upgrade_dialog_download_now));
			} else {
				if (fileApk != null) {
					installApk(fileApk);
				}
			}
			break;
		case R.id.btnDealLater:
			if (response.getUpgradeStyle().toString().equals("force")) {
				dialog.dismiss();
				ActivityUtil.getInstance().exitApplication();
			} else {
				dialog.dismiss();
			}
			break;
		}
	}
	
	private class DownloadApkTask extends AsyncTask<Object, Object, Object> {

		public DownloadApkTask() {
			super();
		}

		/**
		 * Stores the result in the shared fileApk field instead of returning it; onPostExecute and
		 * onClick read it from there.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			if (!isCancelled()) {
				fileApk = downloadApkFile();
			}
			return null;
		}

		/**
		 * Returns the downloaded file, or null when cancelled, when external storage is not
		 * mounted (message 7), or on any exception or signature mismatch (message 6). A file
		 * already present with the expected package name, version and matching signature is reused
		 * without downloading.
		 */
		private File downloadApkFile() {
			File fApk = null;
			String sSdCard = Environment.getExternalStorageState();
			if (isCancelled()) {
				fApk=null;
			}else{
			if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
				try {
					if (isCancelled()) {
						fApk=null;
					}else{
					File fParent = new File(
							ConstantUtil.getNewApplicationDownloadPath(HomePageNewActivity.this));
					if (fParent == null || !fParent.exists()) {
						fParent.mkdirs();
					}

					String sFileName = NorbemexFileUtil.getFileName(response
							.getAppUrl());
					fApk = new File(ConstantUtil
							.getNewApplicationDownloadPath(HomePageNewActivity.this)
							+ sFileName);
					// reuse an already downloaded package of the same version
					if (fApk.exists()
							&& compareApkFile(fApk.getPath(),
									response.getAppVersion(), getPackageName())) {
						handler.sendEmptyMessage(4);
					}else{
					String sUrl = NetworkUtil.encodeDownloadUrl(response.getAppUrl());
					URL url = new URL(sUrl);
					HttpURLConnection httpConnection = (HttpURLConnection) url
							.openConnection();
					httpConnection.setConnectTimeout(10000);
					// The content length sets the dialog's progress maximum, which message 5
					// compares against to detect completion.
					int nTotal = httpConnection.getContentLength();
					dialog.setProgressMax(nTotal);
						if (isCancelled()) {
							fApk=null;
							}else{
					InputStream is = httpConnection.getInputStream();
						if (isCancelled()) {
							is.close();
							fApk=null;
						}else{
							// Deletes any stale file first, so the write starts from an empty
							// file.
							fApk.delete();
							FileOutputStream fos = new FileOutputStream(fApk);
							BufferedInputStream bis = new BufferedInputStream(is);
							byte[] buffer = new byte[1024];
							int nLength;
							nProgerss = 0;
							while ((nLength = bis.read(buffer)) != -1) {
								if (isCancelled()) {
									break;
								}
								fos.write(buffer, 0, nLength);
								nProgerss += nLength;
								// Percentage with one decimal; for example, 512000 of 1024000
								// bytes gives 50.0%.
								sProgress = String.format("%2.1f",(nProgerss / (float) nTotal) * 100) + "%";
								handler.sendEmptyMessage(5);
							}
									fos.close();
									bis.close();
									is.close();
									// A package not signed with the same certificates as the
									// installed app is deleted and reported as failed; a cancelled
									// download skips this check.
									if (!isCancelled() && !hasAppSignature(fApk.getPath())) {
										fApk.delete();
										fApk = null;
										handler.sendEmptyMessage(6);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(6);
					fApk=null;
				}
			} else {
				handler.sendEmptyMessage(7);
				fApk=null;
			}
			}
			return fApk;
		}

		/**
		 * After a successful download the OK button switches to the install label, so a later
		 * click installs the same file, and the installer is opened right away.
		 */
		@Override
		protected void onPostExecute(Object result) {
			if (!isCancelled()) {
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				if (fileApk != null) {
					dialog.setOkButtonText(getResources().getString(
							R.string.upgrade_dialog_install_new_version));
					installApk(fileApk);
				}
			}
		}
	}
	
	/**
	 * True only when the archive parses, its package name equals sPackageName, its versionName
	 * equals sVersion, and its signatures match the installed app's; any exception gives false.
	 */
	private boolean compareApkFile(String sFilePath, String sVersion,
			String sPackageName) {
		boolean bResult = false;
		try {
			PackageInfo info = getPackageManager().getPackageArchiveInfo(
					sFilePath, 1);

			if (info != null && sPackageName.equals(info.packageName)) {
				if (sVersion.equals(info.versionName)
						&& hasAppSignature(sFilePath)) {
					bResult = true;
				}
			}
		} catch (Exception e) {
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * Compares the archive's signing certificates with the installed app's as sets, so their order
	 * does not matter; an archive that does not parse or has no signatures gives false.
	 */
	private boolean hasAppSignature(String sFilePath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(sFilePath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || installed == null
					|| archive.signatures == null || installed.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Hands the file to the system package installer through a VIEW intent with the package
	 * archive MIME type.
	 */
	private void installApk(File apk) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 24 * 60 * 60 is 86400 seconds, one day; an empty sCheckTime also starts a check.
	 */
	@Override
	protected void onResume() {
		// check for a new version at most once a day
		if (sCheckTime.equals("")
				|| (DateTimeUtil.getSeconds(sCheckTime,
						DateTimeUtil.getNowMsTime()).intValue() > 24 * 60 * 60)) {
			sCheckTime = DateTimeUtil.getNowMsTime();
			handler.sendEmptyMessage(0);
		}
		super.onResume();
	}
	
	/**
	 * Cancels running tasks and drops queued messages, so no check or dialog update starts after
	 * the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		if (checkTask != null
				&& checkTask.getStatus() == AsyncTask.Status.RUNNING) {
			checkTask.cancel(true);
		}
		if (downloadTask != null
				&& downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadTask.cancel(true);
		}
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	
	/**
	 * Removes this activity from the ActivityUtil registry before finishing.
	 */
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
