/*
 * Shows a list of messages built from downloaded CSV files. On creation it first shows cached
 * content, but only when the database has a record for the request and every recorded file exists.
 * It then always starts LoadingTask. That task posts the XML ui_show request, follows at most one
 * redirect, downloads the general, template-attribute and template-data CSV files under one random
 * UUID, records them in the database, and parses them in the background. The path strings, parsed
 * lists, response and bCacheFile are fields shared between the background task and the UI methods.
 * Because of that, loadGeneralInfo, loadTemplateAttrInfo and loadDataInfo must run only after the
 * three lists are filled. Tapping a ui_show row opens the detail screen, and a result code of 1
 * from the add screen triggers a refresh.
 */
package com.norbemex.wisdom.study.jxt.leaspeech;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.LeaspeechListInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.tool.view.NorbemexLoadCommonView;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;
import com.norbemex.wisdom.study.widget.ImageDownloader.OnDownloadCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/*留言列表*/
public class LeaspeechListActivity extends Activity implements OnClickListener, OnItemClickListener {

	/*获取数据的异步任务*/
	private LoadingTask loadingTask;
	
	/*下载文件是否成功标记*/
	private boolean bDownloadResult = false;

	/**
	 * These lists are parsed from the CSV files, either by showCacheContent or by doInBackground,
	 * and stay null until then; the load methods dereference them without checking.
	 */
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<LeaspeechListInfo> dataInfoList;

	/**
	 * sTemplateDataPath can hold several full paths joined by "|", but only the first one is ever
	 * parsed.
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";

	private NorbemexLoadCommonView loadView;
	private AnimationDrawable adLoading;

	private ImageButton btnRefresh;
	private ImageButton btnAddLeaspeech;
		
	private TextView txtTitle;
	private ImageView imgListEmpty;
	private ListView lvLeaspeechList;

	private ArrayList<HashMap<String, Object>> itemList;
	private ListAdapter adapter;

	/**
	 * Reset to false at the start of each background load, and set by loadGeneralInfo so
	 * cacheRequestTemp is called at most once per load.
	 */
	private boolean bCacheFile;
	/**
	 * Cache lifetime in seconds; downloadCsvFile stores whatever the last loadGeneralInfo left
	 * here, or 0 if none has run yet.
	 */
	private int nCacheDuration;

	/**
	 * These values are reapplied to request at the start of every background load.
	 */
	private String sCommand,sAction, sParameter;

