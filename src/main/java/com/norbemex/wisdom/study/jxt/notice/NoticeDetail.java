/*
 * Shows one notice's detail page, built from CSV files named by a server response to a
 * UIShowRequest made from the intent extras. onCreate first shows the cached copy if the database
 * has an entry and every recorded file exists, and then always starts LoadDetailTask. The task
 * either reuses those files or posts the request (following at most one redirect), downloads the
 * CSVs, records them in SQLiteDBUtil and reads two of them into lists. Back on the UI thread,
 * loadGeneralInfo records the cache duration and loadTemplateAttrInfo fills the header and shows
 * either HTML text or a scaled image. Paths, lists, response and the two flags are fields that the
 * background task writes and the UI-thread methods read after it finishes.
 */
package com.norbemex.wisdom.study.jxt.notice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.main.ImageBrowser;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Acts as its own click handler for the three clickable views, and as the image listener whose
 * callback fills views once their URL finishes loading.
 */
public class NoticeDetail extends Activity implements View.OnClickListener, ImageDownloader.OnDownloadCompleteListener {
	
	/**
	 * The three extras "cmd", "action" and "parameter" are copied into request, which is also the
	 * key for every cache lookup, delete and update in SQLiteDBUtil.
	 */
	private String sCommand;
	private String sAction;
	private String sParameter;
	private UIShowRequest request;
	/**
	 * Set only when the task goes to the network; it is not reset between runs.
	 */
	private UIShowResponse response;
	
	private ImageButton btnBack;
	private ImageButton btnRefresh;
	
	private LinearLayout lyContent;
	
	private ImageView imgTeacherIcon;		//发布者图像
	private TextView txtTeacherName;		//发布者名称
	private TextView txtNoticeTitle;		//通知标题
	private TextView txtPublishTime;		//发布时间
	
	private ScrollView svNoticeContent;
	private TextView txtNoticeContent;
	private RelativeLayout rlContentImage;
	private ProgressBar pbLoading;
	private ImageView imgContentImage;
	
	//正文图片地址
	private String[] sFullUrls;
	
	/**
	 * Key/value rows read from the general CSV and the template attr CSV; they are replaced only
	 * after a successful load.
	 */
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Several template data file paths joined with "|"; an empty string counts as "not cached" in
	 * both cache checks.
	 */
	private String sTemplateDataPath = "";
	
	//通知正文
	private String sNoticeContent = "";
	
	//正文头图
	private String sContentImage = "";
	
	private LoadDetailTask task;
	/**
	 * True once the files came from the cache or the duration was already recorded, so
	 * loadGeneralInfo stores it at most once per run.
	 */
	private boolean bCacheFile;
	private boolean bDownloadResult;
	/**
	 * Cache lifetime in seconds, derived in loadGeneralInfo.
	 */
	private int nCacheDuration;
	/**
	 * The refresh button's animation while a task runs; it is null once stopped, so the stop code
	 * runs once.
	 */
	private AnimationDrawable adLoading;
	
