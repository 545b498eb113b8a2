/*
 * Shows one ranking list, chosen by the cmd, action and parameter extras, together with the user's
 * name, avatar, title and rank summary. onCreate builds a ui_show request from those extras,
 * renders any valid cached CSV files at once, then starts RankingDetailLoadTask. That task fetches
 * the avatar, posts the request, downloads and caches the response's CSV files, and refreshes the
 * header and list on success. Each list row is a map from view ids to values that
 * RankingDetailAdapter binds by view type. The avatar is shown through RankingDetailHandler on the
 * main thread, and the screen registers with ActivityUtil on create and removes itself on finish.
 */
package com.norbemex.wisdom.study.campaign.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.info.HidctRankingInfo;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;
import com.norbemex.wisdom.study.widget.NorbemexRadiusImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RankingDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Intent extras copied into the request; getStringExtra gives null for an absent extra.
	 */
	String command;
	String action;
	String parameter;

	UIShowRequest request;

	UIShowResponse response;
	/**
	 * Set once applyCacheConfig has written a lifetime. resetCacheConfig clears it at the start of
	 * every load, so each successful load writes the lifetime again.
	 */
	boolean cacheStarted;


	/**
	 * Preferences holding the login name and the avatar path, which may be a URL or a local file.
	 */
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


	/**
	 * One map per ranking row, keyed by the ids in rowViewIds. The adapter holds this same list,
	 * so it is cleared and refilled in place, never replaced.
	 */
	private List rows;
	private int[] rowViewIds;
	private RankingDetailAdapter rowAdapter;
	
	/**
	 * 刷新按钮
	 */
	ImageButton refreshButton;

	/**
	 * Ranking records read from the first template data CSV.
	 */
	ArrayList rankRecords;
	/**
	 * 排行榜List
	 */
	ListView listView;


	/**
	 * Attribute rows for the header texts, and general CSV rows for cache settings.
	 */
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

	


	public RankingDetailActivity() {
		refreshing = false;
		generalCsvPath = "";
		attrCsvPath = "";
		templateCsvPaths = "";
	
		// Handler() binds to the constructing thread's looper; the activity is constructed on the
		// main thread, so avatar updates land there.
		handler = new RankingDetailHandler(this);
	}


	/**
	 * Uses the last "缓存时长" and "时长单位" rows. When a duration is present and cacheStarted is false,
	 * it parses the duration and scales "天" by 86400 (3 gives 259200). It then updates the cached
	 * request's lifetime and sets cacheStarted. A non-numeric duration makes parseInt throw.
	 */
	final void applyCacheConfig() {
		cacheDuration = 1209600;
		String tempDuration = "";
		String tempUnit = "";

		for (int j = 0; j < configItems.size(); j++) {
			GeneralCsvInfo configItem = (GeneralCsvInfo) configItems
					.get(j);
			if (configItem.getKey().equals("缓存时长")) {
				tempDuration = configItem.getValue();
			} else if (configItem.getKey().equals("时长单位")) {
				tempUnit = configItem.getValue();
			}

		}

		if (!tempDuration.equals("") && !cacheStarted) {
			cacheDuration = Integer.parseInt(tempDuration);
			if (tempUnit.equals("天")) {
				cacheDuration = cacheDuration * 24 * 60 * 60;
			}
			cacheStarted = true;
			SQLiteDBUtil.getInstance(this)
					.cacheRequestTemp(request, cacheDuration);
		}

	}
	
	/**
	 * The login name falls back to the text "null" when none is stored. Attribute keys missing
	 * from infoItems leave their views unchanged, and the rank text is rendered as HTML.
	 */
	final void showUserInfo() {
		String userLoginName = prefs.getString("USER_LOGIN_NAME", "null");
		userNameView.setText(userLoginName);
		for (int k = 0; k < infoItems.size(); k++) {
			TemplateAttrCsvInfo infoItem = (TemplateAttrCsvInfo) infoItems.get(k);
			if (infoItem.getKey().equals("标题")) {
				titleView.setText(infoItem.getValue());
			}
			if (infoItem.getKey().equals("我的排行信息")) {
				rankInfoView.setText(Html
						.fromHtml(infoItem.getValue()));
			} else if(infoItem.getKey().equals("称号")) { 
				// 称号为空时隐藏
				if (infoItem.getValue().equals("")) {
					nicknameView.setVisibility(View.INVISIBLE);
				} else {
					nicknameView.setVisibility(View.VISIBLE);
					nicknameView.setText(infoItem.getValue());
				}
			}

		}
	}

	
	/**
	 * Rows are numbered from 1 in file order, so the first record is shown as rank 1. Slot i of
	 * each row feeds the view rowViewIds[i].
	 */
	final void refreshRankList() {
		rows.clear();
		for (int k = 0; k < rankRecords.size(); k++) {
			HidctRankingInfo rankRecordInfo = (HidctRankingInfo) rankRecords
					.get(k);
			Map row = new HashMap();
			row.put(rowViewIds[0], k + 1);
			row.put(rowViewIds[1], rankRecordInfo.getRank_icon());
			row.put(rowViewIds[2], rankRecordInfo.getHdict_tit());
			row.put(rowViewIds[3], rankRecordInfo.getTitle());
			row.put(rowViewIds[4], rankRecordInfo.getSub_title());
			row.put(rowViewIds[5], rankRecordInfo.getRank_desc());
			rows.add(row);
		}
		rowAdapter.notifyDataSetChanged();
	}

	static void resetCacheConfig(RankingDetailActivity activity) {
		activity.cacheStarted = false;
	}

	/**
	 * 下载响应中的CSV文件并写入缓存
	 */
	static boolean saveResponse(RankingDetailActivity activity) {
		// Writes files named after one random UUID, which is also the cache id. It records the
		// entry even if a download fails and returns true only when every download succeeded. The
		// data paths are joined with '|'.
		String uuid = UUID.randomUUID().toString();
		String generalFileName = "general_" + uuid + ".csv";
		String attrFileName = "template_attr_" + uuid + ".csv";
		activity.generalCsvPath = ConstantUtil.getUiShowCsvCachePath(activity) + generalFileName;
		activity.attrCsvPath = ConstantUtil.getUiShowCsvCachePath(activity) + attrFileName;
		activity.templateCsvPaths = "";
		String[] dataFileNames = new String[activity.response.getTemplateDataCsvList().size()];
		for (int i = 0; i < activity.response.getTemplateDataCsvList().size(); i++) {
			dataFileNames[i] = "template_data_" + uuid + (i + 1) + ".csv";
			activity.templateCsvPaths = activity.templateCsvPaths
					+ ConstantUtil.getUiShowCsvCachePath(activity) + dataFileNames[i];
			if (i < activity.response.getTemplateDataCsvList().size() - 1) {
				activity.templateCsvPaths = activity.templateCsvPaths + "|";
			}
		}
		boolean generalSaved = NetworkUtil.downloadFile(activity,
				activity.response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(activity), generalFileName);
		boolean attrSaved = NetworkUtil.downloadFile(activity,
				activity.response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(activity), attrFileName);
		boolean dataSaved = true;
		for (int i = 0; i < activity.response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(activity,
					(String) activity.response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(activity), dataFileNames[i])) {
				dataSaved = false;
				break;
			}
		}
		SQLiteDBUtil.getInstance(activity).addRequestTemp(uuid, activity.request,
				activity.generalCsvPath, activity.attrCsvPath,
				activity.templateCsvPaths, DateTimeUtil.getNowTime(),
				activity.cacheDuration);
		return generalSaved && attrSaved && dataSaved;
	}

	/**
	 * Removes the screen from ActivityUtil before finishing, mirroring the addActivity call in
	 * onCreate.
	 */
	@Override
	public void finish() {
		ActivityUtil.getInstance();
		ActivityUtil.getInstance().delActivity(RankingDetailActivity.this);
		super.finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			break;

		// Deleting the cache entry first means a failed reload leaves nothing cached for the next
		// visit.
		case R.id.btnRefresh:
			SQLiteDBUtil.getInstance(this)
					.delRequestCache(request);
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
		
		
		// Registers the screen before super.onCreate so ActivityUtil already lists it during
		// creation.
		ActivityUtil.getInstance();
		ActivityUtil.getInstance().addActivity(this);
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

		// The order fixes what refreshRankList puts where: rank number, rank icon URL, three text
		// fields, then the HTML description.
		rowViewIds = new int[] { R.id.ranking_desc, R.id.head_view,
				R.id.neckname_text, R.id.game_name_text, R.id.game_school_text,
				R.id.game_html_content,};
		rows = new ArrayList();
		rowAdapter = new RankingDetailAdapter(this, this, rows, rowViewIds);
		listView.setAdapter(rowAdapter);
		

		command = getIntent().getStringExtra("cmd");
		action = getIntent().getStringExtra("action");
		parameter = getIntent().getStringExtra("parameter");

	
		request = new UIShowRequest();
		request.setCommand(command);
		request.setAction(action);
		request.setParameter(parameter);
		
		prefs = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this),
				Context.MODE_PRIVATE);
		avatarPath = prefs.getString("USER_LOGIN_HEAD_ICON_PATH",
				"null");
		
		// Cached files are used only if the cache entry is valid and every recorded file still
		// exists. In that case the header and list fill before the network load starts.
		if (SQLiteDBUtil.getInstance(this)
				.requestAlreadyCache(request, false, false)) {

			generalCsvPath = SQLiteDBUtil.getInstance(this)
					.getGeneralPath(request);
			attrCsvPath = SQLiteDBUtil.getInstance(this)
					.getTemplateAttrPath(request);
			templateCsvPaths = SQLiteDBUtil.getInstance(this)
					.getTemplateDataPath(request);

			if (NorbemexFileUtil.fileIsExists(generalCsvPath)
					&& NorbemexFileUtil.fileIsExists(attrCsvPath)
					&& !templateCsvPaths.equals("")
					&& NorbemexFileUtil.fileListIsExists(templateCsvPaths
							.split("\\|"))) {
				configItems = NorbemexFileUtil
						.readGeneraCsv(generalCsvPath);
				infoItems = NorbemexFileUtil
						.readTemplateAttrCsv(attrCsvPath);
				
				if (templateCsvPaths.split("\\|").length > 0) {
					rankRecords = NorbemexFileUtil
							.readUserRankingInfo(templateCsvPaths.split("\\|")[0]);
				}

				applyCacheConfig();
				showUserInfo();
				refreshRankList();
			}
			
		}

		// The network load always runs, even after a cache hit, and replaces the shown data when
		// it succeeds.
		loadTask = new RankingDetailLoadTask(this, (byte) 0);
		loadTask.execute();


	}

	@Override
	protected void onDestroy() {
		// cancel(false) does not interrupt the background work, but onPostExecute is then not
		// called for this task.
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

	/**
	 * 头像消息：what 0 显示本地头像文件（文件不存在时显示默认头像）
	 */
	static class RankingDetailHandler extends Handler {
		private RankingDetailActivity activity;

		RankingDetailHandler(RankingDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// avatarPath may already point to the freshly downloaded file when this message
				// arrives.
				if (new File(activity.avatarPath).exists()) {
					activity.headView.setImageBitmap(BitmapFactory.decodeFile(activity.avatarPath));
				} else {
					activity.headView.setImageResource(R.drawable.default_head_icon);
				}
				break;
			}
		}
	}

	/**
	 * 排行列表适配器：每行是以视图ID为键的Map，头像按URL下载
	 */
	static class RankingDetailAdapter extends BaseAdapter implements
			ImageDownloader.OnDownloadCompleteListener {
		private LayoutInflater inflater;
		private List rows;
		private int[] viewIds;
		/**
		 * Created with the activity, which receives completion callbacks through
		 * onDownloadComplete.
		 */
		private ImageDownloader imageDownloader;

		RankingDetailAdapter(Context context, RankingDetailActivity activity, List rows,
				int[] viewIds) {
			this.inflater = LayoutInflater.from(context);
			this.rows = rows;
			this.viewIds = viewIds;
			imageDownloader = new ImageDownloader(activity);
			imageDownloader.setOnDownloadCompleteListener(this);
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.hdict_rankingdetail_item, null);
			}
			Map row = (Map) rows.get(position);
			for (int i = 0; i < viewIds.length; i++) {
				View view = convertView.findViewById(viewIds[i]);
				String sValue = String.valueOf(row.get(viewIds[i]));
				if (view instanceof ImageView) {
					// 头像：已下载的直接显示，否则先显示默认头像，下载完成后刷新列表
					Drawable drawable = null;
					if (!sValue.equals("")) {
						drawable = imageDownloader.getImageDrawable(sValue);
					}
					if (drawable != null) {
						((ImageView) view).setImageDrawable(drawable);
					} else {
						((ImageView) view).setImageResource(R.drawable.default_head_icon);
					}
				} else if (viewIds[i] == R.id.neckname_text) {
					// 称号为空时隐藏
					view.setVisibility(sValue.equals("") ? View.INVISIBLE : View.VISIBLE);
					((TextView) view).setText(sValue);
				} else if (viewIds[i] == R.id.game_html_content) {
					((TextView) view).setText(Html.fromHtml(sValue));
				} else {
					((TextView) view).setText(sValue);
				}
			}
			return convertView;
		}

		@Override
		public void onDownloadComplete(String url, Drawable drawable) {
			// Any finished download redraws all rows; the url and drawable arguments are not
			// needed, since getView asks the downloader again.
			notifyDataSetChanged();
		}
	}

	/**
	 * 排行详情加载任务：[UIShow ←extras cmd/action/parameter]，模块数据0为排行记录
	 */
	static class RankingDetailLoadTask extends AsyncTask<Object, Object, Boolean> {
		private RankingDetailActivity activity;

		RankingDetailLoadTask(RankingDetailActivity activity, byte unused) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// Disables refresh and shows the loading animation until stopLoading restores the
			// normal icons.
			if (!isCancelled()) {
				activity.refreshButton.setEnabled(false);
				activity.refreshButton.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.anim.small_load_anim));
				activity.refreshButton.setImageDrawable(null);
				activity.loadingAnim = (AnimationDrawable) activity.refreshButton.getBackground();
				activity.loadingAnim.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			boolean bDownloadResult = false;
			// Clearing cacheStarted first lets this load's applyCacheConfig write the lifetime.
			resetCacheConfig(activity);

			// A local head icon is shown directly; otherwise it is downloaded to the head folder
			// and its path saved, as HdictHomeActivity does.
			if (!activity.avatarPath.startsWith("http://")
					&& new File(activity.avatarPath).exists()) {
				activity.handler.sendEmptyMessage(0);
			} else {
				// The saved name is "head_" plus a random UUID and the extension NorbemexFileUtil
				// derives from avatarPath. If the download fails, avatarPath and the stored
				// preference stay unchanged.
				String sFileName = "head_" + UUID.randomUUID().toString() + "."
						+ NorbemexFileUtil.getExtensionName(activity.avatarPath);
				if (NetworkUtil.downloadFile(activity, activity.avatarPath,
						ConstantUtil.getHeadSavePath(activity), sFileName)) {
					activity.avatarPath = ConstantUtil.getHeadSavePath(activity) + sFileName;
					SharedPreferences.Editor editor = activity.prefs.edit();
					editor.putString("USER_LOGIN_HEAD_ICON_PATH", activity.avatarPath);
					editor.commit();
				}
				// The avatar message is sent whether or not the download worked; the handler falls
				// back to the default icon when the path is not a file.
				activity.handler.sendEmptyMessage(0);
			}

			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(activity,
					activity.request.getTransCode(), activity.request.getAction());
			// Without a stored service URL nothing is posted and the empty response is parsed,
			// leading to a false result.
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

			// A cancel during the post skips parsing and downloads; a later cancel skips reading
			// the files.
			if (isCancelled()) {
				return false;
			}

			activity.response = XMLHandlerUtil.getUIShowResponse(sResponse);
			if (activity.response != null && !activity.response.getGeneralCsv().equals("")) {
				bDownloadResult = saveResponse(activity);
			}

			if (isCancelled()) {
				return false;
			}

			if (bDownloadResult) {
				activity.configItems = NorbemexFileUtil.readGeneraCsv(activity.generalCsvPath);
				activity.infoItems = NorbemexFileUtil.readTemplateAttrCsv(activity.attrCsvPath);
				// Ranking records come from the first data file only.
				activity.rankRecords = NorbemexFileUtil.readUserRankingInfo(
						activity.templateCsvPaths.split("\\|")[0]);
			}
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isCancelled()) {
				return;
			}
			// The server's pop message is shown before the success check, so it also appears when
			// loading failed.
			if (activity.response != null && !activity.response.getPopMsg().equals("")) {
				Toast.makeText(activity, activity.response.getPopMsg(), Toast.LENGTH_SHORT).show();
			}
			stopLoading();
			// On success the cache lifetime, header and list are refreshed. On failure, whatever
			// the cache already showed remains.
			if (result) {
				activity.applyCacheConfig();
				activity.showUserInfo();
				activity.refreshRankList();
			} else {
				Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			stopLoading();
		}

		private void stopLoading() {
			// Restores the button only once, because loadingAnim is cleared here and a second call
			// finds it null.
			if (activity.loadingAnim != null) {
				activity.loadingAnim.stop();
				activity.loadingAnim = null;
				activity.refreshButton.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.btn_refresh_selector));
				activity.refreshButton.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.btn_refresh));
				activity.refreshButton.setEnabled(true);
			}
		}
	}
}
