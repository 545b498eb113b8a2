package com.norbemex.wisdom.study.basic.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.response.UploadResultResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * @类名称：FeedBackActivity.java
 * @类描述：问题反馈界面。用户填写联系方式和问题描述，可附加照片和一段录音；
 * 提交时先把附件逐个上传到错误日志上传服务（交易码log_upload，地址同其他交易一样由DNS服务查询），
 * 再把包含附件回执的反馈内容作为日志文件上传到同一服务
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {

	private ImageButton btnBack;
	private EditText edtContact;
	private EditText edtDesc;
	private Button btnPhoto;
	private GridView gvPhoto;
	private LinearLayout lyAudio;
	private ImageView imgAudioAnim;
	private TextView txtAudioTime;
	private ImageView imgAudioDelete;
	private Button btnAudio;
	private Button btnSend;

	private DialogUtil.SetHeadDialog photoDialog;
	private ProgressDialog pd;

	// 已添加的照片路径
	private ArrayList<String> photoList = new ArrayList<String>();
	private PhotoAdapter adapterPhoto;
	// 拍照时的照片文件
	private File fileCamera;

	// 录音
	private MediaRecorder recorder;
	private MediaPlayer player;
	private File fileAudio;
	private String sRecordPath = "";
	private long lRecordStart = 0;
	private int nAudioSeconds = 0;
	private AnimationDrawable adAudio;

	private SendTask sendTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settting_error_activity);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		edtContact = (EditText) findViewById(R.id.contact_edit);
		edtDesc = (EditText) findViewById(R.id.desc_edit);
		btnPhoto = (Button) findViewById(R.id.photo_button);
		btnPhoto.setOnClickListener(this);
		gvPhoto = (GridView) findViewById(R.id.photo_gridview);
		adapterPhoto = new PhotoAdapter();
		gvPhoto.setAdapter(adapterPhoto);
		lyAudio = (LinearLayout) findViewById(R.id.audio_region);
		imgAudioAnim = (ImageView) findViewById(R.id.audio_anim);
		imgAudioAnim.setOnClickListener(this);
		txtAudioTime = (TextView) findViewById(R.id.audio_time);
		imgAudioDelete = (ImageView) findViewById(R.id.audio_delete);
		imgAudioDelete.setOnClickListener(this);
		btnAudio = (Button) findViewById(R.id.audio_button);
		btnAudio.setOnTouchListener(new AudioTouchListener());
		btnSend = (Button) findViewById(R.id.send_button);
		btnSend.setOnClickListener(this);
		lyAudio.setVisibility(View.GONE);

		// 添加照片对话框：拍照或本地相册
		photoDialog = new DialogUtil.SetHeadDialog(this);
		photoDialog.setTakePhotoClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoDialog.dismiss();
				NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(FeedBackActivity.this), false);
				fileCamera = new File(ConstantUtil.getImageTempSavePath(FeedBackActivity.this)
						+ "feedback_" + System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileCamera));
				startActivityForResult(intent, 0);
			}
		});
		photoDialog.setLocalPhotoClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
			}
		});
		photoDialog.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.photo_button:
			photoDialog.show();
			break;
		case R.id.audio_anim:
			// 播放或停止录音
			if (player != null) {
				stopPlay();
			} else {
				startPlay();
			}
			break;
		case R.id.audio_delete:
			stopPlay();
			if (fileAudio != null) {
				NorbemexFileUtil.deleteFile(fileAudio.getAbsolutePath());
				fileAudio = null;
			}
			lyAudio.setVisibility(View.GONE);
			break;
		case R.id.send_button:
			if (edtDesc.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请填写问题描述", Toast.LENGTH_SHORT).show();
				break;
			}
			if (sendTask != null && sendTask.getStatus() == AsyncTask.Status.RUNNING) {
				break;
			}
			sendTask = new SendTask();
			sendTask.execute();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0) {
				// 拍照
				if (fileCamera != null && fileCamera.exists()) {
					addPhoto(fileCamera.getAbsolutePath());
				}
			} else if (requestCode == 1 && data != null && data.getData() != null) {
				// 本地相册：复制到临时目录
				String sPath = copyToTemp(data.getData());
				if (!sPath.equals("")) {
					addPhoto(sPath);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void addPhoto(String sPath) {
		photoList.add(sPath);
		adapterPhoto.notifyDataSetChanged();
	}

	/**
	 * 把相册中选中的图片复制到临时目录
	 * @return 复制后的文件路径，失败时返回""
	 */
	private String copyToTemp(Uri uri) {
		String sPath = "";
		try {
			NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(this), false);
			File file = new File(ConstantUtil.getImageTempSavePath(this)
					+ "feedback_" + System.currentTimeMillis() + ".jpg");
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int nRead;
			while ((nRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, nRead);
			}
			out.close();
			in.close();
			sPath = file.getAbsolutePath();
		} catch (Exception e) {
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
		}
		return sPath;
	}

	/**
	 * 按住录音，松开结束；不足1秒的录音丢弃
	 */
	private class AudioTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRecord();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopRecord();
				break;
			}
			return false;
		}
	}

	private void startRecord() {
		stopPlay();
		try {
			NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(this), false);
			sRecordPath = ConstantUtil.getImageTempSavePath(this) + "feedback_" + System.currentTimeMillis() + ".amr";
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(sRecordPath);
			recorder.prepare();
			recorder.start();
			lRecordStart = System.currentTimeMillis();
			btnAudio.setText(getResources().getString(R.string.feedback_audio_release));
		} catch (Exception e) {
			releaseRecorder();
			Toast.makeText(this, "无法录音", Toast.LENGTH_SHORT).show();
		}
	}

	private void stopRecord() {
		if (recorder == null) {
			return;
		}
		btnAudio.setText(getResources().getString(R.string.feedback_audio_press));
		long lDuration = System.currentTimeMillis() - lRecordStart;
		boolean bStopped = true;
		try {
			recorder.stop();
		} catch (Exception e) {
			bStopped = false;
		}
		releaseRecorder();
		if (!bStopped || lDuration < 1000) {
			NorbemexFileUtil.deleteFile(sRecordPath);
			Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
			return;
		}
		// 新录音替换原有录音
		if (fileAudio != null) {
			NorbemexFileUtil.deleteFile(fileAudio.getAbsolutePath());
		}
		fileAudio = new File(sRecordPath);
		nAudioSeconds = (int) (lDuration / 1000);
		txtAudioTime.setText(nAudioSeconds + "\"");
		lyAudio.setVisibility(View.VISIBLE);
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	private void startPlay() {
		if (fileAudio == null) {
			return;
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(fileAudio.getAbsolutePath());
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
				}
			});
			player.prepare();
			player.start();
			imgAudioAnim.setImageResource(R.anim.setting_error_audio_anim);
			adAudio = (AnimationDrawable) imgAudioAnim.getDrawable();
			adAudio.start();
		} catch (Exception e) {
			stopPlay();
			Toast.makeText(this, "无法播放录音", Toast.LENGTH_SHORT).show();
		}
	}

	private void stopPlay() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (adAudio != null) {
			adAudio.stop();
			adAudio = null;
		}
		imgAudioAnim.setImageResource(R.drawable.setting_error_audio_completed);
	}

	/**
	 * 照片列表适配器，每项可删除
	 */
	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.setting_error_grid_item_layout, parent, false);
			}
			ImageView imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
			imgPhoto.setImageBitmap(decodeThumbnail(photoList.get(position)));
			ImageButton btnError = (ImageButton) convertView.findViewById(R.id.btnError);
			btnError.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 删除该照片
					String sPath = photoList.remove(position);
					NorbemexFileUtil.deleteFile(sPath);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	/**
	 * 解码缩略图，边长约为160像素
	 */
	private Bitmap decodeThumbnail(String sPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sPath, options);
		int nSample = 1;
		while (options.outWidth / (nSample * 2) >= 160 && options.outHeight / (nSample * 2) >= 160) {
			nSample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = nSample;
		return BitmapFactory.decodeFile(sPath, options);
	}

	/**
	 * 上传一个文件到错误日志上传服务，返回其回执，失败时返回null；
	 * 上传地址是服务地址在扩展名前加"_upload"
	 */
	private UploadResultResponse uploadFile(File file) {
		String sServiceUrl = NetworkUtil.getServiceUrl(this, "log_upload", "");
		if (sServiceUrl.equals("")) {
			return null;
		}
		String sUploadUrl = sServiceUrl.substring(0, sServiceUrl.lastIndexOf('.')) + "_upload."
				+ NorbemexFileUtil.getExtensionName(sServiceUrl);
		String sResponse = NetworkUtil.uploadFile(this, sUploadUrl, file);
		UploadResultResponse response = XMLHandlerUtil.getUploadResultResponse(sResponse);
		if (response != null && !response.getErrorCode().equals("")) {
			return null;
		}
		return response;
	}

	/**
	 * 提交反馈：先上传附件，再上传记录了反馈内容和附件回执的日志文件
	 */
	private class SendTask extends AsyncTask<Object, Object, Boolean> {

		private String sContact = "";
		private String sDesc = "";

		@Override
		protected void onPreExecute() {
			sContact = edtContact.getText().toString().trim();
			sDesc = edtDesc.getText().toString().trim();
			pd = ProgressDialog.show(FeedBackActivity.this, null, "正在提交...", true, false);
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			ArrayList<File> fileList = new ArrayList<File>();
			for (int i = 0; i < photoList.size(); i++) {
				fileList.add(new File(photoList.get(i)));
			}
			if (fileAudio != null) {
				fileList.add(fileAudio);
			}

			String sLog = "[" + DateTimeUtil.getNowMsTime() + "]\r\n";
			sLog += "应用版本：" + DeviceUtil.getAppVersion(FeedBackActivity.this) + "\r\n";
			sLog += "联系方式：" + sContact + "\r\n";
			sLog += "问题描述：" + sDesc + "\r\n";
			// 上传附件
			for (int i = 0; i < fileList.size(); i++) {
				UploadResultResponse response = uploadFile(fileList.get(i));
				if (response == null || isCancelled()) {
					return false;
				}
				sLog += "附件：" + fileList.get(i).getName() + " " + response.getUploadReceipt() + "\r\n";
			}
			if (fileAudio != null) {
				sLog += "录音时长：" + nAudioSeconds + "秒\r\n";
			}
			// 上传反馈日志
			NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(FeedBackActivity.this), false);
			String sLogPath = ConstantUtil.getImageTempSavePath(FeedBackActivity.this) + "feedback_" + System.currentTimeMillis() + ".log";
			NorbemexFileUtil.writeToFile(sLogPath, sLog, "UTF-8");
			File fileLog = new File(sLogPath);
			if (!fileLog.exists()) {
				return false;
			}
			UploadResultResponse response = uploadFile(fileLog);
			NorbemexFileUtil.deleteFile(sLogPath);
			return response != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (result) {
				Toast.makeText(FeedBackActivity.this, "提交成功，谢谢您的反馈！", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(FeedBackActivity.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "设置-问题反馈");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "设置-问题反馈");
	}

	@Override
	protected void onDestroy() {
		if (sendTask != null && sendTask.getStatus() == AsyncTask.Status.RUNNING) {
			sendTask.cancel(true);
		}
		releaseRecorder();
		stopPlay();
		super.onDestroy();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
