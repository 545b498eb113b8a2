/*
 * Runs a downloaded practice paper question by question. onCreate starts DownloadExamTask, which
 * asks the service for the paper's CSV address, downloads and parses the paper into infoList and
 * questionUidList, caches the images the questions reference, and then renders question 0 through
 * loadExamQuestion. onClick handles paging, folding of the stem texts, tab and option selection,
 * and the hint and video buttons, writing each choice back into the shared current question
 * quesInfo. Leaving the last question calls getResultStr to serialise the answers and count
 * finished questions before the submit screen opens. LoadTipTask fetches or reuses cached hint CSV
 * files and shows the hint text in tipDialog.
 */
package com.norbemex.wisdom.study.learning.pxp.exam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.PXPExamQuestionCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.PXPExamDownloadPaperRequest;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.PXPExamDownloadPaperResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.StringUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.NorbemexImageView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Keeps all exam state in fields shared by the UI thread and the two AsyncTasks: the download task
 * writes infoList, questionUidList and paperDownloadResponse in the background, and the UI methods
 * read them afterwards, so loadExamQuestion can only run once DownloadExamTask has succeeded.
 */
public class PXPExamActivity extends Activity implements View.OnClickListener {
    private TextView txtParentQuestion;
    private TextView txtQuestion;
    private ImageView imgParentFold;
    private ImageView imgFold;
    private NorbemexImageView imgParentQuestion;
    private NorbemexImageView imgQuestion;
    private LinearLayout lyContent;
    private LinearLayout lyCurrentGroup;
    private Button btnPreQuestion;
    private Button btnNextQuestion;
    private TextView txtCurrentQuestion;
    private EditText edtAnswerText;
    private Button btnHintText;
    private Button btnVideo;
    /**
     * The question currently on screen; loadExamQuestion sets it, and onClick and LoadTipTask read
     * and update it, so answers and fold states stay in infoList when paging away.
     */
    private PXPExamQuestionCsvInfo quesInfo;
    /**
     * Whether the upper text view is collapsed to one line with its image hidden; loaded from the
     * question in loadExamQuestion and toggled in onClick, which writes it back to the question.
     */
    private boolean bFoldParentQuestion = false;
    /**
     * Same collapse flag for the lower question text, used only when the question has a parent
     * stem.
     */
    private boolean bFoldQuestion = false;
    /**
     * Set only when loadExamQuestion found a cached image for the upper view; onClick uses it to
     * refuse folding a one-line text that has no picture to hide.
     */
    private boolean bHasParentImg = false;
    private boolean bHasImg = false;
    /**
     * Filled by getResultStr just before the submit intent is built; both counts are reset at the
     * start of each call, so repeated submissions do not accumulate.
     */
    private int nFinishCount = 0;
    private int unFinishCount = 0;
    // 图片的最大显示宽度
    private int nImgMaxWidth = 720;
    // 练习ID
    private String sExamUid = "";
    // 选项Tab
    private ArrayList<TextView> tabList;
    /**
     * Index of the selected blank tab; reset to 0 for each question and set by the txtTab click
     * case.
     */
    private int nCurrentTag = 0;
    // 选项对应布局
    private ArrayList <LinearLayout> groupList;
    // 下载的试卷路径
    private String sExamPaperPath = "";
    // 题目表对象
    private ArrayList<PXPExamQuestionCsvInfo> infoList;
    /**
     * Question identifiers in the order the CSV reader filled them; getResultStr emits one result
     * row per entry in this order, searching infoList for each.
     */
    private ArrayList<String> questionUidList;
    /**
     * Zero-based index into infoList of the question on screen; changed by the previous and next
     * buttons and reset to 0 after the download and when returning to review.
     */
    private int nCurrentIndex;
    // 加载等待
    private ProgressDialog pdLoad;
    /**
     * Progress dialog of DownloadExamTask; receives text messages for the image counter and
     * integer progress from 20 to 100.
     */
    private DialogUtil.DownloadingDialog loadingDialog;
    /**
     * Created once in onCreate and reused; loadTemplateAttrInfo sets its message and shows it for
     * each hint text entry.
     */
    private DialogUtil.PXPExamTipDialog tipDialog;
    /**
     * Preference string read once in onCreate; nCurrentYP holds its integer value.
     */
    private String sCurrentYP = "";
    private int nCurrentYP = 0;
    // 异步任务
    private DownloadExamTask downloadTask;
    /**
     * Only one hint request runs at a time: the hint button cancels a running instance before
     * starting a new one.
     */
    private LoadTipTask loadTipTask;
    // 接口对象
    private PXPExamDownloadPaperRequest paperDownloadRequest;
    /**
     * Parsed download reply, written in the background and read on the UI thread for the pop
     * message and the remaining hint count; onPostExecute checks it for null before reading the
     * pop message.
     */
    private PXPExamDownloadPaperResponse paperDownloadResponse;

    /**
     * Builds the screen, wires the fixed buttons to onClick and starts the paper download when an
     * exam identifier was passed; no question is shown until DownloadExamTask finishes.
     */
    public void onCreate(Bundle savedInstanceState) {
        // Registered with ActivityUtil here; the overridden finish removes it again, and both the
        // back button and onBackPressed route through that finish.
        ActivityUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pxp_exam_activity);

        findViewById(R.id.btnBack).setOnClickListener(this);

        // Maximum image width in pixels: the screen width less the value dpTopx gives for 56, used
        // by loadExamQuestion as the full-width target for pictures.
        nImgMaxWidth = DeviceUtil.getScreenWidth(this) -
                       NorbemexAppUtil.dpTopx(this, 56);

        // "0" is passed as the default for a missing preference; the stored value must be a
        // decimal integer, or Integer.parseInt throws.
        sCurrentYP = SharedPreferencesUtil.getString(this,
                        "USER_LOGIN_YP", "0");
        nCurrentYP = Integer.parseInt(sCurrentYP);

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
        lyContent = (LinearLayout) findViewById(R.id.lyContent);
        btnPreQuestion = (Button) findViewById(R.id.btnPreQuestion);
        btnPreQuestion.setOnClickListener(this);
        btnNextQuestion = (Button) findViewById(R.id.btnNextQuestion);
        btnNextQuestion.setOnClickListener(this);
        txtCurrentQuestion = (TextView) findViewById(R.id.txtCurrentQuestion);
        edtAnswerText = (EditText) findViewById(R.id.edtAnswerText);
        btnHintText = (Button) findViewById(R.id.btnHintText);
        btnHintText.setOnClickListener(this);
        btnVideo = (Button) findViewById(R.id.btnVideo);
        btnVideo.setOnClickListener(this);

        tipDialog = new DialogUtil.PXPExamTipDialog(this);

        // Rebuilt for every question: index i in tabList, in groupList and of the i-th blank
        // placeholder all refer to the same blank, which the tab and option click cases rely on.
        tabList = new ArrayList<TextView>();
        groupList = new ArrayList <LinearLayout>();

        // 获取Intent传递过来的参数
        sExamUid = this.getIntent().getStringExtra("exam_uid");

