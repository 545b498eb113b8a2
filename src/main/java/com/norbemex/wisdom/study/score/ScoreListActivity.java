/*
 * Score list screen: a pull-to-refresh list of exam results under a sliding header that holds
 * column-chart, rank-star and line-chart views. onCreate builds the views, slides and adapter,
 * then starts a LoadingTask for the ui_show / idf_score_main_list request. The task reads four CSV
 * results by index, stores them in this activity's list fields and calls loadData, which turns
 * score rows into maps for ScoreListAdapter and refills the three charts. Head refresh requests
 * the newest page and replaces rows; foot refresh sends the paging value from the last response
 * and appends rows. Tapping a row that has a cmd opens ScoreDetailsActivity.
 */
package com.norbemex.wisdom.study.score;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.Tools;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.score.info.ScoreChartInfo;
import com.norbemex.wisdom.study.score.info.ScoreListInfo;
import com.norbemex.wisdom.study.score.info.ScoreRankStarInfo;
import com.norbemex.wisdom.study.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.study.score.tools.AppUIShowTask;
import com.norbemex.wisdom.study.score.view.AppShowScoreWidget;
import com.norbemex.wisdom.study.score.view.ScoreDetailsColumnChartView;
import com.norbemex.wisdom.study.score.view.ScoreDetailsLineChartView;
import com.norbemex.wisdom.study.score.view.ScoreDetailsRankStarView;
import com.norbemex.wisdom.study.score.view.ScoreDetailsSlideView;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.widget.NorbemexRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 成绩列表界面
 * 
 */