	private UIShowRequest request;
	private UIShowResponse response;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is registered here and removed again in finish().
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaspeech_list_activity);

		findViewById(R.id.btnBack).setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		imgListEmpty = (ImageView) findViewById(R.id.imgListEmpty);
		imgListEmpty.setOnClickListener(this);

		btnAddLeaspeech = (ImageButton) findViewById(R.id.btnAddLeaspeech);
		btnAddLeaspeech.setOnClickListener(this);
				
		/*生成动态数组，加入数据*/
		lvLeaspeechList = (ListView) findViewById(R.id.listLeaspeech);

		// The adapter keeps this same list object, so clearing and refilling it followed by
		// notifyDataSetChanged is enough to redraw the rows.
		itemList = new ArrayList<HashMap<String, Object>>();
		adapter = new ListAdapter(itemList);
		lvLeaspeechList.setAdapter(adapter);
		lvLeaspeechList.setOnItemClickListener(this);


		/*设置请求报文信息*/
		sCommand = "ui_show";
		sAction = "jxt_leaspeech_list";
		sParameter = "";

		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		loadView = new NorbemexLoadCommonView(this, btnRefresh);
		loadView.setInitialPercent(40);
		// Shows any valid cache immediately and then always starts a network load, which replaces
		// the cached rows when it succeeds.
		showCacheContent();
	}

	private void showCacheContent() {
		if(SQLiteDBUtil.getInstance(this).requestAlreadyCache(request, false, false)) {
			/*获取本地显示内容*/
			sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(request);

			/*如果本地存储文件都存在，显示缓存内容*/
			if(NorbemexFileUtil.fileIsExists(sGeneralPath) &&
					NorbemexFileUtil.fileIsExists(sTemplateAttrPath) &&
					!sTemplateDataPath.equals("") &&
					NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {

				// Reached only when the general and attribute files exist, the data path is
				// non-empty and every "|"-separated data file exists; otherwise the screen waits
				// for the network load.
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// The guard protects against an empty split result; for "a.csv|b.csv" only "a.csv"
				// is read.
				if(sTemplateDataPath.split("\\|").length > 0) {
					dataInfoList = NorbemexFileUtil.readLeaspeechListInfo(sTemplateDataPath.split("\\|")[0]);
				}

				loadGeneralInfo();
				loadTemplateAttrInfo();				
				loadDataInfo();
			}
		}

		// Runs whether or not cached content was shown.
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}


	/*获取响应报文的内容，并保存本地*/
	private boolean downloadCsvFile() {
		// One UUID names every file of this response and also keys the database record.
		String sUID = UUID.randomUUID().toString();

		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String[] sTemplateDataFileNames = null;

		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";

		sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for(int i=0;i<response.getTemplateDataCsvList().size();i++) {
			// With UUID u and three data files the names become template_data_u1.csv to
			// template_data_u3.csv, and the path becomes
			// dir/template_data_u1.csv|dir/template_data_u2.csv|dir/template_data_u3.csv; with no
			// data files it stays "", which showCacheContent rejects.
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i+1) +".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if(i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}

		boolean bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		boolean bTemplateDataResult = true;

		// Stops at the first failed data file, so later data files are not attempted.
		for(int i=0;i<response.getTemplateDataCsvList().size();i++) {
			if(!NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}

		// The record is written even when a download failed; showCacheContent checks that the
		// files exist before using them.
		SQLiteDBUtil.getInstance(this).addRequestTemp(
				sUID,
				request,
				sGeneralPath,
				sTemplateAttrPath,
				sTemplateDataPath,
				DateTimeUtil.getNowTime(),
				nCacheDuration);

		// True only when the general file, the attribute file and every data file downloaded.
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult ? true : false;
	}

	/*读取通用信息中缓存时长，更新缓存信息*/
	private void loadGeneralInfo() {
		// The default is two weeks in seconds, 1,209,600, used when the CSV has no duration row.
		nCacheDuration = 2*7*24*60*60;
		String sTime = "";
		String sTimeUnit = "";

		// If a key appears more than once, the last row wins.
		for(int i=0;i<generalList.size();i++) {
			GeneralCsvInfo info = generalList.get(i);
			if(info.getKey().equals("缓存时长")) {
				sTime = info.getValue();
			}else if(info.getKey().equals("时长单位")) {
				sTimeUnit = info.getValue();
			}
		}

		// Runs once per load and only when a duration was given; a non-numeric value makes
		// parseInt throw. Only the unit "天" (day) is converted, so "3" with "天" gives 259,200,
		// while any other unit keeps the number as it is.
		if(!sTime.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sTime);
			if(sTimeUnit.equals("天")) {
				nCacheDuration =  nCacheDuration * 24 * 60 * 60;
			}

			// Setting the flag blocks a second cacheRequestTemp until the next background load
			// resets it.
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
	}

	/*读取模板匹配信息中控件内容*/
	private void loadTemplateAttrInfo() {
		for(int i=0;i<templateAttrList.size();i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);

			// Only the row keyed "标题" (title) is used, and the last such row wins.
			if(info.getKey().equals("标题")) {
				txtTitle.setText(info.getValue());
			}
		}
	}

	/*读取内容数据中列表内容*/
	private void loadDataInfo() {
		// Rebuilds the shared list from scratch; dataInfoList must already be parsed.
		itemList.clear();

		if(dataInfoList.size() == 0) {
			imgListEmpty.setVisibility(View.VISIBLE);
		}else {
			imgListEmpty.setVisibility(View.GONE);
		}

		for(int i=0;i<dataInfoList.size();i++) {
			LeaspeechListInfo info = dataInfoList.get(i);
			HashMap<String, Object> hmItem = new HashMap<String, Object>();

			hmItem.put("icon", info.getIcon());
			hmItem.put("title", info.getTitle());
			hmItem.put("sub_title", info.getSubTitle());

			hmItem.put("has_read", info.getHasRead());
			hmItem.put("has_reply", info.getHasReply());

			// For a value shaped like yyyy-MM-dd HH:mm:ss, characters 5 to 15 keep "MM-dd HH:mm";
			// a value shorter than 16 characters throws.
			hmItem.put("create_time", info.getCreateTime().substring(5, 16));			
			hmItem.put("reply_time", info.getReplyTime());

			hmItem.put("stu_name", info.getStuName());
			hmItem.put("teacher_name", info.getTeacherName());

			hmItem.put("leaspeech_id", info.getLeaspeechId());

			hmItem.put("cmd", info.getCmd());
			hmItem.put("action", info.getAction());
			hmItem.put("parameter", info.getActionParameter());

			itemList.add(hmItem);
		}
		// Once rows are shown, the loading view is hidden and the refresh button is swapped for
		// the add button.
		loadView.hideView();
		adapter.notifyDataSetChanged();

		btnRefresh.setVisibility(View.GONE);
		btnAddLeaspeech.setVisibility(View.VISIBLE);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {	
		// Only rows whose cmd is ui_show open the detail screen; any exception while reading the
		// row's keys is caught and the click does nothing.
		synchronized (itemList) {
			try {
				String sCommand = itemList.get(position).get("cmd").toString();
				if(!sCommand.equals("")) {
					if(sCommand.equals("ui_show")) {
						Intent detail = new Intent(this, LeaspeechDetailActivity.class);
						detail.putExtra("cmd", sCommand);
						detail.putExtra("action", itemList.get(position).get("action").toString());
						detail.putExtra("parameter", itemList.get(position).get("parameter").toString());

						startActivity(detail);
					}
				}
			}catch(Exception e) {

			}
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked; the refresh reuses the button's path, which includes
        // deleting the cache.
        if(resultCode == 1) {
        	btnRefresh.performClick();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
		
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			/*返回至上层*/
			case R.id.btnBack:
				this.finish();
				break;
			// Deleting the cache record means a later start will not show the old content.
			// cancel(false) does not interrupt the running thread; the old task's onPostExecute is
			// replaced by onCancelled.
			case R.id.btnRefresh:
				/*删除本地缓存，刷新内容*/
				SQLiteDBUtil.getInstance(this).delRequestCache(request);
				
				if(loadingTask != null && loadingTask.getStatus() == Status.RUNNING) {
		    		loadingTask.cancel(false);
		    	}
		    	
		    	loadingTask = new LoadingTask();
		    	loadingTask.execute();
		    	
				break;
			// Both the add button and the empty-list image open the add screen with request code
			// 1, whose result is handled in onActivityResult.
			case R.id.btnAddLeaspeech:
			case R.id.imgListEmpty:
				Intent addLeaspeech = new Intent(this, LeaspeechAddActivity.class);
				startActivityForResult(addLeaspeech, 1);
				break;
		}
	}
	

    @Override
    public void onBackPressed() {
    	// Routing back through finish() makes sure the activity is removed from the ActivityUtil
    	// registry.
    	this.finish();
    }
    
	@Override
	protected void onDestroy() {
		// Cancelling here makes the task call onCancelled instead of onPostExecute, so it does not
		// rebuild the list after destroy.
		if(loadingTask != null && loadingTask.getStatus() == Status.RUNNING) {
			loadingTask.cancel(false);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause under the same label.
		StatService.onPageStart(this, "留言-留言列表");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "留言-留言列表");
	}

	@Override
	public void finish() {
		// Pairs with the addActivity call in onCreate.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * Runs the network load: onPreExecute shows a spinner, doInBackground fetches, downloads and
	 * parses, and onPostExecute or onCancelled restores the button and, on success, builds the
	 * screen.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {
		
		protected void onPreExecute() {
			// Replaces the refresh icon with a disabled spinner for the duration of the load.
			if(!this.isCancelled()) {
				btnAddLeaspeech.setVisibility(View.GONE);
				btnRefresh.setVisibility(View.VISIBLE);
				
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				// The background set just above must be an animation-list for this cast to hold.
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}
		
		protected Boolean doInBackground(Object... params) {
			// Per-load flags are reset before any network work, so a failed load cannot reuse an
			// earlier success.
			bCacheFile = false;

			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			String sResponse = "";
    		// The service URL is looked up by transaction code and action; when it is empty no
    		// request is sent and sResponse stays "".
    		String sServiceUrl = NetworkUtil.getServiceUrl(LeaspeechListActivity.this, request.getTransCode(), request.getAction());

    		if(!sServiceUrl.equals("")) {
            	sResponse = NetworkUtil.getPostResponse(LeaspeechListActivity.this, sServiceUrl, request.toXMLString(LeaspeechListActivity.this));
            	BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);

            	if(baseRresponse != null) {
            		// A non-empty redirect URL is saved for later requests and posted to once; the
            		// second response is not checked for a further redirect.
            		if(!baseRresponse.getRedirectUrl().equals("")) {
            			/*需要重定向*/
            			sServiceUrl = baseRresponse.getRedirectUrl();
            			NetworkUtil.setServiceUrl(LeaspeechListActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
            			sResponse = NetworkUtil.getPostResponse(LeaspeechListActivity.this, sServiceUrl, request.toXMLString(LeaspeechListActivity.this));
            		}
            	}
            }

    		// Cancellation is checked both before and after the downloads, so a refresh click
    		// stops further work between steps.
    		if(!this.isCancelled()) {
				/*获取响应报文的内容*/
				response = XMLHandlerUtil.getUIShowResponse(sResponse);

    			// Downloads happen only when the response names a general CSV.
    			if(response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
    			}
    			if(!this.isCancelled()) {
    				/*读取文件对应内容，创建页面*/
            		if(bDownloadResult) {
    					// Parsing is done here on the worker thread so onPostExecute only has to
    					// fill views.
    					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
    					templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
    					if(sTemplateDataPath.split("\\|").length > 0) {
    						dataInfoList = NorbemexFileUtil.readLeaspeechListInfo(sTemplateDataPath.split("\\|")[0]);
    					}
    				}

			        return bDownloadResult;
    			}else {
    			    return false;
    			}
    		}else {
    			return false;
    		}
        }
		
		
		protected void onPostExecute(Boolean result) {
			if(!this.isCancelled()) {
				// The server's pop-up message is shown whether the load succeeded or failed.
				if(response != null && !response.getPopMsg().equals("")) {
					Toast.makeText(LeaspeechListActivity.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				
				// adLoading is null once the button has been restored, so the restore runs only
				// once.
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
			    	btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
			    	btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
			    	btnRefresh.setEnabled(true);
				}
				
				if(result) {
					/*创建界面，加载界面内容*/
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();		
				}else {
					/*加载失败，弹出提示*/
					loadView.setNetWorkException();
					Toast.makeText(LeaspeechListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();		
				}
			}
		}
		
		protected void onCancelled() {
			// A cancelled load restores the refresh button but leaves the list unchanged.
			if (adLoading != null) {
				 adLoading.stop();
				 adLoading = null;
			    	
				 btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
		         btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
		         btnRefresh.setEnabled(true);
			}
		}
	}

	/**
	 * Binds the shared item maps to row views; icons are fetched through ImageDownloader, which
	 * calls onDownloadComplete back when an image arrives.
	 */
	private class ListAdapter extends BaseAdapter implements OnDownloadCompleteListener {
	    private LayoutInflater mInflater;
	    private ArrayList<HashMap<String, Object>> mItemList;
	    private ImageDownloader imageDownloader;
	    
	    public ListAdapter(ArrayList<HashMap<String, Object>> itemList){
	    	mItemList = itemList;
	    	mInflater = LayoutInflater.from(LeaspeechListActivity.this);
	    	imageDownloader = new ImageDownloader(LeaspeechListActivity.this);
	    	imageDownloader.setOnDownloadCompleteListener(this);
	    }
	     
	    public int getCount() {
	      return mItemList.size();
	     }
	     
	    public Object getItem(int position){
	      return mItemList.get(position);
	     }
	     
	    public long getItemId(int position){
	      return position;
	     }
	     
	    public View getView(int position, View convertView, ViewGroup parent){
	    	ViewHolder vh = null;
	    	
	        // Row views are reused through the ViewHolder stored as the view tag, so findViewById
	        // runs only once per inflated row.
	        if (convertView==null){
	        	convertView = mInflater.inflate(R.layout.leaspeech_list_item, parent, false);
	        	
	        	vh = new ViewHolder();
		    		
	        	vh.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
	        	vh.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
		        vh.txtCreateTime = (TextView) convertView.findViewById(R.id.txtCreateTime);
		        vh.txtTeacherName = (TextView) convertView.findViewById(R.id.txtTeacherName);

		        vh.lyBg = (LinearLayout) convertView.findViewById(R.id.lyBg);
		        
		        convertView.setTag(vh);
	        }else{
	        	vh = (ViewHolder) convertView.getTag();
	        }
	        
	        /*获取图标*/
	        String sUrl = (String) mItemList.get(position).get("icon");  
	        if(!sUrl.equals("")) {
	        	// Tagging the icon with its URL lets onDownloadComplete find the row again, and a
	        	// recycled row takes the new URL as its tag.
	        	vh.imgIcon.setTag(sUrl); 
	        	Drawable drawable = imageDownloader.getImageDrawable(sUrl); 
	        	vh.imgIcon.setImageDrawable(drawable); 
	        }else {
	        	vh.imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.default_head_icon));
	        }

	        /*描述内容*/
	    	String txtItemTitle = mItemList.get(position).get("title").toString();
	    	vh.txtTitle.setText(Html.fromHtml(txtItemTitle));

	        /*创建时间*/
	    	String txtCreateTime = mItemList.get(position).get("create_time").toString();
	    	// A has_reply value of "Y" appends a blue "已回复" (replied) marker after full-width
	    	// spaces.
	    	if(mItemList.get(position).get("has_reply").toString().equals("Y")) {
	    		txtCreateTime += "　　<font color='blue'>已回复</font>";
	    	}
		    vh.txtCreateTime.setText(Html.fromHtml(txtCreateTime));

		     /*老师名称*/
		     String txtTeacherName = mItemList.get(position).get("teacher_name").toString();
		     vh.txtTeacherName.setText(Html.fromHtml(txtTeacherName));

		     /*设置是否已读的样式*/
		     if(mItemList.get(position).get("has_read").toString().equals("Y")) {
		    	 vh.lyBg.setBackgroundResource(R.drawable.leaspeech_list_item_bg_read);
		     }else {
		    	 vh.lyBg.setBackgroundResource(R.drawable.leaspeech_list_item_bg_unread);
		     }
		     
	        return convertView;
	    }
	    
		private class ViewHolder {
	        private ImageView imgIcon;
	        private TextView txtTitle;
		    private TextView txtCreateTime;
		    private TextView txtTeacherName;
		    private LinearLayout lyBg;
	    }

		@Override
		public void onDownloadComplete(String url, Drawable drawable) {
			/*图片下载完成后会回调该方法，可以在此将下载完成的图片显示到界面屏幕上*/
		    for(int i=0;i<lvLeaspeechList.getCount();i++) {
		        ImageView imageView = (ImageView) lvLeaspeechList.findViewWithTag(url);
		        if(imageView != null) {
		            imageView.setImageDrawable(drawable);  
		        }
		    }
		} 
	}
}
