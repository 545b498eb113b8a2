/*
 * Shows a list of questions with full score, average score, the user's score, a video marker and
 * an area image, loaded from a CSV by a background task. onCreate binds the views, copies cmd,
 * action and parameter from the launching Intent into a UIShowRequest, and then runs LoadDataTask
 * with that request. The task's loadDataInfo stores the parsed ScoreQuesListInfo list, and
 * loadData turns each entry into a string-keyed map in quesListData, which the adapter shares and
 * renders. Refresh clears the request's cache and restarts the task, pausing cancels a running
 * task, and tapping a row that has a command opens QuesDetailsActivity.
 */
package com.norbemex.wisdom.study.score;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.Tools;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.score.info.ScoreQuesListInfo;
import com.norbemex.wisdom.study.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.study.score.tools.AppUIShowTask;
import com.norbemex.wisdom.study.score.view.AppShowScoreWidget;
import com.norbemex.wisdom.study.score.view.NorbemexScorePOPHImage;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailsQuesActivity extends AppActivity implements
		View.OnClickListener {

	private ImageButton btnRefresh;
	private ListView lyScoreQuest;

	/**
	 * Parsed rows from the last completed load; loadDataInfo replaces the whole list and never
	 * edits it in place.
	 */
	private ArrayList<ScoreQuesListInfo> quesListInfo;
	/**
	 * Same list object the adapter holds as mItemList, so clearing and refilling it and then
	 * calling notifyDataSetChanged is what updates the ListView; reassigning it would detach the
	 * adapter.
	 */
	private ArrayList<HashMap<String, Object>> quesListData;
	private QuesListAdapter adapterRanking;
	/**
	 * Most recently started load, kept so that refresh and onPause can cancel it while it runs.
	 */
	private LoadDataTask loadDataTask;
	/**
	 * Built once per screen and filled by initRequest; every load and the refresh cache deletion
	 * reuse it.
	 */
	private UIShowRequest request = new UIShowRequest();
	/**
	 * Resolved when the activity object is constructed, before onCreate runs.
	 */
	private String titleName = Tools
			.getResString(R.string.score_activity_details_Ques_titleName);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_details_ques_fragment);
		// Order matters: the list and adapter must exist before the task delivers data to
		// loadData, and the request must be filled from the Intent before the task is created with
		// it.
		initView();
		initRequest();
		showCsvData();
	}

	private void initView() {
		View ticketTitle = findViewById(R.id.title_template);
		btnRefresh = (ImageButton) ticketTitle.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		// 赋值标题名称
		TextView txtTitle = (TextView) ticketTitle.findViewById(R.id.txtTitle);
		txtTitle.setText(titleName);

		View btnBack = ticketTitle.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		// 绑定控件
		lyScoreQuest = (ListView) findViewById(R.id.lyScoreQuest);
		quesListInfo = new ArrayList<ScoreQuesListInfo>();
		quesListData = new ArrayList<HashMap<String, Object>>();

		adapterRanking = new QuesListAdapter(quesListData);
		lyScoreQuest.setAdapter(adapterRanking);
		lyScoreQuest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads back the map keys written by loadData, and a row whose cmd is null or
				// empty does nothing. Otherwise action and parameter are forwarded as strings
				// under the same extra names that initRequest reads.
				String sCmd = (String) quesListData.get(position).get("cmd");
				if (sCmd == null || sCmd.equals("")) {
					return;
				}
				Intent it = new Intent(DetailsQuesActivity.this,
						QuesDetailsActivity.class);
				it.putExtra("cmd", sCmd);
				it.putExtra("action", quesListData.get(position).get("action")
						.toString());
				it.putExtra("parameter",
						quesListData.get(position).get("parameter").toString());
				startActivity(it);
			}
		});
	}

	private void initRequest() {
		// An absent extra comes back as null and is passed into the request unchanged.
		String cmd = getIntent().getStringExtra("cmd");
		String action = getIntent().getStringExtra("action");
		String parameter = getIntent().getStringExtra("parameter");
		request.setCommand(cmd);
		request.setAction(action);
		request.setParameter(parameter);
	}

	/**
	 * 获取CSV数据
	 */
	private void showCsvData() {
		// An AsyncTask instance can run only once, so each load here and in onClick builds a new
		// LoadDataTask.
		loadDataTask = new LoadDataTask(this, request);
		loadDataTask.execute();
	}

	private void loadData() {
		// Rebuilds the rows from scratch, one map per ScoreQuesListInfo in the same order, so a
		// reload does not append duplicates; e.g. three parsed questions give three maps and three
		// rows.
		quesListData.clear();
		for (int i = 0; i < quesListInfo.size(); i++) {
			ScoreQuesListInfo info = quesListInfo.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("avg_score", info.getAvgScore());
			map.put("full_score", info.getFullScore());
			map.put("has_video", info.getHasVideo());
			map.put("inround_color", info.getInRoundColor());
			map.put("is_right", info.getIsRight());
			map.put("outround_area", info.getOutRoundArea());
			map.put("ques_no", info.getQuesNo());
			map.put("score", info.getScore());
			map.put("title", info.getTitle());
			map.put("cmd", info.getCmd());
			map.put("action", info.getAction());
			map.put("parameter", info.getActionParameter());
			quesListData.add(map);
		}
		// Must follow the refill so the ListView queries getCount and getView again.
		adapterRanking.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRefresh:
			// Clears the stored cache entry for this request before reloading. A task still
			// RUNNING is then cancelled with thread interruption, while one that is PENDING or
			// FINISHED is left alone.
			SQLiteDBUtil.getInstance(context).delRequestCache(request);
			if (loadDataTask != null
					&& loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadDataTask.cancel(true);
			}
			loadDataTask = new LoadDataTask(this, request);
			loadDataTask.execute();
			break;
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	// 离开界面时取消正在运行的加载任务
	@Override
	public void onPause() {
		// Only a RUNNING task is cancelled, and the list keeps whatever it already shows; no code
		// here restarts the load on resume.
		if (loadDataTask != null
				&& loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadDataTask.cancel(true);
		}
		super.onPause();
	}

	/**
	 * Supplies the two hooks AppUIShowTask uses: how to parse the CSV file and what to do with the
	 * parsed lists.
	 */
	private class LoadDataTask extends AppUIShowTask {
		public LoadDataTask(Activity activity, UIShowRequest request1) {
			super(activity, request1);
		}

		@Override
		protected List<?> readDataInfoCsv(String filePath, int type) {
			// The type argument is ignored, and every file is parsed as a question-list CSV.
			return AppCSVFileReader.readIDFScoreQuesListCsvInfo(filePath);
		}

		@Override
		protected void loadDataInfo(Map<Integer, List<?>> tempDataList) {
			// The parsed list is expected under key 0, and the unchecked cast assumes it holds
			// ScoreQuesListInfo entries; loadData then rebuilds the shown rows.
			quesListInfo = (ArrayList<ScoreQuesListInfo>) tempDataList.get(0);
			loadData();
		}
	}

	private class QuesListAdapter extends BaseAdapter implements
			ImageDownloader.OnDownloadCompleteListener {
		private ArrayList<HashMap<String, Object>> mItemList;
		private LayoutInflater mInflater;
		private ImageDownloader imageDownloader;

		public QuesListAdapter(ArrayList<HashMap<String, Object>> itemList) {
			// Keeps the caller's list by reference, which is how loadData's changes reach the
			// adapter.
			mItemList = itemList;
			mInflater = LayoutInflater.from(context);
			imageDownloader = new ImageDownloader(context);
			imageDownloader.setOnDownloadCompleteListener(this);
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, so ids are reassigned whenever the list is rebuilt.
			return position;
		}

		private String getStrData(int position, String type) {
			String str = (String) mItemList.get(position).get(type);
			return str;
		}

		private class ViewHolder {
			TextView txtFullScore;
			TextView txtAvgScore;
			TextView imgVideoIcon;
			TextView txtTitle;
			LinearLayout lyContent;
			AppShowScoreWidget showScoreTool;
			NorbemexScorePOPHImage outround_area;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates the row and caches its child views in a ViewHolder only for a new row,
			// while a recycled convertView reuses the holder from its tag. Every visual setting
			// below is therefore set in both directions, or a reused row would keep the previous
			// row's colour and visibility.
			if (convertView == null) {
				// 获得组件
				convertView = mInflater.inflate(R.layout.score_queslist_item,
						parent, false);
				viewHolder = new ViewHolder();
				// 获得控件：总分
				viewHolder.txtFullScore = (TextView) convertView
						.findViewById(R.id.txtFullScore);
				// 获得控件：平均分
				viewHolder.txtAvgScore = (TextView) convertView
						.findViewById(R.id.txtAvgScore);
				// 获得控件：视频播放按钮
				viewHolder.imgVideoIcon = (TextView) convertView
						.findViewById(R.id.imgVideoIcon);
				// 获得控件：标题题目
				viewHolder.txtTitle = (TextView) convertView
						.findViewById(R.id.txtTitle);
				viewHolder.lyContent = (LinearLayout) convertView
						.findViewById(R.id.lyContent);

				// The four image views go to AppShowScoreWidget, which later receives the score
				// text through setText.
				ImageView iv1 = (ImageView) convertView
						.findViewById(R.id.iv_fenshu01);
				ImageView iv2 = (ImageView) convertView
						.findViewById(R.id.iv_fenshu02);
				ImageView iv3 = (ImageView) convertView
						.findViewById(R.id.iv_fenshu03);
				ImageView iv4 = (ImageView) convertView
						.findViewById(R.id.iv_fenshu04);
				// 分数显示
				viewHolder.showScoreTool = new AppShowScoreWidget(iv1, iv2,
						iv3, iv4);

				viewHolder.outround_area = (NorbemexScorePOPHImage) convertView
						.findViewById(R.id.iv_outround_area);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String sQueNo = getStrData(position, "ques_no");
			String sTitle = getStrData(position, "title");
			// The title reads question number, a space, then title; e.g. ques_no "3" and title
			// "Choice" show "3 Choice".
			viewHolder.txtTitle.setText(sQueNo + " " + sTitle);

			String sFullScore = getStrData(position, "full_score");
			viewHolder.txtFullScore.setText("总分: " + sFullScore);
			// A row with neither a full score nor an area value gets a red title and a hidden
			// score block; e.g. full_score "" and outround_area "". A non-empty value in either
			// field restores black text and the visible block.
			if (sFullScore.equals("")
					&& getStrData(position, "outround_area").equals("")) {
				viewHolder.txtTitle.setTextColor(Color.RED);
				viewHolder.lyContent.setVisibility(View.GONE);
			} else {
				viewHolder.txtTitle.setTextColor(Color.BLACK);
				viewHolder.lyContent.setVisibility(View.VISIBLE);
			}
			String sAvgScore = getStrData(position, "avg_score");
			viewHolder.txtAvgScore.setText("平均分: " + sAvgScore);

			String sScore = getStrData(position, "score");
			viewHolder.showScoreTool.setText(sScore);

			String sHasVideo = getStrData(position, "has_video");
			// Only the exact value "Y" shows the video marker, and INVISIBLE rather than GONE
			// keeps its space in the layout.
			if (sHasVideo.equals("Y")) {
				viewHolder.imgVideoIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imgVideoIcon.setVisibility(View.INVISIBLE);
			}

			String sOutround_area = getStrData(position, "outround_area");
			String inround_color = getStrData(position, "inround_color");
			// With no area value the image is hidden. Otherwise it is tagged with the row position
			// and given the area, inner colour and is_right values to draw.
			if (sOutround_area == null || sOutround_area.equals("")) {
				viewHolder.outround_area.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.outround_area.setTag(position);
				viewHolder.outround_area.loadData(sOutround_area,
						inround_color, getStrData(position, "is_right"));
				viewHolder.outround_area.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		@Override
		public void onDownloadComplete(String url, Drawable d) {
			// Finds the view in the list tagged with the downloaded URL; if none matches, e.g. the
			// row was recycled, the drawable is dropped.
			ImageView imageView = (ImageView) lyScoreQuest.findViewWithTag(url);
			if (imageView != null) {
				imageView.setImageDrawable(d);
			}
		}
	}
}
