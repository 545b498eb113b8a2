package com.norbemex.wisdom.study.jxt.bbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.BBSSubjectReplyInfo;
import com.norbemex.wisdom.study.message.info.BBSSubjectSubmitInfo;
import com.norbemex.wisdom.study.message.request.BBSSubjectSubmitRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UploadResultResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DialogUtil.SetHeadDialog;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 发表新帖：标题、内容和最多3张图片。图片逐张上传后发送 BBSSubjectSubmitRequest，成功时返回 RESULT_OK。
 */
public class BBSSubjectAdd extends Activity implements OnClickListener {

	// 最多图片数
	private static final int MAX_IMAGE_COUNT = 3;
	// 图片规格
	private static final int IMAGE_MAX_WIDTH = 360;
	private static final int IMAGE_MAX_HEIGHT = 600;

	// 板块ID
	private String sBlockId;
	// 帖子标题、内容
	private String sSubjectTitle;
	private String sSubjectContent;

	private EditText edtSubjectTitle;
	private EditText edtSubjectContent;
	// 图片位：添加区域、图片、删除按钮
	private RelativeLayout[] rlSubjectImage = new RelativeLayout[MAX_IMAGE_COUNT];
	private LinearLayout[] lySubjectImage = new LinearLayout[MAX_IMAGE_COUNT];
	private ImageView[] imgSubject = new ImageView[MAX_IMAGE_COUNT];
	private ImageView[] imgDelete = new ImageView[MAX_IMAGE_COUNT];

	// 已添加的图片文件（从第1位起连续存放）
	private File[] fileImages = new File[MAX_IMAGE_COUNT];
	private int nImageCount = 0;
	// 正在选择的图片文件
	private File fileAdding;

