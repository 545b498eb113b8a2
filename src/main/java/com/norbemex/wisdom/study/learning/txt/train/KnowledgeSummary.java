/*
 * Shows a list of knowledge points for one study parameter taken from the launching intent. Data
 * arrives as three kinds of CSV files (general, template attributes, template data), which are
 * located through a SQLite cache table or downloaded after a POST request. onCreate builds the
 * request and then calls showCacheContent. That method first renders any complete local copy, then
 * always starts LoadingTask, which refreshes or downloads the files in the background. Both paths
 * end in the same three load methods, which fill the title, the cache duration and the list rows
 * from shared fields.
 */
package com.norbemex.wisdom.study.learning.txt.train;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.info.TrainKnowledgeSummaryInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Registers itself as click listener for the back and refresh buttons and as item listener for the
 * list.
 */
public class KnowledgeSummary extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * True when the current files already come from the cache, or once the cache record's duration
	 * has been updated; loadGeneralInfo skips the update while it is set. doInBackground resets it
	 * on every run.
	 */
	private boolean bCacheFile;
	/**
	 * Written by the background task and read at its end to decide whether the CSV files should be
	 * parsed.
	 */
	private boolean bDownloadResult = false;
	
	/**
	 * Cache lifetime in seconds, passed to the cache table when files are recorded or re-cached.
	 */
	private int nCacheDuration;
	
	private TextView txtTitle;
	private ListView lvKnowledge;
	private ImageButton btnRefresh;
	
	private String sCommand;
	private String sAction;
	private String sParameter;
	
	/**
	 * The three paths are shared by the cache check, the downloader and the readers; the data path
	 * may hold several paths joined by "|".
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	
	/**
	 * A single request object is reused by every load and refresh, and the cache lookups use it as
	 * their key.
	 */
	private UIShowRequest request;
	private UIShowResponse response;
	
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<TrainKnowledgeSummaryInfo> dataInfoList;
	/**
	 * Backs the list adapter directly, so loadDataInfo must refill this same instance rather than
	 * replace it.
	 */
	private ArrayList<HashMap<String, Object>> knowledgeItemList;
	
	private LoadingTask loadingTask;
	
	private KnowledgeListAdapter adapterKnowledge;
	
	//刷新按钮的加载动画
	private AnimationDrawable adLoading;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Paired with the removal in finish, so every exit path unregisters the activity.
    	ActivityUtil.getInstance().addActivity(this);
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_knowledge_summary);
        
        //初始化公共控件
        findViewById(R.id.btnBack).setOnClickListener(this);
        btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        
        //获取动态内容显示控件
        lvKnowledge = (ListView)findViewById(R.id.lvKnowledge);

        //显示内容的控件
        knowledgeItemList = new ArrayList<HashMap<String, Object>>();
        adapterKnowledge = new KnowledgeListAdapter(knowledgeItemList);
        lvKnowledge.setAdapter(adapterKnowledge);
        lvKnowledge.setOnItemClickListener(this);
        
        // The command and action are fixed; only the parameter varies per launch, and a null extra
        // is passed through unchanged.
        sCommand = "ui_show";
        sAction = "txt_fillin_kbnode";
        sParameter = getIntent().getStringExtra("parameter");
        request = new UIShowRequest();
        request.setCommand(sCommand);
        request.setAction(sAction);
        request.setParameter(sParameter);

        // Runs only after the adapter is attached, because loading cached content notifies it.
        showCacheContent();
    }
    
    //检查是否有本地缓存内容，如果有直接加载，然后开启异步线程刷新数据
    private void showCacheContent()
    {
    	//检查是否有相关的缓存数据, 只从本地获取
    	if(SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false))
    	{
    		//获取缓存文件路径
    		sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
    		// Data and attribute paths are looked up separately; all three files must exist before
    		// anything is shown.
    		sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
    		sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);
    		
    		//验证本地文件是否存在
    		if(NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|")))
    		{
    			//读取文件内容
    			generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
                // Only the first path in the pipe-joined data list is read; any further files are
                // downloaded but never parsed here.
                templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
                if(sTemplateDataPath.split("\\|").length > 0){
                	dataInfoList = NorbemexFileUtil.readTrainKonwledgeSummaryInfo(sTemplateDataPath.split("\\|")[0]);
                }
                
                //加载文件内容
                loadGeneralInfo();
                // Order matters: loadGeneralInfo must run first so the cache duration is set
                // before the list is drawn.
                loadTemplateAttrInfo();
                loadDataInfo();
    		}
    	}
    	
    	//开启异步线程
    	loadingTask = new LoadingTask();
		// Started even when cached content was shown, so a stale or missing cache still gets
		// refreshed.
		loadingTask.execute();
    }
    
    //根据请求和响应内容将文件下载存储至本地
    private boolean downloadCsvFile()
    {
    	//生成随机码
    	String sUID = UUID.randomUUID().toString();
    	
    	//生成存储路径及文件名列表
        String sGeneralFileName = "general_" + sUID + ".csv";
        // One random UUID shares all file names from a single response, which keeps each download
        // set apart from earlier ones in the same directory.
        String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
        sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
        sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
        sTemplateDataPath = "";
        // Worked example: two data CSVs yield names ending "<uid>1.csv" and "<uid>2.csv" and a
        // path string of "dir/template_data_<uid>1.csv|dir/template_data_<uid>2.csv"; with none,
        // the path stays empty.
        String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
        for(int i = 0; i < response.getTemplateDataCsvList().size(); i++)
        {
        	sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
        	sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
        	if(i < response.getTemplateDataCsvList().size() - 1)
        	{
        		sTemplateDataPath += "|";
        	}
        }
        
        //执行下载，并生成缓存表记录
        boolean bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
        // Both downloads run even if the first one fails, because results are only combined at the
        // end.
        boolean bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
        boolean bTemplateDataResult = true;
        for(int i = 0; i < response.getTemplateDataCsvList().size(); i++)
        {
        	// Stops at the first failed data file; later files are not attempted.
        	if(!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i]))
        	{
        		bTemplateDataResult = false;
        		break;
        	}
        }
        
        // The cache record is written whatever the download results were, using nCacheDuration as
        // it stands at this point.
        SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
        
        // True only if the general, the attribute and every data file downloaded.
        return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
    }
    
    //加载general.csv路由文件内容
    private void loadGeneralInfo()
    {
    	// Default of 14 days, i.e. 1,209,600 seconds, used when the general file gives no
    	// duration.
    	nCacheDuration = 86400 * 14;
    	String sCacheDuration = "";
		String sDurationUnit = "";
    	// If a key appears more than once, the last value wins.
    	for(int i = 0; i < generalList.size(); i++)
		{
			GeneralCsvInfo info = generalList.get(i);
			if(info.getKey().equals("缓存时长"))
			{
				sCacheDuration = info.getValue();
			}
			else if(info.getKey().equals("时长单位"))
			{
				sDurationUnit = info.getValue();
			}
		}
    	// Re-caching is skipped when the files came from an existing cache entry or this has
    	// already run since the last reset.
    	if(!sCacheDuration.equals("") && !bCacheFile)
    	{
    		// Integer.parseInt throws on a non-numeric value, and nothing here catches it.
    		nCacheDuration = Integer.parseInt(sCacheDuration);
    		if(sDurationUnit.equals("天"))
    		{
    			// For example "3" with unit "天" becomes 3 × 86400 = 259200 seconds; any other unit
    			// keeps the raw number.
    			nCacheDuration *= 24 * 60 * 60;
    		}
    		bCacheFile = true;
    		SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
    	}
    }
    
    //加载template_attr.csv模板属性内容
    private void loadTemplateAttrInfo()
    {
    	// Only the "标题" key is used; a later match overwrites the title set by an earlier one.
    	for(int i = 0; i < templateAttrList.size(); i++)
        {
        	TemplateAttrCsvInfo info = templateAttrList.get(i);
        	if(info.getKey().equals("标题"))
        	{
        		txtTitle.setText(info.getValue());
        	}
        }
    }
    
    //加载template_data.csv内容
    private void loadDataInfo()
    {
    	// Clearing first means a refresh replaces the rows rather than appending duplicates.
    	knowledgeItemList.clear();
    	// Each row map holds the keys that getView and onItemClick read back by name.
    	for(int i = 0; i < dataInfoList.size(); i++)
        {
    		TrainKnowledgeSummaryInfo info = dataInfoList.get(i);
    		HashMap<String,Object> hmItem = new HashMap<String,Object>();
    		hmItem.put("knowledge_icon", info.getIcon());
    		hmItem.put("knowledge_title", info.getTitle());
    		hmItem.put("knowledge_star", info.getStarCnt());
    		hmItem.put("knowledge_eval", info.getNumTips());
    		hmItem.put("cmd", info.getCmd());
    		hmItem.put("action", info.getAction());
    		hmItem.put("parameter", info.getActionParameter());
    		knowledgeItemList.add(hmItem);
        }
        adapterKnowledge.notifyDataSetChanged();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Locks on the row list while a row is read for navigation.
		synchronized (knowledgeItemList)
    	{
			try
			{
				// Any error while reading the row, such as a missing key, is swallowed by the
				// empty catch, and nothing opens.
				String sCommand = knowledgeItemList.get(position).get("cmd").toString();
				// Only rows whose command is "ui_show" navigate; other rows ignore the tap.
				if(!sCommand.equals("") && sCommand.equals("ui_show"))
				{
					Intent explain = new Intent(KnowledgeSummary.this, KnowledgeExplain.class);
					explain.putExtra("cmd", sCommand);
					explain.putExtra("action", knowledgeItemList.get(position).get("action").toString());
					explain.putExtra("parameter", knowledgeItemList.get(position).get("parameter").toString());
					startActivity(explain);
				}
			}
			catch (Exception ex){}
    	}
	}
    
    @Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// Deleting the cache record first makes the next background run miss the cache and go
			// to the network.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			if(loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				// cancel(false) does not interrupt the running work, but the framework then calls
				// onCancelled instead of onPostExecute, so the old run cannot overwrite the new
				// one's UI.
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;	
		}
	}

    /**
     * Routed through the overridden finish so the activity is unregistered.
     */
    @Override
    public void onBackPressed() 
	{
		finish();
	}
    
    @Override
    protected void onDestroy()
    {
    	// Cancelling keeps onPostExecute from touching views after destruction.
    	if(loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			loadingTask.cancel(false);
		}
    	super.onDestroy();
    }
    
    /**
     * Page-start and page-end calls use the same page name so the statistics service can pair
     * them.
     */
    @Override
	protected void onResume()
	{
		StatService.onPageStart(this, "同步课堂-知识点列表");
		super.onResume();
	}
	@Override
	protected void onPause()
	{
		StatService.onPageEnd(this, "同步课堂-知识点列表");
		super.onPause();
	}
    
    @Override 
    public void finish()
    {
    	// Unregisters before the platform finish.
    	ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
    //异步线程主程序
    private class LoadingTask extends AsyncTask<Object, Object, Boolean> 
	{
 		@Override
 		protected void onPreExecute() 
 		{
 			// Swaps the refresh button for a loading animation and disables it, so it cannot be
 			// pressed twice during a load.
 			if(!isCancelled())
 			{
 				btnRefresh.setEnabled(false);
 				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				// Kept in a field so onPostExecute or onCancelled can stop it; they restore the
				// button only when this is non-null.
				adLoading = (AnimationDrawable)btnRefresh.getBackground();
				adLoading.start();
 			} 
 		}
 		@Override
 		protected Boolean doInBackground(Object...params) 
 		{
 			// Resetting here lets a fresh download re-cache with the duration from the new general
 			// file.
 			bCacheFile = false;
 			bDownloadResult = false;
 			
 			// Reapplies the original values in case the shared request was changed.
 			request.setCommand(sCommand);
 			request.setAction(sAction);
 			request.setParameter(sParameter);
 			
 			//检查是否有相关的缓存数据, 如果没有就从网络加载
 			if(!SQLiteDBUtil.getInstance(KnowledgeSummary.this).requestAlreadyCache(request, false, true))
 			{
 				//生成请求地址并发送请求，获取响应结果
 		        String sResponse = "";
 		        // An empty service URL skips the request, leaving an empty response that parses to
 		        // no usable result.
 		        String sServiceUrl = NetworkUtil.getServiceUrl(KnowledgeSummary.this, request.getTransCode(), request.getAction());
 		        if(!sServiceUrl.equals(""))
 		        {
 		        	sResponse = NetworkUtil.getPostResponse(KnowledgeSummary.this, sServiceUrl, request.toXMLString(KnowledgeSummary.this));
 		            BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
 		            // If the server answers with a redirect URL, it is stored for this transaction
 		            // code and action, and the request is sent once more to it.
 		            if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
 		            {
 		            	sServiceUrl = baseRresponse.getRedirectUrl();
 		            	NetworkUtil.setServiceUrl(KnowledgeSummary.this, request.getTransCode(), request.getAction(), sServiceUrl);
 		            	sResponse = NetworkUtil.getPostResponse(KnowledgeSummary.this, sServiceUrl, request.toXMLString(KnowledgeSummary.this));
 		            }
 		        }
 		        
 		        // Checked after the network calls so a cancelled run does not download files.
 		        if(isCancelled())
                 {
                 	return false;
                 }
 		        
 		        //下载CSV文件并存至本地
 		        response = XMLHandlerUtil.getUIShowResponse(sResponse);
 		        // An empty general CSV address means nothing is downloaded and the result stays
 		        // false.
 		        if(response != null && !response.getGeneralCsv().equals(""))
 		        {
 		        	bDownloadResult = downloadCsvFile();
 		        }
 			}
 			else
 			{
 				if(isCancelled())
                 {
                 	return false;
                 }
 				
 				//获取缓存文件路径
        		sGeneralPath = SQLiteDBUtil.getInstance(KnowledgeSummary.this).getGeneralPath(request);
        		// The cached record exists, but its files may have been deleted, so their presence
        		// is checked before they are reused.
        		sTemplateAttrPath = SQLiteDBUtil.getInstance(KnowledgeSummary.this).getTemplateAttrPath(request);
        		sTemplateDataPath = SQLiteDBUtil.getInstance(KnowledgeSummary.this).getTemplateDataPath(request);
        		
 				//验证本地文件是否存在，如果存在，则直接从本地读取，不存在则从网络下载
 				if(NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|")))
 				{
 					// Marking the files as cached stops loadGeneralInfo from re-caching an entry
 					// that already exists.
 					bDownloadResult = true;
 					bCacheFile = true;
 				}
 				else
 				{
 					//删除缓存表中无效的缓存记录，重新缓存数据
 					SQLiteDBUtil.getInstance(KnowledgeSummary.this).delRequestCache(request);
 					
 					//生成请求地址并发送请求，获取响应结果
 			        String sResponse = "";
 			        // Repeats the network branch above after dropping the record that points at
 			        // missing files.
 			        String sServiceUrl = NetworkUtil.getServiceUrl(KnowledgeSummary.this, request.getTransCode(), request.getAction());
 			        if(!sServiceUrl.equals(""))
 			        {
 			        	sResponse = NetworkUtil.getPostResponse(KnowledgeSummary.this, sServiceUrl, request.toXMLString(KnowledgeSummary.this));
 			            BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
 			            if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
 			            {
 			            	sServiceUrl = baseRresponse.getRedirectUrl();
 			            	NetworkUtil.setServiceUrl(KnowledgeSummary.this, request.getTransCode(), request.getAction(), sServiceUrl);
 			            	sResponse = NetworkUtil.getPostResponse(KnowledgeSummary.this, sServiceUrl, request.toXMLString(KnowledgeSummary.this));
 			            }
 			        }
 			        
 			        if(isCancelled())
                     {
                     	return false;
                     }
 			        
 			        //下载CSV文件并存至本地
 			        response = XMLHandlerUtil.getUIShowResponse(sResponse);
 			        if(response != null && !response.getGeneralCsv().equals(""))
 			        {
 			        	bDownloadResult = downloadCsvFile();
 			        }
 				}
 			}
 			
 			// A final check keeps a cancelled run from parsing files.
 			if(isCancelled())
            {
            	return false;
            }
 			
 			//获取文件内容
 			if(bDownloadResult)
 			{
 				// Parsing happens here on the background thread; the UI thread later only reads
 				// these lists.
 				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
 				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
 				// The first data path is used even when it is an empty string after a failed or
 				// empty download.
 				if(sTemplateDataPath.split("\\|").length > 0){
 					dataInfoList = NorbemexFileUtil.readTrainKonwledgeSummaryInfo(sTemplateDataPath.split("\\|")[0]);
 				}
 			}
 			
 			// False here makes onPostExecute show the failure toast and keep the current rows.
 			return bDownloadResult;
 		}
 		@Override
 		protected void onPostExecute(Boolean result) 
 		{
 			// A server pop-up message is shown whenever present, on success as well as on failure.
 			if(!isCancelled())
 			{
 				//显示服务器端错误提示消息
		        if(response != null && !response.getPopMsg().equals(""))
		        {
		        	Toast.makeText(KnowledgeSummary.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
		        }
		        
	            //关闭数据加载项
	            if(adLoading != null){
	            	// Restores the normal refresh icon and re-enables the button before the
	            	// content is reloaded.
	            	adLoading.stop();
	    			adLoading = null;
	    			btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
	    			btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
	    			btnRefresh.setEnabled(true);
	    		}
			
 				// Same load order as showCacheContent: duration, then title, then rows.
 				if(result)
 				{
 					loadGeneralInfo();
 					loadTemplateAttrInfo();
 					loadDataInfo();
 				}
 				else
	            {
	            	Toast.makeText(KnowledgeSummary.this, "加载失败", Toast.LENGTH_SHORT).show();
	            }
 			}
 		}
 		/**
 		 * Runs instead of onPostExecute after cancel, so the button must be restored here too.
 		 */
 		@Override
 		protected void onCancelled()
 		{
 			//关闭数据加载相关项
			if(adLoading != null){
				// Without this the button would stay disabled and animating after a refresh or
				// exit cancels a run.
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
 		}
 	}
	
	/**
	 * Shares the row list owned by the activity, so notifyDataSetChanged sees changes made in
	 * loadDataInfo.
	 */
	private class KnowledgeListAdapter extends BaseAdapter implements ImageDownloader.OnDownloadCompleteListener
    {
    	private LayoutInflater mInflater;
    	private ArrayList<HashMap<String, Object>> mItemList;
    	private ImageDownloader imageDownloader;
    	
    	public KnowledgeListAdapter(ArrayList<HashMap<String, Object>> itemList)
    	{
    		mItemList = itemList;
    		mInflater = LayoutInflater.from(KnowledgeSummary.this);
    		// Completed image downloads come back through onDownloadComplete, which finds the
    		// target row by its URL tag.
    		imageDownloader = new ImageDownloader(KnowledgeSummary.this);
    		imageDownloader.setOnDownloadCompleteListener(this);
    	}
    	
    	@Override
		public int getCount() 
		{
			return mItemList.size();
		}
		@Override
		public Object getItem(int position) 
		{
			return mItemList.get(position);
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		/**
		 * Recycles row views through ViewHolder tags so findViewById runs only when a row is first
		 * inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder vh;
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.train_konwledge_listview_item, parent, false);
				vh = new ViewHolder();
				vh.imgItemIcon = (ImageView) convertView.findViewById(R.id.imgItemIcon);
				vh.txtItemTitle = (TextView) convertView.findViewById(R.id.txtItemTitle);
				vh.rbItemEval = (RatingBar) convertView.findViewById(R.id.rbItemEval);
				vh.txtItemEval = (TextView) convertView.findViewById(R.id.txtItemEval);
				vh.imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
				convertView.setTag(vh);
			} 
			else
			{
				vh = (ViewHolder) convertView.getTag();
			}

			String sUrl = (String)mItemList.get(position).get("knowledge_icon");
			// A missing icon key would throw here, since the cast value is read without a null
			// check.
			if(!sUrl.equals(""))
			{
				// Tagging the image with its URL lets a later download find this view; a recycled
				// row gets a new tag, so a late result for an old URL finds no view.
				vh.imgItemIcon.setTag(sUrl);
	        	Drawable drawable = imageDownloader.getImageDrawable(sUrl);
	        	vh.imgItemIcon.setImageDrawable(drawable);
			}
			else
			{
				// Clearing the tag keeps a recycled row from matching a pending download for a URL
				// it no longer shows.
				vh.imgItemIcon.setTag(null);
				vh.imgItemIcon.setImageResource(R.drawable.train_default_icon);
			}
			
			String txtItemTitle = mItemList.get(position).get("knowledge_title").toString();
			vh.txtItemTitle.setText(Html.fromHtml(txtItemTitle));
			
			// The star count is parsed from its string form, so a non-numeric value throws.
			int nRating = Integer.valueOf(mItemList.get(position).get("knowledge_star").toString());
			vh.rbItemEval.setRating(nRating);
			
			String txtItemEval = mItemList.get(position).get("knowledge_eval").toString();
			vh.txtItemEval.setText(Html.fromHtml(txtItemEval));
			
			// The arrow only marks rows that carry a command; onItemClick further limits
			// navigation to "ui_show".
			if (!mItemList.get(position).get("cmd").toString().equals(""))
			{
				vh.imgArrow.setVisibility(View.VISIBLE);
			}
			else 
			{
				vh.imgArrow.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		@Override
        public void onDownloadComplete(String url, Drawable drawable) 
        {
			// If the row has been scrolled away or re-tagged, no view matches and the image is
			// dropped.
			ImageView imageView = (ImageView) lvKnowledge.findViewWithTag(url);
			if (imageView != null) 
			{
				imageView.setImageDrawable(drawable);
			}
        }
		
		/**
		 * Caches a row's child views and is stored as the row view's tag.
		 */
		private class ViewHolder 
    	{
    		private ImageView imgItemIcon;
    		private TextView txtItemTitle;
    		private RatingBar rbItemEval;
    		private TextView txtItemEval;
    		private ImageView imgArrow;
    	}
    }
}
