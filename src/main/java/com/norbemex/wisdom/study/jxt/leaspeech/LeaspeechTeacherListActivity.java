/*
 * Shows a selectable list of teachers built from server-supplied CSV files, and returns the tapped
 * teacher to the caller. onCreate builds a fixed UIShowRequest. showCacheContent first fills the
 * list from any cached CSV files found through SQLiteDBUtil, then starts LoadingTask. That task
 * fetches or reuses the CSV files off the main thread and, on success, refills the title and list
 * through loadGeneralInfo, loadTemplateAttrInfo and loadDataInfo. The path fields, parsed lists
 * and response are shared between the activity and the task: the background step writes them and
 * onPostExecute reads them. The refresh button drops the cache entry and starts a fresh task.
 */
package com.norbemex.wisdom.study.jxt.leaspeech;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.LeaspeechTeacherListInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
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

public class LeaspeechTeacherListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageButton btnRefresh;
	private TextView txtTitle;
	private ListView lvTeacherList;
	/**
	 * Animation shown on the refresh button while a load runs; it is null when no animation is
	 * active, which is how onPostExecute and onCancelled know whether to restore the button.
	 */
	private AnimationDrawable adLoading;
	
	/**
	 * Built once in onCreate; its command, action and parameter are also the key SQLiteDBUtil uses
	 * to find, store and delete the cached CSV paths.
	 */
	private UIShowRequest request;
	/**
	 * Last parsed server reply; it stays null until a network fetch runs, so a load served from
	 * cache shows no pop-up message.
	 */
	private UIShowResponse response;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<LeaspeechTeacherListInfo> dataInfoList;
	/**
	 * Row maps backing the adapter, keyed by icon, title, sub_title, teacher_uid and select; the
	 * adapter holds this same list object, so it is cleared and refilled in place, not replaced.
	 */
	private ArrayList<HashMap<String, Object>> teacherList;
	private ListAdapter adapterTeacherList;
	
	/**
	 * Cache lifetime in seconds written by loadGeneralInfo; downloadCsvFile stores whatever value
	 * it holds at that moment, which is 0 if no general CSV has been loaded yet.
	 */
	private int nCacheDuration;
	/**
	 * Set once the cache lifetime has been registered for the current data, so loadGeneralInfo
	 * calls cacheRequestTemp at most once per load; doInBackground resets it at the start of each
	 * load.
	 */
	private boolean bCacheFile;
	private LoadingTask loadingTask;
	private boolean bDownloadResult = false;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * One or more data CSV paths joined by "|"; only the first path is ever parsed into
	 * dataInfoList.
	 */
	private String sTemplateDataPath = "";
	
	private String sCommand = "";
	private String sAction = "";
	private String sParameter = "";
	/**
	 * Uid of the teacher already chosen, passed in by the caller; the matching row is drawn as
	 * selected.
	 */
	private String sTeacherUid = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Registers with ActivityUtil; finish removes it again, so every exit path goes through
		// the overridden finish.
		ActivityUtil.getInstance().addActivity(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaspeech_teacher_list_activity);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		lvTeacherList = (ListView) findViewById(R.id.listTeacherList);
		
		teacherList = new ArrayList<HashMap<String, Object>>();
		adapterTeacherList = new ListAdapter(teacherList);
		lvTeacherList.setAdapter(adapterTeacherList);
		lvTeacherList.setOnItemClickListener(this);
		
		// May be null if the caller sent no extra; then no row matches and none is marked
		// selected.
		sTeacherUid = getIntent().getStringExtra("teacher_uid");
		
		sCommand = "ui_show";
		sAction = "teacher_list_of_class";
		
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		
		// Called last because it needs the request and the adapter set up above.
		showCacheContent();
	}
	
	/**
	 * 显示缓存内容
	 */
	private void showCacheContent()
	{
		// The cache record alone is not enough: every file it points to must still exist before
		// the cached content is shown.
		if(SQLiteDBUtil.getInstance(LeaspeechTeacherListActivity.this).requestAlreadyCache(request, false, false))
		{
			sGeneralPath = SQLiteDBUtil.getInstance(LeaspeechTeacherListActivity.this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(LeaspeechTeacherListActivity.this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(LeaspeechTeacherListActivity.this).getTemplateDataPath(request);
			// Splitting on "\\|" escapes the regex pipe; with a single path the split still yields
			// one element.
			if(NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|")))
			{
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				if(sTemplateDataPath.split("\\|").length > 0){dataInfoList = NorbemexFileUtil.readLeaspeechTeacherListInfo(sTemplateDataPath.split("\\|")[0]);}
				
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadDataInfo();
			}
		}
		
		// The task is started whether or not cached content was shown, so the screen can be
		// refreshed after showing cached data.
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	/**
	 * 下载服务器返回的csv文件并重新缓存
	 * @return 全部文件是否下载成功
	 */
	private boolean downloadCsvFile()
	{
		boolean bRet = false;
		// A fresh UUID makes every download use new file names, so files from an earlier download
		// are not overwritten while a cache record may still point at them.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(LeaspeechTeacherListActivity.this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(LeaspeechTeacherListActivity.this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for(int i = 0; i < response.getTemplateDataCsvList().size(); i++)
		{
			// With a UUID u and two data CSVs, the names are template_data_u1.csv and
			// template_data_u2.csv, and the joined path is
			// dir/template_data_u1.csv|dir/template_data_u2.csv.
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(LeaspeechTeacherListActivity.this) + sTemplateDataFileNames[i];
			if(i < response.getTemplateDataCsvList().size() - 1){sTemplateDataPath += "|";}
		}
		
		// The general and attribute downloads both run even if the first fails; their results are
		// combined only at the end.
		boolean bGeneralResult = NetworkUtil.downloadFile(LeaspeechTeacherListActivity.this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(LeaspeechTeacherListActivity.this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(LeaspeechTeacherListActivity.this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(LeaspeechTeacherListActivity.this), sTemplateAttrFileName);
		
		boolean bTemplateDataResult = true;
		for(int i = 0; i < response.getTemplateDataCsvList().size(); i++)
		{
			// Stops at the first failed data file, so later data files are not attempted.
			if(!NetworkUtil.downloadFile(LeaspeechTeacherListActivity.this, (String) response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(LeaspeechTeacherListActivity.this), sTemplateDataFileNames[i])){bTemplateDataResult = false; break;}
		}
		bRet = bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
		// The paths are recorded in the database whether or not the downloads succeeded; only the
		// returned flag reports the failure.
		SQLiteDBUtil.getInstance(LeaspeechTeacherListActivity.this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
		return bRet;
	}
	
	/**
	 * 加载general信息
	 */
	private void loadGeneralInfo()
	{
		// Default lifetime of 14 days, that is 1,209,600 seconds, kept when the general CSV gives
		// no "缓存时长" value.
		nCacheDuration = 14 * 24 * 60 * 60;
		
		String sCacheDuration = "";
		String sDurationUnit = "";
		GeneralCsvInfo info = null;
		for(int i = 0; i < generalList.size(); i++)
		{
			info = generalList.get(i);
			if(info.getKey().equals("缓存时长")){sCacheDuration = info.getValue();}
			else if(info.getKey().equals("时长单位")){sDurationUnit = info.getValue();}
		}
		
		// Skipped when bCacheFile is already true, which doInBackground sets for data served from
		// a valid cache, so a cached entry is not registered twice.
		if(!sCacheDuration.equals("") && !bCacheFile)
		{
			// Throws NumberFormatException if the value is not a plain integer.
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if(sDurationUnit.equals("天"))
			{
				// With "7" and unit "天" this gives 7 * 86,400 = 604,800 seconds; with any other
				// unit the number is used as is.
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(LeaspeechTeacherListActivity.this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	/**
	 * 加载模板描述信息
	 */
	private void loadTemplateAttrInfo()
	{
		TemplateAttrCsvInfo info = null;
		for(int i = 0; i < templateAttrList.size(); i++)
		{
			info = templateAttrList.get(i);
			// If several rows carry the "标题" key, the last one wins; with none, the title from the
			// layout stays.
			if(info.getKey().equals("标题")){txtTitle.setText(info.getValue());}
		}
	}
	
	/**
	 * 加载模板数据信息
	 */
	private void loadDataInfo()
	{
		// Clearing first keeps a reload from appending duplicate rows.
		teacherList.clear();
		LeaspeechTeacherListInfo info = null;
		HashMap<String, Object> hmItem = null;
		for(int i = 0; i < dataInfoList.size(); i++)
		{
			info = dataInfoList.get(i);
			
			hmItem = new HashMap<String, Object>();
			hmItem.put("icon", info.getIcon());
			hmItem.put("title", info.getTitle());
			hmItem.put("sub_title", info.getSubTitle());
			hmItem.put("teacher_uid", info.getTeacherUid());
			// Every row gets a boolean "select" entry, because getView unboxes it without a null
			// check.
			if(info.getTeacherUid().equals(sTeacherUid))
			{
				hmItem.put("select", true);
			}
			else
			{
				hmItem.put("select", false);
			}
			teacherList.add(hmItem);
		}
		// Needed because the adapter reads teacherList directly and is not told of the in-place
		// changes otherwise.
		adapterTeacherList.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// These locals shadow the field of the same name; the values come from the tapped row's
		// map.
		String sTeacherUid = teacherList.get(position).get("teacher_uid").toString();
		String sTeacherIcon = teacherList.get(position).get("icon").toString();
		String sTeacherName = teacherList.get(position).get("title").toString();
		
		Intent retIntent = new Intent();
		retIntent.putExtra("teacher_uid", sTeacherUid);
		retIntent.putExtra("teacher_icon", sTeacherIcon);
		retIntent.putExtra("teacher_name", sTeacherName);
		// Result code 1 with teacher_uid, teacher_icon and teacher_name extras is what the caller
		// receives.
		setResult(1, retIntent);
		finish();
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
				// Deleting the cache entry first makes the new task fall through to a network
				// fetch instead of reusing the cached files.
				SQLiteDBUtil.getInstance(LeaspeechTeacherListActivity.this).delRequestCache(request);
				
				// cancel(false) lets the running background step finish; its isCancelled checks
				// then make it return early and skip the UI update.
				if(loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING){loadingTask.cancel(false);}
				loadingTask = new LoadingTask();
				loadingTask.execute();
				break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
	}
	
	@Override
	protected void onDestroy() 
	{
		// Cancels a running load so its onPostExecute does not update views of a destroyed
		// activity.
		if(loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING){loadingTask.cancel(false);}
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Page-start and page-end events use the same page name so StatService can pair them.
		StatService.onPageStart(this, "留言-选择教师");
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		StatService.onPageEnd(this, "留言-选择教师");
	}
	
	@Override
	public void finish()
	{
		// Removes this activity from ActivityUtil before the normal finish, pairing the
		// addActivity call in onCreate.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	/**
	 * 加载任务
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean>
	{
		/**
		 * LoadingTask: onPreExecute starts the button animation, doInBackground gets the CSV files
		 * and parses them, and onPostExecute or onCancelled restores the button.
		 */
		@Override
		protected void onPreExecute()
		{
			if(!isCancelled())
			{
				btnRefresh.setEnabled(false);
				// The refresh button is disabled and shows the loading animation, which blocks
				// another refresh tap until the task ends.
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}
		
		@Override
		protected Boolean doInBackground(Object... params) 
		{
			// Reset per run so leftover flags from an earlier load cannot mark this one as cached
			// or successful.
			bCacheFile = false;
			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			// Cache miss: ask the server. On a hit the files are checked instead, and a fetch is
			// done only if they are gone.
			if(!SQLiteDBUtil.getInstance(LeaspeechTeacherListActivity.this).requestAlreadyCache(request, false, true))
			{
				String sResponse = "";
				// An empty service URL skips the request, leaving sResponse empty, so the parse
				// below yields no usable response and the load fails.
				String sServiceUrl = NetworkUtil.getServiceUrl(LeaspeechTeacherListActivity.this, request.getTransCode(), request.getAction());
				if(!sServiceUrl.equals(""))
				{
					sResponse = NetworkUtil.getPostResponse(LeaspeechTeacherListActivity.this, sServiceUrl, request.toXMLString(LeaspeechTeacherListActivity.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// A non-empty redirect URL is saved for this trans code and action and the
					// same request is posted once to it.
					if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
					{
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(LeaspeechTeacherListActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(LeaspeechTeacherListActivity.this, sServiceUrl, request.toXMLString(LeaspeechTeacherListActivity.this));
					}
				}
				
				// Checked after the slow network calls so a cancelled task does not download
				// files.
				if(isCancelled()){return false;}
				
				// A response without a general CSV URL skips the download and leaves
				// bDownloadResult false.
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				if(response != null && !response.getGeneralCsv().equals(""))
				{
					bDownloadResult = downloadCsvFile();
				}
			}
			else
			{
				if(isCancelled()){return false;}
				
				// Cache hit: reuse the recorded paths, but only if every file still exists.
				sGeneralPath = SQLiteDBUtil.getInstance(LeaspeechTeacherListActivity.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(LeaspeechTeacherListActivity.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(LeaspeechTeacherListActivity.this).getTemplateDataPath(request);
				// When all files exist, no download is needed and bCacheFile stops loadGeneralInfo
				// from registering the cache again.
				if(NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|")))
				{
					bDownloadResult = true;
					bCacheFile = true;
				}
				else
				{
					// The stale record is dropped before refetching, so a failed fetch does not
					// leave it pointing at missing files.
					SQLiteDBUtil.getInstance(LeaspeechTeacherListActivity.this).delRequestCache(request);
					
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(LeaspeechTeacherListActivity.this, request.getTransCode(), request.getAction());
					if(!sServiceUrl.equals(""))
					{
						sResponse = NetworkUtil.getPostResponse(LeaspeechTeacherListActivity.this, sServiceUrl, request.toXMLString(LeaspeechTeacherListActivity.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
						{
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(LeaspeechTeacherListActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(LeaspeechTeacherListActivity.this, sServiceUrl, request.toXMLString(LeaspeechTeacherListActivity.this));
						}
					}
					
					if(isCancelled()){return false;}
					
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if(response != null && !response.getGeneralCsv().equals(""))
					{
						bDownloadResult = downloadCsvFile();
					}
				}
			}
			
			// Parsing happens here in the background so onPostExecute only binds the already
			// parsed lists.
			if(isCancelled())
			{
				return false;
			}
			else
			{
				if(bDownloadResult)
				{
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
					if(sTemplateDataPath.split("\\|").length > 0){dataInfoList = NorbemexFileUtil.readLeaspeechTeacherListInfo(sTemplateDataPath.split("\\|")[0]);}
				}
			}
			
			// False on any failed or skipped download; onPostExecute then shows the failure toast
			// and keeps the rows already shown.
			return bDownloadResult;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			// onPostExecute is normally not called after a cancel; the check still guards the
			// views if it is.
			if(!isCancelled())
			{
				// Any pop-up text from the server is shown, even when the load itself failed.
				if(response != null && !response.getPopMsg().equals(""))
				{
					Toast.makeText(LeaspeechTeacherListActivity.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				
				if(adLoading != null)
				{
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				
				// The three loaders run in this order so the cache lifetime is registered before
				// the title and rows are bound.
				if(result)
				{
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
				}
				else
				{
					Toast.makeText(LeaspeechTeacherListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Restores the refresh button after a cancel, since onPostExecute does not run in that
		 * case.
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
	
	/**
	 * 教师列表Adapter
	 */
	private class ListAdapter extends BaseAdapter implements ImageDownloader.OnDownloadCompleteListener
	{
	    /**
	     * Holds one row's views, stored as the row view's tag so recycled rows skip the
	     * findViewById calls.
	     */
	    private class ViewHolder 
	    {   
	    	private ImageView imgCheckbox;
	    	private TextView txtName;
	    	private ImageView imgIcon;
	    }
	    
	    private LayoutInflater mInflater;
	    private ArrayList<HashMap<String, Object>> mItemList;
	    /**
	     * Fetches the teacher icons; when a download finishes, onDownloadComplete puts the image
	     * into whichever row's icon view is tagged with that URL.
	     */
	    private ImageDownloader imageDownloader;
	   
	    public ListAdapter(ArrayList<HashMap<String, Object>> itemList)  
	    {
	        mItemList = itemList;
	        mInflater = LayoutInflater.from(LeaspeechTeacherListActivity.this);
	        imageDownloader = new ImageDownloader(LeaspeechTeacherListActivity.this);
	        imageDownloader.setOnDownloadCompleteListener(this);
	    }
	   
	    @Override
	    public int getCount() {return mItemList.size();}
	     
	    @Override
	    public Object getItem(int position) {return mItemList.get(position);}
	 
	    @Override
	    public long getItemId(int position) {return position;}
	  
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        ViewHolder vh = null;
	        if (convertView == null) 
	        {   
	            convertView = mInflater.inflate(R.layout.leaspeech_teacher_list_item, parent, false);
	            
	            vh = new ViewHolder();
	            vh.imgCheckbox = (ImageView) convertView.findViewById(R.id.imgCheckbox);
	            vh.txtName = (TextView) convertView.findViewById(R.id.txtName);
	            vh.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
	            convertView.setTag(vh); 
	        } 
	        else 
	        {
	            // A recycled row is reused, so every field below must be set again for the new
	            // position.
	            vh = (ViewHolder) convertView.getTag();
	        }
	      
	        // Casts without a null check; loadDataInfo puts a "select" entry in every row.
	        boolean bSelect =(Boolean) mItemList.get(position).get("select");
	        if(bSelect)
	        {
	        	vh.imgCheckbox.setImageResource(R.drawable.leaspeech_radionbtn_pressed);
	        }
	        else
	        {
	        	vh.imgCheckbox.setImageResource(R.drawable.leaspeech_radionbtn_normal);
	        }
	        
	        String sUrl = (String) mItemList.get(position).get("icon");
	        if(!sUrl.equals(""))
    		{
	        	// Tagging the icon view with its URL lets onDownloadComplete find it; a cache miss
	        	// shows the default head icon until the download ends.
	        	vh.imgIcon.setTag(sUrl);
        		Drawable drawable = imageDownloader.getImageDrawable(sUrl);
        		if(drawable != null)
        		{
        			vh.imgIcon.setImageDrawable(drawable);
        		}
        		else
        		{
        			vh.imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.default_head_icon));
        		}
    		}
    		else
    		{
    			// The empty tag clears a URL left by a recycled row, so a late download for that
    			// URL cannot land in this row.
    			vh.imgIcon.setTag("");
    			vh.imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.default_head_icon));
    		}
	        
	        String sTitle = (String) mItemList.get(position).get("title");
	        String sSubTitle = (String) mItemList.get(position).get("sub_title");
	        // A title T with sub-title S shows as T(S); an empty sub-title shows T alone.
	        if(!sSubTitle.equals("")){vh.txtName.setText(sTitle + "(" + sSubTitle +")");}
	        else{vh.txtName.setText(sTitle);}
	        
	        return convertView;   
	    }

		@Override
		public void onDownloadComplete(String url, Drawable drawable)
		{
			// The lookup goes through the ListView by tag, so a row that scrolled away or was
			// reused for another URL is not found and the image is dropped.
			ImageView imageView = (ImageView) lvTeacherList.findViewWithTag(url);
			if(imageView != null)
			{
				imageView.setImageDrawable(drawable);
			}
		}
	}
}
