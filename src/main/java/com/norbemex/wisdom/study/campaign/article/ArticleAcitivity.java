package com.norbemex.wisdom.study.campaign.article;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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
import com.norbemex.wisdom.study.message.info.ArticleExamineInfo;
import com.norbemex.wisdom.study.message.info.ArticleVoteInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.AuditStatusRequest;
import com.norbemex.wisdom.study.message.request.BaseRequest;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.request.VoteRequest;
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
 * 作品：[UIShow article_history]，数据文件1为投票作品，数据文件2为审核作品。
 * 投票页可给作品投票(VoteRequest)，审核页可审核作品(AuditStatusRequest)。
 */
public class ArticleAcitivity extends Activity implements View.OnClickListener, NorbemexFileDownloader.OnDownloadCompleteListener {

	// VoteRequest、AuditStatusRequest 不设置交易码，由此处设置；cmd 与交易码相同
	private static final String VOTE_TRANS_CODE = "works_submit_vote";
	private static final String AUDIT_TRANS_CODE = "works_submit_audit";
	// 审核状态：Y 通过，N 不通过，其他为待审核
	private static final String AUDIT_PASS = "Y";
	private static final String AUDIT_NO_PASS = "N";

	private static final int TAB_VOTE = 0;
	private static final int TAB_EXAMINE = 1;

	private ImageButton ivBack;
	private TextView tvActivityTitle;
	private EditText edtSearch;
	private Button btnSearch;
	private TextView tvTagVote;
	private TextView tvTagExamine;
	private ListView lvContent;
	private TextView tvCondition;
	private ProgressBar pbLoading;

	private Dialog detailDialog;
	private TextView tvDetailTitle;
	private TextView tvTicketNums;
	private ImageView ivArticePic;
	private TextView tvArticeTitle;
	private TextView tvAuthor;
	private TextView tvDate;
	private TextView tvStatus;
	private TextView tvArticeContent;
	private Button btnVote;
	private Button btnPass;
	private Button btnNoPass;

	private UIShowRequest request;
	private ArticleQueryTask queryTask;
	private ArrayList<ArticleVoteInfo> voteDataList = new ArrayList<ArticleVoteInfo>();
	private ArrayList<ArticleExamineInfo> examineDataList = new ArrayList<ArticleExamineInfo>();
	// 当前页按搜索词过滤后的作品
	private ArrayList<Object> showList = new ArrayList<Object>();
	private ArticleAdapter adapter;
	private int nTab = TAB_VOTE;
	private String sKeyword = "";
	// 详情中的作品
	private String sWorksUid = "";
	private String sDetailImageUrl = "";

