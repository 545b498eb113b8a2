package com.norbemex.wisdom.study.campaign.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.NorbemexUIShowTask;
import com.norbemex.wisdom.study.message.info.HidctRankingInfo;
import com.norbemex.wisdom.study.message.info.RankMenuCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 弘声天下排行榜。
 * 不带参数打开时为排行菜单：[UIShow hdict_rank_menu]，模块数据0为排行菜单（RankMenuCsvInfo），
 * group和title都不为空的行开始一个分组，该分组的行都是它的排行；点击某个排行，以该分组的action
 * 和该行的action_parameter（cmd、action、parameter）再打开本页。
 * 带action打开时为排行详情：[UIShow ←extras]，模块数据0为排行记录（HidctRankingInfo），
 * 模块属性：标题、我的排行信息、称号。
 */
public class HdictRankingAcitivity extends Activity implements View.OnClickListener,
		ImageDownloader.OnDownloadCompleteListener {

	private String sCommand = "ui_show", sAction = "hdict_rank_menu", sParameter = "";
	// 是否为排行详情
	private boolean bDetail = false;

	private ImageButton btnRefresh;
	private TextView txtTitle;

	// 排行菜单
	private ExpandableListView lvRankMenu;
	private List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
	// 各分组的action，及各排行的action_parameter
	private ArrayList<String> groupActionList = new ArrayList<String>();
	private List<List<String>> childParameterList = new ArrayList<List<String>>();
	private SimpleExpandableListAdapter menuAdapter;

	// 排行详情
	private TextView txtUserName;
	private TextView txtNickname;
	private TextView txtUserRanking;
	private ListView lvRanking;
	private ArrayList<HidctRankingInfo> rankingList = new ArrayList<HidctRankingInfo>();
	private RankingAdapter rankingAdapter;
	private ImageDownloader imageDownloader;

	private UIShowRequest request;
	private LoadRankingTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);

		if (getIntent().getStringExtra("action") != null) {
			bDetail = true;
			sCommand = getIntent().getStringExtra("cmd");
			sAction = getIntent().getStringExtra("action");
			sParameter = getIntent().getStringExtra("parameter");
		}

		if (bDetail) {
			setContentView(R.layout.hdict_rangkingdetails_layout);
			initDetailView();
		} else {
			setContentView(R.layout.hdict_ranking_activity);
			initMenuView();
		}

		findViewById(R.id.btnBack).setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);

		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		loadRanking();
	}

	private void initMenuView() {
		lvRankMenu = (ExpandableListView) findViewById(R.id.list);
		lvRankMenu.setGroupIndicator(null);
		menuAdapter = new SimpleExpandableListAdapter(this,
				groupData, R.layout.hdict_groupitem, new String[] { "group" }, new int[] { R.id.content_001 },
				childData, R.layout.hdict_childitem, new String[] { "title" }, new int[] { R.id.txtTitle });
		lvRankMenu.setAdapter(menuAdapter);
		lvRankMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				Intent intent = new Intent(HdictRankingAcitivity.this, HdictRankingAcitivity.class);
				intent.putExtra("cmd", "ui_show");
				intent.putExtra("action", groupActionList.get(groupPosition));
				intent.putExtra("parameter", childParameterList.get(groupPosition).get(childPosition));
				startActivity(intent);
				return true;
			}
		});
	}

	private void initDetailView() {
		ImageView imgUserHead = (ImageView) findViewById(R.id.user_head_view);
		txtUserName = (TextView) findViewById(R.id.game_user_text);
		txtNickname = (TextView) findViewById(R.id.neckname_text);
		txtUserRanking = (TextView) findViewById(R.id.game_userintegral_text);
		lvRanking = (ListView) findViewById(R.id.game_ranking_list);

		// 用户姓名和头像（头像由弘声天下主页下载到本地）
		SharedPreferences setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this),
				Context.MODE_PRIVATE);
		txtUserName.setText(setting.getString("USER_LOGIN_NAME", ""));
		String sHeadIconPath = setting.getString("USER_LOGIN_HEAD_ICON_PATH", "");
		if (!sHeadIconPath.equals("") && new File(sHeadIconPath).exists()) {
			imgUserHead.setImageDrawable(Drawable.createFromPath(sHeadIconPath));
		} else {
			imgUserHead.setImageResource(R.drawable.default_head_icon);
		}

		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		rankingAdapter = new RankingAdapter(this);
		lvRanking.setAdapter(rankingAdapter);
	}

	private void loadRanking() {
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(false);
		}
		loadTask = new LoadRankingTask(this, request);
		loadTask.execute();
	}

	/**
	 * 按分组整理排行菜单：group和title都不为空的行开始新分组，之前的行舍弃
	 */
	private void loadRankMenu(List<RankMenuCsvInfo> menuList) {
		groupData.clear();
		childData.clear();
		groupActionList.clear();
		childParameterList.clear();
		for (RankMenuCsvInfo info : menuList) {
			if (!info.getGroup().equals("") && !info.getTitle().equals("")) {
				Map<String, String> group = new HashMap<String, String>();
				group.put("group", info.getGroup());
				groupData.add(group);
				childData.add(new ArrayList<Map<String, String>>());
				groupActionList.add(info.getAction());
				childParameterList.add(new ArrayList<String>());
			}
			if (groupData.size() > 0) {
				Map<String, String> child = new HashMap<String, String>();
				child.put("title", info.getTitle());
				childData.get(childData.size() - 1).add(child);
				childParameterList.get(childParameterList.size() - 1).add(info.getAction_parameter());
			}
		}
		menuAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			loadRanking();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		rankingAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "弘声天下-排行榜");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "弘声天下-排行榜");
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(false);
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * 排行菜单/排行详情加载任务
	 */
	private class LoadRankingTask extends NorbemexUIShowTask {

		public LoadRankingTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btnRefresh.setEnabled(false);
		}

		@Override
		protected List<?> readDataInfoCsv(String sFilePath, int nIndex) {
			if (nIndex == 0) {
				if (bDetail) {
					return NorbemexFileUtil.readUserRankingInfo(sFilePath);
				}
				return NorbemexFileUtil.readRankMenuCsvInfo(sFilePath);
			}
			return null;
		}

		@Override
		public void loadTemplateAttrInfo(TemplateAttrCsvInfo templateAttrCsvInfo) {
			if (templateAttrCsvInfo.getKey().equals("标题")) {
				txtTitle.setText(templateAttrCsvInfo.getValue());
			} else if (bDetail && templateAttrCsvInfo.getKey().equals("我的排行信息")) {
				txtUserRanking.setText(Html.fromHtml(templateAttrCsvInfo.getValue()));
			} else if (bDetail && templateAttrCsvInfo.getKey().equals("称号")) {
				// 称号为空时隐藏
				txtNickname.setText(templateAttrCsvInfo.getValue());
				txtNickname.setVisibility(templateAttrCsvInfo.getValue().equals("") ? View.INVISIBLE : View.VISIBLE);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> dataMap) {
			if (bDetail) {
				rankingList.clear();
				if (dataMap.get(0) != null) {
					rankingList.addAll((List<HidctRankingInfo>) dataMap.get(0));
				}
				rankingAdapter.notifyDataSetChanged();
			} else if (dataMap.get(0) != null) {
				loadRankMenu((List<RankMenuCsvInfo>) dataMap.get(0));
			}
		}

		@Override
		protected void onFinish() {
			btnRefresh.setEnabled(true);
		}
	}

	/**
	 * 排行记录列表适配器：名次为rankpos；头像（readUserRankingInfo读入rank_icon）按URL下载
	 */
	private class RankingAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private class ViewHolder {
			TextView txtRanking;
			ImageView imgHead;
			TextView txtNickname;
			TextView txtName;
			TextView txtSchool;
			TextView txtContent;
		}

		public RankingAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return rankingList.size();
		}

		public Object getItem(int position) {
			return rankingList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.hdict_rankingdetail_item, null);
				vh = new ViewHolder();
				vh.txtRanking = (TextView) convertView.findViewById(R.id.ranking_desc);
				vh.imgHead = (ImageView) convertView.findViewById(R.id.head_view);
				vh.txtNickname = (TextView) convertView.findViewById(R.id.neckname_text);
				vh.txtName = (TextView) convertView.findViewById(R.id.game_name_text);
				vh.txtSchool = (TextView) convertView.findViewById(R.id.game_school_text);
				vh.txtContent = (TextView) convertView.findViewById(R.id.game_html_content);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			HidctRankingInfo info = rankingList.get(position);
			vh.txtRanking.setText(info.getRankpos());
			vh.txtNickname.setText(info.getHdict_tit());
			vh.txtNickname.setVisibility(info.getHdict_tit().equals("") ? View.INVISIBLE : View.VISIBLE);
			vh.txtName.setText(info.getTitle());
			vh.txtSchool.setText(info.getSub_title());
			vh.txtContent.setText(Html.fromHtml(info.getRank_desc()));

			Drawable drawable = null;
			if (!info.getRank_icon().equals("")) {
				drawable = imageDownloader.getImageDrawable(info.getRank_icon());
			}
			if (drawable != null) {
				vh.imgHead.setImageDrawable(drawable);
			} else {
				vh.imgHead.setImageResource(R.drawable.default_head_icon);
			}
			return convertView;
		}
	}
}