	// 添加图片弹出框
	private SetHeadDialog dialog;
	// 加载进度框
	private ProgressDialog pd;
	// 任务类
	private AddSubjectTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_subject_add);

		sBlockId = getIntent().getStringExtra("block_id");

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnAdd).setOnClickListener(this);
		edtSubjectTitle = (EditText) findViewById(R.id.edtSubjectTitle);
		edtSubjectContent = (EditText) findViewById(R.id.edtSubjectContent);

		rlSubjectImage[0] = (RelativeLayout) findViewById(R.id.rlSubjectImage1);
		rlSubjectImage[1] = (RelativeLayout) findViewById(R.id.rlSubjectImage2);
		rlSubjectImage[2] = (RelativeLayout) findViewById(R.id.rlSubjectImage3);
		lySubjectImage[0] = (LinearLayout) findViewById(R.id.lySubjectImage1);
		lySubjectImage[1] = (LinearLayout) findViewById(R.id.lySubjectImage2);
		lySubjectImage[2] = (LinearLayout) findViewById(R.id.lySubjectImage3);
		imgSubject[0] = (ImageView) findViewById(R.id.imgSubject1);
		imgSubject[1] = (ImageView) findViewById(R.id.imgSubject2);
		imgSubject[2] = (ImageView) findViewById(R.id.imgSubject3);
		imgDelete[0] = (ImageView) findViewById(R.id.imgDelete1);
		imgDelete[1] = (ImageView) findViewById(R.id.imgDelete2);
		imgDelete[2] = (ImageView) findViewById(R.id.imgDelete3);
		for (int i = 0; i < MAX_IMAGE_COUNT; i++) {
			rlSubjectImage[i].setOnClickListener(this);
			imgDelete[i].setOnClickListener(this);
		}
		showImages();

		// 添加图片对话框
		dialog = new SetHeadDialog(this);
		dialog.setTakePhotoClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(BBSSubjectAdd.this), false);
				// 相机把照片写入指定文件
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				fileAdding = new File(ConstantUtil.getImageTempSavePath(BBSSubjectAdd.this) + System.currentTimeMillis() + ".jpg");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileAdding));
				intent.putExtra("outputFormat", "JPEG");
				startActivityForResult(intent, 0);
			}
		});
		dialog.setLocalPhotoClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(BBSSubjectAdd.this), false);
				// 相册裁剪后写入指定文件
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.putExtra("crop", "true");
				fileAdding = new File(ConstantUtil.getImageTempSavePath(BBSSubjectAdd.this) + System.currentTimeMillis() + ".jpg");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileAdding));
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				intent.putExtra("outputFormat", "JPEG");
				startActivityForResult(intent, 1);
			}
		});
		dialog.setCancelClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 按已添加的图片显示各图片位：已添加的显示图片和删除按钮，下一个空位显示添加区域，其余隐藏
	 */
	private void showImages() {
		for (int i = 0; i < MAX_IMAGE_COUNT; i++) {
			if (i < nImageCount) {
				lySubjectImage[i].setVisibility(View.GONE);
				imgSubject[i].setVisibility(View.VISIBLE);
				imgDelete[i].setVisibility(View.VISIBLE);
				imgSubject[i].setImageBitmap(BitmapFactory.decodeFile(fileImages[i].getPath()));
				rlSubjectImage[i].setVisibility(View.VISIBLE);
			} else {
				imgSubject[i].setVisibility(View.GONE);
				imgDelete[i].setVisibility(View.GONE);
				imgSubject[i].setImageBitmap(null);
				lySubjectImage[i].setVisibility(i == nImageCount ? View.VISIBLE : View.GONE);
				rlSubjectImage[i].setVisibility(i == nImageCount ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * 单击事件监听方法
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
		case R.id.btnCancel:
			finish();
			break;
		case R.id.rlSubjectImage1:
		case R.id.rlSubjectImage2:
		case R.id.rlSubjectImage3:
			// 只有空位可以添加图片
			if (nImageCount < MAX_IMAGE_COUNT && v == rlSubjectImage[nImageCount]) {
				dialog.show();
			}
			break;
		case R.id.imgDelete1:
		case R.id.imgDelete2:
		case R.id.imgDelete3:
			// 删除图片，后面的图片依次前移
			for (int i = 0; i < nImageCount; i++) {
				if (v == imgDelete[i]) {
					for (int j = i; j < nImageCount - 1; j++) {
						fileImages[j] = fileImages[j + 1];
					}
					nImageCount--;
					fileImages[nImageCount] = null;
					break;
				}
			}
			showImages();
			break;
		case R.id.btnAdd:
			sSubjectTitle = edtSubjectTitle.getText().toString().trim();
			sSubjectContent = edtSubjectContent.getText().toString().trim();
			if (sSubjectTitle.equals("")) {
				Toast.makeText(this, "请输入帖子标题！", Toast.LENGTH_SHORT).show();
				break;
			}
			if (sSubjectContent.equals("")) {
				Toast.makeText(this, "请输入帖子内容！", Toast.LENGTH_SHORT).show();
				break;
			}
			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
				break;
			}
			task = new AddSubjectTask();
			task.execute();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择图片返回时调用方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == 0 || requestCode == 1) && resultCode == RESULT_OK
				&& fileAdding != null && fileAdding.exists() && nImageCount < MAX_IMAGE_COUNT) {
			zoomImage(fileAdding);
			fileImages[nImageCount] = fileAdding;
			nImageCount++;
			showImages();
		}
		fileAdding = null;
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 按规格缩小图片，并以JPEG覆盖原文件，上传的是缩小后的图片
	 */
	private void zoomImage(File fileImage) {
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileImage.getPath(), opts);
		int nScale = 1;
		if (opts.outWidth > IMAGE_MAX_WIDTH || opts.outHeight > IMAGE_MAX_HEIGHT) {
			int nWidthScale = Math.round((float) opts.outWidth / (float) IMAGE_MAX_WIDTH);
			int nHeightScale = Math.round((float) opts.outHeight / (float) IMAGE_MAX_HEIGHT);
			nScale = Math.max(nWidthScale, nHeightScale);
		}
		opts.inSampleSize = nScale;
		opts.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(fileImage.getPath(), opts);
		if (bmp == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(fileImage);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			// 保存缩放图片失败时上传原图
		}
	}

	/**
	 * 销毁Activity
	 */
	@Override
	protected void onDestroy() {
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "论坛-发表贴子");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "论坛-发表贴子");
	}

	/**
	 * 关闭Activity
	 */
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * 发表帖子任务
	 */
	private class AddSubjectTask extends AsyncTask<Object, Object, BBSSubjectSubmitInfo> {

		private long startTime = 0;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(BBSSubjectAdd.this, null, "正在发表帖子...", true, false);
			startTime = System.currentTimeMillis();
		}

		@Override
		protected BBSSubjectSubmitInfo doInBackground(Object... params) {
			BBSSubjectSubmitRequest request = new BBSSubjectSubmitRequest();

			// 获取发表帖子的服务地址
			String sServiceUrl = NetworkUtil.getServiceUrl(BBSSubjectAdd.this, request.getTransCode(), "");
			if (sServiceUrl.equals("")) {
				return null;
			}

			// 上传文件服务URL：服务地址的扩展名前加 _upload
			String sExtensionName = NorbemexFileUtil.getExtensionName(sServiceUrl);
			String sUploadUrl = sServiceUrl.substring(0, sServiceUrl.lastIndexOf('.')) + "_upload." + sExtensionName;

			// 逐张上传图片
			for (int i = 0; i < nImageCount; i++) {
				if (isCancelled()) {
					return null;
				}
				UploadResultResponse uploadResponse = XMLHandlerUtil.getUploadResultResponse(
						NetworkUtil.uploadFile(BBSSubjectAdd.this, sUploadUrl, fileImages[i]));
				if (uploadResponse == null) {
					return null;
				}
				uploadResponse.setFileName(fileImages[i].getName());
				request.addUploadResultResponse(uploadResponse);
			}
			if (isCancelled()) {
				return null;
			}

			request.setBlockId(sBlockId);
			request.setTitle(sSubjectTitle);
			request.setContent(sSubjectContent);
			String sResult = NetworkUtil.getPostResponse(BBSSubjectAdd.this, sServiceUrl, request.toXMLString(BBSSubjectAdd.this));

			// 服务重定向：保存新地址后重新发送一次
			BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResult);
			if (baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
				sServiceUrl = baseResponse.getRedirectUrl();
				NetworkUtil.setServiceUrl(BBSSubjectAdd.this, request.getTransCode(), "", sServiceUrl);
				sResult = NetworkUtil.getPostResponse(BBSSubjectAdd.this, sServiceUrl, request.toXMLString(BBSSubjectAdd.this));
				baseResponse = XMLHandlerUtil.getBaseResponse(sResult);
			}

			// 发帖应答与回帖应答的内容相同（error_code, error_string, yp_current, yp_increase）
			BBSSubjectReplyInfo replyInfo = XMLHandlerUtil.getBBSSubjectReplyInfo(sResult);
			if (baseResponse == null || replyInfo == null) {
				return null;
			}
			BBSSubjectSubmitInfo res = new BBSSubjectSubmitInfo();
			res.setErrorCode(replyInfo.getErrorCode());
			res.setErrorString(replyInfo.getErrorString());
			res.setCurrentYP(replyInfo.getCurrentYP());
			res.setIncreaseYP(replyInfo.getIncreaseYP());
			res.setPopMsg(baseResponse.getPopMsg());
			return res;
		}

		@Override
		protected void onPostExecute(BBSSubjectSubmitInfo result) {
			if (!isCancelled()) {
				long duration = System.currentTimeMillis() - startTime;

				pd.dismiss();
				pd = null;

				if (result != null && !result.getPopMsg().equals("")) {
					Toast.makeText(BBSSubjectAdd.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				if (result != null && result.getErrorCode().equals("")) {
					Toast.makeText(BBSSubjectAdd.this, "发表帖子成功！", Toast.LENGTH_SHORT).show();
					StatService.onEventDuration(BBSSubjectAdd.this, "bbs_subject_add_succ", "发表贴子成功", duration);
					// RESULT_OK 通知帖子列表刷新
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(BBSSubjectAdd.this, "发表帖子失败！", Toast.LENGTH_SHORT).show();
					StatService.onEventDuration(BBSSubjectAdd.this, "bbs_subject_add_succ", "发表贴子失败", duration);
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
		}
	}
}
