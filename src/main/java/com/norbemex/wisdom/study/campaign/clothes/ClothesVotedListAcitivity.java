package com.norbemex.wisdom.study.campaign.clothes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.main.ImageBrowser;
import com.norbemex.wisdom.study.campaign.article.NorbemexFileDownloaderNew;
import com.norbemex.wisdom.study.campaign.article.NorbemexUIShowTask;
import com.norbemex.wisdom.study.message.info.ClothesGenderCsvInfo;
import com.norbemex.wisdom.study.message.info.ClothesRankListCsvInfo;
import com.norbemex.wisdom.study.message.info.ClothesStyleCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.ClothesVoteSubitVoteRequest;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.NorbemexFileDownloader;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 服装设计投票：[UIShow clothes_action]，数据文件1为作品排行，2为作品风格，3为作品性别。
 * 可按风格、性别筛选和搜索，点击作品查看详情并投票(ClothesVoteSubumit)。
 */
public class ClothesVotedListAcitivity extends Activity implements View.OnClickListener, NorbemexFileDownloader.OnDownloadCompleteListener {

	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private TextView txtTitle;
	private EditText edtSearch;
	private Button btnSearch;
	private TextView txtStyle;
	private TextView txtGender;
	private ListView lvClothes;
	private TextView txtRemind;
	private ProgressBar pbLoading;

	private Dialog detailDialog;
	private TextView txtDetailTitle;
	private ImageView imgClothes;
	private TextView txtDetailStyle;
	private TextView txtDetailGender;
	private TextView txtRankNum;
	private TextView txtTotalNum;
	private Button btnVote;

	private UIShowRequest request;
	private ClothesQueryTask queryTask;
	private ArrayList<ClothesRankListCsvInfo> rankDataList = new ArrayList<ClothesRankListCsvInfo>();
	private ArrayList<ClothesStyleCsvInfo> styleDataList = new ArrayList<ClothesStyleCsvInfo>();
	private ArrayList<ClothesGenderCsvInfo> genderDataList = new ArrayList<ClothesGenderCsvInfo>();
	private ArrayList<ClothesRankListCsvInfo> showList = new ArrayList<ClothesRankListCsvInfo>();
	private ClothesAdapter adapter;
	// 筛选条件，空为全部
	private String sStyleCode = "";
	private String sGenderCode = "";
	private String sKeyword = "";
	// 详情中的作品
	private ClothesRankListCsvInfo detailInfo;

