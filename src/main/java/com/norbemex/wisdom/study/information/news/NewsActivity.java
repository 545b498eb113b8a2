/*
 * Shows a news home screen whose layout, titles, images and click targets come from
 * server-supplied CSV files. onCreate builds a UIShowRequest and starts LoadNewContentTask, which
 * posts the request, downloads the general, template-attribute and template-data CSVs into a cache
 * folder, and reads the general list and the first template-data file. On the UI thread,
 * onPostExecute applies the cache duration and rebuilds the views row by row when the template
 * data changed, then starts ImageDownLoadTask, which reuses or downloads each image and sets it on
 * every view mapped to that URL. A click on any built view passes its command, action and
 * parameter to handleCommand, which opens another screen or shows a dialog. Carousels in vpList
 * stop in onPause and restart in onResume, and a changed stored school ID seen in onResume
 * triggers a fresh load.
 */
package com.norbemex.wisdom.study.information.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.information.news_sc.ScEduSubjectList;
import com.norbemex.wisdom.study.information.news_sc.ScSummary;
import com.norbemex.wisdom.study.information.news_sc.ScSummarySwitchSchoolList;
import com.norbemex.wisdom.study.jxt.bbs.BBSBlockList;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.MainUIDataCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.tool.service.ExitAppService;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.NorbemexImageTextView;
import com.norbemex.wisdom.study.widget.NorbemexPagerAdapter;
import com.norbemex.wisdom.study.widget.NorbemexScrollView;
import com.norbemex.wisdom.study.widget.NorbemexViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * The activity registers itself with ActivityUtil in onCreate and unregisters in finish, so the
 * double-back exit in onBackPressed can close every activity still registered there.
 */
public class NewsActivity extends Activity {

	// 上次点击返回键的时间
	private String sBackPressedTime = "";
	
	// 界面元素
	private LinearLayout lyTitleBar;
	/**
	 * lyTitleBar receives the TITLE_BAR row and lyContent every other rendered row; both are
	 * emptied at the start of each rebuild so rows from an earlier layout never remain.
	 */
	private LinearLayout lyContent;
	private NorbemexScrollView svContent;
	/**
	 * vCommonLoad, vCommonError and svContent are switched as a set so that one of them is
	 * visible: the loading view at start and on reload, the content after a successful load, the
	 * error view after a failed one.
	 */
	private View vCommonLoad;
	private View vCommonError;
	private Button btnReload;
	
	// 图片自动轮播对象列表
	private ArrayList<NorbemexViewPager> vpList;
	
	// 加载内容任务类
	private LoadNewContentTask loadContentTask;
	
	// 数据请求对象
	private UIShowRequest request;
	// 数据响应对象
	private UIShowResponse response;
	// 请求命令
	private String sCommand = "";
	// 请求动作
	private String sAction = "";
	// 请求参数
	private String sParameter = "";
	// 通知文件保存路径
	private String sGeneralPath = "";
	// 模板属性文件保存路径
	private String sTemplateAttrPath = "";
	// 模板数据文件保存路径
	private String sTemplateDataPath = "";
	
	// 通知信息对象
	private ArrayList<GeneralCsvInfo> generalList;
	// 模板数据列表
	private ArrayList<MainUIDataCsvInfo> mainUIDataList;
	// 临时模板数据列表
	private ArrayList<MainUIDataCsvInfo> tempMainUIDataList;
	
	// 文件是否缓存
	private boolean bCacheFile;
	// 本地文件类型信息缓存时长
	private int nCacheDuration;
	
	// 图片下载任务
	private ImageDownLoadTask downloadTask;
	// 相关图片地址列表
	private ArrayList<String> imageUrlList;
	// 图片对象列表
	private HashMap<NorbemexImageTextView,String> hmImageView;
	
	// 学校ID
	private static String sSchoolId = "";
	
	// 文件下载结果
	private boolean bDownloadResult;
	
