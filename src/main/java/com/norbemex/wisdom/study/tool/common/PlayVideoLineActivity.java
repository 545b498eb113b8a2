/*
 * Plays a video from a URL given in the launching intent, keeps a buffering dialog up until the
 * player is prepared, and times playback from that moment. A touch reveals the title bar, and a
 * background task hides it again once about two seconds pass with no new touch. On finish the
 * elapsed seconds are compared with a threshold from the intent and returned as the result when it
 * is reached, and for a lecture a play-time report is posted in the background. startPlayTime,
 * lastTouchTime and baseResponse are shared between the UI callbacks and the two background tasks.
 */
package com.norbemex.wisdom.study.tool.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

/**
 * 在线播放视频
 */

public class PlayVideoLineActivity extends Activity implements View.OnClickListener, MediaPlayer.OnErrorListener, DialogInterface.OnCancelListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * Timer that hides the title bar; showTitleView replaces it only once it has finished, so at
     * most one such timer runs.
     */
    private DismissTitleViewTask dismissTask;//消失titleview任务
    private String sVideoUrl = "";
    private TextView txtTitle;
    private VideoView trainVideoView;
    private RelativeLayout ryTitle;
    private ProgressDialog pdLoad;
    /**
     * Wall-clock milliseconds at which onPrepared last fired; 0 means the video never prepared.
     */
    private long startPlayTime = 0l;
    private String sLectureUid = "";
    /**
     * Time of the last accepted touch-down; DismissTitleViewTask rereads it on each pass to decide
     * when to hide the title bar.
     */
    private long lastTouchTime = 0l;
    /**
     * True from an ACTION_UP until the next ACTION_DOWN, so a held finger counts as a single
     * touch.
     */
    private boolean bKeyUp = true;
    private TxtLecturePlayReportRequest request;
    private BaseResponse baseResponse;
    /**
     * Minimum watch time in whole seconds, parsed in finish() to decide whether a duration result
     * is returned.
     */
    private String watchSecondsConfig;
    public long noWatchDurationTime = 0l;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before anything else and removed again in finish().
        ActivityUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_video_activity);
        findViewById(R.id.btnBack).setOnClickListener(this);
        this.txtTitle = (TextView) this.findViewById(R.id.txtTitle);
        this.ryTitle = (RelativeLayout) this.findViewById(R.id.ryTitle);
        this.trainVideoView = (VideoView) this.findViewById(R.id.trainVideoView);
        this.trainVideoView.setOnErrorListener(this);
        this.trainVideoView.setOnCompletionListener(this);
        this.trainVideoView.setOnPreparedListener(this);

        MediaController mcTest = new MediaController(this);
        this.trainVideoView.setMediaController(mcTest);
        this.sVideoUrl = this.getIntent().getStringExtra("video_url");
        this.sLectureUid = this.getIntent().getStringExtra("lecture_uid");
        watchSecondsConfig = this.getIntent().getStringExtra("WEIKE_VIDEO_SECOND_CONFIG");
        this.txtTitle.setText(this.getIntent().getStringExtra("title"));
        this.trainVideoView.setVideoURI(Uri.parse(this.sVideoUrl));
        // Start is requested before preparation; VideoView begins playing once the player is
        // prepared.
        this.trainVideoView.start();
        // The last argument makes the dialog cancelable, so pressing back cancels it and onCancel
        // pauses the video.
        this.pdLoad = ProgressDialog.show(this, "", "正在缓冲视频..", true, true);
        this.pdLoad.setOnCancelListener(this);
        // The title bar starts hidden and appears only after a touch.
        this.dismissTitleView(false);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Each preparation overwrites the start time, so finish() measures from the latest one.
        this.startPlayTime = System.currentTimeMillis();
        if (this.pdLoad != null && this.pdLoad.isShowing()) {
            this.pdLoad.dismiss();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(this, "无法播放此视频或网络异常", Toast.LENGTH_SHORT).show();
        if (this.pdLoad != null && this.pdLoad.isShowing()) {
            this.pdLoad.dismiss();
        }
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        return true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the buffering dialog pauses playback instead of closing the screen.
        this.trainVideoView.pause();
        if (this.pdLoad != null && this.pdLoad.isShowing()) {
            this.pdLoad.dismiss();
        }
    }

    /**
     * 显示头部view
     */
    private void showTitleView() {
        this.ryTitle.setVisibility(View.VISIBLE);
        // A running timer already rereads lastTouchTime each pass, so a newer touch extends it
        // without starting a second one.
        if (this.dismissTask == null || this.dismissTask.getStatus() == AsyncTask.Status.FINISHED) {
            this.dismissTask = new DismissTitleViewTask();
            this.dismissTask.execute();
        }
    }

    /**
     * 隐藏头部view
     */
    private void dismissTitleView() {
        this.dismissTitleView(true);
    }

    /**
     * 隐藏头部view
     */
    private void dismissTitleView(boolean anim) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        // The fade runs only when the bar is visible; either way the bar ends up GONE.
        if (this.ryTitle.getVisibility() == View.VISIBLE) {
            this.ryTitle.startAnimation(animation);
        }
        this.ryTitle.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking strips the pointer-index bits so multi-touch actions match the plain constants.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (this.bKeyUp) {
                    this.bKeyUp = false;
                    // A touch-down within 400 ms of the previous one does not reshow the bar but
                    // still moves lastTouchTime; e.g. touches at 0 ms and 300 ms show the bar once
                    // and set lastTouchTime to 300.
                    if (System.currentTimeMillis() - this.lastTouchTime > 400) {
                        this.showTitleView();
                    }
                    this.lastTouchTime = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                this.bKeyUp = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            default:
                break;
        }
        // Events are always passed on, so the MediaController and video view still receive every
        // touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // The elapsed time runs from onPrepared, not from launch, so buffering is not counted; if
        // the video never prepared, startPlayTime stays 0 and the elapsed time counts as 0.
        long playSecond = this.startPlayTime > 0 ? System.currentTimeMillis() - this.startPlayTime : 0;
        // Example: prepared 95 s ago with a config of "90" gives 95000 / 1000 = 95 ≥ 90, so result
        // code 1 is set with "95"; below the threshold no result is set and the caller gets the
        // default result.
        if ((playSecond / 1000) >= Integer.parseInt(this.watchSecondsConfig)) {
            Intent intent = new Intent();
            // The duration is passed back in whole seconds, as a string.
            intent.putExtra("USER_PALYER_DURATION", String.valueOf(playSecond / 1000));
            this.setResult(1, intent);
        }
        // A lecture's play time is reported once the video has played (the micro-lesson contest
        // passes no lecture and reports the result itself).
        if (this.startPlayTime > 0 && this.sLectureUid != null) new UploadPlayVideoInfo().execute();
        ActivityUtil.getInstance().delActivity(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        this.trainVideoView.pause();
        // cancel(false) does not interrupt the sleep; the loop sees the cancellation at its next
        // check, within about a second.
        if (this.dismissTask != null && this.dismissTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.dismissTask.cancel(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-timing statistics, paired with onPageEnd under the same label in onPause.
        StatService.onPageStart(this, "同步课室-在线播放视频");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "同步课室-在线播放视频");
    }

    /**
     * Posts the lecture id and whole seconds played; the time is measured again here, so it can be
     * slightly later than the value finish() computed.
     */
    private class UploadPlayVideoInfo extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... args) {
            long playSecond = System.currentTimeMillis() - PlayVideoLineActivity.this.startPlayTime;
            PlayVideoLineActivity.this.request = new TxtLecturePlayReportRequest();
            PlayVideoLineActivity.this.request.setLectureUid(PlayVideoLineActivity.this.sLectureUid);
            PlayVideoLineActivity.this.request.setPlaySeconds(String.valueOf(playSecond / 1000));
            // The service URL is looked up per transaction code; an empty URL means nothing is
            // sent.
            String sServiceUrl = NetworkUtil.getServiceUrl(PlayVideoLineActivity.this, PlayVideoLineActivity.this.request.getTransCode(), "");
            if (!sServiceUrl.equals("")) {
                String sResponse = NetworkUtil.getPostResponse(PlayVideoLineActivity.this, sServiceUrl, PlayVideoLineActivity.this.request.toXMLString(PlayVideoLineActivity.this));
                PlayVideoLineActivity.this.baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
                // When the response carries a redirect URL, it is stored for this transaction code
                // and the request is posted there once more; that second response is not parsed,
                // so baseResponse keeps the first.
                if (PlayVideoLineActivity.this.baseResponse != null && !PlayVideoLineActivity.this.baseResponse.getRedirectUrl().equals("")) {
                    sServiceUrl = PlayVideoLineActivity.this.baseResponse.getRedirectUrl();
                    NetworkUtil.setServiceUrl(PlayVideoLineActivity.this, PlayVideoLineActivity.this.request.getTransCode(), "", sServiceUrl);
                    NetworkUtil.getPostResponse(PlayVideoLineActivity.this, sServiceUrl, PlayVideoLineActivity.this.request.toXMLString(PlayVideoLineActivity.this));
                }
            }
            return null;
        }

    }

    private class DismissTitleViewTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... args) {
            // Checked once per second, so hiding happens 2 to 3 s after the last touch; e.g. touch
            // at 0 and again at 1500 ms gives checks at 2000 (500 ms gap) and 3000 (1500 ms gap),
            // then exits at 4000.
            while (System.currentTimeMillis() - PlayVideoLineActivity.this.lastTouchTime < 2000) {
                if (this.isCancelled()) {
                    break;
                }
                try {
                    Thread.sleep(1000l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if(!this.isCancelled()) {
                // A pop-up message from the last report response, if any, is shown when the bar
                // hides.
                if (PlayVideoLineActivity.this.baseResponse != null && !PlayVideoLineActivity.this.baseResponse.getPopMsg().equals("")) {
                    Toast.makeText(PlayVideoLineActivity.this, baseResponse.getPopMsg(), Toast.LENGTH_SHORT).show();
                }
                PlayVideoLineActivity.this.dismissTitleView();
            }
            super.onPostExecute(result);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // The back button goes through finish(), so it also sets the duration result and
                // sends the report.
                this.finish();
                break;
        }
    }

}
