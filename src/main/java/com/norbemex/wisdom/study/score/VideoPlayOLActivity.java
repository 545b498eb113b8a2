/*
 * Plays one or more videos given as a bar-separated URL string from the intent, shows a poster
 * image on the video view and reports watched seconds through UploadPlayTime when the user presses
 * back. onCreate reads the intent extras and creates the play-time tracker and image downloader,
 * and then initPlayer hands the split paths to AppVideoPlayView and starts timing once playback is
 * prepared. The poster comes from the downloader's cache or, after an asynchronous download, from
 * onDownloadComplete.
 */
package com.norbemex.wisdom.study.score;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.Tools;
import com.norbemex.wisdom.study.score.request.PaperVideoPlayRequest;
import com.norbemex.wisdom.study.score.request.UploadPlayTime;
import com.norbemex.wisdom.study.score.tools.NorbemexImageUtil;
import com.norbemex.wisdom.study.score.view.AppVideoPlayView;
import com.norbemex.wisdom.study.util.NorbemexFileDownloader;

import java.util.ArrayList;

/**
 * 成绩视频-播放
 * 
 */
public class VideoPlayOLActivity extends AppActivity implements View.OnClickListener,NorbemexFileDownloader.OnDownloadCompleteListener{

	AppVideoPlayView videoPlayView;
	
	private String fillinQuesUid;
	private String examUid;
	/**
	 * Static, so one tracker is shared by instances of this activity and replaced on each
	 * onCreate.
	 */
	private static UploadPlayTime<PaperVideoPlayRequest> uploadPlayTime;
	private NorbemexFileDownloader imageDownloader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoPlayView = (AppVideoPlayView) LayoutInflater.from(this).inflate(R.layout.app_videoplay_view_layout, null);
		setContentView(videoPlayView);
		examUid=getIntent().getStringExtra("examUid");
		fillinQuesUid=getIntent().getStringExtra("fillinQuesUid");
		uploadPlayTime=new UploadPlayTime<PaperVideoPlayRequest>(context);
		String videoUrl = getIntent().getStringExtra("videoUrl");
		imageDownloader = new NorbemexFileDownloader(context);
		imageDownloader.setOnDownloadCompleteListener(this);
		initView();
		initPlayer(videoUrl);
	}
	
	private void initView(){
		// setOnClickListener makes the view clickable, so setClickable(false) has to come after
		// it.
		videoPlayView.setOnClickListener(this);
		// 设为不可点击状态
		videoPlayView.setClickable(false);
	}

	/**
	 * 初始化视频播放器
	 */
	public void initPlayer(String videoUrlStr){
		getIntent().getStringExtra("video_size");
		ArrayList<String> videoUrlList=new ArrayList<String>();
		// split takes a regex, so the bar is escaped; "a.mp4|b.mp4" gives two paths, and a string
		// without a bar gives one.
		String[] urlArr = videoUrlStr.split("\\|");	//此处用|分割的视频路径地址串
		
		for (int i = 0; i < urlArr.length; i++) {
			String fileName = urlArr[i];
			String downloadUrl = fileName;
			videoUrlList.add(downloadUrl);
		}
		videoPlayView.setVideoPaths(videoUrlList);
		
		videoPlayView.init();
		videoPlayView.ivScreenHide();
		videoPlayView.setOnPlayViewLinstener(new AppVideoPlayView.OnPlayViewLinstener() {
			
			// Play-time counting starts when the player is prepared.
			@Override
			public void onPrepared(MediaPlayer mp) {
				//播放
				uploadPlayTime.startPlay();
			}
			
			@Override
			public void onFinish(MediaPlayer mp) {
			}
		});
		String imageUrl = getIntent().getStringExtra("imageUrl");
		// A cached poster is used at once; otherwise a loading drawable fills the width until
		// onDownloadComplete supplies the bitmap.
		Bitmap bitmap=imageDownloader.getBitmap(imageUrl);
		if (bitmap != null) {
			NorbemexImageUtil.setImageRParams(videoPlayView.getVideoView(), bitmap);
		}else{
			Drawable drawable = getResources().getDrawable(R.drawable.details_loading_selector);
			Tools.setRParamsFilWidth(videoPlayView.getVideoView(), drawable);
		}
	}
	
	private void uploadTime(){
		// Uploads only when both ids are non-null and non-empty.
		if (examUid!=null&&fillinQuesUid!=null) {
			if (!(examUid.equals("")||fillinQuesUid.equals(""))) {
				// getCurrentPosition is in milliseconds, so 95400 becomes 95 seconds before
				// getPlayTime; nothing is sent unless the returned time is positive.
				int time = uploadPlayTime.getPlayTime(videoPlayView.getCurrentPosition()/1000);
				if (time>0) {
					PaperVideoPlayRequest requestTime=new PaperVideoPlayRequest();
					requestTime.setCmd("emark_tqv_video_play");
					requestTime.setTransCode("emark_tqv_video_play");
					requestTime.setExamUid(examUid);
					requestTime.setFillinQuesUid(fillinQuesUid);
					requestTime.setPlaySeconds(""+time);
					uploadPlayTime.uploadTime(requestTime,time);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// onBackPressed is the only caller of uploadTime, so leaving any other way sends no play
		// time.
		uploadTime();
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View arg0) {
		
	}
	
	@Override
	protected void onPause() {
		videoPlayView.stop();
		super.onPause();
	}

	// 图片异步下载完成
	@Override
	public void onDownloadComplete(String key, String locID) {
		// A null bitmap leaves the loading drawable in place.
		Bitmap bitmap=imageDownloader.getBitmapByPath(key, locID);
		if (bitmap != null) {
			// 显示图片
			NorbemexImageUtil.setImageRParams(videoPlayView.getVideoView(), bitmap);
		}
	}
}
