package com.norbemex.wisdom.study.campaign.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.request.CommandRequest;
import com.norbemex.wisdom.study.message.info.ModuleInfoItemInfo;
import com.norbemex.wisdom.study.message.info.RankRecordInfo;
import com.norbemex.wisdom.study.message.info.GeneralInfoItemInfo;
import com.norbemex.wisdom.study.message.response.CsvFileResponse;
import com.norbemex.wisdom.study.util.ActivityStack;
import com.norbemex.wisdom.study.util.AppUtil;
import com.norbemex.wisdom.study.util.CacheManager;
import com.norbemex.wisdom.study.util.CsvUtil;
import com.norbemex.wisdom.study.util.DateUtil;
import com.norbemex.wisdom.study.util.DownloadUtil;
import com.norbemex.wisdom.study.widget.NorbemexRadiusImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Ranking detail screen: shows the user's own rank information and the ranked list for the action
 * and parameter it was started with.
 */
public class RankingDetailActivity extends Activity implements View.OnClickListener {

	String command;
	String action;
	String parameter;

	CommandRequest request;

	CsvFileResponse response;
	boolean cacheStarted;


	SharedPreferences prefs;

	/**
	 * 标题视图
	 */
	private TextView titleView;
	
	private TextView userNameView;
	private TextView rankInfoView;
	private TextView nicknameView;
	
	/**
	 * 头像路径
	 */
	String avatarPath;
	/**
	 * 头像设置ImageView
	 */
	NorbemexRadiusImageView headView;


	private List rows;
	private int[] rowViewIds;
	private RankingDetailAdapter rowAdapter;
	
	/**
	 * 刷新按钮
	 */
	ImageButton refreshButton;

	ArrayList rankRecords;
	/**
	 * 排行榜List
	 */
	ListView listView;


	ArrayList infoItems;
	ArrayList configItems;

	Handler handler;
	
	AnimationDrawable loadingAnim;

	boolean refreshing;
	String generalCsvPath;
	String attrCsvPath;
	String templateCsvPaths;
	
	int cacheDuration;
	
	private RankingDetailLoadTask loadTask;

	


	/**
	 * Empty path strings let the cache checks compare with "" before any load has run.
	 */
	public RankingDetailActivity() {
		refreshing = false;
		generalCsvPath = "";
		attrCsvPath = "";
		templateCsvPaths = "";
	
		handler = new RankingDetailHandler(this);
	}


	final void applyCacheConfig() {
		// The default is 1209600 seconds (14 days). The "天" unit multiplies by 86400, and the
		// value is applied only once until resetCacheConfig clears the flag.
		cacheDuration = 1209600;
		String tempDuration = "";
		String tempUnit = "";

		for (int j = 0; j < configItems.size(); j++) {
			GeneralInfoItemInfo configItem = (GeneralInfoItemInfo) configItems
					.get(j);
			if (configItem.getName().equals("缓存时长")) {
				tempDuration = configItem.getValue();
			} else if (configItem.getName().equals("时长单位")) {
				tempUnit = configItem.getValue();
			}

		}

		if (!tempDuration.equals("") && !cacheStarted) {
			cacheDuration = Integer.parseInt(tempDuration);
			if (tempUnit.equals("天")) {
				cacheDuration = cacheDuration * 24 * 60 * 60;
			}
			cacheStarted = true;
			CacheManager.getInstance(this)
					.setCacheDuration(request, cacheDuration);
		}

	}
	
	final void showUserInfo() {
		// Shows the literal text "null" when no login name is stored.
		String userLoginName = prefs.getString("USER_LOGIN_NAME", "null");
		userNameView.setText(userLoginName);
		for (int k = 0; k < infoItems.size(); k++) {
			ModuleInfoItemInfo infoItem = (ModuleInfoItemInfo) infoItems.get(k);
			if (infoItem.getName().equals("标题")) {
				titleView.setText(infoItem.getValue());
			}
			if (infoItem.getName().equals("我的排行信息")) {
				rankInfoView.setText(Html
						.fromHtml(infoItem.getValue()));
			} else if(infoItem.getName().equals("称号")) { 
				// 称号为空时隐藏
				if (infoItem.getValue().equals("")) {
					// INVISIBLE rather than GONE, so the empty nickname still holds its place in
					// the layout.
					nicknameView.setVisibility(View.INVISIBLE);
				} else {
					nicknameView.setVisibility(View.VISIBLE);
					nicknameView.setText(infoItem.getValue());
				}
			}

		}
	}

	
	final void refreshRankList() {
		rows.clear();
		for (int k = 0; k < rankRecords.size(); k++) {
			RankRecordInfo rankRecordInfo = (RankRecordInfo) rankRecords
					.get(k);
			Map row = new HashMap();
			// Rank numbers start at 1 and follow the record order. They come from the position in
			// the list, not from a field of the record.
			row.put(rowViewIds[0], k + 1);
			row.put(rowViewIds[1], rankRecordInfo.getHeadIconUrl());
			row.put(rowViewIds[2], rankRecordInfo.getNickname());
			row.put(rowViewIds[3], rankRecordInfo.getUserName());
			row.put(rowViewIds[4], rankRecordInfo.getSchoolName());
			row.put(rowViewIds[5], rankRecordInfo.getHtmlContent());
			rows.add(row);
		}
		rowAdapter.notifyDataSetChanged();
	}

	/**
	 * Lets applyCacheConfig apply a duration again on the next response.
	 */
	static void resetCacheConfig(RankingDetailActivity activity) {
		activity.cacheStarted = false;
	}

