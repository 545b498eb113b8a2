/*
 * Shows one forum thread as a list of posts, filling it from the local SQLite cache first and from
 * the server on refresh or when the list is pulled at its foot. A LoadDetailTask posts an XML
 * request, downloads the CSV files the response points to and parses them into post and image
 * rows. Its onPostExecute then stores these rows with a cache expiry, rereads the whole thread
 * from the database and rebuilds the list through updateShowUI. Fields are shared between the UI
 * thread and the task, and each new load cancels a running task first. The paging parameter for
 * the next load is kept in shared preferences under the subject id plus "_before_parameter".
 */
package com.norbemex.wisdom.study.jxt.bbs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.main.LoginActivity;
import com.norbemex.wisdom.study.message.info.BBSSubjectDetailInfo;
import com.norbemex.wisdom.study.message.info.BBSSubjectImageInfo;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.util.ATHtmlRegular;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.NorbemexListView;
import com.norbemex.wisdom.study.widget.NorbemexListViewAdapter;
import com.norbemex.wisdom.study.widget.NorbemexScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Serves as click listener for its three buttons and as refresh listener of its scroll view; only
 * the foot refresh does anything, since head refresh is disabled in onCreate.
 */
public class BBSSubjectDetail extends Activity implements View.OnClickListener, NorbemexScrollView.OnRefreshListener 
{
    /**
     * True when the last task went to the server; false when it only showed cached rows, which
     * makes onPostExecute skip storing and just redraw.
     */
    private boolean bRequest;
    /**
     * True when the thread already had posts before a load started; a successful load then counts
     * as fetching more, so it scrolls to the bottom and toasts the count.
     */
    private boolean bHasRecord;
    /**
     * One-shot flag, set in onCreate when cached rows exist; the first task consumes it and
     * returns without a network request.
     */
    private boolean bCache;
    private boolean bDownloadResult;
    /**
     * Seconds that loaded rows stay cached, used for the database cache time and the adapter's
     * expiry time; it stays 0 until loadGeneralInfo runs.
     */
    private int nCacheDuration;
    /**
     * Number of posts parsed from the last download, shown in the success toast.
     */
    private int nNewRecord;
    private UIShowRequest request;
    private UIShowResponse response;
    private ArrayList<GeneralCsvInfo> generalList;
    private ArrayList<TemplateAttrCsvInfo> templateAttrList;
    private ArrayList<BBSSubjectDetailInfo> infoList;
    private ArrayList<BBSSubjectImageInfo> imageList;
    private ArrayList<HashMap<String,Object>> detailItemList;
    private NorbemexListViewAdapter adapterDetail;
    private ImageButton btnBack;
    private ImageButton btnRefresh;
    private Button btnReply;
    private NorbemexScrollView svDetail;
    private NorbemexListView lvDetail;
    private LoadDetailTask task;
    private AnimationDrawable adLoading;
    private String sBlockId;
    private String sSubjectId;
    private String sCommand;
    private String sAction;
    private String sParameter;
    /**
     * Paging parameter for the next foot refresh, read from and written to shared preferences
     * under the subject id plus "_before_parameter".
     */
    private String sBeforeParameter;
    private String sGeneralPath = "";
    private String sTemplateAttrPath = "";
    // Paths of the downloaded template data files, joined with '|'
    private String sTemplateDataPath = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Registered with ActivityUtil here and removed again in finish, so the two calls must
    	// stay paired.
    	ActivityUtil.getInstance().addActivity(this);
    	super.onCreate(savedInstanceState);    	
        setContentView(R.layout.bbs_subject_detail);
        
        this.sBlockId = this.getIntent().getStringExtra("block_id");
        this.sSubjectId = this.getIntent().getStringExtra("subject_id");
        this.sCommand = this.getIntent().getStringExtra("cmd");
        this.sAction = this.getIntent().getStringExtra("action");
        this.sParameter = this.getIntent().getStringExtra("parameter");
        // Built from the intent extras; the parameter is overwritten with sParameter before each
        // server request.
        this.request = new UIShowRequest();
        this.request.setCommand(this.sCommand);
        this.request.setAction(this.sAction);
        this.request.setParameter(this.sParameter);
        
