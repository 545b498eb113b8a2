/*
 * Drives the home page: it requests a layout description, fills a list from the returned CSV, and
 * hands that list to the home view, whose clicks come back here as command/action/parameter
 * triples. handleCommand maps each triple to a screen, web page or dialog, and most targets send
 * signed-out users to the login screen instead. On resume, at most once per 24 hours, a handler
 * message starts a background version check. Its parsed response is kept in a shared field, where
 * it drives the upgrade dialog, the APK download task and the install step. The handler receives
 * numbered messages from the tasks and updates the dialog on the main thread.
 */
package com.norbemex.wisdom.study.information.news;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Toast;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.asaf.AsafService;
import com.norbemex.wisdom.study.basic.login.LoginTabActivity;
import com.norbemex.wisdom.study.basic.main.SubhomePageActivity;
import com.norbemex.wisdom.study.basic.setting.SettingActivity;
import com.norbemex.wisdom.study.campaign.account.AccountActivity;
import com.norbemex.wisdom.study.campaign.article.NorbemexUIShowTask;
import com.norbemex.wisdom.study.campaign.game.HdictHomeActivity;
import com.norbemex.wisdom.study.campaign.game.ShakeActivity;
import com.norbemex.wisdom.study.campaign.weike.WeiKeListAcitivity;
import com.norbemex.wisdom.study.classalbum.activity.ClassAlbumActivity;
import com.norbemex.wisdom.study.jxt.bbs.BBSSubjectList;
import com.norbemex.wisdom.study.jxt.chat.ChatListActivity;
import com.norbemex.wisdom.study.jxt.leaspeech.LeaspeechListActivity;
import com.norbemex.wisdom.study.jxt.notice.NoticeList;
import com.norbemex.wisdom.study.jxt.work.RollcEveryDayActivity;
import com.norbemex.wisdom.study.learning.pxp.exam.PXPExamListActivity;
import com.norbemex.wisdom.study.learning.txt.train.TrainListActivity;
import com.norbemex.wisdom.study.learning.txt.train.TxtWabookListActivity;
import com.norbemex.wisdom.study.message.info.ApnInfo;
import com.norbemex.wisdom.study.message.info.MainUIDataCsvInfo;
import com.norbemex.wisdom.study.message.request.AppStartupRequest;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.AppStartupResponse;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.tool.common.CommonWebViewActivity;
import com.norbemex.wisdom.study.tool.service.ExitAppService;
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
import java.util.Set;

/**
 * Also serves as the upgrade dialog's button listener (onClick) and cancel listener (onCancel), so
 * both methods read the shared response and dialog fields set by the check flow.
 */
public class NewsNewActivity extends Activity implements View.OnClickListener, DialogInterface.OnCancelListener{
	
	/********************页面属性**********************/
	private HomePageView homePageView;
	/**
	 * Receives the numbered messages used here: 0 starts a version check, 2 shows the upgrade
	 * dialog, 4 marks the download complete, 5 updates progress, 6 reports a failed download and 7
	 * reports missing external storage.
	 */
	private NorbemexUIHandler handler;
	/**
	 * Replaced with a new task on each download start; onClick checks its status before cancelling
	 * it.
	 */
	private DownloadApkTask downloadTask;
	private CheckVersionTask checkTask;
	/**
	 * Created only when message 2 is handled, so the download, progress and button code all assume
	 * the upgrade dialog already exists.
	 */
	private DialogUtil.UpgradeDialog dialog;
	/**
	 * Written on the download thread and read by onClick and onPostExecute to install; a null
	 * value means no verified APK is ready.
	 */
	private File fileApk;
	/**
	 * Upgrade response from the latest version check, shared by the dialog listeners, the handler
	 * and the download task.
	 */
	private AppStartupResponse response;
	/**
	 * Running byte count for the current download, written by the download thread and compared
	 * with the dialog maximum in handler message 5.
	 */
	private int nProgerss = 0;
	/**
	 * Percentage text such as "25.0%", formatted on the download thread and shown by message 5.
	 */
	private String sProgress = "";
	/**
	 * Private preferences that hold USER_HAS_LOGIN, IS_NEW_TERMINAL, UPGRADE_VERSION and
	 * UPGRADE_HINT_TIME.
	 */
	private SharedPreferences setting;
	
	/********************界面处理**********************/
	private ArrayList<MainUIDataCsvInfo> mainUIDataList = new ArrayList<MainUIDataCsvInfo>();
	private LoadDataTask loadDataTask;
	/**
	 * Query string sent as the request parameter; it is rebuilt on every loadData call.
	 */
	private String sParameter = "";
	
