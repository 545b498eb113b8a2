/*
 * Screen for writing a reply to the forum subject whose id arrives as the "subject_id" intent
 * extra, with up to three attached images, each taken with the camera or picked and cropped from
 * the gallery. Each image slot has its own flag, file name, File and set of views. A click on the
 * next free slot stores its number in nCurrentAdd and opens the add-image dialog. The dialog picks
 * a temp file for that slot and starts an external activity, and onActivityResult then marks the
 * slot filled, shrinks the image in place and reveals the next slot. On submit, AddReplyTask
 * uploads the filled slots in order, posts the reply text with the upload results, retries once at
 * a redirect address and reports the outcome.
 */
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.BBSSubjectReplyInfo;
import com.norbemex.wisdom.study.message.request.BBSSubjectReplyRequest;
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
 * 回复帖子
 */
public class BBSSubjectReply extends Activity implements OnClickListener {
	
	// 添加图片标记
	private boolean bAddImage1 = false;
	/**
	 * Slot flags are set true only in onActivityResult and set false only by the delete handlers;
	 * AddReplyTask uploads a slot's file exactly when its flag is true.
	 */
	private boolean bAddImage2 = false;
	private boolean bAddImage3 = false;
	// 当前添加的图片
	private int nCurrentAdd = 0;
	// 添加图片文件名
	private String sFileName1;
	/**
	 * Each slot's path is the temp image directory plus the current time in milliseconds plus
	 * ".jpg", and it always names the same file as the matching fileImage field, because both are
	 * assigned together.
	 */
	private String sFileName2;
	private String sFileName3;
	// 添加图片弹出框
	private SetHeadDialog dialog;
	/**
	 * Delete icons are shown only while their slot holds an image, and they share onClick with the
	 * other buttons.
	 */
	private ImageView imgDelete1;
	private ImageView imgDelete2;
	private ImageView imgDelete3;
	// 添加图片文件
	private File fileImage1;
	/**
	 * These File objects are handed to the camera or picker as the output target, then overwritten
	 * by zoomImage and finally uploaded.
	 */
	private File fileImage2;
	private File fileImage3;
	private ImageButton btnBack;
	private EditText edtReplyContent;
	// 图片规格
	private static final int IMAGE_MAX_WIDTH = 360;
	private static final int IMAGE_MAX_HEIGHT = 600;
	// 添加图片控件
	private ImageView imgSubject1;
	private ImageView imgSubject2;
	private ImageView imgSubject3;
	// 添加图片控件
	private LinearLayout lySubjectImage1;
	/**
	 * A visible placeholder layout marks the slot that can take the next image; the slot click
	 * handlers check this visibility.
	 */
	private LinearLayout lySubjectImage2;
	private LinearLayout lySubjectImage3;
	/**
	 * These containers are the click targets for adding an image to each slot.
	 */
	private RelativeLayout rlSubjectImage1;
	private RelativeLayout rlSubjectImage2;
	private RelativeLayout rlSubjectImage3;
	private Button btnReply;
	private Button btnCancel;
	// 加载进度框
	private ProgressDialog pd;
	// 服务应答
	private UploadResultResponse response;
	// 回复帖子服务请求
	private BBSSubjectReplyRequest request;
	// 帖子ID
	private String sSubjectId;
	// 回复内容
	private String sReplyContent;
	// 任务类
	private AddReplyTask task;
	