        this.btnBack = (ImageButton) this.findViewById(R.id.btnBack);
        this.btnBack.setOnClickListener(this);
        this.btnRefresh = (ImageButton) this.findViewById(R.id.btnRefresh);
        this.btnRefresh.setOnClickListener(this);
        this.btnReply = (Button) this.findViewById(R.id.btnReply);
        this.btnReply.setOnClickListener(this);
        this.svDetail = (NorbemexScrollView) this.findViewById(R.id.svDetail);
        this.svDetail.setOnRefreshListener(this);
        this.svDetail.setHeadRefreshEnable(false);
        
        // The list view is built in code and placed inside the scroll view with WRAP_CONTENT
        // height.
        this.lvDetail = new NorbemexListView(this);
        this.lvDetail.setStyle(NorbemexEnumUtil.ListViewStyle.ForumDetail);
        this.lvDetail.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        this.svDetail.addView(this.lvDetail);
        this.detailItemList = new ArrayList<HashMap<String,Object>>();
        this.sBeforeParameter = SharedPreferencesUtil.getString(this,
        		this.sSubjectId + "_before_parameter", "");
        
        // Cached rows decide the first load: a nonempty list sets bCache so the task below only
        // displays them, while an empty one makes the task fetch from the server.
        this.infoList = SQLiteDBUtil.getInstance(this).getBBSSubjectDetailInfoList(this.sSubjectId);
        if(this.infoList.size() > 0)
        {
        	this.bHasRecord = true;
        	this.bCache = true;
        }
        else
        {
        	this.bHasRecord = false;
        }
        
