package com.norbemex.wisdom.study.campaign.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.NorbemexUIShowTask;
import com.norbemex.wisdom.study.message.info.HdictExamCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.HdictExamSumitFillinRequest;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UploadResultResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;
import com.norbemex.wisdom.study.widget.NorbemexClockView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 弘声天下答题（HdictHomeActivity以请求码1打开，返回后主页刷新）。
 * 试卷：[UIShow hdict_exam_paper]，模块数据0为试题（HdictExamCsvInfo：标识、试题内容、媒体文件、选项n、
 * 答案为正确选项的序号(从1开始)、积分为本题分值、历时为本题答题秒数），每次进入都重新下载。
 * 每题限时作答，选中即判对错；延时、去错、换题每场各可使用一次。
 * 答完后把答卷（标识,填写结果,特殊功能,积分,历时；GBK）上传，再以回执提交HdictExamSumitFillinRequest。
 */
public class HdictExamActivity extends Activity implements View.OnClickListener,
		ImageDownloader.OnDownloadCompleteListener {

	// 未给出历时的试题按60秒计时（与NorbemexClockView默认刻度一致）
	private static final int DEFAULT_TIME_LIMIT = 60;

	private TextView txtTitle;
	private ImageView imgTop;
	private ImageView imgHead;
	private TextView txtScore;
	private TextView txtCurrentIndex;
	private TextView txtQuestion;
	private NorbemexClockView clockView;
	private TextView txtTimeLeft;
	private LinearLayout lyOption;
	private Button btnDelay;
	private Button btnRemoveWrong;
	private Button btnReplaceQues;
	private Button btnNextQuestion;

	private ImageDownloader imageDownloader;
	private UIShowRequest request;
	private LoadExamTask loadTask;
	private UploadExamResultTask uploadTask;
	private ProgressDialog pd;

	private ArrayList<HdictExamCsvInfo> infoList = new ArrayList<HdictExamCsvInfo>();
	private HdictExamCsvInfo quesInfo;
	private int nCurrentIndex = 0;
	private int nTotalScore = 0;
	// 本题限时、剩余秒数、已用秒数
	private int nTimeLimit = DEFAULT_TIME_LIMIT;
	private int nTimeLeft = 0;
	private int nUsedSeconds = 0;
	private boolean bAnswered = false;
	// 特殊功能是否已使用（每场一次）
	private boolean bDelayUsed = false;
	private boolean bRemoveWrongUsed = false;
	private boolean bReplaceUsed = false;
	private String sResultPath = "";

	private Handler handler = new Handler();
	// 每秒计时一次，时间到按未作答处理
	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			nTimeLeft--;
			nUsedSeconds++;
			showTimeLeft();
			if (nTimeLeft <= 0) {
				answerQuestion(0);
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hdict_exam_activity);

		findViewById(R.id.btnBack).setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		imgTop = (ImageView) findViewById(R.id.imgTop);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		txtScore = (TextView) findViewById(R.id.txtScore);
		txtCurrentIndex = (TextView) findViewById(R.id.txtCurrentIndex);
		txtQuestion = (TextView) findViewById(R.id.txtQuestion);
		clockView = (NorbemexClockView) findViewById(R.id.clockView);
		txtTimeLeft = (TextView) findViewById(R.id.txtTimeLeft);
		lyOption = (LinearLayout) findViewById(R.id.lyOption);
		btnDelay = (Button) findViewById(R.id.btnDelay);
		btnDelay.setOnClickListener(this);
		btnRemoveWrong = (Button) findViewById(R.id.btnRemoveWrong);
		btnRemoveWrong.setOnClickListener(this);
		btnReplaceQues = (Button) findViewById(R.id.btnReplaceQues);
		btnReplaceQues.setOnClickListener(this);
		btnNextQuestion = (Button) findViewById(R.id.btnNextQuestion);
		btnNextQuestion.setOnClickListener(this);
		btnNextQuestion.setEnabled(false);

		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);

		// 用户头像（由弘声天下主页下载到本地）
		SharedPreferences setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this),
				Context.MODE_PRIVATE);
		String sHeadIconPath = setting.getString("USER_LOGIN_HEAD_ICON_PATH", "");
		if (!sHeadIconPath.equals("") && new File(sHeadIconPath).exists()) {
			imgHead.setImageDrawable(Drawable.createFromPath(sHeadIconPath));
		} else {
			imgHead.setImageResource(R.drawable.default_head_icon);
		}
		txtScore.setText("得分：0");

		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("hdict_exam_paper");
		request.setParameter("");
		// 每次答题都下载新的试卷
		SQLiteDBUtil.getInstance(this).delRequestCache(request);
		loadTask = new LoadExamTask(this, request);
		loadTask.execute();
	}

	/**
	 * 加载单个试题
	 *
	 * @param index 试题下标
	 */
	private void loadExamQuestion(int index) {
		nCurrentIndex = index;
		quesInfo = infoList.get(index);
		bAnswered = false;

		txtCurrentIndex.setText((index + 1) + "/" + infoList.size());
		txtQuestion.setText(Html.fromHtml(quesInfo.getQuestionContent()));

		// 媒体文件为空时显示默认图片
		imgTop.setImageResource(R.drawable.hdict_exam_top_default_img);
		if (!quesInfo.getMediaFile().equals("")) {
			Drawable drawable = imageDownloader.getImageDrawable(quesInfo.getMediaFile());
			if (drawable != null) {
				imgTop.setImageDrawable(drawable);
			}
		}

		// 选项：序号A、B、C…，标签为选项序号（从1开始）
		lyOption.removeAllViews();
		for (int i = 0; i < quesInfo.getOptionList().size(); i++) {
			View lyItem = getLayoutInflater().inflate(R.layout.hdict_exam_activity_option_item, null);
			((TextView) lyItem.findViewById(R.id.txtOrder)).setText(String.valueOf((char) ('A' + i)));
			((TextView) lyItem.findViewById(R.id.txtAnswer)).setText(Html.fromHtml(quesInfo.getOptionList().get(i)));
			((ImageView) lyItem.findViewById(R.id.imgCheckbox)).setImageResource(R.drawable.hdict_exam_radiobutton_normal);
			lyItem.findViewById(R.id.imgAnswerStatus).setVisibility(View.INVISIBLE);
			lyItem.setTag(Integer.valueOf(i + 1));
			lyItem.setOnClickListener(this);
			lyOption.addView(lyItem);
		}

		if (index >= infoList.size() - 1) {
			btnNextQuestion.setText("完成");
		} else {
			btnNextQuestion.setText("下一题");
		}
		btnNextQuestion.setEnabled(false);
		btnDelay.setEnabled(!bDelayUsed);
		btnRemoveWrong.setEnabled(!bRemoveWrongUsed);
		btnReplaceQues.setEnabled(!bReplaceUsed);

		// 历时为本题限时（秒）
		if (quesInfo.getAnswerDuration().equals("")) {
			nTimeLimit = DEFAULT_TIME_LIMIT;
		} else {
			nTimeLimit = Integer.parseInt(quesInfo.getAnswerDuration());
		}
		nTimeLeft = nTimeLimit;
		nUsedSeconds = 0;
		clockView.setMax(nTimeLimit);
		showTimeLeft();

		handler.removeCallbacks(timerRunnable);
		handler.postDelayed(timerRunnable, 1000);
	}

	private void showTimeLeft() {
		clockView.setDegree(nTimeLimit - nTimeLeft);
		txtTimeLeft.setText(nTimeLeft + "秒");
	}

	/**
	 * 作答当前试题
	 *
	 * @param nOption 选项序号（从1开始），0表示时间到未作答
	 */
	private void answerQuestion(int nOption) {
		if (bAnswered) {
			return;
		}
		bAnswered = true;
		handler.removeCallbacks(timerRunnable);

		String sFillAnswer = nOption > 0 ? String.valueOf(nOption) : "";
		boolean bRight = !sFillAnswer.equals("") && sFillAnswer.equals(quesInfo.getQuestionAnswer());
		int nScore = 0;
		if (bRight && !quesInfo.getQuestionScore().equals("")) {
			nScore = Integer.parseInt(quesInfo.getQuestionScore());
		}
		// 答卷中的积分为本题所得分
		quesInfo.setFillAnswer(sFillAnswer);
		quesInfo.setQuestionScore(String.valueOf(nScore));
		quesInfo.setAnswerDuration(String.valueOf(nUsedSeconds));
		nTotalScore += nScore;
		txtScore.setText("得分：" + nTotalScore);

		// 标出正确答案和答错的选项
		for (int i = 0; i < lyOption.getChildCount(); i++) {
			View lyItem = lyOption.getChildAt(i);
			lyItem.setEnabled(false);
			String sOption = String.valueOf(i + 1);
			ImageView imgCheckbox = (ImageView) lyItem.findViewById(R.id.imgCheckbox);
			ImageView imgAnswerStatus = (ImageView) lyItem.findViewById(R.id.imgAnswerStatus);
			if (sOption.equals(quesInfo.getQuestionAnswer())) {
				imgAnswerStatus.setImageResource(R.drawable.hdict_exam_img_right);
				imgAnswerStatus.setVisibility(View.VISIBLE);
			}
			if (sOption.equals(sFillAnswer)) {
				if (bRight) {
					imgCheckbox.setImageResource(R.drawable.hdict_exam_radiobutton_check);
				} else {
					imgCheckbox.setImageResource(R.drawable.hdict_exam_radiobutton_wrong);
					imgAnswerStatus.setImageResource(R.drawable.hdict_exam_img_wrong);
					imgAnswerStatus.setVisibility(View.VISIBLE);
				}
			}
		}

		if (nOption == 0) {
			Toast.makeText(this, "时间到", Toast.LENGTH_SHORT).show();
		}
		btnDelay.setEnabled(false);
		btnRemoveWrong.setEnabled(false);
		btnReplaceQues.setEnabled(false);
		btnNextQuestion.setEnabled(true);
	}

	/**
	 * 记录本题使用的特殊功能，多个用"|"连接
	 */
	private void addSpecialKey(String sKey) {
		if (quesInfo.getSpecialKey().equals("")) {
			quesInfo.setSpecialKey(sKey);
		} else {
			quesInfo.setSpecialKey(quesInfo.getSpecialKey() + "|" + sKey);
		}
	}

	/**
	 * 下一题；最后一题时上传答卷
	 */
	private void nextQuestion() {
		if (nCurrentIndex < infoList.size() - 1) {
			loadExamQuestion(nCurrentIndex + 1);
		} else {
			btnNextQuestion.setEnabled(false);
			submitExamResult();
		}
	}

	/**
	 * 把答卷写入临时目录下的CSV文件（GBK），然后上传
	 */
	private void submitExamResult() {
		String sResult = "标识,填写结果,特殊功能,积分,历时";
		for (HdictExamCsvInfo info : infoList) {
			sResult += "\r\n" + info.getQuestionUid() + "," + info.getFillAnswer() + ","
					+ info.getSpecialKey() + "," + info.getQuestionScore() + "," + info.getAnswerDuration();
		}
		String sFileName = String.valueOf(System.currentTimeMillis()) + ".csv";
		sResultPath = ConstantUtil.getImageTempSavePath(this) + sFileName;
		NorbemexFileUtil.createFile(ConstantUtil.getImageTempSavePath(this), sFileName, true);
		NorbemexFileUtil.writeToFile(sResultPath, sResult, "GBK");

		if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
			uploadTask.cancel(false);
		}
		uploadTask = new UploadExamResultTask();
		uploadTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnDelay:
			// 延时：本题重新计时
			if (!bAnswered) {
				bDelayUsed = true;
				btnDelay.setEnabled(false);
				addSpecialKey("延时");
				nTimeLeft = nTimeLimit;
				showTimeLeft();
			}
			break;
		case R.id.btnRemoveWrong:
			// 去错：去掉一个错误选项
			if (!bAnswered) {
				for (int i = 0; i < lyOption.getChildCount(); i++) {
					View lyItem = lyOption.getChildAt(i);
					if (lyItem.isEnabled() && !String.valueOf(i + 1).equals(quesInfo.getQuestionAnswer())) {
						lyItem.setEnabled(false);
						ImageView imgAnswerStatus = (ImageView) lyItem.findViewById(R.id.imgAnswerStatus);
						imgAnswerStatus.setImageResource(R.drawable.hdict_exam_img_wrong);
						imgAnswerStatus.setVisibility(View.VISIBLE);
						bRemoveWrongUsed = true;
						btnRemoveWrong.setEnabled(false);
						addSpecialKey("去错");
						break;
					}
				}
			}
			break;
		case R.id.btnReplaceQues:
			// 换题：本题不作答、不计分，换下一题
			if (!bAnswered) {
				bAnswered = true;
				handler.removeCallbacks(timerRunnable);
				bReplaceUsed = true;
				addSpecialKey("换题");
				quesInfo.setFillAnswer("");
				quesInfo.setQuestionScore("0");
				quesInfo.setAnswerDuration(String.valueOf(nUsedSeconds));
				nextQuestion();
			}
			break;
		case R.id.btnNextQuestion:
			nextQuestion();
			break;
		default:
			// 选项
			if (v.getTag() instanceof Integer && v.isEnabled()) {
				answerQuestion((Integer) v.getTag());
			}
			break;
		}
	}

	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		if (quesInfo != null && url.equals(quesInfo.getMediaFile())) {
			imgTop.setImageDrawable(drawable);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "弘声天下-答题");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "弘声天下-答题");
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(timerRunnable);
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(false);
		}
		if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
			uploadTask.cancel(false);
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * 试卷加载任务
	 */
	private class LoadExamTask extends NorbemexUIShowTask {

		public LoadExamTask(Activity activity, UIShowRequest request) {
			super(activity, request);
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
			if (infoList.size() > 0) {
				loadExamQuestion(0);
			}
		}
	}

	/**
	 * 上传答卷：先上传文件取得回执，再提交HdictExamSumitFillinRequest
	 */
	private class UploadExamResultTask extends AsyncTask<Object, Object, Boolean> {
		private UploadResultResponse uploadResultResponse;

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				pd = ProgressDialog.show(HdictExamActivity.this, null, "正在上传答案...", true, false);
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			HdictExamSumitFillinRequest mRequest = new HdictExamSumitFillinRequest();
			String sServiceUrl = NetworkUtil.getServiceUrl(HdictExamActivity.this,
					mRequest.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				// 上传地址：在服务地址的扩展名前加"_upload"
				String sExtensionName = NorbemexFileUtil.getExtensionName(sServiceUrl);
				int position = sServiceUrl.lastIndexOf('.');
				String sUploadUrl = sServiceUrl.substring(0, position) + "_upload." + sExtensionName;
				String sUploadRet = NetworkUtil.uploadFile(HdictExamActivity.this, sUploadUrl, sResultPath);
				uploadResultResponse = XMLHandlerUtil.getUploadResultResponse(sUploadRet);
				if (uploadResultResponse != null) {
					mRequest.setUploadReceiptFilling(uploadResultResponse.getUploadReceipt());

					BaseResponse mResponse = XMLHandlerUtil.getBaseResponse(NetworkUtil.getPostResponse(
							HdictExamActivity.this, sServiceUrl, mRequest.toXMLString(HdictExamActivity.this)));
					// 重定向到新的Url，保存后重新提交一次
					if (mResponse != null && !mResponse.getRedirectUrl().equals("")) {
						sServiceUrl = mResponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(HdictExamActivity.this, mRequest.getTransCode(), "", sServiceUrl);
						mResponse = XMLHandlerUtil.getBaseResponse(NetworkUtil.getPostResponse(
								HdictExamActivity.this, sServiceUrl, mRequest.toXMLString(HdictExamActivity.this)));
					}
					if (mResponse != null && mResponse.getErrorCode().equals("")) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}
				if (uploadResultResponse != null && !uploadResultResponse.getPopMsg().equals("")) {
					Toast.makeText(HdictExamActivity.this, uploadResultResponse.getPopMsg(),
							Toast.LENGTH_SHORT).show();
				}
				if (result) {
					Toast.makeText(HdictExamActivity.this, "上传成功", Toast.LENGTH_LONG).show();
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(HdictExamActivity.this, "上传失败，请稍后再试", Toast.LENGTH_LONG).show();
					btnNextQuestion.setEnabled(true);
				}
			}
		}
	}
}
