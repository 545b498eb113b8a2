package com.norbemex.wisdom.study.learning.txt.train;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.tool.common.PlayVideoActivity;
import com.norbemex.wisdom.study.tool.common.PlayVideoLineActivity;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 同步课堂-知识点讲解：由KnowledgeSummary打开（cmd、action、parameter），
 * 先显示缓存内容再在后台刷新，讲解视频可缓存播放或在线播放
 */
public class KnowledgeExplain extends Activity implements View.OnClickListener,
		ImageDownloader.OnDownloadCompleteListener {
	// 记录上层页面传递的参数
	private String sCommand = "";
	private String sAction = "";
	private String sParameter = "";
	private UIShowRequest request = null;
	private UIShowResponse response = null;
	private boolean bDownloadResult = false;
	private ArrayList<GeneralCsvInfo> generalList = null;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList = null;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	private boolean bCacheFile = false;
	private int nCacheDuration = 0;

	private ImageButton btnRefresh = null;
	private LinearLayout lyContent = null;
	private ImageView imgIcon = null;
	private TextView txtTitle = null;
	private TextView txtTrainTitle = null;
	private TextView txtSubTitle = null;
	private TextView txtDesc = null;

	private ImageDownloader imageDownloader = null;
	private String sVideoUrl = "";
	private String sLectureUid = "";

	private AnimationDrawable adLoading = null;
	private LoadingTask loadingTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_knowledge_explain);
		// 获取页面组件实例并绑定事件处理程序
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnPlayVideo).setOnClickListener(this);
		findViewById(R.id.btnPlayVideoLine).setOnClickListener(this);
		imgIcon = (ImageView) findViewById(R.id.imgIcon);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTrainTitle = (TextView) findViewById(R.id.txtTrainTitle);
		txtSubTitle = (TextView) findViewById(R.id.txtSubTitle);
		txtDesc = (TextView) findViewById(R.id.txtDesc);
		lyContent = (LinearLayout) findViewById(R.id.lyContent);
		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);
		// 获取上层页面传递的参数
		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");
		// 封装网络请求
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		// 加载UI内容
		showCacheContent();
	}

	/**
	 * 有未失效的缓存且文件都在时先显示缓存内容，然后总是启动后台刷新
	 */
	private void showCacheContent() {
		// 判断是否有未失效的缓存
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)) {
			// 获取缓存数据
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			// 如果文件存在,则加载缓存数据
			if (cacheFilesExist()) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// 加载UI内容
				loadGeneralInfo();
				loadTemplateAttrInfo();
				lyContent.setVisibility(View.VISIBLE);
			}
		}
		// 启动异步线程加载UI内容
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}

	/**
	 * 缓存记录中的CSV文件是否都存在
	 */
	private boolean cacheFilesExist() {
		return NorbemexFileUtil.fileIsExists(sGeneralPath)
				&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
				&& !sTemplateDataPath.equals("")
				&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"));
	}

	/**
	 * 下载响应中的general、template_attr、template_data文件到缓存目录并登记到缓存表，
	 * 全部下载成功时返回true
	 */
	private boolean downloadCsvFile() {
		// 生成唯一ID
		String sUID = UUID.randomUUID().toString();
		// 生成csv文件名
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String sCachePath = ConstantUtil.getUiShowCsvCachePath(this);
		sGeneralPath = sCachePath + sGeneralFileName;
		sTemplateAttrPath = sCachePath + sTemplateAttrFileName;
		sTemplateDataPath = "";
		int nTemplateDataCount = response.getTemplateDataCsvList().size();
		String[] sTemplateDataFileName = new String[nTemplateDataCount];
		// 生成TEMPLATE_DATA文件名，路径之间用"|"分隔
		for (int i = 0; i < nTemplateDataCount; i++) {
			sTemplateDataFileName[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += sCachePath + sTemplateDataFileName[i];
			if (i < nTemplateDataCount - 1) {
				sTemplateDataPath += "|";
			}
		}
		// 下载CSV文件
		boolean bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), sCachePath, sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), sCachePath, sTemplateAttrFileName);
		boolean bTemplateDataResult = true;
		for (int i = 0; i < nTemplateDataCount; i++) {
			if (!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i), sCachePath, sTemplateDataFileName[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		// 把请求和文件名称添加到缓存表
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
		return (bGeneralResult && bTemplateAttrResult && bTemplateDataResult);
	}

	/**
	 * 读取缓存时长（默认14天），并登记缓存
	 */
	private void loadGeneralInfo() {
		nCacheDuration = 60 * 60 * 24 * 14;
		String sCacheDuration = "";
		String sDurationUnit = "";
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration *= 24 * 60 * 60;
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
	}

	/**
	 * 把模板属性显示到页面
	 */
	private void loadTemplateAttrInfo() {
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			if (info.getKey().equals("标题")) {
				txtTitle.setText(info.getValue());
			} else if (info.getKey().equals("讲解名称")) {
				txtTrainTitle.setText(info.getValue());
			} else if (info.getKey().equals("小说明")) {
				txtSubTitle.setText(Html.fromHtml(info.getValue()));
			} else if (info.getKey().equals("大说明")) {
				txtDesc.setText(Html.fromHtml(info.getValue()));
			} else if (info.getKey().equals("视频地址")) {
				sVideoUrl = info.getValue();
			} else if (info.getKey().equals("lecture_uid")) {
				sLectureUid = info.getValue();
			} else if (info.getKey().equals("视频图标")) {
				String sUrl = info.getValue();
				if (sUrl.equals("")) {
					imgIcon.setImageResource(R.drawable.train_default_icon);
				} else {
					// 图片下载完成后按标签匹配
					imgIcon.setTag(sUrl);
					Drawable drawable = imageDownloader.getImageDrawable(sUrl);
					imgIcon.setImageDrawable(drawable);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// 删除缓存后重新加载
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		case R.id.btnPlayVideo:
			// 缓存后播放
			if (!sVideoUrl.equals("")) {
				Intent playVideo = new Intent(this, PlayVideoActivity.class);
				playVideo.putExtra("video_url", sVideoUrl);
				playVideo.putExtra("lecture_uid", sLectureUid);
				playVideo.putExtra("title", txtTrainTitle.getText().toString());
				startActivity(playVideo);
			}
			break;
		case R.id.btnPlayVideoLine:
			// 在线播放
			if (!sVideoUrl.equals("")) {
				Intent playVideo = new Intent(this, PlayVideoLineActivity.class);
				playVideo.putExtra("video_url", sVideoUrl);
				playVideo.putExtra("lecture_uid", sLectureUid);
				playVideo.putExtra("title", txtTrainTitle.getText().toString());
				// 播放页退出时按此秒数判断是否返回观看时长，这里不需要返回结果
				playVideo.putExtra("WEIKE_VIDEO_SECOND_CONFIG", "0");
				startActivity(playVideo);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(false);
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * 请求UIShow数据，下载或读取缓存的CSV文件
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				// 刷新期间显示加载动画并禁用刷新按钮
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			bCacheFile = false;
			bDownloadResult = false;
			if (SQLiteDBUtil.getInstance(KnowledgeExplain.this).requestAlreadyCache(request, false, true)) {
				if (isCancelled()) {
					return false;
				}
				sGeneralPath = SQLiteDBUtil.getInstance(KnowledgeExplain.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(KnowledgeExplain.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(KnowledgeExplain.this).getTemplateDataPath(request);
				if (cacheFilesExist()) {
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// 缓存文件已丢失，删除缓存记录后重新请求
					SQLiteDBUtil.getInstance(KnowledgeExplain.this).delRequestCache(request);
					requestUIShow();
				}
			} else {
				requestUIShow();
			}
			if (isCancelled()) {
				return false;
			}
			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
			}
			return bDownloadResult;
		}

		/**
		 * 发送网络请求（有重定向地址时重发一次），成功时下载CSV文件
		 */
		private void requestUIShow() {
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(KnowledgeExplain.this, request.getTransCode(), request.getAction());
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(KnowledgeExplain.this, sServiceUrl, request.toXMLString(KnowledgeExplain.this));
				BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseResponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(KnowledgeExplain.this, request.getTransCode(), request.getAction(), sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(KnowledgeExplain.this, sServiceUrl, request.toXMLString(KnowledgeExplain.this));
				}
			}
			if (isCancelled()) {
				return;
			}
			response = XMLHandlerUtil.getUIShowResponse(sResponse);
			// 数据处理
			if (response != null && !response.getGeneralCsv().equals("")) {
				bDownloadResult = downloadCsvFile();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				// 弹出提示信息
				if (response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(KnowledgeExplain.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				stopLoading();
				if (result) {
					// 加载UI内容
					loadGeneralInfo();
					loadTemplateAttrInfo();
					lyContent.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(KnowledgeExplain.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			stopLoading();
		}

		/**
		 * 停止刷新动画
		 */
		private void stopLoading() {
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "同步课堂-知识点讲解");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "同步课堂-知识点讲解");
		super.onPause();
	}

	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		// 只显示当前图标地址对应的图片
		if (imgIcon.getTag() != null && imgIcon.getTag().equals(url)) {
			imgIcon.setImageDrawable(drawable);
		}
	}
}
