package com.norbemex.wisdom.study.tool.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.request.TxtLecturePlayReportRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.EncryptionUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.RandomUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Plays a lecture video after caching it locally and reports how long it played. onCreate reads
 * the video URL, lecture uid and title from the Intent and starts DownloadTask. That task either
 * decrypts an already cached copy or downloads the file, splits it into encrypted pieces recorded
 * in the database, then plays the plain local copy. The plain copy is deleted on completion,
 * error, cancel and destroy. Touches show the title bar, which DismissTitleViewTask hides after
 * two idle seconds; finish sends the play time through UploadPlayVideoInfo.
 */
public class PlayVideoActivity extends Activity implements View.OnClickListener,
        MediaPlayer.OnErrorListener, DialogInterface.OnCancelListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {

    private VideoView trainVideoView;
    private TextView txtTitle;
    private String sVideoUrl = "", sLectureUid = "";
    /**
     * startPlayTime stays 0 until onPrepared, which is how finish knows the video started;
     * lastTouchTime is also polled by DismissTitleViewTask.
     */
    private long startPlayTime = 0, lastTouchTime = 0;
    /**
     * Path of the plain local copy that is played; set by DownloadTask in the background and null
     * until then, which the delete handlers check.
     */
    private String sLocalFileName;
    private RelativeLayout ryTitle;
    /**
     * True while no finger is down, so only the first ACTION_DOWN before an ACTION_UP can show the
     * title.
     */
    private boolean bKeyUp = true;
    private DownloadTask downloadTask;
    private DialogUtil.DownloadingDialog downloadDialog;
    private DismissTitleViewTask dismissTask;
    private TxtLecturePlayReportRequest request;
    /**
     * Written by UploadPlayVideoInfo and read in DownloadTask.onPostExecute to show a server
     * message.
     */
    private BaseResponse baseResponse;

    public void onCreate(Bundle savedInstanceState) {
        ActivityUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_video_activity);

        // 初始化按钮点击事件
        findViewById(R.id.btnBack).setOnClickListener(this);

        // 初始化标题
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        ryTitle = (RelativeLayout) findViewById(R.id.ryTitle);

        // 初始化播放器
        trainVideoView = (VideoView) findViewById(R.id.trainVideoView);

        trainVideoView.setOnErrorListener(this);
        trainVideoView.setOnCompletionListener(this);
        trainVideoView.setOnPreparedListener(this);

        MediaController mcTest = new MediaController(this);
        trainVideoView.setMediaController(mcTest);

        // 初始化视频地址
        sVideoUrl = getIntent().getStringExtra("video_url");

        // 初始化视频Uid
        sLectureUid = getIntent().getStringExtra("lecture_uid");

        // 初始化标题
        txtTitle.setText(getIntent().getStringExtra("title"));

        // Starts with the title bar hidden; a touch brings it back.
        dismissTitleView(false);

        // 开始缓存播放
        downloadTask = new DownloadTask();
        // The download runs off the UI thread; playback only starts in its onPostExecute.
        downloadTask.execute();
    }

    /*
     * 视频准备完毕 时间记时
     */
    public void onPrepared(MediaPlayer mp) {
        // Marks the start of the play-time report, so time spent caching and preparing is not
        // counted.
        startPlayTime = System.currentTimeMillis();
    }

    /*
     * 播放结束后 删除本地缓存
     */
    public void onCompletion(MediaPlayer mp) {

        // Only the plain copy is removed; the encrypted pieces stay listed in the database so a
        // later open can skip the download.
        if (sLocalFileName != null) {
            File fVideoFile = new File(sLocalFileName);
            if (fVideoFile.exists()) {
                fVideoFile.delete();
            }
        }
    }

    /*
     * 播放失败，删除本地缓存。错误提示
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (sLocalFileName != null) {
            File fVideoFile = new File(sLocalFileName);
            if (fVideoFile.exists()) {
                fVideoFile.delete();
            }
        }
        Toast.makeText(this, "无法播放此视频或网络异常", Toast.LENGTH_SHORT).show();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /*
     * 取消缓存，删除本地视频文件
     */
    public void onCancel(DialogInterface dialog) {
        if (sLocalFileName != null) {
            File fVideoFile = new File(sLocalFileName);
            if (fVideoFile.exists()) {
                fVideoFile.delete();
            }
        }
        trainVideoView.pause();
    }

    /*
     * 显示标题
     */
    private void showTitleView() {
        ryTitle.setVisibility(View.VISIBLE);

        // A running task keeps polling lastTouchTime, so a newer touch just extends its wait; a
        // new task starts only when none exists or the last one finished.
        if (dismissTask == null
                || dismissTask.getStatus() == AsyncTask.Status.FINISHED) {
            dismissTask = new DismissTitleViewTask();
            dismissTask.execute();
        }
    }

    /*
     * 隐藏标题
     */
    private void dismissTitleView() {
        dismissTitleView(true);
    }

    /*
     * 隐藏标题
     */
    private void dismissTitleView(boolean anim) {
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.alpha_out);
        if (ryTitle.getVisibility() == View.VISIBLE) {
            ryTitle.startAnimation(animation);
        }
        ryTitle.setVisibility(View.GONE);
    }

    /*
     * 触摸屏幕
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Masking drops the pointer index, so secondary-finger down and up events match neither
        // case and are ignored.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (bKeyUp) {
                    bKeyUp = false;
                    // A press within 400 ms of the previous one does not re-show the title, but it
                    // still updates lastTouchTime and so delays hiding.
                    if (System.currentTimeMillis() - lastTouchTime > 400)
                        showTitleView();
                    lastTouchTime = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_UP:
                bKeyUp = true;
                break;
        }
        // The event is always passed on, so the VideoView and its MediaController still receive
        // touches.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 退出activity
     */
    @Override
    public void finish() {
        // 视频播放过才上报播放时长
        if (startPlayTime > 0) new UploadPlayVideoInfo().execute();
        // Removed from the ActivityUtil list that onCreate added it to; the upload task started
        // just above runs on after the activity finishes.
        ActivityUtil.getInstance().delActivity(this);
        super.finish();
    }

    /**
     * 注销
     */
    @Override
    protected void onDestroy() {
        // cancel(false) does not interrupt the worker; DownloadTask checks isCancelled after each
        // buffer and deletes its partial file itself. Only RUNNING tasks are cancelled here.
        trainVideoView.pause();
        if (dismissTask != null
                && dismissTask.getStatus() == AsyncTask.Status.RUNNING)
            dismissTask.cancel(false);

        if (downloadTask != null
                && downloadTask.getStatus() == AsyncTask.Status.RUNNING)
            downloadTask.cancel(false);

        // Removes the plain copy even if playback never ended; the encrypted pieces are kept.
        if (sLocalFileName != null) {
            File fVideoFile = new File(sLocalFileName);
            if (fVideoFile.exists()) {
                fVideoFile.delete();
            }
        }
        super.onDestroy();
    }

    /*
     * 百度统计页面开始
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Starts page timing for the statistics service under a fixed page name; onPause ends it,
        // so each visible stretch is recorded.
        StatService.onPageStart(this, "同步课室-缓存播放视频");
    }

    /*
     * 百度统计页面结束
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "同步课室-缓存播放视频");
    }

    /*
     * 按钮点击事件
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    /*
     * 下载缓存并播放
     */
    private class DownloadTask extends AsyncTask<Object, Object, Boolean> {
        /**
         * Set in onPreExecute and used in onPostExecute to report how long caching took.
         */
        long startTime = 0;

        /*
         * 初始化变量
         */
        @Override
        protected void onPreExecute() {
            if (!isCancelled()) {
                // Cancelling the dialog closes it and finishes the activity; onDestroy then
                // cancels this task.
                downloadDialog = new DialogUtil.DownloadingDialog(PlayVideoActivity.this,
                        true, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (downloadDialog != null
                                && downloadDialog.isShowing())
                            downloadDialog.dismiss();
                        finish();
                    }

                });
                downloadDialog.setMessage("正在缓存视频..");
                downloadDialog.show();
            }
            startTime = System.currentTimeMillis();
        }

        /*
         * 开始下载
         */
        @Override
        protected Boolean doInBackground(Object... params) {
            SQLiteDBUtil db = SQLiteDBUtil
                    .getInstance(getApplicationContext());
            try {
                if (isCancelled())
                    return false;

                // 获取文件名
                String sFileName = NorbemexFileUtil.getFileName(sVideoUrl)
                        + ".cache";

                sLocalFileName = ConstantUtil.getVideoCachePath(PlayVideoActivity.this)
                        + sFileName;

                File file = new File(sLocalFileName);

                // 判断是否存在缓存
                List<String> sVideoPaths = db.getVideoCachePaths(sVideoUrl);

                boolean isCompletion = false;

                // 判断是否已经完全缓存
                for (String sVideoPath : sVideoPaths) {
                    if (!NorbemexFileUtil.fileIsExists(sVideoPath)) {
                        isCompletion = false;
                        break;
                    } else {
                        isCompletion = true;
                    }
                }

                if (isCompletion && sVideoPaths.size() > 0) {
                    // 解密视频
                    sLocalFileName = EncryptionUtil.deciphering(sVideoPaths, file);

                    // 缓存成功 更新进度
                    publishProgress(100);

                    return true;
                }

                /**
                 * 有可能url中含有特殊字符，需分开处理
                 */
                String sUrl = URLEncoder.encode(sVideoUrl, "UTF-8");
                sUrl = sUrl.replaceAll("\\+", "%20");
                sUrl = sUrl.replaceAll("%3A", ":").replaceAll("%2F", "/");

                URL url = new URL(sUrl);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setConnectTimeout(10000);
                // getContentLength returns -1 when the server sends no length, and that value
                // becomes the dialog maximum.
                int nTotal = conn.getContentLength();
                downloadDialog.setProgressMax(nTotal);

                // Returning after a cancel means AsyncTask calls onCancelled instead of
                // onPostExecute, so playback does not start.
                if (isCancelled())
                    return null;

                InputStream is = conn.getInputStream();

                if (isCancelled()) {
                    is.close();
                    return null;
                }

                int nProgress = 0;
                // Shown progress is scaled by a factor between 0.87 and 0.99 so the bar stops
                // short of full until encryption ends. Example: 1,000,000 bytes with factor 0.9
                // shows 900,000; the final publishProgress(nProgress) then shows the full count.
                float progressSeed = RandomUtil.getNextFloat(0.87f, 0.99f);
                // Removes any earlier copy before the new download is written.
                file.delete();
                byte[] buffer = new byte[8192];

                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(file));
                BufferedInputStream bis = new BufferedInputStream(is);
                int nLength = 0;

                // If cancelled, the loop breaks, the streams are still closed and the partial
                // file is deleted without being encrypted or recorded.
                while ((nLength = bis.read(buffer)) != -1) {
                    if (isCancelled())
                        break;
                    bos.write(buffer, 0, nLength);
                    nProgress += nLength;
                    // 更新进度
                    publishProgress((int) (nProgress * progressSeed));
                }

                bos.close();
                bis.close();
                is.close();

                if (isCancelled()) {
                    file.delete();
                    return null;
                }

                // The plain file is split into encrypted pieces in the cache directory; the URL's
                // old records are dropped first so the new pieces are stored with indexes from 0
                // and no duplicates.
                List<String> lCachePath = EncryptionUtil.encrypt(sLocalFileName, ConstantUtil.getVideoCachePath(PlayVideoActivity.this));

                db.delVideoCache(sVideoUrl);

                for (int i = 0; i < lCachePath.size(); i++) {
                    String sCachePath = lCachePath.get(i);
                    db.addVideoCache(sVideoUrl, sCachePath, i, null);
                }

                // The plain file is also recorded, keyed by its own path.
                db.addVideoCache(sLocalFileName, sLocalFileName, 0, null);

                publishProgress(nProgress);

            } catch (Exception ee) {
                // Any exception, including network and file errors, yields false, which shows the
                // network toast and finishes the activity.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isCancelled()) {
                if (baseResponse != null && !baseResponse.getPopMsg().equals(""))
                    Toast.makeText(PlayVideoActivity.this,
                            baseResponse.getPopMsg(),
                            Toast.LENGTH_SHORT).show();

                // Measured from onPreExecute, so it covers the cache lookup, download and
                // encryption or decryption.
                long duration = System.currentTimeMillis() - startTime;

                if (downloadDialog != null && downloadDialog.isShowing())
                    downloadDialog.dismiss();

                if (result) {
                    // Plays the plain local file, whether it was just downloaded or decrypted from
                    // cached pieces.
                    trainVideoView.setVideoURI(Uri.parse(sLocalFileName));
                    trainVideoView.start();
                    // 缓存视频成功
                    StatService.onEventDuration(PlayVideoActivity.this,
                            "train_video_cache_succ", "缓存视频成功", duration);
                } else {
                    // The failure event uses the same id as success and is told apart only by its
                    // label.
                    Toast.makeText(PlayVideoActivity.this, "网络异常，请稍后再试。",
                            Toast.LENGTH_LONG).show();
                    // 缓存视频失败
                    StatService.onEventDuration(PlayVideoActivity.this,
                            "train_video_cache_succ", "缓存视频失败", duration);
                    finish();
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // String values update the dialog message and Integer values its progress; anything
            // else is ignored.
            if (!isCancelled() && values.length == 1) {
                if (values[0] instanceof String)
                    downloadDialog.setMessage(values[0].toString());
                else if (values[0] instanceof Integer)
                    downloadDialog.setProgress(Integer.parseInt(values[0]
                            .toString()));
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after a cancel, so the dialog is dismissed and
            // playback never starts.
            if (downloadDialog != null && downloadDialog.isShowing())
                downloadDialog.dismiss();
        }
    }

    /*
     * 更新播放，时间信息
     */
    private class UploadPlayVideoInfo extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            // The play time in whole seconds since onPrepared.
            long playSecond = System.currentTimeMillis() - startPlayTime;
            request = new TxtLecturePlayReportRequest();
            request.setLectureUid(sLectureUid);
            // Integer division drops the remainder, e.g. 12999 ms is reported as 12.
            request.setPlaySeconds(String.valueOf(playSecond / 1000));

            String sServiceUrl = NetworkUtil.getServiceUrl(PlayVideoActivity.this,
                    request.getTransCode(), "");
            // An empty service URL means no endpoint is known for this transaction code, and
            // nothing is sent.
            if (!sServiceUrl.equals("")) {
                String sResponse = NetworkUtil.getPostResponse(PlayVideoActivity.this,
                        sServiceUrl, request.toXMLString(PlayVideoActivity.this));
                baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
                // A non-empty redirect URL is saved for this transaction code and the report is
                // sent once more to it; that second response is not read.
                if (baseResponse != null
                        && !baseResponse.getRedirectUrl().equals("")) {
                    sServiceUrl = baseResponse.getRedirectUrl();
                    NetworkUtil.setServiceUrl(PlayVideoActivity.this,
                            request.getTransCode(), "", sServiceUrl);
                    NetworkUtil.getPostResponse(PlayVideoActivity.this,
                            sServiceUrl, request.toXMLString(PlayVideoActivity.this));
                }
            }

            return null;
        }
    }

    /*
     * 无操作两秒后关闭标题
     */
    private class DismissTitleViewTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            // Polls once a second, so the title hides between two and three seconds after the last
            // press; a newer press during the wait keeps the loop going.
            while (System.currentTimeMillis() - lastTouchTime < 2000) {
                if (isCancelled())
                    return null;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

            if (!isCancelled()) {
                dismissTitleView();
            }

            super.onPostExecute(result);
        }
    }
}
