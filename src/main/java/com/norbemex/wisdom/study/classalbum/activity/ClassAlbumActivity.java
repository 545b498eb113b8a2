package com.norbemex.wisdom.study.classalbum.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.classalbum.listener.ChooseCommentTypeClickListener;
import com.norbemex.wisdom.study.classalbum.listener.ImageGridClickListener;
import com.norbemex.wisdom.study.classalbum.pictureutil.ImageBucket;
import com.norbemex.wisdom.study.classalbum.pictureutil.ImageItem;
import com.norbemex.wisdom.study.classalbum.task.BaseRequestTask;
import com.norbemex.wisdom.study.classalbum.task.BaseCachedRequestTask;
import com.norbemex.wisdom.study.message.info.CacheAlbumCommentInfo;
import com.norbemex.wisdom.study.message.info.CacheAlbumListInfo;
import com.norbemex.wisdom.study.message.info.CacheAlbumPhotoInfo;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.BaseRequest;
import com.norbemex.wisdom.study.message.request.CreateAlbumCommentRequest;
import com.norbemex.wisdom.study.message.request.CreateAlbumRequest;
import com.norbemex.wisdom.study.message.request.DeleteAlbumCommentRequest;
import com.norbemex.wisdom.study.message.request.DeleteAlbumRequest;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.message.response.UploadResultResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.AlbumCsvFileUtil;
import com.norbemex.wisdom.study.util.BaseCsvFileUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;
import com.norbemex.wisdom.study.widget.ImageDownloader.OnDownloadCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 班级相册 / 我的相册（extra "self_album" 为 true 时）
 * 列表：UIShow ui_show/jxt_cphoto_album_list（我的相册：jxt_cphoto_self_album_list），
 * 数据文件 [0] 相册 [1] 相册图片 [2] 评论和赞。
 * 可点赞、评论、回复评论，删除评论、相册，选择图片发表相册；点击图片打开 AlbumImageBrowser。
 */
public class ClassAlbumActivity extends Activity implements OnClickListener, OnDownloadCompleteListener {

	/* 图片浏览、我的相册的请求码 */
	private static final int REQUEST_IMAGE_BROWSER = 1;
	private static final int REQUEST_SELF_ALBUM = 2;

	/* 一个相册最多的图片数 */
	private static final int MAX_IMAGE_COUNT = 9;
	/* 上传图片规格 */
	private static final int IMAGE_MAX_WIDTH = 720;
	private static final int IMAGE_MAX_HEIGHT = 1280;
	/* 选择图片时缩略图的边长 */
	private static final int THUMBNAIL_SIZE = 160;

	/* 是否是我的相册 */
	private boolean bSelfAlbum;
	/* 我的相册中是否有改动，返回时通知班级相册刷新 */
	private boolean bChanged = false;

	private TextView txtAlbumName;
	private ListView lvAlbum;
	private LinearLayout lyComment;
	private EditText edtComment;

	private ArrayList<HashMap<String, Object>> appItemList;
	private AlbumListAdapter adapter;
	private ImageDownloader imageDownloader;
	private ImageGridClickListener gridClickListener;
	private PopupWindow popWin;

	private UIShowRequest request;
	private AsyncTask<Void, Void, Boolean> loadingTask;

	/* 后台读取的csv内容 */
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<CacheAlbumListInfo> albumInfoList;
	private ArrayList<CacheAlbumPhotoInfo> albumPhotoList;
	private ArrayList<CacheAlbumCommentInfo> albumCommentList;

	/* 正在评论的相册及回复对象 */
	private int nCommentPosition = -1;
	private String sToUserUid = "";

