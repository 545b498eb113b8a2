/*
 * Shows one wrong-answer-book entry built from server-supplied CSV files, and lets the user remove
 * that entry. onCreate copies the cmd, action and parameter extras into a UIShowRequest, which
 * keys every cache lookup. showCacheContent renders any cached CSVs at once, then always starts
 * LoadingTask. That task fetches a fresh response, downloads its CSVs, records them in SQLite and
 * renders again. Rendering runs loadGeneralInfo, loadTemplateAttrInfo and loadDetailInfo in that
 * order, reading the list and path fields the background task writes. The remove button runs
 * TxtRemoveWabookTask, which finishes the activity with result 1 on success.
 */
package com.norbemex.wisdom.study.learning.txt.train;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.info.TrainAnswerDetailCsvInfo;
import com.norbemex.wisdom.study.message.request.TxtWabookRemoveRequest;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.TxtWabookRemoveResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;
import com.norbemex.wisdom.study.widget.ImageDownloader.OnDownloadCompleteListener;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Implements OnClickListener for its three buttons. It also implements OnDownloadCompleteListener
 * so that images not ready during rendering can be filled in later.
 */
public class TxtWabookDetailActivity extends Activity implements
        OnClickListener, OnDownloadCompleteListener {
    // CSV文件
    private ArrayList<GeneralCsvInfo> generalList;
    /**
     * These fields hold parsed rows of the template-attribute CSV and of only the first
     * template-data CSV. They are written by showCacheContent or LoadingTask.doInBackground and
     * read on the UI thread by the load methods.
     */
    private ArrayList<TemplateAttrCsvInfo> templateAttrList;
    private ArrayList<TrainAnswerDetailCsvInfo> detailInfoList;
    /**
     * Set by doInBackground. It is true only when every CSV download succeeded or all cached files
     * were found, and it alone decides whether the lists are re-read.
     */
    private boolean bDownloadResult = false;
    /**
     * Local CSV paths, taken from the SQLite cache or set by downloadCsvFile. sTemplateDataPath
     * can hold several paths joined by '|'.
     */
    private String sGeneralPath = "";
    private String sTemplateAttrPath = "";
    private String sTemplateDataPath = "";

    // 网络请求
    private UIShowRequest request;
    /**
     * Parsed server reply. onPostExecute checks it for null before reading its pop message.
     */
    private UIShowResponse response;
    /**
     * These intent extras are copied into the request again at the start of every LoadingTask run.
     */
    private String sCommand;
    private String sAction;
    private String sParameter;

    // 缓存设置
    private int nCacheDuration;
    /**
     * While true, loadGeneralInfo skips cacheRequestTemp. doInBackground resets it to false and
     * sets it true when cached files are reused.
     */
    private boolean bCacheFile;

    // 图片加载
    private ImageDownloader imageDownloader;
    /**
     * Starts at 640 but is recomputed from the screen width in loadDetailInfo before any image is
     * sized.
     */
    private int nImgMaxWidth = 640;

    // 内容边距
    int nPadding = 8;

    // 移出错题本
    private String sWabookUid = "";
    private Button btnWabookRemove;
    private TxtRemoveWabookTask txtRemoveWabookTask;
    /**
     * Progress dialog of the remove task. The cancel listener sets it to null, and onPostExecute
     * dismisses it only while it is still set.
     */
    private ProgressDialog pd;

    // 界面控件
    private LinearLayout lyBackgound;
    private ImageButton btnBack;
    private ImageButton btnRefresh;
    private TextView txtTitle;
    private LinearLayout lyMainContent;
    private LinearLayout lyContent;
    /**
     * Current load task. Refresh and onDestroy cancel it if it is running.
     */
    private LoadingTask loadingTask;

    // Loading动画
    private AnimationDrawable adLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 添加Activity集合
        ActivityUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txt_wabook_detail_activity);
        btnWabookRemove = (Button) findViewById(R.id.btnWabookRemove);
        btnWabookRemove.setOnClickListener(this);

        lyMainContent = (LinearLayout) findViewById(R.id.lyMainContent);

        // 初始化图片加载
        imageDownloader = new ImageDownloader(this);
        imageDownloader.setOnDownloadCompleteListener(this);

        lyBackgound = (LinearLayout) findViewById(R.id.lyBackgound);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        lyContent = (LinearLayout) findViewById(R.id.lyContent);

        // 加载Intent参数
        sCommand = getIntent().getStringExtra("cmd");
        sAction = getIntent().getStringExtra("action");
        sParameter = getIntent().getStringExtra("parameter");

        // 从参数中取出错题本UID
        String[] strs = sParameter.split("=");
        if (strs.length == 2) {
            sWabookUid = strs[1];
        }

        // 加载基本请求信息
        request = new UIShowRequest();
        request.setCommand(sCommand);
        request.setAction(sAction);
        request.setParameter(sParameter);

        // 显示缓存数据
        showCacheContent();
    }

    /**
     * 显示缓存数据
     */
    private void showCacheContent() {
        // 判断请求是否已经缓存
        if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false,
                false)) {
            // 已缓存
            // 读取通用配置标题缓存路径
            sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(
                    request);
            // 读取模板属性标题缓存路径
            sTemplateAttrPath = SQLiteDBUtil.getInstance(this)
                    .getTemplateAttrPath(request);
            // 读取详细内容缓存路径
            sTemplateDataPath = SQLiteDBUtil.getInstance(this)
                    .getTemplateDataPath(request);

            // 文件是否都存在
            if (NorbemexFileUtil.fileIsExists(sGeneralPath)
                    && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
                    && !sTemplateDataPath.equals("")
                    && NorbemexFileUtil.fileListIsExists(sTemplateDataPath
                            .split("\\|"))) {
                // 读取CSV
                generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
                // Parsing happens only when the general file, the attribute file and every
                // '|'-separated template-data path exist. The data path must also be non-empty.
                templateAttrList = NorbemexFileUtil
                        .readTemplateAttrCsv(sTemplateAttrPath);
                // Only the first '|'-separated template-data path is parsed, so "a.csv|b.csv"
                // loads just a.csv.
                if (sTemplateDataPath.split("\\|").length > 0) {
                    detailInfoList = NorbemexFileUtil
                            .readTrainAnswerDetailCsvInfo(sTemplateDataPath
                                    .split("\\|")[0]);
                }

                // Cached content is rendered at once, so the page is filled while LoadingTask
                // below fetches fresh data.
                loadGeneralInfo();
                loadTemplateAttrInfo();
                loadDetailInfo();
            }
        }

        // 默认加载请求
        loadingTask = new LoadingTask();
        loadingTask.execute();
    }

    /**
     * 下载Csv文件
     * 
     * @return 下载是否成功
     */
    private boolean downloadCsvFile() {
        // 生成本地CSV文件名
        String sUID = UUID.randomUUID().toString();
        // All files of one download share this UUID, which is also passed to addRequestTemp.
        String sGeneralFileName = "general_" + sUID + ".csv";
        String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
        sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)
                + sGeneralFileName;
        sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)
                + sTemplateAttrFileName;

        // Builds one path per template-data URL, joined by '|' with no trailing separator. With
        // two URLs it gives dir/template_data_<uid>1.csv|dir/template_data_<uid>2.csv, the index
        // appended straight after the UUID. An empty list leaves it empty.
        sTemplateDataPath = "";
        String[] sTemplateDataFileNames = new String[response
                .getTemplateDataCsvList().size()];
        for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
            sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
                    + ".csv";
            sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this)
                    + sTemplateDataFileNames[i];
            if (i < response.getTemplateDataCsvList().size() - 1) {
                sTemplateDataPath += "|";
            }
        }

        boolean bGeneralResult = true;
        boolean bTemplateAttrResult = true;
        boolean bTemplateDataResult = true;

        // 下载通用配置标题文件
        bGeneralResult = NetworkUtil.downloadFile(this,
                response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this),
                sGeneralFileName);

        // 下载模板属性标题文件
        bTemplateAttrResult = NetworkUtil.downloadFile(this,
                response.getTemplateAttrCsv(),
                ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
        // Stops at the first failed template-data download, so files after it are not fetched.
        for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
            bTemplateDataResult = NetworkUtil.downloadFile(this, (String) response
                    .getTemplateDataCsvList().get(i),
                    ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i]);
            if (!bTemplateDataResult) {
                break;
            }
        }

        // 写入请求缓存数据
        SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request,
                sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
                DateTimeUtil.getNowTime(), nCacheDuration);
        // The cache row above is written before these results are checked, so it is recorded even
        // when a download failed. The caller parses files only when all three results are true.
        return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
    }

    /**
     * 加载通用配置信息
     */
    private void loadGeneralInfo() {
        // Default cache time is 14 days in seconds, 1209600. It applies when the general CSV has
        // no cache-duration row or bCacheFile is set. downloadCsvFile runs before this, so
        // addRequestTemp gets the value left by the previous render, or 0 before any.
        nCacheDuration = 14 * 24 * 60 * 60;
        String sCacheDuration = "";
        String sDurationUnit = "";
        // Rows are matched by key: 缓存时长 is the duration and 时长单位 its unit. A later duplicate key
        // overwrites an earlier one.
        for (int i = 0; i < generalList.size(); i++) {
            GeneralCsvInfo info = generalList.get(i);
            if (info.getKey().equals("缓存时长")) {
                sCacheDuration = info.getValue();
            } else if (info.getKey().equals("时长单位")) {
                sDurationUnit = info.getValue();
            }
        }
        // A value "3" with unit 天 (day) gives 3 * 86400 = 259200 seconds. Any other unit leaves
        // the number as given.
        if (!sCacheDuration.equals("") && !bCacheFile) {
            nCacheDuration = Integer.parseInt(sCacheDuration);
            if (sDurationUnit.equals("天")) {
                nCacheDuration *= 24 * 60 * 60;
            }
            // 缓存相关请求
            bCacheFile = true;
            SQLiteDBUtil.getInstance(this).cacheRequestTemp(request,
                    nCacheDuration);
        }
    }

    /**
     * 加载模板属性信息
     */
    private void loadTemplateAttrInfo() {
        // Every row keyed 标题 (title) sets the title text, so the last such row wins.
        for (int i = 0; i < templateAttrList.size(); i++) {
            TemplateAttrCsvInfo info = templateAttrList.get(i);
            if (info.getKey().equals("标题")) {
                txtTitle.setText(info.getValue());
            }
        }
    }

    /**
     * 加载详细信息
     */
    private void loadDetailInfo() {
        // Clears the previous views so the cached render and the later fresh render do not stack.
        lyContent.removeAllViews();
        nPadding = NorbemexAppUtil.dpTopx(this, 8);
        // Example: if dpTopx turns 8 into 16 and the screen is 720 px wide, nImgMaxWidth is 720 -
        // 32 = 688.
        nImgMaxWidth = DeviceUtil.getScreenWidth(this) - nPadding * 2;
        for (int i = 0; i < detailInfoList.size(); i++) {
            TrainAnswerDetailCsvInfo info = detailInfoList.get(i);
            // The first row's bar colour also colours the whole page background. Colours are
            // stored as hex digits without '#'.
            if (i == 0) {
                lyBackgound.setBackgroundColor(Color.parseColor("#"
                        + info.getBarColor()));
            }

            // 文本
            TextView txtBar = new TextView(this);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            txtBar.setLayoutParams(lp);
            txtBar.setPadding(nPadding, nPadding, nPadding, nPadding);
            txtBar.setBackgroundColor(Color.parseColor("#" + info.getBarColor()));
            txtBar.setTextColor(Color.parseColor("#" + info.getFontColor()));
            txtBar.setTextSize(18);
            // Text is turned into HTML: carriage returns are dropped and newlines become <br>.
            // Each pair of spaces becomes two full-width spaces, and the [%blank%] marker becomes
            // a green underlined gap.
            txtBar.setText(Html.fromHtml(info.getBarText()
                    .replace("\r", "")
                    .replace("\n", "<br>")
                    .replace("  ", "　　")
                    .replace("[%blank%]",
                            "<font color='green'><u>　　　</u></font>")));
            lyContent.addView(txtBar);

            // 图片
            if (!info.getImgUrl().equals("")) {
                // A null drawable means the image is not available yet. The view is then hidden
                // and tagged with its URL so onDownloadComplete can find it.
                Drawable drawable = imageDownloader.getImageDrawable(info
                        .getImgUrl());

                LinearLayout lyImgBar = new LinearLayout(this);
                lyImgBar.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                ImageView imgBar = new ImageView(this);
                imgBar.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                lyImgBar.setBackgroundColor(Color.parseColor("#"
                        + info.getBarColor()));
                lyImgBar.setPadding(nPadding, nPadding, nPadding, nPadding);
                if (drawable != null) {
                    int nHeight = NorbemexAppUtil.dpTopx(this,
                            drawable.getIntrinsicHeight());
                    int nWidth = NorbemexAppUtil.dpTopx(this,
                            drawable.getIntrinsicWidth());

                    LayoutParams lpImageView = imgBar.getLayoutParams();
                    // Images narrower than both 640 and the maximum are scaled by
                    // nImgMaxWidth/640; others fill the maximum. Height keeps the aspect ratio.
                    // With nImgMaxWidth 688 and a 320x160 result, width is 688*320/640 = 344 and
                    // height is 344*160/320 = 172.
                    if (nWidth < 640 && nWidth < nImgMaxWidth) {
                        lpImageView.width = nImgMaxWidth * nWidth / 640;
                        lpImageView.height = lpImageView.width * nHeight
                                / nWidth;
                    } else {
                        lpImageView.width = nImgMaxWidth;
                        lpImageView.height = lpImageView.width * nHeight
                                / nWidth;
                    }
                    imgBar.setLayoutParams(lpImageView);
                    imgBar.setImageDrawable(drawable);
                    lyImgBar.addView(imgBar);
                } else {
                    imgBar.setTag(info.getImgUrl());
                    imgBar.setVisibility(View.GONE);
                    lyImgBar.addView(imgBar);
                }

                lyContent.addView(lyImgBar);
            }
        }
        // The content block is made visible only once a render has run.
        lyMainContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownloadComplete(String url, Drawable drawable) {
        // Only an ImageView in lyContent tagged with this URL is updated; a URL with no waiting
        // view is ignored. Sizing repeats the rule in loadDetailInfo.
        View view = lyContent.findViewWithTag(url);
        if (view != null) {
            ImageView imgBar = (ImageView) view;
            LayoutParams lpImageView = imgBar.getLayoutParams();
            int nHeight = NorbemexAppUtil.dpTopx(this,
                    drawable.getIntrinsicHeight());
            int nWidth = NorbemexAppUtil.dpTopx(this,
                    drawable.getIntrinsicWidth());

            if (nWidth < 640 && nWidth < nImgMaxWidth) {
                lpImageView.width = nImgMaxWidth * nWidth / 640;
                lpImageView.height = lpImageView.width * nHeight / nWidth;
            } else {
                lpImageView.width = nImgMaxWidth;
                lpImageView.height = lpImageView.width * nHeight / nWidth;
            }

            imgBar.setLayoutParams(lpImageView);
            imgBar.setImageDrawable(drawable);
            imgBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnBack:
            finish();
            break;
        case R.id.btnRefresh:
            // 刷新当前内容
            SQLiteDBUtil.getInstance(this).delRequestCache(request);
            if (loadingTask != null
                    && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
                // The old task is cancelled without interrupting its thread. Its isCancelled
                // checks keep it from parsing or rendering.
                loadingTask.cancel(false);
            }
            loadingTask = new LoadingTask();
            loadingTask.execute();
            break;
        case R.id.btnWabookRemove: // 移除错题本
            if (txtRemoveWabookTask != null
                    && txtRemoveWabookTask.getStatus() == AsyncTask.Status.RUNNING) {
                // The remove task is cancelled with interruption before a new one starts.
                txtRemoveWabookTask.cancel(true);
            }
            txtRemoveWabookTask = new TxtRemoveWabookTask();
            txtRemoveWabookTask.execute();
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the back button, so it goes through finish and its ActivityUtil
        // cleanup.
        btnBack.performClick();
    }

    @Override
    protected void onDestroy() {
        // Running tasks are cancelled so their results are not applied after destruction. The load
        // task stops only through its isCancelled checks.
        if (loadingTask != null
                && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(false);
        }
        if (txtRemoveWabookTask != null
                && txtRemoveWabookTask.getStatus() == AsyncTask.Status.RUNNING) {
            txtRemoveWabookTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page timing starts here and ends in onPause under the same page name, the
        // wrong-answer book detail page.
        StatService.onPageStart(this, "错题本-错题本详情");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "错题本-错题本详情");
    }

    @Override
    public void finish() {
        // 删除Activity集合
        ActivityUtil.getInstance().delActivity(this);
        super.finish();
    }

    /**
     * 异步加载任务
     */
    private class LoadingTask extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected void onPreExecute() {
            // Swaps the refresh icon for a loading animation and disables the button so it cannot
            // start another load. onPostExecute or onCancelled restores it.
            if (!isCancelled()) {
                // 显示Loading动画
                btnRefresh.setEnabled(false);
                btnRefresh.setBackgroundDrawable(getResources().getDrawable(
                        R.anim.small_load_anim));
                btnRefresh.setImageDrawable(null);
                // The background set just above is read back as an AnimationDrawable, so the
                // small_load_anim resource has to be an animation list.
                adLoading = (AnimationDrawable) btnRefresh.getBackground();
                adLoading.start();
            }
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // Flags are reset each run so an earlier run's result does not carry into this one.
            bCacheFile = false;
            bDownloadResult = false;

            // 加载请求信息
            request.setCommand(sCommand);
            request.setAction(sAction);
            request.setParameter(sParameter);

            // 判断请求是否已经缓存
            if (!SQLiteDBUtil.getInstance(TxtWabookDetailActivity.this)
                    .requestAlreadyCache(request, false, true)) {
                // 未缓存，请求初始化
                String sResponse = "";
                String sServiceUrl = NetworkUtil.getServiceUrl(
                        TxtWabookDetailActivity.this, request.getTransCode(),
                        request.getAction());
                // An empty service URL skips the network. sResponse then stays empty and is still
                // handed to the parser below.
                if (!sServiceUrl.equals("")) {
                    sResponse = NetworkUtil.getPostResponse(
                            TxtWabookDetailActivity.this, sServiceUrl,
                            request.toXMLString(TxtWabookDetailActivity.this));

                    // 重新请求
                    BaseResponse baseRresponse = XMLHandlerUtil
                            .getBaseResponse(sResponse);
                    if (baseRresponse != null
                            && !baseRresponse.getRedirectUrl().equals("")) {
                        sServiceUrl = baseRresponse.getRedirectUrl();
                        NetworkUtil
                                .setServiceUrl(TxtWabookDetailActivity.this,
                                        request.getTransCode(),
                                        request.getAction(), sServiceUrl);

                        sResponse = NetworkUtil.getPostResponse(
                                TxtWabookDetailActivity.this, sServiceUrl,
                                request.toXMLString(TxtWabookDetailActivity.this));
                    }
                }

                // Checked after the network calls so a cancelled run does not download files.
                if (isCancelled()) {
                    return false;
                }

                response = XMLHandlerUtil.getUIShowResponse(sResponse);
                // Files are downloaded only when the response names a general CSV. Otherwise
                // bDownloadResult stays false and the failure toast is shown.
                if (response != null && !response.getGeneralCsv().equals("")) {
                    // 下载Csv文件
                    bDownloadResult = downloadCsvFile();
                }
            } else {
                if (isCancelled()) {
                    return false;
                }

                // 已缓存
                // 读取通用配置标题缓存路径
                sGeneralPath = SQLiteDBUtil.getInstance(
                        TxtWabookDetailActivity.this).getGeneralPath(request);
                // 读取模板属性标题缓存路径
                sTemplateAttrPath = SQLiteDBUtil
                        .getInstance(TxtWabookDetailActivity.this)
                        .getTemplateAttrPath(request);
                // 读取详细内容缓存路径
                sTemplateDataPath = SQLiteDBUtil
                        .getInstance(TxtWabookDetailActivity.this)
                        .getTemplateDataPath(request);

                // 文件是否都存在
                if (NorbemexFileUtil.fileIsExists(sGeneralPath)
                        && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
                        && !sTemplateDataPath.equals("")
                        && NorbemexFileUtil.fileListIsExists(sTemplateDataPath
                                .split("\\|"))) {
                    // 加载成功
                    bDownloadResult = true;
                    // Cached files are reused, and bCacheFile true stops loadGeneralInfo from
                    // caching the request again.
                    bCacheFile = true;
                } else {
                    // Some cached file is gone, so the stale entry is deleted and the request is
                    // fetched as in the uncached branch.
                    SQLiteDBUtil.getInstance(TxtWabookDetailActivity.this)
                            .delRequestCache(request);

                    String sResponse = "";
                    String sServiceUrl = NetworkUtil.getServiceUrl(
                            TxtWabookDetailActivity.this, request.getTransCode(),
                            request.getAction());
                    if (!sServiceUrl.equals("")) {
                        sResponse = NetworkUtil
                                .getPostResponse(
                                        TxtWabookDetailActivity.this,
                                        sServiceUrl,
                                        request.toXMLString(TxtWabookDetailActivity.this));

                        // 重新请求
                        BaseResponse baseRresponse = XMLHandlerUtil
                                .getBaseResponse(sResponse);
                        if (baseRresponse != null
                                && !baseRresponse.getRedirectUrl().equals("")) {
                            sServiceUrl = baseRresponse.getRedirectUrl();
                            NetworkUtil.setServiceUrl(
                                    TxtWabookDetailActivity.this,
                                    request.getTransCode(),
                                    request.getAction(), sServiceUrl);

                            sResponse = NetworkUtil
                                    .getPostResponse(
                                            TxtWabookDetailActivity.this,
                                            sServiceUrl,
                                            request.toXMLString(TxtWabookDetailActivity.this));
                        }
                    }

                    if (isCancelled()) {
                        return false;
                    }

                    response = XMLHandlerUtil.getUIShowResponse(sResponse);
                    if (response != null
                            && !response.getGeneralCsv().equals("")) {
                        // 下载Csv文件
                        bDownloadResult = downloadCsvFile();
                    }
                }
            }

            if (isCancelled()) {
                return false;
            } else {
                // 读取CSV
                if (bDownloadResult) {
                    // Lists are re-read only on success. On failure, the lists from an earlier
                    // render stay as they were.
                    generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
                    templateAttrList = NorbemexFileUtil
                            .readTemplateAttrCsv(sTemplateAttrPath);
                    if (sTemplateDataPath.split("\\|").length > 0) {
                        detailInfoList = NorbemexFileUtil
                                .readTrainAnswerDetailCsvInfo(sTemplateDataPath
                                        .split("\\|")[0]);
                    }
                }
                return bDownloadResult;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isCancelled()) {
                // A non-empty server pop message is shown whether loading succeeded or not.
                if (response != null && !response.getPopMsg().equals("")) {
                    Toast.makeText(TxtWabookDetailActivity.this,
                            response.getPopMsg(), Toast.LENGTH_SHORT).show();
                }

                // Restores the normal refresh icons and re-enables the button before rendering.
                if (adLoading != null) {
                    // 停止Loading动画
                    adLoading.stop();
                    adLoading = null;
                    btnRefresh.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.btn_refresh_selector));
                    btnRefresh.setImageDrawable(getResources().getDrawable(
                            R.drawable.btn_refresh));
                    btnRefresh.setEnabled(true);
                }

                // Renders in the same order as showCacheContent, or shows 加载失败 (load failed).
                if (result) {
                    loadGeneralInfo();
                    loadTemplateAttrInfo();
                    loadDetailInfo();
                } else {
                    Toast.makeText(TxtWabookDetailActivity.this, "加载失败",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task never reaches onPostExecute, so the refresh button is restored here
            // instead.
            if (adLoading != null) {
                // 停止Loading动画
                adLoading.stop();
                adLoading = null;
                btnRefresh.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.btn_refresh_selector));
                btnRefresh.setImageDrawable(getResources().getDrawable(
                        R.drawable.btn_refresh));
                btnRefresh.setEnabled(true);
            }
        }
    }

    /**
     * 提交移除错题本异步任务
     */
    private class TxtRemoveWabookTask extends
            AsyncTask<Object, Object, TxtWabookRemoveResponse> {
        /**
         * Set in onPreExecute. The elapsed time to onPostExecute is reported as the event
         * duration.
         */
        private long startTime = 0;

        @Override
        protected void onPreExecute() {
            if (!isCancelled()) {
                // 显示Loading对话框
                pd = ProgressDialog.show(TxtWabookDetailActivity.this, null,
                        "正在提交请求...", true, false);
                pd.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        TxtRemoveWabookTask.this.cancel(true);
                        pd.dismiss();
                        pd = null;
                    }
                });
            }
            startTime = System.currentTimeMillis();
        }

        @Override
        protected TxtWabookRemoveResponse doInBackground(Object... arg0) {
            // Stays null when the task is cancelled, when no service URL is stored, or when the
            // parser returns null.
            TxtWabookRemoveResponse response = null;
            if (!isCancelled()) {
                TxtWabookRemoveRequest request = new TxtWabookRemoveRequest();
                request.setWabookUid(sWabookUid);

                // The service URL is looked up by trans code with an empty action. A redirect URL
                // in the reply is stored under the same key, and the post is repeated once.
                String sServiceUrl = NetworkUtil.getServiceUrl(
                        TxtWabookDetailActivity.this, request.getTransCode(),
                        "");
                if (!sServiceUrl.equals("")) {
                    response = XMLHandlerUtil.getTxtWabookRemove(NetworkUtil
                            .getPostResponse(TxtWabookDetailActivity.this,
                                    sServiceUrl,
                                    request.toXMLString(TxtWabookDetailActivity.this)));

                    // 重新请求
                    if (response != null
                            && !response.getRedirectUrl().equals("")) {
                        sServiceUrl = response.getRedirectUrl();
                        NetworkUtil.setServiceUrl(TxtWabookDetailActivity.this,
                                request.getTransCode(), "", sServiceUrl);

                        response = XMLHandlerUtil.getTxtWabookRemove(NetworkUtil
                                .getPostResponse(TxtWabookDetailActivity.this,
                                        sServiceUrl,
                                        request.toXMLString(TxtWabookDetailActivity.this)));
                    }
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(TxtWabookRemoveResponse result) {
            if (!isCancelled()) {
                long duration = System.currentTimeMillis() - startTime;
                // 关闭Loading对话框
                if (pd != null) {
                    pd.dismiss();
                }

                // Any parsed response counts as success: a toast says the entry was removed,
                // result code 1 goes to the caller, then the activity finishes. Failure shows a
                // network-error toast. Both outcomes log the same event id with different labels.
                if (result != null) {
                    Toast.makeText(TxtWabookDetailActivity.this, "已移出错题本。",
                            Toast.LENGTH_LONG).show();
                    StatService.onEventDuration(TxtWabookDetailActivity.this,
                            "txt_wabook_remove_succ", "移出错题本成功", duration);

                    // 设置返回结果
                    setResult(1);
                    TxtWabookDetailActivity.this.finish();
                } else {
                    Toast.makeText(TxtWabookDetailActivity.this, "网络连接异常。",
                            Toast.LENGTH_LONG).show();
                    StatService.onEventDuration(TxtWabookDetailActivity.this,
                            "txt_wabook_remove_succ", "移出错题本失败", duration);
                }
            }
        }
    }
}
