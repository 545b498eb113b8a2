/*
 * Shows a swipeable full-screen gallery of weekend images whose URLs come from CSV files, which
 * are either fetched through a server request or reused from a local cache. onCreate builds a
 * UIShowRequest from the intent extras and starts QueryImageTask. In the background, the task
 * reuses cached CSV paths recorded by SQLiteDBUtil, or it posts the request (following at most one
 * redirect) and downloads the CSVs through downloadCsvFile, then parses them into generalList and
 * imageList. On the UI thread, loadGeneralInfo records a cache lifetime and loadImageDataInfo
 * feeds the image URLs to the pager. The background step writes the path fields and flags that
 * these UI-thread methods read, so they run only after a true result.
 */
package com.norbemex.wisdom.study.information.weekend;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.main.ImageBrowserContainer;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.WeekendImageInfo;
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
import com.norbemex.wisdom.study.widget.NorbemexViewPager;

import java.util.ArrayList;
import java.util.UUID;

public class WeekendImageBrowser extends FragmentActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Page to show; it is restored from saved state and drives the first indicator text.
	 */
	private int index = 0;
	private TextView txtIndicator;
	private NorbemexViewPager vpImage;
	private String[] sFullUrls;
	private ProgressDialog pd;
	
	/**
	 * Empty defaults keep the request fields non-null when the intent lacks an extra.
	 */
	private String sCommand = "";
	private String sAction = "";
	private String sParameter = "";
	private QueryImageTask queryTask;
	/**
	 * Returned as the task result; it is true only when the general, template attribute and every
	 * template data CSV are available locally.
	 */
	private boolean bDownloadResult;
	private UIShowRequest request;
	private UIShowResponse response;
	
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<WeekendImageInfo> imageList;
	
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Holds one or more file paths joined by "|"; only the first one is parsed for image entries.
	 */
	private String sTemplateDataPath = "";
	private NorbemexImagePagerAdapter adapterImage;
	
	private int nCacheDuration;
	/**
	 * True when the data came from a valid cache entry or once a lifetime has been recorded;
	 * loadGeneralInfo checks it so that it does not register the lifetime again.
	 */
	private boolean bCacheFile;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered with ActivityUtil here and removed again in finish.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_browser);
		
		if(getIntent().getStringExtra("COMMAND")!=null){
			sCommand = getIntent().getStringExtra("COMMAND");
		}
		if(getIntent().getStringExtra("ACTION")!=null){
			sAction = getIntent().getStringExtra("ACTION");
		}
		if(getIntent().getStringExtra("PARAMETER")!=null){
			sParameter = getIntent().getStringExtra("PARAMETER");
		}
		
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		
		vpImage = (NorbemexViewPager) findViewById(R.id.vpImage);
		vpImage.setBrowser(true);
		vpImage.setOnPageChangeListener(this);
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt("CURRENT_INDEX");
		}
		// No adapter exists yet at this point, so loadImageDataInfo sets the item again once the
		// pages are built.
		vpImage.setCurrentItem(index);
		
		txtIndicator = (TextView) findViewById(R.id.txtIndicator);
		
		queryTask = new QueryImageTask(); 
		queryTask.execute();
	}
    
	private class QueryImageTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			if(!isCancelled()){
				// The dialog is cancelable; cancelling it aborts the task and closes the browser.
				pd = ProgressDialog.show(WeekendImageBrowser.this, null, "正在获取图片信息...", true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface arg0) {
						cancel(true);
						pd.dismiss();
						pd = null;
						finish();
					}
				});
			}
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			// Both flags are reset so that each run starts from failure.
			bCacheFile = false;
			bDownloadResult = false;
			// When no cache entry matches the request, the data is fetched over the network.
			if(!SQLiteDBUtil.getInstance(WeekendImageBrowser.this).requestAlreadyCache(request, false, true)){
				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(WeekendImageBrowser.this, request.getTransCode(), request.getAction());
				// An empty service URL skips posting; sResponse stays empty and the parse result
				// decides what follows.
				if(!sServiceUrl.equals("")){
					sResponse = NetworkUtil.getPostResponse(WeekendImageBrowser.this, sServiceUrl, request.toXMLString(WeekendImageBrowser.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					if(baseRresponse!=null){
						// A non-empty redirect URL is stored for this trans code and action, and
						// the request is posted once more to it; a further redirect is not
						// followed.
						if(!baseRresponse.getRedirectUrl().equals("")){
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(WeekendImageBrowser.this, request.getTransCode(), request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(WeekendImageBrowser.this, sServiceUrl, request.toXMLString(WeekendImageBrowser.this));
						}
					}
				}
				// Checked after the slow network calls so a cancelled task skips parsing and
				// downloading.
				if(isCancelled()){
					return false;
				}
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				if(response!=null){
					// Downloads start only when a general CSV address is present; otherwise
					// bDownloadResult stays false and the task reports failure.
					if(!response.getGeneralCsv().equals("")){
						bDownloadResult = downloadCsvFile();
					}
				}
			}else{
				if(isCancelled()){
					return false;
				}
				sGeneralPath = SQLiteDBUtil.getInstance(WeekendImageBrowser.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(WeekendImageBrowser.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(WeekendImageBrowser.this).getTemplateDataPath(request);
				// The cache is usable only if every recorded file exists; for example, a data path
				// of "a|b" needs both a and b present.
				if(NorbemexFileUtil.fileIsExists(sGeneralPath)&&NorbemexFileUtil.fileIsExists(sTemplateAttrPath)&&!sTemplateDataPath.equals("")&&NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))){
					bDownloadResult = true;
					bCacheFile = true;
				}else{
					// The incomplete cache entry is dropped, then the same network path as above
					// runs.
					SQLiteDBUtil.getInstance(WeekendImageBrowser.this).delRequestCache(request);
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(WeekendImageBrowser.this, request.getTransCode(), request.getAction());
					if(!sServiceUrl.equals("")){
						sResponse = NetworkUtil.getPostResponse(WeekendImageBrowser.this, sServiceUrl, request.toXMLString(WeekendImageBrowser.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if(baseRresponse!=null){
							if(!baseRresponse.getRedirectUrl().equals("")){
								sServiceUrl = baseRresponse.getRedirectUrl();
								NetworkUtil.setServiceUrl(WeekendImageBrowser.this, request.getTransCode(), request.getAction(), sServiceUrl);
								sResponse = NetworkUtil.getPostResponse(WeekendImageBrowser.this, sServiceUrl, request.toXMLString(WeekendImageBrowser.this));
							}
						}
					}
					if(isCancelled()){
						return false;
					}
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if(response!=null){
						if(!response.getGeneralCsv().equals("")){
							bDownloadResult = downloadCsvFile();
						}
					}
				}
			}
			if(isCancelled()){
				return false;
			}
			if(bDownloadResult){
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				// Only the first data CSV supplies image entries.
				imageList = NorbemexFileUtil.readWeekendImageInfo(sTemplateDataPath.split("\\|")[0]);
			}
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// After cancellation nothing is touched here; onCancelled closes the dialog instead.
			if(!isCancelled()){
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				if(result){
					loadGeneralInfo();
					loadImageDataInfo();
				}else{
					Toast.makeText(WeekendImageBrowser.this, "获取图片信息失败", Toast.LENGTH_SHORT).show();
					finish();
				}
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
	 * Builds one ImageBrowserContainer fragment per URL, in array order.
	 */
	private class NorbemexImagePagerAdapter extends FragmentStatePagerAdapter {
		private String[] urlList = null;

		public NorbemexImagePagerAdapter(FragmentManager fm, String[] urlList) {
			super(fm);
			this.urlList = urlList;
		}

		@Override
		public Fragment getItem(int position) {
			String url = urlList[position];
			return ImageBrowserContainer.getInstance(WeekendImageBrowser.this, url);
		}

		@Override
		public int getCount() {
			// A null list yields zero pages.
			return urlList == null ? 0 : urlList.length;
		}
	}

	/**
	 * Names every file with one fresh UUID so that entries from different requests do not share
	 * names, fills the three path fields that doInBackground later reads, and returns true only if
	 * all downloads succeed.
	 */
	private boolean downloadCsvFile(){
		boolean bResult = false;
		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		boolean bTemplateDataResult = true;
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_"+sUID+".csv";
		String sTemplateAttrFileName = "template_attr_"+sUID+".csv";
		String[] sTemplateDataFileNames;
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(WeekendImageBrowser.this)+sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(WeekendImageBrowser.this)+sTemplateAttrFileName;
		sTemplateDataPath = "";
		sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for (int i=0; i<response.getTemplateDataCsvList().size(); i++) {
			// With UUID U, cache directory P and two data lists, the path becomes
			// P+"template_data_U1.csv|"+P+"template_data_U2.csv", with no trailing separator.
			sTemplateDataFileNames[i]="template_data_"+sUID+(i+1)+".csv";
			sTemplateDataPath +=ConstantUtil.getUiShowCsvCachePath(WeekendImageBrowser.this)+sTemplateDataFileNames[i];
			if(i<response.getTemplateDataCsvList().size()-1){
				sTemplateDataPath+="|";
			}
		}
		bGeneralResult = NetworkUtil.downloadFile(WeekendImageBrowser.this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(WeekendImageBrowser.this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(WeekendImageBrowser.this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(WeekendImageBrowser.this), sTemplateAttrFileName);
		for (int i=0; i<response.getTemplateDataCsvList().size(); i++) {
			// Stops at the first failed data file; the remaining files are not attempted.
			if(!NetworkUtil.downloadFile(WeekendImageBrowser.this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(WeekendImageBrowser.this), sTemplateDataFileNames[i])){
				bTemplateDataResult = false;
				break;
			}
		}
		// The temp row is recorded after all attempts, whatever their outcome, with 0 as the last
		// argument; cacheRequestTemp later supplies the lifetime.
		SQLiteDBUtil.getInstance(WeekendImageBrowser.this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);
		bResult = (bGeneralResult&&bTemplateAttrResult&&bTemplateDataResult);
		return bResult;
	}
	
	private void loadGeneralInfo(){
		// Default of 14 days, 1209600, used when no duration key is found.
		nCacheDuration = 14*24*60*60;
		String sCacheDuration = "";
		String sDurationUnit = "";
		for(int i=0; i<generalList.size(); i++){
			GeneralCsvInfo info = generalList.get(i);
			// If a key repeats, the later row overwrites the earlier value.
			if(info.getKey().equals("缓存时长")){
				sCacheDuration = info.getValue();
			}else if(info.getKey().equals("时长单位")){
				sDurationUnit = info.getValue();
			}
		}
		// Skipped for data loaded from the cache so that an existing entry's lifetime is not
		// registered again.
		if(!sCacheDuration.equals("")&&!bCacheFile){
			nCacheDuration = Integer.parseInt(sCacheDuration);
			// A value of "3" with unit 天 becomes 3*24*60*60 = 259200; any other unit keeps the
			// number as given.
			if(sDurationUnit.equals("天")){
				nCacheDuration = nCacheDuration*24*60*60; 
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(WeekendImageBrowser.this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	private void loadImageDataInfo(){
		sFullUrls = new String[imageList.size()];
		for(int i=0; i<imageList.size(); i++){
			sFullUrls[i] = imageList.get(i).getImageUrl();
		}
		adapterImage = new NorbemexImagePagerAdapter(getSupportFragmentManager(), sFullUrls);
		vpImage.setAdapter(adapterImage);
		vpImage.setCurrentItem(index);
		// With index 0 and five URLs, the indicator reads "1/5".
		txtIndicator.setText(new StringBuilder().append(index + 1).append("/").append(vpImage.getAdapter().getCount()).toString());
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// Positions are zero-based, so the page at 2 shows as "3/total".
		txtIndicator.setText(new StringBuilder().append(arg0 + 1).append("/").append(vpImage.getAdapter().getCount()).toString());
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the visible page so that onCreate can restore it.
		savedInstanceState.putInt("CURRENT_INDEX", vpImage.getCurrentItem());
	}
	
	@Override
	public void onBackPressed() {
		// Calls finish directly so the ActivityUtil removal runs.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Only a running task is cancelled; its onCancelled then dismisses any open dialog.
		if(queryTask!=null&&queryTask.getStatus()==AsyncTask.Status.RUNNING){
			queryTask.cancel(true);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// StatService page timing starts here and ends in onPause under the same page name.
		StatService.onPageStart(this, "总体-查看图片大图");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "总体-查看图片大图");
	}
	
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
