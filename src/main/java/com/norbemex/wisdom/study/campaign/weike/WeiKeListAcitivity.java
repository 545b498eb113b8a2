package com.norbemex.wisdom.study.campaign.weike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.NorbemexUIShowTask;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.info.WeiKeRankListCsvInfo;
import com.norbemex.wisdom.study.message.info.WeiKeRegionCsvInfo;
import com.norbemex.wisdom.study.message.info.WeiKeSubjectCsvInfo;
import com.norbemex.wisdom.study.message.info.WeiKeVoteAreaCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 微课大赛作品列表：[UIShow wkx_lesson_list]。
 * 模块数据：0 作品（WeiKeRankListCsvInfo），1 区县（区县、赛区ID），2 科目，3 赛区（赛区名称、赛区ID）；
 * 模块属性：标题、观看秒数（传给播放页的有效观看秒数）。
 * 按赛区、区县、科目筛选作品（作品的区县属于所选赛区）；点击作品打开WeiKeDetailActivity，
 * 投票后按返回的WEIKE_POSITION更新该作品；排行榜打开WeiKeRankDetailActivity。
 */
public class WeiKeListAcitivity extends Activity implements View.OnClickListener,
		ImageDownloader.OnDownloadCompleteListener {

	private ImageButton btnRefresh;
	private TextView txtTitle;
	private TextView txtVoteArea;
	private TextView txtRegion;
	private TextView txtSubject;
	private TextView txtRemind;
	private ListView lvWeiKe;

	private UIShowRequest request;
	private LoadWeiKeTask loadTask;
	private ImageDownloader imageDownloader;
	private WeiKeListAdapter adapter;

	// 全部作品，及筛选后显示的作品
	private ArrayList<WeiKeRankListCsvInfo> weikeList = new ArrayList<WeiKeRankListCsvInfo>();
	private ArrayList<WeiKeRankListCsvInfo> showList = new ArrayList<WeiKeRankListCsvInfo>();
	private ArrayList<WeiKeRegionCsvInfo> regionList = new ArrayList<WeiKeRegionCsvInfo>();
	private ArrayList<WeiKeSubjectCsvInfo> subjectList = new ArrayList<WeiKeSubjectCsvInfo>();
	private ArrayList<WeiKeVoteAreaCsvInfo> voteAreaList = new ArrayList<WeiKeVoteAreaCsvInfo>();

	// 筛选条件，空为全部
	private String sVoteAreaId = "";
	private String sRegion = "";
	private String sSubject = "";
	// 观看秒数配置，传给播放页
	private String sWatchSecondsConfig = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weike_list_layout);

		findViewById(R.id.btnBack).setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.weike_title);
		txtVoteArea = (TextView) findViewById(R.id.vote_area_text);
		txtVoteArea.setOnClickListener(this);
		txtRegion = (TextView) findViewById(R.id.region_text);
		txtRegion.setOnClickListener(this);
		txtSubject = (TextView) findViewById(R.id.subject_text);
		txtSubject.setOnClickListener(this);
		findViewById(R.id.rank_text).setOnClickListener(this);
		txtRemind = (TextView) findViewById(R.id.remind_view);
		lvWeiKe = (ListView) findViewById(R.id.weikeListView);

		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		adapter = new WeiKeListAdapter(this);
		lvWeiKe.setAdapter(adapter);
		lvWeiKe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openWeiKeDetail(showList.get(position));
			}
		});

		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("wkx_lesson_list");
		request.setParameter("");

		loadWeiKe();
	}

	private void loadWeiKe() {
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(false);
		}
		loadTask = new LoadWeiKeTask(this, request);
		loadTask.execute();
	}

	/**
	 * 按赛区、区县、科目筛选作品
	 */
	private void filterWeiKe() {
		txtVoteArea.setText("全部赛区");
		for (WeiKeVoteAreaCsvInfo info : voteAreaList) {
			if (info.getVoteAreaId().equals(sVoteAreaId)) {
				txtVoteArea.setText(info.getVoteArea());
			}
		}
		txtRegion.setText(sRegion.equals("") ? "全部区县" : sRegion);
		txtSubject.setText(sSubject.equals("") ? "全部科目" : sSubject);

		// 所选赛区下的区县
		ArrayList<String> areaRegions = new ArrayList<String>();
		for (WeiKeRegionCsvInfo info : regionList) {
			if (sVoteAreaId.equals(info.getRegionRangId())) {
				areaRegions.add(info.getRegionRang());
			}
		}

		showList.clear();
		for (WeiKeRankListCsvInfo info : weikeList) {
			if (!sRegion.equals("") && !info.getWeiKeCity().equals(sRegion)) {
				continue;
			}
			if (sRegion.equals("") && !sVoteAreaId.equals("") && !areaRegions.contains(info.getWeiKeCity())) {
				continue;
			}
			if (!sSubject.equals("") && !info.getWeiKeSubject().equals(sSubject)) {
				continue;
			}
			showList.add(info);
		}
		adapter.notifyDataSetChanged();
		txtRemind.setVisibility(showList.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 选择赛区（区县随之重置为全部）
	 */
	private void chooseVoteArea() {
		final String[] sItems = new String[voteAreaList.size() + 1];
		sItems[0] = "全部赛区";
		for (int i = 0; i < voteAreaList.size(); i++) {
			sItems[i + 1] = voteAreaList.get(i).getVoteArea();
		}
		new AlertDialog.Builder(this).setTitle("赛区").setItems(sItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sVoteAreaId = which == 0 ? "" : voteAreaList.get(which - 1).getVoteAreaId();
				sRegion = "";
				filterWeiKe();
			}
		}).show();
	}

	/**
	 * 选择区县（只列出所选赛区的区县）
	 */
	private void chooseRegion() {
		final ArrayList<String> items = new ArrayList<String>();
		items.add("全部区县");
		for (WeiKeRegionCsvInfo info : regionList) {
			if (sVoteAreaId.equals("") || sVoteAreaId.equals(info.getRegionRangId())) {
				items.add(info.getRegionRang());
			}
		}
		new AlertDialog.Builder(this).setTitle("区县").setItems(items.toArray(new String[items.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sRegion = which == 0 ? "" : items.get(which);
						filterWeiKe();
					}
				}).show();
	}

	/**
	 * 选择科目
	 */
	private void chooseSubject() {
		final String[] sItems = new String[subjectList.size() + 1];
		sItems[0] = "全部科目";
		for (int i = 0; i < subjectList.size(); i++) {
			sItems[i + 1] = subjectList.get(i).getSbujectRang();
		}
		new AlertDialog.Builder(this).setTitle("科目").setItems(sItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sSubject = which == 0 ? "" : sItems[which];
				filterWeiKe();
			}
		}).show();
	}

	/**
	 * 打开作品详情；WEIKE_POSITION为作品在全部作品中的下标
	 */
	private void openWeiKeDetail(WeiKeRankListCsvInfo info) {
		Intent intent = new Intent(this, WeiKeDetailActivity.class);
		intent.putExtra("WEIKE_RANK", info.getWeiKeRankInfo());
		intent.putExtra("WEIKE_TOTAL_VOTE", info.getWeiKeVoteTotal());
		intent.putExtra("WEIKE_TEACHERNAME", info.getWeiKeTeacherName());
		intent.putExtra("WEIKE_SUBJECT", info.getWeiKeSubject());
		intent.putExtra("WEIKE_SCHOOL", info.getWeiKeSchool());
		intent.putExtra("WEIKE_IS_VOTEABLE", info.getWeiKeCanVoteAble());
		intent.putExtra("WEIKE_DESC", info.getWeiKeDesc());
		intent.putExtra("WEIKE_HAD_VOTED", info.getWeiKeHadVoted());
		// 详情页把我的票数作为整数读取，为空时不传
		if (!info.getWeiKeMyVoted().equals("")) {
			intent.putExtra("WEIKE_MY_VOTE", info.getWeiKeMyVoted());
		}
		intent.putExtra("WEIKE_IMG", info.getWeiKeImg());
		intent.putExtra("WEIKE_LESSONUID", info.getWeiKeLessonUid());
		intent.putExtra("WEIKE_TEACHERICON", info.getWeiKeTheacherIcon());
		intent.putExtra("WEIKE_POSITION", weikeList.indexOf(info));
		intent.putExtra("WEIKE_TEACHER_DESC", info.getWeiKeTeacherDesc());
		intent.putExtra("WEIKE_VIDEO_URL", info.getWeiKeVideoUrl());
		intent.putExtra("WEIKE_NAME", info.getWeiKeName());
		intent.putExtra("WEIKE_VIDEO_SECOND_CONFIG", sWatchSecondsConfig);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 投票成功：更新该作品的投票状态、我的票数和总票数，并删除列表缓存
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			int nPosition = data.getIntExtra("WEIKE_POSITION", -1);
			String sVoteNum = data.getStringExtra("WEIKE_VOTE_NUM");
			if (nPosition >= 0 && nPosition < weikeList.size()) {
				WeiKeRankListCsvInfo info = weikeList.get(nPosition);
				info.setWeiKeHadVoted(data.getStringExtra("WEIKE_HAD_VOTE"));
				info.setWeiKeMyVoted(sVoteNum);
				if (!info.getWeiKeVoteTotal().equals("")) {
					info.setWeiKeVoteTotal(String.valueOf(Integer.parseInt(info.getWeiKeVoteTotal())
							+ Integer.parseInt(sVoteNum)));
				}
				adapter.notifyDataSetChanged();
			}
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			loadWeiKe();
			break;
		case R.id.vote_area_text:
			chooseVoteArea();
			break;
		case R.id.region_text:
			chooseRegion();
			break;
		case R.id.subject_text:
			chooseSubject();
			break;
		case R.id.rank_text:
			startActivity(new Intent(this, WeiKeRankDetailActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "微课大赛-作品列表");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "微课大赛-作品列表");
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
	 * 作品列表加载任务
	 */
	private class LoadWeiKeTask extends NorbemexUIShowTask {

		public LoadWeiKeTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btnRefresh.setEnabled(false);
		}

		@Override
		protected List<?> readDataInfoCsv(String sFilePath, int nIndex) {
			switch (nIndex) {
			case 0:
				return NorbemexFileUtil.readWeiKeRankCsvInfo(sFilePath);
			case 1:
				return NorbemexFileUtil.readWeiKeRegionCsvInfo(sFilePath);
			case 2:
				return NorbemexFileUtil.readWeiKeSubjectCsvInfo(sFilePath);
			case 3:
				return NorbemexFileUtil.readWeiKeVoteAreaCsvInfo(sFilePath);
			default:
				return null;
			}
		}

		@Override
		public void loadTemplateAttrInfo(TemplateAttrCsvInfo templateAttrCsvInfo) {
			if (templateAttrCsvInfo.getKey().equals("标题")) {
				txtTitle.setText(templateAttrCsvInfo.getValue());
			} else if (templateAttrCsvInfo.getKey().equals("观看秒数")) {
				sWatchSecondsConfig = templateAttrCsvInfo.getValue();
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> dataMap) {
			weikeList.clear();
			regionList.clear();
			subjectList.clear();
			voteAreaList.clear();
			if (dataMap.get(0) != null) {
				weikeList.addAll((List<WeiKeRankListCsvInfo>) dataMap.get(0));
			}
			if (dataMap.get(1) != null) {
				regionList.addAll((List<WeiKeRegionCsvInfo>) dataMap.get(1));
			}
			if (dataMap.get(2) != null) {
				subjectList.addAll((List<WeiKeSubjectCsvInfo>) dataMap.get(2));
			}
			if (dataMap.get(3) != null) {
				voteAreaList.addAll((List<WeiKeVoteAreaCsvInfo>) dataMap.get(3));
			}
			filterWeiKe();
		}

		@Override
		protected void onFinish() {
			btnRefresh.setEnabled(true);
		}
	}

	/**
	 * 作品列表适配器
	 */
	private class WeiKeListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private class ViewHolder {
			ImageView imgWeiKe;
			TextView txtName;
			TextView txtTeacher;
			TextView txtSubject;
			TextView txtSchool;
			TextView txtTotalVote;
			TextView txtRank;
		}

		public WeiKeListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return showList.size();
		}

		public Object getItem(int position) {
			return showList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.weike_list_item, null);
				vh = new ViewHolder();
				vh.imgWeiKe = (ImageView) convertView.findViewById(R.id.weike_img);
				vh.txtName = (TextView) convertView.findViewById(R.id.weiketitle);
				vh.txtTeacher = (TextView) convertView.findViewById(R.id.teracher_name);
				vh.txtSubject = (TextView) convertView.findViewById(R.id.weikesubject);
				vh.txtSchool = (TextView) convertView.findViewById(R.id.weikeschool);
				vh.txtTotalVote = (TextView) convertView.findViewById(R.id.weiketotalvote);
				vh.txtRank = (TextView) convertView.findViewById(R.id.weikeranknumber);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			WeiKeRankListCsvInfo info = showList.get(position);
			vh.txtName.setText(info.getWeiKeName());
			vh.txtTeacher.setText("作者：" + info.getWeiKeTeacherName());
			vh.txtSubject.setText("科目：" + info.getWeiKeSubject());
			vh.txtSchool.setText(info.getWeiKeSchool());
			vh.txtTotalVote.setText("总票：" + info.getWeiKeVoteTotal()
					+ (info.getWeiKeHadVoted().equals("Y") ? "（已投票）" : ""));
			vh.txtRank.setText(info.getWeiKeRankInfo());

			// 作品图标，未下载时显示默认图片
			Drawable drawable = null;
			if (!info.getIcon().equals("")) {
				drawable = imageDownloader.getImageDrawable(info.getIcon());
			}
			if (drawable != null) {
				vh.imgWeiKe.setImageDrawable(drawable);
			} else {
				vh.imgWeiKe.setImageResource(R.drawable.weike_default_bg);
			}
			return convertView;
		}
	}
}