	private NorbemexFileDownloaderNew downloader;
	private DialogUtil.WeiKeConfirmDialog voteDialog;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clothes_vote_list_layout);

		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("clothes_action");

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.clothes_title);
		edtSearch = (EditText) findViewById(R.id.clothes_search);
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					btnSearch.performClick();
					return true;
				}
				return false;
			}
		});
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		txtStyle = (TextView) findViewById(R.id.style_text);
		txtStyle.setOnClickListener(this);
		txtGender = (TextView) findViewById(R.id.gender_text);
		txtGender.setOnClickListener(this);
		txtRemind = (TextView) findViewById(R.id.remind_view);
		txtRemind.setOnClickListener(this);
		pbLoading = (ProgressBar) findViewById(R.id.progressBar);

		lvClothes = (ListView) findViewById(R.id.clothesListView);
		adapter = new ClothesAdapter();
		lvClothes.setAdapter(adapter);
		lvClothes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showClothesDetail(showList.get(position));
			}
		});

		// 作品详情
		detailDialog = new Dialog(this);
		detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		detailDialog.setContentView(R.layout.clothes_vote_detail_layout);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		detailDialog.getWindow().setLayout(dm.widthPixels * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
		txtDetailTitle = (TextView) detailDialog.findViewById(R.id.clothes_detail_title);
		imgClothes = (ImageView) detailDialog.findViewById(R.id.clothes_image);
		imgClothes.setOnClickListener(this);
		txtDetailStyle = (TextView) detailDialog.findViewById(R.id.style_detail_title);
		txtDetailGender = (TextView) detailDialog.findViewById(R.id.gender_detail_title);
		txtRankNum = (TextView) detailDialog.findViewById(R.id.clothes_rank_num);
		txtTotalNum = (TextView) detailDialog.findViewById(R.id.clothes_total_num);
		btnVote = (Button) detailDialog.findViewById(R.id.cothes_vote);
		btnVote.setOnClickListener(this);

		voteDialog = new DialogUtil.WeiKeConfirmDialog(this);
		voteDialog.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voteDialog.dismiss();
			}
		});
		voteDialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int nGrade = voteDialog.getVoteGrade();
				if (nGrade < 1) {
					Toast.makeText(ClothesVotedListAcitivity.this, "请选择票数", Toast.LENGTH_SHORT).show();
					return;
				}
				voteDialog.dismiss();
				new ClothesVoteTask(detailInfo.getGarmentUid(), nGrade).execute();
			}
		});

		downloader = new NorbemexFileDownloaderNew(this);
		downloader.setOnDownloadCompleteListener(this);

		queryTask = new ClothesQueryTask();
		queryTask.execute();
	}

	/**
	 * 按风格、性别、搜索词（编码或描述中含有）生成显示列表
	 */
	private void loadClothesList() {
		showList.clear();
		for (ClothesRankListCsvInfo info : rankDataList) {
			if (!sStyleCode.equals("") && !sStyleCode.equals(info.getColthesStyle())) {
				continue;
			}
			if (!sGenderCode.equals("") && !sGenderCode.equals(info.getColthesSex())) {
				continue;
			}
			if (!sKeyword.equals("") && !info.getClothesCode().contains(sKeyword) && !info.getClothesDesc().contains(sKeyword)) {
				continue;
			}
			showList.add(info);
		}
		adapter.notifyDataSetChanged();
		if (pbLoading.getVisibility() != View.VISIBLE) {
			txtRemind.setText(R.string.clothes_vote_empty);
			txtRemind.setVisibility(showList.size() > 0 ? View.GONE : View.VISIBLE);
		}
	}

	private String getStyleName(String sCode) {
		for (ClothesStyleCsvInfo info : styleDataList) {
			if (info.getClothesCode().equals(sCode)) {
				return info.getClothesStyle();
			}
		}
		return sCode;
	}

	private String getGenderName(String sCode) {
		for (ClothesGenderCsvInfo info : genderDataList) {
			if (info.getClothesGenerCode().equals(sCode)) {
				return info.getClothesGenderContent();
			}
		}
		return sCode;
	}

	private static String getImageUrl(ClothesRankListCsvInfo info) {
		return info.getClothesImageUrl().equals("") ? info.getIcon() : info.getClothesImageUrl();
	}

	/**
	 * 选择风格
	 */
	private void chooseStyle() {
		final String[] sNames = new String[styleDataList.size() + 1];
		sNames[0] = getString(R.string.clothes_style_all);
		for (int i = 0; i < styleDataList.size(); i++) {
			sNames[i + 1] = styleDataList.get(i).getClothesStyle();
		}
		new AlertDialog.Builder(this).setItems(sNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sStyleCode = which == 0 ? "" : styleDataList.get(which - 1).getClothesCode();
				txtStyle.setText(sNames[which]);
				loadClothesList();
			}
		}).show();
	}

	/**
	 * 选择性别
	 */
	private void chooseGender() {
		final String[] sNames = new String[genderDataList.size() + 1];
		sNames[0] = getString(R.string.clothes_gender_all);
		for (int i = 0; i < genderDataList.size(); i++) {
			sNames[i + 1] = genderDataList.get(i).getClothesGenderContent();
		}
		new AlertDialog.Builder(this).setItems(sNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sGenderCode = which == 0 ? "" : genderDataList.get(which - 1).getClothesGenerCode();
				txtGender.setText(sNames[which]);
				loadClothesList();
			}
		}).show();
	}

	private void showClothesDetail(ClothesRankListCsvInfo info) {
		detailInfo = info;
		txtDetailTitle.setText(info.getClothesDesc().equals("") ? info.getClothesCode() : info.getClothesDesc());
		txtDetailStyle.setText("风格：" + getStyleName(info.getColthesStyle()));
		txtDetailGender.setText("性别：" + getGenderName(info.getColthesSex()));
		txtRankNum.setText("排名：" + info.getColthesRankNum());
		String sVotes = "总票数：" + info.getCothesTotalVotes();
		if (info.getClothesHadVoted().equals("Y")) {
			sVotes += "（我已投" + info.getColthesMyVoted() + "票）";
		}
		txtTotalNum.setText(sVotes);
		btnVote.setVisibility(info.getClothesVoteAble().equals("Y") && !info.getClothesHadVoted().equals("Y") ? View.VISIBLE : View.GONE);

		imgClothes.setImageResource(R.drawable.news_list_item_default_icon);
		String sImageUrl = getImageUrl(info);
		if (!sImageUrl.equals("")) {
			Drawable drawable = downloader.getDrawable(sImageUrl);
			if (drawable != null) {
				imgClothes.setImageDrawable(drawable);
			}
		}
		detailDialog.show();
	}

	private void refresh() {
		SQLiteDBUtil.getInstance(this).delRequestCache(request);
		if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
			queryTask.cancel(true);
		}
		queryTask = new ClothesQueryTask();
		queryTask.execute();
	}

	@Override
	public void onDownloadComplete(String url, String localPath) {
		Drawable drawable = downloader.getDrawableByPath(url, localPath);
		// 无法显示的图片不再刷新，免得重复下载
		if (drawable == null) {
			return;
		}
		if (detailDialog.isShowing() && detailInfo != null && url.equals(getImageUrl(detailInfo))) {
			imgClothes.setImageDrawable(drawable);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			refresh();
			break;
		case R.id.remind_view:
			if (rankDataList.size() <= 0 && pbLoading.getVisibility() != View.VISIBLE) {
				refresh();
			}
			break;
		case R.id.btnSearch:
			sKeyword = edtSearch.getText().toString().trim();
			loadClothesList();
			break;
		case R.id.style_text:
			chooseStyle();
			break;
		case R.id.gender_text:
			chooseGender();
			break;
		case R.id.clothes_image:
			if (detailInfo != null && !getImageUrl(detailInfo).equals("")) {
				Intent browser = new Intent(this, ImageBrowser.class);
				browser.putExtra("IMAGE_LIST", new String[] { getImageUrl(detailInfo) });
				browser.putExtra("IMAGE_INDEX", 0);
				startActivity(browser);
			}
			break;
		case R.id.cothes_vote:
			voteDialog.show();
			voteDialog.setTitle(txtDetailTitle.getText().toString());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "服装设计投票");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "服装设计投票");
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
			queryTask.cancel(true);
		}
		if (detailDialog.isShowing()) {
			detailDialog.dismiss();
		}
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	private class ClothesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showList.size();
		}

		@Override
		public Object getItem(int position) {
			return showList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ClothesVotedListAcitivity.this).inflate(R.layout.clothes_list_item, parent, false);
				holder = new ViewHolder();
				holder.txtRank = (TextView) convertView.findViewById(R.id.weikeranknumber);
				holder.imgClothes = (ImageView) convertView.findViewById(R.id.weike_img);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.weiketitle);
				holder.txtSubTitle = (TextView) convertView.findViewById(R.id.weikesubject);
				holder.txtVotes = (TextView) convertView.findViewById(R.id.weiketotalvote);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ClothesRankListCsvInfo info = showList.get(position);
			holder.txtRank.setText(info.getColthesRankNum());
			holder.txtTitle.setText(info.getClothesDesc().equals("") ? info.getClothesCode() : info.getClothesDesc());
			holder.txtSubTitle.setText(info.getClothesCode() + "　" + getStyleName(info.getColthesStyle()) + "　" + getGenderName(info.getColthesSex()));
			holder.txtVotes.setText(info.getCothesTotalVotes() + "票");

			String sIcon = info.getIcon().equals("") ? info.getClothesImageUrl() : info.getIcon();
			Drawable drawable = sIcon.equals("") ? null : downloader.getDrawable(sIcon);
			if (drawable != null) {
				holder.imgClothes.setImageDrawable(drawable);
			} else {
				holder.imgClothes.setImageResource(R.drawable.news_list_item_default_icon);
			}
			return convertView;
		}

		private class ViewHolder {
			private TextView txtRank;
			private ImageView imgClothes;
			private TextView txtTitle;
			private TextView txtSubTitle;
			private TextView txtVotes;
		}
	}

	/**
	 * 查询作品排行、风格、性别
	 */
	private class ClothesQueryTask extends NorbemexUIShowTask {

		public ClothesQueryTask() {
			super(ClothesVotedListAcitivity.this, request);
		}

		@Override
		protected void onPreExecute() {
			btnRefresh.setEnabled(false);
			pbLoading.setVisibility(View.VISIBLE);
			txtRemind.setVisibility(View.GONE);
		}

		@Override
		protected List<?> readDataInfoCsv(String filePath, int index) {
			if (index == 0) {
				return NorbemexFileUtil.readClothesRankCsvInfo(filePath);
			} else if (index == 1) {
				return NorbemexFileUtil.readClothesStyleCsvInfo(filePath);
			} else if (index == 2) {
				return NorbemexFileUtil.readClothesGenderCsvInfo(filePath);
			}
			return new ArrayList<Object>();
		}

		@Override
		public void loadTemplateAttrInfo(TemplateAttrCsvInfo templateAttrCsvInfo) {
			if (templateAttrCsvInfo.getKey().equals("标题") && !templateAttrCsvInfo.getValue().equals("")) {
				txtTitle.setText(templateAttrCsvInfo.getValue());
			}
		}

		@Override
		protected void loadDataInfo(Map<Integer, List<?>> dataMap) {
			rankDataList.clear();
			styleDataList.clear();
			genderDataList.clear();
			if (dataMap.get(0) != null) {
				for (Object info : dataMap.get(0)) {
					rankDataList.add((ClothesRankListCsvInfo) info);
				}
			}
			if (dataMap.get(1) != null) {
				for (Object info : dataMap.get(1)) {
					styleDataList.add((ClothesStyleCsvInfo) info);
				}
			}
			if (dataMap.get(2) != null) {
				for (Object info : dataMap.get(2)) {
					genderDataList.add((ClothesGenderCsvInfo) info);
				}
			}
		}

		@Override
		protected void onSuccess() {
			pbLoading.setVisibility(View.GONE);
			loadClothesList();
			super.onSuccess();
		}

		@Override
		protected void onFail() {
			pbLoading.setVisibility(View.GONE);
			if (showList.size() <= 0) {
				txtRemind.setText(R.string.campaign_load_error);
				txtRemind.setVisibility(View.VISIBLE);
			}
			super.onFail();
		}

		@Override
		protected void onFinish() {
			btnRefresh.setEnabled(true);
		}
	}

	/**
	 * 给作品投票，成功后重新查询
	 */
	private class ClothesVoteTask extends AsyncTask<Object, Object, BaseResponse> {
		private String sGarmentUid;
		private int nVoteCnt;

		public ClothesVoteTask(String sGarmentUid, int nVoteCnt) {
			this.sGarmentUid = sGarmentUid;
			this.nVoteCnt = nVoteCnt;
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(ClothesVotedListAcitivity.this, null, "正在提交...", true, false);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			ClothesVoteSubitVoteRequest voteRequest = new ClothesVoteSubitVoteRequest();
			voteRequest.setGarmentUid(sGarmentUid);
			voteRequest.setVoteCnt(String.valueOf(nVoteCnt));

			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(ClothesVotedListAcitivity.this, voteRequest.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(ClothesVotedListAcitivity.this, sServiceUrl, voteRequest.toXMLString(ClothesVotedListAcitivity.this));
				BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseResponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(ClothesVotedListAcitivity.this, voteRequest.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(ClothesVotedListAcitivity.this, sServiceUrl, voteRequest.toXMLString(ClothesVotedListAcitivity.this));
				}
			}
			return XMLHandlerUtil.getBaseResponse(sResponse);
		}

		@Override
		protected void onPostExecute(BaseResponse response) {
			if (pd != null) {
				pd.dismiss();
			}
			if (isFinishing()) {
				return;
			}
			if (response == null) {
				Toast.makeText(ClothesVotedListAcitivity.this, "投票失败：网络连接异常", Toast.LENGTH_SHORT).show();
			} else if (response.getErrorCode().equals("")) {
				Toast.makeText(ClothesVotedListAcitivity.this, response.getPopMsg().equals("") ? "投票成功" : response.getPopMsg(),
						Toast.LENGTH_SHORT).show();
				detailDialog.dismiss();
				refresh();
			} else {
				Toast.makeText(ClothesVotedListAcitivity.this, "投票失败：" + response.getErrorString(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