public class ScoreListActivity extends AppActivity implements
		View.OnClickListener, NorbemexRefreshListView.OnRefreshListener {
	// 界面
	private TextView txtTitle;
	private ImageButton btnRefresh;
	private NorbemexRefreshListView listView;
	private ScoreDetailsSlideView norbemexSlideView;
	// 成绩
	private ScoreListAdapter adapterScore;
	/**
	 * Row maps keyed as getView reads them; the adapter holds this same list object, so loadData
	 * changes it in place and then calls notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> scoreListData;
	/**
	 * Raw rows from CSV result 0 of the latest task; replaced on every load and converted into
	 * scoreListData by loadData.
	 */
	private ArrayList<ScoreListInfo> scoreListInfo = new ArrayList<ScoreListInfo>();
	// 成绩表现
	private ScoreDetailsColumnChartView viewColumnChart;
	private ArrayList<ScoreChartInfo> columnListInfo = new ArrayList<ScoreChartInfo>();
	// 成绩表现
	private ScoreDetailsLineChartView viewLineChart;
	private ArrayList<ScoreChartInfo> lineListInfo = new ArrayList<ScoreChartInfo>();
	// 成绩排名
	private ScoreDetailsRankStarView viewRankStar;
	private ArrayList<ScoreRankStarInfo> rankStarListInfo = new ArrayList<ScoreRankStarInfo>();
	// 是否为底部刷新
	private boolean bFootRef = false;
	
	// 请求信息
	private UIShowRequest request;
	/**
	 * Only the latest task is tracked; every path that starts a new one first cancels this one if
	 * it is still running.
	 */
	private LoadingTask loadingTask;
	/**
	 * Paging value from the drag_before_action_parameter template attribute, sent by foot refresh;
	 * until such an attribute arrives it stays empty, so a foot refresh sends the same empty
	 * parameter as a head refresh but still appends rows.
	 */
	private String parameter = "";
	
	// activity
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		// The steps below depend on order: initView finds norbemexSlideView and listView, which
		// loadRollingImage and initData use, and initData creates request, which showCacheContent
		// hands to the task.
		super.onCreate(savedInstanceState);
		// 设置主显示界面
		setContentView(R.layout.score_list_activity);
		// 初始化界面
		initView();
		// 初始化滚动图片
		loadRollingImage();
		// 初始化数据
		initData();
		// 加载缓存内容
		showCacheContent();
	}
	
	// 初始化数据
	private void initData() {
		// 初始化全局参数
		columnListInfo = new ArrayList<ScoreChartInfo>();
		lineListInfo = new ArrayList<ScoreChartInfo>();
		rankStarListInfo = new ArrayList<ScoreRankStarInfo>();
		
		// 准备获取网络信息
		request = new UIShowRequest();
		// This command/action pair stays fixed; the refresh paths only change the parameter of
		// this same request object.
		request.setCommand("ui_show");
		request.setAction("idf_score_main_list");
		
		// 初始化成绩数据显示数据
		scoreListData = new ArrayList<HashMap<String, Object>>();
		// The adapter keeps a reference to scoreListData rather than a copy, so rows added later
		// by loadData show up in the list.
		adapterScore = new ScoreListAdapter(scoreListData);
		listView.setAdapter(adapterScore);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Positions 0 and 1 are header rows ahead of the data, so position 2 maps to
			// scoreListData index 0 (position 5 to index 3); rows with a null or empty cmd open
			// nothing.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 判断位置
				if (position >= 2) {
					// 获取项目命令
					String sCmd = (String) scoreListData.get(position - 2).get("cmd");
					if (sCmd != null && !sCmd.equals("")) {
						// 获取项目动作
						String sAction = (String) scoreListData.get(position - 2).get("action");
						// 获取项目参数
						String SActionParameter = (String) scoreListData.get(position - 2).get("action_parameter");
						// 启动新的成绩细节页面
						Intent intent = new Intent(ScoreListActivity.this, ScoreDetailsActivity.class);
						intent.putExtra("cmd", sCmd);
						intent.putExtra("action", sAction);
						intent.putExtra("parameter", SActionParameter);
						startActivity(intent);
					}
				}
			}
		});
	}

	// 初始化界面
	private void initView() {
		// 初始化头部
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		// 刷新按钮不可用
		btnRefresh.setVisibility(View.GONE);
		btnRefresh.setOnClickListener(this);
		// 初始化返回按钮
		findViewById(R.id.btnBack).setVisibility(View.GONE);
		// 初始化成绩显示列表
		listView = (NorbemexRefreshListView) findViewById(R.id.lv_scorelist);
		listView.setOnRefreshListener(this);
		// Both pull directions are on; they arrive at onHeadRefreshing and onFootRefreshing.
		listView.setHeadRefreshEnable(true);
		listView.setFootRefreshEnable(true);
		// 初始化滚动控件
		View viewHead = getLayoutInflater().inflate(R.layout.score_list_activity_slideview, null);
		norbemexSlideView = (ScoreDetailsSlideView) viewHead.findViewById(R.id.slideView);
		listView.addHeaderView(viewHead);
	}
	
	// 创建图片滚动控件
	private void loadRollingImage() {
		// 创建列表表现形式
		viewColumnChart = new ScoreDetailsColumnChartView(this);
		// 不显示标签
		viewColumnChart.setHasLabels(false);
		// 添加到滚动图上
		norbemexSlideView.addSlideView(viewColumnChart.getView());
		// 将数据为0的隐藏掉
		viewColumnChart.setLyTextDecGone(true);
		// 设置背景
		viewColumnChart.setcolumnChartBackground("#58576f");
		// 创建排名表现形式
		viewRankStar = new ScoreDetailsRankStarView(this);
		// 添加到滚动图上
		norbemexSlideView.addSlideView(viewRankStar.getView());
		// 创建线性表现形式
		viewLineChart = new ScoreDetailsLineChartView(this);
		// 不显示标签
		viewLineChart.setHasLabels(false);
		// 添加到滚动图上
		norbemexSlideView.addSlideView(viewLineChart.getView());
		// 设置背景
		viewLineChart.setLineChartBackground("#58576f");
		// 将数据为0的隐藏掉
		viewLineChart.setLyTextDecGone(true);
		// 开始滚动
		norbemexSlideView.startSlide();
	}
	
	// 显示缓存内容
	private void showCacheContent() {
		// Unlike refresh, this leaves the request cache in place before starting the task.
		if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(true);
		}
		loadingTask = new LoadingTask(this, request);
		loadingTask.execute();
	}
	
	// 列表数据加载
	private void loadData() {
		// 底部加载时，不清空列表数据
		if (!bFootRef) {
			// The first load and head refresh replace the rows; a foot refresh (bFootRef true)
			// keeps them and appends the new page after them.
			scoreListData.clear();
		}
		// 成绩列表显示数据
		if (scoreListInfo != null) {
			// Each ScoreListInfo becomes one map under the keys getView reads.
			for (int i = 0; i < scoreListInfo.size(); i++) {
				ScoreListInfo info = scoreListInfo.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ave_score", info.geteAveScore());
				map.put("date", info.geteDate());
				map.put("fillin_uid", info.geteFillinUid());
				map.put("has_read", info.geteHasRead());
				map.put("level", info.geteLevel());
				map.put("name", info.geteName());
				map.put("paper_uid", info.getePaperUid());
				map.put("ranking", info.geteRanking());
				map.put("score", info.geteScore());
				map.put("subject", info.geteSubject());
				map.put("up_down", info.geteUpDown());
				map.put("has_video", info.getHasVideo());
				map.put("cmd", info.getCmd());
				map.put("action", info.getAction());
				map.put("action_parameter", info.getActionParameter());
				map.put("exam_type", info.getExam_type());	// 考试类型
				scoreListData.add(map);
			}
		}
		// 刷新列表数据
		adapterScore.notifyDataSetChanged();
		// 刷新排名表现形式
		viewRankStar.clearData();
		// Each chart is cleared, refilled from its list and redrawn; on a foot refresh
		// loadDataInfo leaves these lists as they were, so the charts are redrawn with the
		// previous data.
		if (rankStarListInfo != null) {
			for (int i = 0; i < rankStarListInfo.size(); i++) {
				viewRankStar.addData(rankStarListInfo.get(i));
			}
		}
		viewRankStar.refreshData();
		// 刷新列表表现形式
		viewColumnChart.clearData();
		if (columnListInfo != null) {
			for (int i = 0; i < columnListInfo.size(); i++) {
				viewColumnChart.addData(columnListInfo.get(i));
			}
		}
		viewColumnChart.refreshData();
		// 刷新线性表现形式
		viewLineChart.clearData();
		if (lineListInfo != null) {
			for (int i = 0; i < lineListInfo.size(); i++) {
				viewLineChart.addData(lineListInfo.get(i));
			}
		}
		viewLineChart.refreshData();
	}

	
		/**
		 * Holds a row's child views in the row's tag so that recycled rows skip findViewById.
		 */
		private class ViewHolder {
			TextView txtDate;
			TextView txtSubject;
			TextView txtItemTitle;
			LinearLayout lyRanking;
			TextView txtRanking;
			ImageView imgUpDown;
			TextView txtUpDown;
			TextView txtAveScore;
			ImageView imgLevel;
			ImageView imgMissExamIcon;
			LinearLayout lyScore;
			AppShowScoreWidget showScoreTool;
			ImageView imgVideoIcon;
		}

		// 列表适配器
		private class ScoreListAdapter extends BaseAdapter {

			/**
			 * Same object as scoreListData.
			 */
			private ArrayList<HashMap<String, Object>> mItemList;
			private LayoutInflater mInflater;

			public ScoreListAdapter(ArrayList<HashMap<String, Object>> itemList) {
				// 获取数据
				mItemList = itemList;
				// 显示布局
				mInflater = LayoutInflater.from(ScoreListActivity.this);
			}

			public int getCount() {
				// 获取显示行数
				return mItemList.size();
			}

			public Object getItem(int position) {
				// 获取显示对象
				return mItemList.get(position);
			}

			public long getItemId(int position) {
				// 获取显示ID
				return position;
			}

			// 获取显示字符串
			private String getStrData(int position, String key) {
				// Casts the stored value to String; getView calls methods on the result, so every
				// key it reads must hold a non-null String.
				String str = (String) mItemList.get(position).get(key);
				return str;
			}

			// 布局加载
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder vh = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_list_score_activoty, parent, false);
					vh = new ViewHolder();
					// 时间
					vh.txtDate = (TextView) convertView.findViewById(R.id.tv_date);
					// 科目
					vh.txtSubject = (TextView) convertView.findViewById(R.id.tv_kemu);
					// 标题
					vh.txtItemTitle = (TextView) convertView.findViewById(R.id.txtItemTitle);
					// 排名
					vh.lyRanking = (LinearLayout) convertView.findViewById(R.id.lyRanking);
					vh.txtRanking = (TextView) convertView.findViewById(R.id.tv_ranking);
					// 名次
					vh.imgUpDown = (ImageView) convertView.findViewById(R.id.imgUpDown);
					vh.txtUpDown = (TextView) convertView.findViewById(R.id.txtUpDown);
					// 平均分
					vh.txtAveScore = (TextView) convertView.findViewById(R.id.tv_pingjunfen);
					// 等级
					vh.imgLevel = (ImageView) convertView.findViewById(R.id.iv_level);
					// 缺考
					vh.imgMissExamIcon = (ImageView) convertView.findViewById(R.id.iv_quekao);
					// 分数
					vh.lyScore = (LinearLayout) convertView.findViewById(R.id.ly_fenshu);
					vh.imgVideoIcon = (ImageView) convertView.findViewById(R.id.imgVideoIcon);
					// 成绩显示
					ImageView imgScore1 = (ImageView) convertView.findViewById(R.id.iv_fenshu01);
					ImageView imgScore2 = (ImageView) convertView.findViewById(R.id.iv_fenshu02);
					ImageView imgScore3 = (ImageView) convertView.findViewById(R.id.iv_fenshu03);
					ImageView imgScore4 = (ImageView) convertView.findViewById(R.id.iv_fenshu04);
					// Wraps the four score image views; getView passes it the score text.
					vh.showScoreTool = new AppShowScoreWidget(imgScore1, imgScore2, imgScore3, imgScore4);
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}
				// 根据先关信息显示成绩
				String sDate = getStrData(position, "date");
				// Drops the first five characters, so a yyyy-MM-dd value shows as MM-dd; a value
				// of five characters or fewer shows whole.
				if (sDate.length() > 5) {
					sDate = sDate.substring(5, sDate.length());
				}
				vh.txtDate.setText(sDate);
				String sScore = getStrData(position, "score");
				// DOC:是否缺考的判断形式：根据分数判断是否缺考
				if (sScore.equals("0") || sScore.equals("")) {
					// A score of "0" or an empty string counts as a missed exam: the miss icon
					// shows and ranking, level and score are hidden, while showScoreTool keeps its
					// old text out of sight.
					vh.imgMissExamIcon.setVisibility(View.VISIBLE);
					vh.lyRanking.setVisibility(View.GONE);
					vh.imgLevel.setVisibility(View.GONE);
					vh.lyScore.setVisibility(View.GONE);
				} else {
					// Both branches set all four visibilities, because a recycled row still
					// carries the previous row's state.
					vh.showScoreTool.setText(sScore);
					vh.imgMissExamIcon.setVisibility(View.GONE);
					vh.lyRanking.setVisibility(View.VISIBLE);
					vh.imgLevel.setVisibility(View.VISIBLE);
					vh.lyScore.setVisibility(View.VISIBLE);
				}
				String sAveScore = getStrData(position, "ave_score");
				vh.txtAveScore.setText(Tools.getResString(R.string.score_activity_list__text_aver) + sAveScore);
				/*
				 * 是否已阅读 Y:已阅读 N:未阅读
				 */
				String sHasRead = getStrData(position, "has_read");
				// Any value other than Y in either case, empty included, gets the unread
				// background.
				if (!sHasRead.toUpperCase().equals("Y")) {
					// 未阅读
					vh.txtDate.setBackgroundResource(R.drawable.list_item_score_activity_date1);
				} else {
					// 已阅读
					vh.txtDate.setBackgroundResource(R.drawable.list_item_score_activity_date2);
				}
				String sLevel = getStrData(position, "level");
				// The four level strings pick the dengji4 to dengji1 images; any other value
				// clears the image with resource 0, so a recycled row shows none.
				if (sLevel.equals("加油")) {
					vh.imgLevel.setImageResource(R.drawable.list_item_score_activity_dengji4);
				} else if (sLevel.equals("中等")) {
					vh.imgLevel.setImageResource(R.drawable.list_item_score_activity_dengji3);
				} else if (sLevel.equals("良好")) {
					vh.imgLevel.setImageResource(R.drawable.list_item_score_activity_dengji2);
				} else if (sLevel.equals("优秀")) {
					vh.imgLevel.setImageResource(R.drawable.list_item_score_activity_dengji1);
				} else {
					vh.imgLevel.setImageResource(0);
				}

				String sTitle = getStrData(position, "name");
				vh.txtItemTitle.setText(sTitle);
				String sRanking = getStrData(position, "ranking");
				// For example a ranking of "3" shows as 第3名.
				vh.txtRanking.setText("第" + sRanking + "名");
				String sSubject = getStrData(position, "subject");
				vh.txtSubject.setText(sSubject);

				String sUpDown = getStrData(position, "up_down");
				// "+3" shows the up image and 3, "-2" shows the lower image and 2; any other value
				// clears both.
				if (sUpDown.startsWith("+")) {
					vh.imgUpDown.setImageResource(R.drawable.list_item_score_activity_up);
					vh.txtUpDown.setText(sUpDown.replace("+", ""));
				} else if (sUpDown.startsWith("-")) {
					vh.imgUpDown.setImageResource(R.drawable.list_item_score_activity_lower);
					vh.txtUpDown.setText(sUpDown.replace("-", ""));
				} else {
					vh.imgUpDown.setImageResource(0);
					vh.txtUpDown.setText("");
				}

				// 考试类型标示
				String hasVideo = getStrData(position, "has_video");
				// Trimmed and compared case-insensitively, so " y " counts as Y.
				if (hasVideo.trim().toUpperCase().equals("Y")) {
					vh.imgVideoIcon.setVisibility(View.VISIBLE);
				} else {
					vh.imgVideoIcon.setVisibility(View.INVISIBLE);
				}

				String examType = getStrData(position, "exam_type");
				// This check runs after the has_video one and sets the icon's final state: dtka
				// shows it with the score_exam_type image, and any other value hides it.
				if (examType.equals("dtka")) {
					vh.imgVideoIcon.setVisibility(View.VISIBLE);
					vh.imgVideoIcon.setImageResource(R.drawable.score_exam_type);
				} else {
					vh.imgVideoIcon.setVisibility(View.INVISIBLE);
				}
				
				
				return convertView;
			}

		}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		// Same steps as refresh(): drop the cache, cancel a running task, clear the parameter and
		// replace the rows.
		case R.id.btnRefresh:
			// 清空缓存
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			// 停止线程更新数据
			if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadingTask.cancel(true);
			}
			// 刷新数据
			request.setParameter("");
			bFootRef = false;
			// 请求新数据
			loadingTask = new LoadingTask(this, request);
			loadingTask.execute();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHeadRefreshing(NorbemexRefreshListView listView) {
		// 前台刷新
		bFootRef = false;
		// 请求最近数据
		request.setParameter("");
		// 正常更新数据
		refresh();
	}

	@Override
	public void onFootRefreshing(NorbemexRefreshListView listView) {
		// 后台刷新
		bFootRef = true;
		// 请求之前的数据
		request.setParameter(parameter);
		// 正常更新数据
		refresh();
	}
	
	// 数据刷新
	private void refresh() {
		// 清空缓存
		SQLiteDBUtil.getInstance(this).delRequestCache(request);
		// 停止线程更新数据
		if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			// With cancel(true) the running work is interrupted, and a cancelled AsyncTask gets
			// onCancelled in place of onPostExecute.
			loadingTask.cancel(true);
		}
		// 请求新数据
		loadingTask = new LoadingTask(this, request);
		loadingTask.execute();
	}
	
	/**
	 * 信息加载线程
	 */
	private class LoadingTask extends AppUIShowTask {

		public LoadingTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}

		/**
		 * nCount is the index of a CSV result: 0 score rows, 1 column chart, 2 rank stars, 3 line
		 * chart; any other index yields null. loadDataInfo reads keys 0 to 3 in the same order.
		 */
		@Override
		protected List<?> readDataInfoCsv(String uniquePath, int nCount) {
			// 读取相关数据
			switch (nCount) {
			// 成绩列表
			case 0:
				return AppCSVFileReader.readScoreListCsvInfo(uniquePath);
			// 成绩统计
			case 1:
				return AppCSVFileReader.readScoreColumnGraphCsvInfo(uniquePath);
			// 排名统计
			case 2:
				return AppCSVFileReader.readScoreRankStarInfoCsvInfo(uniquePath);
			// 成绩表现
			case 3:
				return AppCSVFileReader.readScoreLineGraphCsvInfo(uniquePath);
			default:
				return null;
			}
		}

		/**
		 * Unchecked casts: each list must be the type its reader returned. Score rows are always
		 * replaced; chart lists only when this is not a foot refresh.
		 */
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> mapInfo) {
			// 成绩显示列表
			scoreListInfo = (ArrayList<ScoreListInfo>) mapInfo.get(0);
			if (!bFootRef) {
				// 成绩列表显示
				columnListInfo = (ArrayList<ScoreChartInfo>) mapInfo.get(1);
				// 成绩排名显示
				rankStarListInfo = (ArrayList<ScoreRankStarInfo>) mapInfo.get(2);
				// 成绩表现显示
				lineListInfo = (ArrayList<ScoreChartInfo>) mapInfo.get(3);
			}
			// 加载列表
			loadData();
		}
		
		@Override
		public void loadTemplateAttrInfo(TemplateAttrCsvInfo info) {
			super.loadTemplateAttrInfo(info);
			// Other keys leave parameter as it was, so an older paging value survives a response
			// without this key.
			if (info.getKey().equals("drag_before_action_parameter")) {
				parameter = info.getValue();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Both indicators stop whichever direction started the task, before the base class
			// handles the result.
			listView.headRefreshFinish();
			listView.footRefreshFinish();
			super.onPostExecute(result);
		}
		
	}
}