	private ImageDownloader imageDownloader;		//图片下载类
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered here and removed in finish(), which both back paths go through.
		ActivityUtil.getInstance().addActivity(this);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.notice_detail);
		
		//初始化图片下载器
		imageDownloader = new ImageDownloader(this);
		// Without this listener, images that are not yet available when first requested would
		// never reach their views.
		imageDownloader.setOnDownloadCompleteListener(this);
		
		//获取传递的参数
		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");
		
		//初始化请求模型
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		
		//返回按钮
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		//刷新按钮
		btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		
		//内容布局
		lyContent = (LinearLayout)findViewById(R.id.lyContent);
		
		//发布者头像
		imgTeacherIcon = (ImageView)findViewById(R.id.imgTeacherIcon);
		
		//发布者名称
		txtTeacherName = (TextView)findViewById(R.id.txtTeacherName);
		
		//通知标题
		txtNoticeTitle = (TextView)findViewById(R.id.txtNoticeTitle);
		
		//发布时间
		txtPublishTime = (TextView)findViewById(R.id.txtPublishTime);
		
		//正文内容文本
		svNoticeContent = (ScrollView)findViewById(R.id.svNoticeContent);
		txtNoticeContent = (TextView)findViewById(R.id.txtNoticeContent);
		
		//正文内容图片
		rlContentImage = (RelativeLayout)findViewById(R.id.rlContentImage);
		pbLoading = (ProgressBar)findViewById(R.id.pbLoading);
		imgContentImage = (ImageView)findViewById(R.id.imgContentImage);
		// Tapping the body image opens the image browser with sFullUrls.
		imgContentImage.setOnClickListener(this);
		
		//显示缓存内容
		showCacheContent();
	}
	
	//显示缓存内容
	private void showCacheContent() {
		
		// Cached content is drawn only when the database entry and all recorded files are present;
		// otherwise the page stays hidden until the task succeeds.
		if(SQLiteDBUtil.getInstance(NoticeDetail.this).requestAlreadyCache(request, false, false)) {
			
			sGeneralPath = SQLiteDBUtil.getInstance(NoticeDetail.this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(NoticeDetail.this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(NoticeDetail.this).getTemplateDataPath(request);
			
			// The "|" is escaped because split takes a regular expression, in which a bare "|" is
			// alternation.
			if(NorbemexFileUtil.fileIsExists(sGeneralPath) && 
					NorbemexFileUtil.fileIsExists(sTemplateAttrPath) &&
					!sTemplateDataPath.equals("") &&
					NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				
				//显示内容布局
				lyContent.setVisibility(View.VISIBLE);
				
				//装载缓存时长
				loadGeneralInfo();
				
				//加载正文内容
				loadTemplateAttrInfo();
			}
		}
		
		// The task starts even after cached content was shown, so a successful run redraws the
		// page over it.
		task = new LoadDetailTask();
		task.execute();
	}
	
	//下载CSV文件，返回是否成功
	private boolean downloadCsvFile() {
		
		// One UUID names every file of this response and keys the database row, tying the file set
		// together.
		String sUID = UUID.randomUUID().toString();
		
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		
		sTemplateDataPath = "";
		
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		
		for(int i = 0;i < response.getTemplateDataCsvList().size();i ++) {
			
			// The parentheses make (i + 1) a number before concatenation: with UUID "abc" and i =
			// 0 the name is "template_data_abc1.csv", not "template_data_abc01.csv".
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			
			// With two entries the result is
			// "dir/template_data_abc1.csv|dir/template_data_abc2.csv"; the separator is skipped
			// after the last one.
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			
			if(i < response.getTemplateDataCsvList().size() - 1)
				sTemplateDataPath += "|";
		}
		
		// Starts true, so an empty template data list counts as success; the loop below stops at
		// the first failed download.
		boolean bResult4 = true;
		
		// The general and template attr downloads both run even if the first one fails; only the
		// combined result reports it.
		boolean bResult1 = NetworkUtil.downloadFile(NoticeDetail.this, response.getGeneralCsv(), 
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		
		boolean bResult2 = NetworkUtil.downloadFile(NoticeDetail.this, response.getTemplateAttrCsv(), 
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		
		for(int i = 0;i < response.getTemplateDataCsvList().size();i ++) {
			
			if(!NetworkUtil.downloadFile(NoticeDetail.this, response.getTemplateDataCsvList().get(i), 
					ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				
				bResult4 = false;
				
				break;
			}
		}
		
		// The row is added before the result is returned, even when a download failed.
		SQLiteDBUtil.getInstance(NoticeDetail.this).addRequestTemp(sUID, request, 
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);
		
		return bResult1 && bResult2 && bResult4;
	}
	
	//装载图文基本信息
	private void loadGeneralInfo() {
		
		//默认缓存时长两周
		nCacheDuration = 14 * 24 * 60 * 60;
		
		String sCacheDuration = "";
		String sDurationUnit = "";
		
		for(int i = 0;i < generalList.size();i ++) {
			
			GeneralCsvInfo info = generalList.get(i);
			
			if(info.getKey().equals("缓存时长"))
				sCacheDuration = info.getValue();
			
			else if(info.getKey().equals("时长单位"))
				sDurationUnit = info.getValue();
		}
		
		// Example: value "3" with unit "天" gives 3 × 86400 = 259200 seconds; any other unit keeps
		// the number as it is. parseInt throws on non-numeric text.
		if(!sCacheDuration.equals("") && !bCacheFile) {
			
			nCacheDuration = Integer.parseInt(sCacheDuration);
			
			if(sDurationUnit.equals("天"))
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			
			bCacheFile = true;
			
			SQLiteDBUtil.getInstance(NoticeDetail.this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	//加载正文内容
	private void loadTemplateAttrInfo() {
		
		// Cleared first so a reload without body or image rows does not keep the previous notice's
		// values.
		sNoticeContent = "";
		sContentImage = "";
		
		for(int i = 0;i < templateAttrList.size();i ++) {
			
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			
			if(info.getKey().equals("发布者"))
				txtTeacherName.setText(Html.fromHtml(info.getValue()));
			
			else if(info.getKey().equals("发布者头像")) {
				
				String sUrl = info.getValue();
				
				if(sUrl.equals(""))
					imgTeacherIcon.setImageResource(R.drawable.default_head_icon);
				
				else {
					
					// The tag is set before the fetch so onDownloadComplete can match the finished
					// URL to this view.
					imgTeacherIcon.setTag(sUrl);
					Drawable drawable = imageDownloader.getImageDrawable(sUrl);
					imgTeacherIcon.setImageDrawable(drawable);
				}
			}
			
			else if(info.getKey().equals("发布时间"))
				txtPublishTime.setText(Html.fromHtml(info.getValue()));
			
			else if(info.getKey().equals("标题"))
				txtNoticeTitle.setText(Html.fromHtml(info.getValue()));
			
			else if(info.getKey().equals("正文"))
				sNoticeContent = info.getValue();
			
			else if(info.getKey().equals("图像")) {
				sContentImage = info.getValue();
				sFullUrls = new String[]{sContentImage};
			}
		}
		
		// A non-empty body wins; the image is shown only when there is no body text.
		if(!sNoticeContent.equals("")) {
			
			txtNoticeContent.setText(Html.fromHtml(sNoticeContent));
			imgContentImage.setImageDrawable(null);
			
			svNoticeContent.setVisibility(View.VISIBLE);
			rlContentImage.setVisibility(View.GONE);
		}
		
		else {
			
			txtNoticeContent.setText("");
			imgContentImage.setTag(sContentImage);
			Drawable drawable = imageDownloader.getImageDrawable(sContentImage);
			resizeImage(imgContentImage, drawable);
			
			// A null drawable means the image is still loading; the spinner stays until
			// onDownloadComplete hides it.
			if(drawable == null)
				pbLoading.setVisibility(View.VISIBLE);
			
			svNoticeContent.setVisibility(View.GONE);
			rlContentImage.setVisibility(View.VISIBLE);
		}
	}
	
	//图片下载完后
	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		
		// One callback serves both views, so the URL is matched against each view's tag; a URL
		// matching neither is ignored. The late content image is set without resizeImage's
		// scaling.
		if(imgTeacherIcon.getTag() != null && imgTeacherIcon.getTag().equals(url))
			imgTeacherIcon.setImageDrawable(drawable);
		
		else if(imgContentImage.getTag() != null && imgContentImage.getTag().equals(url)) {
			pbLoading.setVisibility(View.GONE);
			imgContentImage.setImageDrawable(drawable);
		}
	}
	
	//等比缩放正文图片
	public void resizeImage(ImageView imageview, Drawable drawable) {
		
		// A null drawable leaves the view untouched. The cast expects a BitmapDrawable.
		if(drawable != null) {
			
			//原图片
			Bitmap bitmapOrgin = ((BitmapDrawable)drawable).getBitmap();
			
			//获得图片的宽、高
			int nImageWith = bitmapOrgin.getWidth();
			int nImageHeight = bitmapOrgin.getHeight();
			
			//获取屏幕的宽度
			int nScreenWith = DeviceUtil.getScreenWidth(this);
			
			//计算缩放比例
			float fWithPercent = (float)nScreenWith / nImageWith;
			
			//计算新的宽、高
			int nNewImageWith = (int)(nImageWith * fWithPercent);
			int nNewImageHeight = (int)(nImageHeight * fWithPercent);
			
			//创建操作图片使用的matrix对象
			Matrix matrix = new Matrix();
			
			//缩放图片使用的比例
			matrix.postScale(fWithPercent, fWithPercent);
			
			// The view's layout size is set to the scaled size so the layout gives it that much
			// room.
			ViewGroup.LayoutParams params = imageview.getLayoutParams();
			params.height = nNewImageHeight;
			params.width = nNewImageWith;
			imageview.setLayoutParams(params);
			
			//产生缩放后的Bitmap对象
			Bitmap bitmapNew = Bitmap.createBitmap(bitmapOrgin, 0, 0, nImageWith, nImageHeight, matrix, true);
			
			//设置图片
			imageview.setImageBitmap(bitmapNew);
			
			//更新布局
			imageview.invalidate();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.btnBack:
			finish();
			break;
		
		case R.id.btnRefresh:
			
			//删除缓存的规则
			SQLiteDBUtil.getInstance(NoticeDetail.this).delRequestCache(request);
			
			// A cancelled task skips onPostExecute; its onCancelled restores the button.
			if(task != null && task.getStatus() == AsyncTask.Status.RUNNING)
				task.cancel(true);
			
			task = new LoadDetailTask();
			task.execute();
			
			break;
		
		case R.id.imgContentImage:
			
			Intent intentImageBrowser = new Intent(this, ImageBrowser.class);
			// A one-item array with index 0, so the browser opens on the notice image.
			intentImageBrowser.putExtra("IMAGE_LIST", sFullUrls);
			intentImageBrowser.putExtra("IMAGE_INDEX", 0);
			startActivity(intentImageBrowser);
			
			break;
		}
	}
	
	//返回事件
	@Override
	public void onBackPressed() {
		// Routed through finish() so the activity is unregistered from ActivityUtil.
		finish();
	}
	
	private class LoadDetailTask extends AsyncTask<Object, Object, Boolean> {
		
		@Override
		protected void onPreExecute() {
			
			if(!isCancelled()) {
				
				//播放刷新动画
				btnRefresh.setEnabled(false);
				// The button is disabled and its background swapped for the loading animation,
				// which also blocks a second refresh while this one runs.
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable)btnRefresh.getBackground();
				adLoading.start();
			}
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {
			
			// Reset on every run so a previous run's outcome cannot carry over.
			bCacheFile = false;
			bDownloadResult = false;
			
			// No usable cache: post the request.
			if(!SQLiteDBUtil.getInstance(NoticeDetail.this).requestAlreadyCache(request, false, true)) {
				
				String sResponse = "";
				// An empty service URL skips posting; sResponse stays "" and the parse below
				// decides the outcome.
				String sServiceUrl = NetworkUtil.getServiceUrl(NoticeDetail.this, request.getTransCode(), request.getAction());
				
				//如果请求地址存在
				if(!sServiceUrl.equals("")) {
					
					//提交请求
					sResponse = NetworkUtil.getPostResponse(NoticeDetail.this, sServiceUrl, request.toXMLString(NoticeDetail.this));
					
					//解析出响应BaseResponse
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					
					//如果需要重定向
					if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						
						//获取重定向地址
						sServiceUrl = baseRresponse.getRedirectUrl();
						
						//更新重定向地址
						NetworkUtil.setServiceUrl(NoticeDetail.this, request.getTransCode(), request.getAction(), sServiceUrl);
						
						//重新提交请求
						sResponse = NetworkUtil.getPostResponse(NoticeDetail.this, sServiceUrl, request.toXMLString(NoticeDetail.this));
					}
				}
				
				// Checked after the slow network steps so a cancelled run does no further parsing
				// or downloading.
				if(isCancelled())
					return false;
				
				//解析出业务响应UIShowResponse
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				
				//如果业务响应信息正常
				if(response != null && !response.getGeneralCsv().equals(""))
					bDownloadResult = downloadCsvFile();
			}
			
			else {
				
				if(isCancelled())
					return false;
				
				sGeneralPath = SQLiteDBUtil.getInstance(NoticeDetail.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(NoticeDetail.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(NoticeDetail.this).getTemplateDataPath(request);
				
				if(NorbemexFileUtil.fileIsExists(sGeneralPath) && 
						NorbemexFileUtil.fileIsExists(sTemplateAttrPath) &&
						!sTemplateDataPath.equals("") &&
						NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					
					// bCacheFile is set as well, so loadGeneralInfo does not record the duration
					// again for cached files.
					bDownloadResult = true;
					bCacheFile = true;
				}
				
				//缓存文件缺失，清除缓存并重新请求
				else {
					
					// Files are missing, so the entry is dropped and the same request-and-download
					// path as above is taken.
					SQLiteDBUtil.getInstance(NoticeDetail.this).delRequestCache(request);
					
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(NoticeDetail.this, request.getTransCode(), request.getAction());
					
					//如果请求地址存在
					if(!sServiceUrl.equals("")) {
						
						//提交请求
						sResponse = NetworkUtil.getPostResponse(NoticeDetail.this, sServiceUrl, request.toXMLString(NoticeDetail.this));
						
						//解析出响应BaseResponse
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						
						//如果需要重定向
						if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							
							//获取重定向地址
							sServiceUrl = baseRresponse.getRedirectUrl();
							
							//更新重定向地址
							NetworkUtil.setServiceUrl(NoticeDetail.this, request.getTransCode(), request.getAction(), sServiceUrl);
							
							//重新提交请求
							sResponse = NetworkUtil.getPostResponse(NoticeDetail.this, sServiceUrl, request.toXMLString(NoticeDetail.this));
						}
					}
					
					if(isCancelled())
						return false;
					
					//解析出业务响应UIShowResponse
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					
					//如果业务响应信息正常
					if(response != null && !response.getGeneralCsv().equals(""))
						bDownloadResult = downloadCsvFile();
				}
			}
			
			if(isCancelled())
				return false;
			
			// The CSVs are parsed here, off the UI thread, so onPostExecute only applies the
			// lists.
			if(bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
			}
			
			return bDownloadResult;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			if(!isCancelled()) {
				
				// The server's pop-up message is shown whatever the load result.
				if(response != null && !response.getPopMsg().equals(""))
					Toast.makeText(NoticeDetail.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				
				//停止刷新动画
				if(adLoading != null) {
					
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				
				// On failure the views are left as they were, so cached content shown earlier
				// stays on screen.
				if(result) {
					
					//显示内容布局
					lyContent.setVisibility(View.VISIBLE);
					
					//装载缓存时长
					loadGeneralInfo();
					
					//加载正文内容
					loadTemplateAttrInfo();
				}
				
				else
					Toast.makeText(NoticeDetail.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected void onCancelled() {
			// Same button restore as onPostExecute, for a run that was cancelled.
			if(adLoading != null) {
				
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}
	
	//退出Activity
	@Override
	protected void onDestroy() {
		// Cancelling here means a running task never reaches onPostExecute after the activity is
		// gone.
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING)
			task.cancel(true);
		
		super.onDestroy();
	}
	
	//统计页面：启动
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause.
		StatService.onPageStart(this, "通知-通知详情");
	}

	//统计页面：暂停
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "通知-通知详情");
	}
	
	//返回事件
	@Override
	public void finish() {
		
		// Removes the activity from the ActivityUtil list that onCreate added it to.
		ActivityUtil.getInstance().delActivity(this);
		
		super.finish();
	}
}
