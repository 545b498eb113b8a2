/*
 * Shows one WeiKe item's details, taken entirely from the launching Intent, and lets the user play
 * its video and vote on it. onCreate wires the views and the vote dialog, then getIntentData fills
 * the text, sets the vote button's state and starts LoadingTask. When LoadingTask finishes, it
 * asks ImageDownloader for the two images, and onDownloadComplete fills in images that arrive
 * later by matching their URL. A confirmed vote runs UserUploadVoteTask, which returns the vote to
 * the caller and closes the screen. Returning from the video player with result code 1 runs
 * UploadWeiKePlayVideoInfo to post the watched seconds.
 */
package com.norbemex.wisdom.study.campaign.weike;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.request.WeiKeSubmitVoteRequest;
import com.norbemex.wisdom.study.message.request.WeiKeUploadVideoInfo;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.tool.common.PlayVideoLineActivity;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;
import com.norbemex.wisdom.study.widget.NorbemexRadiusImageView;

public class WeiKeDetailActivity extends Activity implements  View.OnClickListener,
																ImageDownloader.OnDownloadCompleteListener,
																ImageDownloader.OnDownloadFailedListener{

	private ImageView weikeBgImage;
	
	private ImageButton btnBack;	//返回按钮
	private ImageView btnRefresh;	//刷新按钮
	private ImageDownloader imageDownloader;//图片下载器
	
	private ImageView weikePlayer;//播放按钮
	private ImageView weikeVoteView;
	private TextView weikeSchoolText;//学校
	private TextView subjectText; //科目
	private TextView weikeTeacherDescText;//备注
	private TextView weikeNameText;//微课名
	private TextView weikeUserNameText;//教师姓名
	private NorbemexRadiusImageView headView;//教师头像
	private TextView weikeRankNumText;
	private TextView weikeTotalNumText;
	private TextView weikeDescText;
	private RatingBar weikeRatingBar;
	
	private String sCommand;
	private String sAction;
	private String sParameter;
	private UIShowRequest request;
	private String sweikeBgImg;
	private String slessonUid;
	private String sweikeTeacherIcon;
	/**
	 * List index from the caller (0 when absent), sent back unchanged as WEIKE_POSITION in the
	 * vote result.
	 */
	private int position;
	private String steacherDesc;
	private String sVideoUrl;
	private String sweikeName;
	private UserUploadVoteTask uploadTask;
	/**
	 * Vote count read from the dialog on OK; UserUploadVoteTask reads it on its worker thread and
	 * echoes it into the result, so it is set before that task starts.
	 */
	private int ngrade;
	/**
	 * Progress dialog of the vote upload; created in UserUploadVoteTask.onPreExecute and set to
	 * null when the user cancels it.
	 */
	private ProgressDialog pd;
	private DialogUtil.WeiKeConfirmDialog weikeDialog;
	private String watchSecondsConfig;//观看秒数配置，传给播放页
	private WeiKeUploadVideoInfo requestWeiKe;
	/**
	 * Last parsed reply of the watch-time upload; overwritten when a redirect is followed.
	 */
	private BaseResponse baseResponse;
	
	/**
	 * Frame animation on the refresh button while a LoadingTask runs; non-null means the spinner
	 * is showing, and the task's end callbacks use that to restore the button only once.
	 */
	private AnimationDrawable adLoading;
	private LoadingTask loadingTask;//异步
	private boolean bDownloadResult = false;//下载结果
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weike_detail_layout);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnRefresh = (ImageView) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		headView=(NorbemexRadiusImageView)findViewById(R.id.user_head_view);
		sCommand = "ui_show";
		sAction = "rollc_stu_my_child_rollc_list";
		sParameter = "";
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		// Images that finish downloading come back through onDownloadComplete, which matches them
		// to a view by URL.
		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		imageDownloader.setOnDownloadFailedListener(this);
		headView.setmBorderThickness(0);
		
		// The dialog routes its OK and Cancel clicks to this activity's onClick as btnOk and
		// btnCancel.
		weikeDialog = new DialogUtil.WeiKeConfirmDialog(this);
		weikeDialog.setTitle("请为该微课视频投票");
		weikeDialog.setOkClickListener(this);
		weikeDialog.setCancelClickListener(this);
		getIntentData();
	}
	
	@SuppressLint("SdCardPath")
	public void getIntentData(){
		String weikeRank = getIntent().getStringExtra("WEIKE_RANK");
		String weikeTotalVote = getIntent().getStringExtra("WEIKE_TOTAL_VOTE");
		String weikeTeacher_name = getIntent().getStringExtra("WEIKE_TEACHERNAME");
		String weikeSubject = getIntent().getStringExtra("WEIKE_SUBJECT");
		String weikeSchool = getIntent().getStringExtra("WEIKE_SCHOOL");
		String weikeIsVoteable = getIntent().getStringExtra("WEIKE_IS_VOTEABLE");
		String weikeDesc = getIntent().getStringExtra("WEIKE_DESC");
		String weikeHadVoted = getIntent().getStringExtra("WEIKE_HAD_VOTED");
		String weikeMyVote = getIntent().getStringExtra("WEIKE_MY_VOTE");
		sweikeBgImg = getIntent().getStringExtra("WEIKE_IMG");
		slessonUid = getIntent().getStringExtra("WEIKE_LESSONUID");
		sweikeTeacherIcon = getIntent().getStringExtra("WEIKE_TEACHERICON");
		position = getIntent().getIntExtra("WEIKE_POSITION", 0);
		steacherDesc = getIntent().getStringExtra("WEIKE_TEACHER_DESC");
		sVideoUrl = getIntent().getStringExtra("WEIKE_VIDEO_URL");
		sweikeName = getIntent().getStringExtra("WEIKE_NAME");
		watchSecondsConfig = getIntent().getStringExtra("WEIKE_VIDEO_SECOND_CONFIG");
		
		weikeDescText = (TextView) findViewById(R.id.weikeDesc);
		weikeVoteView = (ImageView) findViewById(R.id.weike_vote);
		weikeBgImage = (ImageView)findViewById(R.id.weike_bg_image);
		weikeRankNumText = (TextView) findViewById(R.id.weike_rank_num);
		weikeTotalNumText = (TextView) findViewById(R.id.weike_total_num);
		weikeTeacherDescText = (TextView) findViewById(R.id.teacher_desc_text);
		weikeUserNameText = (TextView) findViewById(R.id.weike_user_text);
		subjectText = (TextView) findViewById(R.id.subject);
		weikeNameText = (TextView) findViewById(R.id.weike_name);
		weikeSchoolText = (TextView) findViewById(R.id.weike_school);
		subjectText = (TextView) findViewById(R.id.subject);
		headView=(NorbemexRadiusImageView)findViewById(R.id.user_head_view);
		weikePlayer = (ImageView)findViewById(R.id.weikePlayer);
		weikePlayer.setOnClickListener(this);
		weikeRatingBar = (RatingBar) findViewById(R.id.weikeratingbar);
		weikeVoteView.setOnClickListener(this);
		// WEIKE_MY_VOTE is optional, but when present it must be an integer string; for example
		// "3" shows three stars, and non-numeric text makes parseInt throw.
		if(null != weikeMyVote){
			weikeRatingBar.setRating(Integer.parseInt(weikeMyVote));
		}
		weikeRankNumText.setText(weikeRank);
		weikeTotalNumText.setText("总票："+weikeTotalVote);
		weikeUserNameText.setText("作者："+weikeTeacher_name);
		weikeTeacherDescText.setText(steacherDesc);
		weikeSchoolText.setText(weikeSchool);
		weikeNameText.setText(sweikeName);
		subjectText.setText("科目："+weikeSubject);
		weikeDescText.setText(weikeDesc);
		//判断该课程是否可投票
		if(weikeIsVoteable.equals("N")){
			Toast.makeText(this, "该微课未到投票时间，不能投票。", Toast.LENGTH_LONG).show();
			weikeVoteView.setVisibility(View.GONE);
		}else{			
			if(weikeHadVoted.equals("Y")){
				weikeVoteView.setBackgroundResource(R.drawable.weike_voted);	
				weikeVoteView.setEnabled(false);
			}else{
				weikeVoteView.setBackgroundResource(R.drawable.weike_vote);	
			}
		}
		// An empty URL hides the play button; any other value shows it.
		if(sVideoUrl.equals("")){
			weikePlayer.setVisibility(View.GONE);
		}else{
			weikePlayer.setVisibility(View.VISIBLE);
		}
		// Cancels any load still running before starting a new one; a cancelled task skips its
		// result, so only the newest task loads the images.
		if (loadingTask != null && 
   			 loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadingTask.cancel(true);
   	    }
   	
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		 case R.id.btnBack:
			 this.finish();
			 break;	
		 case R.id.btnRefresh:		 
			 // Same cancel-then-restart as in getIntentData, so a second tap doesn't leave two
			 // tasks applying results.
			 if (loadingTask != null && 
	    			 loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
	 			loadingTask.cancel(true);
	    	    }
	    	
			loadingTask = new LoadingTask();
			loadingTask.execute();			 
			 break;
		 //弹框的取消
		 case R.id.btnCancel:
			 if (weikeDialog != null) {
				 weikeDialog.dismiss();
			 }
			 break;
		 //弹框的确定
		 case R.id.btnOk:
			 // A grade of 0 or less means nothing was chosen: the dialog stays open and a toast
			 // asks for a choice. ngrade is set before execute because the task reads it in the
			 // background.
			 ngrade = weikeDialog.getVoteGrade();
			 if(ngrade > 0){
				if (uploadTask != null && 
		    			 uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
		 			uploadTask.cancel(true);
		    	    }
				uploadTask = new UserUploadVoteTask();
				uploadTask.execute();
				weikeDialog.dismiss();
			 }else{
				Toast.makeText(this, "您还未选择票数哦！", Toast.LENGTH_LONG).show();
			 }
			 break;
		 case R.id.weikePlayer://播放视频
			// Request code 1 is matched in onActivityResult to upload the watched seconds.
			Intent intent = new Intent(this,
					PlayVideoLineActivity.class);
			intent.putExtra("video_url", sVideoUrl);
			intent.putExtra("title", sweikeName);
			intent.putExtra("WEIKE_VIDEO_SECOND_CONFIG", watchSecondsConfig);
			startActivityForResult(intent,
					1);
			 break;
		 case R.id.weike_vote://投票
			 weikeDialog.show();
			 break;
		}
	}
	
	//读取微课详情界面数据信息
	private void loadWeiKeDetailDataInfo() {
		// Each view is tagged with its URL before asking the downloader. A null drawable leaves
		// the view unchanged until onDownloadComplete sets it.
		if(!sweikeBgImg.equals("")){
			weikeBgImage.setTag(sweikeBgImg);	
			Drawable drawable = imageDownloader.getImageDrawable(sweikeBgImg);
			if (drawable != null) {
				weikeBgImage.setImageDrawable(drawable);
			}
		}
		//显示用户的头像
		if(!sweikeTeacherIcon.equals("")){
			headView.setTag(sweikeTeacherIcon);
			Drawable drawable2 = imageDownloader.getImageDrawable(sweikeTeacherIcon);
			if (drawable2 != null) {
				headView.setImageDrawable(drawable2);
			}		
		}
		// Refresh is hidden after a successful load, and nothing in this class makes it visible
		// again.
		btnRefresh.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling keeps the callbacks of these two tasks, which check isCancelled, from acting
		// on this destroyed activity.
		if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(true);
		}
		if(uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING){
			uploadTask.cancel(true);
		}
		super.onDestroy();
	}
	
	/**读取微课详情数据信息异步*/
	private class LoadingTask extends AsyncTask<Object, Object, Boolean>  {

		@Override
		protected void onPreExecute() {
			// Swaps the refresh icon for the loading animation and disables the button until
			// onPostExecute or onCancelled restores it.
			if (!isCancelled()) {
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable)btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			
			//空循环，仅作延时
			for(int k = 0; k <= 10000; k++){
				for(int j = 0; j <= 30000; j++){
					
				}
			}
			// The result is always true here, so an uncancelled task always takes the success
			// branch in onPostExecute.
			bDownloadResult = true;
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {				
				// adLoading is shared with any newer LoadingTask; whichever callback sees it first
				// stops it, clears it and restores the icon.
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}

				if (result) {
					loadWeiKeDetailDataInfo();
				} else {
					Toast.makeText(WeiKeDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		protected void onCancelled() {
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
	 * 上传用户的作品投票
	 */
	private class UserUploadVoteTask extends AsyncTask<Object, Object, BaseResponse>{
		@Override
		protected void onPreExecute() {
			// Passing cancelable true lets Back cancel the upload. The listener then cancels the
			// task, so the success and failure toasts never run, and clears pd.
			if(!isCancelled()){
				pd = ProgressDialog.show(WeiKeDetailActivity.this, null, "正在提交...", true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						UserUploadVoteTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}			
		}
		@Override
		protected BaseResponse doInBackground(Object... params) {
			BaseResponse response = null;
			WeiKeSubmitVoteRequest request = new WeiKeSubmitVoteRequest();
			request.setLessonUid(slessonUid);
			request.setVoteCnt(String.valueOf(ngrade));

			// An empty service URL skips the post and returns null, which onPostExecute reports as
			// a network error. If the first reply carries a redirect URL, that URL is saved for
			// this transaction code and the request is posted once more there; only the final
			// reply becomes the result.
			String sServiceUrl = NetworkUtil.getServiceUrl(WeiKeDetailActivity.this,
					request.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(
						WeiKeDetailActivity.this, sServiceUrl,
						request.toXMLString(WeiKeDetailActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);
				if (baseRresponse != null
						&& !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();

					NetworkUtil.setServiceUrl(WeiKeDetailActivity.this,
							request.getTransCode(), "", sServiceUrl);

					sResponse = NetworkUtil.getPostResponse(
							WeiKeDetailActivity.this, sServiceUrl,
							request.toXMLString(WeiKeDetailActivity.this));
				}
				response = XMLHandlerUtil.getLoginResponse(sResponse);
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(BaseResponse result) {
			if(!isCancelled()){
				if(pd != null){
					pd.dismiss();
				}
				if(result == null){
					Toast.makeText(WeiKeDetailActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
				}else{
					// An empty error code counts as success. The caller gets RESULT_OK with
					// WEIKE_POSITION, the vote count as text (ngrade 3 gives "3") and
					// WEIKE_HAD_VOTE "Y", and this screen closes; otherwise the screen stays open.
					if(result.getErrorCode().equals("")){
						Toast.makeText(WeiKeDetailActivity.this, "提交成功"+result.getErrorString(), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("WEIKE_POSITION", position);
						intent.putExtra("WEIKE_VOTE_NUM", String.valueOf(ngrade));
						intent.putExtra("WEIKE_HAD_VOTE", "Y");
						setResult(RESULT_OK, intent);
						
						WeiKeDetailActivity.this.finish();
					}else{
						Toast.makeText(WeiKeDetailActivity.this, "提交失败"+result.getErrorString(), Toast.LENGTH_SHORT).show();
					}
				}
			}			
		}
	}

	/**下载监听onDownloadListener*/
	@Override
	public void onDownloadFailed(final String url) {

	}
	/**下载监听onDownloadListener*/
	@Override
	public void onDownloadComplete(final String url, final Drawable drawable) {
		// Views are touched only on the UI thread. A URL matching neither field is ignored, and if
		// both fields hold the same URL only the background image is set.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (url.equals(sweikeBgImg)){
					weikeBgImage.setImageDrawable(drawable);
				}else if (url.equals(sweikeTeacherIcon)){
					headView.setImageDrawable(drawable);
				}
			}
		}); 
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the player triggers the upload; data then carries the watched
		// duration under USER_PALYER_DURATION.
		if(requestCode == 1 && resultCode == 1){
			String playDuration = data.getStringExtra("USER_PALYER_DURATION");
			UploadWeiKePlayVideoInfo weikeVideo = new UploadWeiKePlayVideoInfo(playDuration);
			weikeVideo.execute();
		}
	}
	
	private class UploadWeiKePlayVideoInfo extends AsyncTask<Object, Object, BaseResponse> {
		
		String playSecond;// 播放视频的长度
		
		public UploadWeiKePlayVideoInfo(String playSecond){
			this.playSecond = playSecond;
		}
		
		@Override
		protected BaseResponse doInBackground(Object... params) {
			requestWeiKe = new WeiKeUploadVideoInfo();
			
			requestWeiKe.setLesson_uid(slessonUid);
			// String.valueOf on a null playSecond sends the text "null".
			requestWeiKe.setWatch_seconds(String.valueOf(playSecond));
			
			String sServiceUrl = NetworkUtil.getServiceUrl(WeiKeDetailActivity.this, requestWeiKe.getTransCode(),
                    "");
    		// Redirect handling matches the vote upload, but both replies are parsed with
    		// getBaseResponse into the shared baseResponse field. With an empty service URL, the
    		// field's previous value (null on the first run) is returned.
    		if (!sServiceUrl.equals("")) {
    			String sResponse = NetworkUtil.getPostResponse(WeiKeDetailActivity.this, sServiceUrl, 
    					requestWeiKe.toXMLString(WeiKeDetailActivity.this));
    			baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
    			if(baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
    				sServiceUrl = baseResponse.getRedirectUrl();
    				NetworkUtil.setServiceUrl(WeiKeDetailActivity.this, requestWeiKe.getTransCode(), "", sServiceUrl);
    				sResponse = NetworkUtil.getPostResponse(WeiKeDetailActivity.this, sServiceUrl, requestWeiKe.toXMLString(WeiKeDetailActivity.this));
    				Log.e("this", "sResponse1:"+sResponse);
    				baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
    			}
    		}
			return baseResponse;
		}
		
		@Override
		public void onPostExecute(BaseResponse result) {
			// A null result shows nothing. Otherwise the error-string toast is followed by the pop
			// message if it is non-empty, or else by the error code if that is non-empty.
			if(result != null){
				Toast.makeText(WeiKeDetailActivity.this, "result:"+result.getErrorString(), Toast.LENGTH_LONG).show();
				if(!result.getPopMsg().equals("")){
					Toast.makeText(WeiKeDetailActivity.this, result.getPopMsg(), Toast.LENGTH_LONG).show();
				}else if(!result.getErrorCode().equals("")){
					Toast.makeText(WeiKeDetailActivity.this, result.getErrorCode(), Toast.LENGTH_LONG).show();
				}
			}
			super.onPostExecute(result);
		}
	}
}
