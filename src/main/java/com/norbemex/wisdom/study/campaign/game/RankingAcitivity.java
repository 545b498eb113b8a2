/*
 * Shows a ranking menu as an expandable list of up to four populated groups, whose child rows open
 * RankingDetailActivity. On creation it reads the title, cache settings and menu rows from cached
 * CSV files when the cache database still holds a valid entry, then starts RankingLoadTask. That
 * task posts a ui_show request, downloads and caches the response's CSV files and, back on the UI
 * thread, rebuilds the groups. buildGroups splits the flat menu rows into group titles, per-group
 * child titles and parallel action and parameter lookups, and refreshGroupData turns those into
 * the maps the adapter reads. Expand and collapse listeners track open groups, which onScroll uses
 * to show and push up a pinned group header.
 */
package com.norbemex.wisdom.study.campaign.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.RankMenuCsvInfo;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RankingAcitivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener {

	 /**
	  * One action per group, in group order, filled by buildGroups; openRankingDetail reads it by
	  * group position.
	  */
	 ArrayList actionList = new ArrayList();
	
	RankingGroupAdapter adapter;

	/**
	 * One map per group holding its title under "group_text". Together with childData, which holds
	 * one list per group of single-entry maps, this is all RankingGroupAdapter reads. Both must be
	 * rebuilt together and followed by notifyDataSetChanged.
	 */
	List groupData = new ArrayList();
	List childData = new ArrayList();
	/**
	 * Flat list, in menu-row order, of one-entry maps from a group title to a row's action
	 * parameter. openRankingDetail counts the entries for a group to find one child's parameter.
	 */
	List childLookup = new ArrayList();
	ExpandableListView rankingList;

	/**
	 * 顶部返回按钮
	 */
	private ImageButton backButton;
	/**
	 * 刷新按钮
	 */
	ImageButton refreshButton;


	/**
	 * 标题视图
	 */
	private TextView titleView;

	/**
	 * 缓存控制
	 */
	boolean cacheStarted;
	/**
	 * Cache lifetime handed to the cache database. applyCacheConfig first resets it to 1209600,
	 * which equals 14 * 24 * 60 * 60, the value its day branch produces for 14 days.
	 */
	int cacheDuration;
	
	/**
	 * Fixed ui_show / hdict_rank_menu request built in onCreate. It is the key for cache lookups,
	 * writes and deletes, and the body RankingLoadTask posts.
	 */
	UIShowRequest request;
	/**
	 * Assigned by RankingLoadTask on its background thread; saveResponse and onPostExecute read it
	 * afterwards.
	 */
	UIShowResponse response;


	/**
	 * Group titles in menu order and the child titles of groups 0 to 3. buildGroups fills them and
	 * refreshGroupData copies them into groupData and childData.
	 */
	ArrayList groupTitles;
	ArrayList firstGroupItems;
	ArrayList secondGroupItems;
	ArrayList thirdGroupItems;
	ArrayList fourthGroupItems;

	/**
	 * Index of the group shown in the pinned header. It stays -1 until a group is expanded or
	 * scrolling has picked one, and onScroll returns early while it is -1.
	 */
	int currentGroup = -1;
	int scrollOffset = 0;
	LinearLayout topGroupView = null;
	private TextView topGroupText = null;
	boolean isLoading = false;

	/**
	 * Cached general CSV path, template attribute CSV path and a '|'-separated list of template
	 * data CSV paths. They are set from the cache in onCreate or by saveResponse.
	 */
	String generalCsvPath = "";
	String attrCsvPath = "";
	String templateCsvPaths = "";
	/**
	 * Menu rows read from the first template data CSV; buildGroups walks them in order.
	 */
	ArrayList rawItems = new ArrayList();
	/**
	 * Key/value rows of the general CSV, read by applyCacheConfig, and of the template attribute
	 * CSV, read by showTitle.
	 */
	ArrayList configItems;
	ArrayList titleItems;
	/**
	 * Expanded group positions, each stored with itself as both key and value, so its size is the
	 * number of open groups.
	 */
	Map itemMap;

	private RankingLoadTask loadTask;

	/**
	 * The refresh button's running animation while a load is in progress, and null otherwise.
	 * stopLoading uses that null to restore the button only once.
	 */
	AnimationDrawable loadingAnim;
	/**
	 * 背景色资源ID
	 */
	int[] backgroundColors = { R.color.bule_86A3F4, R.color.bule_7896E5,
			R.color.bule_6683D1, R.color.bule_5673BD };
	/**
	 * Group header backgrounds, picked by group position modulo four in getGroupView.
	 */
	int[] groupColors = { R.drawable.game_rank_interger_by, R.color.yellow_EB8A40,
			R.color.yellow_E77235, R.color.yellow_E35B2C };
	private ImageView arrowIcon;
	/**
	 * Height of a group header row, measured in onScroll from the group view at the top of the
	 * list. While it is 0 the pinned-header logic stops early.
	 */
	private int groupHeaderHeight;
	
	

	/**
	 * Rebuilds groupData and childData from groupTitles and the four child title lists, then tells
	 * the adapter. Each child is a one-entry map keyed by its index as a string, so the third
	 * child of a group sits under "2". A group at position 4 or later gets an empty child list.
	 * adapter must already exist, which is why onCreate calls buildGroups only after creating it.
	 */
	final void refreshGroupData() {
		groupData.clear();
		childData.clear();
		for (int i = 0; i < groupTitles.size(); i++) {
			Map groupMap = new HashMap();
			groupMap.put("group_text", (String) groupTitles.get(i));
			groupData.add(groupMap);
			List itemList = new ArrayList();
			
			if (i == 0) {
				for (int j = 0; j < firstGroupItems.size(); j++) {
					Map itemMap = new HashMap();
					itemMap.put(String.valueOf(j),
							(String) firstGroupItems.get(j));
					itemList.add(itemMap);
				}
			} else if (i == 1) {
				for (int j = 0; j < secondGroupItems.size(); j++) {
					Map itemMap = new HashMap();
					itemMap.put(String.valueOf(j),
							(String) secondGroupItems.get(j));
					itemList.add(itemMap);
				}
			} else if (i == 2) {
				for (int j = 0; j < thirdGroupItems.size(); j++) {
					Map itemMap = new HashMap();
					itemMap.put(String.valueOf(j),
							(String) thirdGroupItems.get(j));
					itemList.add(itemMap);
				}
			} else if(i == 3){
				for (int j = 0; j < fourthGroupItems.size(); j++) {
					Map itemMap = new HashMap();
					itemMap.put(String.valueOf(j),
							(String) fourthGroupItems.get(j));
					itemList.add(itemMap);
				}
			}
			childData.add(itemList);
			
		}
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Takes the attribute row keyed "标题". If several rows match, the last one wins; if none
	 * matches, the title view keeps its text.
	 */
	final void showTitle() {
		for (int k = 0; k < titleItems.size(); k++) {
			TemplateAttrCsvInfo titleItem = (TemplateAttrCsvInfo) titleItems
					.get(k);
			if (titleItem.getKey().equals("标题")) {
				titleView.setText(titleItem.getValue());
			}
		}
	}


	/**
	 * Scans configItems for the "缓存时长" and "时长单位" rows, and a later row with the same key
	 * overrides an earlier one. Only when a duration is present and cacheStarted is still false is
	 * it parsed and the cached request's lifetime updated. With unit "天" it is scaled by 86400, so
	 * 2 becomes 172800. cacheStarted is never cleared in this class, so only the first such call
	 * updates the database; later calls just reset cacheDuration to the default. A non-numeric
	 * duration makes Integer.parseInt throw NumberFormatException.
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
	 * 下载响应中的CSV文件并写入缓存
	 */
	static boolean saveResponse(RankingAcitivity activity) {
		// One random UUID names every file of this response and is also the cache entry id. Data
		// files get the UUID followed by 1, 2 and so on. With two data CSVs, templateCsvPaths
		// becomes "<dir>template_data_<uuid>1.csv|<dir>template_data_<uuid>2.csv", with no
		// trailing separator.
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
		// Downloads run one after another on the calling background thread. The data-file loop
		// stops at its first failed download.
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
		// The cache entry is written even when a download failed; the return value only reports
		// whether all downloads succeeded. The stored lifetime is cacheDuration as left by the
		// last applyCacheConfig call, because this response's own applyCacheConfig runs later, in
		// onPostExecute.
		SQLiteDBUtil.getInstance(activity).addRequestTemp(uuid, activity.request,
				activity.generalCsvPath, activity.attrCsvPath,
				activity.templateCsvPaths, DateTimeUtil.getNowTime(),
				activity.cacheDuration);
		return generalSaved && attrSaved && dataSaved;
	}

	/**
	 * 按分组整理排行菜单数据（最多四组）
	 */
	static void buildGroups(RankingAcitivity activity) {
		// A row with both a group name and a title starts a new group, adding its name to
		// groupTitles and its action to actionList. That row and every following row up to the
		// next start become children of that group, each adding a title and a
		// group-name-to-parameter lookup. For example, rows (A, t1), ("", t2), (B, t3) give group
		// A with children t1 and t2, and group B with t3. Rows before the first start produce
		// nothing. A fifth or later group still gets a title and action but no children.
		activity.actionList.clear();
		activity.childLookup.clear();
		activity.groupTitles.clear();
		activity.firstGroupItems.clear();
		activity.secondGroupItems.clear();
		activity.thirdGroupItems.clear();
		activity.fourthGroupItems.clear();
		String groupTitle = "null";
		int groupCount = 0;
		for (int i = 0; i < activity.rawItems.size(); i++) {
			RankMenuCsvInfo menuItem = (RankMenuCsvInfo) activity.rawItems.get(i);
			if (!menuItem.getGroup().equals("")
					&& !menuItem.getTitle().equals("")) {
				groupCount++;
				groupTitle = menuItem.getGroup();
				activity.groupTitles.add(menuItem.getGroup());
				activity.actionList.add(menuItem.getAction());
			}
			if (groupCount == 1) {
				Map lookup = new HashMap();
				lookup.put(groupTitle, menuItem.getAction_parameter());
				activity.childLookup.add(lookup);
				activity.firstGroupItems.add(menuItem.getTitle());
			}
			if (groupCount == 2) {
				Map lookup = new HashMap();
				lookup.put(groupTitle, menuItem.getAction_parameter());
				activity.childLookup.add(lookup);
				activity.secondGroupItems.add(menuItem.getTitle());
			}
			if (groupCount == 3) {
				Map lookup = new HashMap();
				lookup.put(groupTitle, menuItem.getAction_parameter());
				activity.childLookup.add(lookup);
				activity.thirdGroupItems.add(menuItem.getTitle());
			}
			if (groupCount == 4) {
				Map lookup = new HashMap();
				lookup.put(groupTitle, menuItem.getAction_parameter());
				activity.childLookup.add(lookup);
				activity.fourthGroupItems.add(menuItem.getTitle());
			}
		}
		// actionList and childLookup are cleared at the start, so calling this again rebuilds
		// them from the current items.
		activity.refreshGroupData();
	}
	
	/**
	 * Scans childLookup for entries whose key is the group's title and whose parameter is not
	 * null, and takes the childPos-th match counting from 0. For the second child of group "B", it
	 * skips the first "B" entry and takes the next one. Groups sharing a title share matches, so
	 * the count runs across them. If nothing matches, or the parameter starts with "null", no
	 * screen is opened.
	 */
	public final void openRankingDetail(int groupPos, int childPos) {
		String action = "null";
		int count = -1;
		for (int i = 0; i < childLookup.size(); i++) {
			if (((Map) childLookup.get(i)).get((String)(groupTitles.get(groupPos))) != null) {
				count++;
				if (childPos == count) {
					action = (String) ((Map) childLookup.get(i)).get((String)(groupTitles.get(groupPos)));
					break;
				}
			}
		}
		
		if (!action.startsWith("null")) {
			Intent intent = new Intent(this, RankingDetailActivity.class);
			intent.putExtra("cmd", "ui_show");
			// The detail screen receives the group's action plus the child's parameter, and builds
			// its own request from these extras.
			intent.putExtra("action", (String) actionList.get(groupPos));
			intent.putExtra("parameter", action);
			startActivity(intent);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			break;

		// Refresh drops the cache entry, then replaces a running load. cancel(false) does not
		// interrupt the old task, but its onPostExecute is then skipped.
		case R.id.btnRefresh:
			SQLiteDBUtil.getInstance(this)
					.delRequestCache(request);
			if (loadTask != null
					&& loadTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadTask.cancel(false);
			}
			loadTask = new RankingLoadTask(
					this, (byte) 0);
			loadTask.execute();
			break;

		default:
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_ranking_activity);

		backButton = (ImageButton) findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);

		refreshButton = (ImageButton) findViewById(R.id.btnRefresh);
		refreshButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.txtTitle);

		
		// These lists must exist before buildGroups runs further down.
		groupTitles = new ArrayList();
		firstGroupItems = new ArrayList();
		secondGroupItems = new ArrayList();
		thirdGroupItems = new ArrayList();
		fourthGroupItems = new ArrayList();
		
		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("hdict_rank_menu");
		request.setParameter("");
		
		// Fills the title, cache duration and menu items from valid cached files before the network
		// load runs. The group list is built from them once the list is set up below.
		if (SQLiteDBUtil.getInstance(this)
				.requestAlreadyCache(request, false, false)) {

			generalCsvPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			attrCsvPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			templateCsvPaths = SQLiteDBUtil.getInstance(this)
					.getTemplateDataPath(request);
			if (NorbemexFileUtil.fileIsExists(generalCsvPath)
					&& NorbemexFileUtil.fileIsExists(attrCsvPath)
					&& !templateCsvPaths.equals("")
					&& NorbemexFileUtil.fileListIsExists(templateCsvPaths
							.split("\\|"))) {
				configItems = NorbemexFileUtil
						.readGeneraCsv(generalCsvPath);

				titleItems = NorbemexFileUtil
						.readTemplateAttrCsv(attrCsvPath);
	
				rawItems = NorbemexFileUtil.readRankMenuCsvInfo(templateCsvPaths.split("\\|")[0]);
				applyCacheConfig();
				showTitle();
				
			}
		}
		
		// The load starts before the list and adapter exist. This works because onPostExecute is
		// delivered on the main thread, which cannot happen until onCreate has returned.
		loadTask = new RankingLoadTask(this, (byte) 0);
		loadTask.execute();		
		
		itemMap = new HashMap();
		adapter = new RankingGroupAdapter(this, this);
		
		rankingList = (ExpandableListView) findViewById(R.id.list);
		rankingList.setDividerHeight(0);
		rankingList.setGroupIndicator(null);
		rankingList.setAdapter(adapter);
		// Shows cached rows if any were read. Without a cache, rawItems is still empty and the
		// list starts empty.
		buildGroups(this);
		rankingList.setOnGroupExpandListener(new GroupExpandListener(this));
		rankingList.setOnGroupCollapseListener(new GroupCollapseListener(this));

		topGroupView = (LinearLayout) findViewById(R.id.topGroup);

		topGroupView.setOnClickListener(new TopGroupClickListener(this));
		
		topGroupText = (TextView) findViewById(R.id.content_001);
		arrowIcon = (ImageView) findViewById(R.id.tubiao);
		arrowIcon
				.setBackgroundResource(R.drawable.game_group_down);
		// 为列表添加滚动监听事件
		rankingList.setOnScrollListener(this);

	}




	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// At the very top of the list the pinned header is hidden.
		if (firstVisibleItem == 0) {
			topGroupView.setVisibility(View.GONE);
		}
		// Position of the row under the list's top-left corner, or INVALID_POSITION when no row is
		// there.
		int firstPos = v.pointToPosition(0, 0);
		if (firstPos != AdapterView.INVALID_POSITION) {
			long pos = rankingList.getExpandableListPosition(firstPos);
			int childPos = ExpandableListView.getPackedPositionChild(pos);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);

			
			if (childPos == ExpandableListView.INVALID_POSITION) {
				// 获取分组view
				View groupView = rankingList.getChildAt(firstPos
						- rankingList.getFirstVisiblePosition());

				groupHeaderHeight = groupView.getHeight();
			}

			// Until a group row has been measured, the header is neither shown nor moved.
			if (groupHeaderHeight == 0) {
				return;
			}

			// scrollOffset counts the expanded groups (GroupExpandListener/GroupCollapseListener).
			// The header shows only while it is above 0 and the top group is expanded.
			if (scrollOffset > 0) {
				
				currentGroup = groupPos;
				
				// The header shows the title of the group owning the top row, and stays visible
				// only while that group is expanded.
				topGroupText.setText((String) ((Map) groupData
						.get(currentGroup)).get("group_text"));
				if (currentGroup == groupPos && rankingList.isGroupExpanded(groupPos)) {
						topGroupView.setVisibility(View.VISIBLE);
				} else {
					topGroupView.setVisibility(View.GONE);
				}

			}

			if (scrollOffset == 0) {
				topGroupView.setVisibility(View.GONE);
			}
		}

		if (currentGroup == -1) {
			return;
		}

		// By default the header keeps a 0 top margin. If the row just below the header's height
		// belongs to another group, the header is pushed up by the part that row would overlap.
		// With height 60 and that row's top at 20, the margin becomes -(60 - 20) = -40.
		int viewHeight = groupHeaderHeight;
		int topDistance = groupHeaderHeight;
		int nextPos = rankingList.pointToPosition(0, groupHeaderHeight);

		if (nextPos != AdapterView.INVALID_POSITION) {
			long nextPos2 = rankingList.getExpandableListPosition(nextPos);
			int groupPos2 = ExpandableListView.getPackedPositionGroup(nextPos2);

			if (groupPos2 != currentGroup) {

				View viewNext = rankingList.getChildAt(nextPos
						- rankingList.getFirstVisiblePosition());
				topDistance = viewNext.getTop();
			}

		}

		// 这里就是把topGroupView向上推出界面，推出的高度
		int top = -(viewHeight - topDistance);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topGroupView
				.getLayoutParams();

		layoutParams.topMargin = top;
		
		topGroupView.setLayoutParams(layoutParams);

	}

	@Override
	public void onScrollStateChanged(AbsListView v, int state) {
	}

	/**
	 * 排行菜单列表适配器：分组为排行类别，子项为各排行，点击子项打开排行详情
	 */
	static class RankingGroupAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;
		private RankingAcitivity activity;

		RankingGroupAdapter(Context context, RankingAcitivity activity) {
			this.inflater = LayoutInflater.from(context);
			this.activity = activity;
		}

		@Override
		public int getGroupCount() {
			return activity.groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on childData holding one list per entry of groupData, as refreshGroupData
			// builds them.
			return ((List) activity.childData.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return ((Map) activity.groupData.get(groupPosition)).get("group_text");
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Child j is stored under the key String.valueOf(j), see refreshGroupData.
			return ((Map) ((List) activity.childData.get(groupPosition))
					.get(childPosition)).get(String.valueOf(childPosition));
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated without a parent and reused when the list hands one back. That
				// is why text, arrow and background are set again on every call.
				convertView = inflater.inflate(R.layout.hdict_groupitem, null);
			}
			TextView txtGroup = (TextView) convertView.findViewById(R.id.content_001);
			txtGroup.setText((String) getGroup(groupPosition));
			ImageView imgArrow = (ImageView) convertView.findViewById(R.id.tubiao);
			imgArrow.setImageResource(R.drawable.game_group_down);
			// Slot 0 of groupColors is a drawable, the others are colours.
			int nIndex = groupPosition % activity.groupColors.length;
			if (nIndex == 0) {
				convertView.setBackgroundResource(activity.groupColors[0]);
			} else {
				convertView.setBackgroundColor(activity.getResources().getColor(
						activity.groupColors[nIndex]));
			}
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.hdict_childitem, null);
			}
			TextView txtChild = (TextView) convertView.findViewById(R.id.txtTitle);
			txtChild.setText((String) getChild(groupPosition, childPosition));
			View lyChild = convertView.findViewById(R.id.childlayout);
			// Child rows cycle through backgroundColors by group position; group 5 uses index 5 %
			// 4 = 1.
			lyChild.setBackgroundResource(activity.backgroundColors[groupPosition
					% activity.backgroundColors.length]);
			// A new listener is set on every bind to capture the current positions, so a recycled
			// row opens the child it now shows.
			lyChild.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.openRankingDetail(groupPosition, childPosition);
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * 展开分组：记下展开的分组，scrollOffset为已展开分组数
	 */
	static class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
		private RankingAcitivity activity;

		GroupExpandListener(RankingAcitivity activity) {
			this.activity = activity;
		}

		@Override
		public void onGroupExpand(int groupPosition) {
			// Positions are boxed Integer keys, so expanding an already recorded group keeps a
			// single entry.
			activity.currentGroup = groupPosition;
			activity.itemMap.put(groupPosition, groupPosition);
			activity.scrollOffset = activity.itemMap.size();
		}
	}

	/**
	 * 收起分组：移除记录，并把列表定位到该分组
	 */
	static class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
		private RankingAcitivity activity;

		GroupCollapseListener(RankingAcitivity activity) {
			this.activity = activity;
		}

		@Override
		public void onGroupCollapse(int groupPosition) {
			// The int is boxed, so Map.remove removes by key. setSelectedGroup then scrolls the
			// collapsed group to the top.
			activity.itemMap.remove(groupPosition);
			activity.rankingList.setSelectedGroup(groupPosition);
			activity.scrollOffset = activity.itemMap.size();
		}
	}

	/**
	 * 点击悬浮的分组标题：隐藏它并收起该分组
	 */
	static class TopGroupClickListener implements View.OnClickListener {
		private RankingAcitivity activity;

		TopGroupClickListener(RankingAcitivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.topGroupView.setVisibility(View.GONE);
			// collapseGroup fires GroupCollapseListener for an expanded group, which updates
			// itemMap and scrollOffset.
			activity.rankingList.collapseGroup(activity.currentGroup);
		}
	}

	/**
	 * 排行菜单加载任务：[UIShow hdict_rank_menu]，模块数据0为排行菜单
	 */
	static class RankingLoadTask extends AsyncTask<Object, Object, Boolean> {
		private RankingAcitivity activity;

		RankingLoadTask(RankingAcitivity activity, byte unused) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// Replaces the refresh icon with the animated loading background and disables the
			// button until stopLoading restores it.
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
			// Runs off the UI thread and writes the activity's response, paths and item lists
			// directly; the UI reads them only in onPostExecute. If no service URL is stored,
			// nothing is posted and the empty string is parsed.
			boolean bDownloadResult = false;

			String sResponse = "";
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

			// A cancel during the post skips parsing and downloads; a cancel after the downloads
			// skips reading the files.
			if (isCancelled()) {
				return false;
			}

			activity.response = XMLHandlerUtil.getUIShowResponse(sResponse);
			// Files are downloaded only when the parsed response names a general CSV. Otherwise
			// the result is false and the failure toast follows.
			if (activity.response != null && !activity.response.getGeneralCsv().equals("")) {
				bDownloadResult = saveResponse(activity);
			}

			if (isCancelled()) {
				return false;
			}

			if (bDownloadResult) {
				activity.configItems = NorbemexFileUtil.readGeneraCsv(activity.generalCsvPath);
				activity.titleItems = NorbemexFileUtil.readTemplateAttrCsv(activity.attrCsvPath);
				// Menu rows come from the first data file only.
				activity.rawItems = NorbemexFileUtil.readRankMenuCsvInfo(
						activity.templateCsvPaths.split("\\|")[0]);
			}
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isCancelled()) {
				return;
			}
			// The server's pop message is shown whether or not the download succeeded.
			if (activity.response != null && !activity.response.getPopMsg().equals("")) {
				Toast.makeText(activity, activity.response.getPopMsg(), Toast.LENGTH_SHORT).show();
			}
			stopLoading();
			// On success the cache lifetime, title and groups are refreshed. On failure, anything
			// already shown from the cache stays in place.
			if (result) {
				activity.applyCacheConfig();
				activity.showTitle();
				buildGroups(activity);
			} else {
				Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			stopLoading();
		}

		/**
		 * Does nothing when loadingAnim is null, so a second call after a restore changes nothing.
		 */
		private void stopLoading() {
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