	/**
	 * The request is built once here and reused by every later load; doInBackground resets its
	 * command, action and parameter each time, so the values set here only matter until the first
	 * task runs.
	 */
	@Override
   	public void onCreate(Bundle savedInstanceState) {
    	
    	// 将当前Activity对象添加至全局存储对象中，主要用于对未响应程序退出操作
    	ActivityUtil.getInstance().addActivity(this);
    	
    	super.onCreate(savedInstanceState);
    	
    	// 选择视图
    	setContentView(R.layout.news_activity);
    	
    	// 设置查询的命令和动作
    	sCommand = "ui_show";
    	sAction = "show_home_page";
    	
    	// 获取学校ID
    	sSchoolId = SharedPreferencesUtil.getString(this, "school_id", "");
    	
    	// 设置查询的参数
    	if(!sSchoolId.equals("")){
    		// The school ID is appended only when one is stored, e.g. a stored ID of 12 gives the
    		// parameter layout_id=edunews_home&school_id=12, while no stored ID gives just
    		// layout_id=edunews_home.
    		sParameter = "layout_id=edunews_home&school_id=" + sSchoolId;
    	}else{
    		sParameter = "layout_id=edunews_home";
    	}
    	
    	// 新建数据请求对象，并设置命令、动作、参数
    	request = new UIShowRequest();
    	request.setCommand(sCommand);
    	request.setAction(sAction);
    	request.setParameter(sParameter);
    	
    	// vpList must exist before the first onResume, which iterates it even when no layout has
    	// been built yet.
    	vpList = new ArrayList<NorbemexViewPager>();
    	
    	// 指定界面元素
    	lyTitleBar = (LinearLayout)findViewById(R.id.lyTitleBar);
    	lyContent = (LinearLayout)findViewById(R.id.lyContent);
    	vCommonLoad = (View)findViewById(R.id.vCommonLoad);
    	vCommonError = (View)findViewById(R.id.vCommonError);
    	btnReload = (Button)findViewById(R.id.btnReload);
    	// Reload deletes the cached request entry and cancels a task still running before starting
    	// a new one, so a superseded task cannot rebuild the screen after the newer one; the
    	// loading view is shown only when content is not already visible, so reloading over
    	// existing content keeps it on screen.
    	btnReload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(svContent.getVisibility() != View.VISIBLE){
					vCommonLoad.setVisibility(View.VISIBLE);
					vCommonError.setVisibility(View.GONE);
					svContent.setVisibility(View.GONE);
				}
				// 删除数据请求缓存
				SQLiteDBUtil.getInstance(NewsActivity.this).delRequestCache(request);
				// cancel(true) is only attempted while the task is RUNNING; a finished task needs
				// no cancelling and a new task object is created each time because an AsyncTask
				// can run only once.
				if(loadContentTask != null && loadContentTask.getStatus() == Status.RUNNING){
					loadContentTask.cancel(true);
				}
				loadContentTask = new LoadNewContentTask();
				loadContentTask.execute();
			}
		});
    	// svContent is assigned after the reload listener is registered; that order works because
    	// the listener reads it only when the button is clicked, long after onCreate returns.
    	svContent = (NorbemexScrollView)findViewById(R.id.svContent);
    	
    	// These two collections must exist before the first load, since loadMainUIDataInfo clears
    	// and fills them and ImageDownLoadTask reads them.
    	imageUrlList = new ArrayList<String>();
    	hmImageView = new HashMap<NorbemexImageTextView, String>();
    	
    	// Start in the loading state; onPostExecute switches to content or error once the first
    	// load finishes.
    	vCommonLoad.setVisibility(View.VISIBLE);
		vCommonError.setVisibility(View.GONE);
		svContent.setVisibility(View.GONE);
    	
    	// 显示内容
    	showCacheContent();
    }
    
    // 显示缓存内容
    private void showCacheContent(){
    	// 加载内容
    	loadContentTask = new LoadNewContentTask();
    	// Despite the method name, this reads nothing from a cache itself; it only starts
    	// LoadNewContentTask, which goes to the network.
    	loadContentTask.execute();
    }
    
    // 获取文件
    private boolean downloadCsvFile(){
    	// Runs on the background thread inside doInBackground and needs response already parsed.
    	// One random UUID ties together the files of a single response: for UUID u and two
    	// template-data entries the names are general_u.csv, template_attr_u.csv,
    	// template_data_u1.csv and template_data_u2.csv, all in the UI-show cache folder.
    	boolean bResult = false;
    	// 获取文件名UUID
    	String sUID = UUID.randomUUID().toString();
    	// 获取通知文件名
    	String sGeneralFileName = "general_" + sUID + ".csv";
    	// 获取模板属性文件名
    	String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
    	
    	// 获取通知文件保存路径
    	sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
    	// 获取模板属性文件索引
    	sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
    	// 获取模板数据文件索引
    	sTemplateDataPath = "";
    	// 模板数据文件名
    	String sTemplateDataFileNames[] = new String[response.getTemplateDataCsvList().size()];
    	// The template-data file names are built before any download so that sTemplateDataPath
    	// already holds every target path, in the same order as the server list.
    	for(int i = 0; i < response.getTemplateDataCsvList().size(); i++){
    		// 获取模板数据文件名
        	sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
    		// 获取模板数据文件保存路径
    		sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
    		// The separator is added only between entries, so two files give "pathA|pathB" with no
    		// trailing bar; doInBackground splits on this bar and reads only the first path.
    		if(i < response.getTemplateDataCsvList().size() - 1){
    			sTemplateDataPath += "|";
    		}
    	}
    	
    	// 获取通知文件
    	boolean bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
    	// 获取模板属性文件
    	boolean bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
    	// 获取模板数据文件
    	boolean bTemplateDataResult = true;
    	// Template-data downloads stop at the first failure, so later files in the list are not
    	// attempted once one fails.
    	for(int i = 0; i < response.getTemplateDataCsvList().size(); i++){
    		if(!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])){
    			bTemplateDataResult = false;
    			break;
    		}
    	}
    	
    	// 将文件索引保存到数据库
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);
		
    	// Success requires all three download results; the file paths were already written to the
    	// database just above, so they are recorded whether or not every download succeeded.
    	if(bGeneralResult && bTemplateAttrResult && bTemplateDataResult){
    		bResult = true;
    	}else{
    		bResult = false;
    	}
    	
    	return bResult;
    }
    
	// 加载通知信息
	private void loadGeneralInfo(){
		// Default of two weeks in seconds: 2 × 7 × 24 × 60 × 60 = 1,209,600. This default is only
		// kept in the field; it is not written to the database unless the general file supplies a
		// duration.
		nCacheDuration = 2 * 7 * 24 * 60 * 60;
		String sCacheDuration  = "";
		String sDurationUnit  = "";
		// Scans every key/value row; if a key appears twice, the later row's value wins.
		for(int i = 0; i < generalList.size(); i++){
			GeneralCsvInfo generalInfo = generalList.get(i);
			if(generalInfo.getKey().equals("缓存时长")){
				sCacheDuration = generalInfo.getValue();
			}else if(generalInfo.getKey().equals("时长单位")){
				sDurationUnit = generalInfo.getValue();
			}
		}
		// bCacheFile is reset to false at the start of each doInBackground, so the duration is
		// applied at most once per load. With the duration value "3" and the day unit 天, the
		// result is 3 × 86,400 = 259,200 seconds; any other unit leaves the number as read.
		if(!sCacheDuration.equals("") && bCacheFile == false){
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if(sDurationUnit.equals("天")){
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			// 将请求结果指定缓存时长
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	// 判断新的模板数据信息列表与原有模板数据信息列表是否相同
	private boolean isSameMainUIDataList(ArrayList<MainUIDataCsvInfo> listOld, ArrayList<MainUIDataCsvInfo> listNew){
		// Decides whether onPostExecute may skip the rebuild. Either list being null gives false,
		// so the first load, where tempMainUIDataList is still null, always rebuilds.
		boolean bResult = false;
		
		if(listOld == null || listNew == null){
			
		}else if(listOld.size() == listNew.size()){
			if(listOld.size() > 0){
				// nIndex counts matching pairs from the start and the loop stops at the first
				// difference, e.g. three entries whose second differs leave nIndex at 1, so the
				// result stays false; order matters, not just content.
				int nIndex = 0; 
				// 循环判断模板数据信息列表
				for(int i = 0; i < listOld.size(); i++){
					MainUIDataCsvInfo mainUIDataOld = listOld.get(i);
					MainUIDataCsvInfo mainUIDataNew = listNew.get(i);
					if(mainUIDataOld.getAction().equals(mainUIDataNew.getAction())
							&& mainUIDataOld.getAreaId().equals(mainUIDataNew.getAreaId())
							&& mainUIDataOld.getCommand().equals(mainUIDataNew.getCommand())
							&& mainUIDataOld.getImageUrl().equals(mainUIDataNew.getImageUrl())
							&& mainUIDataOld.getParameter().equals(mainUIDataNew.getParameter())
							&& mainUIDataOld.getColNumber() == mainUIDataNew.getColNumber()
							&& mainUIDataOld.getImageHeight() == mainUIDataNew.getImageHeight()
							&& mainUIDataOld.getImageWidth() == mainUIDataNew.getImageWidth()
							&& mainUIDataOld.getRowNumber() == mainUIDataNew.getRowNumber()
							&& mainUIDataOld.getWidthWeight() == mainUIDataNew.getWidthWeight()){
						nIndex++;
						continue;
					}else{
						break;
					}
				}
				if(nIndex == listOld.size()){
					bResult = true;
				}
			}else{
				// Two empty lists count as the same, so an empty layout replacing an empty layout
				// does not trigger a rebuild.
				bResult = true;
			}
		}
		
		return bResult;
	}
	
	// 获取最大的行号
	private int getMaxRow(){
		// Returns 0 for a null or empty list; the render loops start at row 1, so in that case
		// they draw nothing.
		int nMaxRow = 0;
		if(mainUIDataList != null){
			for(int i = 0; i < mainUIDataList.size(); i++){
				MainUIDataCsvInfo mainUIDataInfo = mainUIDataList.get(i);
				if(mainUIDataInfo.getRowNumber() > nMaxRow){
					nMaxRow = mainUIDataInfo.getRowNumber();
				}
			}
		}
		return nMaxRow;
	}
	
	// 加载模板数据信息
	private void loadMainUIDataInfo(){
		// 获取最大的行索引
		int nMaxRow = getMaxRow();
		// 清空相关图片列表
		imageUrlList.clear();
		// 清空相关图片对象列表
		hmImageView.clear();
		// 清空图片自动轮播序列
		vpList.clear();
		// 清空标题栏
		lyTitleBar.removeAllViews();
		// 清空内容栏
		lyContent.removeAllViews();
		// 循环行模板数据显示
		for(int i = 1; i <= nMaxRow; i++){
			// 获取当前行的模板数据信息
			ArrayList<MainUIDataCsvInfo> mainUIDataInfoList = getMainUIDataInfoList(i);
			// 若当前行的模板数据信息列表字段数大于0
			if(mainUIDataInfoList.size() > 0){
				// The first entry's area ID decides the kind of row, and every entry in that row
				// is built the same way.
				if(mainUIDataInfoList.get(0).getAreaId().equals("TITLE_BAR")){
					for(int j = 0; j < mainUIDataInfoList.size(); j++){
						// 获取模板数据信息对象
						MainUIDataCsvInfo mainUIDataInfo = mainUIDataInfoList.get(j);
						// 设置模板内容视图的相关属性
						NorbemexImageTextView tvImageView = new NorbemexImageTextView(this);
				    	LinearLayout.LayoutParams lyImageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, mainUIDataInfo.getWidthWeight());
				    	tvImageView.setLayoutParams(lyImageParams);
				    	tvImageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
				    	tvImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				    	// 设置图片视图的文本文件缩放比例
				    	tvImageView.setAutoSize(1);
				    	// 设置图片视图的文本自动缩放宽度
				    	tvImageView.setAutoWidth(mainUIDataInfo.getImageWidth());
				    	// 设置图片视图的高度
				    	tvImageView.setAutoHeight(mainUIDataInfo.getImageHeight());
				    	tvImageView.setText(mainUIDataInfo.getTitle());
				    	lyTitleBar.addView(tvImageView);
				    	// 设置模板内容视图的点击事件
				    	tvImageView.setOnClickListener(new NorbemexOnClickListener(
				    			mainUIDataInfo.getCommand(), 
				    			mainUIDataInfo.getAction(), 
				    			mainUIDataInfo.getParameter()
				    	));
				    	// Each view is mapped to its image URL, while imageUrlList keeps each URL
				    	// once, so one download serves every view sharing that image when
				    	// onProgressUpdate walks the map.
				    	hmImageView.put(tvImageView, mainUIDataInfo.getImageUrl());
				    	if(!imageUrlList.contains(mainUIDataInfo.getImageUrl())){
				    		imageUrlList.add(mainUIDataInfo.getImageUrl());
				    	}
					}
				}else if(mainUIDataInfoList.get(0).getAreaId().equals("BOTTOM_BAR")){
					for(int j = 0; j < mainUIDataInfoList.size(); j++){
						// 获取模板数据信息对象
						MainUIDataCsvInfo mainUIDataInfo = mainUIDataInfoList.get(j);
						// 设置模板内容视图的相关属性
						NorbemexImageTextView tvImageView = new NorbemexImageTextView(this);
				    	LinearLayout.LayoutParams lyImageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, mainUIDataInfo.getWidthWeight());
				    	tvImageView.setLayoutParams(lyImageParams);
				    	tvImageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
				    	tvImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				    	// 设置图片视图的文本文件缩放比例
				    	tvImageView.setAutoSize(1);
				    	// 设置图片视图的文本自动缩放宽度
				    	tvImageView.setAutoWidth(mainUIDataInfo.getImageWidth());
				    	// 设置图片视图的高度
				    	tvImageView.setAutoHeight(mainUIDataInfo.getImageHeight());
				    	tvImageView.setText(mainUIDataInfo.getTitle());
				    	// 设置图片视图的点击事件
				    	tvImageView.setOnClickListener(new NorbemexOnClickListener(
				    			mainUIDataInfo.getCommand(), 
				    			mainUIDataInfo.getAction(), 
				    			mainUIDataInfo.getParameter()
				    	));
				    	hmImageView.put(tvImageView, mainUIDataInfo.getImageUrl());
				    	if(!imageUrlList.contains(mainUIDataInfo.getImageUrl())){
				    		imageUrlList.add(mainUIDataInfo.getImageUrl());
				    	}
					}
				}else{
					// SCHOOL_BAR_IMAGE rows become a swipeable carousel; the RelativeLayout
					// wrapper lets the page-dot strip sit on top of the pager's bottom edge.
					if(mainUIDataInfoList.get(0).getAreaId().equals("SCHOOL_BAR_IMAGE")){
						RelativeLayout lyImageViewTemp = new RelativeLayout(this);
						LinearLayout.LayoutParams layoutImageViewTempParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						lyImageViewTemp.setLayoutParams(layoutImageViewTempParams);
						lyContent.addView(lyImageViewTemp);
						// 创建模板内容视图对象
						NorbemexViewPager vpImage = new NorbemexViewPager(this);
						// 获取屏幕分辨率
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						// 计算本地图片的高度，根据屏幕宽度确定
						float fHeight = (float)dm.widthPixels * mainUIDataInfoList.get(0).getImageHeight() / mainUIDataInfoList.get(0).getImageWidth();
						// 设置模板内容视图的相关属性
						RelativeLayout.LayoutParams raParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)fHeight);
				    	vpImage.setLayoutParams(raParams);
						lyImageViewTemp.addView(vpImage);
				    	vpList.add(vpImage);
				    	
				    	// 创建页码模板视图
				    	LinearLayout lyPage = new LinearLayout(this);
						RelativeLayout.LayoutParams raPageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						// Aligning the dot strip to the parent's bottom overlays it on the lower
						// part of the pager rather than placing it below.
						raPageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						lyPage.setLayoutParams(raPageParams);
						lyPage.setPadding(0, 0, 0, NorbemexAppUtil.dpTopx(NewsActivity.this, 7));
						lyPage.setGravity(Gravity.CENTER);
						lyPage.setOrientation(LinearLayout.HORIZONTAL);
						lyImageViewTemp.addView(lyPage);
						
						// 创建模板内容视图列表
				    	ArrayList<View> viewList = new ArrayList<View>();
						// Each entry adds one page and one dot; the dot's tag is its page index j,
						// which onPageSelected compares against the selected position.
						for(int j = 0; j < mainUIDataInfoList.size(); j++){
							// 获取数据请求对象
							MainUIDataCsvInfo mainUIDataInfo = mainUIDataInfoList.get(j);
							NorbemexImageTextView imageView = new NorbemexImageTextView(this);
							LinearLayout.LayoutParams lyImageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, mainUIDataInfo.getWidthWeight());
							imageView.setLayoutParams(lyImageParams);
							imageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
							imageView.setAutoSize(1);
					    	// 设置图片视图的文本自动缩放宽度
					    	imageView.setAutoWidth(mainUIDataInfo.getImageWidth());
							// 设置图片视图的高度
					    	imageView.setAutoHeight(mainUIDataInfo.getImageHeight());
					    	// 设置图片视图的文本
					    	imageView.setText(mainUIDataInfo.getTitle());
							// 设置图片视图的点击事件
							imageView.setOnClickListener(new NorbemexOnClickListener(
									mainUIDataInfo.getCommand(), 
									mainUIDataInfo.getAction(), 
									mainUIDataInfo.getParameter()
							));
							viewList.add(imageView);
							hmImageView.put(imageView, mainUIDataInfo.getImageUrl());
							if(!imageUrlList.contains(mainUIDataInfo.getImageUrl())){
								imageUrlList.add(mainUIDataInfo.getImageUrl());
							}
							ImageView imgPage = new ImageView(this);
							LinearLayout.LayoutParams lyPageParams = new LinearLayout.LayoutParams(NorbemexAppUtil.dpTopx(NewsActivity.this, 8), NorbemexAppUtil.dpTopx(NewsActivity.this, 8));
							lyPageParams.setMargins(NorbemexAppUtil.dpTopx(NewsActivity.this, 3), 0, NorbemexAppUtil.dpTopx(NewsActivity.this, 3), 0);
							imgPage.setLayoutParams(lyPageParams);
							// Only the first dot starts as current, matching the page the pager
							// opens on.
							if(j == 0){
								imgPage.setImageResource(R.drawable.page_current);
							}else{
								imgPage.setImageResource(R.drawable.page_normal);
							}
							imgPage.setTag(j);
							lyPage.addView(imgPage);
						}
						
						// 设置自动轮播参数
						NorbemexPagerAdapter adapterPage = new NorbemexPagerAdapter(viewList, true);
						// 设置页码选中监听器对象
						vpImage.setOnPageChangeListener(new NorbemexOnPageChangeListener(lyPage));
						vpImage.setAdapter(adapterPage);
						
						// 启动图片切换
						if(((NorbemexPagerAdapter)vpImage.getAdapter()).getItemCount() > 1){
							// Starting at page count × 1000 keeps the dot mapping aligned: with 4
							// pages the item is 4000, and 4000 % 4 = 0 selects the first dot. A
							// single page instead hides the dots and turns off looping and
							// sliding.
							vpImage.setCurrentItem(viewList.size() * 1000);
							vpImage.startSwitchImage();
						}else{
							// 隐藏分页标签栏
							lyPage.setVisibility(View.GONE);
							// 设置不循环播放切换
							adapterPage.setLoopSwitch(false);
							// 设置禁止滑动切换
							vpImage.setCanSlide(false);
						}
					}else{
						// 构建行栏位控件
						LinearLayout lyRow = new LinearLayout(this);
						LinearLayout.LayoutParams lyRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						lyRow.setLayoutParams(lyRowParams);
						lyRow.setOrientation(LinearLayout.HORIZONTAL);
						// Other rows become a horizontal LinearLayout in lyContent, with one image
						// view per entry.
						lyContent.addView(lyRow);
						for(int j = 0; j < mainUIDataInfoList.size(); j++){
							// 获取数据请求对象
							MainUIDataCsvInfo mainUIDataInfo = mainUIDataInfoList.get(j);
							// 设置图片控件
							NorbemexImageTextView imageView = new NorbemexImageTextView(this);
							// A width of 0 with a weight splits the row by weight: weights 1 and 2
							// give one third and two thirds of the width.
							LinearLayout.LayoutParams lyImageParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, mainUIDataInfo.getWidthWeight());
							imageView.setLayoutParams(lyImageParams);
							imageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
							imageView.setScaleType(ScaleType.FIT_XY);
							imageView.setAutoSize(1);
					    	// 设置图片视图的文本自动缩放宽度
					    	imageView.setAutoWidth(mainUIDataInfo.getImageWidth());
							// 设置图片视图的高度
					    	imageView.setAutoHeight(mainUIDataInfo.getImageHeight());
					    	// 设置图片视图的文本
					    	imageView.setText(mainUIDataInfo.getTitle());
					    	// 将图片控件添加至行栏位控制中
							lyRow.addView(imageView);
							imageView.setOnClickListener(new NorbemexOnClickListener(
									mainUIDataInfo.getCommand(), 
									mainUIDataInfo.getAction(), 
									mainUIDataInfo.getParameter()
							));
							hmImageView.put(imageView, mainUIDataInfo.getImageUrl());
							if(!imageUrlList.contains(mainUIDataInfo.getImageUrl())){
								imageUrlList.add(mainUIDataInfo.getImageUrl());
							}
						}
					}
				}
			}
		}
		
		// 下载相关图片
		downloadTask = new ImageDownLoadTask();
		// The download task starts only after every view is in hmImageView, because
		// onProgressUpdate finds the target views through that map.
		downloadTask.execute();
	}
	
	// 加载默认的主界面信息
	private void loadDefaultMainUIDataInfo(){
		// 获取最大的行索引
		int nMaxRow = getMaxRow();
		// 清空相关图片列表
		imageUrlList.clear();
		// 清空相关图片对象列表
		hmImageView.clear();
		// 清空图片自动轮播序列
		vpList.clear();
		// 清空标题栏
		lyTitleBar.removeAllViews();
		// 清空内容栏
		lyContent.removeAllViews();
		// 循环行模板数据显示
		for(int i = 1; i <= nMaxRow; i++){
			// 获取当前行的模板数据信息
			ArrayList<MainUIDataCsvInfo> mainUIDataInfoList = getMainUIDataInfoList(i);
			// 若当前行的模板数据信息列表字段数大于0
			if(mainUIDataInfoList.size() > 0){
				// Same row dispatch as loadMainUIDataInfo, but each image is decoded at once from
				// the app's assets using getImageUrl as the asset path, so imageUrlList and
				// hmImageView stay empty and no download task is started.
				if(mainUIDataInfoList.get(0).getAreaId().equals("TITLE_BAR")){
					for(int j = 0; j < mainUIDataInfoList.size(); j++){
						// 获取模板数据信息对象
						MainUIDataCsvInfo mainUIDataInfo = mainUIDataInfoList.get(j);
						// 设置模板内容视图的相关属性
						NorbemexImageTextView tvImageView = new NorbemexImageTextView(this);
				    	LinearLayout.LayoutParams lyImageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, mainUIDataInfo.getWidthWeight());
				    	tvImageView.setLayoutParams(lyImageParams);
				    	tvImageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
				    	tvImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				    	tvImageView.setAutoSize(1);
				    	tvImageView.setAutoWidth(mainUIDataInfo.getImageWidth());
				    	tvImageView.setText(mainUIDataInfo.getTitle());
				    	tvImageView.setAutoHeight(mainUIDataInfo.getImageHeight());
				    	lyTitleBar.addView(tvImageView);
				    	// 设置模板内容视图的点击事件
				    	tvImageView.setOnClickListener(new NorbemexOnClickListener(
				    			mainUIDataInfo.getCommand(), 
				    			mainUIDataInfo.getAction(), 
				    			mainUIDataInfo.getParameter()
				    	));
				    	// If the asset is missing or cannot be decoded, the exception is caught
				    	// and the view keeps only its white background and text.
				    	try{
				    		Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open(mainUIDataInfo.getImageUrl()));
				    		tvImageView.setImageBitmap(bitmap);
				    	}catch(Exception e){
				    		
				    	}
					}
				}else if(mainUIDataInfoList.get(0).getAreaId().equals("BOTTOM_BAR")){
					for(int j = 0; j < mainUIDataInfoList.size(); j++){
						// 获取模板数据信息对象
						MainUIDataCsvInfo mainUIDataInfo = mainUIDataInfoList.get(j);
						// 设置模板内容视图的相关属性
						NorbemexImageTextView tvImageView = new NorbemexImageTextView(this);
				    	LinearLayout.LayoutParams lyImageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, mainUIDataInfo.getWidthWeight());
				    	tvImageView.setLayoutParams(lyImageParams);
				    	tvImageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
				    	tvImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				    	// 设置图片视图的文本文件缩放比例
				    	tvImageView.setAutoSize(1);
				    	// 设置图片视图的文本自动缩放宽度
				    	tvImageView.setAutoWidth(mainUIDataInfo.getImageWidth());
				    	// 设置图片视图的高度
				    	tvImageView.setAutoHeight(mainUIDataInfo.getImageHeight());
				    	tvImageView.setText(mainUIDataInfo.getTitle());
				    	// 设置图片视图的点击事件
				    	tvImageView.setOnClickListener(new NorbemexOnClickListener(
				    			mainUIDataInfo.getCommand(), 
				    			mainUIDataInfo.getAction(), 
				    			mainUIDataInfo.getParameter()
				    	));
				    	try{
				    		Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open(mainUIDataInfo.getImageUrl()));
				    		tvImageView.setImageBitmap(bitmap);
				    	}catch(Exception e){
				    		
				    	}
					}
				}else{
					if(mainUIDataInfoList.get(0).getAreaId().equals("SCHOOL_BAR_IMAGE")){
						RelativeLayout lyImageViewTemp = new RelativeLayout(this);
						LinearLayout.LayoutParams layoutImageViewTempParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						lyImageViewTemp.setLayoutParams(layoutImageViewTempParams);
						lyContent.addView(lyImageViewTemp);
						// 创建模板内容视图对象
						NorbemexViewPager vpImage = new NorbemexViewPager(this);
						// 获取屏幕分辨率
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						// 计算本地图片的高度，根据屏幕宽度确定
						float fHeight = (float)dm.widthPixels * mainUIDataInfoList.get(0).getImageHeight() / mainUIDataInfoList.get(0).getImageWidth();
						// 设置模板内容视图的相关属性
						RelativeLayout.LayoutParams raParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)fHeight);
				    	vpImage.setLayoutParams(raParams);
						lyImageViewTemp.addView(vpImage);
				    	vpList.add(vpImage);
				    	
				    	// 创建页码模板视图
				    	LinearLayout lyPage = new LinearLayout(this);
						RelativeLayout.LayoutParams raPageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						raPageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						lyPage.setLayoutParams(raPageParams);
						lyPage.setPadding(0, 0, 0, NorbemexAppUtil.dpTopx(NewsActivity.this, 7));
						lyPage.setGravity(Gravity.CENTER);
						lyPage.setOrientation(LinearLayout.HORIZONTAL);
						lyImageViewTemp.addView(lyPage);
						
						// 创建模板内容视图列表
						ArrayList<View> viewList = new ArrayList<View>();
						for(int j = 0; j < mainUIDataInfoList.size(); j++){
							// 获取数据请求对象
							MainUIDataCsvInfo mainUIDataInfo = mainUIDataInfoList.get(j);
							NorbemexImageTextView imageView = new NorbemexImageTextView(this);
							LinearLayout.LayoutParams lyImageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, mainUIDataInfo.getWidthWeight());
							imageView.setLayoutParams(lyImageParams);
							imageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
							imageView.setAutoSize(1);
					    	// 设置图片视图的文本自动缩放宽度
					    	imageView.setAutoWidth(mainUIDataInfo.getImageWidth());
							// 设置图片视图的高度
					    	imageView.setAutoHeight(mainUIDataInfo.getImageHeight());
					    	// 设置图片视图的文本
					    	imageView.setText(mainUIDataInfo.getTitle());
							// 设置图片视图的点击事件
							imageView.setOnClickListener(new NorbemexOnClickListener(
									mainUIDataInfo.getCommand(), 
									mainUIDataInfo.getAction(), 
									mainUIDataInfo.getParameter()
							));
							viewList.add(imageView);
							try{
					    		Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open(mainUIDataInfo.getImageUrl()));
					    		imageView.setImageBitmap(bitmap);
					    	}catch(Exception e){
					    		
					    	}
							ImageView imgPage = new ImageView(this);
							LinearLayout.LayoutParams lyPageParams = new LinearLayout.LayoutParams(NorbemexAppUtil.dpTopx(NewsActivity.this, 8), NorbemexAppUtil.dpTopx(NewsActivity.this, 8));
							lyPageParams.setMargins(NorbemexAppUtil.dpTopx(NewsActivity.this, 3), 0, NorbemexAppUtil.dpTopx(NewsActivity.this, 3), 0);
							imgPage.setLayoutParams(lyPageParams);
							if(j == 0){
								imgPage.setImageResource(R.drawable.page_current);
							}else{
								imgPage.setImageResource(R.drawable.page_normal);
							}
							imgPage.setTag(j);
							lyPage.addView(imgPage);
						}
						
						// 设置自动轮播参数
						NorbemexPagerAdapter adapterPage = new NorbemexPagerAdapter(viewList, true);
						vpImage.setAdapter(adapterPage);
						// 设置页码选中监听器对象
						vpImage.setOnPageChangeListener(new NorbemexOnPageChangeListener(lyPage));
						
						// 启动图片切换
						if(((NorbemexPagerAdapter)vpImage.getAdapter()).getItemCount() > 1){
							vpImage.setCurrentItem(viewList.size() * 1000);
							vpImage.startSwitchImage();
						}else{
							// 隐藏分页标签栏
							lyPage.setVisibility(View.GONE);
							// 设置不循环播放切换
							adapterPage.setLoopSwitch(false);
							// 设置禁止滑动切换
							vpImage.setCanSlide(false);
						}
					}else{
						// 构建行栏位控件
						LinearLayout lyRow = new LinearLayout(this);
						LinearLayout.LayoutParams lyRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						lyRow.setLayoutParams(lyRowParams);
						lyRow.setOrientation(LinearLayout.HORIZONTAL);
						lyContent.addView(lyRow);
						for(int j = 0; j < mainUIDataInfoList.size(); j++){
							// 获取数据请求对象
							MainUIDataCsvInfo mainUIDataInfo = mainUIDataInfoList.get(j);
							// 设置图片控件
							NorbemexImageTextView imageView = new NorbemexImageTextView(this);
							LinearLayout.LayoutParams lyImageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, mainUIDataInfo.getWidthWeight());
							imageView.setLayoutParams(lyImageParams);
							imageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
							imageView.setScaleType(ScaleType.FIT_XY);
							imageView.setAutoSize(1);
					    	// 设置图片视图的文本自动缩放宽度
					    	imageView.setAutoWidth(mainUIDataInfo.getImageWidth());
							// 设置图片视图的高度
					    	imageView.setAutoHeight(mainUIDataInfo.getImageHeight());
					    	// 设置图片视图的文本
					    	imageView.setText(mainUIDataInfo.getTitle());
					    	// 将图片控件添加至行栏位控制中
							lyRow.addView(imageView);
							imageView.setOnClickListener(new NorbemexOnClickListener(
									mainUIDataInfo.getCommand(), 
									mainUIDataInfo.getAction(), 
									mainUIDataInfo.getParameter()
							));
							try{
					    		Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open(mainUIDataInfo.getImageUrl()));
					    		imageView.setImageBitmap(bitmap);
					    	}catch(Exception e){
					    		
					    	}
						}
					}
				}
			}
		}
	}
	
	// 获取模板数据信息列表
	private ArrayList<MainUIDataCsvInfo> getMainUIDataInfoList(int nRow){
		// Keeps CSV order within the row. getMaxRow returns 0 for a null list, so the render loops
		// never call this with mainUIDataList null.
		ArrayList<MainUIDataCsvInfo> mainUIDataInfoList = new ArrayList<MainUIDataCsvInfo>();
		for(int i = 0; i < mainUIDataList.size(); i++){
			MainUIDataCsvInfo mainUIDataInfo = mainUIDataList.get(i);
			if(mainUIDataInfo.getRowNumber() == nRow){
				mainUIDataInfoList.add(mainUIDataInfo);
			}
		}
		return mainUIDataInfoList;
	}
	
	// 处理命令
	private void handleCommand(String sCommand, String sAction, String sParameter){
		// A null or empty command does nothing, as does any command/action pair not matched below.
		// The action is compared with equals, so it must not be null when the command is ui_show.
		if(sCommand != null && !sCommand.equals("")){
			if(sCommand.equals("ui_show") && sAction.equals("news_show_subject_list")){
				// 启动教育时讯专题列表界面
				Intent eduSubjectList = new Intent(this, EduSubjectList.class);
				eduSubjectList.putExtra("cmd", sCommand);
				eduSubjectList.putExtra("action", sAction);
				eduSubjectList.putExtra("parameter", sParameter);
				startActivity(eduSubjectList);
			}else if(sCommand.equals("ui_show") && sAction.equals("scsummary_block_list")){
				// 获取学校ID
				String sSchoolId = SharedPreferencesUtil.getString(NewsActivity.this, "school_id", "");
				if(sSchoolId.equals("")){
					// 启动学校概况切换学校版块列表
					Intent scSummarySwitchSchoolList = new Intent(this, ScSummarySwitchSchoolList.class);
					scSummarySwitchSchoolList.putExtra("cmd", "ui_show");
					scSummarySwitchSchoolList.putExtra("action", "scsummary_switch_school_list");
					scSummarySwitchSchoolList.putExtra("parameter", "");
					startActivity(scSummarySwitchSchoolList);
				}else{
					// 启动学校概况版块列表界面
					Intent scSummary = new Intent(this, ScSummary.class);
					scSummary.putExtra("cmd", sCommand);
					scSummary.putExtra("action", sAction);
					// school_id is prefixed only when the parameter does not already contain it,
					// e.g. school 12 and parameter block=5 give school_id=12&block=5, while a
					// parameter already holding school_id passes through unchanged.
					scSummary.putExtra("parameter", (!sParameter.contains("school_id") ? "school_id=" + sSchoolId + "&" : "") + sParameter);
					startActivity(scSummary);
				}
			}else if(sCommand.equals("ui_show") && sAction.equals("scnews_show_subject_list")){
				// 获取学校ID
				String sSchoolId = SharedPreferencesUtil.getString(NewsActivity.this, "school_id", "");
				if(sSchoolId.equals("")){
					// 启动学校概况切换学校版块列表
					Intent scSummarySwitchSchoolList = new Intent(this, ScSummarySwitchSchoolList.class);
					scSummarySwitchSchoolList.putExtra("cmd", "ui_show");
					scSummarySwitchSchoolList.putExtra("action", "scsummary_switch_school_list");
					scSummarySwitchSchoolList.putExtra("parameter", "");
					startActivity(scSummarySwitchSchoolList);
				}else{
					// 启动学校时讯专题列表界面
					Intent scEduSubjectList = new Intent(this, ScEduSubjectList.class);
					scEduSubjectList.putExtra("cmd", sCommand);
					scEduSubjectList.putExtra("action", sAction);
					scEduSubjectList.putExtra("parameter", (!sParameter.contains("school_id") ? "school_id=" + sSchoolId + "&" : "") + sParameter);
					startActivity(scEduSubjectList);
				}
			}else if(sCommand.equals("ui_show") && sAction.equals("bbs_show_block_list")){
				// 启动论坛版块列表界面
				Intent bbsBlockList = new Intent(this, BBSBlockList.class);
				bbsBlockList.putExtra("cmd", sCommand);
				bbsBlockList.putExtra("action", sAction);
				bbsBlockList.putExtra("parameter", sParameter);
				startActivity(bbsBlockList);
			}else if(sCommand.equals("show_fobideen_msg") && !sParameter.equals("")){
				// 创建提示对话框对象
				final DialogUtil.TipDialog tipDialog = new DialogUtil.TipDialog(this);
				tipDialog.setTitle("温馨提示");
				tipDialog.setMessage(sParameter);
				tipDialog.setOkClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tipDialog.dismiss();
					}
				});
				tipDialog.show();
			}
		}
	}
	
    /**
     * sSchoolId is static and has just been set by onCreate, so the first onResume finds it
     * unchanged and starts no second load; only a school changed while this screen was away
     * triggers a reload.
     */
    @Override
    protected void onResume() { 
        // 获取学校ID
		String sNewSchoolId = SharedPreferencesUtil.getString(NewsActivity.this, "school_id", "");
		if(!sSchoolId.equals(sNewSchoolId)){
    		sSchoolId = sNewSchoolId;
    		loadContentTask = new LoadNewContentTask();
        	loadContentTask.execute();
    	}
    	// 页面统计开始
        StatService.onPageStart(this, "资讯-资讯主界面");
		// 返回前台则恢复图片切换
		for(int i = 0; i < vpList.size(); i++){
			NorbemexViewPager vpTemp = vpList.get(i);
			// Only carousels with more than one page were started by the loaders, so single-page
			// ones are skipped here and in onPause.
			if(((NorbemexPagerAdapter)vpTemp.getAdapter()).getItemCount() > 1){
				vpTemp.stopSwitchImage();
				vpTemp.startSwitchImage();
			}
		}
        super.onResume();
    }
    
    @Override  
    protected void onPause() {
		// 遍历ViewPage控件列表
		for(int i = 0; i < vpList.size(); i++){
			NorbemexViewPager vpTemp = vpList.get(i);
			if(((NorbemexPagerAdapter)vpTemp.getAdapter()).getItemCount() > 1){
				// 停止图片切换
				vpTemp.stopSwitchImage();
			}
		}
        // 页面统计结束
        StatService.onPageEnd(this, "资讯-资讯主界面");   
        super.onPause();  
    }
    
    @Override
    public void onBackPressed(){
		// 若两次按返回键的间隔不超过1500毫秒，则退出程序
		if(!sBackPressedTime.equals("") && DateTimeUtil.getMilliSeconds(sBackPressedTime, DateTimeUtil.getNowMsTime()).intValue() <= 1500){	
			// 开启服务，用于删除最近使用列表对应当前应用的进程
			Intent serviceIntent = new Intent(NewsActivity.this, ExitAppService.class);
			startService(serviceIntent);
			// 关闭所有的Activity程序
			ActivityUtil.getInstance().exitApplication();
		}else{
			sBackPressedTime = DateTimeUtil.getNowMsTime(); 
			// 给出退出程序提示
			Toast.makeText(this, "再按一下返回键退出程序", Toast.LENGTH_SHORT).show();    
		}
	}
    
    @Override  
    protected void onDestroy() {
    	// 停止对应的线程任务
    	if(loadContentTask != null && loadContentTask.getStatus() == Status.RUNNING){
    		loadContentTask.cancel(true);
    	}
        super.onDestroy();
    }
    
    @Override
	public void finish() {
		// 将当前Activity对象从全局存储对象中删除
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
    
    /**
     * Captures the command, action and parameter at build time, so a click always uses the values
     * of the row that created the view, even after a later rebuild.
     */
    private class NorbemexOnClickListener implements OnClickListener{
		
		// 命令标识
		private String command = "";
		// 服务动作
		private String action = "";
		// 服务参数
		private String parameter = "";
		
		public NorbemexOnClickListener(String command, String action, String parameter){
			this.command = command;
			this.action = action;
			this.parameter = parameter;
		}

		@Override
		public void onClick(View v) {
			handleCommand(command, action, parameter);
		}
	}
    
    private class NorbemexOnPageChangeListener implements ViewPager.OnPageChangeListener{

    	// 分页标签
		private LinearLayout lyPage = null;
		
		public NorbemexOnPageChangeListener(LinearLayout lyPage){
			this.lyPage = lyPage;
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		/**
		 * The pager's position keeps growing while it loops, so it is reduced modulo the dot
		 * count: with 3 dots, position 3001 gives 1 and lights the second dot.
		 */
		@Override
		public void onPageSelected(int arg0) {
			if(lyPage != null){
				// 设置分页图标当前选中
				for(int i = 0; i < lyPage.getChildCount(); i++){
					ImageView imgPage = (ImageView)lyPage.getChildAt(i);
					if(Integer.valueOf(imgPage.getTag().toString()) == arg0 % lyPage.getChildCount()){
						imgPage.setImageResource(R.drawable.page_current);
					}else{
						imgPage.setImageResource(R.drawable.page_normal);
					}
				}
			}
		}
	}
    
    // 加载新内容任务类
  	private class LoadNewContentTask extends AsyncTask<Object, Object, Boolean>{
  		
  		/**
  		 * Resets both flags, recomputes the parameter from the stored school ID so a changed
  		 * school is picked up, and deletes the cached entry before posting. A redirect URL in the
  		 * first reply is saved with setServiceUrl and the request is posted once more to it; an
  		 * empty service URL leaves the response as an empty string for the parser.
  		 */
  		@Override
  		protected Boolean doInBackground(Object... params) {
  			bCacheFile = false;
  			bDownloadResult = false;
  			
  			// 获取学校ID
  	    	sSchoolId = SharedPreferencesUtil.getString(NewsActivity.this, "school_id", "");
  	    	
  	    	// 设置查询的参数
  	    	if(!sSchoolId.equals("")){
  	    		sParameter = "layout_id=edunews_home&school_id=" + sSchoolId;
  	    	}else{
  	    		sParameter = "layout_id=edunews_home";
  	    	}
  	    	
  			request.setCommand(sCommand);
  			request.setAction(sAction);
  			request.setParameter(sParameter);
  			// 删除数据请求缓存
  			SQLiteDBUtil.getInstance(NewsActivity.this).delRequestCache(request);
  			// 响应字符串
  			String sResponse = "";
  			// 获取请求地址
  			String sServiceUrl = NetworkUtil.getServiceUrl(NewsActivity.this, request.getTransCode(), request.getAction());
			// 若请求地址不为空
  			if(!sServiceUrl.equals("")){
				// 获取请求地址的响应数据
				sResponse = NetworkUtil.getPostResponse(NewsActivity.this, sServiceUrl, request.toXMLString(NewsActivity.this));
				// 根据响应数据获取基础响应对象
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// 若基础响应对象不为空，且重定向地址不为空
				if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")){
					// 将新的重定向地址作为请求地址
					sServiceUrl = baseRresponse.getRedirectUrl();
					// 设置对应事务编码和服务动作的服务器地址
					NetworkUtil.setServiceUrl(NewsActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
					// 获取请求地址的响应数据
					sResponse = NetworkUtil.getPostResponse(NewsActivity.this, sServiceUrl, request.toXMLString(NewsActivity.this));
				}
  			}
  			// Cancellation is checked between the network steps so a cancelled load stops before
  			// downloading files or replacing the template list.
  			if(isCancelled()){
  				return false;
  	  		}
  			// 根据响应数据获取数据响应对象
  			response = XMLHandlerUtil.getUIShowResponse(sResponse);
  			// CSV files are downloaded only when the response names a general CSV; otherwise
  			// bDownloadResult stays false and the error view is shown.
  			if(response != null && !response.getGeneralCsv().equals("")){
  				bDownloadResult = downloadCsvFile();
  			}
  			if(isCancelled()){
  				return false;
  	  		}
  			// 若文件下载成功
  			if(bDownloadResult){
  				// 读取通知信息和模板数据
  	  			generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
  	  			if(sTemplateDataPath.split("\\|").length > 0){
  	  				// The current list is kept in tempMainUIDataList so onPostExecute can compare
  	  				// old and new and skip an unchanged rebuild; only the first template-data path
  	  				// is read.
  	  				tempMainUIDataList = mainUIDataList;
  	  				mainUIDataList = NorbemexFileUtil.readMainUIDataCsv(sTemplateDataPath.split("\\|")[0]);
  	  			}
    		}
  			return bDownloadResult;
  		}
  		
  		/**
  		 * Runs on the UI thread. A pop-up message from the server is shown first; on success the
  		 * cache duration is applied before the template comparison, and an unchanged template
  		 * keeps the existing views and image task untouched.
  		 */
  		@Override  
	    protected void onPostExecute(Boolean result) {
  			// 当前数据请求响应对象不为空，且弹出窗口文字信息不为空
  			if(response != null && !response.getPopMsg().equals("")){
  				// 显示弹出窗口对象
  				Toast.makeText(NewsActivity.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
  			}
  			if(!isCancelled()){
  				if(result){
  					// 1、通知信息
    				loadGeneralInfo();
    				if(!isSameMainUIDataList(tempMainUIDataList, mainUIDataList)){
	    				// 2、加载数据
	    				loadMainUIDataInfo();
    	  			}
  	  				vCommonLoad.setVisibility(View.GONE);
  	  				vCommonError.setVisibility(View.GONE);
  	  				svContent.setVisibility(View.VISIBLE);
    			}else{
    				Log.i("MyDebug", "网络出错");
    				vCommonLoad.setVisibility(View.GONE);
    				vCommonError.setVisibility(View.VISIBLE);
    				svContent.setVisibility(View.GONE);
    				lyContent.removeAllViews();
    				ImageView iv = new ImageView(NewsActivity.this);
    				iv.setImageResource(R.drawable.common_no_network);
    				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    				// This margin is in raw pixels, not dp, since the value is assigned to
    				// topMargin without conversion.
    				lParams.topMargin = 300;
    				iv.setLayoutParams(lParams);
    				iv.setScaleType(ScaleType.FIT_CENTER);
    				// Tapping the no-network image starts a new load the same way as the reload
    				// button, though the loading view is not switched back on here.
    				iv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(loadContentTask != null && loadContentTask.getStatus() == Status.RUNNING){
		  	    	    		loadContentTask.cancel(true);
		  	    	    	}
		  	    			loadContentTask = new LoadNewContentTask();
		  	    	    	loadContentTask.execute();
						}
					});
    				lyContent.addView(iv);
    			}
  			}
  		}
	}
  	
  	// 下载图片任务类
  	private class ImageDownLoadTask extends AsyncTask<Object, Object, Object>{

		/**
		 * For each URL the database gives a cached path; if it is empty or the file is gone, the
		 * image is downloaded under a new random name that keeps the URL's extension and recorded
		 * with an expiry of now plus 1,209,600 seconds. Either way the URL and path are published
		 * to the UI thread; an image that fails all attempts is never published.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			// 在相关图片列表中循环
    		for(int i = 0; i < imageUrlList.size(); i++){
    			if(isCancelled()){
    				return null;
    			}
    			// 获取缓存对象
    			String sCacheUrl = imageUrlList.get(i);
    			// 根据缓存对象从数据库中获取文件缓存路径
    			String sCachePath = SQLiteDBUtil.getInstance(NewsActivity.this).getImageCachePath(sCacheUrl);
    			// 若文件缓存路径为空，或不存在
    			if(sCachePath.equals("") || !NorbemexFileUtil.fileIsExists(sCachePath)){
    				if(isCancelled()){
        				return null;
        			}
        			// 获取缓存文件名
        			String sFileName = "image_" + UUID.randomUUID().toString() + "." + NorbemexFileUtil.getExtensionName(sCacheUrl);
        			// 获取缓存文件保存路径
        			sCachePath = ConstantUtil.getImageCachePath(NewsActivity.this) + sFileName;
        			// 设置文件下载结果
        			boolean bResult = false;
        			// 下载总重试次数
        			int nTotalCount = 3;
        			// Up to three download attempts, stopping at the first success; cancellation
        			// is checked before each attempt.
        			for(int j = 1; j <= nTotalCount; j++){
        				if(isCancelled()){
	        				return null;
	        			}
	        			// 获取文件
	        			bResult = NetworkUtil.downloadFile(NewsActivity.this, sCacheUrl, ConstantUtil.getImageCachePath(NewsActivity.this), sFileName);
	        			if(bResult){
	        				break;
	        			}
        			}
        			if(bResult == true){
    					if(isCancelled()){
	        				return null;
	        			}
    					// 将文件索引保存到数据库
    					SQLiteDBUtil.getInstance(NewsActivity.this).addImageCache(sCacheUrl, sCachePath, DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), 2 * 7 * 24 * 60 * 60));
    					// The third value is null, so onProgressUpdate takes the branch that sets
    					// the bitmap on every view mapped to this URL.
    					publishProgress(sCacheUrl, sCachePath, null);
    				}
    			}else{
    				if(isCancelled()){
        				return null;
        			}
    				publishProgress(sCacheUrl, sCachePath, null);
    			}
    		}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			// values[2] carries a message shown as a toast; otherwise values[0] is the image URL
			// and values[1] the local file path.
			if(values[2] != null){
				Toast.makeText(NewsActivity.this, String.valueOf(values[2]), Toast.LENGTH_SHORT).show();
			}else if(values[0] != null && values[1] != null){
				// Walks the whole map so every view sharing the URL gets the image; each match
				// decodes the file separately, and a decode error is caught and leaves that view
				// unchanged.
				Iterator<Map.Entry<NorbemexImageTextView, String>> entriesImageView = hmImageView.entrySet().iterator();  
				while (entriesImageView.hasNext() && !isCancelled()) {  
					 Map.Entry<NorbemexImageTextView, String> entryImageView = entriesImageView.next();  
				     // 图片对象对应的图片地址与下载的图片地址匹配
				     if(entryImageView.getValue().equals(String.valueOf(values[0]))){
				    	 try{
			    			 // 创建本地图片的位图对象，用于显示本地图片
			    			 Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(values[1]));
			    			 // 设置位图
			    			 entryImageView.getKey().setImageBitmap(bitmap);
				    	 }catch(Exception ex){
				    		 
				    	 }
				     }
				}
			}
		}
    		
  	}
  	
}
