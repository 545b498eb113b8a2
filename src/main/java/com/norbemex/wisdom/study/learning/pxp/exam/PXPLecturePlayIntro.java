/*
 * Shows an introduction page for one lecture video and controls whether its play buttons open the
 * player directly or first send a pay request. On creation it builds a UIShowRequest from the
 * launching Intent, paints any unexpired cached CSV content at once, and then always starts
 * LoadingTask. LoadingTask either reuses the cached files or posts the request, follows one server
 * redirect, and downloads a general CSV, an attribute CSV and any number of data CSVs into the
 * cache folder. The parsed lists are applied on the UI thread, where the attribute list fills the
 * text views, the icon and the video URL. Pressing a play button while unpaid runs PlayingTask,
 * which resends the request with the pay parameter and, on success, marks the page paid and opens
 * the player. Both tasks write the same request, response, path and list fields, and the UI
 * callbacks read those fields after the background step ends.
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.tool.common.PlayVideoActivity;
import com.norbemex.wisdom.study.tool.common.PlayVideoLineActivity;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Besides its own button clicks, the activity receives finished icon downloads from
 * ImageDownloader through onDownloadComplete.
 */
public class PXPLecturePlayIntro extends Activity implements
                                                  View.OnClickListener,
                                                  ImageDownloader.OnDownloadCompleteListener {
    // 记录上层页面传递的参数
    private String                      sCommand           = "";
    private String                      sAction            = "";
    /**
     * sParameter is sent by LoadingTask and sPayParameter by PlayingTask; each task writes its own
     * value into request before posting.
     */
    private String                      sParameter         = "";
    private String                      sPayParameter      = "";
    /**
     * One request object is shared by the cache lookups and both tasks, so its parameter is
     * whatever the most recently started task set.
     */
    private UIShowRequest               request            = null;
    private UIShowResponse              response           = null;
    /**
     * Reset to false at the start of each task; set to true when downloads succeed or when valid
     * cached files are found.
     */
    private boolean                     bDownloadResult    = false;
    private ArrayList<GeneralCsvInfo>   generalList        = null;
    private ArrayList<TemplateAttrCsvInfo> templateAttrList    = null;
    /**
     * Absolute file paths; sTemplateDataPath joins several data-file paths with "|" and is empty
     * when there are none.
     */
    private String                      sGeneralPath       = "";
    private String                      sTemplateAttrPath  = "";
    private String                      sTemplateDataPath  = "";
    /**
     * True once this load has written a cache duration or has reused cached files; while true,
     * loadGeneralInfo does not write the duration again.
     */
    private boolean                     bCacheFile         = false;
    /**
     * Set by loadGeneralInfo and passed to addRequestTemp. downloadCsvFile runs before
     * loadGeneralInfo within a load, so it records the value left from an earlier call, which is 0
     * before any call.
     */
    private int                         nCacheDuration     = 0;

    private ImageButton                 btnRefresh         = null;
    private ProgressDialog              pdLoad             = null;
    private LinearLayout                lyContent          = null;
    private ImageView                   imgIcon            = null;
    private TextView                    txtTitle           = null;
    private TextView                    txtTrainTitle      = null;
    private TextView                    txtSubTitle        = null;
    private TextView                    txtDesc            = null;

    private ImageDownloader             imageDownloader    = null;
    private String                      sVideoUrl          = "";
    private String                      sLectureUid		   = "";
    /**
     * Starts from the "is_pay" extra and becomes true after a successful PlayingTask; it decides
     * whether a play button opens the player or sends the pay request.
     */
    private boolean                     bPay               = false;

    /**
     * Refresh-button animation shown while LoadingTask runs. It is set to null when stopped, so
     * the button is restored only once, whether by onPostExecute or onCancelled.
     */
    private AnimationDrawable           adLoading          = null;
    private LoadingTask                 loadingTask        = null;
    private PlayingTask                 playingTask        = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers the page with ActivityUtil; the overridden finish() removes it again.
        ActivityUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_knowledge_explain);
        // 获取页面组件实例并绑定事件处理程序
        btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnPlayVideo).setOnClickListener(this);
        findViewById(R.id.btnPlayVideoLine).setOnClickListener(this);
        imgIcon        = (ImageView) findViewById(R.id.imgIcon);
        txtTitle       = (TextView)  findViewById(R.id.txtTitle);
        txtTrainTitle  = (TextView)  findViewById(R.id.txtTrainTitle);
        txtSubTitle    = (TextView)  findViewById(R.id.txtSubTitle);
        txtDesc        = (TextView)  findViewById(R.id.txtDesc);
        // Icon drawables that finish loading later arrive through onDownloadComplete, which is why
        // this activity is set as the listener.
        imageDownloader = new ImageDownloader(this);
        imageDownloader.setOnDownloadCompleteListener(this);
        lyContent      = (LinearLayout) findViewById(R.id.lyContent);
        // 获取上层页面传递的参数
        sCommand = getIntent().getStringExtra("cmd");
        sAction = getIntent().getStringExtra("action");
        sParameter = getIntent().getStringExtra("parameter");
        sPayParameter = getIntent().getStringExtra("pay_parameter");
        bPay = getIntent().getBooleanExtra("is_pay", false);
        // 封装网络请求
        request = new UIShowRequest();
        request.setCommand(sCommand);
        request.setAction(sAction);
        request.setParameter(sParameter);
        // 加载UI内容
        showCacheContent();
    }

    /**
     * Cached content is shown synchronously only when the cache row is still valid and every
     * recorded file exists. In every case LoadingTask is started afterwards, so the page is
     * refreshed or filled in the background.
     */
    private void showCacheContent() {
        //判断是否有未失效的缓存
        if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)) {
            // 获取缓存数据
            sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
            sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
            sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
            // 如果文件存在,则加载缓存数据
            if (NorbemexFileUtil.fileIsExists(sGeneralPath) &&
                NorbemexFileUtil.fileIsExists(sTemplateAttrPath) &&
                sTemplateDataPath.equals("") == false &&
                NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
                // The data path is split on "|" because several files share one string. An empty
                // data path fails the check above, so an entry with no data CSVs is never shown
                // from this method.
                generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
                templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
                int nTemplateDataCount = sTemplateDataPath.split("\\|").length;
                // 加载UI内容
                loadGeneralInfo();
                loadTemplateAttrInfo();
                loadDataInfo();
                // The content layout is shown only after the lists have been applied to the views.
                lyContent.setVisibility(View.VISIBLE);
            }
        }
        // 启动异步线程加载UI内容
        loadingTask = new LoadingTask();
        // This runs even after a cache hit; the task's own cache check decides whether to reuse
        // the files or fetch them again.
        loadingTask.execute();
    }

    /**
     * Runs on a background thread from either task and requires response to be already parsed. One
     * random UUID names every file in the set, for example "general_<uuid>.csv", and also serves
     * as the cache row id. It returns true only if every download succeeds.
     */
    private boolean downloadCsvFile() {
        // 生成唯一ID
        String sUID = UUID.randomUUID().toString();
        // 生成csv文件名
        String sGeneralFileName       = "general_"       + sUID + ".csv";
        String sTemplateAttrFileName  = "template_attr_" + sUID + ".csv";
        String[] sTemplateDataFileName = null;
        sGeneralPath      = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
        sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
        sTemplateDataPath = "";
        // The array is sized to the number of data CSVs; with zero entries the loop does not run
        // and sTemplateDataPath stays empty.
        sTemplateDataFileName = new String[response.getTemplateDataCsvList().size()];
        // 生成TEMPLATE_DATA文件名
        for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
            // The index is appended directly after the UUID with no separator. With two data files
            // the result is "<dir>template_data_<uuid>1.csv|<dir>template_data_<uuid>2.csv".
            sTemplateDataFileName[i] = "template_data_" + sUID + (i + 1) + ".csv";
            sTemplateDataPath   += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileName[i];
            if (i < response.getTemplateDataCsvList().size() - 1) {
                sTemplateDataPath += "|";
            }
        }
        // 下载CSV文件
        boolean bGeneralResult       = false;
        boolean bTemplateAttrResult  = false;
        // Starts as true so that an empty list counts as success. The first failed file ends the
        // loop, and the remaining files are not fetched.
        boolean bTemplateDataResult  = true;
        bGeneralResult      = NetworkUtil.downloadFile(this, response.getGeneralCsv(),      ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
        bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
        for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
            if (NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileName[i]) == false) {
                bTemplateDataResult = false;
                break;
            }
        }
        // 把请求和文件名称添加到缓存表
        SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
        // The cache row has already been added at this point, so it is written whether or not the
        // downloads succeeded.
        return (bGeneralResult && bTemplateAttrResult && bTemplateDataResult);
    }

    /**
     * The default is 60*60*24*14 = 1209600, which is fourteen days counted in seconds. The general
     * list is scanned for two keys, and the last match of each wins. For example, a value of "3"
     * with unit "天" gives 3*86400 = 259200; any other unit leaves the 3 unchanged.
     * Integer.parseInt throws NumberFormatException on a non-numeric value.
     */
    private void loadGeneralInfo() {
        nCacheDuration = 60 * 60 * 24 * 14;
        String sCacheDuration = "";
        String sDurationUnit = "";
        for (int i = 0; i < generalList.size(); i++) {
            GeneralCsvInfo info = generalList.get(i);
            if (info.getKey().equals("缓存时长")) {
                sCacheDuration = info.getValue();
            } else if (info.getKey().equals("时长单位")) {
                sDurationUnit = info.getValue();
            }
        }
        // The duration is written only when a value is present and the files were freshly
        // downloaded. When cached files were reused, doInBackground has already set bCacheFile, so
        // the stored row keeps its duration. Without a value, the default stays in the field and
        // is not written here.
        if (sCacheDuration.equals("") == false && bCacheFile == false) {
            nCacheDuration = Integer.parseInt(sCacheDuration);
            if (sDurationUnit.equals("天")) {
                nCacheDuration *= 24 * 60 * 60;
            }
            bCacheFile = true;
            SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
        }
    }

    /**
     * Each known key is mapped to a view or a field, and unknown keys are ignored; a repeated key
     * overwrites the earlier value. The two description values are rendered as HTML, and the video
     * URL and lecture uid are kept for the play buttons.
     */
    private void loadTemplateAttrInfo() {
        for (int i = 0; i < templateAttrList.size(); i++) {
            TemplateAttrCsvInfo info = templateAttrList.get(i);
            if (info.getKey().equals("标题")) {
                txtTitle.setText(info.getValue());
            } else if (info.getKey().equals("讲解名称")) {
                txtTrainTitle.setText(info.getValue());
            } else if (info.getKey().equals("小说明")) {
                txtSubTitle.setText(Html.fromHtml(info.getValue()));
            } else if (info.getKey().equals("大说明")) {
                txtDesc.setText(Html.fromHtml(info.getValue()));
			} else if (info.getKey().equals("视频地址")) {
                sVideoUrl = info.getValue();
			}else if (info.getKey().equals("lecture_uid")) {
                sLectureUid = info.getValue();
            }else if (info.getKey().equals("视频图标")) {
                String sUrl = info.getValue();
                // An empty icon URL shows the bundled default icon. Otherwise the URL is stored as
                // the view's tag before the request, so onDownloadComplete can match the result
                // later.
                if (sUrl.equals("")) {
                    imgIcon.setImageResource(R.drawable.train_default_icon);
                } else {
                    imgIcon.setTag(sUrl);
                    Drawable drawable = imageDownloader.getImageDrawable(sUrl);
                    imgIcon.setImageDrawable(drawable);
                }
            }
        }
    }

    private void loadDataInfo() {
    }

    @Override
    public void onClick(View v) {
    	// The switch handles only back and refresh; the play buttons fall through to its empty
    	// default and are handled by the if-chain below.
    	switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnRefresh:
				// Deleting the cache row first makes the new task's cache check miss, which forces
				// a fresh request and download. cancel(false) does not stop a running network
				// call; the old task's isCancelled checks keep it from applying its results.
				SQLiteDBUtil.getInstance(this).delRequestCache(request);
				if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) 
					loadingTask.cancel(false);
				loadingTask = new LoadingTask();
				loadingTask.execute();
				break;
			default:
			break;
		}
        // When paid, the player opens with the URL, lecture uid and the displayed title, and an
        // empty URL does nothing. When unpaid, PlayingTask runs and replaces any task that is
        // still running.
        if (v.getId() == R.id.btnPlayVideo) {
            if (PXPLecturePlayIntro.this.bPay) {
                if (PXPLecturePlayIntro.this.sVideoUrl.equals("") == false) {
                    Intent playVideo = new Intent(PXPLecturePlayIntro.this, PlayVideoActivity.class);
                    playVideo.putExtra("video_url", PXPLecturePlayIntro.this.sVideoUrl);
                    playVideo.putExtra("lecture_uid", PXPLecturePlayIntro.this.sLectureUid);
                    playVideo.putExtra("title", txtTrainTitle.getText().toString());
                    startActivity(playVideo);
                }
            } else {
                if (playingTask != null && playingTask.getStatus() == AsyncTask.Status.RUNNING) 
					playingTask.cancel(false);
				playingTask = new PlayingTask();
				playingTask.execute();
            }
        }else if (v.getId() == R.id.btnPlayVideoLine) {
        	if (PXPLecturePlayIntro.this.bPay) {
                if (PXPLecturePlayIntro.this.sVideoUrl.equals("") == false) {
                    Intent playVideo = new Intent(PXPLecturePlayIntro.this, PlayVideoLineActivity.class);
                    playVideo.putExtra("video_url", PXPLecturePlayIntro.this.sVideoUrl);
                    playVideo.putExtra("lecture_uid", PXPLecturePlayIntro.this.sLectureUid);
                    playVideo.putExtra("title", txtTrainTitle.getText().toString());
                    playVideo.putExtra("WEIKE_VIDEO_SECOND_CONFIG", "0");
                    startActivity(playVideo);
                }
            } else {
                if (playingTask != null && playingTask.getStatus() == AsyncTask.Status.RUNNING) 
					playingTask.cancel(false);
				playingTask = new PlayingTask();
				playingTask.execute();
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // Calling finish() routes the back key through the override, which removes the page from
        // ActivityUtil.
        finish();
    }

    @Override
    protected void onDestroy() {
        // cancel(false) does not interrupt the work. The background step continues until its next
        // isCancelled check, and AsyncTask then calls onCancelled instead of onPostExecute.
        if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(false);
        }
        if (playingTask != null && playingTask.getStatus() == AsyncTask.Status.RUNNING) {
            playingTask.cancel(false);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Unregisters the page before the framework closes it.
        ActivityUtil.getInstance().delActivity(this);
        super.finish();
    }

    /**
     * Does the cache check, network and file work in the background; its UI callbacks restore the
     * refresh button and apply the lists.
     */
    private class LoadingTask extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected void onPreExecute() {
            if (isCancelled() == false) {
                btnRefresh.setEnabled(false);
                // The button's background is replaced by an animation while loading. Casting
                // getBackground to AnimationDrawable requires that resource to be an animation
                // list.
                btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
                btnRefresh.setImageDrawable(null);
                adLoading = (AnimationDrawable) btnRefresh.getBackground();
                adLoading.start();
            }
        }
        @Override
        protected Boolean doInBackground(Object... params) {
            // Resets the shared flags and fills the request with sParameter again, because
            // PlayingTask may have replaced it with sPayParameter.
            bCacheFile = false;
            bDownloadResult = false;
            // 封装网络请求
            request.setCommand(sCommand);
            request.setAction(sAction);
            request.setParameter(sParameter);
            // 发送网络请求
            if (SQLiteDBUtil.getInstance(PXPLecturePlayIntro.this).requestAlreadyCache(request, false, true) == false) {
                String sResponse = "";
                // With no service URL nothing is posted and sResponse stays empty. A non-empty
                // redirect URL is saved for this trans code and action so that later lookups use
                // it, and the request is posted once more; a second redirect is not followed.
                String sServiceUrl = NetworkUtil.getServiceUrl(PXPLecturePlayIntro.this, request.getTransCode(), request.getAction());
                if (sServiceUrl.equals("") == false) {
                    sResponse = NetworkUtil.getPostResponse(PXPLecturePlayIntro.this, sServiceUrl, request.toXMLString(PXPLecturePlayIntro.this));
                    BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
                    if (baseRresponse != null && baseRresponse.getRedirectUrl().equals("") == false) {
                        sServiceUrl = baseRresponse.getRedirectUrl();
                        NetworkUtil.setServiceUrl(PXPLecturePlayIntro.this, request.getTransCode(), request.getAction(), sServiceUrl);
                        sResponse = NetworkUtil.getPostResponse(PXPLecturePlayIntro.this, sServiceUrl, request.toXMLString(PXPLecturePlayIntro.this));
                    }
                }
                // Checked after the network call and before response is overwritten, so a
                // cancelled task leaves the earlier response in place.
                if (isCancelled()) {
                    return false;
                }
                response = XMLHandlerUtil.getUIShowResponse(sResponse);
                // 数据处理
                if (response != null && response.getGeneralCsv().equals("") == false) {
                    bDownloadResult = downloadCsvFile();
                }
            } else {
                if (isCancelled()) {
                    return false;
                }
                // The cache row is valid here, but its files may have been removed from disk, so
                // each one is checked before reuse.
                sGeneralPath = SQLiteDBUtil.getInstance(PXPLecturePlayIntro.this).getGeneralPath(request);
                sTemplateAttrPath = SQLiteDBUtil.getInstance(PXPLecturePlayIntro.this).getTemplateAttrPath(request);
                sTemplateDataPath = SQLiteDBUtil.getInstance(PXPLecturePlayIntro.this).getTemplateDataPath(request);
                if (NorbemexFileUtil.fileIsExists(sGeneralPath) &&
                    NorbemexFileUtil.fileIsExists(sTemplateAttrPath) &&
                    sTemplateDataPath.equals("") == false &&
                    NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
                    // Setting bCacheFile keeps loadGeneralInfo from rewriting the duration of the
                    // reused row.
                    bDownloadResult = true;
                    bCacheFile = true;
                } else {
                    // A row whose files are missing is deleted before fetching again, and
                    // downloadCsvFile then adds a fresh row with new file names.
                    SQLiteDBUtil.getInstance(PXPLecturePlayIntro.this).delRequestCache(request);
                    String sResponse = "";
                    String sServiceUrl = NetworkUtil.getServiceUrl(PXPLecturePlayIntro.this, request.getTransCode(), request.getAction());
                    if (sServiceUrl.equals("") == false) {
                        sResponse = NetworkUtil.getPostResponse(PXPLecturePlayIntro.this, sServiceUrl, request.toXMLString(PXPLecturePlayIntro.this));
                        BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
                        if (baseRresponse != null && baseRresponse.getRedirectUrl().equals("") == false) {
                            sServiceUrl = baseRresponse.getRedirectUrl();
                            NetworkUtil.setServiceUrl(PXPLecturePlayIntro.this, request.getTransCode(), request.getAction(), sServiceUrl);
                            sResponse = NetworkUtil.getPostResponse(PXPLecturePlayIntro.this, sServiceUrl, request.toXMLString(PXPLecturePlayIntro.this));
                        }
                    }
                    if (isCancelled()) {
                        return false;
                    }
                    response = XMLHandlerUtil.getUIShowResponse(sResponse);
                    // 数据处理
                    if (response != null && response.getGeneralCsv().equals("") == false) {
                        bDownloadResult = downloadCsvFile();
                    }
                }
            }
            if (isCancelled()) {
                return false;
            } else {
                if (bDownloadResult) {
                    // The CSVs are parsed here on the background thread, so onPostExecute only has
                    // to apply the lists to the views.
                    generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
                    templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
                    int nTemplateDataCount = sTemplateDataPath.split("\\|").length;
                }
                return bDownloadResult;
            }
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // A server popup message is shown even when loading failed. The refresh button is then
            // restored, and the result decides between applying all loaders and showing the
            // failure toast.
            if (isCancelled() == false) {
                // 弹出提示信息
                if (response != null && response.getPopMsg().equals("") == false) {
                    Toast.makeText(PXPLecturePlayIntro.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
                }
                // 停止刷新动画
                if (adLoading != null) {
                    adLoading.stop();
                    adLoading = null;
                    btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
                    btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
                    btnRefresh.setEnabled(true);
                }
                if (result) {
                    // 加载UI内容
                    loadGeneralInfo();
                    loadTemplateAttrInfo();
                    loadDataInfo();
                    lyContent.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(PXPLecturePlayIntro.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
        @Override
        protected void onCancelled() {
            // 停止刷新动画
            if (adLoading != null) {
                adLoading.stop();
                adLoading = null;
                btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
                btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
                btnRefresh.setEnabled(true);
            }
        }
    }

    /**
     * Sends the pay request behind a progress dialog that the user can cancel.
     */
    private class PlayingTask extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected void onPreExecute() {
            if (isCancelled() == false) {
                // The dialog is indeterminate and cancelable; cancelling it triggers the listener,
                // which cancels the task the same way onDestroy does.
                pdLoad = ProgressDialog.show(PXPLecturePlayIntro.this, "", "正在提交请求..", true, true);
                pdLoad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (playingTask != null && playingTask.getStatus() == AsyncTask.Status.RUNNING) {
                            playingTask.cancel(false);
                        }
                    }
                });
            }
        }
        @Override
        protected Boolean doInBackground(Object... params) {
            bCacheFile = false;
            bDownloadResult = false;
            // 封装网络请求
            request.setCommand(sCommand);
            request.setAction(sAction);
            // The pay parameter replaces the normal one and stays in request until the next
            // LoadingTask. Unlike LoadingTask, this task skips the cache check and always posts;
            // downloadCsvFile then caches the files under this pay request.
            request.setParameter(sPayParameter);
            // 发送网络请求
            String sResponse = "";
            String sServiceUrl = NetworkUtil.getServiceUrl(PXPLecturePlayIntro.this, request.getTransCode(), request.getAction());
            if (sServiceUrl.equals("") == false) {
                sResponse = NetworkUtil.getPostResponse(PXPLecturePlayIntro.this, sServiceUrl, request.toXMLString(PXPLecturePlayIntro.this));
                BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
                if (baseRresponse != null && baseRresponse.getRedirectUrl().equals("") == false) {
                    sServiceUrl = baseRresponse.getRedirectUrl();
                    NetworkUtil.setServiceUrl(PXPLecturePlayIntro.this, request.getTransCode(), request.getAction(), sServiceUrl);
                    sResponse = NetworkUtil.getPostResponse(PXPLecturePlayIntro.this, sServiceUrl, request.toXMLString(PXPLecturePlayIntro.this));
                }
            }
            if (isCancelled()) {
                return false;
            }
            response = XMLHandlerUtil.getUIShowResponse(sResponse);
            // 数据处理
            if (response != null && response.getGeneralCsv().equals("") == false) {
                bDownloadResult = downloadCsvFile();
            }
            if (isCancelled()) {
                return false;
            } else {
                if (bDownloadResult) {
                    generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
                    templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
                    int nTemplateDataCount = sTemplateDataPath.split("\\|").length;
                }
                return bDownloadResult;
            }
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if (isCancelled() == false) {
                // 弹出提示信息
                if (response != null && response.getPopMsg().equals("") == false) {
                    Toast.makeText(PXPLecturePlayIntro.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
                }
                // 关闭对话框
                if (pdLoad != null && pdLoad.isShowing()) {
                    pdLoad.dismiss();
                }
                // A server error code takes priority: its error string is shown, and the success
                // path is skipped even if the files were downloaded.
                if (response != null && response.getErrorCode().equals("") == false) {
                    Toast.makeText(PXPLecturePlayIntro.this, response.getErrorString(), Toast.LENGTH_SHORT).show();
                } else {
                    if (result) {
                        // 加载UI内容
                        loadTemplateAttrInfo();
                        loadDataInfo();
                        lyContent.setVisibility(View.VISIBLE);
                        // 设置返回结果并播放视频
                        setResult(Activity.RESULT_OK);
                        bPay = true;
                        Intent playVideo = new Intent(PXPLecturePlayIntro.this, PlayVideoActivity.class);
                        playVideo.putExtra("video_url", sVideoUrl);
                        playVideo.putExtra("lecture_uid", sLectureUid);
                        playVideo.putExtra("title", txtTrainTitle.getText().toString());
                        startActivity(playVideo);
                    } else {
                        Toast.makeText(PXPLecturePlayIntro.this, "网络连接异常，请稍后再试。", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        @Override
        protected void onCancelled() {
            // 关闭对话框
            if (pdLoad != null && pdLoad.isShowing()) {
                pdLoad.dismiss();
            }
        }
    }

    @Override
    protected void onResume() {
        // The page start here is paired with the page end in onPause under the same page name.
        StatService.onPageStart(this, "同步课室-知识点讲解");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(this, "同步课室-知识点讲解");
        super.onPause();
    }

    @Override
    public void onDownloadComplete(String url, Drawable drawable) {
        // Comparing the tag ignores downloads for a URL that the icon no longer shows, such as an
        // icon replaced by a later load.
        if (imgIcon.getTag() != null && imgIcon.getTag().equals(url)) {
            imgIcon.setImageDrawable(drawable);
        }
    }

}
