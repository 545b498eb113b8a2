package com.norbemex.wisdom.study.jxt.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.main.ImageBrowser;
import com.norbemex.wisdom.study.campaign.article.NorbemexUIShowTask;
import com.norbemex.wisdom.study.message.info.ChatingInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.ChatNewPieceRequest;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UploadResultResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DialogUtil.SetHeadDialog;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天：班级群或一对一会话。
 * 会话记录由 [UIShow chat_query_session_pieces] 取得；文字、图片由 chat_new_piece 发送，图片先上传。
 * Intent参数：session_type（"class_group"为班级群，缺省也为班级群）、user_name（标题），
 * 一对一会话另有 opp_user_role、opp_user_account_uid，会话列表打开时另有 session_uid。
 */
public class ChatActivity extends Activity implements View.OnClickListener,
		ImageDownloader.OnDownloadCompleteListener {

	// 消息类型
	private static final String MESSAGE_TYPE_TEXT = "text";
	private static final String MESSAGE_TYPE_IMAGE = "image";
	private static final String MESSAGE_TYPE_VOICE = "voice";
	// 图片规格
	private static final int IMAGE_MAX_WIDTH = 360;
	private static final int IMAGE_MAX_HEIGHT = 600;

	// 会话参数
	private String sSessionType = "";
	private String sSessionUid = "";
	private String sUserName = "";
	private String sOppUserRole = "";
	private String sOppUserUid = "";
	// 当前登录用户
	private String sMyUid = "";

	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private ImageButton btnAdd;
	private Button btnSend;
	private TextView txtTitle;
	private EditText edtMessage;
	private ListView lvChat;

	private UIShowRequest request;
	private LoadChatTask loadTask;
	private SendPieceTask sendTask;
	private ProgressDialog pd;

	private ArrayList<ChatingInfo> chatingList = new ArrayList<ChatingInfo>();
	private ChatAdapter adapter;
	private ImageDownloader imageDownloader;
	private MediaPlayer mediaPlayer;

	// 添加图片弹出框
	private SetHeadDialog dialog;
	private String sImageFileName;
	private File fileImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);

		sSessionType = getExtra("session_type");
		if (sSessionType.equals("")) {
			// 从首页进入时不带参数，打开班级群
			sSessionType = "class_group";
		}
		sSessionUid = getExtra("session_uid");
		sUserName = getExtra("user_name");
		sOppUserRole = getExtra("opp_user_role");
		sOppUserUid = getExtra("opp_user_account_uid");

		SharedPreferences setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), MODE_PRIVATE);
		sMyUid = setting.getString("USER_LOGIN_ACCOUNT_UID", "");

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		btnAdd = (ImageButton) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
		btnSend = (Button) findViewById(R.id.chat_send);
		btnSend.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(sUserName);
		edtMessage = (EditText) findViewById(R.id.chat_editmessage);
		lvChat = (ListView) findViewById(R.id.listChat);

		imageDownloader = new ImageDownloader(this);
		imageDownloader.setDefaultImageCachePath(ConstantUtil.getChatImageCachePath(this));
		imageDownloader.setOnDownloadCompleteListener(this);

		adapter = new ChatAdapter(this);
		lvChat.setAdapter(adapter);

		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("chat_query_session_pieces");
		request.setParameter(getSessionParameter());

		// 添加图片对话框
		dialog = new SetHeadDialog(this);
		dialog.setTakePhotoClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(ChatActivity.this), false);
				// 相机把照片写入指定文件
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				newImageFile();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage));
				intent.putExtra("outputFormat", "JPEG");
				startActivityForResult(intent, 0);
			}
		});
		dialog.setLocalPhotoClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(ChatActivity.this), false);
				// 相册裁剪后写入指定文件
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.putExtra("crop", "true");
				newImageFile();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage));
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				intent.putExtra("outputFormat", "JPEG");
				startActivityForResult(intent, 1);
			}
		});
		dialog.setCancelClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		loadChat();
	}

	private String getExtra(String sName) {
		String sValue = getIntent().getStringExtra(sName);
		return sValue == null ? "" : sValue;
	}

	/**
	 * 会话对象参数，与发送请求的对象字段一致：
	 * 班级群 session_type=class_group[&group_uid=]，一对一 session_type=…&teacher_uid=或&stu_uid=
	 */
	private String getSessionParameter() {
		String sParameter = "session_type=" + sSessionType;
		if (isGroupSession()) {
			if (!sSessionUid.equals("")) {
				sParameter += "&group_uid=" + sSessionUid;
			}
		} else if (sOppUserRole.equals("teacher")) {
			sParameter += "&teacher_uid=" + sOppUserUid;
		} else {
			sParameter += "&stu_uid=" + sOppUserUid;
		}
		return sParameter;
	}

	private boolean isGroupSession() {
		return sSessionType.equals("class_group");
	}

	private void newImageFile() {
		sImageFileName = ConstantUtil.getImageTempSavePath(this) + System.currentTimeMillis() + ".jpg";
		fileImage = new File(sImageFileName);
	}

	/**
	 * 加载会话记录
	 */
	private void loadChat() {
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(false);
		}
		loadTask = new LoadChatTask(this, request);
		loadTask.execute();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// 删除缓存后重新请求
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			loadChat();
			break;
		case R.id.btnAdd:
			dialog.show();
			break;
		case R.id.chat_send:
			String sText = edtMessage.getText().toString().trim();
			if (sText.equals("")) {
				Toast.makeText(this, "请输入消息内容！", Toast.LENGTH_SHORT).show();
				break;
			}
			sendPiece(MESSAGE_TYPE_TEXT, sText, null);
			break;
		default:
			break;
		}
	}

	private void sendPiece(String sMessageType, String sText, File file) {
		if (sendTask != null && sendTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		sendTask = new SendPieceTask(sMessageType, sText, file);
		sendTask.execute();
	}

	/**
	 * 选择图片返回：缩小后发送
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == 0 || requestCode == 1) && resultCode == RESULT_OK
				&& fileImage != null && fileImage.exists()) {
			zoomImage(sImageFileName, fileImage);
			sendPiece(MESSAGE_TYPE_IMAGE, "", fileImage);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 按规格缩小图片，并以JPEG覆盖原文件
	 */
	private void zoomImage(String sFileName, File file) {
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sFileName, opts);
		int nScale = 1;
		if (opts.outWidth > IMAGE_MAX_WIDTH || opts.outHeight > IMAGE_MAX_HEIGHT) {
			int nWidthScale = Math.round((float) opts.outWidth / (float) IMAGE_MAX_WIDTH);
			int nHeightScale = Math.round((float) opts.outHeight / (float) IMAGE_MAX_HEIGHT);
			nScale = Math.max(nWidthScale, nHeightScale);
		}
		opts.inSampleSize = nScale;
		opts.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(sFileName, opts);
		if (bmp == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			// 保存失败时发送原图
		}
	}

	/**
	 * 播放语音消息
	 */
	private void playVoice(String sVoiceUrl) {
		stopVoice();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(sVoiceUrl);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			stopVoice();
			Toast.makeText(this, "语音播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void stopVoice() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void onDownloadComplete(String url, Drawable drawable) {
		// 图片已进入缓存，刷新列表显示
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "聊天-会话");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "聊天-会话");
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(false);
		}
		if (sendTask != null && sendTask.getStatus() == AsyncTask.Status.RUNNING) {
			sendTask.cancel(false);
		}
		stopVoice();
		super.onDestroy();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * 会话记录加载任务
	 */
	private class LoadChatTask extends NorbemexUIShowTask {

		public LoadChatTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btnRefresh.setEnabled(false);
		}

		@Override
		protected List<?> readDataInfoCsv(String sFilePath, int nIndex) {
			return NorbemexFileUtil.readChatingInfo(sFilePath);
		}

		@Override
		public void loadTemplateAttrInfo(TemplateAttrCsvInfo templateAttrCsvInfo) {
			// 没有传入标题时使用模块标题
			if (templateAttrCsvInfo.getKey().equals("标题") && sUserName.equals("")) {
				txtTitle.setText(templateAttrCsvInfo.getValue());
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> dataMap) {
			chatingList.clear();
			List<ChatingInfo> dataList = (List<ChatingInfo>) dataMap.get(0);
			if (dataList != null) {
				chatingList.addAll(dataList);
			}
			adapter.notifyDataSetChanged();
			// 显示最新消息
			if (chatingList.size() > 0) {
				lvChat.setSelection(chatingList.size() - 1);
			}
		}

		@Override
		protected void onFinish() {
			btnRefresh.setEnabled(true);
		}
	}

	/**
	 * 发送消息任务：图片先上传，再发送 chat_new_piece
	 */
	private class SendPieceTask extends AsyncTask<Object, Object, Boolean> {

		private String sMessageType;
		private String sText;
		private File file;
		private String sPopMsg = "";
		private long startTime = 0;

		public SendPieceTask(String sMessageType, String sText, File file) {
			this.sMessageType = sMessageType;
			this.sText = sText;
			this.file = file;
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(ChatActivity.this, null, "正在发送...", true, false);
			startTime = System.currentTimeMillis();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			ChatNewPieceRequest pieceRequest = new ChatNewPieceRequest();
			pieceRequest.setTargetType(sSessionType);
			if (isGroupSession()) {
				pieceRequest.setGroupUid(sSessionUid);
			} else if (sOppUserRole.equals("teacher")) {
				pieceRequest.setTeacherUid(sOppUserUid);
			} else {
				pieceRequest.setStuUid(sOppUserUid);
			}
			pieceRequest.setMessageType(sMessageType);
			pieceRequest.setMessageText(sText);

			String sServiceUrl = NetworkUtil.getServiceUrl(ChatActivity.this, pieceRequest.getTransCode(), "");
			if (sServiceUrl.equals("") || isCancelled()) {
				return false;
			}

			if (file != null) {
				// 上传文件服务URL：服务地址的扩展名前加 _upload
				String sExtensionName = NorbemexFileUtil.getExtensionName(sServiceUrl);
				String sUploadUrl = sServiceUrl.substring(0, sServiceUrl.lastIndexOf('.')) + "_upload." + sExtensionName;
				UploadResultResponse uploadResponse = XMLHandlerUtil.getUploadResultResponse(
						NetworkUtil.uploadFile(ChatActivity.this, sUploadUrl, file));
				if (uploadResponse == null || isCancelled()) {
					return false;
				}
				pieceRequest.setMediaFileName(file.getName());
				pieceRequest.setMediaUploadReceipt(uploadResponse.getUploadReceipt());
			}

			String sResult = NetworkUtil.getPostResponse(ChatActivity.this, sServiceUrl, pieceRequest.toXMLString(ChatActivity.this));
			BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResult);
			// 服务重定向：保存新地址后重新发送一次
			if (baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
				sServiceUrl = baseResponse.getRedirectUrl();
				NetworkUtil.setServiceUrl(ChatActivity.this, pieceRequest.getTransCode(), "", sServiceUrl);
				sResult = NetworkUtil.getPostResponse(ChatActivity.this, sServiceUrl, pieceRequest.toXMLString(ChatActivity.this));
				baseResponse = XMLHandlerUtil.getBaseResponse(sResult);
			}
			if (baseResponse == null) {
				return false;
			}
			sPopMsg = baseResponse.getPopMsg();
			return baseResponse.getErrorCode().equals("");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			long duration = System.currentTimeMillis() - startTime;
			if (!sPopMsg.equals("")) {
				Toast.makeText(ChatActivity.this, sPopMsg, Toast.LENGTH_SHORT).show();
			}
			if (result) {
				StatService.onEventDuration(ChatActivity.this, "chat_new_piece_succ", "发送消息成功", duration);
				if (file == null) {
					edtMessage.setText("");
				}
				// 会话已变化，删除缓存后重新加载
				SQLiteDBUtil.getInstance(ChatActivity.this).delRequestCache(request);
				loadChat();
			} else {
				Toast.makeText(ChatActivity.this, "发送失败！", Toast.LENGTH_SHORT).show();
				StatService.onEventDuration(ChatActivity.this, "chat_new_piece_succ", "发送消息失败", duration);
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

	/**
	 * 会话记录适配器：自己发送的消息显示在右侧，其他人的在左侧
	 */
	private class ChatAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private class ViewHolder {
			LinearLayout[] lyChating = new LinearLayout[2];
			ImageView[] imgUserHead = new ImageView[2];
			TextView[] txtUserName = new TextView[2];
			TextView[] txtSendTime = new TextView[2];
			TextView[] txtContent = new TextView[2];
			ImageView[] imgContent = new ImageView[2];
			LinearLayout[] lyVoice = new LinearLayout[2];
			TextView[] txtVoiceTime = new TextView[2];
		}

		public ChatAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return chatingList.size();
		}

		public Object getItem(int position) {
			return chatingList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text, parent, false);
				vh = new ViewHolder();
				vh.lyChating[0] = (LinearLayout) convertView.findViewById(R.id.lyChatingLeft);
				vh.imgUserHead[0] = (ImageView) convertView.findViewById(R.id.imgUserHeadLeft);
				vh.txtUserName[0] = (TextView) convertView.findViewById(R.id.txtUserNameLeft);
				vh.txtSendTime[0] = (TextView) convertView.findViewById(R.id.txtSendTimeLeft);
				vh.txtContent[0] = (TextView) convertView.findViewById(R.id.txtContentLeft);
				vh.imgContent[0] = (ImageView) convertView.findViewById(R.id.imgContentLeft);
				vh.lyVoice[0] = (LinearLayout) convertView.findViewById(R.id.lyVoiceLeft);
				vh.txtVoiceTime[0] = (TextView) convertView.findViewById(R.id.txtVoiceTimeLeft);
				vh.lyChating[1] = (LinearLayout) convertView.findViewById(R.id.lyChatingRight);
				vh.imgUserHead[1] = (ImageView) convertView.findViewById(R.id.imgUserHeadRight);
				vh.txtUserName[1] = (TextView) convertView.findViewById(R.id.txtUserNameRight);
				vh.txtSendTime[1] = (TextView) convertView.findViewById(R.id.txtSendTimeRight);
				vh.txtContent[1] = (TextView) convertView.findViewById(R.id.txtContentRight);
				vh.imgContent[1] = (ImageView) convertView.findViewById(R.id.imgContentRight);
				vh.lyVoice[1] = (LinearLayout) convertView.findViewById(R.id.lyVoiceRight);
				vh.txtVoiceTime[1] = (TextView) convertView.findViewById(R.id.txtVoiceTimeRight);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final ChatingInfo info = chatingList.get(position);
			// 0：左侧（他人），1：右侧（自己）
			int nSide = (!sMyUid.equals("") && info.getSenderUid().equals(sMyUid)) ? 1 : 0;
			vh.lyChating[nSide].setVisibility(View.VISIBLE);
			vh.lyChating[1 - nSide].setVisibility(View.GONE);

			vh.txtUserName[nSide].setText(info.getSenderName());
			vh.txtSendTime[nSide].setText(info.getSendTime());
			setImage(vh.imgUserHead[nSide], info.getSenderIcon(), R.drawable.default_head_icon);

			vh.txtContent[nSide].setVisibility(View.GONE);
			vh.imgContent[nSide].setVisibility(View.GONE);
			vh.lyVoice[nSide].setVisibility(View.GONE);
			vh.imgContent[nSide].setOnClickListener(null);
			vh.lyVoice[nSide].setOnClickListener(null);
			if (info.getMessageType().equals(MESSAGE_TYPE_IMAGE)) {
				vh.imgContent[nSide].setVisibility(View.VISIBLE);
				setImage(vh.imgContent[nSide], info.getImageIconUrl(), 0);
				// 点击查看大图
				vh.imgContent[nSide].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(ChatActivity.this, ImageBrowser.class);
						intent.putExtra("IMAGE_LIST", new String[] { info.getImageFullUrl() });
						intent.putExtra("IMAGE_INDEX", 0);
						startActivity(intent);
					}
				});
			} else if (info.getMessageType().equals(MESSAGE_TYPE_VOICE)) {
				vh.lyVoice[nSide].setVisibility(View.VISIBLE);
				vh.txtVoiceTime[nSide].setText(info.getVoiceDuration() + "\"");
				vh.lyVoice[nSide].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						playVoice(info.getVoiceUrl());
					}
				});
			} else {
				vh.txtContent[nSide].setVisibility(View.VISIBLE);
				vh.txtContent[nSide].setText(info.getMessageText());
			}
			return convertView;
		}

		/**
		 * 显示网络图片：已缓存时直接显示，否则先显示缺省图片，下载完成后刷新列表
		 */
		private void setImage(ImageView imageView, String sUrl, int nDefaultResId) {
			Drawable drawable = null;
			if (!sUrl.equals("")) {
				drawable = imageDownloader.getImageDrawable(sUrl);
			}
			if (drawable != null) {
				imageView.setImageDrawable(drawable);
			} else if (nDefaultResId != 0) {
				imageView.setImageResource(nDefaultResId);
			} else {
				imageView.setImageDrawable(null);
			}
		}
	}
}
