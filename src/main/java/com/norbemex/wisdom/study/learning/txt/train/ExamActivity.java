/*
 * Runs a downloaded training exam. onCreate starts a background task for the "exam_uid" extra,
 * which posts a paper request, downloads the paper CSV and its images, then shows question 0 and
 * starts a one-second timer. loadExamQuestion rebuilds the screen from the shared infoList at
 * nCurrentIndex. onClick writes answers and fold states back into the current ExamQuestionCsvInfo,
 * so they survive moving between questions. On the last question the next button passes
 * getResultStr's CSV text, the elapsed seconds and the finished/unfinished counts to
 * SubmitExamActivity, whose result code either closes this screen or returns to the first
 * question.
 */
package com.norbemex.wisdom.study.learning.txt.train;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.ExamQuestionCsvInfo;
import com.norbemex.wisdom.study.message.request.TrainExamDownloadPaperRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.TrainExamDownloadPaperResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.StringUtil;
import com.norbemex.wisdom.study.util.ThreadUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.NorbemexImageView;

import java.util.ArrayList;
import java.util.UUID;

public class ExamActivity extends Activity implements View.OnClickListener {
	private TextView txtParentQuestion, txtQuestion, txtExamDuration,
			txtCurrentQuestion;
	private ArrayList<TextView> tabList;
	private Button btnPreQuestion, btnNextQuestion;
	private ImageView imgParentFold, imgFold;
	private NorbemexImageView imgParentQuestion, imgQuestion;
	private LinearLayout lyContent, lyCurrentGroup;
	/**
	 * Fold flags mirror the shown question's fold state. bHasParentImg and bHasImg let the fold
	 * toggle refuse to fold a one-line text that has no image to hide.
	 */
	private boolean bFoldParentQuestion = false;
	private boolean bFoldQuestion = false;
	private boolean bHasParentImg = false;
	private boolean bHasImg = false;

	/**
	 * Background tasks; onDestroy cancels both if they are still running.
	 */
	private DownloadExamTask downloadTask;
	private TrainExamDownloadPaperRequest paperDownloadRequest;
	private TrainExamDownloadPaperResponse paperDownloadResponse;
	private DialogUtil.DownloadingDialog loadingDialog;
	/**
	 * Filled by DownloadExamTask on its worker thread and only read on the UI thread after
	 * onPostExecute reports success.
	 */
	private ArrayList<ExamQuestionCsvInfo> infoList;

	private TimerTask timeTask;
	private ExamQuestionCsvInfo info;
	/**
	 * Index into infoList of the shown question; changed by the previous/next buttons and reset to
	 * 0 after download and when SubmitExamActivity asks for review.
	 */
	private int nCurrentIndex;
	/**
	 * One vertical option group per blank, parallel to tabList by index; lyCurrentGroup is the
	 * visible group that option clicks act on.
	 */
	private ArrayList<LinearLayout> groupList;
	/**
	 * Recomputed from scratch by every getResultStr call and sent to SubmitExamActivity.
	 */
	private int nFinishCount = 0;
	private int unFinishCount = 0;

	/**
	 * Elapsed seconds, incremented by TimerTask on its background thread and shown on the UI
	 * thread.
	 */
	private int nExamDuration = 0;
	/**
	 * Default only; onCreate replaces it with the screen width minus 56dp.
	 */
	private int nImgMaxWidth = 720;
	private String sExamUid = "";
	private int nCurrentTag = 0;
	/**
	 * Question uids in the order NorbemexFileUtil read them from the CSV; getResultStr writes one
	 * result line per entry in this order.
	 */
	private ArrayList<String> questionUidList;
	/**
	 * Local path of the downloaded paper CSV, named with a random UUID in the temp image folder.
	 */
	private String sExamPaperPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers with ActivityUtil; the overridden finish removes it again, so every exit path
		// goes through finish.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.train_exam_activity);
		// Maximum image width in pixels, e.g. a 720px screen where dpTopx(56) gives 112 yields
		// 608; all question images are scaled against this.
		nImgMaxWidth = DeviceUtil.getScreenWidth(ExamActivity.this)
				- NorbemexAppUtil.dpTopx(this, 56);
		txtParentQuestion = (TextView) findViewById(R.id.txtParentQuestion);
		txtParentQuestion.setOnClickListener(this);
		txtQuestion = (TextView) findViewById(R.id.txtQuestion);
		txtQuestion.setOnClickListener(this);
		imgQuestion = (NorbemexImageView) findViewById(R.id.imgQuestion);
		imgParentQuestion = (NorbemexImageView) findViewById(R.id.imgParentQuestion);
		imgParentFold = (ImageView) findViewById(R.id.imgParentFold);
		imgFold = (ImageView) findViewById(R.id.imgFold);
		imgFold.setOnClickListener(this);
		imgParentFold.setOnClickListener(this);
		txtExamDuration = (TextView) findViewById(R.id.txtExamDuration);
		lyContent = (LinearLayout) findViewById(R.id.lyContent);
		btnPreQuestion = (Button) findViewById(R.id.btnPreQuestion);
		btnPreQuestion.setOnClickListener(this);
		btnNextQuestion = (Button) findViewById(R.id.btnNextQuestion);
		btnNextQuestion.setOnClickListener(this);