        // An empty identifier skips the download, so infoList and quesInfo stay null and the
        // question views stay empty.
        if (!sExamUid.equals("")) {
            if (downloadTask != null &&
                downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                downloadTask.cancel(false);
            }
            // The result arrives in onPostExecute on the UI thread, which renders the first
            // question.
            downloadTask = new DownloadExamTask();
            downloadTask.execute();
        }
    }

    /**
     * 加载单个试题
     *
     * @param index 试题下标
     */
    private void loadExamQuestion(int index) {
        // The counter is one-based: index 2 of a 10-question paper shows "3/10".
        txtCurrentQuestion.setText((index + 1) + "/" + infoList.size());
        
        // Previous is disabled only on the first question.
        if (index == 0)
            btnPreQuestion.setEnabled(false);
        else
            btnPreQuestion.setEnabled(true);

        // On the last question the next button reads "完成" and its click submits instead of
        // advancing; with 5 questions this happens at index 4.
        if (index >= infoList.size() - 1)
            btnNextQuestion.setText("完成");
        else
            btnNextQuestion.setText("下一题");
        
        // Every later step reads quesInfo, and onClick writes answers into this same object, which
        // is why answers survive paging.
        quesInfo = infoList.get(index);

        // Tabs and option groups are rebuilt from scratch, so both lists are cleared together with
        // the views to keep their indexes aligned with the new blanks.
        lyContent.removeAllViews();
        tabList.clear();
        groupList.clear();

        // Height 0 collapses any picture left from the previous question; the image branches below
        // set a new size only when a cached file exists.
        imgParentQuestion.setImageDrawable(null);
        imgParentQuestion.getLayoutParams().height = 0;
        imgQuestion.setImageDrawable(null);
        imgQuestion.getLayoutParams().height = 0;
        imgParentFold.setVisibility(View.GONE);
        imgFold.setVisibility(View.GONE);
        // The answer box is cleared and hidden; only text questions make it visible again with
        // their stored answer.
        edtAnswerText.setText("");
        edtAnswerText.setVisibility(View.GONE);
        nCurrentTag = 0;

        // Reset so the fold guard in onClick reflects only this question's pictures.
        bHasParentImg = false;
        bHasImg = false;
        
        if (quesInfo.isHasVideo())
            btnVideo.setEnabled(true);
        else
            btnVideo.setEnabled(false);

        // The hint stays available when this question's hint was already read, even with no
        // chances left; it is disabled only when unread and the response reports "0" remaining.
        if (!quesInfo.isReadHintText() &&
            paperDownloadResponse.getLeftPxpHintChanceCount().equals("0"))
            btnHintText.setEnabled(false);
        else
            btnHintText.setEnabled(true);

        // With no parent stem, the question itself goes into the upper view with the question's
        // own image, and the lower view and its image are hidden.
        if (quesInfo.getParentContent().equals("")) {
            txtParentQuestion.setText(Html.fromHtml(quesInfo.getQuestionContent()));
            txtQuestion.setText("");
            txtQuestion.setVisibility(View.GONE);
            imgQuestion.setVisibility(View.GONE);

            // The path comes from the cache database filled by DownloadExamTask; an empty result
            // means no cached picture, and the view is hidden.
            String sParentImgPath = SQLiteDBUtil.getInstance(this)
                                        .getImageCachePath(quesInfo.getMediaFile());

            if (!sParentImgPath.equals("")) {
                bHasParentImg = true;

                Drawable drawable = Drawable.createFromPath(sParentImgPath);

                // nWidth and nHeight are the intrinsic size passed through dpTopx. A narrow image
                // gets a width proportional to 640, otherwise the full nImgMaxWidth, and the
                // height keeps the aspect ratio with integer division. With nImgMaxWidth 912,
                // nWidth 480 and nHeight 360, the width is 912*480/640 = 684 and the height is
                // 684*360/480 = 513.
                int nHeight = NorbemexAppUtil.dpTopx(this, 
                                              drawable.getIntrinsicHeight());
                int nWidth = NorbemexAppUtil.dpTopx(this, 
                                              drawable.getIntrinsicWidth());
                
                ViewGroup.LayoutParams lpParent = imgParentQuestion.getLayoutParams();
                
                // The narrow case applies only when nWidth is below both 640 and the maximum; a
                // 700-wide image on a 912 maximum falls to the else branch and is stretched to
                // 912.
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

            // In this branch the upper view shows the question, so its fold state is read from
            // getFoldQuestion, matching what onClick stores when there is no parent content.
            bFoldParentQuestion = quesInfo.getFoldQuestion();
            txtParentQuestion.setSingleLine(bFoldParentQuestion);

            // A folded view hides its picture and shows the fold indicator, which the user taps in
            // onClick to expand it again.
            if (bFoldParentQuestion) {
                imgParentQuestion.setVisibility(View.GONE);
                imgParentFold.setVisibility(View.VISIBLE);
            }
        } else {
            // With a parent stem, the upper view shows the shared stem and its image, and the
            // lower view shows the question and its own image; each view folds on its own.
            txtParentQuestion.setText(Html.fromHtml(quesInfo.getParentContent()));
            txtQuestion.setText(Html.fromHtml(quesInfo.getQuestionContent()));
            txtQuestion.setVisibility(View.VISIBLE);
            imgQuestion.setVisibility(View.VISIBLE);

            String sParentImgPath = SQLiteDBUtil.getInstance(this)
                                        .getImageCachePath(
                                        quesInfo.getParentMediaFile());

            if (!sParentImgPath.equals("")) {
                bHasParentImg = true;

                Drawable drawable = Drawable.createFromPath(sParentImgPath);

                int nHeight = NorbemexAppUtil.dpTopx(this, 
                                              drawable.getIntrinsicHeight());
                int nWidth = NorbemexAppUtil.dpTopx(this, 
                                              drawable.getIntrinsicWidth());

                ViewGroup.LayoutParams lpParent = imgParentQuestion.getLayoutParams();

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

            // The question's own image is loaded into the lower view with the same scaling rule as
            // the stem image.
            String sImgPath = SQLiteDBUtil.getInstance(this)
                                  .getImageCachePath(quesInfo.getMediaFile());

            if (!sImgPath.equals("")) {
                bHasImg = true;
                
                Drawable drawable = Drawable.createFromPath(sImgPath);

                int nHeight = NorbemexAppUtil.dpTopx(this, 
                                              drawable.getIntrinsicHeight());
                int nWidth = NorbemexAppUtil.dpTopx(this, 
                                              drawable.getIntrinsicWidth());
                
                ViewGroup.LayoutParams lpParent = imgQuestion.getLayoutParams();
                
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

            // The parent fold state is shared by adjacent questions with the same stem, because
            // onClick copies it to them.
            bFoldParentQuestion = quesInfo.getFoldParentQuestion();
            txtParentQuestion.setSingleLine(bFoldParentQuestion);

            if (bFoldParentQuestion) {
                imgParentQuestion.setVisibility(View.GONE);
                imgParentFold.setVisibility(View.VISIBLE);
            }

            bFoldQuestion = quesInfo.getFoldQuestion();
            txtQuestion.setSingleLine(bFoldQuestion);

            if (bFoldQuestion) {
                imgQuestion.setVisibility(View.GONE);
                imgFold.setVisibility(View.VISIBLE);
            }
        }

        // Only the three choice types build tabs and option rows; any other type shows the
        // free-text box instead and leaves groupList empty.
        if (quesInfo.getQuestionType().equals("判断") ||
            quesInfo.getQuestionType().equals("单选") ||
            quesInfo.getQuestionType().equals("多选")) {
            // 添加填空Tab
            if (quesInfo.getSpacesCount() > 1) {
                // With more than one blank, a row of equally weighted tabs labelled 1..n lets the
                // user switch which blank's options are visible.
                LinearLayout lyAllTab = new LinearLayout(this);
                LinearLayout.LayoutParams lpAllTab = new LinearLayout.LayoutParams(
                                       LinearLayout.LayoutParams.FILL_PARENT,
                                       LinearLayout.LayoutParams.WRAP_CONTENT);
                lyAllTab.setLayoutParams(lpAllTab);
                lyAllTab.setOrientation(LinearLayout.HORIZONTAL);
                lyAllTab.setGravity(Gravity.CENTER);
                lyContent.addView(lyAllTab);

                for (int i = 0; i < quesInfo.getSpacesCount(); i++) {
                    TextView txtTab = (TextView) getLayoutInflater().inflate(
                                      R.layout.pxp_exam_activity_option_tab, null);
                    LinearLayout.LayoutParams lpTab = new LinearLayout.LayoutParams(
                                       LinearLayout.LayoutParams.FILL_PARENT,
                                       LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    txtTab.setLayoutParams(lpTab);

                    // Only the first tab keeps its inflated background; later tabs start gray,
                    // matching the first group being the only visible one.
                    if (i != 0)
                        txtTab.setBackgroundResource(R.color.gray_C0C0C0);

                    txtTab.setText(String.valueOf(i + 1));
                    // The tag string "1".."n" is what the txtTab click case compares to find the
                    // tab's index.
                    txtTab.setTag(String.valueOf(i + 1));
                    txtTab.setOnClickListener(this);

                    lyAllTab.addView(txtTab);

                    tabList.add(txtTab);
                }
            }

            // 添加选项
            for (int i = 0; i < quesInfo.getSpacesCount(); i++) {
                // Builds one option group per blank; the first is visible and becomes
                // lyCurrentGroup, and the rest stay hidden until their tab is tapped.
                LinearLayout lyGroup = new LinearLayout(this);
                LinearLayout.LayoutParams lpGroup = new LinearLayout.LayoutParams(
                                       LinearLayout.LayoutParams.FILL_PARENT,
                                       LinearLayout.LayoutParams.WRAP_CONTENT);
                lyGroup.setLayoutParams(lpGroup);
                lyGroup.setOrientation(LinearLayout.VERTICAL);

                if (i == 0) {
                    lyCurrentGroup = lyGroup;
                } else {
                    lyGroup.setVisibility(View.GONE);
                }

                lyContent.addView(lyGroup);
                groupList.add(lyGroup);

                // For multi-blank single choice, the group tag carries the blank's stored answer,
                // either a one-based option number string or "", which the blank labels below and
                // the option click case read.
                if (quesInfo.getQuestionType().equals("单选") &&
                    quesInfo.getSpacesCount() > 1) {
                    lyGroup.setTag(quesInfo.getAnswerList()[i]);
                }

                // Options are taken in order up to the first empty string, so a list padded with
                // empty entries yields only the leading filled options.
                for (int j = 0; j < quesInfo.getOptionList().size(); j++) {
                    String sOption = (String) quesInfo.getOptionList().get(j);

                    if (sOption.equals(""))
                        break;

                    LinearLayout lyOption = (LinearLayout) getLayoutInflater()
                                            .inflate(R.layout.pxp_exam_activity_option_item, null);
                    LinearLayout.LayoutParams lpOption = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                    lpOption.topMargin = NorbemexAppUtil.dpTopx(this, 1);
                    lyOption.setLayoutParams(lpOption);
                    ImageView imgCheckbox = (ImageView) lyOption.findViewById(R.id.imgCheckbox);
                    TextView txtOrder = (TextView) lyOption.findViewById(R.id.txtOrder);
                    // Letters come from the index: j = 0 gives 'A' (65) and j = 3 gives 'D'; the
                    // click handler reverses this by subtracting 64.
                    txtOrder.setText(String.valueOf((char) (j + 65)));
                    TextView txtAnswer = (TextView) lyOption.findViewById(R.id.txtAnswer);
                    txtAnswer.setText(sOption);
                    // The whole row is the click target; onClick handles it in the lyOption case
                    // and finds the letter through txtOrder.
                    lyOption.setOnClickListener(this);

                    lyGroup.addView(lyOption);
                    
                    if (quesInfo.getQuestionType().equals("单选")) {
                        imgCheckbox.setBackgroundResource(
                            R.drawable.train_exam_radiobutton_normal);

                        // Stored single-choice answers are one-based option numbers: answer "2"
                        // highlights the row with j = 1, letter B. Multi-blank questions read the
                        // answer of their own blank i, and single-blank ones read slot 0.
                        if (quesInfo.getSpacesCount() > 1) {
                            if (!quesInfo.getAnswerList()[i].equals("") &&
                                Integer.parseInt(quesInfo.getAnswerList()[i]) - 1 == j) {
                                lyOption.setBackgroundResource(
                                             R.color.green_D0E8A2);
                                imgCheckbox.setBackgroundResource(
                                            R.drawable.train_exam_radiobutton_checked);
                            }
                        } else if (!quesInfo.getAnswerList()[0].equals("") &&
                                   Integer.parseInt(quesInfo.getAnswerList()[0]) - 1 == j) {
                            lyOption.setBackgroundResource(
                                         R.color.green_D0E8A2);
                            imgCheckbox.setBackgroundResource(
                                        R.drawable.train_exam_radiobutton_checked);
                        }
                    } else if (quesInfo.getQuestionType().equals("多选")) {
                        // Multiple choice keeps one answer slot per option: slot j holds "j+1"
                        // when option j is chosen. The "Selected" tag lets the click case start
                        // toggling from the saved state.
                        imgCheckbox.setBackgroundResource(
                            R.drawable.train_exam_checkbox_normal);

                        if (!quesInfo.getAnswerList()[j].equals("") &&
                            Integer.parseInt(quesInfo.getAnswerList()[j]) - 1 == j) {
                            lyOption.setBackgroundResource(
                                         R.color.green_D0E8A2);
                            lyOption.setTag("Selected");
                            imgCheckbox.setBackgroundResource(
                                        R.drawable.train_exam_checkbox_checked);
                        }
                    } else if (quesInfo.getQuestionType().equals("判断")) {
                        // True/false stores "Y" or "N" in slot 0; Y marks the first option row and
                        // N marks the second.
                        imgCheckbox.setBackgroundResource(
                            R.drawable.train_exam_radiobutton_normal);

                        if (!quesInfo.getAnswerList()[0].equals("")) {
                            if (quesInfo.getAnswerList()[0].equals("Y") && j == 0) {
                                lyOption.setBackgroundResource(
                                             R.color.green_D0E8A2);
                                imgCheckbox.setBackgroundResource(
                                            R.drawable.train_exam_radiobutton_checked);
                            } else if (quesInfo.getAnswerList()[0].equals("N") && j == 1) {
                                lyOption.setBackgroundResource(
                                             R.color.green_D0E8A2);
                                imgCheckbox.setBackgroundResource(
                                            R.drawable.train_exam_radiobutton_checked);
                            }
                        }
                    }
                }
            }
        } else {
            // Non-choice questions restore their saved free text into the answer box.
            edtAnswerText.setVisibility(View.VISIBLE);
            edtAnswerText.setText(quesInfo.getAnswerText());
        }

        // 添加填空答案
        String sQuestion = quesInfo.getQuestionContent();

        // Each "[%blank%]" placeholder is replaced in order by an underlined green label with the
        // blank number from StringUtil.getRoundNum. When the blank's group tag holds an answer,
        // its full-width letter follows: a second group tagged "3" gives getDoubleByte(2) = "Ｃ"
        // after the number for 2.
        for (int i = 0; i < groupList.size(); i++) {
            LinearLayout lyGroup = groupList.get(i);
            
            // Only multi-blank single choice sets group tags, so other types get an empty padded
            // label; text questions have no groups and keep their placeholders.
            if (lyGroup.getTag() != null && !lyGroup.getTag().equals("")) {
                String sNewStr = getDoubleByte(Integer.parseInt(
                                               lyGroup.getTag().toString()) - 1);
                sQuestion = sQuestion.replaceFirst("\\[\\%blank\\%\\]",
                                                   "<font color='green'><u>" +
                                                   "　" + 
                                                   StringUtil.getRoundNum(i + 1) +
                                                   "　" + 
                                                   sNewStr + 
                                                   "　" + 
                                                   "</u></font>");
            } else {
                sQuestion = sQuestion.replaceFirst("\\[\\%blank\\%\\]",
                            "<font color='green'><u>" +
                            "　" + 
                            StringUtil.getRoundNum(i + 1) +
                            "　　　" + 
                            "</u></font>");
            }
        }

        // The result overwrites the text set earlier, in whichever view holds the question: the
        // lower view when a parent stem exists, otherwise the upper one.
        if (txtQuestion.getVisibility() == View.VISIBLE) {
            txtQuestion.setText(Html.fromHtml(sQuestion));
        } else {
            txtParentQuestion.setText(Html.fromHtml(sQuestion));
        }
    }

    /**
     * Dispatches clicks by view id. The fixed buttons, the inflated tab views and the option rows
     * all arrive here; option clicks update the answer list of quesInfo at once, so a choice is
     * kept even without pressing next.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnBack:
            // 返回上一页
            finish();
            
            break;
        // Toggles the upper text between one line and full length, hiding or showing its picture
        // along with it.
        case R.id.txtParentQuestion:
        case R.id.imgParentFold:
            if (bFoldParentQuestion) {
                bFoldParentQuestion = false;
                imgParentQuestion.setVisibility(View.VISIBLE);
                imgParentFold.setVisibility(View.GONE);
            } else {
                // A one-line text with no picture has nothing to hide, so the fold is refused and
                // the state is left unchanged.
                if (txtParentQuestion.getLineCount() == 1 && !bHasParentImg)
                    break;
                
                bFoldParentQuestion = true;
                imgParentQuestion.setVisibility(View.GONE);
                imgParentFold.setVisibility(View.VISIBLE);
            }

            // A parent stem is shared, so the new state is copied to neighbouring questions with
            // the same parent content, scanning backward and forward until the content differs. If
            // questions 3 to 5 share a stem, folding on 4 also updates 3 and 5, and the scan stops
            // at 2 and 6.
            if (!quesInfo.getParentContent().equals("")) {
                quesInfo.setFoldParentQuestion(bFoldParentQuestion);

                for (int i = nCurrentIndex - 1; i >= 0; i--) {
                    PXPExamQuestionCsvInfo perInfo = infoList.get(i);

                    if (perInfo.getParentContent().equals(
                        quesInfo.getParentContent()))
                        perInfo.setFoldParentQuestion(bFoldParentQuestion);
                    else
                        break;
                }
                
                for (int i = nCurrentIndex + 1; i < infoList.size(); i++) {
                    PXPExamQuestionCsvInfo nextInfo = infoList.get(i);

                    if (nextInfo.getParentContent().equals(
                        quesInfo.getParentContent()))
                        nextInfo.setFoldParentQuestion(bFoldParentQuestion);
                    else
                        break;
                }
            } else {
                // Without a parent stem, the upper view holds the question itself, so the state is
                // stored as the question's own fold flag, which loadExamQuestion reads in that
                // branch.
                quesInfo.setFoldQuestion(bFoldParentQuestion);
            }
            
            txtParentQuestion.setSingleLine(bFoldParentQuestion);

            break;
        // The same toggle for the lower question text; its state belongs only to the current
        // question.
        case R.id.txtQuestion:
        case R.id.imgFold:
            if (bFoldQuestion) {
                bFoldQuestion = false;
                imgQuestion.setVisibility(View.VISIBLE);
                imgFold.setVisibility(View.GONE);
            } else {
                if (txtQuestion.getLineCount() == 1 && !bHasImg)
                    break;
                
                bFoldQuestion = true;
                imgQuestion.setVisibility(View.GONE);
                imgFold.setVisibility(View.VISIBLE);
            }

            quesInfo.setFoldQuestion(bFoldQuestion);
            txtQuestion.setSingleLine(bFoldQuestion);

            break;
        // Typed text is saved only when non-empty, so clearing the box does not overwrite an
        // earlier stored answer.
        case R.id.btnPreQuestion:
            if (nCurrentIndex > 0) {
                String sAnswerText = edtAnswerText.getText().toString();

                if (!sAnswerText.equals(""))
                    quesInfo.setAnswerText(sAnswerText);

                nCurrentIndex--;

                loadExamQuestion(nCurrentIndex);

            } else {
                finish();
            }

            break;
        case R.id.btnNextQuestion:
            // Before leaving a question the typed text is saved and the next question is rendered;
            // on the last question the same save happens and the submit screen opens.
            if (nCurrentIndex < infoList.size() - 1) {
                String sAnswerText = edtAnswerText.getText().toString();

                if (!sAnswerText.equals(""))
                    quesInfo.setAnswerText(sAnswerText);

                nCurrentIndex++;

                loadExamQuestion(nCurrentIndex);
            } else {
                String sAnswerText = edtAnswerText.getText().toString();

                if (!sAnswerText.equals(""))
                    quesInfo.setAnswerText(sAnswerText);

                // getResultStr runs while the extras are added, before the count extras, so
                // finish_count and unfinish_count carry the totals it has just computed. Request
                // code 1 is answered in onActivityResult.
                Intent submit = new Intent(PXPExamActivity.this, PXPSubmitExamActivity.class);
                submit.putExtra("exam_uid", sExamUid);
                submit.putExtra("exam_result", getResultStr());
                submit.putExtra("finish_count", nFinishCount);
                submit.putExtra("unfinish_count", unFinishCount);

                startActivityForResult(submit, 1);
            }

            break;
        case R.id.txtTab:
            // Compares tags to find the tapped tab's index i, then shows groupList[i] as the
            // current group and hides the rest, keeping tab and group indexes in step.
            if(v.getTag() != null) {
                for(int i = 0; i < tabList.size(); i++) {
                    TextView txtTab = tabList.get(i);

                    if(txtTab.getTag().equals(v.getTag())) {
                        nCurrentTag = i;
                        txtTab.setBackgroundResource(R.color.green_51D11A);
                        lyCurrentGroup = groupList.get(i);
                        lyCurrentGroup.setVisibility(View.VISIBLE);
                    } else {
                        txtTab.setBackgroundResource(R.color.gray_C0C0C0);

                        LinearLayout lyGroup = groupList.get(i);
                        lyGroup.setVisibility(View.GONE);
                    }
                }
            }

            break;
        case R.id.lyOption:
            // For single choice, the tapped row's letter becomes a one-based number: 'C' - 64 = 3.
            if (quesInfo.getQuestionType().equals("单选")) {
                // With several blanks, the number is stored as the current group's tag. Then each
                // group's tag is written to its answer slot, and all placeholders are rebuilt from
                // the unmodified question content, so each blank's label shows its latest choice.
                if (quesInfo.getSpacesCount() > 1) {
                    String sQuestion = quesInfo.getQuestionContent();

                    TextView txtOrder = (TextView) v.findViewById(R.id.txtOrder);
                    int nOption = txtOrder.getText().charAt(0) - 64;
                    lyCurrentGroup.setTag(String.valueOf(nOption));

                    for (int i = 0; i < groupList.size(); i++) {
                        LinearLayout lyGroup = groupList.get(i);

                        if (lyGroup.getTag() != null && 
                            !lyGroup.getTag().equals("")) {
                            quesInfo.updatetAnswerList(
                                     lyGroup.getTag().toString(), i);

                            String sNewStr = getDoubleByte(
                                        Integer.parseInt(lyGroup.getTag().toString()) - 1);
                            sQuestion = sQuestion.replaceFirst(
                                "\\[\\%blank\\%\\]", "<font color='green'><u>" +
                                "　" + 
                                StringUtil.getRoundNum(i + 1) +
                                "　" + 
                                sNewStr +
                                "　" + 
                                "</u></font>");
                        } else {
                            quesInfo.updatetAnswerList("", i);
                            sQuestion = sQuestion.replaceFirst(
                                "\\[\\%blank\\%\\]", "<font color='green'><u>" +
                                "　" + 
                                StringUtil.getRoundNum(i + 1) + 
                                "　　　" + 
                                "</u></font>");
                        }
                    }

                    // Only rows in the visible group are repainted: the tapped row is checked and
                    // green, and the others go back to the normal radio look.
                    for (int i = 0; i < lyCurrentGroup.getChildCount(); i++) {
                        View vChild = lyCurrentGroup.getChildAt(i);
                        ImageView imgCheckBox = (ImageView) vChild.findViewById(R.id.imgCheckbox);

                        if (vChild == v) {
                            imgCheckBox.setBackgroundResource(
                                R.drawable.train_exam_radiobutton_checked);
                            vChild.setBackgroundResource(R.color.green_D0E8A2);
                        } else {
                            imgCheckBox.setBackgroundResource(
                                R.drawable.train_exam_radiobutton_normal);
                            vChild.setBackgroundResource(
                                R.drawable.train_exam_activity_question_option_bg_selector);
                        }
                    }

                    if (txtQuestion.getVisibility() == View.VISIBLE) {
                        txtQuestion.setText(Html.fromHtml(sQuestion));
                    } else {
                        txtParentQuestion.setText(Html.fromHtml(sQuestion));
                    }
                } else {
                    // A single blank uses answer slot 0, so a new choice replaces the previous
                    // one.
                    TextView txtOrder = (TextView) v.findViewById(R.id.txtOrder);
                    int nOption = txtOrder.getText().charAt(0) - 64;
                    quesInfo.updatetAnswerList(String.valueOf(nOption), 0);

                    for (int i = 0; i < lyCurrentGroup.getChildCount(); i++) {
                        View vChild = lyCurrentGroup.getChildAt(i);
                        ImageView imgCheckBox = (ImageView) vChild
                                .findViewById(R.id.imgCheckbox);

                        if (vChild == v) {
                            imgCheckBox.setBackgroundResource(R.drawable.train_exam_radiobutton_checked);
                            vChild.setBackgroundResource(R.color.green_D0E8A2);
                        } else {
                            imgCheckBox.setBackgroundResource(R.drawable.train_exam_radiobutton_normal);
                            vChild.setBackgroundResource(R.drawable.train_exam_activity_question_option_bg_selector);
                        }
                    }
                }
            } else if (quesInfo.getQuestionType().equals("多选")) {
                if (v.getTag() != null && v.getTag().equals("Selected")) {
                    v.setTag("");
                } else {
                    v.setTag("Selected");
                }
                
                for (int i = 0; i < lyCurrentGroup.getChildCount(); i++) {
                    View vChild = lyCurrentGroup.getChildAt(i);
                    ImageView imgCheckBox = (ImageView) vChild.findViewById(R.id.imgCheckbox);

                    if (vChild.getTag() != null &&
                        vChild.getTag().equals("Selected")) {
                        imgCheckBox.setBackgroundResource(
                            R.drawable.train_exam_checkbox_checked);
                        vChild.setBackgroundResource(R.color.green_D0E8A2);
                        TextView txtOrder = (TextView) vChild.findViewById(R.id.txtOrder);
                        int nOption = txtOrder.getText().charAt(0) - 64;
                        quesInfo.updatetAnswerList(String.valueOf(nOption), i);
                    } else {
                        imgCheckBox.setBackgroundResource(
                            R.drawable.train_exam_checkbox_normal);
                        vChild.setBackgroundResource(
                            R.drawable.train_exam_activity_question_option_bg_selector);
                        quesInfo.updatetAnswerList("", i);
                    }
                }
            } else if (quesInfo.getQuestionType().equals("判断")) {
                // True/false reads the row's text: "√" stores "Y" and any other text stores "N" in
                // slot 0.
                TextView txtAnswer = (TextView) v.findViewById(R.id.txtAnswer);
                
                if (txtAnswer.getText().equals("√"))
                    quesInfo.updatetAnswerList("Y", 0);
                else
                    quesInfo.updatetAnswerList("N", 0);

                for (int i = 0; i < lyCurrentGroup.getChildCount(); i++) {
                    View vChild = lyCurrentGroup.getChildAt(i);
                    ImageView imgCheckBox = (ImageView) vChild.findViewById(R.id.imgCheckbox);
                    
                    if (vChild == v) {
                        imgCheckBox.setBackgroundResource(
                            R.drawable.train_exam_radiobutton_checked);
                        vChild.setBackgroundResource(R.color.green_D0E8A2);
                    } else {
                        imgCheckBox.setBackgroundResource(
                            R.drawable.train_exam_radiobutton_normal);
                        vChild.setBackgroundResource(
                            R.drawable.train_exam_activity_question_option_bg_selector);
                    }
                }
            }
            
            break;
        case R.id.btnHintText:
            // quesInfo is null until the first question has loaded, and the hint request needs its
            // identifier.
            if (quesInfo == null)
                break;

            // A running hint request is cancelled before a new one starts, so only the latest
            // request drives pdLoad and the dialog.
            if (loadTipTask != null &&
                loadTipTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTipTask.cancel(true);
            }
            
            loadTipTask = new LoadTipTask();
            loadTipTask.execute();

            break;
        case R.id.btnVideo:
            if (quesInfo == null)
                break;

            // The two parameter strings differ only in using_yp; the intro screen receives both,
            // plus whether this question's video was already read.
            String sQuesUid = quesInfo.getVideoUid();

            String sParameter = "exam_uid=" + sExamUid +
                                "&ques_uid=" + sQuesUid +
                                "&using_yp=N";
            String sPayParameter = "exam_uid=" + sExamUid +
                                   "&ques_uid=" + sQuesUid +
                                   "&using_yp=Y";

            Intent pxpLecturePlayIntro = new Intent(PXPExamActivity.this,
                                                    PXPLecturePlayIntro.class);
            pxpLecturePlayIntro.putExtra("cmd", "ui_show");
            pxpLecturePlayIntro.putExtra("action", "pxp_lecture_play_intro");
            pxpLecturePlayIntro.putExtra("parameter", sParameter);
            pxpLecturePlayIntro.putExtra("pay_parameter", sPayParameter);
            pxpLecturePlayIntro.putExtra("is_pay", quesInfo.isReadVideo());
            // Request code 88 returns to onActivityResult, which marks the video as read on
            // RESULT_OK.
            this.startActivityForResult(pxpLecturePlayIntro, 88);
            
            break;
        default:
            break;
        };
    }

    /**
     * 获取全角字母 0-9
     * @param tag 选项下标
     * @return String 全角字母表示
     */
    private String getDoubleByte(int tag) {
        // Maps a zero-based option index to a full-width letter: 0 gives "Ａ" and 9 gives "Ｊ".
        // Anything outside 0-9 yields "", and the blank label then shows only its number.
        String[] doubleBytes = { "Ａ", "Ｂ", "Ｃ", "Ｄ", "Ｅ", "Ｆ", "Ｇ", "Ｈ", "Ｉ", "Ｊ" };

        if (tag >= 0 && tag < doubleBytes.length)
            return doubleBytes[tag];
        else
            return "";
    }

    /**
     * 获取提交的结果
     *
     * @return result
     */
    private String getResultStr() {
        // Builds CSV text: a header, then one CRLF-separated row per identifier in
        // questionUidList, holding the identifier, a comma and the answer. Questions are matched
        // by identifier, so a uid without a question still gets a row with an empty answer.
        String sResult = "标识,填写结果,自评分数";

        // Both counts restart at zero, so each submission reflects only the current answers.
        unFinishCount = 0;
        nFinishCount = 0;

        for (String sUid : questionUidList) {
            boolean bHasQuestion = false;

            sResult += "\r\n";

            for (int i = 0; i < infoList.size(); i++) {
                PXPExamQuestionCsvInfo info = infoList.get(i);

                if (info.getQuestionUid().equals(sUid)) {
                    sResult += info.getQuestionUid() + ",";

                    // Multi-blank single choice joins every blank's answer with "|", including
                    // empty ones, and drops the trailing bar: the answers "2", "", "1" give
                    // "2||1".
                    if (info.getQuestionType().equals("单选")) {
                        if (info.getSpacesCount() > 1) {
                            for (int j = 0; j < info.getSpacesCount(); j++) {
                                sResult += info.getAnswerList()[j] + "|";
                            }

                            sResult = sResult.substring(0, sResult.length() - 1);
                        } else {
                            sResult += info.getAnswerList()[0];
                        }
                    } else if (info.getQuestionType().equals("多选")) {
                        // Multiple choice joins only the chosen option numbers: the slots "1", "",
                        // "3" give "1|3". The trailing bar is removed only when one was added;
                        // with no choices the row ends at the comma.
                        for (int j = 0; j < info.getAnswerList().length; j++) {
                            if (!info.getAnswerList()[j].equals(""))
                                sResult += info.getAnswerList()[j] + "|";
                        }

                        if (sResult.endsWith("|")) {
                            sResult = sResult.substring(0, sResult.length() - 1);
                        }
                    } else if (info.getQuestionType().equals("判断")) {
                        sResult += info.getAnswerList()[0];
                    } else {
                        // ASCII commas in free-text answers become full-width "，", so the text
                        // stays a single CSV field.
                        sResult += info.getAnswerText().replace(",", "，");

                    }

                    // A question counts as finished when it has free text or any non-empty answer
                    // slot; otherwise it counts as unfinished.
                    boolean bFinish = false;

                    if (info.getAnswerText().equals("")) {
                        for (int j = 0; j < info.getAnswerList().length; j++) {
                            if (!info.getAnswerList()[j].equals("")) {
                                nFinishCount++;
                                bFinish = true;
                                break;
                            }
                        }
                    } else {
                        nFinishCount++;
                        bFinish = true;
                    }

                    if (!bFinish)
                        unFinishCount++;

                    bHasQuestion = true;

                    // The search stops at the first match, so a repeated identifier in infoList
                    // contributes only its first question.
                    break;
                }
            }

            // 如果不存在标识对应的题目，则添加空记录
            if (!bHasQuestion) {
                sResult += sUid + ",";
            }
        }

        return sResult;
    }

    /**
     * Handles the video intro (request 88) and the submit screen (request 1).
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 88 && resultCode == RESULT_OK) {
            // Marking the video as read makes the next video click pass is_pay as true for this
            // question.
            quesInfo.setReadVideo(true);
        }
        // Request code 1 is the submit screen. Result 1 (uploaded) closes this screen too and
        // passes 1 up to the caller; result 2 goes back to review from the first question.
        if (requestCode == 1) {
            if (resultCode == 1) {
                setResult(1);
                finish();
            }
            if (resultCode == 2) {
                // 返回查看
                nCurrentIndex = 0;
                // Review restarts at question 0; the answers are still stored in infoList, so they
                // reappear.
                loadExamQuestion(nCurrentIndex);
            }
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Routed through the overridden finish, so ActivityUtil deregisters this screen.
     */
    public void onBackPressed() {
        // 返回上一页
        finish();
    }
    
    /**
     * Cancels background work that is still running; a cancelled AsyncTask calls onCancelled
     * instead of onPostExecute. The download is cancelled without interrupt and the hint request
     * with interrupt.
     */
    protected void onDestroy() {
        if (downloadTask != null &&
            downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            downloadTask.cancel(false);
        }
        
        if (loadTipTask != null &&
            loadTipTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTipTask.cancel(true);
        }
        
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        // StatService page timing: the start here pairs with the end in onPause under the same
        // page name.
        StatService.onPageStart(this, "同步课室-做题界面");
        super.onResume();
    };
    
    @Override
    protected void onPause() {
        StatService.onPageEnd(this, "同步课室-做题界面");
        super.onPause();
    };

    /**
     * Removes the screen from ActivityUtil's list, undoing the registration made in onCreate,
     * before finishing.
     */
    public void finish() {
        ActivityUtil.getInstance().delActivity(this);
        super.finish();
    }
    
    /**
     * Downloads the paper CSV and its images in the background. Progress goes to loadingDialog as
     * 20 after the paper and up to 100 across the images, and onPostExecute renders the first
     * question or closes the screen on failure.
     */
    private class DownloadExamTask extends AsyncTask<Object, Object, Boolean> {
        
        protected void onPreExecute() {
            if (!isCancelled()) {
                // Cancelling the dialog only dismisses it; the task keeps running and still
                // renders the paper when it is done.
                loadingDialog = new DialogUtil.DownloadingDialog(PXPExamActivity.this);
                loadingDialog.setMessage("正在下载试题..");
                loadingDialog.show();
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        }

        protected Boolean doInBackground(Object... params) {
            // Request and response are kept in activity fields, so the UI thread can read the
            // response after the task ends.
            paperDownloadRequest = new PXPExamDownloadPaperRequest();
            paperDownloadRequest.setExamUid(sExamUid);
            
            String sResponse = "";

            // An empty service address skips the request; sResponse stays "" and the parse below
            // decides the outcome.
            String sServiceUrl = NetworkUtil.getServiceUrl(PXPExamActivity.this,
                                 paperDownloadRequest.getTransCode(),
                                 "");

            if (!sServiceUrl.equals("")) {
                sResponse = NetworkUtil.getPostResponse(
                            PXPExamActivity.this,
                            sServiceUrl,
                            paperDownloadRequest.toXMLString(PXPExamActivity.this));

                // 判断请求是否需要重定向
                BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);

                // A redirect address is saved through NetworkUtil.setServiceUrl for later
                // requests, and the same request is sent once more to it; a second redirect is not
                // followed.
                if (baseRresponse != null &&
                    !baseRresponse.getRedirectUrl().equals("")) {
                    sServiceUrl = baseRresponse.getRedirectUrl();

                    NetworkUtil.setServiceUrl(PXPExamActivity.this,
                                           paperDownloadRequest.getTransCode(),
                                           "",
                                           sServiceUrl);

                    sResponse = NetworkUtil.getPostResponse(
                                PXPExamActivity.this,
                                sServiceUrl,
                                paperDownloadRequest.toXMLString(PXPExamActivity.this));
                }
            }

            boolean bDownloadResult = false;

            paperDownloadResponse = XMLHandlerUtil.getPXPExamDownloadPaperResponse(sResponse);

            if (paperDownloadResponse != null &&
                !paperDownloadResponse.getPaperCsvUrl().equals("")) {
                String sUrl = paperDownloadResponse.getPaperCsvUrl();
                // The paper is saved under a random UUID name in the image temp folder, and
                // sExamPaperPath is where the parser reads it.
                String sExamPaperName = UUID.randomUUID().toString() + ".csv";
                String sPath = ConstantUtil.getImageTempSavePath(PXPExamActivity.this);
                sExamPaperPath = sPath + sExamPaperName;
                
                bDownloadResult = NetworkUtil.downloadFile(PXPExamActivity.this, sUrl,
                                             sPath, sExamPaperName);
            }

            if (bDownloadResult) {
                // The paper is done, so progress jumps to 20 before the image stage.
                publishProgress(20);

                // 读取试题列表
                questionUidList = new ArrayList<String>();
                
                // The reader fills questionUidList as a side effect while returning the question
                // list.
                infoList = NorbemexFileUtil.readPXPExamQuestionCsvInfo(sExamPaperPath,
                                                    questionUidList);
                
                int mediaCount = 0;
                ArrayList<String> mediaFileUrlList = new ArrayList<String>();
                
                // Collects image URLs: every non-empty question media file is added, but a parent
                // media file only when it is not already listed, so questions sharing a stem share
                // one download. mediaCount always equals the list size.
                for (PXPExamQuestionCsvInfo info : infoList) {
                    if (!info.getMediaFile().equals("")) {
                        mediaCount++;
                        mediaFileUrlList.add(info.getMediaFile());
                    }
                    
                    if (!info.getParentMediaFile().equals("") &&
                        !mediaFileUrlList.contains(info.getParentMediaFile())) {
                        mediaCount++;
                        mediaFileUrlList.add(info.getParentMediaFile());
                    }
                }
                
                // 下载依赖图片
                if (mediaCount > 0) {
                    // Progress across the images is (i+1)*80/mediaCount + 20. With 4 images the
                    // steps are 40, 60, 80, 100; with 3 they are 46, 73, 100 after integer
                    // division.
                    for (int i = 0; i < mediaCount; i++) {
                        publishProgress("下载图片(" + (i + 1) + "/" + mediaCount + ")");

                        String url = mediaFileUrlList.get(i);
                        
                        // 从缓存数据库获取缓存路径
                        String sCachePath = SQLiteDBUtil.getInstance(PXPExamActivity.this)
                                .getImageCachePath(url);
                        
                        // An image already in the cache database whose file still exists is
                        // skipped, but it still advances the progress.
                        if (!sCachePath.equals("") &&
                            NorbemexFileUtil.fileIsExists(sCachePath)) {
                            // 如果文件已缓存，则重新计算进度
                            int nProgress = (i + 1) * 80 / mediaCount + 20;

                            publishProgress(nProgress);

                            continue;
                        }

                        // 重新命名下载的图片文件
                        String sFileName = "image_" + UUID.randomUUID().toString() + 
                                           "." + NorbemexFileUtil.getExtensionName(url);
                        
                        // 生成缓存路径
                        sCachePath = ConstantUtil.getImageCachePath(PXPExamActivity.this) + sFileName;

                        // 下载文件最多重试3次，如果失败，取消整个下载过程
                        int nTotalCount = 1;
                        
                        // Up to three attempts per image: nTotalCount goes 1, 2, 3, and the loop
                        // ends after the third failure.
                        while (nTotalCount <= 3) {
                            bDownloadResult = NetworkUtil.downloadFile(PXPExamActivity.this,
                                                         url, ConstantUtil.getImageCachePath(PXPExamActivity.this),
                                                         sFileName);
                            
                            if (bDownloadResult)
                                break;
                            
                            nTotalCount++;
                        }
                        
                        // One image failing three times stops the whole loop and the task returns
                        // false, so onPostExecute reports failure and closes the screen.
                        if (!bDownloadResult) {
                            break;
                        } else {
                            // 重新计算进度
                            int nProgress = (i + 1) * 80 / mediaCount + 20;

                            // Progress is published, then the URL is recorded against its cache
                            // path, so loadExamQuestion finds the file through getImageCachePath.
                            publishProgress(nProgress);

                            // 将文件缓存信息添加到缓存数据库
                            SQLiteDBUtil.getInstance(PXPExamActivity.this).addImageCache(url, sCachePath, null);
                        }
                    }
                }
            }

            // Returns the result of the most recent download, which is the paper's when there were
            // no images or every image was already cached.
            return bDownloadResult;
        }

        protected void onProgressUpdate(Object... values) {
            // A single String value sets the dialog text and a single Integer sets its progress;
            // values of any other shape are ignored.
            if (!isCancelled() && values.length == 1) {
                if (values[0] instanceof String) {
                    loadingDialog.setMessage(values[0].toString());
                } else if (values[0] instanceof Integer) {
                    loadingDialog.setProgress(Integer.parseInt(values[0].toString()));
                }
            }
        }
        
        /**
         * Runs on the UI thread: shows any pop message, closes the dialog, then either renders
         * question 0 or reports failure and finishes.
         */
        protected void onPostExecute(Boolean result) {
            if (!isCancelled()) {
                if (paperDownloadResponse != null && 
                    !paperDownloadResponse.getPopMsg().equals("")) {
                    Toast.makeText(PXPExamActivity.this, paperDownloadResponse.getPopMsg(),
                                   Toast.LENGTH_SHORT).show();
                }
                
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

                if (result) {
                    Toast.makeText(PXPExamActivity.this, 
                                   "下载试题成功，开始测试。", 
                                   Toast.LENGTH_SHORT).show();

                    nCurrentIndex = 0;
                    
                    // Disables the hint button up front when no chances remain; loadExamQuestion
                    // then applies the per-question rule when it runs.
                    if (paperDownloadResponse.getLeftPxpHintChanceCount().equals("0"))
                        btnHintText.setEnabled(false);
                    
                    // An empty paper leaves the screen blank with quesInfo null.
                    if (infoList.size() > 0) {
                        loadExamQuestion(nCurrentIndex);
                    }
                } else {
                    Toast.makeText(PXPExamActivity.this, 
                                   "下载试题失败，请稍后再试。", 
                                   Toast.LENGTH_SHORT).show();
                    
                    finish();
                }
            }
        }
        
        protected void onCancelled() {
            // Dismisses the dialog on cancellation, because onPostExecute does not run then.
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }
    
    /**
     * Fetches the hint for quesInfo as a set of CSV files (a general file, an attribute file and
     * one or more data files), reusing a cached set while its files are still on disk, then shows
     * the hint text from the attribute file.
     */
    private class LoadTipTask extends AsyncTask<Object, Object, Boolean> {
        // 接口对象
        private UIShowRequest request;
        private UIShowResponse response;
        // 接口参数
        private String sCommand;
        private String sAction;
        private String sParameter;
        // 是否缓存
        private boolean bCacheFile;
        // 缓存时长
        private int nCacheDuration;
        // 动画
        private AnimationDrawable adLoading;
        
        // 下载的文件路径
        private boolean bDownloadResult = false;
        /**
         * Paths of the CSV set; the data path joins several files with "|".
         */
        private String sGeneralPath = "";
        private String sTemplateAttrPath = "";
        private String sTemplateDataPath = "";

        // 标准3CSV文件解析对象ArrayList数组
        private ArrayList<GeneralCsvInfo> generalList;
        private ArrayList<TemplateAttrCsvInfo> templateAttrList;

        protected void onPreExecute() {
            // The request is built on the UI thread from the current question, so the hint belongs
            // to the question on screen when the button was pressed.
            request = new UIShowRequest();
            
            sCommand = "ui_show";
            sAction = "pxp_hint_view";
            sParameter = "exam_uid=" + sExamUid + "&ques_uid=" + quesInfo.getQuestionUid();
            
            if (!isCancelled()) {
                // The dialog is cancelable; cancelling it cancels this task without interrupt, and
                // onCancelled then dismisses the dialog.
                pdLoad = ProgressDialog.show(PXPExamActivity.this,
                                             "",
                                             "正在提交请求..",
                                             true,
                                             true);
                pdLoad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (loadTipTask != null &&
                            loadTipTask.getStatus() == AsyncTask.Status.RUNNING) {
                            loadTipTask.cancel(false);
                        }
                    }
                });
            }
        }
        
        protected Boolean doInBackground(Object... params) {
            // There are three paths. Uncached requests are sent; cached ones with all files
            // present are reused with bCacheFile true; cached ones with a missing file are dropped
            // from the cache and sent again.
            bCacheFile = false;
            bDownloadResult = false;
            
            request.setCommand(sCommand);
            request.setAction(sAction);
            request.setParameter(sParameter);

            // 检查请求是否已经被缓存过
            if (!SQLiteDBUtil.getInstance(PXPExamActivity.this).requestAlreadyCache(request, false, true)) {
                // 不存在，提交新请求
                String sResponse = "";

                String sServiceUrl = NetworkUtil.getServiceUrl(PXPExamActivity.this,
                                     request.getTransCode(),
                                     request.getAction());

                if (!sServiceUrl.equals("")) {
                    sResponse = NetworkUtil.getPostResponse(
                                PXPExamActivity.this,
                                sServiceUrl,
                                request.toXMLString(PXPExamActivity.this));

                    // 判断请求是否需要重定向
                    BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);

                    if (baseRresponse != null &&
                        !baseRresponse.getRedirectUrl().equals("")) {
                        sServiceUrl = baseRresponse.getRedirectUrl();

                        NetworkUtil.setServiceUrl(PXPExamActivity.this,
                                               request.getTransCode(),
                                               request.getAction(),
                                               sServiceUrl);

                        sResponse = NetworkUtil.getPostResponse(
                                    PXPExamActivity.this,
                                    sServiceUrl,
                                    request.toXMLString(PXPExamActivity.this));
                    }
                }

                // Checked after the network call, so a cancelled task stops before parsing and
                // downloading.
                if (isCancelled())
                    return false;
                
                // 读取的接口返回
                response = XMLHandlerUtil.getUIShowResponse(sResponse);
                
                // A non-empty general CSV address counts as success from the service, and only
                // then are the files downloaded.
                if (response != null && !response.getGeneralCsv().equals("")) {
                    // 接口请求成功，下载文件
                    bDownloadResult = downloadCsvFile();
                }
            } else {
                if (isCancelled())
                    return false;
                
                // 请求已存在，获取3CSV文件路径
                sGeneralPath = SQLiteDBUtil.getInstance(PXPExamActivity.this)
                               .getGeneralPath(request);
                sTemplateAttrPath = SQLiteDBUtil.getInstance(PXPExamActivity.this)
                               .getTemplateAttrPath(request);
                sTemplateDataPath = SQLiteDBUtil.getInstance(PXPExamActivity.this)
                               .getTemplateDataPath(request);

                // All parts must exist: the general file, the attribute file and every
                // "|"-separated data file; an empty data path fails the check.
                if (NorbemexFileUtil.fileIsExists(sGeneralPath) &&
                    NorbemexFileUtil.fileIsExists(sTemplateAttrPath) &&
                    !sTemplateDataPath.equals("") &&
                    NorbemexFileUtil.fileListIsExists(
                    sTemplateDataPath.split("\\|"))) {
                    // 3CSV文件均存在，则不需要重新下载文件
                    bDownloadResult = true;
                    bCacheFile = true;
                } else {
                    // 缺失CSV文件，重新提交新请求
                    SQLiteDBUtil.getInstance(PXPExamActivity.this).delRequestCache(request);

                    String sResponse = "";

                    String sServiceUrl = NetworkUtil.getServiceUrl(PXPExamActivity.this,
                                         request.getTransCode(),
                                         request.getAction());

                    if (!sServiceUrl.equals("")) {
                        sResponse = NetworkUtil.getPostResponse(
                                    PXPExamActivity.this,
                                    sServiceUrl,
                                    request.toXMLString(PXPExamActivity.this));

                        // 判断请求是否需要重定向
                        BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);

                        if (baseRresponse != null &&
                            !baseRresponse.getRedirectUrl().equals("")) {
                            sServiceUrl = baseRresponse.getRedirectUrl();

                            NetworkUtil.setServiceUrl(PXPExamActivity.this,
                                                   request.getTransCode(),
                                                   request.getAction(),
                                                   sServiceUrl);

                            sResponse = NetworkUtil.getPostResponse(
                                        PXPExamActivity.this,
                                        sServiceUrl,
                                        request.toXMLString(PXPExamActivity.this));
                        }
                    }

                    if (isCancelled())
                        return false;
                    
                    // 读取的接口返回
                    response = XMLHandlerUtil.getUIShowResponse(sResponse);
                    
                    if (response != null && !response.getGeneralCsv().equals("")) {
                        // 接口请求成功，下载文件
                        bDownloadResult = downloadCsvFile();
                    }
                }
            }

            if (isCancelled())
                return false;

            // Both lists are parsed here in the background, so onPostExecute can use them
            // directly.
            if (bDownloadResult) {
                // 读取General.csv文件
                generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
                // 读取Template_attribute.csv文件
                templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
                // 拆分Template_data.csv文件路径
                String[] sNewCsv = sTemplateDataPath.split("\\|");
            }

            return bDownloadResult;
        }

        /**
         * An error code in the response takes precedence over the result; the hint is shown only
         * for a successful response without an error code.
         */
        protected void onPostExecute(Boolean result) {
            if (!isCancelled()) {
                if (response != null && !response.getPopMsg().equals("")) {
                    Toast.makeText(PXPExamActivity.this, response.getPopMsg(), Toast.LENGTH_SHORT)
                         .show();
                }

                if (pdLoad != null && pdLoad.isShowing()) {
                    pdLoad.dismiss();
                }

                if (response != null && !response.getErrorCode().equals("")) {
                    Toast.makeText(PXPExamActivity.this, response.getErrorString(),
                                   Toast.LENGTH_SHORT).show();
                } else if (result) {
                    loadGeneralInfo();
                    loadTemplateAttrInfo();
                } else {
                    Toast.makeText(PXPExamActivity.this, "网络连接异常，请稍后再试。", 
                                   Toast.LENGTH_SHORT).show();
                }
            }
        }
        
        protected void onCancelled() {
            // onPostExecute does not run after cancellation, so the progress dialog is closed
            // here.
            if (pdLoad != null && pdLoad.isShowing())
                pdLoad.dismiss();
        }
        
        /**
         * 下载3CSV文件
         * @return boolean
         */
        private boolean downloadCsvFile() {
            // All files of one set share a UUID, and data files are numbered from 1: two data URLs
            // give template_data_<uuid>1.csv and template_data_<uuid>2.csv, joined as
            // "path1|path2".
            String sUID = UUID.randomUUID().toString();
            String sGeneralFileName =  "general_" + sUID + ".csv";
            String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";

            sGeneralPath = ConstantUtil.getUiShowCsvCachePath(PXPExamActivity.this)
                           + sGeneralFileName;
            sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(PXPExamActivity.this)
                               + sTemplateAttrFileName;
            sTemplateDataPath = "";

            String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];

            for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
                sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
                sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(PXPExamActivity.this)
                                     + sTemplateDataFileNames[i];
                if (i < response.getTemplateDataCsvList().size() - 1)
                    sTemplateDataPath += "|";
            }

            boolean bTemplateDataResult = true;

            // The general and attribute downloads run regardless of each other, while the data
            // loop stops at its first failure.
            boolean bGeneralResult = NetworkUtil.downloadFile(PXPExamActivity.this,
                                    response.getGeneralCsv(),
                                    ConstantUtil.getUiShowCsvCachePath(PXPExamActivity.this),
                                    sGeneralFileName);
            boolean bTemplateAttrResult = NetworkUtil.downloadFile(PXPExamActivity.this,
                                   response.getTemplateAttrCsv(),
                                   ConstantUtil.getUiShowCsvCachePath(PXPExamActivity.this),
                                   sTemplateAttrFileName);

            for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
                if (!NetworkUtil.downloadFile(PXPExamActivity.this,
                    (String) response.getTemplateDataCsvList().get(i),
                    ConstantUtil.getUiShowCsvCachePath(PXPExamActivity.this),
                    sTemplateDataFileNames[i])) {
                    bTemplateDataResult = false;
                    break;
                }
            }
            
            // 向缓存数据库添加本次信息
            SQLiteDBUtil.getInstance(PXPExamActivity.this)
                        .addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath,
                        sTemplateDataPath, DateTimeUtil.getNowTime(),
                        nCacheDuration);
            
            // Success needs all three parts; the set was already recorded with addRequestTemp,
            // whatever the outcome.
            return bGeneralResult && bTemplateAttrResult &&
                   bTemplateDataResult ;
        }
        
        /**
         * 加载通用信息
         */
        private void loadGeneralInfo() {
            // Reads the cache duration and its unit from the general list; the duration defaults
            // to 1209600 seconds.
            String sCacheDuration = "";
            String sDurationUnit = "";
            
            // 缓存时长默认为2周
            nCacheDuration = 1209600;
            
            // 获取通用信息
            for (int i = 0; i < generalList.size(); i++) {
                GeneralCsvInfo info = generalList.get(i);

                if (info.getKey().equals("缓存时长")) {
                    sCacheDuration = info.getValue();
                } else if (info.getKey().equals("时长单位")) {
                    sDurationUnit = info.getValue();
                }
            }
            
            // Only a freshly fetched set that has a duration is cached, since bCacheFile is false
            // only then. A value in days becomes seconds: "3" with unit "天" gives 3*86400 =
            // 259200. Any other unit leaves the number as it is.
            if (!sCacheDuration.equals("") && !bCacheFile) {
                nCacheDuration = Integer.parseInt(sCacheDuration);
                
                if (sDurationUnit.equals("天"))
                    nCacheDuration = nCacheDuration * 24 * 60 * 60;
                
                // Setting bCacheFile marks the set as cached, so this step cannot run twice in the
                // same task.
                bCacheFile = true;
                
                // 如果请求是新提交的，添加到缓存数据库中
                SQLiteDBUtil.getInstance(PXPExamActivity.this).cacheRequestTemp(request, nCacheDuration);
            }
        }
        
        /**
         * 加载文字属性信息
         */
        private void loadTemplateAttrInfo() {
            // 获取文字属性信息
            for (int i = 0; i < templateAttrList.size(); i++) {
                // Every "提示文字" entry sets the dialog message and shows the dialog, so with several
                // entries the last message is the one that remains.
                TemplateAttrCsvInfo info = templateAttrList.get(i);
                
                if (info.getKey().equals("提示文字")) {
                    tipDialog.setMessage(info.getValue());
                    tipDialog.show();
                }
            }
        }
    }
}