	/* 发表相册 */
	private Dialog sendDialog;
	private EditText edtAlbumDesc;
	private PublishedGridAdapter publishedAdapter;
	private ArrayList<ImageItem> selectedList = new ArrayList<ImageItem>();
	private LruCache<String, Bitmap> thumbnailCache = new LruCache<String, Bitmap>(60);

	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);

		bSelfAlbum = getIntent().getBooleanExtra("self_album", false);
		setContentView(bSelfAlbum ? R.layout.activity_self_album : R.layout.activity_class_album);

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnRefresh).setOnClickListener(this);
		findViewById(R.id.btnAddPhoto).setOnClickListener(this);
		txtAlbumName = (TextView) findViewById(R.id.albumName);
		lvAlbum = (ListView) findViewById(R.id.albumListView);

		appItemList = new ArrayList<HashMap<String, Object>>();
		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		gridClickListener = new ImageGridClickListener(REQUEST_IMAGE_BROWSER, appItemList, this);

		if (!bSelfAlbum) {
			lyComment = (LinearLayout) findViewById(R.id.ly_comment);
			edtComment = (EditText) findViewById(R.id.edt_comment);
			findViewById(R.id.btn_sentComment).setOnClickListener(this);
			popWin = new PopupWindow(this);

			/* 列表头：自己的头像和姓名，点击打开我的相册 */
			View coverView = LayoutInflater.from(this).inflate(R.layout.album_cover, lvAlbum, false);
			SharedPreferences setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), 0);
			((TextView) coverView.findViewById(R.id.userName)).setText(setting.getString("USER_LOGIN_NAME", ""));
			String sHeadIconUrl = setting.getString("USER_LOGIN_HEAD_ICON_URL", "");
			if (!sHeadIconUrl.equals("")) {
				Drawable drawable = imageDownloader.getImageDrawable(sHeadIconUrl);
				ImageView imgHeadIcon = (ImageView) coverView.findViewById(R.id.userHeadIcon);
				imgHeadIcon.setTag(sHeadIconUrl);
				if (drawable != null) {
					imgHeadIcon.setImageDrawable(drawable);
				}
			}
			coverView.findViewById(R.id.headView).setOnClickListener(this);
			lvAlbum.addHeaderView(coverView, null, false);
		}

		adapter = new AlbumListAdapter();
		lvAlbum.setAdapter(adapter);

		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction(bSelfAlbum ? "jxt_cphoto_self_album_list" : "jxt_cphoto_album_list");
		request.setParameter("");

		loadAlbum(false);
	}

	/**
	 * 加载相册列表
	 * @param bRefreshNew true：从服务器重新获取；false：缓存有效时显示缓存
	 */
	private void loadAlbum(boolean bRefreshNew) {
		if (loadingTask != null && loadingTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadingTask.cancel(false);
		}
		if (bRefreshNew) {
			loadingTask = new AlbumRefreshTask();
		} else {
			loadingTask = new AlbumLoadTask();
		}
		loadingTask.execute();
	}

	/**
	 * 读取相册csv文件（后台线程）
	 */
	private void readAlbumCsv(String sGeneralPath, String sTemplateAttrPath, String sTemplateDataPath) {
		generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
		templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
		String[] sDataPaths = sTemplateDataPath.split("\\|");
		albumInfoList = NorbemexFileUtil.readAlbumListInfo(sDataPaths[0]);
		albumPhotoList = new ArrayList<CacheAlbumPhotoInfo>();
		albumCommentList = new ArrayList<CacheAlbumCommentInfo>();
		if (sDataPaths.length > 1) {
			albumPhotoList = NorbemexFileUtil.readAlbumPhotoInfo(sDataPaths[1]);
		}
		if (sDataPaths.length > 2) {
			albumCommentList = NorbemexFileUtil.readAlbumCommentInfo(sDataPaths[2]);
		}
	}

	/**
	 * 显示加载结果
	 */
	private void showAlbum(boolean bResult, UIShowResponse response, boolean bCacheFile) {
		if (response != null && !response.getPopMsg().equals("")) {
			Toast.makeText(this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
		}
		if (!bResult) {
			if (response != null && !response.getErrorString().equals("")) {
				Toast.makeText(this, response.getErrorString(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
			}
			return;
		}

		/* 缓存时长 */
		BaseCsvFileUtil.loadGeneralInfo(generalList, bCacheFile, request, this);

		for (int i = 0; i < templateAttrList.size(); i++) {
			if (templateAttrList.get(i).getKey().equals("标题")) {
				txtAlbumName.setText(templateAttrList.get(i).getValue());
			}
		}

		appItemList.clear();
		AlbumCsvFileUtil.loadAlbumInfo(albumInfoList, albumPhotoList, albumCommentList, appItemList, false, false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			loadAlbum(true);
			break;
		case R.id.btnAddPhoto:
			showSendDialog();
			break;
		case R.id.headView:
			Intent selfAlbum = new Intent(this, ClassAlbumActivity.class);
			selfAlbum.putExtra("self_album", true);
			startActivityForResult(selfAlbum, REQUEST_SELF_ALBUM);
			break;
		case R.id.btn_sentComment:
			String sComment = edtComment.getText().toString().trim();
			if (sComment.equals("")) {
				Toast.makeText(this, "请输入评论内容！", Toast.LENGTH_SHORT).show();
				break;
			}
			CreateAlbumCommentRequest commentRequest = new CreateAlbumCommentRequest();
			commentRequest.setPhotoalbumUid((String) appItemList.get(nCommentPosition).get("photoalbum_uid"));
			commentRequest.setCommentType("comment");
			commentRequest.setCommentContext(sComment);
			commentRequest.setToUserUid(sToUserUid);
			new SubmitTask(commentRequest).execute();
			break;
		}
	}

	/**
	 * 打开评论输入栏
	 * @param sToUserUid 回复对象，评论相册时为""
	 */
	private void showCommentBar(int position, String sToUserUid, String sToUserName) {
		nCommentPosition = position;
		this.sToUserUid = sToUserUid;
		edtComment.setText("");
		edtComment.setHint(sToUserName.equals("") ? "评论" : "回复" + sToUserName + "：");
		lyComment.setVisibility(View.VISIBLE);
		edtComment.requestFocus();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edtComment, 0);
	}

	private void hideCommentBar() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(edtComment.getWindowToken(), 0);
		lyComment.setVisibility(View.GONE);
	}

	/**
	 * 点赞；已赞过时取消赞
	 */
	@SuppressWarnings("unchecked")
	private void praise(int position) {
		String sPhotoalbumUid = (String) appItemList.get(position).get("photoalbum_uid");
		ArrayList<CacheAlbumCommentInfo> commentInfos = (ArrayList<CacheAlbumCommentInfo>) appItemList.get(position).get("commentInfos");
		for (int i = 0; i < commentInfos.size(); i++) {
			if (commentInfos.get(i).getCommentType().equals("praise")
					&& commentInfos.get(i).getCanBeDel().equals("Y")) {
				DeleteAlbumCommentRequest delRequest = new DeleteAlbumCommentRequest();
				delRequest.setPhotoalbumUid(sPhotoalbumUid);
				delRequest.setCommentUid(commentInfos.get(i).getCommentUid());
				new SubmitTask(delRequest).execute();
				return;
			}
		}
		CreateAlbumCommentRequest praiseRequest = new CreateAlbumCommentRequest();
		praiseRequest.setPhotoalbumUid(sPhotoalbumUid);
		praiseRequest.setCommentType("praise");
		new SubmitTask(praiseRequest).execute();
	}

	/**
	 * 确认后提交请求
	 */
	private void confirmSubmit(String sMessage, final BaseRequest baseRequest) {
		final DialogUtil.ConfirmDialog dialog = new DialogUtil.ConfirmDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage(sMessage);
		dialog.setOkClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				new SubmitTask(baseRequest).execute();
			}
		});
		dialog.setCancelClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 发送请求（后台线程），需要重定向时重发一次
	 */
	private BaseResponse postRequest(BaseRequest baseRequest) {
		String sResponse = "";
		String sServiceUrl = NetworkUtil.getServiceUrl(this, baseRequest.getTransCode(), "");
		if (!sServiceUrl.equals("")) {
			sResponse = NetworkUtil.getPostResponse(this, sServiceUrl, baseRequest.toXMLString(this));
			BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
			if (baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
				sServiceUrl = baseResponse.getRedirectUrl();
				NetworkUtil.setServiceUrl(this, baseRequest.getTransCode(), "", sServiceUrl);
				sResponse = NetworkUtil.getPostResponse(this, sServiceUrl, baseRequest.toXMLString(this));
			}
		}
		return XMLHandlerUtil.getBaseResponse(sResponse);
	}

	/**
	 * 请求完成：成功时刷新列表
	 */
	private boolean showSubmitResult(BaseResponse response) {
		if (response != null && !response.getPopMsg().equals("")) {
			Toast.makeText(this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
		}
		if (response != null && response.getErrorCode().equals("")) {
			bChanged = true;
			loadAlbum(true);
			return true;
		}
		if (response != null && !response.getErrorString().equals("")) {
			Toast.makeText(this, response.getErrorString(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, NetworkUtil.CONNECT_ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/*
	 * ======================== 发表相册 ========================
	 */

	/**
	 * 发表相册：描述 + 已选图片，"+" 打开图片选择
	 */
	private void showSendDialog() {
		if (sendDialog == null) {
			sendDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
			sendDialog.setContentView(R.layout.activity_sent_photo);
			edtAlbumDesc = (EditText) sendDialog.findViewById(R.id.albumDesc);
			GridView gvPublished = (GridView) sendDialog.findViewById(R.id.noScrollgridview);
			publishedAdapter = new PublishedGridAdapter();
			gvPublished.setAdapter(publishedAdapter);
			gvPublished.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position == selectedList.size()) {
						showBucketDialog();
					} else {
						/* 点击已选图片：取消选择 */
						selectedList.remove(position);
						publishedAdapter.notifyDataSetChanged();
					}
				}
			});
			sendDialog.findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sendDialog.dismiss();
				}
			});
			sendDialog.findViewById(R.id.sendPhotos).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (selectedList.size() == 0) {
						Toast.makeText(ClassAlbumActivity.this, "请选择图片！", Toast.LENGTH_SHORT).show();
						return;
					}
					new PostAlbumTask(edtAlbumDesc.getText().toString().trim(), selectedList).execute();
				}
			});
		}
		sendDialog.show();
	}

	/**
	 * 图片文件夹
	 */
	private void showBucketDialog() {
		final ArrayList<ImageBucket> bucketList = getImageBuckets();
		if (bucketList.size() == 0) {
			Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
			return;
		}
		final Dialog bucketDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
		bucketDialog.setContentView(R.layout.activity_image_bucket);
		GridView gvBucket = (GridView) bucketDialog.findViewById(R.id.gridview);
		gvBucket.setAdapter(new BucketAdapter(bucketList));
		gvBucket.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showImageGridDialog(bucketList.get(position), bucketDialog);
			}
		});
		bucketDialog.show();
	}

	/**
	 * 文件夹中的图片，点击选择或取消选择
	 */
	private void showImageGridDialog(final ImageBucket bucket, final Dialog bucketDialog) {
		final Dialog gridDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
		gridDialog.setContentView(R.layout.activity_image_grid);
		GridView gvImage = (GridView) gridDialog.findViewById(R.id.gridview);
		final ImageGridAdapter gridAdapter = new ImageGridAdapter(bucket.imageList);
		gvImage.setAdapter(gridAdapter);
		gvImage.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = bucket.imageList.get(position);
				if (item.isSelected) {
					item.isSelected = false;
					for (int i = 0; i < selectedList.size(); i++) {
						if (selectedList.get(i).imagePath.equals(item.imagePath)) {
							selectedList.remove(i);
							break;
						}
					}
				} else if (selectedList.size() >= MAX_IMAGE_COUNT) {
					Toast.makeText(ClassAlbumActivity.this, "最多选择" + MAX_IMAGE_COUNT + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					item.isSelected = true;
					selectedList.add(item);
				}
				gridAdapter.notifyDataSetChanged();
			}
		});
		gridDialog.findViewById(R.id.bt).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				gridDialog.dismiss();
				bucketDialog.dismiss();
				publishedAdapter.notifyDataSetChanged();
			}
		});
		gridDialog.show();
	}

	/**
	 * 按文件夹读取手机中的图片，已选的图片标为选中
	 */
	private ArrayList<ImageBucket> getImageBuckets() {
		LinkedHashMap<String, ImageBucket> hmBucket = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(2);
				for (int i = 0; i < selectedList.size(); i++) {
					if (selectedList.get(i).imagePath.equals(item.imagePath)) {
						item.isSelected = true;
					}
				}
				String sBucketName = cursor.getString(1) == null ? "" : cursor.getString(1);
				ImageBucket bucket = hmBucket.get(sBucketName);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = sBucketName;
					bucket.imageList = new ArrayList<ImageItem>();
					hmBucket.put(sBucketName, bucket);
				}
				bucket.imageList.add(item);
				bucket.count++;
			}
			cursor.close();
		}
		return new ArrayList<ImageBucket>(hmBucket.values());
	}

	/**
	 * 本地图片的缩略图
	 */
	private Bitmap getThumbnail(String sPath) {
		Bitmap bmp = thumbnailCache.get(sPath);
		if (bmp == null) {
			Options opts = new Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sPath, opts);
			opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / THUMBNAIL_SIZE);
			opts.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(sPath, opts);
			if (bmp != null) {
				thumbnailCache.put(sPath, bmp);
			}
		}
		return bmp;
	}

	/**
	 * 缩小图片并存为JPEG，用于上传
	 */
	private boolean zoomImage(String sPath, File fileImage) {
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sPath, opts);
		int nScale = 1;
		if (opts.outWidth > IMAGE_MAX_WIDTH || opts.outHeight > IMAGE_MAX_HEIGHT) {
			nScale = Math.max(Math.round((float) opts.outWidth / IMAGE_MAX_WIDTH),
					Math.round((float) opts.outHeight / IMAGE_MAX_HEIGHT));
		}
		opts.inSampleSize = nScale;
		opts.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(sPath, opts);
		if (bmp == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(fileImage);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/*
	 * ======================== Activity ========================
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/* 删除了图片，或我的相册有改动 */
		if (resultCode == RESULT_OK) {
			bChanged = true;
			loadAlbum(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (lyComment != null && lyComment.getVisibility() == View.VISIBLE) {
			hideCommentBar();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (loadingTask != null && loadingTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadingTask.cancel(false);
		}
		if (popWin != null) {
			popWin.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, bSelfAlbum ? "我的相册" : "班级相册");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, bSelfAlbum ? "我的相册" : "班级相册");
	}

	@Override
	public void finish() {
		if (bSelfAlbum && bChanged) {
			setResult(RESULT_OK);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		/* 头像下载完成；列表中的图片重新从下载器的缓存中取 */
		ImageView imgHeadIcon = (ImageView) lvAlbum.findViewWithTag(url);
		if (imgHeadIcon != null) {
			imgHeadIcon.setImageDrawable(drawable);
		}
		adapter.notifyDataSetChanged();
	}

	/*
	 * ======================== 任务 ========================
	 */

	/**
	 * 首次加载：缓存有效时显示缓存
	 */
	private class AlbumLoadTask extends BaseCachedRequestTask {
		public AlbumLoadTask() {
			super(ClassAlbumActivity.this, ClassAlbumActivity.this.request, false);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean bResult = super.doInBackground(arg0);
			if (bResult && !isCancelled()) {
				readAlbumCsv(sGeneralPath, sTemplateAttrPath, sTemplateDataPath);
			}
			return bResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showAlbum(result, response, bCacheFile);
		}
	}

	/**
	 * 刷新：从服务器重新获取
	 */
	private class AlbumRefreshTask extends BaseRequestTask {
		public AlbumRefreshTask() {
			super(ClassAlbumActivity.this, ClassAlbumActivity.this.request);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean bResult = super.doInBackground(arg0);
			if (bResult && !isCancelled()) {
				readAlbumCsv(sGeneralPath, sTemplateAttrPath, sTemplateDataPath);
			}
			return bResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showAlbum(result, response, bCacheFile);
		}
	}

	/**
	 * 点赞、评论、删除评论、删除相册
	 */
	private class SubmitTask extends AsyncTask<Object, Object, BaseResponse> {
		private BaseRequest baseRequest;

		public SubmitTask(BaseRequest baseRequest) {
			this.baseRequest = baseRequest;
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return postRequest(baseRequest);
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			/* 评论成功后收起评论栏 */
			if (showSubmitResult(result) && baseRequest instanceof CreateAlbumCommentRequest
					&& ((CreateAlbumCommentRequest) baseRequest).getCommentType().equals("comment")) {
				hideCommentBar();
			}
		}
	}

	/**
	 * 发表相册：逐张上传图片，再提交 CreateAlbumRequest
	 */
	private class PostAlbumTask extends AsyncTask<Object, Object, BaseResponse> {
		private String sDesc;
		private ArrayList<ImageItem> imageList;

		public PostAlbumTask(String sDesc, ArrayList<ImageItem> imageList) {
			this.sDesc = sDesc;
			this.imageList = new ArrayList<ImageItem>(imageList);
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(ClassAlbumActivity.this, null, "正在发表...", true, false);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			CreateAlbumRequest albumRequest = new CreateAlbumRequest();
			String sServiceUrl = NetworkUtil.getServiceUrl(ClassAlbumActivity.this, albumRequest.getTransCode(), "");
			if (sServiceUrl.equals("")) {
				return null;
			}
			/* 上传文件服务URL */
			String sUploadUrl = sServiceUrl.substring(0, sServiceUrl.lastIndexOf('.')) + "_upload."
					+ NorbemexFileUtil.getExtensionName(sServiceUrl);
			NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(ClassAlbumActivity.this), false);
			for (int i = 0; i < imageList.size(); i++) {
				File fileImage = new File(ConstantUtil.getImageTempSavePath(ClassAlbumActivity.this)
						+ System.currentTimeMillis() + "_" + i + ".jpg");
				if (!zoomImage(imageList.get(i).imagePath, fileImage)) {
					return null;
				}
				String sResult = NetworkUtil.uploadFile(ClassAlbumActivity.this, sUploadUrl, fileImage);
				UploadResultResponse uploadResult = XMLHandlerUtil.getUploadResultResponse(sResult);
				if (uploadResult == null || !uploadResult.getErrorCode().equals("")) {
					return uploadResult;
				}
				uploadResult.setFileName(fileImage.getName());
				albumRequest.addUploadResultResponse(uploadResult);
			}
			albumRequest.setPhotoalbumDesc(sDesc);
			return postRequest(albumRequest);
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			pd.dismiss();
			pd = null;
			if (showSubmitResult(result)) {
				Toast.makeText(ClassAlbumActivity.this, "发表成功！", Toast.LENGTH_SHORT).show();
				selectedList.clear();
				edtAlbumDesc.setText("");
				publishedAdapter.notifyDataSetChanged();
				sendDialog.dismiss();
			}
		}
	}

	/*
	 * ======================== 适配器 ========================
	 */

	/**
	 * 相册列表
	 */
	private class AlbumListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater.from(ClassAlbumActivity.this);

		public int getCount() {
			return appItemList.size();
		}

		public Object getItem(int position) {
			return appItemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(bSelfAlbum ? R.layout.album_listview_self_item
						: R.layout.album_listview_class_item, parent, false);
			}
			final HashMap<String, Object> item = appItemList.get(position);
			ArrayList<CacheAlbumPhotoInfo> photoInfos = (ArrayList<CacheAlbumPhotoInfo>) item.get("photoInfos");

			/* 描述 */
			TextView txtPhotoIntr = (TextView) convertView.findViewById(R.id.photoIntr);
			String sDesc = (String) item.get("photoalbum_desc");
			txtPhotoIntr.setText(sDesc);
			txtPhotoIntr.setVisibility(sDesc.equals("") ? View.GONE : View.VISIBLE);

			/* 删除相册 */
			View txtCanBeDel = convertView.findViewById(R.id.canBeDel);
			txtCanBeDel.setVisibility("Y".equals(item.get("can_be_del")) ? View.VISIBLE : View.GONE);
			txtCanBeDel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					DeleteAlbumRequest delRequest = new DeleteAlbumRequest();
					delRequest.setPhotoalbumUid((String) item.get("photoalbum_uid"));
					confirmSubmit("确定删除该相册吗？", delRequest);
				}
			});

			String sCreateTime = (String) item.get("create_time");
			if (bSelfAlbum) {
				/* 日期：日 + 月 */
				TextView txtDay = (TextView) convertView.findViewById(R.id.time1);
				TextView txtMonth = (TextView) convertView.findViewById(R.id.time2);
				if (sCreateTime.length() >= 10) {
					txtDay.setText(sCreateTime.substring(8, 10));
					txtMonth.setText(sCreateTime.substring(5, 7) + "月");
				} else {
					txtDay.setText(sCreateTime);
					txtMonth.setText("");
				}
				/* 封面：第一张图片 */
				ImageView imgCover = (ImageView) convertView.findViewById(R.id.image1);
				if (photoInfos.size() > 0) {
					setImage(imgCover, photoInfos.get(0).getPictureSmall(), position);
				} else {
					imgCover.setVisibility(View.GONE);
				}
				return convertView;
			}

			/* 头像、姓名、时间 */
			ImageView imgHeadIcon = (ImageView) convertView.findViewById(R.id.userHeadIcon);
			Drawable drawable = null;
			String sHeadIcon = (String) item.get("user_head_icon");
			if (!sHeadIcon.equals("")) {
				drawable = imageDownloader.getImageDrawable(sHeadIcon);
			}
			if (drawable != null) {
				imgHeadIcon.setImageDrawable(drawable);
			} else {
				imgHeadIcon.setImageResource(R.drawable.default_head_icon);
			}
			TextView txtUserName = (TextView) convertView.findViewById(R.id.userName);
			txtUserName.setText((String) item.get("user_name"));
			((TextView) convertView.findViewById(R.id.time)).setText(sCreateTime);

			/* 图片：一张时单独显示，四张时为2x2，其余按3列 */
			ImageView imgSingle = (ImageView) convertView.findViewById(R.id.singlePhoto);
			View lyPhotoGrid = convertView.findViewById(R.id.photoGrid);
			int[] nImageIds = { R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5,
					R.id.image6, R.id.image7, R.id.image8, R.id.image9 };
			for (int i = 0; i < nImageIds.length; i++) {
				convertView.findViewById(nImageIds[i]).setVisibility(View.GONE);
			}
			imgSingle.setVisibility(View.GONE);
			lyPhotoGrid.setVisibility(View.GONE);
			if (photoInfos.size() == 1) {
				setImage(imgSingle, photoInfos.get(0).getPictureSmall(), position);
			} else if (photoInfos.size() > 1) {
				lyPhotoGrid.setVisibility(View.VISIBLE);
				for (int i = 0; i < photoInfos.size() && i < nImageIds.length; i++) {
					int nIndex = i;
					if (photoInfos.size() == 4 && i >= 2) {
						nIndex = i + 1;
					}
					setImage((ImageView) convertView.findViewById(nImageIds[nIndex]), photoInfos.get(i).getPictureSmall(), position);
				}
			}

			/* 赞和评论 */
			ArrayList<CacheAlbumCommentInfo> commentInfos = (ArrayList<CacheAlbumCommentInfo>) item.get("commentInfos");
			String sPraiseUsers = "";
			LinearLayout lyCommentContainer = (LinearLayout) convertView.findViewById(R.id.comment_container);
			lyCommentContainer.removeAllViews();
			for (int i = 0; i < commentInfos.size(); i++) {
				final CacheAlbumCommentInfo info = commentInfos.get(i);
				if (info.getCommentType().equals("praise")) {
					sPraiseUsers += (sPraiseUsers.equals("") ? "" : "，") + info.getFromUserName();
				} else {
					TextView txtComment = (TextView) mInflater.inflate(R.layout.album_comment_item, lyCommentContainer, false);
					String sText = info.getFromUserName();
					if (!info.getToUserName().equals("")) {
						sText += "回复" + info.getToUserName();
					}
					txtComment.setText(sText + "：" + info.getCommentContext());
					txtComment.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (info.getCanBeDel().equals("Y")) {
								/* 自己的评论：删除 */
								DeleteAlbumCommentRequest delRequest = new DeleteAlbumCommentRequest();
								delRequest.setPhotoalbumUid(info.getPhotoalbumUid());
								delRequest.setCommentUid(info.getCommentUid());
								confirmSubmit("确定删除该评论吗？", delRequest);
							} else {
								/* 回复评论 */
								showCommentBar(position, info.getFromUserUid(), info.getFromUserName());
							}
						}
					});
					lyCommentContainer.addView(txtComment);
				}
			}
			((TextView) convertView.findViewById(R.id.txt_praise_user)).setText(sPraiseUsers);
			convertView.findViewById(R.id.rl_praise).setVisibility(sPraiseUsers.equals("") ? View.GONE : View.VISIBLE);
			convertView.findViewById(R.id.img_praise_line).setVisibility(
					!sPraiseUsers.equals("") && lyCommentContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.ly_comment_and_praise).setVisibility(
					commentInfos.size() > 0 ? View.VISIBLE : View.GONE);

			/* 选择赞或评论的弹出框 */
			View popView = mInflater.inflate(R.layout.album_choose_comment_type, null);
			popView.findViewById(R.id.ly_praise).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					popWin.dismiss();
					praise(position);
				}
			});
			popView.findViewById(R.id.ly_comment1).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					popWin.dismiss();
					showCommentBar(position, "", "");
				}
			});
			convertView.findViewById(R.id.btn_comment).setOnClickListener(
					new ChooseCommentTypeClickListener(popWin, position, popView, appItemList, txtUserName, ClassAlbumActivity.this));
			return convertView;
		}

		/**
		 * 显示网络图片，点击打开图片浏览
		 */
		private void setImage(ImageView imageView, String sUrl, int position) {
			imageView.setVisibility(View.VISIBLE);
			Drawable drawable = null;
			if (sUrl != null && !sUrl.equals("")) {
				drawable = imageDownloader.getImageDrawable(sUrl);
			}
			imageView.setImageDrawable(drawable);
			imageView.setTag(R.id.tag_first, position);
			imageView.setOnClickListener(gridClickListener);
		}
	}

	/**
	 * 发表相册中已选的图片，最后一格为"+"
	 */
	private class PublishedGridAdapter extends BaseAdapter {
		public int getCount() {
			return selectedList.size() < MAX_IMAGE_COUNT ? selectedList.size() + 1 : selectedList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ClassAlbumActivity.this).inflate(R.layout.alubm_item_published_grida, parent, false);
			}
			ImageView imgItem = (ImageView) convertView.findViewById(R.id.item_grida_image);
			if (position == selectedList.size()) {
				imgItem.setImageResource(R.drawable.alubm_icon_addpic_normal);
			} else {
				imgItem.setImageBitmap(getThumbnail(selectedList.get(position).imagePath));
			}
			return convertView;
		}
	}

	/**
	 * 图片文件夹
	 */
	private class BucketAdapter extends BaseAdapter {
		private ArrayList<ImageBucket> bucketList;

		public BucketAdapter(ArrayList<ImageBucket> bucketList) {
			this.bucketList = bucketList;
		}

		public int getCount() {
			return bucketList.size();
		}

		public Object getItem(int position) {
			return bucketList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ClassAlbumActivity.this).inflate(R.layout.alubm_item_image_bucket, parent, false);
			}
			ImageBucket bucket = bucketList.get(position);
			((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(getThumbnail(bucket.imageList.get(0).imagePath));
			((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(bucket.count));
			return convertView;
		}
	}

	/**
	 * 文件夹中的图片
	 */
	private class ImageGridAdapter extends BaseAdapter {
		private List<ImageItem> imageList;

		public ImageGridAdapter(List<ImageItem> imageList) {
			this.imageList = imageList;
		}

		public int getCount() {
			return imageList.size();
		}

		public Object getItem(int position) {
			return imageList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ClassAlbumActivity.this).inflate(R.layout.alubm_item_image_grid, parent, false);
			}
			ImageItem item = imageList.get(position);
			((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(getThumbnail(item.imagePath));
			convertView.findViewById(R.id.isselected).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