		txtCurrentQuestion = (TextView) findViewById(R.id.txtCurrentQuestion);

		tabList = new ArrayList<TextView>();
		groupList = new ArrayList<LinearLayout>();

		// Without a non-empty exam uid no download starts and the screen stays empty.
		sExamUid = this.getIntent().getStringExtra("exam_uid");
		if (!sExamUid.equals("")) {
			if (downloadTask != null
					&& downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
				downloadTask.cancel(false);
			}
			// Loading runs off the UI thread; onPostExecute shows the first question only after
			// the paper and all its images are in place.
			downloadTask = new DownloadExamTask();
			downloadTask.execute();
		}
	}

	private void loadExamQuestion(int index) {
		// Shows a 1-based position, e.g. index 2 of 10 questions reads "3/10".
		txtCurrentQuestion.setText((index + 1) + "/" + infoList.size());
		if (index == 0) {
			btnPreQuestion.setEnabled(false);
		} else {
			btnPreQuestion.setEnabled(true);
		}
		// On the last question the button reads as finish, and the next-button click then submits
		// instead of advancing.
		if (index >= infoList.size() - 1) {
			btnNextQuestion.setText("完成");
		} else {
			btnNextQuestion.setText("下一题");
		}
		info = infoList.get(index);
		// Clears every view and flag left by the previous question, because the same views and
		// lists are reused for each question.
		lyContent.removeAllViews();
		tabList.clear();
		groupList.clear();
		imgParentQuestion.setImageDrawable(null);
		imgParentQuestion.getLayoutParams().height = 0;
		imgQuestion.setImageDrawable(null);
		imgQuestion.getLayoutParams().height = 0;
		imgParentFold.setVisibility(View.GONE);
		imgFold.setVisibility(View.GONE);
		nCurrentTag = 0;
		bHasParentImg = false;
		bHasImg = false;
		// A question without parent content is shown in the parent views, using its own media file
		// and its own fold flag; txtQuestion stays hidden.
		if (info.getParentContent().equals("")) {
			txtParentQuestion.setText(Html.fromHtml(info.getQuestionContent()));
			txtQuestion.setText("");
			txtQuestion.setVisibility(View.GONE);
			imgQuestion.setVisibility(View.GONE);
			// Images come only from the cache that DownloadExamTask filled; an empty path means
			// there is no image for this question.
			String sParentImgPath = SQLiteDBUtil.getInstance(ExamActivity.this)
					.getImageCachePath(info.getMediaFile());
			if (!sParentImgPath.equals("")) {
				bHasParentImg = true;
				Drawable drawable = Drawable.createFromPath(sParentImgPath);
				// Scaling example: with nImgMaxWidth 608, a 320x160 image (after dpTopx) is
				// narrower than 640, so width = 608*320/640 = 304 and height = 304*160/320 = 152;
				// a wider image gets width 608 and a height that keeps its aspect ratio.
				int nHeight = NorbemexAppUtil.dpTopx(this,
						drawable.getIntrinsicHeight());
				int nWidth = NorbemexAppUtil.dpTopx(this,
						drawable.getIntrinsicWidth());
				ViewGroup.LayoutParams lpParent = imgParentQuestion
						.getLayoutParams();
				if (nWidth < 640 && nWidth < nImgMaxWidth) {
					lpParent.width = nImgMaxWidth * nWidth / 640;
					lpParent.height = lpParent.width * nHeight / nWidth;
				} else {
					lpParent.width = nImgMaxWidth;
					lpParent.height = lpParent.width * nHeight / nWidth;
				}
				imgParentQuestion.setImageDrawable(drawable);
				imgParentQuestion.setVisibility(View.VISIBLE);
			} else {
				imgParentQuestion.setVisibility(View.GONE);
			}
			// Restores the fold state saved in info, so a question folded earlier comes back
			// folded.
			bFoldParentQuestion = info.getFoldQuestion();
			txtParentQuestion.setSingleLine(bFoldParentQuestion);
			if (bFoldParentQuestion) {
				imgParentQuestion.setVisibility(View.GONE);
				imgParentFold.setVisibility(View.VISIBLE);
			}
		} else {
			// With parent content, the shared parent text and image go to the parent views and the
			// question's own text and image go to txtQuestion and imgQuestion.
			txtParentQuestion.setText(Html.fromHtml(info.getParentContent()));
			txtQuestion.setText(Html.fromHtml(info.getQuestionContent()));
			txtQuestion.setVisibility(View.VISIBLE);
			imgQuestion.setVisibility(View.VISIBLE);
			String sParentImgPath = SQLiteDBUtil.getInstance(ExamActivity.this)
					.getImageCachePath(info.getParentMediaFile());
			if (!sParentImgPath.equals("")) {
				bHasParentImg = true;
				Drawable drawable = Drawable.createFromPath(sParentImgPath);
				int nHeight = NorbemexAppUtil.dpTopx(this,
						drawable.getIntrinsicHeight());
				int nWidth = NorbemexAppUtil.dpTopx(this,
						drawable.getIntrinsicWidth());
				ViewGroup.LayoutParams lpParent = imgParentQuestion
						.getLayoutParams();
				if (nWidth < 640 && nWidth < nImgMaxWidth) {
					lpParent.width = nImgMaxWidth * nWidth / 640;
					lpParent.height = lpParent.width * nHeight / nWidth;
				} else {
					lpParent.width = nImgMaxWidth;
					lpParent.height = lpParent.width * nHeight / nWidth;
				}
				imgParentQuestion.setImageDrawable(drawable);
				imgParentQuestion.setVisibility(View.VISIBLE);
			} else {
				imgParentQuestion.setVisibility(View.GONE);
			}
			String sImgPath = SQLiteDBUtil.getInstance(ExamActivity.this)
					.getImageCachePath(info.getMediaFile());
			if (!sImgPath.equals("")) {
				bHasImg = true;
				Drawable drawable = Drawable.createFromPath(sImgPath);
				int nHeight = NorbemexAppUtil.dpTopx(this,
						drawable.getIntrinsicHeight());
				int nWidth = NorbemexAppUtil.dpTopx(this,
						drawable.getIntrinsicWidth());
				ViewGroup.LayoutParams lpParent = imgQuestion
						.getLayoutParams();
				if (nWidth < 640 && nWidth < nImgMaxWidth) {
					lpParent.width = nImgMaxWidth * nWidth / 640;
					lpParent.height = lpParent.width * nHeight / nWidth;
				} else {
					lpParent.width = nImgMaxWidth;
					lpParent.height = lpParent.width * nHeight / nWidth;
				}
				imgQuestion.setImageDrawable(drawable);
				imgQuestion.setVisibility(View.VISIBLE);
			} else {
				imgQuestion.setVisibility(View.GONE);
			}
			// The parent fold flag is shared: onClick copies it to neighbouring questions with the
			// same parent content.
			bFoldParentQuestion = info.getFoldParentQuestion();
			txtParentQuestion.setSingleLine(bFoldParentQuestion);
			if (bFoldParentQuestion) {
				imgParentQuestion.setVisibility(View.GONE);
				imgParentFold.setVisibility(View.VISIBLE);
			}
			bFoldQuestion = info.getFoldQuestion();
			txtQuestion.setSingleLine(bFoldQuestion);
			if (bFoldQuestion) {
				imgQuestion.setVisibility(View.GONE);
				imgFold.setVisibility(View.VISIBLE);
			}
		}
		// Tabs are only built for multi-blank questions; a single blank shows its one option group
		// directly.
		if (info.getSpacesCount() > 1) {
			LinearLayout lyAllTab = new LinearLayout(ExamActivity.this);
			LinearLayout.LayoutParams lpAllTab = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lyAllTab.setLayoutParams(lpAllTab);
			lyAllTab.setOrientation(LinearLayout.HORIZONTAL);
			lyAllTab.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			lyContent.addView(lyAllTab);
			for (int i = 0; i < info.getSpacesCount(); i++) {
				TextView txtTab = (TextView) getLayoutInflater().inflate(
						R.layout.train_exam_activity_option_tab, null);
				LinearLayout.LayoutParams lpTab = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				txtTab.setLayoutParams(lpTab);
				// The first tab keeps its inflated background and the others are gray, matching
				// group 0 being the only visible group.
				if (i != 0) {
					txtTab.setBackgroundResource(R.color.gray_C0C0C0);
				}
				txtTab.setText(String.valueOf(i + 1));
				// The tag holds the 1-based tab number as a string; the tab click handler finds
				// the matching tab and group index by comparing tags.
				txtTab.setTag(String.valueOf(i + 1));
				txtTab.setOnClickListener(this);
				lyAllTab.addView(txtTab);
				tabList.add(txtTab);
			}
		}
		// Every option group repeats the full option list, one group per blank, so each blank can
		// get its own choice.
		for (int i = 0; i < info.getSpacesCount(); i++) {
			LinearLayout lyGroup = new LinearLayout(ExamActivity.this);
			LinearLayout.LayoutParams lpGroup = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lyGroup.setLayoutParams(lpGroup);
			lyGroup.setOrientation(LinearLayout.VERTICAL);
			// Only the first group starts visible and receives option clicks until a tab switches
			// lyCurrentGroup.
			if (i == 0) {
				lyCurrentGroup = lyGroup;
			} else {
				lyGroup.setVisibility(View.GONE);
			}
			lyContent.addView(lyGroup);
			groupList.add(lyGroup);
			// For multi-blank single choice, the group tag carries that blank's stored answer
			// (1-based option number or ""), which drives the blank markers below and onClick.
			if (info.getQuestionType().equals("单选")
					&& info.getSpacesCount() > 1) {
				lyGroup.setTag(info.getAnswerList()[i]);
			}
			// Option
			for (int j = 0; j < info.getOptionList().size(); j++) {
				String sOption = info.getOptionList().get(j);
				// The option list ends at its first empty entry; later options are not shown.
				if (sOption.equals("")) {
					break;
				} else {
					LinearLayout lyOption = (LinearLayout) getLayoutInflater()
							.inflate(
									R.layout.train_exam_activity_option_item,
									null);
					LinearLayout.LayoutParams lpOption = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lpOption.topMargin = NorbemexAppUtil.dpTopx(this, 1);
					lyOption.setLayoutParams(lpOption);
					ImageView imgCheckbox = (ImageView) lyOption
							.findViewById(R.id.imgCheckbox);
					TextView txtOrder = (TextView) lyOption
							.findViewById(R.id.txtOrder);
					// Labels options A, B, C from position j (65 is 'A'); onClick subtracts 64
					// from this letter to get the 1-based answer number.
					txtOrder.setText(String.valueOf((char) (j + 65)));
					TextView txtAnswer = (TextView) lyOption
							.findViewById(R.id.txtAnswer);
					txtAnswer.setText(sOption);
					lyOption.setOnClickListener(this);
					lyGroup.addView(lyOption);
					if (info.getQuestionType().equals("单选")) {
						imgCheckbox
								.setBackgroundResource(R.drawable.train_exam_radiobutton_normal);
						if (info.getSpacesCount() > 1) {
							// Single-choice answers are stored as 1-based option numbers, so
							// answer "2" marks the option at j = 1.
							if (!info.getAnswerList()[i].equals("")
									&& (Integer
											.parseInt(info.getAnswerList()[i]) - 1) == j) {
								lyOption.setBackgroundResource(R.color.green_D0E8A2);
								imgCheckbox
										.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
							}
						} else {
							if (!info.getAnswerList()[0].equals("")
									&& (Integer.parseInt(info.getAnswerList()[0]) - 1) == j) {
								lyOption.setBackgroundResource(R.color.green_D0E8A2);
								imgCheckbox
										.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
							}
						}
					} else if (info.getQuestionType().equals("多选")) {
						imgCheckbox
								.setBackgroundResource(R.drawable.train_exam_checkbox_normal);
						// Multiple-choice answers are positional: answer entry j holds j+1 when
						// option j is selected, e.g. ["1","","3"] marks A and C.
						if (!info.getAnswerList()[j].equals("")
								&& (Integer.parseInt(info.getAnswerList()[j]) - 1) == j) {
							lyOption.setBackgroundResource(R.color.green_D0E8A2);
							lyOption.setTag("Selected");
							imgCheckbox
									.setBackgroundResource(R.drawable.train_exam_checkbox_checked);
						}
					} else if (info.getQuestionType().equals("判断")) {
						imgCheckbox
								.setBackgroundResource(R.drawable.train_exam_radiobutton_normal);
						// True/false answers are "Y" for the first option and "N" for the second;
						// an empty answer marks neither.
						if (!info.getAnswerList()[0].equals("")) {
							if (info.getAnswerList()[0].equals("Y") && j == 0) {
								lyOption.setBackgroundResource(R.color.green_D0E8A2);
								imgCheckbox
										.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
							} else if (info.getAnswerList()[0].equals("N")
									&& j == 1) {
								lyOption.setBackgroundResource(R.color.green_D0E8A2);
								imgCheckbox
										.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
							}
						}
					}
				}
			}
		}
		// Question Content
		String sQuestion = info.getQuestionContent();
		// Each group replaces the next [%blank%] placeholder with a green underlined marker
		// carrying its blank number and, if answered, the chosen full-width letter.
		for (int i = 0; i < groupList.size(); i++) {
			LinearLayout lyGroup = groupList.get(i);
			if (lyGroup.getTag() != null && !lyGroup.getTag().equals("")) {
				// A tag of "2" becomes getDoubleByte(1), which gives "Ｂ".
				String sNewStr = getDoubleByte(Integer.parseInt(lyGroup.getTag()
						.toString()) - 1);
				sQuestion = sQuestion.replaceFirst("\\[\\%blank\\%\\]", "<font color='green'><u>　"
						+ StringUtil.getRoundNum(i + 1) + "　" + sNewStr
						+ "　</u></font>");
			} else {
				sQuestion = sQuestion.replaceFirst("\\[\\%blank\\%\\]", "<font color='green'><u>　"
						+ StringUtil.getRoundNum(i + 1) + "　　　</u></font>");
			}
		}
		// The marked-up text goes to whichever view loadExamQuestion used for the question
		// content.
		if (txtQuestion.getVisibility() == View.VISIBLE) {
			txtQuestion
					.setText(Html.fromHtml(sQuestion));
		} else {
			txtParentQuestion
					.setText(Html.fromHtml(sQuestion));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// 返回
			finish();
			break;
		// Clicking the question text or its fold icon toggles between one-line text with no image
		// and full text with the image.
		case R.id.txtQuestion:
		case R.id.imgFold:
			if (bFoldQuestion) {
				bFoldQuestion = false;
				imgQuestion.setVisibility(View.VISIBLE);
				imgFold.setVisibility(View.GONE);
			} else {
				// Folding is skipped when the text already fits on one line and there is no image,
				// since folding would hide nothing.
				if (txtQuestion.getLineCount() == 1 && !bHasImg) {
					return;
				}
				bFoldQuestion = true;
				imgQuestion.setVisibility(View.GONE);
				imgFold.setVisibility(View.VISIBLE);
			}
			// Saves the state in info so loadExamQuestion restores it on return.
			info.setFoldQuestion(bFoldQuestion);
			txtQuestion.setSingleLine(bFoldQuestion);
			break;
		case R.id.txtParentQuestion:
		case R.id.imgParentFold:
			if (bFoldParentQuestion) {
				bFoldParentQuestion = false;
				imgParentQuestion.setVisibility(View.VISIBLE);
				imgParentFold.setVisibility(View.GONE);
			} else {
				if (txtParentQuestion.getLineCount() == 1 && !bHasParentImg) {
					return;
				}
				bFoldParentQuestion = true;
				imgParentQuestion.setVisibility(View.GONE);
				imgParentFold.setVisibility(View.VISIBLE);
			}
			// The parent fold state is copied backward and forward through infoList until the
			// first question with different parent content, so only the run of consecutive
			// questions sharing this parent changes.
			if (!info.getParentContent().equals("")) {
				info.setFoldParentQuestion(bFoldParentQuestion);
				for (int i = nCurrentIndex - 1; i >= 0; i--) {
					ExamQuestionCsvInfo perInfo = infoList.get(i);
					if (perInfo.getParentContent().equals(info.getParentContent())) {
						perInfo.setFoldParentQuestion(bFoldParentQuestion);
					} else {
						break;
					}
				}
				for (int i = nCurrentIndex + 1; i < infoList.size(); i++) {
					ExamQuestionCsvInfo nextInfo = infoList.get(i);
					if (nextInfo.getParentContent().equals(info.getParentContent())) {
						nextInfo.setFoldParentQuestion(bFoldParentQuestion);
					} else {
						break;
					}
				}
			} else {
				// Without parent content, the parent view holds the question itself, so the state
				// is kept as the question's own fold flag.
				info.setFoldQuestion(bFoldParentQuestion);
			}
			txtParentQuestion.setSingleLine(bFoldParentQuestion);
			break;
		case R.id.lyOption:
			if (info.getQuestionType().equals("单选")) {
				if (info.getSpacesCount() > 1) {
					// 单选多题
					String sQuestion = info.getQuestionContent();
					TextView txtOrder = (TextView) v
							.findViewById(R.id.txtOrder);
					// The option letter gives its 1-based number, e.g. 'A' - 64 = 1.
					int nOption = txtOrder.getText().charAt(0) - 64;
					// Stores the choice on the visible group, then re-saves every group's answer
					// and rebuilds the text from the raw content, so old markers never pile up.
					lyCurrentGroup.setTag(String.valueOf(nOption));
					for (int i = 0; i < groupList.size(); i++) {
						LinearLayout lyGroup = groupList.get(i);
						if (lyGroup.getTag() != null
								&& !lyGroup.getTag().equals("")) {
							info.updatetAnswerList(lyGroup.getTag().toString(),
									i);
							String sNewStr = getDoubleByte(Integer
									.parseInt(lyGroup.getTag().toString()) - 1);
							sQuestion = sQuestion
									.replaceFirst(
											"\\[\\%blank\\%\\]",
											"<font color='green'><u>　"
													+ StringUtil
															.getRoundNum(i + 1)
													+ "　" + sNewStr
													+ "　</u></font>");
						} else {
							info.updatetAnswerList("", i);
							sQuestion = sQuestion.replaceFirst(
									"\\[\\%blank\\%\\]",
									"<font color='green'><u>　"
											+ StringUtil.getRoundNum(i + 1)
											+ "　　　</u></font>");
						}
					}
					// Only the visible group's rows are restyled: the clicked row is checked and
					// the others return to normal.
					for (int i = 0; i < lyCurrentGroup.getChildCount(); i++) {
						View vChild = lyCurrentGroup.getChildAt(i);
						ImageView imgCheckBox = (ImageView) vChild
								.findViewById(R.id.imgCheckbox);
						if (vChild == v) {
							imgCheckBox
									.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
							vChild.setBackgroundResource(R.color.green_D0E8A2);
						} else {
							imgCheckBox
									.setBackgroundResource(R.drawable.train_exam_radiobutton_normal);
							vChild.setBackgroundResource(R.drawable.train_exam_activity_question_option_bg_selector);
						}
					}
					if (txtQuestion.getVisibility() == View.VISIBLE) {
						txtQuestion
								.setText(Html.fromHtml(sQuestion));
					} else {
						txtParentQuestion
								.setText(Html.fromHtml(sQuestion));
					}
				} else {
					// 单选单题
					TextView txtOrder = (TextView) v
							.findViewById(R.id.txtOrder);
					int nOption = txtOrder.getText().charAt(0) - 64;
					// A single blank keeps its answer at position 0.
					info.updatetAnswerList(String.valueOf(nOption), 0);
					for (int i = 0; i < lyCurrentGroup.getChildCount(); i++) {
						View vChild = lyCurrentGroup.getChildAt(i);
						ImageView imgCheckBox = (ImageView) vChild
								.findViewById(R.id.imgCheckbox);
						if (vChild == v) {
							imgCheckBox
									.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
							vChild.setBackgroundResource(R.color.green_D0E8A2);
						} else {
							imgCheckBox
									.setBackgroundResource(R.drawable.train_exam_radiobutton_normal);
							vChild.setBackgroundResource(R.drawable.train_exam_activity_question_option_bg_selector);
						}
					}
				}
			} else if (info.getQuestionType().equals("多选")) {
				// 多选
				if (v.getTag() != null && v.getTag().equals("Selected")) {
					v.setTag("");
				} else {
					v.setTag("Selected");
				}
				// Row index i equals option position, because the group holds only option rows in
				// the order they were added, which matches the positional answer format.
				for (int i = 0; i < lyCurrentGroup.getChildCount(); i++) {
					View vChild = lyCurrentGroup.getChildAt(i);
					ImageView imgCheckBox = (ImageView) vChild
							.findViewById(R.id.imgCheckbox);
					if (vChild.getTag() != null
							&& vChild.getTag().equals("Selected")) {
						imgCheckBox
								.setBackgroundResource(R.drawable.train_exam_checkbox_checked);
						vChild.setBackgroundResource(R.color.green_D0E8A2);
						TextView txtOrder = (TextView) vChild
								.findViewById(R.id.txtOrder);
						int nOption = txtOrder.getText().charAt(0) - 64;
						info.updatetAnswerList(String.valueOf(nOption), i);
					} else {
						imgCheckBox
								.setBackgroundResource(R.drawable.train_exam_checkbox_normal);
						vChild.setBackgroundResource(R.drawable.train_exam_activity_question_option_bg_selector);
						info.updatetAnswerList("", i);
					}
				}
			} else if (info.getQuestionType().equals("判断")) {
				// 判断
				TextView txtAnswer = (TextView) v.findViewById(R.id.txtAnswer);
				// True/false answers are chosen by comparing the option text with "√"; any other
				// option records "N".
				if (txtAnswer.getText().equals("√")) {
					info.updatetAnswerList("Y", 0);
				} else {
					info.updatetAnswerList("N", 0);
				}
				for (int i = 0; i < lyCurrentGroup.getChildCount(); i++) {
					View vChild = lyCurrentGroup.getChildAt(i);
					ImageView imgCheckBox = (ImageView) vChild
							.findViewById(R.id.imgCheckbox);
					if (vChild == v) {
						imgCheckBox
								.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
						vChild.setBackgroundResource(R.color.green_D0E8A2);
					} else {
						imgCheckBox
								.setBackgroundResource(R.drawable.train_exam_radiobutton_normal);
						vChild.setBackgroundResource(R.drawable.train_exam_activity_question_option_bg_selector);
					}
				}
			}
			break;
		case R.id.txtTab:
			// Shows the group whose tab tag matches the clicked one, hides all other groups and
			// makes the match the target of option clicks.
			if (v.getTag() != null) {
				for (int i = 0; i < tabList.size(); i++) {
					TextView txtTab = tabList.get(i);
					if (txtTab.getTag().equals(v.getTag())) {
						nCurrentTag = i;
						txtTab.setBackgroundResource(R.color.green_51D11A);
						lyCurrentGroup = groupList.get(i);
						lyCurrentGroup.setVisibility(View.VISIBLE);
					} else {
						txtTab.setBackgroundResource(R.color.gray_C0C0C0);
						groupList.get(i).setVisibility(View.GONE);
					}
				}
			}
			break;
		case R.id.btnPreQuestion:
			// On the first question the button is disabled by loadExamQuestion; the finish branch
			// runs only if it is somehow clicked there.
			if (nCurrentIndex > 0) {
				nCurrentIndex--;
				loadExamQuestion(nCurrentIndex);
			} else {
				finish();
			}
			break;
		case R.id.btnNextQuestion:
			if (nCurrentIndex < infoList.size() - 1) {
				nCurrentIndex++;
				loadExamQuestion(nCurrentIndex);
			} else {
				// getResultStr runs before the counts are added, because it recomputes
				// nFinishCount and unFinishCount.
				Intent sumbit = new Intent(ExamActivity.this,
						SubmitExamActivity.class);
				sumbit.putExtra("exam_uid", sExamUid);
				sumbit.putExtra("exam_result", getResultStr());
				sumbit.putExtra("exam_duration", nExamDuration);
				sumbit.putExtra("finish_count", nFinishCount);
				sumbit.putExtra("unfinish_count", unFinishCount);
				// Request code 1 is matched in onActivityResult.
				startActivityForResult(sumbit, 1);
			}
		default:
			break;
		}
	}

	/**
	 * Maps a 0-based option index to a full-width letter, e.g. 2 gives "Ｃ"; indexes outside 0..9
	 * give "".
	 */
	private String getDoubleByte(int tag) {
		String[] doubleBytes = new String[] { "Ａ", "Ｂ", "Ｃ", "Ｄ", "Ｅ",
				"Ｆ", "Ｇ", "Ｈ", "Ｉ", "Ｊ" };
		if (tag >= 0 && tag < doubleBytes.length) {
			return doubleBytes[tag];
		}
		return "";
	}

	/**
	 * Builds CSV text: a header line, then one "uid,answer" line per entry in questionUidList,
	 * separated by CRLF. It also counts questions with at least one non-empty answer as finished
	 * and the rest as unfinished.
	 */
	private String getResultStr() {
		String sResult = "标识,填写结果";
		unFinishCount = 0;
		nFinishCount = 0;
		for (String sUid : questionUidList) {
			boolean bHasQuestion = false;
			sResult += "\r\n";
			for (int i = 0; i < infoList.size(); i++) {
				ExamQuestionCsvInfo info = infoList.get(i);
				// Only the first question with a matching uid is written; the break below stops
				// the search.
				if (info.getQuestionUid().equals(sUid)) {
					bHasQuestion = true;
					sResult += info.getQuestionUid() + ",";
					if (info.getQuestionType().equals("单选")) {
						// Multi-blank single choice joins every blank, empty ones included, so
						// ["2","","1"] becomes "2||1" and the blank positions stay aligned.
						if (info.getSpacesCount() > 1) {
							for (int j = 0; j < info.getSpacesCount(); j++) {
								sResult += info.getAnswerList()[j] + "|";
							}
							sResult = sResult.substring(0, sResult.length() - 1);
						} else {
							sResult += info.getAnswerList()[0];
						}
					} else if (info.getQuestionType().equals("多选")) {
						// Multiple choice joins only the selected numbers, e.g. ["1","","3"]
						// becomes "1|3". An unanswered question leaves "uid," with no trailing bar
						// to trim.
						for (int j = 0; j < info.getAnswerList().length; j++) {
							if (!info.getAnswerList()[j].equals("")) {
								sResult += info.getAnswerList()[j] + "|";
							}
						}
						if (sResult.endsWith("|")) {
							sResult = sResult.substring(0, sResult.length() - 1);
						}
					} else if (info.getQuestionType().equals("判断")) {
						sResult += info.getAnswerList()[0];
					}
					boolean bFinish = false;
					for (int j = 0; j < info.getAnswerList().length; j++) {
						if (!info.getAnswerList()[j].equals("")) {
							nFinishCount++;
							bFinish = true;
							break;
						}
					}
					if (!bFinish) {
						unFinishCount++;
					}
					break;
				}
			}
			// A uid with no question in infoList still gets an empty "uid," line but is counted
			// neither finished nor unfinished.
			if (!bHasQuestion) {
				sResult += sUid + ",";
			}
		}
		return sResult;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// Result 1 passes the same code to this activity's caller and closes the exam.
			if (resultCode == 1) {
				setResult(1);
				finish();
			}
			if (resultCode == 2) {
				// 返回查看
				nCurrentIndex = 0;
				loadExamQuestion(nCurrentIndex);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// cancel(false) does not interrupt the threads; TimerTask checks isCancelled once per
		// second, so it stops within about a second.
		if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadTask.cancel(false);
		}
		if (timeTask != null && timeTask.getStatus() == AsyncTask.Status.RUNNING) {
			timeTask.cancel(false);
		}
		super.onDestroy();
	}

	/**
	 * Downloads the paper and its images in doInBackground, reports progress to loadingDialog, and
	 * either starts the exam or finishes the activity in onPostExecute.
	 */
	private class DownloadExamTask extends
			AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				loadingDialog = new DialogUtil.DownloadingDialog(ExamActivity.this);
				loadingDialog.setMessage("正在下载试题..");
				loadingDialog.show();
				// Cancelling the dialog only dismisses it; the task itself keeps running and still
				// opens the exam or finishes the activity.
				loadingDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {
								if (loadingDialog != null
										&& loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							}
						});
			}
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			// 下载试卷
			paperDownloadRequest = new TrainExamDownloadPaperRequest();
			paperDownloadRequest.setExamUid(sExamUid);
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(ExamActivity.this,
					paperDownloadRequest.getTransCode(), "");
			// An empty service URL skips the request, so the response parses to nothing and the
			// task reports failure.
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(ExamActivity.this,
						sServiceUrl,
						paperDownloadRequest.toXMLString(ExamActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				// When the server answers with a redirect URL, that URL is saved for this
				// transaction code and the request is sent once more to it.
				if (baseRresponse != null
						&& !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(ExamActivity.this,
							paperDownloadRequest.getTransCode(), "",
							sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(ExamActivity.this,
							sServiceUrl, paperDownloadRequest
									.toXMLString(ExamActivity.this));
				}
			}
			boolean bDownloadResult = false;
			paperDownloadResponse = XMLHandlerUtil
					.getTrainExamDownloadPaperResponse(sResponse);
			if (paperDownloadResponse != null
					&& !paperDownloadResponse.getPaperCsvUrl().equals("")) {
				String sUrl = paperDownloadResponse.getPaperCsvUrl();
				// A random file name keeps each downloaded paper from overwriting an earlier one.
				String sExamPaperName = UUID.randomUUID().toString() + ".csv";
				String sPath = ConstantUtil.getImageTempSavePath(ExamActivity.this);
				sExamPaperPath = sPath + sExamPaperName;
				bDownloadResult = NetworkUtil.downloadFile(ExamActivity.this,
						sUrl, sPath, sExamPaperName);
			}
			if (bDownloadResult) {
				// Integer progress values set the dialog bar and String values replace its
				// message; 20 marks the CSV as read, and the images share the remaining 80.
				publishProgress(20);
				questionUidList = new ArrayList<String>();
				infoList = NorbemexFileUtil.readExamQuestionCsvInfo(sExamPaperPath, questionUidList);
				
				int mediaCount = 0;
				ArrayList<String> mediaFileUrlList = new ArrayList<String>();
				// Question media URLs are added for every question, while parent media URLs are
				// added only once, since siblings share the same parent image.
				for (ExamQuestionCsvInfo info : infoList) {
					if (!info.getMediaFile().equals("")) {
						mediaCount++;
						mediaFileUrlList.add(info.getMediaFile());
					}
					if (!info.getParentMediaFile().equals("")
							&& !mediaFileUrlList.contains(info.getParentMediaFile())) {
						mediaCount++;
						mediaFileUrlList.add(info.getParentMediaFile());
					}
				}
				// 下载图片
				if (mediaCount > 0) {
					for (int i = 0; i < mediaCount; i++) {
						publishProgress("下载图片(" + (i + 1) + "/"
								+ mediaCount + ")");
						String url = mediaFileUrlList.get(i);
						String sCachePath = SQLiteDBUtil.getInstance(
								ExamActivity.this).getImageCachePath(url);
						// A URL already in the cache whose file still exists is not downloaded
						// again.
						if (sCachePath.equals("")
								|| !NorbemexFileUtil.fileIsExists(sCachePath)) {
							String sFileName = "image_"
									+ UUID.randomUUID().toString()
									+ "."
									+ NorbemexFileUtil.getExtensionName(url);
							sCachePath = ConstantUtil
									.getImageCachePath(ExamActivity.this) + sFileName;
							// Each image gets up to three download attempts before it counts as
							// failed.
							for (int nTotalCount = 1; nTotalCount <= 3; nTotalCount++) {
								// 图片未下载
								bDownloadResult = NetworkUtil.downloadFile(
										ExamActivity.this, url,
										ConstantUtil.getImageCachePath(ExamActivity.this),
										sFileName);
								if (bDownloadResult) {
									break;
								}
							}
							if (bDownloadResult) {
								// Progress rises evenly from 20 to 100, e.g. with 4 images, image
								// 1 gives 1*80/4 + 20 = 40 and image 4 gives 100.
								int nProgress = (i + 1) * 80 / mediaCount + 20;
								publishProgress(nProgress);
								// 图片下载成功记录缓存数据
								SQLiteDBUtil.getInstance(ExamActivity.this)
										.addImageCache(url, sCachePath,
												null);
							} else {
								// One failed image stops the loop with bDownloadResult false, so
								// the whole download fails and the activity finishes.
								break;
							}
						} else {
							int nProgress = (i + 1) * 80 / mediaCount + 20;
							publishProgress(nProgress);
						}
					}
				}
			}
			return bDownloadResult;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// Ignores updates after cancellation and any call without exactly one value, such as
			// an empty publishProgress.
			if (!isCancelled() && values.length == 1) {
				if (values[0] instanceof String) {
					loadingDialog.setMessage(values[0].toString());
				} else if (values[0] instanceof Integer) {
					loadingDialog.setProgress(Integer.parseInt(values[0]
							.toString()));
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				// A server pop-up message is shown whether or not the download succeeded.
				if (paperDownloadResponse != null
						&& !paperDownloadResponse.getPopMsg().equals("")) {
					Toast.makeText(ExamActivity.this, paperDownloadResponse.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (result) {
					Toast.makeText(ExamActivity.this, "下载试题成功，开始测试。", Toast.LENGTH_SHORT)
							.show();
					nCurrentIndex = 0;
					// Guards an empty paper: the timer still starts, but no question is loaded.
					if (infoList.size() > 0) {
						loadExamQuestion(nCurrentIndex);
					}
					// Starts the timer only if none is running, so a second successful download
					// cannot double the count.
					if (timeTask == null
							|| timeTask.getStatus() != Status.RUNNING) {
						timeTask = new TimerTask();
						timeTask.execute();
					}
				} else {
					Toast.makeText(ExamActivity.this, "下载试题失败，请稍后再试。", Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Closes the dialog when onDestroy cancels the download, since onPostExecute is
			// skipped after cancellation.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

	}

	/**
	 * Counts exam time: each loop adds one second to nExamDuration, sleeps one second and posts an
	 * update that redraws txtExamDuration, until the task is cancelled.
	 */
	private class TimerTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected Boolean doInBackground(Object... arg0) {
			while (true) {
				// The first tick adds 1 before sleeping, so the label shows 1 second after about
				// one second.
				if (!isCancelled()) {
					nExamDuration++;
					ThreadUtil.sleep(1000);
					publishProgress();
				} else {
					return null;
				}
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (!isCancelled()) {
				txtExamDuration
						.setText(StringUtil.intToTime(nExamDuration));
			}
		}
	}

	@Override
	protected void onResume() {
		// The page label here must match the one in onPause so StatService can pair the start and
		// end of each visit.
		StatService.onPageStart(this, "同步课室-做题界面");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "同步课室-做题界面");
		super.onPause();
	}

	@Override
	public void finish() {
		// Unregisters from ActivityUtil; onBackPressed and every other exit route through here.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
