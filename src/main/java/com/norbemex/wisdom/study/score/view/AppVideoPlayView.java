package com.norbemex.wisdom.study.score.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.norbemex.wisdom.study.R;

import java.util.ArrayList;

/**
 * 视频播放控件（R.layout.app_videoplay_view_layout 的根控件）
 * 视频可以分成多段，按顺序连续播放；底部有播放/暂停按钮、已播放时间和横竖屏切换按钮。
 */
public class AppVideoPlayView extends RelativeLayout implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener {

	private VideoView videoView;
	private ProgressBar pvTopLoad;
	private ImageView ivPlay;
	private ImageView ivScreen;
	private TextView txtTime;

	private ArrayList<String> videoPaths = new ArrayList<String>();
	// 正在播放的视频段
	private int nSegment = 0;
	// 已播完的视频段的总时长（毫秒）
	private int nPlayedDuration = 0;
	private boolean bLandscape = false;
	// 当前视频段加载或播放出错
	private boolean bError = false;

	private OnPlayViewLinstener mOnPlayViewLinstener = null;

	private Handler timeHandler = new Handler();
	private Runnable timeRunnable = new Runnable() {
		public void run() {
			showTime();
			timeHandler.postDelayed(this, 1000);
		}
	};

	public AppVideoPlayView(Context context) {
		super(context);
	}

	public AppVideoPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppVideoPlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置视频地址，多段视频按列表顺序播放
	 */
	public void setVideoPaths(ArrayList<String> videoPaths) {
		this.videoPaths = videoPaths;
	}

	public void setOnPlayViewLinstener(OnPlayViewLinstener listener) {
		this.mOnPlayViewLinstener = listener;
	}

	/**
	 * 找到各控件并从第一段开始播放
	 */
	public void init() {
		videoView = (VideoView) findViewById(R.id.videoView);
		pvTopLoad = (ProgressBar) findViewById(R.id.pv_topLoad);
		ivPlay = (ImageView) findViewById(R.id.iv_play);
		ivScreen = (ImageView) findViewById(R.id.iv_screen);
		txtTime = (TextView) findViewById(R.id.video_tv_time);

		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		ivPlay.setOnClickListener(this);
		ivScreen.setOnClickListener(this);
		ivScreen.setImageResource(R.drawable.app_videoplay_view_bt_land);

		nSegment = 0;
		nPlayedDuration = 0;
		playSegment();
	}

	/**
	 * 隐藏横竖屏切换按钮
	 */
	public void ivScreenHide() {
		ivScreen.setVisibility(View.GONE);
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		timeHandler.removeCallbacks(timeRunnable);
		if (videoView != null) {
			videoView.stopPlayback();
			ivPlay.setImageResource(R.drawable.app_videoplay_view_bt_play);
		}
	}

	/**
	 * 从第一段开头算起的播放位置（毫秒）
	 */
	public int getCurrentPosition() {
		if (videoView == null) {
			return 0;
		}
		return nPlayedDuration + videoView.getCurrentPosition();
	}

	public View getVideoView() {
		return videoView;
	}

	private void playSegment() {
		if (nSegment >= videoPaths.size()) {
			return;
		}
		bError = false;
		pvTopLoad.setVisibility(View.VISIBLE);
		videoView.setVideoURI(Uri.parse(videoPaths.get(nSegment)));
		videoView.start();
		ivPlay.setImageResource(R.drawable.app_videoplay_view_bt_pause);
		timeHandler.removeCallbacks(timeRunnable);
		timeHandler.post(timeRunnable);
	}

	// 已播放时间，如 125 秒显示为 02:05
	private void showTime() {
		int nSeconds = getCurrentPosition() / 1000;
		txtTime.setText(String.format("%02d:%02d", nSeconds / 60, nSeconds % 60));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		pvTopLoad.setVisibility(View.GONE);
		if (mOnPlayViewLinstener != null) {
			mOnPlayViewLinstener.onPrepared(mp);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The finished segment's length is added before the next one starts, so the position keeps
		// counting from the start of the first segment.
		nPlayedDuration += mp.getDuration();
		nSegment++;
		if (nSegment < videoPaths.size()) {
			playSegment();
		} else {
			timeHandler.removeCallbacks(timeRunnable);
			ivPlay.setImageResource(R.drawable.app_videoplay_view_bt_play);
			if (mOnPlayViewLinstener != null) {
				mOnPlayViewLinstener.onFinish(mp);
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true keeps VideoView from showing its own error dialog; the loading mark goes
		// away and the play button can start the segment again.
		bError = true;
		pvTopLoad.setVisibility(View.GONE);
		timeHandler.removeCallbacks(timeRunnable);
		ivPlay.setImageResource(R.drawable.app_videoplay_view_bt_play);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_play:
			if (videoView.isPlaying()) {
				videoView.pause();
				timeHandler.removeCallbacks(timeRunnable);
				ivPlay.setImageResource(R.drawable.app_videoplay_view_bt_play);
			} else if (nSegment >= videoPaths.size()) {
				// 播完后从头再播
				nSegment = 0;
				nPlayedDuration = 0;
				playSegment();
			} else if (bError) {
				playSegment();
			} else {
				videoView.start();
				timeHandler.removeCallbacks(timeRunnable);
				timeHandler.post(timeRunnable);
				ivPlay.setImageResource(R.drawable.app_videoplay_view_bt_pause);
			}
			break;

		case R.id.iv_screen:
			if (getContext() instanceof Activity) {
				bLandscape = !bLandscape;
				((Activity) getContext()).setRequestedOrientation(bLandscape
						? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				ivScreen.setImageResource(bLandscape ? R.drawable.app_videoplay_view_bt_port : R.drawable.app_videoplay_view_bt_land);
			}
			break;
		}
	}

	/**
	 * 播放事件的回调
	 */
	public interface OnPlayViewLinstener {
		/**
		 * 一段视频准备好、开始播放
		 */
		public void onPrepared(MediaPlayer mp);

		/**
		 * 所有视频段都播放完
		 */
		public void onFinish(MediaPlayer mp);
	}
}
