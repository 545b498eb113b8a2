/*
 * Shows the detailed answers for one exam question. The page is built from three CSV files that a
 * server response names, and the user can add one fill-in question to a wrong-answer book.
 * onCreate parses the intent's parameter string, builds one UIShowRequest and shows any CSV set
 * the local database already holds. It then starts LoadingTask, which re-checks or fetches that
 * set off the UI thread. Both paths end in the same three loaders, called general, attributes,
 * then details, because the details step reads the button flag the attributes step sets.
 */
package com.norbemex.wisdom.study.learning.txt.train;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.info.TrainAnswerDetailCsvInfo;
import com.norbemex.wisdom.study.message.request.TxtWabookAppendFillinRequest;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.TxtWabookAppendFillinResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Listens for its own button clicks and for images whose download finishes after the page's views
 * were built.
 */
public class MyExamAnswerDetail extends Activity implements View.OnClickListener, ImageDownloader.OnDownloadCompleteListener
{	
	//接收参数
	private String sCommand;
	private String sAction;
	private String sParameter;
	/**
	 * Stays empty when the parameter string has no matching key, and is then sent empty by
	 * TxtWabookAppendFillinTask.
	 */
	private String sExamUid = "";
	private String sFillinQuesUid = "";
	
	private ProgressDialog 				pd;
	/**
	 * True once the current CSV set counts as cached, either found valid in the database or
	 * registered by loadGeneralInfo; it keeps loadGeneralInfo from registering again.
	 * doInBackground clears it at the start of each load.
	 */
	private boolean 					bCacheFile;
	/**
	 * Written by doInBackground; true only when the general, attribute and template data files are
	 * all on disk.
	 */
	private boolean 					bDownloadResult = false;
	private UIShowRequest 				request;
	private UIShowResponse 				response;
	private LoadingTask 				loadingTask;
	private TxtWabookAppendFillinTask 	txtWabookAppendFillinTask;
	private String 						sGeneralPath = "";
	private String 						sTemplateAttrPath = "";
	/**
	 * Holds one or more absolute paths joined by '|'; only the first path is ever read into
	 * detailInfoList.
	 */
	private String 						sTemplateDataPath = "";
	private ArrayList<GeneralCsvInfo> 	generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<TrainAnswerDetailCsvInfo> detailInfoList;
	private int 						nCacheDuration;			//非常遗憾的告诉你，是秒
	private ImageDownloader 			imageDownloader;		//图片下载者
	private AnimationDrawable 			adLoading;//加载动画
	int 								nPadding = 8;//距离边框的距离
	/**
	 * loadDetailInfo replaces this with the screen width minus padding on both sides; the 640 in
	 * the sizing rule is a separate constant.
	 */
	private int							nImgMaxWidth = 640;
	/**
	 * Cleared at the start of every load and set only by loadTemplateAttrInfo, so a page whose
	 * attribute CSV lacks the "Y" entry hides the button.
	 */
	private boolean						bShowBtnWabookAppendFillin = false;
	
	private LinearLayout lyBackgound;
	private ImageButton btnBack,btnRefresh;
	private LinearLayout lyContent;
	private Button btnWabookAppendFillin;
	private TextView 	txtTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		//为了让整个应用程序的Activity都能finish
		ActivityUtil.getInstance().addActivity(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_answer_detail_activity);

        btnWabookAppendFillin = (Button)findViewById(R.id.btnWabookAppendFillin);
        btnWabookAppendFillin.setOnClickListener(this);
		//图片下载者
        imageDownloader = new ImageDownloader(MyExamAnswerDetail.this);
        imageDownloader.setOnDownloadCompleteListener(MyExamAnswerDetail.this);
        
        lyBackgound = (LinearLayout)findViewById(R.id.lyBackgound);
        btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		lyContent = (LinearLayout)findViewById(R.id.lyContent);

		// The "parameter" extra must be present, since it is split right away.
		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");
		