	/**
	 * 下载响应中的CSV文件并写入缓存
	 */
	static boolean saveResponse(RankingDetailActivity activity) {
		String uuid = UUID.randomUUID().toString();
		String generalFileName = "general_" + uuid + ".csv";
		String attrFileName = "template_attr_" + uuid + ".csv";
		activity.generalCsvPath = AppUtil.getCsvDirectory(activity) + generalFileName;
		activity.attrCsvPath = AppUtil.getCsvDirectory(activity) + attrFileName;
		activity.templateCsvPaths = "";
		String[] dataFileNames = new String[activity.response.getTemplateDataCsvUrls().size()];
		for (int i = 0; i < activity.response.getTemplateDataCsvUrls().size(); i++) {
			// The file names follow the same "<uuid><index>" scheme as the menu screen. The cache
			// is saved even when a download fails.
			dataFileNames[i] = "template_data_" + uuid + (i + 1) + ".csv";
			activity.templateCsvPaths = activity.templateCsvPaths
					+ AppUtil.getCsvDirectory(activity) + dataFileNames[i];
			if (i < activity.response.getTemplateDataCsvUrls().size() - 1) {
				activity.templateCsvPaths = activity.templateCsvPaths + "|";
			}
		}
		boolean generalSaved = DownloadUtil.downloadFile(activity,
				activity.response.getGeneralCsvUrl(),
				AppUtil.getCsvDirectory(activity), generalFileName);
		boolean attrSaved = DownloadUtil.downloadFile(activity,
				activity.response.getTemplateAttrCsvUrl(),
				AppUtil.getCsvDirectory(activity), attrFileName);
		boolean dataSaved = true;
		for (int i = 0; i < activity.response.getTemplateDataCsvUrls().size(); i++) {
			if (!DownloadUtil.downloadFile(activity,
					(String) activity.response.getTemplateDataCsvUrls().get(i),
					AppUtil.getCsvDirectory(activity), dataFileNames[i])) {
				dataSaved = false;
				break;
			}
		}
		CacheManager.getInstance(activity).saveCache(uuid, activity.request,
				activity.generalCsvPath, activity.attrCsvPath,
				activity.templateCsvPaths, DateUtil.getCurrentTime(),
				activity.cacheDuration);
		return generalSaved && attrSaved && dataSaved;
	}

	/**
	 * Removes the screen from ActivityStack before finishing, mirroring the addActivity call in
	 * onCreate.
	 */
	@Override
	public void finish() {
		ActivityStack.getInstance();
		ActivityStack.removeActivity(RankingDetailActivity.this);
		super.finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			break;

		case R.id.btnRefresh:
			CacheManager.getInstance(this)
					.clearCache(request);
			if (loadTask != null
					&& loadTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadTask.cancel(false);
			}
			loadTask = new RankingDetailLoadTask(
					this, (byte) 0);
			loadTask.execute();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		// Registers the screen before super.onCreate so ActivityStack already lists it during
		// creation.
		ActivityStack.getInstance();
		ActivityStack.addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_rangkingdetails_layout);

		findViewById(R.id.btnBack).setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.txtTitle);
		userNameView = (TextView) findViewById(R.id.game_user_text);
		headView = (NorbemexRadiusImageView) findViewById(R.id.user_head_view);
		rankInfoView = (TextView) findViewById(R.id.game_userintegral_text);
		nicknameView = (TextView) findViewById(R.id.neckname_text);
		
		refreshButton = (ImageButton) findViewById(R.id.btnRefresh);
		refreshButton.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.game_ranking_list);

		// The order must match the row keys used in refreshRankList. Index 0 holds the rank, 1 the
		// avatar URL, and so on.
		rowViewIds = new int[] { R.id.ranking_desc, R.id.head_view,
				R.id.neckname_text, R.id.game_name_text, R.id.game_school_text,
				R.id.game_html_content,};
		rows = new ArrayList();
		rowAdapter = new RankingDetailAdapter(this, this, rows, rowViewIds);
		listView.setAdapter(rowAdapter);
		

		command = getIntent().getStringExtra("cmd");
		action = getIntent().getStringExtra("action");
		parameter = getIntent().getStringExtra("parameter");

	
		// The request is left without cmd, action or parameter, so cache lookups use an empty
		// request, not the values from the intent.
		request = new CommandRequest();
		
		prefs = getSharedPreferences(AppUtil.getPreferencesName(this),
				Context.MODE_PRIVATE);
		avatarPath = prefs.getString("USER_LOGIN_HEAD_ICON_PATH",
				"null");
		
		if (CacheManager.getInstance(this)
				.hasCache(request, false, false)) {

			generalCsvPath = CacheManager.getInstance(this)
					.getGeneralCsvPath(request);
			attrCsvPath = CacheManager.getInstance(this)
					.getTemplateAttrCsvPath(request);
			templateCsvPaths = CacheManager.getInstance(this)
					.getTemplateDataCsvPaths(request);

			if (CsvUtil.isFileValid(generalCsvPath)
					&& CsvUtil.isFileValid(attrCsvPath)
					&& !templateCsvPaths.equals("")
					&& CsvUtil.areFilesValid(templateCsvPaths
							.split("\\|"))) {
				configItems = CsvUtil
						.parseGeneralInfo(generalCsvPath);
				infoItems = CsvUtil
						.parseModuleInfo(attrCsvPath);
				
				// Only the first data file is parsed for rank records. Any others listed in the
				// path string are ignored.
				if (templateCsvPaths.split("\\|").length > 0) {
					rankRecords = CsvUtil
							.parseRankRecords(templateCsvPaths.split("\\|")[0]);
				}

				applyCacheConfig();
				showUserInfo();
				refreshRankList();
			}
			
		}

		loadTask = new RankingDetailLoadTask(this, (byte) 0);
		loadTask.execute();


	}

	@Override
	protected void onDestroy() {
		// Cancels a running load so it does not carry on once the screen is gone.
		if (loadTask != null
				&& loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(false);
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
