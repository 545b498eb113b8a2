package com.norbemex.wisdom.study.campaign.game;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.NorbemexUIShowTask;
import com.norbemex.wisdom.study.message.info.HdictExamCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 弘声天下答题记录：[UIShow hdict_history_exam]，模块数据0为上次答题的试题与答卷
 * （HdictExamCsvInfo：试题内容、选项n、答案，以及填写结果、积分(所得分)、历时(秒)、特殊功能）。
 * 显示答对题数和总积分，逐题查看自己的答案和正确答案。
 */
public class HdictHistoryExamActivity extends Activity implements View.OnClickListener {

	private ImageButton btnRefresh;
	private TextView txtTitle;
	private TextView txtRightAnswerCount;
	private TextView txtTotalScore;
	private TextView txtCurrentIndex;
	private TextView txtQuestion;
	private TextView txtTimeLeft;
	private LinearLayout lyOption;
	private Button btnPerQuestion;
	private Button btnNextQuestion;

	private UIShowRequest request;
	private LoadHistoryTask loadTask;

	private ArrayList<HdictExamCsvInfo> infoList = new ArrayList<HdictExamCsvInfo>();
	private int nCurrentIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hdict_history_exam_activity);

		findViewById(R.id.btnBack).setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtRightAnswerCount = (TextView) findViewById(R.id.txtRightAnswerCount);
		txtTotalScore = (TextView) findViewById(R.id.txtTotalScore);
		txtCurrentIndex = (TextView) findViewById(R.id.txtCurrentIndex);
		txtQuestion = (TextView) findViewById(R.id.txtQuestion);
		txtTimeLeft = (TextView) findViewById(R.id.txtTimeLeft);
		lyOption = (LinearLayout) findViewById(R.id.lyOption);
		btnPerQuestion = (Button) findViewById(R.id.btnPerQuestion);
		btnPerQuestion.setOnClickListener(this);
		btnNextQuestion = (Button) findViewById(R.id.btnNextQuestion);
		btnNextQuestion.setOnClickListener(this);
		btnPerQuestion.setEnabled(false);
		btnNextQuestion.setEnabled(false);

		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("hdict_history_exam");
		request.setParameter("");

		loadHistory();
	}

	private void loadHistory() {
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(false);
		}
		loadTask = new LoadHistoryTask(this, request);
		loadTask.execute();
	}

	/**
	 * 汇总：填写结果与答案相同为答对，积分为各题所得分之和
	 */
	private void showSummary() {
		int nRightCount = 0;
		int nTotalScore = 0;
		for (HdictExamCsvInfo info : infoList) {
			if (!info.getFillAnswer().equals("") && info.getFillAnswer().equals(info.getQuestionAnswer())) {
				nRightCount++;
			}
			if (!info.getQuestionScore().equals("")) {
				nTotalScore += Integer.parseInt(info.getQuestionScore());
			}
		}
		txtRightAnswerCount.setText("答对：" + nRightCount + "/" + infoList.size());
		txtTotalScore.setText("总积分：" + nTotalScore);
	}

	/**
	 * 显示单个试题
	 *
	 * @param index 试题下标
	 */
	private void loadQuestion(int index) {
		nCurrentIndex = index;
		HdictExamCsvInfo info = infoList.get(index);

		txtCurrentIndex.setText((index + 1) + "/" + infoList.size());
		txtQuestion.setText(Html.fromHtml(info.getQuestionContent()));
		String sTime = info.getAnswerDuration().equals("") ? "" : "用时：" + info.getAnswerDuration() + "秒";
		if (!info.getSpecialKey().equals("")) {
			sTime += "  特殊功能：" + info.getSpecialKey();
		}
		txtTimeLeft.setText(sTime);

		// 自己的选择：答对为选中，答错为错误；正确答案标对勾
		lyOption.removeAllViews();
		for (int i = 0; i < info.getOptionList().size(); i++) {
			View lyItem = getLayoutInflater().inflate(R.layout.hdict_exam_activity_option_item, null);
			String sOption = String.valueOf(i + 1);
			((TextView) lyItem.findViewById(R.id.txtOrder)).setText(String.valueOf((char) ('A' + i)));
			((TextView) lyItem.findViewById(R.id.txtAnswer)).setText(Html.fromHtml(info.getOptionList().get(i)));
			ImageView imgCheckbox = (ImageView) lyItem.findViewById(R.id.imgCheckbox);
			ImageView imgAnswerStatus = (ImageView) lyItem.findViewById(R.id.imgAnswerStatus);
			imgCheckbox.setImageResource(R.drawable.hdict_exam_radiobutton_normal);
			imgAnswerStatus.setVisibility(View.INVISIBLE);
			if (sOption.equals(info.getQuestionAnswer())) {
				imgAnswerStatus.setImageResource(R.drawable.hdict_exam_img_right);
				imgAnswerStatus.setVisibility(View.VISIBLE);
			}
			if (sOption.equals(info.getFillAnswer())) {
				if (sOption.equals(info.getQuestionAnswer())) {
					imgCheckbox.setImageResource(R.drawable.hdict_exam_radiobutton_check);
				} else {
					imgCheckbox.setImageResource(R.drawable.hdict_exam_radiobutton_wrong);
					imgAnswerStatus.setImageResource(R.drawable.hdict_exam_img_wrong);
					imgAnswerStatus.setVisibility(View.VISIBLE);
				}
			}
			lyOption.addView(lyItem);
		}

		btnPerQuestion.setEnabled(index > 0);
		btnNextQuestion.setEnabled(index < infoList.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			loadHistory();
			break;
		case R.id.btnPerQuestion:
			if (nCurrentIndex > 0) {
				loadQuestion(nCurrentIndex - 1);
			}
			break;
		case R.id.btnNextQuestion:
			if (nCurrentIndex < infoList.size() - 1) {
				loadQuestion(nCurrentIndex + 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "弘声天下-答题记录");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "弘声天下-答题记录");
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
	 * 答题记录加载任务
	 */
	private class LoadHistoryTask extends NorbemexUIShowTask {

		public LoadHistoryTask(Activity activity, UIShowRequest request) {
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
				return NorbemexFileUtil.readHdictExamCsvInfo(sFilePath);
			}
			return null;
		}

		@Override
		public void loadTemplateAttrInfo(TemplateAttrCsvInfo templateAttrCsvInfo) {
			if (templateAttrCsvInfo.getKey().equals("标题")) {
				txtTitle.setText(templateAttrCsvInfo.getValue());
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> dataMap) {
			infoList.clear();
			if (dataMap.get(0) != null) {
				infoList.addAll((List<HdictExamCsvInfo>) dataMap.get(0));
			}
			showSummary();
			if (infoList.size() > 0) {
				loadQuestion(0);
			} else {
				nCurrentIndex = 0;
				txtCurrentIndex.setText("");
				txtQuestion.setText("");
				txtTimeLeft.setText("");
				btnPerQuestion.setEnabled(false);
				btnNextQuestion.setEnabled(false);
				lyOption.removeAllViews();
			}
		}

		@Override
		protected void onFinish() {
			btnRefresh.setEnabled(true);
		}
	}
}