	/**
	 * 创建
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers this screen with ActivityUtil; the overridden finish removes it again, so each
		// way of closing the screen goes through finish.
		ActivityUtil.getInstance().addActivity(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_subject_reply);
		
		// The id is kept as delivered, even if the extra is absent, and is sent unchanged in the
		// reply request.
		sSubjectId = getIntent().getStringExtra("subject_id");
		
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		edtReplyContent = (EditText)findViewById(R.id.edtReplyContent);
		btnReply = (Button)findViewById(R.id.btnReply);
		btnReply.setOnClickListener(this);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		rlSubjectImage1 = (RelativeLayout)findViewById(R.id.rlSubjectImage1);
		rlSubjectImage1.setOnClickListener(this);
		rlSubjectImage2 = (RelativeLayout)findViewById(R.id.rlSubjectImage2);
		rlSubjectImage2.setOnClickListener(this);
		rlSubjectImage3 = (RelativeLayout)findViewById(R.id.rlSubjectImage3);
		rlSubjectImage3.setOnClickListener(this);
		lySubjectImage1 = (LinearLayout)findViewById(R.id.lySubjectImage1);
		lySubjectImage2 = (LinearLayout)findViewById(R.id.lySubjectImage2);
		lySubjectImage3 = (LinearLayout)findViewById(R.id.lySubjectImage3);
		imgSubject1 = (ImageView)findViewById(R.id.imgSubject1);
		imgSubject2 = (ImageView)findViewById(R.id.imgSubject2);
		imgSubject3 = (ImageView)findViewById(R.id.imgSubject3);
		imgDelete1 = (ImageView)findViewById(R.id.imgDelete1);
		imgDelete1.setOnClickListener(this);
		imgDelete2 = (ImageView)findViewById(R.id.imgDelete2);
		imgDelete2.setOnClickListener(this);
		imgDelete3 = (ImageView)findViewById(R.id.imgDelete3);
		imgDelete3.setOnClickListener(this);
		
		// 添加图片对话框
		dialog = new SetHeadDialog(this);
		
		// Camera choice: builds a fresh file for the slot in nCurrentAdd and passes it as
		// EXTRA_OUTPUT so the photo is written there, then starts the camera with request code 0.
		// The temp directory is created first so the target path exists.
		dialog.setTakePhotoClickListener(new OnClickListener() {  
			public void onClick(View v) {
				// 取消对话框
				dialog.dismiss();
				
				// 创建缓存目录
				NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(BBSSubjectReply.this), false);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				if (nCurrentAdd == 1) {
					// A new timestamped name is created on every attempt, so retaking a photo for
					// the same slot never writes over the previous file.
					sFileName1 = ConstantUtil.getImageTempSavePath(BBSSubjectReply.this) + System.currentTimeMillis() + ".jpg";
					fileImage1 = new File(sFileName1);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage1));	
				} else if (nCurrentAdd == 2) {
					sFileName2 = ConstantUtil.getImageTempSavePath(BBSSubjectReply.this) + System.currentTimeMillis() + ".jpg";
					fileImage2 = new File(sFileName2);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage2));	
				} else if (nCurrentAdd == 3) {
					sFileName3 = ConstantUtil.getImageTempSavePath(BBSSubjectReply.this) + System.currentTimeMillis() + ".jpg";
					fileImage3 = new File(sFileName3);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage3));	
				}
				
				intent.putExtra("outputFormat", "JPEG");
				startActivityForResult(intent, 0);
			}
		});

		// Gallery choice: the same per-slot file is passed as the output of a pick-and-crop
		// request with request code 1. onActivityResult reads the image back from that file and
		// never looks at the returned Intent.
		dialog.setLocalPhotoClickListener(new OnClickListener() {
			public void onClick(View v) {   
				// 取消对话框
				dialog.dismiss();
				
				// 创建缓存目录
				NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(BBSSubjectReply.this), false);
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.putExtra("crop", "true");
				// 指定裁剪后图片的储存路径
				if (nCurrentAdd == 1) {
					sFileName1 = ConstantUtil.getImageTempSavePath(BBSSubjectReply.this) + System.currentTimeMillis() + ".jpg";
					fileImage1 = new File(sFileName1);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage1));	
				} else if (nCurrentAdd == 2) {
					sFileName2 = ConstantUtil.getImageTempSavePath(BBSSubjectReply.this) + System.currentTimeMillis() + ".jpg";
					fileImage2 = new File(sFileName2);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage2));	
				} else if (nCurrentAdd == 3) {
					sFileName3 = ConstantUtil.getImageTempSavePath(BBSSubjectReply.this) + System.currentTimeMillis() + ".jpg";
					fileImage3 = new File(sFileName3);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage3));	
				}
                
				// Restricts the picker to images in external media storage.
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");// 开启Pictures画面Type设定为image
				intent.putExtra("outputFormat", "JPEG");// 返回格式
				startActivityForResult(intent, 1); // 采用ForResult打开
			}
		});

		// Cancel only closes the dialog, leaving nCurrentAdd pointing at the slot last clicked.
		dialog.setCancelClickListener(new OnClickListener() { 
			public void onClick(View v) {
				// 取消对话框
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 单击事件监听方法
	 */
	public void onClick(View v) {
	    switch (v.getId()) {
	        case R.id.btnBack:
	        	finish();
	            break;
	        case R.id.btnCancel:
	        	finish();
	            break;
	        case R.id.rlSubjectImage1:
	        	// A slot opens the dialog only when it is empty and its placeholder is showing,
	        	// which keeps images filling slots 1, 2, 3 in order; nCurrentAdd records which
	        	// slot the later result belongs to.
	        	if (!bAddImage1 && lySubjectImage1.getVisibility() == LinearLayout.VISIBLE) {
	        		nCurrentAdd = 1;
	            	dialog.show();
				}
	            break;
	        case R.id.rlSubjectImage2:
	        	if (!bAddImage2 && lySubjectImage2.getVisibility() == LinearLayout.VISIBLE) {
	        		nCurrentAdd = 2;
	            	dialog.show();
				}
	            break;
	        case R.id.rlSubjectImage3:
	        	if (!bAddImage3 && lySubjectImage3.getVisibility() == LinearLayout.VISIBLE) {
	        		nCurrentAdd = 3;
	            	dialog.show();
				}
	            break;
	        case R.id.imgDelete1:
	        	// Deleting slot 1 shifts later images down so filled slots stay contiguous from
	        	// slot 1. With A, B, C loaded, slot 3 turns back into a placeholder and slots 1
	        	// and 2 take B and C, redisplayed from their already shrunk files.
	        	if (bAddImage3) {
		        	lySubjectImage3.setVisibility(LinearLayout.VISIBLE);
	        		imgSubject3.setVisibility(ImageView.GONE);
	        		imgDelete3.setVisibility(ImageView.GONE);
	        		bAddImage3 = false;
	        		imgSubject3.setImageBitmap(null);
	        		fileImage1 = fileImage2;
	        		sFileName1 = sFileName2;
	        		imgSubject1.setImageBitmap(BitmapFactory.decodeFile(sFileName1));
	        		fileImage2 = fileImage3;
	        		sFileName2 = sFileName3;
	        		imgSubject2.setImageBitmap(BitmapFactory.decodeFile(sFileName2));
	            } else if (bAddImage2) {
	            	lySubjectImage2.setVisibility(LinearLayout.VISIBLE);
	        		lySubjectImage3.setVisibility(LinearLayout.GONE);
		            imgSubject2.setVisibility(ImageView.GONE);
		        	imgDelete2.setVisibility(ImageView.GONE);
		        	bAddImage2 = false;
		        	imgSubject2.setImageBitmap(null);
	        		fileImage1 = fileImage2;
	        		sFileName1 = sFileName2;
	        		imgSubject1.setImageBitmap(BitmapFactory.decodeFile(sFileName1));
	            } else {
	        		lySubjectImage1.setVisibility(LinearLayout.VISIBLE);
	        		lySubjectImage2.setVisibility(LinearLayout.GONE);
		            imgSubject1.setVisibility(ImageView.GONE);
		        	imgDelete1.setVisibility(ImageView.GONE);
		        	bAddImage1 = false;
		        	imgSubject1.setImageBitmap(null);
	            }
	            break;
	        case R.id.imgDelete2:
	        	// With three images, C moves into slot 2 and slot 3 becomes the free placeholder.
	        	if (bAddImage3) {
		        	lySubjectImage3.setVisibility(LinearLayout.VISIBLE);
	        		imgSubject3.setVisibility(ImageView.GONE);
	        		imgDelete3.setVisibility(ImageView.GONE);
	        		bAddImage3 = false;
	        		imgSubject3.setImageBitmap(null);
	        		fileImage2 = fileImage3;
	        		sFileName2 = sFileName3;
	        		imgSubject2.setImageBitmap(BitmapFactory.decodeFile(sFileName2));
	            } else {
	        		// Slot 2 was the last image, so it reverts to a placeholder and slot 3's
	        		// placeholder is hidden.
	        		lySubjectImage2.setVisibility(LinearLayout.VISIBLE);
	        		lySubjectImage3.setVisibility(LinearLayout.GONE);
		            imgSubject2.setVisibility(ImageView.GONE);
		        	imgDelete2.setVisibility(ImageView.GONE);
		        	bAddImage2 = false;
		        	imgSubject2.setImageBitmap(null);
	            }
	            break;
	        case R.id.imgDelete3:
	        	// Slot 3 has no later slot to shift, so it is only cleared back to its
	        	// placeholder.
	        	lySubjectImage3.setVisibility(LinearLayout.VISIBLE);
                imgSubject3.setVisibility(ImageView.GONE);
                imgDelete3.setVisibility(ImageView.GONE);
                bAddImage3 = false;
                imgSubject3.setImageBitmap(null);
	            break;
	        case R.id.btnReply:
	        	// The content is trimmed, so text made only of whitespace is rejected, and images
	        	// alone cannot be submitted.
	        	sReplyContent = edtReplyContent.getText().toString().trim();
	        	if (sReplyContent.equals("")) {
	        		Toast.makeText(BBSSubjectReply.this, "请输入回复内容！", Toast.LENGTH_SHORT).show();
	        		break;
	        	}
	        	// 判断后台任务是否在执行
				if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
					// An earlier submit still running is cancelled first; its isCancelled checks
					// between uploads stop it from going on, and the new task starts with a fresh
					// request.
					task.cancel(true);
				}
				// 调用后台回复帖子服务
				task = new AddReplyTask();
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
        // Request code 0 is the camera and 1 is the gallery picker. Both branches below do the
        // same work, and a result code of -1 equals RESULT_OK, so a cancelled capture leaves the
        // slot empty.
        if (requestCode == 0) {
        	// 关闭添加图片对话框
        	dialog.dismiss();

      	    // 返回码为-1时为成功
      	    if (resultCode == -1) {
      	    	// 图片缩放显示
      	        if (nCurrentAdd == 1) {
      	        	// Slot 1 switches from placeholder to preview and delete icon, and slot 2's
      	        	// placeholder is revealed as the next free slot.
      	        	lySubjectImage1.setVisibility(LinearLayout.GONE);
      	        	imgSubject1.setVisibility(ImageView.VISIBLE);
      	        	imgDelete1.setVisibility(ImageView.VISIBLE);
                	bAddImage1 = true;
                	lySubjectImage2.setVisibility(LinearLayout.VISIBLE);
                	// zoomImage both returns the preview and rewrites the slot's file, so the
                	// upload sends the shrunken copy.
                	imgSubject1.setImageBitmap(zoomImage(sFileName1, fileImage1));
      	        } else if (nCurrentAdd == 2) {
      	        	lySubjectImage2.setVisibility(LinearLayout.GONE);
      	        	imgSubject2.setVisibility(ImageView.VISIBLE);
      	        	imgDelete2.setVisibility(ImageView.VISIBLE);
                	bAddImage2 = true;
                	lySubjectImage3.setVisibility(LinearLayout.VISIBLE);
                	imgSubject2.setImageBitmap(zoomImage(sFileName2, fileImage2));
                } else if (nCurrentAdd == 3) {
                	// Slot 3 is the last one, so no further placeholder is revealed.
                	lySubjectImage3.setVisibility(LinearLayout.GONE);
                	imgSubject3.setVisibility(ImageView.VISIBLE);
                	imgDelete3.setVisibility(ImageView.VISIBLE);
                	bAddImage3 = true;
                	imgSubject3.setImageBitmap(zoomImage(sFileName3, fileImage3));
                }
      	    }
      	}
        
        // The picker result is handled the same way as the camera result.
        if (requestCode == 1) {
        	// 关闭添加图片对话框
        	dialog.dismiss();

      	    // 返回码为-1时为成功
      	    if (resultCode == -1) {
      	    	// 图片缩放显示
      	        if (nCurrentAdd == 1) {
      	        	lySubjectImage1.setVisibility(LinearLayout.GONE);
      	        	imgSubject1.setVisibility(ImageView.VISIBLE);
      	        	imgDelete1.setVisibility(ImageView.VISIBLE);
                	bAddImage1 = true;
                	lySubjectImage2.setVisibility(LinearLayout.VISIBLE);
                	imgSubject1.setImageBitmap(zoomImage(sFileName1, fileImage1));
      	        } else if (nCurrentAdd == 2) {
      	        	lySubjectImage2.setVisibility(LinearLayout.GONE);
      	        	imgSubject2.setVisibility(ImageView.VISIBLE);
      	        	imgDelete2.setVisibility(ImageView.VISIBLE);
                	bAddImage2 = true;
                	lySubjectImage3.setVisibility(LinearLayout.VISIBLE);
                	imgSubject2.setImageBitmap(zoomImage(sFileName2, fileImage2));
                } else if (nCurrentAdd == 3) {
                	lySubjectImage3.setVisibility(LinearLayout.GONE);
                	imgSubject3.setVisibility(ImageView.VISIBLE);
                	imgDelete3.setVisibility(ImageView.VISIBLE);
                	bAddImage3 = true;
                	imgSubject3.setImageBitmap(zoomImage(sFileName3, fileImage3));
                }
      	    }
      	}
        
        super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 显示缩放图片
	 * 
	 * @param sFileName 路径名称
	 * @param fileImage 图片文件
	 */
	private Bitmap zoomImage(String sFileName, File fileImage) {
		// A first pass with inJustDecodeBounds reads only the image size and allocates no pixels.
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sFileName, opts);
		int nWidth = opts.outWidth;
		int nHeight = opts.outHeight;
		int nScale = 1;
		// The sample size is the larger of the rounded width and height ratios. For 1080x1920:
		// 1080/360 = 3 and 1920/600 = 3.2, which rounds to 3, so inSampleSize is 3.
		if (nWidth > IMAGE_MAX_WIDTH || nHeight > IMAGE_MAX_HEIGHT) {
			int nWidthScale = Math.round((float) nWidth / (float) IMAGE_MAX_WIDTH);
			int nHeightScale = Math.round((float) nHeight / (float) IMAGE_MAX_HEIGHT);
			if (nWidthScale > nHeightScale) {
				nScale = nWidthScale;
			} else {
				nScale = nHeightScale;
			}
		}
		opts.inSampleSize = nScale;
		opts.inJustDecodeBounds = false;
		// If the file cannot be decoded, bmp is null, the write below throws, the catch swallows
		// it and null is returned, so the preview shows nothing.
		Bitmap bmp = BitmapFactory.decodeFile(sFileName, opts);
		try {
			// The sampled bitmap is written back over the same file as JPEG at quality 80,
			// replacing the original capture.
			FileOutputStream out = new FileOutputStream(fileImage);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			// 保存缩放图片失败时仍返回图片
		}
		return bmp;
	}
	