	private NorbemexFileDownloaderNew downloader;
	private DialogUtil.PXPExamTipDialog.VoteDialog voteDialog;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campaign_article_activity);

		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("article_history");

		ivBack = (ImageButton) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		tvActivityTitle = (TextView) findViewById(R.id.tv_activity_title);
		edtSearch = (EditText) findViewById(R.id.article_search);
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
		tvTagVote = (TextView) findViewById(R.id.tv_tag_vote);
		tvTagVote.setOnClickListener(this);
		tvTagExamine = (TextView) findViewById(R.id.tv_tag_examine);
		tvTagExamine.setOnClickListener(this);
		tvCondition = (TextView) findViewById(R.id.tv_condition);
		tvCondition.setOnClickListener(this);
		pbLoading = (ProgressBar) findViewById(R.id.ref_load_more);

		lvContent = (ListView) findViewById(R.id.content_view);
		adapter = new ArticleAdapter();
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showArticleDetail(showList.get(position));
			}
		});

		// 作品详情
		detailDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
		detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		detailDialog.setContentView(R.layout.activity_artice_detail);
		tvDetailTitle = (TextView) detailDialog.findViewById(R.id.tv_title);
		tvTicketNums = (TextView) detailDialog.findViewById(R.id.tv_ticket_nums);
		ivArticePic = (ImageView) detailDialog.findViewById(R.id.iv_artice_pic);
		tvArticeTitle = (TextView) detailDialog.findViewById(R.id.tv_artice_title);
		tvAuthor = (TextView) detailDialog.findViewById(R.id.tv_author);
		tvDate = (TextView) detailDialog.findViewById(R.id.tv_date);
		tvStatus = (TextView) detailDialog.findViewById(R.id.img_status);
		tvArticeContent = (TextView) detailDialog.findViewById(R.id.tv_artice_content);
		btnVote = (Button) detailDialog.findViewById(R.id.btn_vote);
		btnVote.setOnClickListener(this);
		btnPass = (Button) detailDialog.findViewById(R.id.btn_pass);
		btnPass.setOnClickListener(this);
		btnNoPass = (Button) detailDialog.findViewById(R.id.btn_no_pass);
		btnNoPass.setOnClickListener(this);

		voteDialog = new DialogUtil.PXPExamTipDialog.VoteDialog(this);
		voteDialog.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voteDialog.dismiss();
			}
		});
		voteDialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voteDialog.dismiss();
				VoteRequest voteRequest = new VoteRequest();
				voteRequest.setTransCode(VOTE_TRANS_CODE);
				voteRequest.setCmd(VOTE_TRANS_CODE);
				voteRequest.setWorks_uid(sWorksUid);
				voteRequest.setVote_cnt(voteDialog.getRatingNum());
				new SubmitTask(voteRequest, "投票").execute();
			}
		});

		downloader = new NorbemexFileDownloaderNew(this);
		downloader.setOnDownloadCompleteListener(this);

		selectTab(TAB_VOTE);
		queryTask = new ArticleQueryTask();
		queryTask.execute();
	}

	private void selectTab(int nSelect) {
		nTab = nSelect;
		tvTagVote.setTextColor(getResources().getColor(nTab == TAB_VOTE ? R.color.blue_5082e7 : R.color.black_2A2A2A));
		tvTagVote.setBackgroundColor(getResources().getColor(nTab == TAB_VOTE ? R.color.white : R.color.transparent_00000000));
		tvTagExamine.setTextColor(getResources().getColor(nTab == TAB_EXAMINE ? R.color.blue_5082e7 : R.color.black_2A2A2A));
		tvTagExamine.setBackgroundColor(getResources().getColor(nTab == TAB_EXAMINE ? R.color.white : R.color.transparent_00000000));
		loadArticleList();
	}

	/**
	 * 按当前页和搜索词（标题或作者中含有）生成显示列表
	 */
	private void loadArticleList() {
		showList.clear();
		if (nTab == TAB_VOTE) {
			for (ArticleVoteInfo info : voteDataList) {
				if (matchKeyword(info.getTitle(), info.getAuthor())) {
					showList.add(info);
				}
			}
		} else {
			for (ArticleExamineInfo info : examineDataList) {
				if (matchKeyword(info.getTitle(), info.getAuthor())) {
					showList.add(info);
				}
			}
		}
		adapter.notifyDataSetChanged();
		if (pbLoading.getVisibility() != View.VISIBLE) {
			tvCondition.setText(R.string.campaign_article_empty);
			tvCondition.setVisibility(showList.size() > 0 ? View.GONE : View.VISIBLE);
		}
	}

	private boolean matchKeyword(String sTitle, String sAuthor) {
		return sKeyword.equals("") || sTitle.contains(sKeyword) || sAuthor.contains(sKeyword);
	}

	private static String getAuditStatusText(String sStatus) {
		if (sStatus.equals(AUDIT_PASS)) {
			return "已通过";
		} else if (sStatus.equals(AUDIT_NO_PASS)) {
			return "未通过";
		}
		return "待审核";
	}

	private void showArticleDetail(Object item) {
		String sImage;
		btnVote.setVisibility(View.GONE);
		btnPass.setVisibility(View.GONE);
		btnNoPass.setVisibility(View.GONE);
		if (item instanceof ArticleVoteInfo) {
			ArticleVoteInfo info = (ArticleVoteInfo) item;
			sWorksUid = info.getUid();
			sImage = info.getImage();
			tvDetailTitle.setText(info.getTitle());
			tvArticeTitle.setText(info.getTitle());
			tvAuthor.setText(info.getAuthor());
			tvDate.setText(info.getTime());
			tvArticeContent.setText(Html.fromHtml(info.getContent()));
			tvTicketNums.setText(getVotesText(info.getVotes()));
			tvStatus.setText("");
			if (info.getCanVote().equals("Y")) {
				btnVote.setVisibility(View.VISIBLE);
			}
		} else {
			ArticleExamineInfo info = (ArticleExamineInfo) item;
			sWorksUid = info.getUid();
			sImage = info.getImage();
			tvDetailTitle.setText(info.getTitle());
			tvArticeTitle.setText(info.getTitle());
			tvAuthor.setText(info.getAuthor());
			tvDate.setText(info.getTime());
			tvArticeContent.setText(Html.fromHtml(info.getContent()));
			tvTicketNums.setText("");
			tvStatus.setText(getAuditStatusText(info.getStateExamine()));
			if (!info.getStateExamine().equals(AUDIT_PASS) && !info.getStateExamine().equals(AUDIT_NO_PASS)) {
				btnPass.setVisibility(View.VISIBLE);
				btnNoPass.setVisibility(View.VISIBLE);
			}
		}

		sDetailImageUrl = sImage;
		ivArticePic.setVisibility(View.GONE);
		if (!sImage.equals("")) {
			Drawable drawable = downloader.getDrawable(sImage);
			if (drawable != null) {
				ivArticePic.setImageDrawable(drawable);
				ivArticePic.setVisibility(View.VISIBLE);
			}
		}
		detailDialog.show();
	}

	private static String getVotesText(String sVotes) {
		if (sVotes.equals("") || sVotes.equals("0")) {
			return "";
		}
		return "我的票数：" + sVotes;
	}

	private void sendAudit(String sStatus) {
		AuditStatusRequest auditRequest = new AuditStatusRequest();
		auditRequest.setTransCode(AUDIT_TRANS_CODE);
		auditRequest.setCmd(AUDIT_TRANS_CODE);
		auditRequest.setWorks_uid(sWorksUid);
		auditRequest.setAudit_status(sStatus);
		new SubmitTask(auditRequest, "审核").execute();
	}

	private void refresh() {
		SQLiteDBUtil.getInstance(this).delRequestCache(request);
		if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
			queryTask.cancel(true);
		}
		queryTask = new ArticleQueryTask();
		queryTask.execute();
	}

	@Override
	public void onDownloadComplete(String url, String localPath) {
		Drawable drawable = downloader.getDrawableByPath(url, localPath);
		// 无法显示的图片不再刷新，免得重复下载
		if (drawable == null) {
			return;
		}
		if (detailDialog.isShowing() && url.equals(sDetailImageUrl)) {
			ivArticePic.setImageDrawable(drawable);
			ivArticePic.setVisibility(View.VISIBLE);
		}
		// 列表图标已缓存，重新显示
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btnSearch:
			sKeyword = edtSearch.getText().toString().trim();
			loadArticleList();
			break;
		case R.id.tv_tag_vote:
			selectTab(TAB_VOTE);
			break;
		case R.id.tv_tag_examine:
			selectTab(TAB_EXAMINE);
			break;
		case R.id.tv_condition:
			// 加载失败时点击重新加载
			if (pbLoading.getVisibility() != View.VISIBLE) {
				refresh();
			}
			break;
		case R.id.btn_vote:
			voteDialog.show();
			voteDialog.setVoteDialog();
			break;
		case R.id.btn_pass:
			sendAudit(AUDIT_PASS);
			break;
		case R.id.btn_no_pass:
			sendAudit(AUDIT_NO_PASS);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "作品");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "作品");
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

	private class ArticleAdapter extends BaseAdapter {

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
			Object item = showList.get(position);
			boolean bVote = item instanceof ArticleVoteInfo;
			// 两种行布局不同，不复用另一种的行
			if (convertView == null || !Boolean.valueOf(bVote).equals(convertView.getTag())) {
				convertView = LayoutInflater.from(ArticleAcitivity.this).inflate(
						bVote ? R.layout.campaign_article_vote_item : R.layout.campaign_article_examine_item, parent, false);
				convertView.setTag(Boolean.valueOf(bVote));
			}
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvItemAuthor = (TextView) convertView.findViewById(R.id.tv_author);
			TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);

			String sIcon;
			if (bVote) {
				ArticleVoteInfo info = (ArticleVoteInfo) item;
				sIcon = info.getIcon();
				tvTitle.setText(info.getTitle());
				tvItemAuthor.setText(info.getAuthor());
				tvTime.setText(info.getTime());
				((TextView) convertView.findViewById(R.id.tv_votes)).setText(getVotesText(info.getVotes()));
			} else {
				ArticleExamineInfo info = (ArticleExamineInfo) item;
				sIcon = info.getIcon();
				tvTitle.setText(info.getTitle());
				tvItemAuthor.setText(info.getAuthor());
				tvTime.setText(info.getTime());
				((TextView) convertView.findViewById(R.id.tv_examine)).setText(getAuditStatusText(info.getStateExamine()));
			}

			Drawable drawable = sIcon.equals("") ? null : downloader.getDrawable(sIcon);
			if (drawable != null) {
				ivIcon.setImageDrawable(drawable);
			} else {
				ivIcon.setImageResource(R.drawable.news_list_item_default_icon);
			}
			return convertView;
		}
	}

	/**
	 * 查询作品
	 */
	private class ArticleQueryTask extends NorbemexUIShowTask {

		public ArticleQueryTask() {
			super(ArticleAcitivity.this, request);
		}

		@Override
		protected void onPreExecute() {
			pbLoading.setVisibility(View.VISIBLE);
			tvCondition.setVisibility(View.GONE);
		}

		@Override
		protected List<?> readDataInfoCsv(String filePath, int index) {
			if (index == 0) {
				return NorbemexFileUtil.readArticleVoteCsvInfo(filePath);
			} else if (index == 1) {
				return NorbemexFileUtil.readArticleExamineCsvInfo(filePath);
			}
			return new ArrayList<Object>();
		}

		@Override
		public void loadTemplateAttrInfo(TemplateAttrCsvInfo templateAttrCsvInfo) {
			if (templateAttrCsvInfo.getKey().equals("标题") && !templateAttrCsvInfo.getValue().equals("")) {
				tvActivityTitle.setText(templateAttrCsvInfo.getValue());
			}
		}

		@Override
		protected void loadDataInfo(Map<Integer, List<?>> dataMap) {
			voteDataList.clear();
			examineDataList.clear();
			if (dataMap.get(0) != null) {
				for (Object info : dataMap.get(0)) {
					voteDataList.add((ArticleVoteInfo) info);
				}
			}
			if (dataMap.get(1) != null) {
				for (Object info : dataMap.get(1)) {
					examineDataList.add((ArticleExamineInfo) info);
				}
			}
		}

		@Override
		protected void onSuccess() {
			pbLoading.setVisibility(View.GONE);
			// 没有审核作品时不显示审核页
			tvTagExamine.setVisibility(examineDataList.size() > 0 ? View.VISIBLE : View.GONE);
			selectTab(examineDataList.size() > 0 ? nTab : TAB_VOTE);
			super.onSuccess();
		}

		@Override
		protected void onFail() {
			pbLoading.setVisibility(View.GONE);
			if (showList.size() <= 0) {
				tvCondition.setText(R.string.campaign_load_error);
				tvCondition.setVisibility(View.VISIBLE);
			}
			super.onFail();
		}
	}

	/**
	 * 提交投票或审核，成功后重新查询作品
	 */
	private class SubmitTask extends AsyncTask<Object, Object, BaseResponse> {
		private BaseRequest submitRequest;
		private String sName;

		public SubmitTask(BaseRequest submitRequest, String sName) {
			this.submitRequest = submitRequest;
			this.sName = sName;
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(ArticleAcitivity.this, null, "正在提交...", true, false);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(ArticleAcitivity.this, submitRequest.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(ArticleAcitivity.this, sServiceUrl, submitRequest.toXMLString(ArticleAcitivity.this));
				BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseResponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(ArticleAcitivity.this, submitRequest.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(ArticleAcitivity.this, sServiceUrl, submitRequest.toXMLString(ArticleAcitivity.this));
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
				Toast.makeText(ArticleAcitivity.this, sName + "失败：网络连接异常", Toast.LENGTH_SHORT).show();
			} else if (response.getErrorCode().equals("")) {
				Toast.makeText(ArticleAcitivity.this, response.getPopMsg().equals("") ? sName + "成功" : response.getPopMsg(),
						Toast.LENGTH_SHORT).show();
				detailDialog.dismiss();
				refresh();
			} else {
				Toast.makeText(ArticleAcitivity.this, sName + "失败：" + response.getErrorString(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