	/**
	 * An empty string means no earlier back press has been recorded.
	 */
	private String sBackPressedTime = "";//纪录点了回退按钮的时间
	/**
	 * Loaded from UPGRADE_HINT_TIME before each optional-upgrade decision, so its in-memory value
	 * only matters inside that method.
	 */
	private int upgradeHintTime;//纪录提示升级次数
	/**
	 * Millisecond timestamp string that onResume compares with the current time to limit checks to
	 * one a day.
	 */
	private String sCheckTime;//纪录检查过版本的时间
	private static String sSchoolId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_home_page_new_activity);	
		
		// Because of this stamp, the first onResume check passes only after more than 86400
		// seconds, not on the first resume after creation.
		sCheckTime = DateTimeUtil.getNowMsTime();
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(NewsNewActivity.this), MODE_PRIVATE);
		homePageView = (HomePageView) findViewById(R.id.homePageView);
		//自定义点击事件
		homePageView.setOnPageClickListener(new MyPageOnclickLinstener());
		//正在加载
		homePageView.loading();
		// Created last in onCreate; onResume, which runs after onCreate, sends message 0 to it.
		handler = new NorbemexUIHandler();
	}

	/**
	 * 加载首页数据
	 */
	private void loadData(){
		//获取UI展示CSV
		UIShowRequest request = new UIShowRequest();
		// Read again on every load, so a school id saved after login changes the next request
		// without recreating the activity.
		sSchoolId = SharedPreferencesUtil.getString(NewsNewActivity.this, "school_id", "");
		//拼接参数第一个为页面id，第二个为学校id（如果有）
		if(!sSchoolId.equals(""))
		{
			// With school id "1024" the parameter becomes "layout_id=edunews_home&school_id=1024";
			// without one, only the layout id is sent.
			sParameter = "layout_id" + "=" + "edunews_home" + "&" + "school_id" + "=" + sSchoolId;
		}
		else
		{
			sParameter = "layout_id" + "=" + "edunews_home";
		}
		// Command, action and transaction code together identify the home-page layout request to
		// the parent UI-show task.
		request.setCommand("ui_show");
		request.setAction("show_home_page");
		request.setTransCode("ui_show");
		request.setParameter(sParameter);
		//首页获取数据
		loadDataTask = new LoadDataTask(NewsNewActivity.this, request);
		// Runs asynchronously; the results arrive later in LoadDataTask.loadDataInfo and then in
		// onSuccess or onFail.
		loadDataTask.execute();
	}
	
	/**
	 * 首页按钮(需要登入)具体事件
	 * @param command
	 * @param action
	 * @param parameter
	 */
	private void handleCommand(String command, String action, String parameter){
		/**************************************From:首页Item单击************************************/
		//系统设置
		if(command == null || command.equals("")){
			//不处理
		}else if(command.equals("system_setting")){
			// Most branches below follow this pattern: read USER_HAS_LOGIN (default false) and
			// open either the target screen or the login screen. Branches for "ui_show" commands
			// call action.equals, so action must be non-null for them.
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				// This local Intent named setting hides the preferences field only inside this
				// block, after the login check has already read the field.
				Intent setting = new Intent(NewsNewActivity.this, SettingActivity.class);
				// Started with request code 0 so this activity is told when settings closes.
				startActivityForResult(setting,0);
			}else{
				//跳转到登录界面
				Intent login = new Intent(NewsNewActivity.this, LoginTabActivity.class);
				startActivity(login);
			}
			
		}
			//老师、家长：通知
		else if(command.equals("ui_show") && action.equals("jxt_notify_list")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				Intent notify = new Intent(NewsNewActivity.this, NoticeList.class);
				startActivity(notify);
			}else{
							//跳转到登录界面
				Intent login = new Intent(NewsNewActivity.this, LoginTabActivity.class);
				startActivity(login);
			}
		}
		/**************************************From:首页中的活动入口************************************/
		//精彩一夏，点赞摘花
		else if(command.equals("ui_show") && action.equals("cphoto_rank_praise_query")){
			// Opens a fixed campaign page with no login check, passing the title and URL as the
			// two extras.
			startActivity(CommonWebViewActivity.class, new String[]{"title", "weburl"}, "精彩一夏，欢乐暑假", "http://203.0.113.10/WCUCenterCord/album_rule/index.html");
		}
		/**************************************From:首页模块item（老师、家长、学生）************************************/
		//老师、家长：意见箱
		else if(command.equals("ui_show") && action.equals("jxt_leaspeech_list")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				startActivity(LeaspeechListActivity.class);
			}else{
				startActivity(LoginTabActivity.class);
			}
		}
		//老师、家长：课程回顾
		else if(command.equals("ui_show") && action.equals("txt_train_list")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				startActivity(TrainListActivity.class);
			}else{
				startActivity(LoginTabActivity.class);
			}
		}
		//老师、家长：在线作业
		else if(command.equals("ui_show") && action.equals("pxp_exam_list")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				startActivity(PXPExamListActivity.class);
			}else{
				startActivity(LoginTabActivity.class);
			}
		}
		//老师、家长：优秀作品
		else if(command.equals("ui_show") && action.equals("txt_wabook_list")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				startActivity(TxtWabookListActivity.class);
			}else{
				startActivity(LoginTabActivity.class);
			}
		}
		//老师、家长：走进校园
		else if(command.equals("asaf_service")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				startActivity(AsafService.class);
			}else{
				startActivity(LoginTabActivity.class);
			}
		}
		//老师、家长：精彩瞬间
		else if(command.equals("ui_show") && action.equals("bbs_show_subject_list")){
			// Passes the click's own command, action and parameter through as extras, and needs no
			// login.
			startActivity(BBSSubjectList.class, new String[]{"cmd","action","parameter"}, command, action, parameter);
		}
		//老师：上课/家长：班级相册
		else if(command.equals("ui_show") && action.equals("jxt_cphoto_album_list")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				startActivity(ClassAlbumActivity.class);
			}else{
				startActivity(LoginTabActivity.class);
			}
		}
		//老师、家长：微课
		else if(command.equals("ui_show") && action.equals("wkx_lesson_list")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				startActivity(WeiKeListAcitivity.class);
			}else{
				startActivity(LoginTabActivity.class);
			}
		}
		//微课视频直播（已登录时不处理）
		else if(command.equals("ui_show") && action.equals("webcam_list")){
			// Only signed-out users are redirected; for signed-in users this branch deliberately
			// does nothing.
			if(!setting.getBoolean("USER_HAS_LOGIN", false)){
				Intent login = new Intent(NewsNewActivity.this, LoginTabActivity.class);
				startActivity(login);
			}
		}
		/**************************************From:首页模块item（家长）************************************/
		else if(command.equals("ui_show") && action.equals("homepage_item_action")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				Intent intent = new Intent();
				// The parameter must be a decimal integer; "3" becomes flag_item 3, and any
				// non-numeric text throws NumberFormatException.
				int flag = Integer.parseInt(parameter);
				intent.putExtra("flag_item", flag);
				intent.setClass(NewsNewActivity.this, SubhomePageActivity.class);
				startActivityForResult(intent,0);
			}else{
							//跳转到登录界面
				startActivity(LoginTabActivity.class);
			}
		}
		/**************************************From:首页模块item（家长）************************************/
		
		/**************************************From:首页模块item（学生）************************************/
		//投票
		else if(command.equals("ui_show") && action.equals("clothes_vote_action")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				// This opens the web page with the parameter as weburl.
				startActivity(CommonWebViewActivity.class, new String[]{"weburl"}, parameter);
			}else{
							//跳转到登录界面
				startActivity(LoginTabActivity.class);
			}
		}
		//全科学霸
		else if(command.equals("ui_show") && action.equals("all_subject_action")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				//跳转辅导君
				startActivity(AsafService.class, new String[]{"asafService","title"}, "P12", "全科学霸");
			}else{
							//跳转到登录界面
				startActivity(LoginTabActivity.class);
			}
		}
		//电子图书馆
		else if(command.equals("ui_show") && action.equals("labrary_action")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				// This opens the service with asafService P14.
				startActivity(AsafService.class, new String[]{"asafService","title"}, "P14", "数字读书馆");
			}else{
							//跳转到登录界面
				startActivity(LoginTabActivity.class);
			}
		}
		//我爱记单词
		else if(command.equals("ui_show") && action.equals("memory_word_action")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				// Builds the same intent that the helper overload would, with service code P13 and
				// a title.
				Intent asafService_memory_word = new Intent(NewsNewActivity.this, AsafService.class);
				asafService_memory_word.putExtra("asafService", "P13");
				asafService_memory_word.putExtra("title", "我爱记单词");
				startActivity(asafService_memory_word);
			}else{
							//跳转到登录界面
				Intent login = new Intent(NewsNewActivity.this, LoginTabActivity.class);
				startActivity(login);
			}
		}
		//名师视频
		else if(command.equals("ui_show") && action.equals("video_action")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				//跳转辅导君
				startActivity(AsafService.class, new String[]{"asafService","title"}, "P15", "名师视频");
			}else{
							//跳转到登录界面
				startActivity(LoginTabActivity.class);
			}
		}
		//网课
		else if(command.equals("ui_show") && action.equals("course_action")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				startActivity(TrainListActivity.class);
			}else{
							//跳转到登录界面
				startActivity(LoginTabActivity.class);
			}
		}
		//课后练习/在线作业
		else if(command.equals("ui_show") && action.equals("homework_interaction_action")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				startActivity(NoticeList.class);
			}else{
							//跳转到登录界面
				startActivity(LoginTabActivity.class);
			}
		}
		//家校留言板/意见箱          
		else if(command.equals("ui_show") && action.equals("leave_word_action")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				startActivity(LeaspeechListActivity.class);
			}else{
							//跳转到登录界面
				startActivity(LoginTabActivity.class);
			}
		}
		//金币豆
		else if(command.equals("my_account_info")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				startActivity(AccountActivity.class);
			}else{
							//跳转到登录界面
				startActivity(LoginTabActivity.class);
			}
		}
		//摇一摇
		else if(command.equals("shake_enter")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				startActivity(ShakeActivity.class);
			}else{
							//跳转到登录界面
				startActivity(LoginTabActivity.class);
			}
		}
		//看成绩
		else if(command.equals("ui_show") && action.equals("look_grade_action")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				//跳转看成绩界面
				startActivity(AsafService.class, new String[]{"asafService","title"}, "P02", "看成绩");
			}else{
							//跳转到登录界面
				startActivity(LoginTabActivity.class);
			}
		}
		//学生评价
		else if(command.equals("ui_show") && action.equals("student_evaluate_action")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				//跳转学生评价界面
				startActivity(AsafService.class, new String[]{"asafService","title"}, "P09", "学生评价");
			}else{
							//跳转到登录界面
				startActivity(LoginTabActivity.class);
			}			
		}
		//成绩二维码（已登录时不处理）
		else if(command.equals("ui_show") && action.equals("score")){
			// Signed-in users get no action here; only the login redirect is handled.
			if(!setting.getBoolean("USER_HAS_LOGIN", false)){
							//跳转到登录界面
				startActivity(LoginTabActivity.class);
			}
		}
		// 点名登记
		else if(command.equals("ui_show") && action.equals("rollc_stu_my_child_rollc_list")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				startActivity(RollcEveryDayActivity.class);
			}else{
				startActivity(LoginTabActivity.class);
			}
		}
		//老师、家长：期末通知书
		else if(command.equals("ui_show") && action.equals("notice_action")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				//跳转到期末通知书
				startActivity(AsafService.class, new String[]{"asafService","title"}, "P06", "期末通知书");
			}else{
				//跳转到登录界面
				startActivity(LoginTabActivity.class);
			}
		}		
		//点评老师
		else if(command.equals("ui_show") && action.equals("chat_query_new_piece_cnt")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				startActivity(ChatListActivity.class);
			}else{
				//跳转到登录界面
				startActivity(LoginTabActivity.class);
			}
		}
		//弘声天下
		else if(command.equals("ui_show") && action.equals("hdict_action")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				startActivity(HdictHomeActivity.class);
			}else{
				//跳转到登录界面
				startActivity(LoginTabActivity.class);
			}
		}
		/**************************************From:积分页面积分入口************************************/
		//普通WebView跳转
		else if(command.equals("open_url") && !parameter.equals("")){
			// A non-empty parameter is required; an empty one falls through to the later branches.
			startActivity(CommonWebViewActivity.class, new String[]{"weburl"}, parameter);
		}
		//领金币
		else if(command.equals("coin_campaign_rule")){
			startActivity(AccountActivity.class);
		}
		//领取精彩一夏
		else if(command.equals("open_campaign_url") && !parameter.equals("")){
			startActivity(CommonWebViewActivity.class, new String[]{"title","weburl"}, "精彩一夏，欢乐暑假", parameter);
		}
		//辅导君跳转，传递url
		else if(command.equals("open_asaf_url")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				// Passes the parameter as the url extra instead of a service code.
				startActivity(AsafService.class, new String[]{"url"}, parameter);
			}else{
				//跳转到登录界面
				startActivity(LoginTabActivity.class);
			}
		}
		//弘声天下
		else if(command.equals("ui_show") && action.equals("hdict_query_account_info")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				startActivity(HdictHomeActivity.class);
			}else{
				//跳转到登录界面
				startActivity(LoginTabActivity.class);
			}
		}
		
		/**************************************其他************************************/
		//打开通用页面
		else if(command.equals("open_url") && !parameter.equals("")){
			startActivity(CommonWebViewActivity.class, new String[]{"weburl", "title"}, parameter, action);
		}
		//显示禁用信息
		else if(command.equals("show_fobideen_msg") && !parameter.equals("")){
			// Final so that the anonymous OK listener can dismiss this same dialog.
			final DialogUtil.TipDialog tipDialog = new DialogUtil.TipDialog(this);
			tipDialog.setTitle("温馨提示");
			tipDialog.setMessage(parameter);
			tipDialog.setOkClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					tipDialog.dismiss();
				}
			});
			tipDialog.show();
		}
		else if(command.equals("ui_show") && action.equals("vote_works_list")){
			if(setting.getBoolean("USER_HAS_LOGIN", false)){
				// The parameter URL is sent under both weburl and url, together with button flags
				// for the web view.
				Intent ranking = new Intent(NewsNewActivity.this, CommonWebViewActivity.class);
				ranking.putExtra("title", "规则介绍");
				ranking.putExtra("weburl",parameter);
				ranking.putExtra("url",parameter);
				ranking.putExtra("showBT", true);
				ranking.putExtra("btType","article");
				
				startActivity(ranking);
			}else{
				startActivity(LoginTabActivity.class);
			}
		}
	}
	
	/**
	 * Convenience overload that opens an activity of this app with no extras.
	 */
	protected void startActivity(Class<? extends Activity> mClass){
		Intent intent = new Intent(NewsNewActivity.this, mClass);
		startActivity(intent);
	}
	
	/**
	 * Pairs names[i] with values[i] as string extras; values needs at least as many entries as
	 * names, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	protected void startActivity(Class<? extends Activity> mClass, String[] names, String...values){
		Intent intent = new Intent(NewsNewActivity.this, mClass);
		int i = 0;
		for(String name : names){
			intent.putExtra(name, values[i]);
			i++;
		}
		startActivity(intent);
	}
	
	/*****************************************升级事件**********************************************/
	
	/**
	 * 升级对话框取消监听
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Back or outside-cancel on a forced upgrade closes every activity, so the old version
		// cannot go on being used.
		if(response.getUpgradeStyle().toString().equals("force")){
			//强制更新，完全退出应用,关闭所有Activity
			ActivityUtil.getInstance().exitApplication();
		}else{
			//不更新
			dialog.dismiss();
		}
	}
	
	/**
	 * 升级对话框点击监听
	 */
	@Override
	public void onClick(View v) {
		// The OK button changes role over time, and its current text decides whether it downloads,
		// cancels or installs.
		switch(v.getId()){
		case R.id.btnDownloadNow:
			// The "download now" text means no download is running: the dialog is locked and its
			// button is relabelled to cancel before the task starts.
			if(dialog.getOkButtonText().equals(getResources().getString(R.string.upgrade_dialog_download_now))){
				//下载
				//禁用取消按钮
				dialog.setCancelButtonEnabled(false);
				// Back cannot dismiss the dialog during a download, so the task always has a
				// dialog to report to.
				dialog.setCancelable(false);
				dialog.setProgressText("正在下载：00.0%");
				dialog.setProgressBarVisibility(View.VISIBLE);
				dialog.setProgress(0);
				dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_cancel_download));
				// A fresh task is needed because an AsyncTask instance can be executed only once.
				downloadTask = new DownloadApkTask();
				downloadTask.execute();
			}else if(dialog.getOkButtonText().equals(getResources().getString(R.string.upgrade_dialog_cancel_download))){
				//取消下载,删除文件
				if(downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING){
					// Passing true also interrupts the background thread; the download loop itself
					// polls isCancelled.
					downloadTask.cancel(true);
				}
				// The file name comes from the app URL, so this deletes the same path the download
				// task writes to.
				String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());
				NorbemexFileUtil.deleteFile(ConstantUtil.getNewApplicationDownloadPath(NewsNewActivity.this)+sFileName);
				dialog.setProgressBarVisibility(View.GONE);
				//启用取消按钮
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
			}else{
				//安装新版本
				if(fileApk != null){
					// Any other button text means a download finished, so the verified file is
					// handed to the installer.
					installApk(fileApk);
				}
			}
			break;
		case R.id.btnDealLater:
			// With a forced upgrade the "later" button reads as exit and shuts down the app;
			// otherwise it just closes the dialog.
			if(response.getUpgradeStyle().toString().equals("force")){
				//强制更新，完全退出应用
				dialog.dismiss();
				ActivityUtil.getInstance().exitApplication();
			}else{
				//非强制更新，保持原应用不变
				dialog.dismiss();
			}
			break;
		}
	}
	
	/**
	 * 比较下载文件是否为要安装的APK
	 * @param sFilePath APK文件的路径
	 * @param sVersion 版本号
	 * @param sPackageName 包名
	 * @return 如果是要安装的APK，则返回true
	 */
	@SuppressWarnings("deprecation")
	private boolean compareApkFile(String sFilePath, String sVersion, String sPackageName){
		// Checks that an APK on disk matches the expected package name and versionName and carries
		// this app's signatures; any exception counts as no match.
		boolean isOK = false;
		try{
			PackageManager pm = getPackageManager();  
			// A null result means the file is not a readable package, for example after a partial
			// download.
			PackageInfo packageInfo = pm.getPackageArchiveInfo(sFilePath, PackageManager.GET_ACTIVITIES);  
			if (packageInfo != null){  
				// All three checks must pass; isSignedAsCurrentApp also checks the package name
				// against this app's own.
				if(sPackageName.equals(packageInfo.packageName) 
						&& sVersion.equals(packageInfo.versionName)
						&& isSignedAsCurrentApp(sFilePath)){
					isOK = true;
				}
			}
		}catch(Exception ex){
			isOK = false;
		}
		return isOK;
	}
	
	/**
	 * 判断APK文件的包名及签名是否与当前应用一致
	 * @param sFilePath APK文件的路径
	 * @return 一致时返回true
	 */
	@SuppressWarnings("deprecation")
	private boolean isSignedAsCurrentApp(String sFilePath){
		try{
			PackageManager pm = getPackageManager();
			// Signatures come from the archive and from the installed app, and any null or empty
			// set rejects the file.
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(sFilePath, PackageManager.GET_SIGNATURES);
			PackageInfo currentInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if(archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| currentInfo == null || currentInfo.signatures == null || currentInfo.signatures.length == 0){
				return false;
			}
			if(!getPackageName().equals(archiveInfo.packageName)){
				return false;
			}
			// Comparing sets makes the result independent of signature order and ignores
			// duplicates.
			Set<Signature> archiveSigs = new HashSet<Signature>(Arrays.asList(archiveInfo.signatures));
			Set<Signature> currentSigs = new HashSet<Signature>(Arrays.asList(currentInfo.signatures));
			return archiveSigs.equals(currentSigs);
		}catch(Exception ex){
			return false;
		}
	}
	
	/**
	 * 安装APK文件
	 * @param apk APK文件
	 */
	private void installApk(File apk){
		// Hands the file to the system package installer through a VIEW intent with the APK MIME
		// type.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");      
		intent.setDataAndType(Uri.fromFile(apk),  "application/vnd.android.package-archive");  
		startActivity(intent);
	}
	
	/**
	 * A version check runs only when more than 24*60*60 = 86400 seconds have passed since
	 * sCheckTime; the timestamp is reset before sending message 0.
	 */
	@Override
	protected void onResume() {
		//每天只检查一次
		if(sCheckTime.equals("") || DateTimeUtil.getSeconds(sCheckTime, DateTimeUtil.getNowMsTime()).intValue() > 24*60*60){
			sCheckTime = DateTimeUtil.getNowMsTime();
			handler.sendEmptyMessage(0);
		}
		super.onResume();
	}
	
	/**
	 * Two back presses within 1500 ms exit; a later second press is treated as a new first press
	 * and shows the toast again.
	 */
	@Override
	public void onBackPressed() {
		if(sBackPressedTime.equals("")
			|| DateTimeUtil.getMilliSeconds(sBackPressedTime, DateTimeUtil.getNowMsTime()).intValue() > 1500){
			//纪录第一次点击
			sBackPressedTime = DateTimeUtil.getNowMsTime();
			//显示提示
			Toast.makeText(NewsNewActivity.this, "再按一下返回键退出程序", Toast.LENGTH_SHORT).show();
		}else{
			//启动退出服务，删除临时文件
			Intent service = new Intent(NewsNewActivity.this, ExitAppService.class);
			// The exit service is started before the activities are closed.
			startService(service);
			ActivityUtil.getInstance().exitApplication();
		}
	}
	
	/******************************************内部类********************************************/
	
	/**
	 * 点击消息的Handler
	 */
	@SuppressLint("HandlerLeak") 
	private class NorbemexUIHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Each message is handled on the main thread, so dialog updates sent from background
			// tasks are applied safely to views.
			switch(msg.what){
			//检查更新
			case 0:{
				// Stamps the time again so checks that start by other routes still count toward
				// the daily limit.
				sCheckTime = DateTimeUtil.getNowMsTime();
				checkTask = new CheckVersionTask();
				checkTask.execute();
				break;
			}
			//弹框提示用户下载新版本apk
			case 2:
				// A new dialog is built for each prompt, replacing the field that the download
				// task and the handler use.
				dialog = new DialogUtil.UpgradeDialog(NewsNewActivity.this);
				//显示更新详细
				String sDetail = "最新版本：<br/>" + response.getAppVersion();
				// The detail is HTML-like text; the update notes are appended only when the server
				// sent some.
				if(!response.getAppDetail().equals("")){
					sDetail = sDetail + "<br/><br/>更新内容：<br/>" + response.getAppDetail();
				}
				dialog.setUpgradeDetail(sDetail);
				// A forced upgrade relabels the cancel button as exit; the click handler then
				// exits instead of dismissing.
				if(response.getUpgradeStyle().toString().equals("force")){
					//强制更新，将取消按钮改成退出
					dialog.setCancelButtonText(getResources().getString(R.string.upgrade_dialog_exit_app));
				}
				// This activity receives OK, cancel and cancel-dialog events, which are routed to
				// onClick and onCancel.
				dialog.setOkClickListener(NewsNewActivity.this);
				dialog.setCancelClickListener(NewsNewActivity.this);
				dialog.setOnCancelListener(NewsNewActivity.this);
				dialog.show();
				break;
			//下载完成
			case 4:
				// Also reached from message 5 when the counted bytes reach the maximum, and
				// straight from the task when a valid file already exists.
				dialog.setProgressText("下载完成(100.0%)");
				dialog.setProgress(dialog.getProgressMax());
				break;
			//处理进度
			case 5:
				//下载进度（需要自行计算）
				if(nProgerss >= dialog.getProgressMax()){
					// Progress at or above the dialog maximum is forwarded as message 4 instead of
					// being drawn.
					handler.sendEmptyMessage(4);
				}else{
					dialog.setProgressText("正在下载：" + sProgress);
					dialog.setProgress(nProgerss);
				}
				break;
			//下载失败
			case 6:
				// Restores the "download now" label so the next OK click starts a new task.
				dialog.setProgressText("下载失败，请重试！");
				dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				break;
			//当前SD卡不可用或不存在SD卡
			case 7:
				// Same reset as a failed download, with a message about missing external storage.
				dialog.setProgressText("下载失败：当前SD卡不可用或不存在SD卡！");
				dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_download_now));
				dialog.setCancelButtonEnabled(true);
				dialog.setCancelable(true);
				break;
			}
		}
	}
	
	/**
	 * 检查升级版本及发送设备信息
	 */
	private class CheckVersionTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			//检查更新
			String sResponse = "";
			BaseResponse baseResponse = null;
			// Collects device and network details into the startup request, with isCancelled
			// checks between stages so a cancelled task stops early.
			AppStartupRequest request = new AppStartupRequest();
			//检查是否是新终端
			if(setting.getBoolean("IS_NEW_TERMINAL", true)){
				// IS_NEW_TERMINAL defaults to true, so the flag is sent until a successful check
				// clears it.
				request.setIsNewTerminal(true);
			}
			if(!isCancelled()){
				request.setIMEI(DeviceUtil.getPhoneIMEI(NewsNewActivity.this));
				request.setIMSI(DeviceUtil.getPhoneIMSI(NewsNewActivity.this));
				request.setAppVersion(DeviceUtil.getAppVersion(NewsNewActivity.this));
				request.setClientOS("Android");
				request.setOSVersion(DeviceUtil.getSDKVersion());
				request.setManufacturer(DeviceUtil.getManufacturer());
				request.setPhoneModel(DeviceUtil.getPhoneModel());
				request.setResolution(DeviceUtil.getResolution(NewsNewActivity.this));
				request.setGeneration(DeviceUtil.getGeneration(NewsNewActivity.this));
				request.setNetworkType(DeviceUtil.getNetworkType(NewsNewActivity.this));
				request.setOperatorName(DeviceUtil.getOperatorName(NewsNewActivity.this));
				request.setPhoneType(DeviceUtil.getPhoneType(NewsNewActivity.this));
				request.setRoamingStatus(DeviceUtil.getRoamingStatus(NewsNewActivity.this));
				//获取当前接入点
				ApnInfo apnInfo = NorbemexApnUtil.getPreferApn(NewsNewActivity.this);
				// When no preferred APN is found, the request is sent without a current APN.
				if(apnInfo != null){
					request.setCurrentApn(apnInfo.getApn());
				}
				if(!isCancelled()){
					//判断是否使用WiFi上网
					if(DeviceUtil.getConnectNetwork(NewsNewActivity.this).equals("WiFi")){
						request.setUsingWifi(true);
					}else{
						request.setUsingWifi(false);
					}
					if(!isCancelled()){
						//获取服务器路径
						String sServiceUrl = NetworkUtil.getServiceUrl(NewsNewActivity.this, request.getTransCode(), "");
						// An empty service URL skips the network call, and response keeps whatever
						// value it held before.
						if(!sServiceUrl.equals("")){
							//通过网络获取响应信息
							sResponse = NetworkUtil.getPostResponse(NewsNewActivity.this, sServiceUrl, request.toXMLString(NewsNewActivity.this),
									1000, 1500);
							//获取BaseResponse信息
							baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
							// If the server replies with a redirect URL, that URL is saved for
							// this transaction code and the same request is posted once more to
							// it.
							if(baseResponse != null && !baseResponse.getRedirectUrl().equals("")){
								sServiceUrl = baseResponse.getRedirectUrl();
								//服务器返回了新的服务器连接，需要重新配置
								NetworkUtil.setServiceUrl(NewsNewActivity.this, request.getTransCode(), "", sServiceUrl);
								sResponse = NetworkUtil.getPostResponse(NewsNewActivity.this, sServiceUrl, request.toXMLString(NewsNewActivity.this),
										1000, 1500);
							}
							//检查服务器返回的升级信息
							response = XMLHandlerUtil.getUpgradeResponse(sResponse);
						}
						/***********************提示升级*********************/
						//显示更新数据
						if(response != null){
							if(!isCancelled()){
								// A non-empty MAC address from the server replaces the stored one.
								if(!response.getNewMacAddress().equals("")){
									//从服务器获取新的WLanMac
									DeviceUtil.setMacAddress(NewsNewActivity.this, response.getNewMacAddress());
								}
								//将新终端信息设置为false
								SharedPreferences.Editor editor = setting.edit();
								// Cleared only after a parsed response, so failed checks keep
								// reporting the device as new.
								editor.putBoolean("IS_NEW_TERMINAL", false);
								editor.commit();
								
							}
						}
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread. A forced upgrade always prompts; an optional one prompts at
			// most three times, and only when the running version differs from UPGRADE_VERSION.
			if(!isCancelled()){
				//升级提示
				if(response != null && response.getUpgradeStyle() != NorbemexEnumUtil.UpgradeStyle.None){
					//是新版本&并且是强制更新，直接提示
					if(response.getUpgradeStyle().toString().equals("force")){
						handler.sendEmptyMessage(2);
					}else{
						String lastShowVersion = setting.getString("UPGRADE_VERSION", "");
						// With a stored count of 2 the prompt is shown and 3 is saved; from then
						// on, optional upgrades are no longer prompted.
						upgradeHintTime = setting.getInt("UPGRADE_HINT_TIME", 0);
						// UPGRADE_VERSION is the version LauncherActivity last offered; the hint is
						// skipped when the running version equals it.
						if(!DeviceUtil.getAppVersion(NewsNewActivity.this).equals(lastShowVersion)){
							if(upgradeHintTime < 3){
								//纪录提示次数
								SharedPreferences.Editor editor = setting.edit();
								// The pre-increment saves the new count before the prompt message
								// is sent.
								editor.putInt("UPGRADE_HINT_TIME", ++upgradeHintTime);
								editor.commit();
								//提示
								handler.sendEmptyMessage(2);
							}
						}
					}
				}
				
			}
		}
	}
	
	/**
	 * 下载最新版本
	 */
	private class DownloadApkTask extends AsyncTask<Object, Object, Object>{
		
		@Override
		protected Object doInBackground(Object... params) {
			if(!isCancelled()){
				// The result goes into the shared fileApk field rather than being passed to
				// onPostExecute.
				fileApk = downloadApkFile();
			}
			return null;
		}
		
		/**
		 * 下载新版本
		 * @return 新版本安装文件
		 */
		private File downloadApkFile(){
			// Returns the verified downloaded file, an existing matching file, or null after
			// failure or cancellation. Each failure path also sends message 6 or 7.
			File file = null;
			InputStream is = null;
			FileOutputStream fos = null;
			BufferedInputStream bis = null;
			// Data is copied in 1024-byte chunks, and a progress message is sent after each chunk.
			byte[] buffer = new byte[1024];
			//获取Sdcard状态
			String sSdCard = Environment.getExternalStorageState();
			// Storage is checked first; without mounted external storage, message 7 is sent and
			// null is returned.
			if(!isCancelled()){
				//存在SD卡时才下载到SD卡上，否则提示SD卡不可用
				if(sSdCard.equals(Environment.MEDIA_MOUNTED)){
					try{
						if(!isCancelled()){
							//完整路径
							File dir = new File(ConstantUtil.getNewApplicationDownloadPath(NewsNewActivity.this));
							// Creates the download directory tree on first use.
							if(dir == null || !dir.exists()){
								dir.mkdirs();
							}
							String sFileName = NorbemexFileUtil.getFileName(response.getAppUrl());
							file = new File(ConstantUtil.getNewApplicationDownloadPath(NewsNewActivity.this)+sFileName);
							// An existing file of the right package, version and signature is
							// reused without downloading and is shown as complete.
							if(file.exists() && compareApkFile(file.getPath(), response.getAppVersion(), getPackageName())){
								//如果文件已存在，直接显示下载完成
								handler.sendEmptyMessage(4);
							}else{
								// The app URL is encoded by the network utility before the
								// connection is opened, with a 10-second connect timeout.
								String sUrl = NetworkUtil.encodeDownloadUrl(response.getAppUrl());
								HttpURLConnection conn = (HttpURLConnection) new URL(sUrl).openConnection();
								conn.setConnectTimeout(10000);
								// The reported content length becomes the progress maximum that
								// message 5 compares against.
								int nTotal = conn.getContentLength();
								//设置最大值
								dialog.setProgressMax(nTotal);
								// Cancellation between steps returns null so that nothing gets
								// installed.
								if(isCancelled()){
									file = null;
								}else{
									is = conn.getInputStream();
									if(isCancelled()){
										is.close();
										file = null;
									}else{
										// Any old copy is deleted before the output stream
										// recreates the file.
										file.delete();
										fos = new FileOutputStream(file);
										bis = new BufferedInputStream(is);
										// Reset so that progress from an earlier attempt does not
										// carry over.
										nProgerss = 0;
										//处理下载(nProgerss >= dialog.getProgressMax()表示下载完成)
										int nLength = 0;
										while((nLength = bis.read(buffer)) != -1){
											//判断是否下载中取消
											if(isCancelled()){
												break;
											}
											fos.write(buffer, 0, nLength);
											// Example: 512000 of 2048000 bytes gives sProgress
											// "25.0%" through the %2.1f format.
											nProgerss = nProgerss + nLength;
											//获取进度
											sProgress = String.format("%2.1f", (float)nProgerss/nTotal*100F, "")  + "%";
											//显示进度条
											handler.sendEmptyMessage(5);
										}
										// The streams are closed here on the normal path; an
										// exception jumps to the catch, which reports failure.
										fos.close();
										bis.close();
										is.close();
										//校验下载文件的包名及签名
										if(!isCancelled() && !isSignedAsCurrentApp(file.getPath())){
											file.delete();
											file = null;
											handler.sendEmptyMessage(6);
										}
									}
								}
							}
						}
					}catch(Exception ex){
						//下载失败
						handler.sendEmptyMessage(6);
						// Any I/O or URL error leaves fileApk null, so onPostExecute installs
						// nothing.
						file = null;
					}
				}else{
					//当前SD卡不可用
					handler.sendEmptyMessage(7);
				}
			}
			// Null also results when the storage check ran but the task was cancelled before the
			// copy started.
			return file;
		}
		
		
		@Override
			protected void onPostExecute(Object result) {
				// Runs on the main thread after the download; it unlocks the dialog and installs
				// right away when a verified file exists.
				if(!isCancelled()){
					//启用取消按钮
					dialog.setCancelButtonEnabled(true);
					dialog.setCancelable(true);
					// When no file is available the dialog keeps the state set by message 6 or 7.
					if(fileApk != null){
						//安装软件
						dialog.setOkButtonText(getResources().getString(R.string.upgrade_dialog_install_new_version));
						installApk(fileApk);//完成下载并安装
					}
				}
			}
	}
	
	/**
	 * 首页数据加载
	 */
	private  class LoadDataTask extends NorbemexUIShowTask{
		
		public LoadDataTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}

		@Override
		protected List<?> readDataInfoCsv(String sCsvFilePath, int flag) {
			// Parses the CSV file saved by the parent task into home-page item records; the flag
			// argument is ignored.
			return (List<?>)NorbemexFileUtil.readMainUIDataCsv(sCsvFilePath);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> dataInfoMap) {
			//加载主界面数据
			ArrayList<MainUIDataCsvInfo> tempDataList = (ArrayList<MainUIDataCsvInfo>)dataInfoMap.get(0);
			// The list from map key 0 replaces the current items; a missing entry keeps the
			// previous items.
			if(tempDataList != null){
				mainUIDataList.clear();
				for(MainUIDataCsvInfo info : tempDataList){
					mainUIDataList.add(info);
				}
			}
		}
		
		@Override
		protected void onSuccess() {
			// Builds the home view from the refreshed list.
			homePageView.createView(mainUIDataList);
			super.onFinish();
		}
		
		@Override
		protected void onFail() {
			// A null list tells the view there is no data to show.
			homePageView.createView(null);
			super.onFail();
		}
	}
	
	/**
	 * 设置首页View点击监听
	 */
	private class MyPageOnclickLinstener implements HomePageView.OnPageClickListener{
		
		@Override
		public void onClick(String sCommand, String sAction, String sActionParameter) {
			// Every home-view item click goes through handleCommand.
			handleCommand(sCommand, sAction, sActionParameter);
		}
		
		/**
		 * 重新加载首页数据
		 */
		@Override
		public void onReloadClick() {
			// Starts a new home-page request each time the view asks for a reload.
			loadData();
		}
	}
}