		// Example: "exam_uid=A1&fillin_ques_uid=Q7" gives sExamUid "A1" and sFillinQuesUid "Q7";
		// other keys are ignored.
		String [] sParams = sParameter.split("&");
		for(String s : sParams)
		{
			String [] strs = s.split("=");
			// Pieces without exactly one '=' are skipped, e.g. "x" or "a=b=c", as are pieces with
			// an empty value, because String.split drops trailing empty strings.
			if(strs.length == 2)
			{
				if(strs[0].equals("exam_uid"))
				{
					sExamUid = strs[1];
				}
				else if(strs[0].equals("fillin_ques_uid"))
				{
					sFillinQuesUid = strs[1];
				}
			}
		}

		//先把request构造好
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		// This one request object is the key for every cache lookup and delete below; LoadingTask
		// fills in the same three values again before each fetch.
		request.setParameter(sParameter);
		
		//显示缓存的数据
		showCacheContent();
		
	}
	
	/*************************************************************************************
	 * @category 显示缓存的数据,如果没有数据，或者数据错误，显示空
	 */
	private void showCacheContent()
	{
		//如果已经有缓存
		if(SQLiteDBUtil.getInstance(this).requestAlreadyCache(request,false,false))
		{
			//尝试着加载数据
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
			// The set is shown only if both single files exist, the data path list is non-empty
			// and every '|'-separated data file exists; otherwise the page stays blank until
			// LoadingTask finishes.
			if(NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|")))
			{
				//开始读取Csv文件
	            generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
	            templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
	            if(sTemplateDataPath.split("\\|").length>0)
	            {
	            	detailInfoList = NorbemexFileUtil.readTrainAnswerDetailCsvInfo(sTemplateDataPath.split("\\|")[0]);
	            }
	          //显示缓存的数据
	            loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDetailInfo();
			}
		}
		
		// Runs whether or not cached content was shown, so the cached view is shown at once and
		// later replaced by the task's result.
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	/*************************************************************************************
	 * @category 下载三个数据文件
	 * 1.第一个general为客户端显示的一些基本信息，比如标题、字体大小等
	 * 2.第二个template_attr为系统提示语信息，比如提交按钮、重作按钮等
	 * 3.第三个template_data则为具体主要的内容
	 * @return 是否下载成功
	 */
	private boolean downloadCsvFile()
	{
		// One random id ties together all file names of this download and is also passed as the
		// cache record's id.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String [] sTemplateDataFileNames;
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for(int i=0;i<response.getTemplateDataCsvList().size();i++)
		{
			// The index is appended straight after the id, e.g. "template_data_<id>1.csv" and
			// "template_data_<id>2.csv" for two data files.
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i+1) + ".csv";
			// With two files the result is
			// "<dir>template_data_<id>1.csv|<dir>template_data_<id>2.csv", with no trailing
			// separator.
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if(i<response.getTemplateDataCsvList().size()-1)
			{
				sTemplateDataPath += "|";
			}
		}

		boolean bTemplateDataResult = true;
		// The general and attribute files are both attempted even if one fails; the data loop
		// below stops at its first failed file.
		boolean bGeneralResult = NetworkUtil.downloadFile(this,response.getGeneralCsv(),ConstantUtil.getUiShowCsvCachePath(this),sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this,response.getTemplateAttrCsv(),ConstantUtil.getUiShowCsvCachePath(this),sTemplateAttrFileName);
		for(int i=0;i<response.getTemplateDataCsvList().size();i++)
		{
			if(!NetworkUtil.downloadFile(this,response.getTemplateDataCsvList().get(i),ConstantUtil.getUiShowCsvCachePath(this),sTemplateDataFileNames[i]))
			{
				bTemplateDataResult = false;
				break;
			}
		}
		
		// The record is added whatever the download results were, using nCacheDuration's current
		// value: 0 before loadGeneralInfo has ever run, otherwise the last value it computed.
		SQLiteDBUtil.getInstance(MyExamAnswerDetail.this).addRequestTemp(sUID,request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath,DateTimeUtil.getNowTime(),nCacheDuration);
		
		// True only if every file downloaded; the paths stored in the fields above point at the
		// new files either way.
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	/*************************************************************************************
	 * @category 加载客户端显示的一些基本信息，比如标题、字体大小等
	 */
	private void loadGeneralInfo()
	{
		// Default of fourteen days in seconds (1209600), used when the general CSV gives no cache
		// duration.
		nCacheDuration = 14 * 86400;
		String sCacheDuration = "";
		String sDurationUnit = "";
		GeneralCsvInfo info;
		for(int i=0;i<generalList.size();i++)
		{
			info = generalList.get(i);
			if(info.getKey().equals("缓存时长"))
			{
				sCacheDuration = info.getValue();
			}
			else if(info.getKey().equals("时长单位"))
			{
				sDurationUnit = info.getValue();
			}
		}
		
		//如果使用的是缓存，我们就不用再缓存了
		if(!sCacheDuration.equals("") && !bCacheFile)
		{
			// Example: duration "3" with unit "天" becomes 3 * 86400 = 259200 seconds; any other
			// unit leaves the number as seconds.
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if(sDurationUnit.equals("天"))
			{
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			
			// Setting the flag before caching means later calls with the same data skip the
			// database update.
			bCacheFile = true;
			SQLiteDBUtil.getInstance(MyExamAnswerDetail.this).cacheRequestTemp(request, nCacheDuration);
		}
		
	}
	
	/*****************************************************************************************
	 * @category 加载系统提示语信息，比如提交按钮、重作按钮等
	 */
	private void loadTemplateAttrInfo()
	{
		TemplateAttrCsvInfo info;
		for(int i=0;i<templateAttrList.size();i++)
		{
			info = templateAttrList.get(i);
			if(info.getKey().equals("标题"))
			{
				// With several title rows, the last one read wins.
				txtTitle.setText(info.getValue());
			}
			else if(info.getKey().equals("显示加入错题本按钮") && info.getValue().equals("Y"))
			{
				bShowBtnWabookAppendFillin = true;
			}
		}
	}
	
	/*****************************************************************************************
	 * @category 加载主要内容
	 */
	private void loadDetailInfo()
	{		
		// Views are rebuilt from scratch on every load, so a refresh replaces the cached page
		// instead of adding to it.
		lyContent.removeAllViews();
        nPadding = NorbemexAppUtil.dpTopx(MyExamAnswerDetail.this, 8);
        // Example: a 1080 px wide screen where 8 dp is 24 px gives a maximum image width of 1080 -
        // 48 = 1032 px.
        nImgMaxWidth = DeviceUtil.getScreenWidth(MyExamAnswerDetail.this) - nPadding * 2;
		TrainAnswerDetailCsvInfo info;
		for(int i=0;i<detailInfoList.size();i++)
		{
			info = detailInfoList.get(i);
			if(i == 0)
			{
				// The first record's bar colour also paints the whole background; colours are
				// stored as hex without the leading '#'.
				lyBackgound.setBackgroundColor(Color.parseColor("#" + info.getBarColor()));
			}
			TextView txtBar = new TextView(this);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			txtBar.setLayoutParams(lp);
			txtBar.setPadding(nPadding, nPadding, nPadding, nPadding);
			txtBar.setBackgroundColor(Color.parseColor("#" + info.getBarColor()));//取出背景颜色，16进制转换
			txtBar.setTextColor(Color.parseColor("#" + info.getFontColor()));
			txtBar.setTextSize(18);
            // Line breaks become <br>, each double space becomes two full-width spaces, and every
            // "[%blank%]" marker becomes a green underlined gap before the HTML is rendered.
            txtBar.setText(Html.fromHtml(info.getBarText().replace("\r", "").replace("\n", "<br>").replace("  ", "　　")
            		.replace("[%blank%]", "<font color='green'><u>　　　</u></font>")));
			lyContent.addView(txtBar);

			// Records with an empty image URL get only their text bar.
			if(!info.getImgUrl().equals(""))
			{
				// A null result means the image is not yet available; the view is then built
				// hidden and filled later by onDownloadComplete.
				Drawable drawable = imageDownloader.getImageDrawable(info.getImgUrl());
				
				LinearLayout lyImgBar = new LinearLayout(this);
				lyImgBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				ImageView imgBar = new ImageView(this);
				imgBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				lyImgBar.setBackgroundColor(Color.parseColor("#" + info.getBarColor()));
				lyImgBar.setPadding(nPadding, nPadding, nPadding, nPadding);
				
				if(drawable!=null)
				{
					//由于返回的是dp，而我们设置的是px，所以要转换一下
					int nHeight = NorbemexAppUtil.dpTopx(MyExamAnswerDetail.this, drawable.getIntrinsicHeight());
					int nWidth = NorbemexAppUtil.dpTopx(MyExamAnswerDetail.this, drawable.getIntrinsicWidth());
					
					//宽度小于640且小于最大宽度时按比例缩小，否则铺满最大宽度
					ViewGroup.LayoutParams lpImageView = imgBar.getLayoutParams();
					// Example with a 1032 px limit: a 600x300 image gives width 1032*600/640 = 967
					// and height 967*300/600 = 483; an 800x400 image takes the else branch, giving
					// 1032x516.
					if(nWidth<640 && nWidth<nImgMaxWidth)
					{
						lpImageView.width = nImgMaxWidth * nWidth / 640;
						lpImageView.height = lpImageView.width * nHeight / nWidth;
					}
					else
					{
						lpImageView.width = nImgMaxWidth;
						lpImageView.height = lpImageView.width * nHeight / nWidth;
					}
					imgBar.setLayoutParams(lpImageView);
					imgBar.setImageDrawable(drawable);
					lyImgBar.addView(imgBar);
				}
				else
				{
					//记录该图片的位置
					imgBar.setTag(info.getImgUrl());
					// Kept GONE so an empty placeholder takes no space until its image arrives.
					imgBar.setVisibility(View.GONE);
					lyImgBar.addView(imgBar);
				}
				
				//加入控件
				lyContent.addView(lyImgBar);
			}
		}
		// Runs after the loop so the button reflects the flag that loadTemplateAttrInfo set for
		// this same load.
		if(bShowBtnWabookAppendFillin)
		{
			btnWabookAppendFillin.setVisibility(View.VISIBLE);
		}
		else
		{
			btnWabookAppendFillin.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Finds the hidden placeholder that loadDetailInfo tagged with this URL and sizes it by the
	 * same rule as the immediate case; if the page was rebuilt and no view carries the tag,
	 * nothing happens.
	 */
	@Override
	public void onDownloadComplete(String url, Drawable drawable) 
	{
		//这里找到具体的ImageView
		View view = lyContent.findViewWithTag(url);
		if(view!=null)
		{
			ImageView imgBar = (ImageView)view;
			ViewGroup.LayoutParams lpImageView = imgBar.getLayoutParams();
			//由于返回的是dp，而我们设置的是px，所以要转换一下
			int nHeight = NorbemexAppUtil.dpTopx(MyExamAnswerDetail.this, drawable.getIntrinsicHeight());
			int nWidth = NorbemexAppUtil.dpTopx(MyExamAnswerDetail.this, drawable.getIntrinsicWidth());
			
			//宽度小于640且小于最大宽度时按比例缩小，否则铺满最大宽度
			if(nWidth<640 && nWidth<nImgMaxWidth)
			{
				// Example with a 1032 px limit: a 320x160 image gives width 1032*320/640 = 516 and
				// height 516*160/320 = 258.
				lpImageView.width = nImgMaxWidth * nWidth / 640;
				lpImageView.height = lpImageView.width * nHeight / nWidth;
			}
			else
			{
				lpImageView.width = nImgMaxWidth;
				lpImageView.height = lpImageView.width * nHeight / nWidth;
			}
			
			imgBar.setLayoutParams(lpImageView);
			imgBar.setImageDrawable(drawable);
			imgBar.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btnBack:
			{
				finish();
				break;
			}
			case R.id.btnRefresh:
			{
				// Deleting the cache entry first makes the new task take the network path instead
				// of reusing the stored files.
				SQLiteDBUtil.getInstance(this).delRequestCache(request);
				if(loadingTask!=null && loadingTask.getStatus() == AsyncTask.Status.RUNNING)
				{
					// cancel(false) does not interrupt the running network call; the task returns
					// early at its next isCancelled check, and onPostExecute is then skipped.
					loadingTask.cancel(false);
				}
				// A fresh task is needed because an AsyncTask instance can execute only once.
				loadingTask = new LoadingTask();
				loadingTask.execute();
				break;
			}
			case R.id.btnWabookAppendFillin:
			{
				if(txtWabookAppendFillinTask!=null && txtWabookAppendFillinTask.getStatus()==AsyncTask.Status.RUNNING)
				{
					// Unlike the loading task, this one is cancelled with interruption allowed.
					txtWabookAppendFillinTask.cancel(true);
				}
				txtWabookAppendFillinTask = new TxtWabookAppendFillinTask();
				txtWabookAppendFillinTask.execute();
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// Routes the back key through the same path as the back button, so finish() still
		// unregisters the activity.
		btnBack.performClick();
	}
	
	@Override
	protected void onDestroy()
	{
		// Cancelling here keeps the tasks' isCancelled checks from letting them touch this
		// activity's views after it is destroyed.
		if(loadingTask!=null && loadingTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			loadingTask.cancel(false);
		}
		if(txtWabookAppendFillinTask!=null && txtWabookAppendFillinTask.getStatus()==AsyncTask.Status.RUNNING)
		{
			txtWabookAppendFillinTask.cancel(true);
		}
		super.onDestroy();
	}
	
	@Override  
    protected void onResume() 
	{  
	    // Page-view statistics are started here and ended in onPause under the same page name.
	    StatService.onPageStart(this,"同步课室-答题情况详情");  
	    super.onResume();
	}

	@Override  
    protected void onPause() 
	{  
	    StatService.onPageEnd(this,"同步课室-答题情况详情");
	    super.onPause();
	}

	@Override
	public void finish() 
	{
		// Removes the activity from the registry that onCreate added it to.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * Decides between cached files and a new download, reads the CSVs on the background thread,
	 * and hands the result to the UI thread, which builds the page.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			// Cleared before loading so a result without the attribute flag hides the
			// add-to-wabook button.
			bShowBtnWabookAppendFillin = false;
			if (!isCancelled())
			{
				btnRefresh.setEnabled(false);
				// The refresh button shows a loading animation and stays disabled until
				// onPostExecute or onCancelled restores it.
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params)
		{
			// Both flags start false on each run, so only this run's outcome decides whether files
			// are read and whether loadGeneralInfo caches again.
			bCacheFile = false;
			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);

			// Not cached: post the request to the stored service URL; an empty URL leaves the
			// response empty, so parsing fails and the result is false.
			if(!SQLiteDBUtil.getInstance(MyExamAnswerDetail.this).requestAlreadyCache(request, false, true))
			{
				String sResponse="";
				String sServiceUrl = NetworkUtil.getServiceUrl(MyExamAnswerDetail.this,request.getTransCode(),request.getAction());
				if(!sServiceUrl.equals(""))
				{
					sResponse = NetworkUtil.getPostResponse(MyExamAnswerDetail.this,sServiceUrl,request.toXMLString(MyExamAnswerDetail.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// A non-empty redirect URL is saved for this transaction code and action, then
					// the same request is posted once more to it; there is no second redirect.
					if(baseRresponse!=null && !baseRresponse.getRedirectUrl().equals(""))
					{
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(MyExamAnswerDetail.this,request.getTransCode(),request.getAction(),sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(MyExamAnswerDetail.this,sServiceUrl,request.toXMLString(MyExamAnswerDetail.this));
					}
				}
				// Checked after the blocking network calls, so a cancel issued meanwhile stops the
				// download of the CSV files.
				if (isCancelled())
				{
					return false;
				}
				//获取返回的response
				response = XMLHandlerUtil.getUIShowResponse(sResponse);

				//如果能获取到response，并且General.csv路径不为空
				if(response!=null && !response.getGeneralCsv().equals(""))
				{
					//下载这几个Csv文件
					bDownloadResult = downloadCsvFile();
				}
			}
			else
			{
				if (isCancelled())
				{
					return false;
				}
				//尝试着去加载数据
				sGeneralPath = SQLiteDBUtil.getInstance(MyExamAnswerDetail.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(MyExamAnswerDetail.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(MyExamAnswerDetail.this).getTemplateDataPath(request);
				
				// Same validity test as showCacheContent: both single files plus every
				// '|'-separated data file must exist.
				if(NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|")))
				{
					bDownloadResult = true;
					// Marks the files as already cached so loadGeneralInfo does not register them
					// again.
					bCacheFile = true;
				}
				else
				{
					//如果没有成功获得就删除，后面的就以未缓存的形式进行
					SQLiteDBUtil.getInstance(MyExamAnswerDetail.this).delRequestCache(request);
					
					// With the stale entry removed, this repeats the uncached branch exactly:
					// post, follow at most one redirect, parse, then download.
					String sResponse="";
					String sServiceUrl = NetworkUtil.getServiceUrl(MyExamAnswerDetail.this,request.getTransCode(),request.getAction());
					if(!sServiceUrl.equals(""))
					{
						sResponse = NetworkUtil.getPostResponse(MyExamAnswerDetail.this,sServiceUrl,request.toXMLString(MyExamAnswerDetail.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if(baseRresponse!=null && !baseRresponse.getRedirectUrl().equals(""))
						{
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(MyExamAnswerDetail.this,request.getTransCode(),request.getAction(),sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(MyExamAnswerDetail.this,sServiceUrl,request.toXMLString(MyExamAnswerDetail.this));
						}
					}
					if (isCancelled())
					{
						return false;
					}
					//获取返回的response
					response = XMLHandlerUtil.getUIShowResponse(sResponse);

					//如果能获取到response，并且General.csv路径不为空
					if(response!=null && !response.getGeneralCsv().equals(""))
					{
						//下载这几个Csv文件
						bDownloadResult = downloadCsvFile();
					}
				}
			}
			// Parsing happens here on the background thread; onPostExecute only builds views from
			// the lists.
			if(isCancelled())
			{
				return false;
			}
			else
			{
				//进行读取
				if(bDownloadResult)
				{
					//开始读取Csv文件
		            generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
		            templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
		            if(sTemplateDataPath.split("\\|").length>0)
		            {
		            	detailInfoList = NorbemexFileUtil.readTrainAnswerDetailCsvInfo(sTemplateDataPath.split("\\|")[0]);
		            }
				}
				// False for a failed or skipped download; the old lists are then left unchanged.
				return bDownloadResult;
			}
		}

		/**
		 * Runs on the UI thread; any pop message from the server is shown even when loading
		 * failed.
		 */
		protected void onPostExecute(Boolean result)
		{
			if(!isCancelled())
			{
				if(response != null && !response.getPopMsg().equals(""))
				{
					Toast.makeText(MyExamAnswerDetail.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				
				if(adLoading!=null)
				{
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}

				// Only a successful load replaces the page; on failure the cached content, if any,
				// stays visible.
				if(result)
				{					
					//加载客户端显示的一些基本信息，比如标题、字体大小等
					loadGeneralInfo();
					//加载系统提示语信息，比如提交按钮、重作按钮等
					loadTemplateAttrInfo();
					//加载主要内容
					loadDetailInfo();
				}
				else
				{
					Toast.makeText(MyExamAnswerDetail.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Restores the refresh button when the task was cancelled, since onPostExecute is skipped
		 * in that case.
		 */
		@Override
		protected void onCancelled()
		{
			if(adLoading!=null)
			{
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}
	
	/**
	 * Sends the exam and fill-in question ids to the server, shows a blocking progress dialog
	 * meanwhile, and reports the outcome both as a toast and as a timed statistics event.
	 */
	private class TxtWabookAppendFillinTask extends AsyncTask<Object,Object,TxtWabookAppendFillinResponse>
	{
		private long startTime = 0L;
		@Override
		protected void onPreExecute() 
		{
			if(!isCancelled())
			{
				// Shown indeterminate and not cancelable by the user.
				pd = ProgressDialog.show(MyExamAnswerDetail.this, null,"正在加入错题本...", true,false);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() 
				{
					@Override
					public void onCancel(DialogInterface arg0) 
					{
						TxtWabookAppendFillinTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
			// The start time is taken even when the task was cancelled early, so the reported
			// duration always has a base.
			startTime = System.currentTimeMillis();
		}

		@Override
		protected TxtWabookAppendFillinResponse doInBackground(Object... arg0) 
		{
			// Stays null if the task is cancelled or no service URL is stored, which onPostExecute
			// reports as a network error.
			TxtWabookAppendFillinResponse response = null;
			if(!isCancelled())
			{
				TxtWabookAppendFillinRequest request = new TxtWabookAppendFillinRequest();
				request.setExamUid(sExamUid);
				request.setFillinQuesUid(sFillinQuesUid);
				//初始都是原地址
				String sServiceUrl = NetworkUtil.getServiceUrl(MyExamAnswerDetail.this, request.getTransCode(),"");
				if(!sServiceUrl.equals(""))
				{
					//修改后先把返回的XML保存下来
					response = XMLHandlerUtil.getTxtWabookAppendFillin(NetworkUtil.getPostResponse(MyExamAnswerDetail.this,sServiceUrl,request.toXMLString(MyExamAnswerDetail.this)));
					//如果service_url不是空的，就需要重新请求一次
					if(response!=null && !response.getRedirectUrl().equals(""))
					{
						//修改后先把返回的XML保存下来
						sServiceUrl = response.getRedirectUrl();
						// The action passed is empty, so the redirect is stored under the
						// transaction code with an empty action, the same key it was read from.
						NetworkUtil.setServiceUrl(MyExamAnswerDetail.this, request.getTransCode(),"",sServiceUrl);
						response = XMLHandlerUtil.getTxtWabookAppendFillin(NetworkUtil.getPostResponse(MyExamAnswerDetail.this,sServiceUrl,request.toXMLString(MyExamAnswerDetail.this)));
					}
				}
			}
			return response;
		}
		
		protected void onPostExecute(TxtWabookAppendFillinResponse result)
		{
			if(!isCancelled())
			{
				// Time from onPreExecute to the result in milliseconds, sent with the statistics
				// event.
				long duration = System.currentTimeMillis() - startTime;
				if(pd!=null)
				{
					pd.dismiss();
				}
				
				// A missing response and an empty pop message are treated alike as failure; both
				// outcomes use the same event id and differ only in the label.
				if(result == null || result.getPopMessage().equals(""))
				{
					Toast.makeText(MyExamAnswerDetail.this, "网络连接异常。", Toast.LENGTH_LONG).show();
					StatService.onEventDuration(MyExamAnswerDetail.this,"txt_wabook_add_succ", "添加错题本失败", duration);
				}
				else
				{
					Toast.makeText(MyExamAnswerDetail.this, result.getPopMessage(), Toast.LENGTH_LONG).show();
					StatService.onEventDuration(MyExamAnswerDetail.this,"txt_wabook_add_succ", result.getPopMessage(), duration);
				}
			}
		}
	}
	
}
