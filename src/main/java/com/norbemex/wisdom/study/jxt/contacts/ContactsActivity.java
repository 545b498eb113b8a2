/*
 * Shows a list of teachers and students read from CSV files that a server response points to.
 * onCreate first shows any cached copy through showCacheContent, then always starts a LoadingTask.
 * The task reuses cached files when they are all present, or posts the request XML to a service
 * URL (following at most one redirect), downloads the CSVs into the cache directory and records
 * their paths in SQLite. The file paths, parsed lists and bCacheFile are shared between the
 * background task and the UI thread. So the three load methods run only after doInBackground or
 * showCacheContent has filled those lists.
 */
package com.norbemex.wisdom.study.jxt.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.ChatContactInfo;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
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
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;
import com.norbemex.wisdom.study.widget.NorbemexSideBarView;

import java.util.ArrayList;
import java.util.UUID;

public class ContactsActivity extends Activity implements View.OnClickListener {
	/**
	 * Intent extras, copied into request only at the start of doInBackground.
	 */
	private String sCommand = "", sAction = "", sParameter = "";
	private UIShowRequest request = null;
	private UIShowResponse response = null;
	private boolean bDownloadResult = false;
	/**
	 * Cache lifetime in seconds, set by loadGeneralInfo and passed to addRequestTemp when
	 * downloadCsvFile records a new download.
	 */
	private int nCacheDuration = 0;
	/**
	 * sTemplateDataPath may hold several paths joined by "|", but only the first of them is ever
	 * parsed into chatContactList.
	 */
	private String sGeneralPath = "", sTemplateAttrPath = "",
			sTemplateDataPath = "";
	/**
	 * Reset to false at the start of each task run, and set true when the files came from cache or
	 * once loadGeneralInfo has stored a cache duration. This stops the duration from being stored
	 * twice.
	 */
	private boolean bCacheFile = false;
	private ArrayList<GeneralCsvInfo> generalList = null;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList = null;
	private ArrayList<ChatContactInfo> chatContactList = null;

	private ImageButton btnRefresh = null;
	private ListView listContacts = null;
	private TextView txtTitle = null;
	private AnimationDrawable adLoading = null;
	private ContactsAdapter adapter = null;
	/**
	 * The current background load, replaced on refresh and cancelled in onDestroy if it is still
	 * running.
	 */
	private LoadingTask loadingTask = null;

