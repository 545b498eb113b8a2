/*
 * Shows a downloaded exam paper one question at a time, lets the user choose or type answers and
 * grade themselves with a rating bar, then passes a comma-separated result text to the submit
 * screen. onCreate starts DownloadExamTask, which fetches the paper CSV and its images in the
 * background and, on success, calls loadExamQuestion for index 0. loadExamQuestion rebuilds the
 * question views from infoList at nCurrentIndex. The onClick handlers write each choice back into
 * the current PXPExamQuestionCsvInfo, so answers survive moving between questions. Fold flags, the
 * tab and group lists and lyCurrentGroup are shared fields that each load resets.
 */
package com.norbemex.wisdom.study.learning.pxp.exam;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.PXPExamQuestionCsvInfo;
import com.norbemex.wisdom.study.message.request.PXPExamDownloadPaperRequest;
import com.norbemex.wisdom.study.message.request.PXPWabookAppendFillin;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.PXPExamDownloadPaperResponse;
import com.norbemex.wisdom.study.message.response.PXPWabookAppendFillinResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.util.NorbemexConvertUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.StringUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.NorbemexImageView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Fixed buttons, question texts and also the tabs and options inflated at run time all send clicks
 * here, and onClick tells them apart by view id.
 */
public class PXPExamBrowseActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Created in DownloadExamTask.onPreExecute; onProgressUpdate changes its message and progress.
	 */
	private DialogUtil.DownloadingDialog loadingDialog;
	/**
	 * Kept so onCreate and onDestroy can cancel a download that is still running.
	 */
	private DownloadExamTask downloadTask;
	private AppendWabookTask appendWabookTask;
	/**
	 * Created by AppendWabookTask.onPreExecute and set back to null if that dialog is cancelled.
	 */
	private ProgressDialog pd;
	
	/**
	 * Both are assigned on the background thread in doInBackground; onPostExecute reads the
	 * response again to show its pop message.
	 */
	private PXPExamDownloadPaperRequest paperDownloadRequest;
	private PXPExamDownloadPaperResponse paperDownloadResponse;
	
	private TextView txtParentQuestion, txtQuestion, txtCurrentQuestion, txtScore;
	/**
	 * lyCurrentGroup is the option group on screen; option clicks only change its children.
	 */
	private LinearLayout lyContent, lyCurrentGroup;
	private ImageView imgParentFold, imgFold;
	private NorbemexImageView imgParentQuestion, imgQuestion;
	private Button btnPreQuestion, btnNextQuestion, btnWabook;
	private Button btnVideo;
	private EditText edtAnswerText;
	private RatingBar rbScore;
	
	/**
	 * Filled by one CSV parse: infoList holds the questions, and questionUidList is the order
	 * getResultStr writes result rows in.
	 */
	private ArrayList<PXPExamQuestionCsvInfo> infoList;
	private ArrayList<String> questionUidList;
	
	/**
	 * Parallel lists: tab i selects group i. loadExamQuestion clears and refills both for every
	 * question.
	 */
	private ArrayList<TextView> tabList;
	private ArrayList<LinearLayout> groupList;
	
	private PXPExamQuestionCsvInfo quesInfo;

	/**
	 * The fold flags mirror the stored fold state of the question on screen. The bHas flags record
	 * whether a cached image was found, and onClick uses them to decide whether folding changes
	 * anything.
	 */
	private boolean bFoldParentQuestion = false;
	private boolean bFoldQuestion = false;
	private boolean bHasParentImg = false;
	private boolean bHasImg = false;
	
	/**
	 * Both counts are recomputed by getResultStr and passed to the submit screen as extras.
	 */
	private int nFinishCount = 0;
	private int unFinishCount = 0;
	/**
	 * Index into infoList of the question on screen; onPostExecute sets it to 0 after a successful
	 * download.
	 */
	private int nCurrentIndex;
	/**
	 * The 720 default is replaced in onCreate by the screen width minus the dpTopx value of 56.
	 */
	private int nImgMaxWidth = 720;
	
	private String sExamUid = "";		//考试UID
	/**
	 * Index of the selected blank tab; reset to 0 on each load and set when a tab is clicked.
	 */
	private int nCurrentTag = 0;
	
	/**
	 * Full path of the downloaded paper CSV, assigned in doInBackground before the file is parsed.
	 */
	private String sExamPaperPath = "";
	/**
	 * Read from preferences with the default "0", which parses to 0.
	 */
	private String sCurrentYP = "";
	private int nCurrentYP = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers the screen with ActivityUtil; the overridden finish() removes it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pxp_exam_browse_activity);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		nImgMaxWidth = DeviceUtil.getScreenWidth(this) - NorbemexAppUtil.dpTopx(this, 56);
		sCurrentYP = SharedPreferencesUtil.getString(this, "USER_LOGIN_YP", "0");
		nCurrentYP = Integer.parseInt(sCurrentYP);
		
		this.txtParentQuestion = (TextView) this.findViewById(R.id.txtParentQuestion);
		this.txtParentQuestion.setOnClickListener(this);
		this.txtQuestion = (TextView) this.findViewById(R.id.txtQuestion);
		this.txtQuestion.setOnClickListener(this);
		this.imgQuestion = (NorbemexImageView) this.findViewById(R.id.imgQuestion);
		this.imgParentQuestion = (NorbemexImageView) this.findViewById(R.id.imgParentQuestion);
		this.imgParentFold = (ImageView) this.findViewById(R.id.imgParentFold);
		this.imgFold = (ImageView) this.findViewById(R.id.imgFold);
		this.imgFold.setOnClickListener(this);
		this.imgParentFold.setOnClickListener(this);
		this.lyContent = (LinearLayout) this.findViewById(R.id.lyContent);
		this.btnPreQuestion = (Button) this.findViewById(R.id.btnPreQuestion);
		this.btnPreQuestion.setOnClickListener(this);
		this.btnNextQuestion = (Button) this.findViewById(R.id.btnNextQuestion);
		this.btnNextQuestion.setOnClickListener(this);
		this.txtCurrentQuestion = (TextView) this.findViewById(R.id.txtCurrentQuestion);
		this.edtAnswerText = (EditText) this.findViewById(R.id.edtAnswerText);
		this.btnWabook = (Button) this.findViewById(R.id.btnWabook);
		this.btnWabook.setOnClickListener(this);
		this.btnVideo = (Button) this.findViewById(R.id.btnVideo);
		this.btnVideo.setOnClickListener(this);
		this.rbScore = (RatingBar) this.findViewById(R.id.rbScore);
		// The listener shows the integer progress with the 分 suffix. It first fires when
		// loadExamQuestion sets the bar, which is after txtScore is assigned below.
		this.rbScore.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {
				txtScore.setText(rbScore.getProgress() + "分");
			}
		});
		this.txtScore = (TextView) this.findViewById(R.id.txtScore);
		
		// Created before any download, so loadExamQuestion can always clear them.
		this.tabList = new ArrayList<TextView>();
		this.groupList = new ArrayList<LinearLayout>();
		
		/**
		 * 根据Uid下载考试试题
		 */
		sExamUid = getIntent().getStringExtra("exam_uid");
		// Without an exam uid nothing is downloaded and no question is shown.
		if(!sExamUid.equals("")) {
			// A download that is still running is cancelled without interruption before a new task
			// replaces the field.
			if(downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING)
				downloadTask.cancel(false);
			downloadTask = new DownloadExamTask();
			downloadTask.execute();
		}
	}
	
	/**
	 * 加载试题及答案信息
	 * @param index Integer 试题索引
	 */
	private void loadExamQuestion(int index) {
		// Shown as one-based position over total; index 0 of 10 questions reads "1/10".
		this.txtCurrentQuestion.setText(String.valueOf(index + 1) + "/" + infoList.size());		//显示当前试题为第几题
		
		// Going back from the first question makes no sense, so the button is disabled there.
		if(index == 0) btnPreQuestion.setEnabled(false);
		else btnPreQuestion.setEnabled(true);
		
		/**
		 * 初始化首页按钮和尾页按钮的状态
		 */
		if(index >= infoList.size() - 1) btnNextQuestion.setText("完成");
		else btnNextQuestion.setText("下一题");
		
		//初始化试题信息
		this.quesInfo = infoList.get(index);
		// Clears everything the previous question built. Image heights go to 0 so a question
		// without an image takes no space.
		this.lyContent.removeAllViews();
		this.tabList.clear();
		this.groupList.clear();
		this.imgParentQuestion.setImageDrawable(null);
		this.imgParentQuestion.getLayoutParams().height = 0;
		this.imgQuestion.setImageDrawable(null);
		this.imgQuestion.getLayoutParams().height = 0;
		this.imgParentFold.setVisibility(View.GONE);
		this.imgFold.setVisibility(View.GONE);
		this.edtAnswerText.setText("");
		this.edtAnswerText.setVisibility(View.GONE);
		this.nCurrentTag = 0;
		this.bHasParentImg = false;
		this.bHasImg = false;
		// The video button is enabled only when the question has a video.
		this.btnVideo.setEnabled(quesInfo.isHasVideo() ? true : false);
		
		// With no parent stem, txtParentQuestion shows the question text itself and
		// imgParentQuestion shows the question's own media file, while txtQuestion and imgQuestion
		// are hidden.
		if(quesInfo.getParentContent().equals("")) {
			txtParentQuestion.setText(Html.fromHtml(quesInfo.getQuestionContent()));
			txtQuestion.setText("");
			txtQuestion.setVisibility(View.GONE);
			imgQuestion.setVisibility(View.GONE);
			String sParentImgPath = SQLiteDBUtil.getInstance(this).getImageCachePath(quesInfo.getMediaFile());
			if(!sParentImgPath.equals("")) {
				bHasParentImg = true;
				Drawable drawable = Drawable.createFromPath(sParentImgPath);
				// The image view's size comes from the drawable's intrinsic size converted with
				// dpTopx, scaled as traced in the other branch below.
				int nHeight = NorbemexAppUtil.dpTopx(this, drawable.getIntrinsicHeight());
				int nWidth = NorbemexAppUtil.dpTopx(this, drawable.getIntrinsicWidth());
				ViewGroup.LayoutParams lpParent = imgParentQuestion.getLayoutParams();
				// Narrow images are scaled by nImgMaxWidth/640, and others fill nImgMaxWidth;
				// height keeps the aspect ratio. With nImgMaxWidth 912, 320x240 gives width
				// 912*320/640=456 and height 456*240/320=342, while 800x400 gives 912 by 456.
				// Integer division truncates.
				if(nWidth < 640 && nWidth < nImgMaxWidth) {
					lpParent.width = (nImgMaxWidth * nWidth) / 640;
					lpParent.height = (lpParent.width * nHeight) / nWidth;
				}else {
					lpParent.width = nImgMaxWidth;
					lpParent.height = (lpParent.width * nHeight) / nWidth;
				}
				imgParentQuestion.setImageDrawable(drawable);
				imgParentQuestion.setVisibility(View.VISIBLE);
			}else imgParentQuestion.setVisibility(View.GONE);
			// In this branch the fold state is read from getFoldQuestion, matching onClick, which
			// stores it with setFoldQuestion when the parent content is empty.
			bFoldParentQuestion = quesInfo.getFoldQuestion();
			// A folded text shows on a single line, its image is hidden and the fold indicator is
			// shown.
			txtParentQuestion.setSingleLine(bFoldParentQuestion);
			if(bFoldParentQuestion) {
				imgParentQuestion.setVisibility(View.GONE);
				imgParentFold.setVisibility(View.VISIBLE);
			}
		}else {
			// Here the parent stem and the question have separate texts, images and fold states.
			txtParentQuestion.setText(Html.fromHtml(quesInfo.getParentContent()));
			txtQuestion.setText(Html.fromHtml(quesInfo.getQuestionContent()));
			txtQuestion.setVisibility(View.VISIBLE);
			imgQuestion.setVisibility(View.VISIBLE);
			String sParentImgPath = SQLiteDBUtil.getInstance(this).getImageCachePath(quesInfo.getParentMediaFile());
			if(!sParentImgPath.equals("")) {
				bHasParentImg = true;
				Drawable drawable = Drawable.createFromPath(sParentImgPath);
				int nHeight = NorbemexAppUtil.dpTopx(this, drawable.getIntrinsicHeight());
				int nWidth = NorbemexAppUtil.dpTopx(this, drawable.getIntrinsicWidth());
				ViewGroup.LayoutParams lpParent = imgParentQuestion.getLayoutParams();
				if(nWidth < 640 && nWidth < nImgMaxWidth) {
					lpParent.width = (nImgMaxWidth * nWidth) / 640;
					lpParent.height = (lpParent.width * nHeight) / nWidth;
				}else {
					lpParent.width = nImgMaxWidth;
					lpParent.height = (lpParent.width * nHeight) / nWidth;
				}
				imgParentQuestion.setImageDrawable(drawable);
				imgParentQuestion.setVisibility(View.VISIBLE);
			}else imgParentQuestion.setVisibility(View.GONE);
			
			String sImgPath = SQLiteDBUtil.getInstance(this).getImageCachePath(quesInfo.getMediaFile());
			if(!sImgPath.equals("")) {
				bHasImg = true;
				Drawable drawable = Drawable.createFromPath(sImgPath);
				int nHeight = NorbemexAppUtil.dpTopx(this, drawable.getIntrinsicHeight());
				int nWidth = NorbemexAppUtil.dpTopx(this, drawable.getIntrinsicWidth());
				ViewGroup.LayoutParams lpParent = imgQuestion.getLayoutParams();
				if(nWidth < 640 && nWidth < nImgMaxWidth) {
					lpParent.width = (nImgMaxWidth * nWidth) / 640;
					lpParent.height = (lpParent.width * nHeight) / nWidth;
				}else {
					lpParent.width = nImgMaxWidth;
					lpParent.height = (lpParent.width * nHeight) / nWidth;
				}
				imgQuestion.setImageDrawable(drawable);
				imgQuestion.setVisibility(View.VISIBLE);
			}else imgQuestion.setVisibility(View.GONE);
			
			// Parent fold state is shared: onClick copies it to the neighbouring questions that
			// have the same stem.
			bFoldParentQuestion = quesInfo.getFoldParentQuestion();
			txtParentQuestion.setSingleLine(bFoldParentQuestion);
			if(bFoldParentQuestion) {
				imgParentQuestion.setVisibility(View.GONE);
				imgParentFold.setVisibility(View.VISIBLE);
			}
			
			bFoldQuestion = quesInfo.getFoldQuestion();
			txtQuestion.setSingleLine(bFoldQuestion);
			if(bFoldQuestion) {
				imgQuestion.setVisibility(View.GONE);
				imgFold.setVisibility(View.VISIBLE);
			}
		}
		
		// True/false (判断), single choice (单选) and multiple choice (多选) questions get option
		// groups; every other type gets the free-text box instead.
		if(quesInfo.getQuestionType().equals("判断") || quesInfo.getQuestionType().equals("单选") || quesInfo.getQuestionType().equals("多选")) {
			// With more than one blank, a row of numbered tabs is built, one per blank. The first
			// tab keeps its inflated background and the others start gray.
			if(quesInfo.getSpacesCount() > 1) {
				LinearLayout lyAllTab = new LinearLayout(this);
				LinearLayout.LayoutParams lpAllTab = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lyAllTab.setLayoutParams(lpAllTab);
				lyAllTab.setOrientation(LinearLayout.HORIZONTAL);
				lyAllTab.setGravity(Gravity.CENTER);
				lyContent.addView(lyAllTab);
				
				for(int i = 0; i < quesInfo.getSpacesCount(); i++) {
					TextView txtTab = (TextView) getLayoutInflater().inflate(R.layout.pxp_exam_activity_option_tab, null);
					LinearLayout.LayoutParams lpTab = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lpTab.weight = 1;
					txtTab.setLayoutParams(lpTab);
					if(i != 0) txtTab.setBackgroundResource(R.color.gray_C0C0C0);
					txtTab.setText(String.valueOf(i + 1));
					// Tags "1" to "n" are what the txtTab branch of onClick compares to find the
					// clicked tab.
					txtTab.setTag(String.valueOf(i + 1));
					txtTab.setOnClickListener(this);
					lyAllTab.addView(txtTab);
					tabList.add(txtTab);
				}
			}
			// One option group per blank. Only the first is visible and becomes lyCurrentGroup.
			for(int i = 0; i < quesInfo.getSpacesCount(); i++) {
				LinearLayout lyGroup = new LinearLayout(this);
				LinearLayout.LayoutParams lpGroup = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lyGroup.setLayoutParams(lpGroup);
				lyGroup.setOrientation(LinearLayout.VERTICAL);
				if(i == 0) lyCurrentGroup = lyGroup;
				else lyGroup.setVisibility(View.GONE);
				lyContent.addView(lyGroup);
				groupList.add(lyGroup);
				// For single choice with several blanks, each group's tag holds that blank's
				// stored one-based answer. The placeholder fill below and option clicks read it.
				if(quesInfo.getQuestionType().equals("单选") && quesInfo.getSpacesCount() > 1)
					lyGroup.setTag(quesInfo.getAnswerList()[i]);
				// Options are added until the first empty string. The letter is 65+j as a char, so
				// j=0 gives 'A' and j=2 gives 'C'; onClick turns it back with charAt(0)-64, so 'C'
				// (67) gives 3.
				for(int j = 0; j < quesInfo.getOptionList().size(); j++) {
					String sOption = (String) quesInfo.getOptionList().get(j);
					if(sOption.equals("")) break;
					LinearLayout lyOption = (LinearLayout) getLayoutInflater().inflate(R.layout.pxp_exam_activity_option_item, null);
					LinearLayout.LayoutParams lpOption = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lpOption.topMargin = NorbemexAppUtil.dpTopx(this, 1);
					lyOption.setLayoutParams(lpOption);
					ImageView imgCheckbox = (ImageView) lyOption.findViewById(R.id.imgCheckbox);
					TextView txtOrder = (TextView) lyOption.findViewById(R.id.txtOrder);
					txtOrder.setText(String.valueOf((char) (j + 65)));
					TextView txtAnswer = (TextView) lyOption.findViewById(R.id.txtAnswer);
					txtAnswer.setText(sOption);
					lyOption.setOnClickListener(this);
					lyGroup.addView(lyOption);
					// A single-choice answer is a one-based option number, so a stored "2" checks
					// the option at j=1, labelled B.
					if(quesInfo.getQuestionType().equals("单选")) {
						imgCheckbox.setBackgroundResource(R.drawable.train_exam_radiobutton_normal);
						if(quesInfo.getSpacesCount() > 1) {
							if(!quesInfo.getAnswerList()[i].equals(""))
								if(Integer.parseInt(quesInfo.getAnswerList()[i]) - 1 == j) {
									lyOption.setBackgroundResource(R.color.green_D0E8A2);
									imgCheckbox.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
								}
						}else {
							if(!quesInfo.getAnswerList()[0].equals(""))
								if(Integer.parseInt(quesInfo.getAnswerList()[0]) - 1 == j) {
									lyOption.setBackgroundResource(R.color.green_D0E8A2);
									imgCheckbox.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
								}
						}
					}else if(quesInfo.getQuestionType().equals("多选")) {
						imgCheckbox.setBackgroundResource(R.drawable.train_exam_checkbox_normal);
						if(!quesInfo.getAnswerList()[j].equals(""))
							if(Integer.parseInt(quesInfo.getAnswerList()[j]) - 1 == j) {
								lyOption.setBackgroundResource(R.color.green_D0E8A2);
								lyOption.setTag("Selected");
								imgCheckbox.setBackgroundResource(R.drawable.train_exam_checkbox_checked);
							}
					}else if(quesInfo.getQuestionType().equals("判断")) {
						imgCheckbox.setBackgroundResource(R.drawable.train_exam_radiobutton_normal);
						if(!quesInfo.getAnswerList()[0].equals("")) {
							if(quesInfo.getAnswerList()[0].equals("Y") && j == 0) {
								lyOption.setBackgroundResource(R.color.green_D0E8A2);
								imgCheckbox.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
							}else if(quesInfo.getAnswerList()[0].equals("N") && j == 1) {
								lyOption.setBackgroundResource(R.color.green_D0E8A2);
								imgCheckbox.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
							}
						}
					}
				}
			}
		}else {
			// Free-text types show the editor filled with the saved answer text.
			edtAnswerText.setVisibility(View.VISIBLE);
			edtAnswerText.setText(quesInfo.getAnswerText());
		}
		// Each "[%blank%]" placeholder is replaced in order by a green underlined marker with the
		// blank's round number, plus the chosen full-width letter when that group has an answer. A
		// group tagged "2" adds getDoubleByte(1), which is "Ｂ". Text-type questions have no
		// groups, so their content stays as it is.
		String sQuestion = quesInfo.getQuestionContent();
		for(int i = 0; i < groupList.size(); i++) {
			LinearLayout lyGroup = groupList.get(i);
			if(lyGroup.getTag() != null && !lyGroup.getTag().equals("")) {
				String sNewStr = getDoubleByte(Integer.parseInt(lyGroup.getTag().toString()) - 1);
				sQuestion = sQuestion.replaceFirst("\\[\\%blank\\%\\]", "<font color='green'><u>　" + StringUtil.getRoundNum(i + 1) + "　" + sNewStr + "　</u></font>");
			}else
				sQuestion = sQuestion.replaceFirst("\\[\\%blank\\%\\]", "<font color='green'><u>　" + StringUtil.getRoundNum(i + 1) + "　　　</u></font>");
		}
		// The filled text goes to whichever view currently holds the question content.
		if(txtQuestion.getVisibility() == View.VISIBLE)
			txtQuestion.setText(Html.fromHtml(sQuestion));
		else
			txtParentQuestion.setText(Html.fromHtml(sQuestion));
		
		// The rating bar's maximum is the question score and its progress is the saved self-score;
		// the label shows the raw saved score string.
		int nScore = NorbemexConvertUtil.toInt(quesInfo.getAnswerScore());
		int nQuesScore = NorbemexConvertUtil.toInt(quesInfo.getQuestionScore());
		rbScore.setMax(nQuesScore);
		rbScore.setProgress(nScore);
		txtScore.setText(quesInfo.getAnswerScore() + "分");
	}

	@Override
	public void onClick(View v) {
		// Tabs and options inflated from layouts carry the ids R.id.txtTab and R.id.lyOption, so
		// every tab and every option shares one case.
		switch(v.getId()) {
			case R.id.btnBack:
				this.finish();
			break;
			case R.id.txtParentQuestion:
			case R.id.imgParentFold:
				if(bFoldParentQuestion) {
					bFoldParentQuestion = false;
					imgParentQuestion.setVisibility(View.VISIBLE);
					imgParentFold.setVisibility(View.GONE);
				}else {
					// Folding is skipped when the text already fits on one line and there is no
					// image, since nothing would collapse.
					if(txtParentQuestion.getLineCount() == 1 && !bHasParentImg) return;
					bFoldParentQuestion = true;
					imgParentQuestion.setVisibility(View.GONE);
					imgParentFold.setVisibility(View.VISIBLE);
				}
				if(!quesInfo.getParentContent().equals("")) {// 如果存在题干
					quesInfo.setFoldParentQuestion(bFoldParentQuestion);
					/**为了实现相同父题干的折叠展开操作**/
					for(int i = nCurrentIndex - 1; i >= 0; i--) {
						PXPExamQuestionCsvInfo perInfo = infoList.get(i);
						if(!perInfo.getParentContent().equals(quesInfo.getParentContent())) break;
						perInfo.setFoldParentQuestion(bFoldParentQuestion);
					}
					for(int i = nCurrentIndex + 1; i < infoList.size(); i++) {
						PXPExamQuestionCsvInfo nextInfo = infoList.get(i);
						if(!nextInfo.getParentContent().equals(quesInfo.getParentContent())) break;
						nextInfo.setFoldParentQuestion(bFoldParentQuestion);
					}
				}
				else
					quesInfo.setFoldQuestion(bFoldParentQuestion);
				this.txtParentQuestion.setSingleLine(bFoldParentQuestion);
			break;
			case R.id.txtQuestion:
			case R.id.imgFold:
				if(bFoldQuestion) {
					bFoldQuestion = false;
					imgQuestion.setVisibility(View.VISIBLE);
					imgFold.setVisibility(View.GONE);
				}else {
					if(txtQuestion.getLineCount() == 1 && !bHasImg) return;
					bFoldQuestion = true;
					imgQuestion.setVisibility(View.GONE);
					imgFold.setVisibility(View.VISIBLE);
				}
				// Stored on the question so the fold survives leaving and returning to it.
				quesInfo.setFoldQuestion(bFoldQuestion);
				this.txtQuestion.setSingleLine(bFoldQuestion);
			break;
			case R.id.txtTab:
				// The clicked tab turns green and its group is shown; all other tabs turn gray and
				// their groups are hidden. lyCurrentGroup moves with the tab, so later option
				// clicks answer that blank.
				if(v.getTag() != null) {
					for(int i = 0; i < tabList.size(); i++) {
						TextView txtTab = tabList.get(i);
						if(txtTab.getTag().equals(v.getTag())) {
							nCurrentTag = i;
							txtTab.setBackgroundResource(R.color.green_51D11A);
							lyCurrentGroup = groupList.get(i);
							lyCurrentGroup.setVisibility(View.VISIBLE);
						}else {
							txtTab.setBackgroundResource(R.color.gray_C0C0C0);
							groupList.get(i).setVisibility(View.GONE);
						}
					}
				}
			break;
			case R.id.lyOption:
				// For a single-choice question with several blanks, the letter becomes a number,
				// is tagged on the current group, and all answer slots and the question text are
				// then rebuilt from every group's tag, as loadExamQuestion does.
				if(quesInfo.getQuestionType().equals("单选")) {
					if(quesInfo.getSpacesCount() > 1) {
						String sQuestion = quesInfo.getQuestionContent();
						TextView txtOrder = (TextView) v.findViewById(R.id.txtOrder);
						int nOption = txtOrder.getText().charAt(0) - 64;
						lyCurrentGroup.setTag(String.valueOf(nOption));
						for(int i = 0; i < groupList.size(); i++) {
							LinearLayout lyGroup = groupList.get(i);
							if(lyGroup.getTag() != null && !lyGroup.getTag().equals("")) {
								// Slot i takes group i's tag; a group without an answer clears its
								// slot to "".
								quesInfo.updatetAnswerList(lyGroup.getTag().toString(), i);
								String sNewStr = getDoubleByte(Integer.parseInt(lyGroup.getTag().toString()) - 1);
								sQuestion = sQuestion.replaceFirst("\\[\\%blank\\%\\]", "<font color='green'><u>　" + StringUtil.getRoundNum(i + 1) + "　" + sNewStr + "　</u></font>");
							}else {
								quesInfo.updatetAnswerList("", i);
								sQuestion = sQuestion.replaceFirst("\\[\\%blank\\%\\]", "<font color='green'><u>　" + StringUtil.getRoundNum(i + 1) + "　　　</u></font>");
							}
						}
						// Radio behaviour: only the clicked child is checked and the rest are
						// reset.
						for(int i = 0; i < lyCurrentGroup.getChildCount(); i++) {
							View vChild = lyCurrentGroup.getChildAt(i);
							ImageView imgCheckBox = (ImageView) vChild.findViewById(R.id.imgCheckbox);
							if(vChild == v) {
								imgCheckBox.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
								vChild.setBackgroundResource(R.color.green_D0E8A2);
							}else {
								imgCheckBox.setBackgroundResource(R.drawable.train_exam_radiobutton_normal);
								vChild.setBackgroundResource(R.drawable.train_exam_activity_question_option_bg_selector);
							}
						}
						if(txtQuestion.getVisibility() == View.VISIBLE)
							txtQuestion.setText(Html.fromHtml(sQuestion));
						else
							txtParentQuestion.setText(Html.fromHtml(sQuestion));
					}else {
						// A single blank stores its one-based answer in slot 0.
						TextView txtOrder = (TextView) v.findViewById(R.id.txtOrder);
						int nOption = txtOrder.getText().charAt(0) - 64;
						quesInfo.updatetAnswerList(String.valueOf(nOption), 0);
						for(int i = 0; i < lyCurrentGroup.getChildCount(); i++) {
							View vChild = lyCurrentGroup.getChildAt(i);
							ImageView imgCheckBox = (ImageView) vChild.findViewById(R.id.imgCheckbox);
							if(vChild == v) {
								imgCheckBox.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
								vChild.setBackgroundResource(R.color.green_D0E8A2);
							}else {
								imgCheckBox.setBackgroundResource(R.drawable.train_exam_radiobutton_normal);
								vChild.setBackgroundResource(R.drawable.train_exam_activity_question_option_bg_selector);
							}
						}
					}
				}else if(quesInfo.getQuestionType().equals("多选")) {
					// The click toggles the option's "Selected" tag. Then every child writes its
					// own number into slot i when selected and clears slot i otherwise, so
					// choosing A and C gives "1", "", "3".
					if(v.getTag() != null && v.getTag().equals("Selected"))
						v.setTag("");
					else
						v.setTag("Selected");
					for(int i = 0; i < lyCurrentGroup.getChildCount(); i++) {
						View vChild = lyCurrentGroup.getChildAt(i);
						ImageView imgCheckBox = (ImageView) vChild.findViewById(R.id.imgCheckbox);
						if(vChild.getTag() != null && vChild.getTag().equals("Selected")) {
							imgCheckBox.setBackgroundResource(R.drawable.train_exam_checkbox_checked);
							vChild.setBackgroundResource(R.color.green_D0E8A2);
							TextView txtOrder = (TextView) vChild.findViewById(R.id.txtOrder);
							int nOption = txtOrder.getText().charAt(0) - 64;
							quesInfo.updatetAnswerList(String.valueOf(nOption), i);
						}else {
							imgCheckBox.setBackgroundResource(R.drawable.train_exam_checkbox_normal);
							vChild.setBackgroundResource(R.drawable.train_exam_activity_question_option_bg_selector);
							quesInfo.updatetAnswerList("", i);
						}
					}
				}else if(quesInfo.getQuestionType().equals("判断")) {
					// An option whose text is "√" stores "Y"; any other option stores "N".
					TextView txtAnswer = (TextView) v.findViewById(R.id.txtAnswer);
					if(txtAnswer.getText().equals("√"))
						quesInfo.updatetAnswerList("Y", 0);
					else
						quesInfo.updatetAnswerList("N", 0);
					for(int i = 0; i < lyCurrentGroup.getChildCount(); i++) {
						View vChild = lyCurrentGroup.getChildAt(i);
						ImageView imgCheckBox = (ImageView) vChild.findViewById(R.id.imgCheckbox);
						if(vChild == v) {
							imgCheckBox.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
							vChild.setBackgroundResource(R.color.green_D0E8A2);
						}else {
							imgCheckBox.setBackgroundResource(R.drawable.train_exam_radiobutton_normal);
							vChild.setBackgroundResource(R.drawable.train_exam_activity_question_option_bg_selector);
						}
					}
				}
			break;
			case R.id.btnPreQuestion:
				if(nCurrentIndex > 0) {
					// Before moving, the typed text is saved only when non-empty, so an emptied
					// field keeps the earlier text. The rating progress is always saved as the
					// answer score.
					String sAnswerText = edtAnswerText.getText().toString();
					if(!sAnswerText.equals(""))
						quesInfo.setAnswerText(sAnswerText);
					quesInfo.setAnswerScore(rbScore.getProgress() + "");
					nCurrentIndex--;
					loadExamQuestion(nCurrentIndex);
				}else finish();
			break;
			case R.id.btnNextQuestion:
				// On the last question the answers are saved and the submit screen opens with
				// request code 1, which onActivityResult checks.
				if(nCurrentIndex < infoList.size() - 1) {
					String sAnswerText = edtAnswerText.getText().toString();
					if(!sAnswerText.equals(""))
						quesInfo.setAnswerText(sAnswerText);
					quesInfo.setAnswerScore(rbScore.getProgress() + "");
					nCurrentIndex++;
					loadExamQuestion(nCurrentIndex);
				}else {// 当前为最后一个试题
					String sAnswerText = edtAnswerText.getText().toString();
					if(!sAnswerText.equals(""))
						quesInfo.setAnswerText(sAnswerText);
					quesInfo.setAnswerScore(rbScore.getProgress() + "");
					Intent sumbit = new Intent(this, PXPSubmitExamActivity.class);
					sumbit.putExtra("exam_uid", sExamUid);
					// Arguments run in order, so getResultStr recomputes nFinishCount and
					// unFinishCount before the next two extras read them.
					sumbit.putExtra("exam_result", getResultStr());
					sumbit.putExtra("finish_count", nFinishCount);
					sumbit.putExtra("unfinish_count", unFinishCount);
		    		startActivityForResult(sumbit, 1);
				}
			break;
			case R.id.btnWabook:
				/**
				 * 调用错题本加入的方法
				 */
				if(appendWabookTask != null && appendWabookTask.getStatus() == AsyncTask.Status.RUNNING)
					appendWabookTask.cancel(true);
				appendWabookTask = new AppendWabookTask();
				appendWabookTask.execute();
			break;
			case R.id.btnVideo:
				// quesInfo is null until the first question has loaded.
				if(quesInfo == null)
					break;
				String sQuesUid = quesInfo.getVideoUid();
				// The two parameter strings differ only in using_yp, N or Y. PXPLecturePlayIntro
				// gets both, and its OK result on request 88 marks the video as read.
				String sParameter = "exam_uid=" + sExamUid + "&ques_uid=" + sQuesUid + "&using_yp=N";
				String sPayParameter = "exam_uid=" + sExamUid + "&ques_uid=" + sQuesUid + "&using_yp=Y";
				Intent pxpLecturePlayIntro = new Intent(this, PXPLecturePlayIntro.class);
				pxpLecturePlayIntro.putExtra("cmd", "ui_show");
				pxpLecturePlayIntro.putExtra("action", "pxp_lecture_play_intro");
				pxpLecturePlayIntro.putExtra("parameter", sParameter);
				pxpLecturePlayIntro.putExtra("pay_parameter", sPayParameter);
				pxpLecturePlayIntro.putExtra("is_pay", quesInfo.isReadVideo());
				startActivityForResult(pxpLecturePlayIntro, 88);
			break;
		}
	}
	/**
	 * 获得双字节字母
	 * @param tag Integer
	 * @return
	 */
	private String getDoubleByte(int tag) {
		// Maps 0 to 9 to full-width Ａ to Ｊ and anything else to ""; 3 gives "Ｄ".
		String[] doubleBytes = new String[] {"Ａ", "Ｂ", "Ｃ", "Ｄ", "Ｅ", "Ｆ", "Ｇ", "Ｈ", "Ｉ", "Ｊ"};
		if(tag >= 0 && tag < doubleBytes.length)
			return doubleBytes[tag];
		else
			return "";
	}
	/**
	 * 提交考试结果字符串
	 * @return String
	 */
	private String getResultStr() {
		// A header row comes first, then one CRLF-separated row per uid in questionUidList order:
		// uid, answer, self-score.
		String sResult = "标识,填写结果,自评分数";// 格式：题ID,填写结果,自评分数（多个结果以|分隔）
		// Reset on every call, so calling it again does not double the counts.
		unFinishCount = 0;
		nFinishCount = 0;
		for(String sUid : questionUidList) {
			boolean bHasQuestion = false;
			sResult += "\r\n";
			for(int i = 0; i < infoList.size(); i++) {
				PXPExamQuestionCsvInfo info = infoList.get(i);
				if(info.getQuestionUid().equals(sUid)) {
					sResult += info.getQuestionUid() + ",";
					if(info.getQuestionType().equals("单选")) {
						// Single choice with several blanks joins every slot with "|", empty ones
						// included: "2", "", "1" gives "2||1". The trailing "|" is then cut.
						if(info.getSpacesCount() > 1) {
							for(int j = 0; j < info.getSpacesCount(); j++)
								sResult += info.getAnswerList()[j] + "|";
							sResult = sResult.substring(0, sResult.length() - 1);
						}else
							sResult += info.getAnswerList()[0];
					}else if(info.getQuestionType().equals("多选")) {
						// Multiple choice joins only non-empty slots: "1", "", "3" gives "1|3". An
						// empty selection adds nothing, so there is no trailing "|" to cut.
						for(int j = 0; j < info.getAnswerList().length; j++) {
							if(!info.getAnswerList()[j].equals(""))
								sResult += info.getAnswerList()[j] + "|";
						}
						if(sResult.endsWith("|"))
							sResult = sResult.substring(0, sResult.length() - 1);
					}else if(info.getQuestionType().equals("判断"))
						sResult += info.getAnswerList()[0];
					else
						sResult += info.getAnswerText();
					sResult += "," + info.getAnswerScore();
					/**
					 * 在这里进行题目完成的统计
					 */
					boolean bFinish = false;
					// A question counts as finished when it has answer text or any non-empty
					// answer slot; otherwise it adds to unFinishCount.
					if(info.getAnswerText().equals("")) {
						for(int j = 0; j < info.getAnswerList().length; j++) {
							if(!info.getAnswerList()[j].equals("")) {
								nFinishCount += 1;
								bFinish = true;
								break;
							}
						}
					}else {
						nFinishCount += 1;
						bFinish = true;
					}
					if(!bFinish) unFinishCount += 1;
					bHasQuestion = true;
					break;
				}
			}
			// A uid with no parsed question still gets a row with an empty answer and an empty
			// score.
			if(!bHasQuestion) sResult += sUid + "," + ",";
		}
		return sResult;
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Marking the video read changes the is_pay extra the next time the video button is used.
    	if(requestCode == 88 && resultCode == Activity.RESULT_OK)
    		quesInfo.setReadVideo(true);
    	// A successful submit (result 1) closes this screen too and passes 1 back up.
    	if(requestCode == 1 && resultCode == 1) {
    		setResult(1);
    		finish();
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
    	// Goes through the overridden finish so the screen is also removed from ActivityUtil.
    	this.finish();
    }
    
    @Override
    protected void onDestroy() {
    	// The download is cancelled without interruption, while the append task is interrupted;
    	// both only if still running.
    	if(downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING)
    		downloadTask.cancel(false);
    	if(appendWabookTask != null && appendWabookTask.getStatus() == AsyncTask.Status.RUNNING)
			appendWabookTask.cancel(true);
    	super.onDestroy();
    }
    
    @Override
    protected void onResume() {
    	// The same page name opens the statistics page here and closes it in onPause.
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
    	// Every exit path, whether back, the back button, a failed download or a successful
    	// submit, calls this, so the screen is always deregistered.
    	ActivityUtil.getInstance().delActivity(this);
    	super.finish();
    }
	
	/**
	 * 下载考卷，并且提取出图片信息进行下载缓存
	 */
	private class DownloadExamTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			// The dialog's cancel listener only dismisses the dialog; the task keeps running in
			// the background.
			if(!isCancelled()) {
				loadingDialog = new DialogUtil.DownloadingDialog(PXPExamBrowseActivity.this);
				loadingDialog.setMessage("正在下载试题..");
				loadingDialog.show();
				loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						if(loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
					}
				});
			}
		}
		@Override
		protected Boolean doInBackground(Object... arg0) {
			boolean bDownloadResult = false;
			paperDownloadRequest = new PXPExamDownloadPaperRequest();
			paperDownloadRequest.setExamUid(sExamUid);
			
			String sResponse = "";
			// The URL is looked up by the request's trans code. If none is stored, no request is
			// sent, sResponse stays "" and the task fails.
			String sServiceUrl = NetworkUtil.getServiceUrl(PXPExamBrowseActivity.this, paperDownloadRequest.getTransCode(), "");
			if(!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(PXPExamBrowseActivity.this, sServiceUrl, paperDownloadRequest.toXMLString(PXPExamBrowseActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// A redirect URL in the base response is saved for this trans code and the same
				// request is sent again once.
				if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(PXPExamBrowseActivity.this, paperDownloadRequest.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(PXPExamBrowseActivity.this, sServiceUrl, paperDownloadRequest.toXMLString(PXPExamBrowseActivity.this));
				}
			}
			paperDownloadResponse = XMLHandlerUtil.getPXPExamDownloadPaperResponse(sResponse);
			if(paperDownloadResponse != null && !paperDownloadResponse.getPaperCsvUrl().equals("")) {
				String sUrl = paperDownloadResponse.getPaperCsvUrl();
				// A random UUID file name gives each download its own file in the temp path.
				String sExamPaperName = UUID.randomUUID().toString() + ".csv";
				String sPath = ConstantUtil.getImageTempSavePath(PXPExamBrowseActivity.this);
				sExamPaperPath = sPath + sExamPaperName;
				bDownloadResult = NetworkUtil.downloadFile(PXPExamBrowseActivity.this, sUrl, sPath, sExamPaperName);
			}
			if(bDownloadResult) {
				// The paper counts for 20 percent of the progress and the images share the other
				// 80.
				publishProgress(20);
				questionUidList = new ArrayList<String>();
				// The parse also fills questionUidList, which getResultStr needs.
				infoList = NorbemexFileUtil.readPXPExamQuestionCsvInfo(sExamPaperPath, questionUidList);
				int mediaCount = 0;
				ArrayList<String> mediaFileUrlList = new ArrayList<String>();
				// Question media files are listed whenever non-empty, and parent media files only
				// when not already listed. A repeated entry is found in the image cache on its
				// second turn.
				for(PXPExamQuestionCsvInfo info : infoList) {
					if(!info.getMediaFile().equals("")) {
						mediaCount++;
						mediaFileUrlList.add(info.getMediaFile());
					}
					if(!info.getParentMediaFile().equals("") && !mediaFileUrlList.contains(info.getParentMediaFile())) {
						mediaCount++;
						mediaFileUrlList.add(info.getParentMediaFile());
					}
				}
				if(mediaCount > 0) {
					for(int i = 0; i < mediaCount; i++) {
						publishProgress("下载图片(" + (i + 1) + "/" + mediaCount + ")");
						String url = mediaFileUrlList.get(i);
						String sCachePath = SQLiteDBUtil.getInstance(PXPExamBrowseActivity.this).getImageCachePath(url);
						// The download is skipped when the cache database has a path for the URL
						// and that file exists.
						if(sCachePath.equals("") || !NorbemexFileUtil.fileIsExists(sCachePath)) {
							String sFileName = "image_" + UUID.randomUUID().toString() + "." + NorbemexFileUtil.getExtensionName(url);
							sCachePath = ConstantUtil.getImageCachePath(PXPExamBrowseActivity.this) + sFileName;
							// 最多尝试下载三次
							for(int j = 1; j <= 3; j++) {
								bDownloadResult = NetworkUtil.downloadFile(PXPExamBrowseActivity.this, url, ConstantUtil.getImageCachePath(PXPExamBrowseActivity.this), sFileName);
								if(bDownloadResult) break;
							}
							// After three failed tries the loop stops, and the false result makes
							// onPostExecute report failure and close the screen.
							if(!bDownloadResult) break;
							// With 4 images, image 1 gives 1*80/4+20=40 and image 4 gives 100.
							int nProgress = (i + 1) * 80 / mediaCount + 20;
							publishProgress(nProgress);
							// Records URL to local path, which is how loadExamQuestion finds the
							// image through getImageCachePath.
							SQLiteDBUtil.getInstance(PXPExamBrowseActivity.this).addImageCache(url, sCachePath, null);
						}else {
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
			if(!isCancelled()) {
				// A String updates the dialog message and an Integer updates its progress.
				if(values.length == 1) {
					if(values[0] instanceof String) {
						loadingDialog.setMessage(values[0].toString());
					}else if(values[0] instanceof Integer) {
						loadingDialog.setProgress(Integer.parseInt(values[0].toString()));
					}
				}
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(!isCancelled()) {
				// The server's pop message is shown whether or not the download worked.
				if(paperDownloadResponse != null && !paperDownloadResponse.getPopMsg().equals(""))
					Toast.makeText(PXPExamBrowseActivity.this, paperDownloadResponse.getPopMsg(), Toast.LENGTH_SHORT).show();
				if(loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				// On success the first question is loaded if the paper has any; on failure the
				// screen closes.
				if(result) {
					Toast.makeText(PXPExamBrowseActivity.this, "下载试题成功，开始测试。", Toast.LENGTH_SHORT).show();
					nCurrentIndex = 0;// 设置当前的题目为第一道
					if(infoList.size() > 0)
						loadExamQuestion(nCurrentIndex);
				}else {
					Toast.makeText(PXPExamBrowseActivity.this, "下载试题失败，请稍后再试。", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
		@Override
		protected void onCancelled() {
			if(loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
	}
	/**
	 * 加入错题本
	 */
	private class AppendWabookTask extends AsyncTask<Object, Object, PXPWabookAppendFillinResponse> {
		/**
		 * Set in onPreExecute; onPostExecute subtracts it to get the duration it reports.
		 */
		private long startTime = 0;
		@Override
		protected void onPreExecute() {
			if(!isCancelled()) {
				// An indeterminate dialog that cannot be cancelled by the user. If it is cancelled
				// in some other way, the listener cancels the task with interruption and clears
				// pd.
				pd = ProgressDialog.show(PXPExamBrowseActivity.this, null, "正在加入错题本...", true, false);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
			startTime = System.currentTimeMillis();
		}
		@Override
		protected PXPWabookAppendFillinResponse doInBackground(Object... arg0) {
			PXPWabookAppendFillinResponse response = null;
			if(!isCancelled()) {
				PXPWabookAppendFillin request = new PXPWabookAppendFillin();
				request.setExamUid(sExamUid);
				// Sends the exam uid and the uid of whichever question is current when the
				// background work runs.
				request.setFillinQuesUid(quesInfo.getQuestionUid());
				String sServiceUrl = NetworkUtil.getServiceUrl(PXPExamBrowseActivity.this, request.getTransCode(), "");
				if(!sServiceUrl.equals("")) {
					response = XMLHandlerUtil.getPXPWabookAppendFillin(NetworkUtil.getPostResponse(PXPExamBrowseActivity.this, sServiceUrl, request.toXMLString(PXPExamBrowseActivity.this)));
					// Same redirect handling as the download: save the new URL for this trans code
					// and resend once.
					if(response != null && !response.getRedirectUrl().equals("")) {
						sServiceUrl = response.getRedirectUrl();
						NetworkUtil.setServiceUrl(PXPExamBrowseActivity.this, request.getTransCode(), "", sServiceUrl);
						response = XMLHandlerUtil.getPXPWabookAppendFillin(NetworkUtil.getPostResponse(PXPExamBrowseActivity.this, sServiceUrl, request.toXMLString(PXPExamBrowseActivity.this)));
					}
				}
			}
			return response;
		}
		@Override
		protected void onPostExecute(PXPWabookAppendFillinResponse result) {
			if(!isCancelled()) {
				long duration = System.currentTimeMillis() - startTime;
				if(pd != null) pd.dismiss();
				// A non-empty pop message is treated as success; a response with an error code
				// counts as a failure, and a null response counts as a network error.
				if(result != null && !result.getPopMessage().equals("")) {
					Toast.makeText(PXPExamBrowseActivity.this, result.getPopMessage(), Toast.LENGTH_LONG).show();
					// All three branches report the same event id with the elapsed time, labelled
					// with the pop message or a failure text.
					StatService.onEventDuration(PXPExamBrowseActivity.this, "pxp_wabook_add_succ", result.getPopMessage(), duration);
				}else if(result != null && !result.getErrorCode().equals("")) {
					Toast.makeText(PXPExamBrowseActivity.this, "添加失败：" + result.getErrorString(), Toast.LENGTH_LONG).show();
					StatService.onEventDuration(PXPExamBrowseActivity.this, "pxp_wabook_add_succ", "添加错题本失败", duration);
				}else {
					Toast.makeText(PXPExamBrowseActivity.this, "网络连接异常，请稍后再试。", Toast.LENGTH_LONG).show();
					StatService.onEventDuration(PXPExamBrowseActivity.this, "pxp_wabook_add_succ", "添加错题本失败", duration);
				}
			}
		}
	}
}