	/**
	 * 销毁Activity
	 */
	@Override
	protected void onDestroy() {
		// 判断后台任务是否在执行
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			// Cancelling here means AsyncTask will not deliver onPostExecute to this destroyed
			// screen.
			task.cancel(true);
		}
		super.onDestroy();
	}
	
	/**
	 * 统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one in onPause so the analytics start and end pair up.
		StatService.onPageStart(this, "论坛-回复贴子");
	}

	/**
	 * 统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "论坛-回复贴子");
	}
	
	/**
	 * 关闭Activity
	 */
	@Override
	public void finish() {
		// Back, Cancel and a successful reply all close through here, removing the screen from
		// ActivityUtil's list.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	/**
	 * 添加回复任务
	 *
	 */
	private class AddReplyTask extends AsyncTask<Object, Object, BBSSubjectReplyInfo> {
		
		/**
		 * Set in onPreExecute and used in onPostExecute to report how long the submit took.
		 */
		private long startTime = 0;
		
		/**
		 * 加载之前
		 */
		@Override
		protected void onPreExecute() {
			if (!this.isCancelled()) {
				// The indeterminate dialog cannot be dismissed by the user; it is closed in
				// onPostExecute.
				pd = ProgressDialog.show(BBSSubjectReply.this, 
						null, "正在提交回复...", true, false);
			}
			startTime = System.currentTimeMillis();
		}
		
		/**
		 * 后台加载时执行的逻辑
		 */
		@Override
		protected BBSSubjectReplyInfo doInBackground(Object... params) {
			BBSSubjectReplyInfo res = null;
			
			// A new request is built on every run, so upload results from a cancelled run are not
			// carried over.
			request = new BBSSubjectReplyRequest();
			
			// 获取回复帖子的服务地址
			String sServiceUrl = NetworkUtil.getServiceUrl(BBSSubjectReply.this, request.getTransCode(), "");
			
			// An empty service URL skips all work and returns null, which onPostExecute reports as
			// failure.
			if (!sServiceUrl.equals("")) {
				// 获取文件后缀名
				String sExtensionName = NorbemexFileUtil.getExtensionName(sServiceUrl);
				
				// 获取当前版本的服务及请求的服务URL
				int nDot = sServiceUrl.lastIndexOf('.');
				// The upload address inserts "_upload" before the extension taken from the last
				// dot, so "svc/reply.do" becomes "svc/reply_upload.do".
				String sFileWithNoExt = sServiceUrl.substring(0, nDot);
				
				// 上传文件服务URL
				String sUploadUrl = sFileWithNoExt + "_upload." + sExtensionName;
				
				// 线程是否已经取消
				if (!this.isCancelled()) {
					// 上传第一个文件
					if (bAddImage1) {
						// Files are uploaded one at a time in slot order, and a null parse of any
						// upload result aborts the whole reply with a null result.
						String sResult = NetworkUtil.uploadFile(BBSSubjectReply.this, sUploadUrl, fileImage1);
						// Only slot 1's result is stored in the field that onPostExecute reads for
						// a popup message; the later uploads use local variables.
						response = XMLHandlerUtil.getUploadResultResponse(sResult);
						if (response == null) {
							return res;
						}
						
						// Each result is tagged with its local file name before it is added to the
						// request.
						response.setFileName(fileImage1.getName());

						request.addUploadResultResponse(response);
					}

					// 线程是否已经取消
					if (!this.isCancelled()) {
						// 上传第二个文件
						if (bAddImage2) {
							String sResult = NetworkUtil.uploadFile(BBSSubjectReply.this, sUploadUrl, fileImage2);
							UploadResultResponse response = XMLHandlerUtil.getUploadResultResponse(sResult);
							if (response == null) {
								return res;
							}
							
							response.setFileName(fileImage2.getName());

							request.addUploadResultResponse(response);
						}
						
						// 线程是否已经取消
						if (!this.isCancelled()) {
							// 上传第三个文件
							if (bAddImage3) {
								String sResult = NetworkUtil.uploadFile(BBSSubjectReply.this, sUploadUrl, fileImage3);
								UploadResultResponse response = XMLHandlerUtil.getUploadResultResponse(sResult);
								if (response == null) {
									return res;
								}
								
								response.setFileName(fileImage3.getName());
								
								request.addUploadResultResponse(response);
							}
							
							// 线程是否已经取消
							if (!this.isCancelled()) {
								// The text and subject id are set only after all uploads succeed,
								// so the posted XML carries every upload result.
								request.setContent(sReplyContent);
								request.setSubjectId(sSubjectId);
								if (!sServiceUrl.equals("")) {
									String sResult = NetworkUtil.getPostResponse(BBSSubjectReply.this, sServiceUrl, request.toXMLString(BBSSubjectReply.this));
									
									// 1.获取本地服务的服务重定向地址
									BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResult);
									// A non-empty redirect address is saved for this transaction
									// code, so later lookups use it, and the same request is
									// posted once more to it.
									if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
										sServiceUrl = baseRresponse.getRedirectUrl();
										// 更新本地服务的服务重定向地址
										NetworkUtil.setServiceUrl(BBSSubjectReply.this, request.getTransCode(), "", sServiceUrl);
										// 重新执行相应的服务通讯
										sResult = NetworkUtil.getPostResponse(BBSSubjectReply.this, sServiceUrl, request.toXMLString(BBSSubjectReply.this));
									}
									
									// A null result here means the reply failed.
									res = XMLHandlerUtil.getBBSSubjectReplyInfo(sResult);
								}
							}
						}
					}

				}
			}

			return res;
		}

		/**
		 * 完成之后调用
		 */
		@Override
		protected void onPostExecute(BBSSubjectReplyInfo result) {
			if (!this.isCancelled()) {
				// The duration covers the whole run, uploads included.
				long duration = System.currentTimeMillis() - startTime;
				
				// 取消进度框
				pd.dismiss();
				pd = null;
				
				// 判断是否显示弹出框
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(BBSSubjectReply.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				// 提交帖子回复成功
				if (result != null && result.getErrorCode().equals("")) {
					Toast.makeText(BBSSubjectReply.this, "提交回复成功！", Toast.LENGTH_SHORT).show();
					StatService.onEventDuration(BBSSubjectReply.this, "bbs_subject_reply_succ", "回复贴子成功", duration);
					setResult(RESULT_OK);
					finish();
				} else {
					// On failure the screen stays open with its text and images, so the user can
					// submit again.
					Toast.makeText(BBSSubjectReply.this, "提交回复失败！", Toast.LENGTH_SHORT).show();
					// Both outcomes are logged under the same event id and told apart only by
					// their labels.
					StatService.onEventDuration(BBSSubjectReply.this, "bbs_subject_reply_succ", "回复贴子失败", duration);
				}
			}
		}
	}
}