	private NorbemexSideBarView sideBar;
	private TextView text_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_activity);
		findViewById(R.id.btnBack).setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		text_dialog = (TextView) findViewById(R.id.text_dialog);
		sideBar = (NorbemexSideBarView) findViewById(R.id.sidebar);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		listContacts = (ListView) findViewById(R.id.listContacts);

		// getStringExtra returns null for a missing extra, which replaces the empty-string
		// defaults.
		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");
		request = new UIShowRequest();
		sideBar.setTextView(text_dialog);

		// 列表item选中
		listContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent userInfo = new Intent(ContactsActivity.this,
						UserInfoActivity.class);
				userInfo.putExtra("cmd", "ui_show");
				userInfo.putExtra("action", "user_info_query_other");
				// The clicked position indexes the activity's chatContactList directly; this
				// matches the rows because the adapter was built on that same list reference. A
				// role of "teacher" sends teacher_uid, and any other role sends stu_uid.
				String sUserRole = chatContactList.get(arg2).getUserRole()
						.toString();
				String sUserUid = chatContactList.get(arg2).getUserAccountUid()
						.toString();
				if (sUserRole.equals("teacher")) {
					userInfo.putExtra("parameter",
							"teacher_uid=" + sUserUid);
				} else {
					userInfo.putExtra("parameter", "stu_uid="
							+ sUserUid);
				}
				startActivity(userInfo);
			}
		});
		// 列表滑棒字母按下
		sideBar.setOnTuchingLetterChangedListener(new NorbemexSideBarView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSelection(s.charAt(0));
				if (position != -1) {
					listContacts.setSelection(position);
				}
			}
		});
		showCacheContent();
	}

	/**
	 * 显示缓存中的内容
	 */
	private void showCacheContent() {
		// When a cache record exists and every file it names is on disk, the cached lists are
		// shown at once. Either way a LoadingTask starts afterwards, so fresh or confirmed data
		// replaces what is shown.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false,
				false)) {
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(
					request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this)
					.getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this)
					.getTemplateDataPath(request);
			// All of these must hold: both single files exist, the data path is not empty, and
			// each "|"-separated data file exists.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);
				if (sTemplateDataPath.split("\\|").length>0) {
					chatContactList = NorbemexFileUtil
							.readChatContactInfo(sTemplateDataPath.split("\\|")[0]);
				}

				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadContactDataInfo();
			}
		}
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}

	/**
	 * 下载文件
	 */
	private boolean downloadCsvFile() {
		boolean bGeneralResult = false, bTemplateAttrResult = false, bTemplateDataResult = false;
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String[] sTemplateDataFileNames = null;
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sTemplateAttrFileName;
		sTemplateDataPath = "";
		sTemplateDataFileNames = new String[response.getTemplateDataCsvList()
				.size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this)
					+ sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}
		bGeneralResult = NetworkUtil.downloadFile(this,
				response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this,
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this),
				sTemplateAttrFileName);
		// Starts true, so a response with no data CSVs still counts as success. The loop stops at
		// the first data file that fails to download.
		bTemplateDataResult = true;
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i),
							ConstantUtil.getUiShowCsvCachePath(this),
							sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		// The record is added whatever the download results were; only the returned value reports
		// a failure to the caller.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	/**
	 * 加载基本信息
	 */
	private void loadGeneralInfo() {
		// The default is 14 days, 1209600 seconds. It stays in force when the general CSV has no
		// "缓存时长" row or when bCacheFile is already true.
		nCacheDuration = 14 * 24 * 60 * 60;
		String sCacheDuration = "";
		String sDurationUnit = "";
		GeneralCsvInfo generalInfo = null;
		for (int i = 0; i < generalList.size(); i++) {
			generalInfo = (GeneralCsvInfo) generalList.get(i);
			if (generalInfo.getKey().equals("缓存时长")) {
				sCacheDuration = generalInfo.getValue();
			} else if (generalInfo.getKey().equals("时长单位")) {
				sDurationUnit = generalInfo.getValue();
			}
		}
		// For example, "缓存时长"=3 with "时长单位"="天" gives 3*86400 = 259200 seconds. Any other unit
		// leaves the number as it is. parseInt throws NumberFormatException on a value that is not
		// an integer.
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

	/**
	 * 加载详细信息
	 */
	private void loadTemplateAttrInfo() {
		TemplateAttrCsvInfo templateAttrInfo = null;
		for (int i = 0; i < templateAttrList.size(); i++) {
			templateAttrInfo = (TemplateAttrCsvInfo) templateAttrList.get(i);
			// Every row keyed "标题" sets the title, so the last such row wins.
			if (templateAttrInfo.getKey().equals("标题")) {
				txtTitle.setText(templateAttrInfo.getValue());
			}
		}
	}

	/**
	 * 加载数据信息
	 */
	private void loadContactDataInfo() {
		// Builds a new adapter on each load and hands it the current list reference, then shows
		// the side bar.
		adapter = new ContactsAdapter(this, chatContactList);
		listContacts.setAdapter(adapter);
		sideBar.setShow(true);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 返回按钮
		case R.id.btnBack:
			finish();
			break;
		// 刷新按钮
		case R.id.btnRefresh:
			// Deleting the cache record first makes the new task's cache check fail, which sends
			// it to the network. cancel(false) does not interrupt the old task; the old task only
			// returns early at its isCancelled checks.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			if (loadingTask != null
					&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "通讯录-教师/学生列表");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "通讯录-教师/学生列表");
	}

	@Override
	protected void onDestroy() {
		if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(false);
		}
		super.onDestroy();
	}

	/*
	 * 加载数据类
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {
		/**
		 * Disables the refresh button and swaps its image for the loading animation. This relies
		 * on small_load_anim being an animation list, because the background is cast to
		 * AnimationDrawable.
		 */
		@Override
		protected void onPreExecute() {
			// 进度条开始
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				btnRefresh.setVisibility(View.VISIBLE);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// 后台处理
			bCacheFile = false;
			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			if (SQLiteDBUtil.getInstance(ContactsActivity.this)
					.requestAlreadyCache(request, false, true)) {
				// 结束加载
				if (isCancelled()) {
					return false;
				}
				sGeneralPath = SQLiteDBUtil
						.getInstance(ContactsActivity.this).getGeneralPath(
								request);
				sTemplateAttrPath = SQLiteDBUtil
						.getInstance(ContactsActivity.this)
						.getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil
						.getInstance(ContactsActivity.this)
						.getTemplateDataPath(request);
				if (NorbemexFileUtil.fileIsExists(sGeneralPath)
						&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("")
						&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
								.split("\\|"))) {
					// Cache hit: no network call is made, and the files are read below as if they
					// had just been downloaded.
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// 获取下载路径
					SQLiteDBUtil.getInstance(ContactsActivity.this)
							.delRequestCache(request);
					String sResponse = "", sServiceUrl = "";
					sServiceUrl = NetworkUtil
							.getServiceUrl(ContactsActivity.this, request
									.getTransCode(), request.getAction());
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(
								ContactsActivity.this, sServiceUrl, request
										.toXMLString(ContactsActivity.this));
						BaseResponse baseRresponse = XMLHandlerUtil
								.getBaseResponse(sResponse);
						// At most one redirect is followed. The new URL is saved for this trans
						// code and action, and the same request XML is posted again.
						if (baseRresponse != null
								&& !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(
									ContactsActivity.this, request
											.getTransCode(), request
											.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(
									ContactsActivity.this, sServiceUrl,
									request
											.toXMLString(ContactsActivity.this));
						}
					}
					// 结束加载
					if (isCancelled()) {
						return false;
					}
					response = XMLHandlerUtil.getUIShowResponse(sResponse);

					// An empty general CSV URL, or a response that cannot be parsed, leaves
					// bDownloadResult false. onPostExecute then shows the failure toast.
					if (response != null && !response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			} else {
				// 获取下载路径
				String sResponse = "", sServiceUrl = "";
				sServiceUrl = NetworkUtil
						.getServiceUrl(ContactsActivity.this, request
								.getTransCode(), request.getAction());
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(
							ContactsActivity.this, sServiceUrl, request
									.toXMLString(ContactsActivity.this));
					BaseResponse baseRresponse = XMLHandlerUtil
							.getBaseResponse(sResponse);
					if (baseRresponse != null
							&& !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(ContactsActivity.this,
								request.getTransCode(), request.getAction(),
								sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(
								ContactsActivity.this, sServiceUrl, request
										.toXMLString(ContactsActivity.this));
					}
				}
				// 结束加载
				if (isCancelled()) {
					return false;
				}
				response = XMLHandlerUtil.getUIShowResponse(sResponse);

				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			}
			// The CSVs are parsed here, off the UI thread, so onPostExecute only binds the parsed
			// lists to the views.
			if (isCancelled()) {
				return false;
			} else {
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil
							.readTemplateAttrCsv(sTemplateAttrPath);
					if (sTemplateDataPath.split("\\|").length > 0) {
						chatContactList = NorbemexFileUtil
								.readChatContactInfo(sTemplateDataPath.split("\\|")[0]);
					}
				}
				return bDownloadResult;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// 显示UI
			if (!isCancelled()) {
				// Once the animation has run, the refresh button is restored but left disabled and
				// hidden.
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_refresh));
					btnRefresh.setEnabled(false);
					btnRefresh.setVisibility(View.GONE);
				}
				// On failure the toast appears and any list already shown from cache stays on
				// screen.
				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadContactDataInfo();
				} else {
					Toast.makeText(ContactsActivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_refresh));
				btnRefresh.setEnabled(false);
				btnRefresh.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 通讯录列表适配器类
	 */
	private class ContactsAdapter extends BaseAdapter implements
			ImageDownloader.OnDownloadCompleteListener {
		protected LayoutInflater mInflater;
		/**
		 * Shadows the activity's field of the same name and holds the reference that was passed in
		 * at construction.
		 */
		ArrayList<ChatContactInfo> chatContactList;
		public class HolderView {
			private ImageView imgIcon;
			public TextView txtName = null;
			public TextView txtCatalog = null;
		};

		public ContactsAdapter(Context context,
				ArrayList<ChatContactInfo> chatContactList) {
			super();
			this.chatContactList = chatContactList;
			init(context);
		}

		private ImageDownloader imageDownloader;

		private void init(Context context) {
			mInflater = LayoutInflater.from(context);
			imageDownloader = new ImageDownloader(context);
			imageDownloader.setOnDownloadCompleteListener(this);
		}

		@Override
		public int getCount() {
			return chatContactList.size();
		}

		@Override
		public Object getItem(int position) {
			return chatContactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			HolderView holdview;
			ChatContactInfo info = chatContactList.get(position);
			// A new row is inflated on every call, and convertView is not reused. The holder set
			// as the tag is not read back.
			view = mInflater.inflate(R.layout.contact_listview_item, null);
			holdview = new HolderView();
			holdview.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
			holdview.txtName = (TextView) view.findViewById(R.id.txtName);
			holdview.txtCatalog = (TextView) view.findViewById(R.id.txtCatalog);
			view.setTag(holdview);

			String sUrl = info.getIcon();
			String txtName = info.getUserName();
			if (sUrl.equals("")) {
				holdview.imgIcon.setImageResource(R.drawable.default_head_icon);
			} else {
				// The URL is stored as the image's tag so that onDownloadComplete can find this
				// view later. When no drawable is cached yet, the layout's own image stays until
				// then.
				holdview.imgIcon.setTag(sUrl);
				Drawable cachedImage = imageDownloader.getImageDrawable(sUrl);
				if (null != cachedImage) {
					holdview.imgIcon.setImageDrawable(cachedImage);
				}
			}
			Log.i("MyDebug", "姓名:" + info.getUserName() + "图片:" + info.getIcon());
			// A row shows the letter header only if it is the first row with that initial. For
			// example, with initials A, A, B, rows 0 and 2 show headers.
			int selection = info.getFirstPinYin().charAt(0);
			int Position = getPositionForSelection(selection);
			if (position == Position) {
				holdview.txtCatalog.setVisibility(View.VISIBLE);
				holdview.txtCatalog.setText(info.getFirstPinYin());
			} else {
				holdview.txtCatalog.setVisibility(View.GONE);
			}
			holdview.txtName.setText(txtName);
			return view;
		}

		/**
		 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
		 */
		public int getPositionForSelection(int selection) {
			// Linear scan returning the first index whose upper-cased first pinyin letter equals
			// selection, or -1 if none does. getView calls it for every row it builds.
			for (int i = 0; i < chatContactList.size(); i++) {
				String Fpinyin = chatContactList.get(i).getFirstPinYin();
				char first = Fpinyin.toUpperCase().charAt(0);
				if (first == selection) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public void onDownloadComplete(String url, Drawable drawable) {
			// findViewWithTag matches by equals on the URL tag. It returns null when no row on
			// screen currently shows that URL, and then the drawable is dropped.
			ImageView findViewWithTag = (ImageView) listContacts
					.findViewWithTag(url);
			if (null != findViewWithTag) {
				findViewWithTag.setImageDrawable(drawable);
			}
		}
	}
}