        this.task = new LoadDetailTask();
        this.task.execute();
    }
    
    /**
     * Rebuilds detailItemList from infoList, one map per post, and hands it to the adapter. It
     * touches the adapter, so it must run on the UI thread; both callers are in onPostExecute.
     */
    private void updateShowUI()
    {    	
        this.detailItemList.clear();
        for(int i = 0; i < this.infoList.size(); i++)
        {
        	BBSSubjectDetailInfo info = this.infoList.get(i);
        	HashMap<String,Object> hmItem = new HashMap<String,Object>();
        	// The icon key holds either the author icon string or, when that is empty, the default
        	// head drawable, so the adapter receives two value types under one key.
        	if(!info.getAuthorIcon().equals(""))
        	{
        		hmItem.put("icon", info.getAuthorIcon());
        	}
        	else
        	{
        		hmItem.put("icon", this.getResources().getDrawable(
        				R.drawable.default_head_icon));
        	}
        	hmItem.put("name", info.getAuthorName());
        	// Only the first row in the list gets the thread title, marked bold.
        	if(i == 0)
        	{
        		hmItem.put("text", info.getTitle());
        		hmItem.put("text_bold", true);
        	}
        	ATHtmlRegular regular = new ATHtmlRegular();
        	String sDetailContent = regular.doRegulate(info.getContent());
        	hmItem.put("value1", sDetailContent);
        	// Images are read from the database for each post, matched by subject id and publish
        	// order; the key is left out when there are none.
        	ArrayList<BBSSubjectImageInfo> imageList = SQLiteDBUtil.getInstance(this)
        			.getBBSSubjectImageInfoList(this.sSubjectId, info.getPublishOrder());
        	if(imageList.size() > 0)
        	{
        		hmItem.put("small_image_list", imageList);
        	}
        	hmItem.put("value2", info.getPublishTime());
        	// Publish orders 0, 1 and 2 get fixed labels; any other order n becomes n with the
        	// floor suffix, so order 5 gives "5楼".
        	switch(info.getPublishOrder())
        	{
        		case 0:
        			hmItem.put("value3", "楼主");
        			break;
        		case 1:
        			hmItem.put("value3", "沙发");        			
        			break;
        		case 2:
        			hmItem.put("value3", "板凳");        			
        			break;
        		default:
        			hmItem.put("value3", info.getPublishOrder() + "楼");
        			break;
        	}   	
            this.detailItemList.add(hmItem);
        }
        // The adapter is created once; later calls reuse it and pass a fresh expiry of now plus
        // nCacheDuration seconds.
        if(this.adapterDetail == null)
        {
            this.adapterDetail = new NorbemexListViewAdapter(this,this.lvDetail,this.detailItemList,
            		DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), this.nCacheDuration));
            this.lvDetail.setAdapter(this.adapterDetail);
        }
        else
        {
            this.adapterDetail.notifyDataSetChanged(DateTimeUtil.addSeconds(
            		DateTimeUtil.getNowTime(), this.nCacheDuration));
        }
    }
    
    /**
     * Runs on the task's worker thread. All files of one load share a random UUID in their names
     * and go into the UI-show CSV cache folder; the request is logged in the database, and true
     * comes back only if every download succeeded.
     */
    private boolean downloadCsvFile()
    {
        String sUID = UUID.randomUUID().toString();
        String sGeneralFileName = "general_" + sUID + ".csv";
        String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
        this.sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
        this.sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
        this.sTemplateDataPath = "";
        // Template data files are numbered from 1 right after the UUID; with two files the joined
        // path is <cache>template_data_<uuid>1.csv|<cache>template_data_<uuid>2.csv, with no
        // separator after the last.
        String[] sTemplateDataFileNames = new String[this.response.getTemplateDataCsvList().size()];
        
        for(int i = 0; i < this.response.getTemplateDataCsvList().size(); i++)
        {
            sTemplateDataFileNames[i] = "template_data_" + sUID + (i+1) + ".csv";
            this.sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
        	if(i < this.response.getTemplateDataCsvList().size()-1)
        	{
        		this.sTemplateDataPath += "|";
        	}
        }       

        boolean bGeneralResult = NetworkUtil.downloadFile(this, this.response.getGeneralCsv(),
                ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
        boolean bTemplateAttrResult = NetworkUtil.downloadFile(this, this.response.getTemplateAttrCsv(),
                ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
        // Starts true so a response without template data files does not fail; the loop stops at
        // the first failed download.
        boolean bTemplateDataResult = true;
    	for(int i = 0; i < this.response.getTemplateDataCsvList().size(); i++)
        {
        	bTemplateDataResult = NetworkUtil.downloadFile(this, (String) this.response.getTemplateDataCsvList().get(i),
        	        ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i]);
        	if(!bTemplateDataResult)
        	{
        		break;
        	}
        }
        
        // The request and all paths are recorded even when a download failed.
        SQLiteDBUtil.getInstance(this).addRequestTemp(sUID,this.request,this.sGeneralPath,
        		this.sTemplateAttrPath,this.sTemplateDataPath,DateTimeUtil.getNowTime(),0);
        
        return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
    }
    
    /**
     * Reads the cache time from the general CSV rows, defaulting to 14 days, 1209600 seconds. A
     * value with the day unit is multiplied by 86400, so 3 gives 259200; with any other unit the
     * number is taken as seconds. When a key repeats, the last row wins.
     */
    private void loadGeneralInfo()
    {
        this.nCacheDuration = 3600 * 24 * 14;
        String sCacheDuration = "";
        String sDurationUnit = "";
        for(int i = 0; i < this.generalList.size(); i++)
        {
        	GeneralCsvInfo info = this.generalList.get(i);
        	if(info.getKey().equals("缓存时长"))
        	{
        		sCacheDuration = info.getValue();
        	}
        	else if(info.getKey().equals("时长单位"))
        	{
        		sDurationUnit = info.getValue();
        	}       	
        }
        if(!sCacheDuration.equals(""))
        {
        	this.nCacheDuration = Integer.parseInt(sCacheDuration);
        	if(sDurationUnit.equals("天"))
        	{
        		this.nCacheDuration = this.nCacheDuration * 24 * 60 * 60;
        	}
        }        
    }
    
    /**
     * May replace sSubjectId with the server's value and saves the next paging parameter. The
     * preference key uses sSubjectId as it stands when that row is reached, so a subject_id row
     * listed after it does not change where the parameter is stored.
     */
    private void loadTemplateAttrInfo()
    {
        for(int i = 0; i < this.templateAttrList.size(); i++)
        {
        	TemplateAttrCsvInfo info = this.templateAttrList.get(i);
        	if(info.getKey().equals("subject_id"))
        	{
        		this.sSubjectId = info.getValue();
        	}
        	else if(info.getKey().equals("drag_before_action_parameter"))
        	{
        		this.sBeforeParameter = info.getValue();
        		SharedPreferencesUtil.putString(this, this.sSubjectId + "_before_parameter", 
        				this.sBeforeParameter);
        	}
        }
    }
    
    /**
     * Stores freshly parsed rows. All rows already cached for the subject first get the new cache
     * time, then each new post and image is stamped with block id, subject id and times and
     * inserted. nNewRecord is taken before the reload, so it counts only the downloaded posts.
     */
    private void loadBBSSubjectDetailInfo()
    {
    	String sCreateTime = DateTimeUtil.getNowTime();
    	String sCacheTime = DateTimeUtil.addSeconds(sCreateTime, this.nCacheDuration);
    	SQLiteDBUtil.getInstance(this).updateBBSSubjectDetailCacheTime(this.sSubjectId, sCacheTime);
        this.nNewRecord = this.infoList.size();
        for(int i = 0; i < this.infoList.size(); i++)
        {
        	BBSSubjectDetailInfo info = this.infoList.get(i);
        	info.setBlockId(this.sBlockId);
        	info.setSubjectId(this.sSubjectId);
        	info.setCreateTime(sCreateTime);
        	info.setCacheTime(sCacheTime);
        	SQLiteDBUtil.getInstance(this).addBBSSubjectDetail(info);
        }
        for(int i = 0; i < this.imageList.size(); i++)
        {
        	BBSSubjectImageInfo info = this.imageList.get(i);
        	info.setBlockId(this.sBlockId);
        	info.setSubjectId(this.sSubjectId);
        	SQLiteDBUtil.getInstance(this).addBBSSubjectImage(info);
        }
        // Reloads from the database, so infoList ends up holding cached and new posts together,
        // not just the download.
        this.infoList = SQLiteDBUtil.getInstance(this).getBBSSubjectDetailInfoList(this.sSubjectId);
    }
	
	@Override
	public void onClick(View v) 
	{
        switch(v.getId())
        {
        case R.id.btnBack:
        	this.finish();
        	break;
        // Full reload: the stored paging parameter and cached posts are dropped, the intent's
        // original parameter is restored and bHasRecord is cleared, so the next success is handled
        // as a first load.
        case R.id.btnRefresh:
        	SharedPreferencesUtil.putString(this, this.sSubjectId + "_before_parameter", "");
            SQLiteDBUtil.getInstance(this).delBBSSubjectDetail(this.sSubjectId);
			this.sParameter = this.getIntent().getStringExtra("parameter");
	    	this.bHasRecord = false;
	    	this.infoList.clear();
	        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute for the old
	        // task.
	        if(this.task != null && this.task.getStatus() == AsyncTask.Status.RUNNING)
            {
            	this.task.cancel(true);
            }
			this.btnRefresh.setEnabled(false);
			// The button background becomes an animation resource that is cast to
			// AnimationDrawable; onPostExecute or onCancelled stops it and restores the button
			// whenever adLoading is not null.
			this.btnRefresh.setBackgroundDrawable(this.getResources().getDrawable(R.anim.small_load_anim));
			this.btnRefresh.setImageDrawable(null);
			this.adLoading = (AnimationDrawable)this.btnRefresh.getBackground();
			this.adLoading.start();
        	this.task = new LoadDetailTask();
        	this.task.execute();
        	break;
        case R.id.btnReply:
        	// Login state comes from the USER_HAS_LOGIN preference. Request code 0 means reply and
        	// 1 means login; after a successful login onActivityResult opens the reply screen.
        	if(SharedPreferencesUtil.getBoolean(this, "USER_HAS_LOGIN", false))
        	{
        		Intent reply = new Intent(this, BBSSubjectReply.class);
        		reply.putExtra("subject_id", this.sSubjectId);
        		this.startActivityForResult(reply, 0);
        	}
        	else
        	{
        		Toast.makeText(this, "您还未登录，请先登录", Toast.LENGTH_LONG).show();
        		Intent loginIntent = new Intent(this,LoginActivity.class);
        		this.startActivityForResult(loginIntent, 1);
        	}
        	break;
        default:
        	break;
        }
	}
    
	@Override
	public void onHeadRefreshing(NorbemexScrollView scrollView)
	{
	}

	/**
	 * Loads the next page by making the paging parameter saved from the last response the request
	 * parameter. Without a network the foot refresh is finished as failed and no task starts.
	 */
	@Override
	public void onFootRefreshing(NorbemexScrollView scrollView)
	{	
		// Compares the device's network description with the not-connected text.
		if(!DeviceUtil.getConnectNetwork(this).equals("未连接网络"))
		{
			this.sParameter = this.sBeforeParameter;			
            if(this.task != null && this.task.getStatus() == AsyncTask.Status.RUNNING)
            {
            	this.task.cancel(true);
            }
        	this.task = new LoadDetailTask();
        	this.task.execute();
		}
		else
		{
			this.svDetail.footRefreshFinish(false);
			Toast.makeText(this, "当前未连接网络，无法加载记录！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// After a posted reply the cached thread is dropped and sBeforeParameter is set to the
		// intent parameter; since onFootRefreshing copies sBeforeParameter into sParameter, a foot
		// refresh started here requests the thread from its start.
		if(requestCode == 0 && resultCode == Activity.RESULT_OK)
		{
			SQLiteDBUtil.getInstance(this).delBBSSubjectDetail(this.sSubjectId);
			SharedPreferencesUtil.putString(this, this.sSubjectId + "_before_parameter", "");
			this.sParameter = this.getIntent().getStringExtra("parameter");
			this.sBeforeParameter = this.sParameter;
			this.bHasRecord = false;
			this.infoList.clear();
			this.detailItemList.clear();
			this.svDetail.footRefreshing();
		}
		// Login succeeded, so the reply screen opens with the same request code 0 as a direct
		// reply.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK)
		{
			Intent reply = new Intent(this, BBSSubjectReply.class);
			reply.putExtra("subject_id", this.sSubjectId);
			this.startActivityForResult(reply, 0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    protected void onDestroy()
    {
        // A running load is cancelled so its onPostExecute does not touch the views of a destroyed
        // activity.
        if(this.task != null && this.task.getStatus() == AsyncTask.Status.RUNNING)
        {
        	this.task.cancel(true);
        }
        super.onDestroy();
    }
    
	/**
	 * Page start and end statistics use the same page name, so the two strings must match.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		StatService.onPageStart(this, "论坛-帖子详情");
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		StatService.onPageEnd(this, "论坛-帖子详情");
	}
	
    @Override
    public void finish() 
    {
    	// Removes the registration made in onCreate.
    	ActivityUtil.getInstance().delActivity(this);
    	super.finish();
    }

    /**
     * Background load shared by startup, refresh, foot refresh and the reload after a reply.
     * doInBackground writes response, generalList, templateAttrList, infoList and imageList on the
     * worker thread, and onPostExecute reads them on the UI thread.
     */
    private class LoadDetailTask extends AsyncTask<Object,Object,Boolean>
    {
        @Override
        protected Boolean doInBackground(Object... params) 
        {
			// Cached first run: bCache is consumed here so every later task goes to the server.
			if(bCache)
			{				
				bCache = false;				
				bRequest = false;
				return true;
			}			
	    	bRequest = true;
	    	request.setParameter(sParameter);
            // isCancelled is checked before the request, after it and after the downloads, so a
            // cancelled task stops early and returns false.
            if(this.isCancelled())  
            {
            	return false;  	
            }
            String sServiceUrl = NetworkUtil.getServiceUrl(BBSSubjectDetail.this, request.getTransCode(),"");            
	    	String sResponse="";
            // An empty service URL skips the request and leaves sResponse empty.
            if(!sServiceUrl.equals(""))
            {
                sResponse = NetworkUtil.getPostResponse(BBSSubjectDetail.this, sServiceUrl, 
    	                request.toXMLString(BBSSubjectDetail.this));
    	        BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
    	        // If the server answers with a redirect URL, that URL is saved for this
    	        // transaction code and the same request is posted to it once more.
    	        if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
    	        {
    	            sServiceUrl = baseRresponse.getRedirectUrl();
    	            NetworkUtil.setServiceUrl(BBSSubjectDetail.this, request.getTransCode(),"",sServiceUrl);
    	            sResponse = NetworkUtil.getPostResponse(BBSSubjectDetail.this, sServiceUrl, 
    	                request.toXMLString(BBSSubjectDetail.this));
    	        }
            }               
	        if(this.isCancelled())  
	        {
	        	return false;  	
	        }
	        response = XMLHandlerUtil.getUIShowResponse(sResponse);
            // bDownloadResult is a field and is reset here, so a response that is null or has an
            // empty general CSV counts as a failed load.
            bDownloadResult = false;
            if(response != null && !response.getGeneralCsv().equals(""))
            {
                bDownloadResult = downloadCsvFile();
            }
            if(this.isCancelled())  
            {
            	return false;  	
            }
            if(bDownloadResult)
            {
                // The first '|'-separated path holds the post rows and the second the image rows,
                // in the order downloadCsvFile wrote them.
                generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
                templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
                infoList = NorbemexFileUtil.readBBSSubjectDetailDataCsvInfo(
                		sTemplateDataPath.split("\\|")[0]);
                imageList = NorbemexFileUtil.readBBSSubjectImageDataCsvInfo(
                		sTemplateDataPath.split("\\|")[1]);
            }
            return bDownloadResult;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
        	// Skipped for cancelled tasks; the server's pop message is shown whether or not the
        	// load worked.
        	if(!this.isCancelled())
        	{
        		if(response != null && !response.getPopMsg().equals(""))
        		{
        			Toast.makeText(BBSSubjectDetail.this, response.getPopMsg(), 
				           Toast.LENGTH_SHORT).show();
        		}
	        	// A cached run only redraws; storing rows and restoring the refresh button are for
	        	// server loads.
	        	if(!bRequest)
	        	{
	        		updateShowUI();
	        	}
	        	else
	        	{
	        		if(adLoading != null)
	        		{
	        			adLoading.stop();
	        			adLoading = null;
						btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
						btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
						btnRefresh.setEnabled(true);
	        		}
	        		if(result)
	        		{
	        			loadGeneralInfo();
	        			loadTemplateAttrInfo();
	        			loadBBSSubjectDetailInfo();
	                    updateShowUI();
	        			// bHasRecord still reflects the state before this load, so only loads that
	        			// add to existing posts scroll to the end and report the count; the scroll
	        			// is posted to the view's queue rather than run at once.
	        			if(bHasRecord)
	        	    	{
	        				svDetail.post(new Runnable() 
	        			    {
	        		            @Override
	        		            public void run() 
	        		            {
	        		            	svDetail.fullScroll(View.FOCUS_DOWN);
	        		            }
	        			    });
	        	    	}
	        			svDetail.footRefreshFinish(true);
	        			if(bHasRecord)
	        			{
	        				Toast.makeText(BBSSubjectDetail.this, "加载" + nNewRecord + "条记录！", 
	        						Toast.LENGTH_SHORT).show();
	        			}
	        		}
	        		else
	        		{
	        			svDetail.footRefreshFinish(false);
	        			if(bHasRecord)
	        			{
	        				Toast.makeText(BBSSubjectDetail.this, "加载记录失败！", Toast.LENGTH_SHORT).show();
	        			}
	        			else
	        			{
	        				Toast.makeText(BBSSubjectDetail.this, "加载详情失败！", Toast.LENGTH_SHORT).show();
	        			}
	        		}
	        		// Set only here, after the toasts, so the first successful load is not
	        		// reported as new records.
	        		if(!bHasRecord && infoList.size() > 0)
	        		{
	        			bHasRecord = true;
	        		}
	        	}
        	}
        }
        
        /**
         * Runs instead of onPostExecute after cancel; restores the refresh button if its animation
         * is running but leaves the foot refresh unfinished.
         */
        @Override
        protected void onCancelled()
        {
        	if(adLoading != null)
    		{
    			adLoading.stop();
    			adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
        }
    }
}
