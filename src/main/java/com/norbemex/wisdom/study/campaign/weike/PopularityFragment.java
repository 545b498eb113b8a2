/*
 * Shows a popularity ranking list by asking a service for a "ui_show" screen description,
 * downloading the CSV files it names, and binding the ranking rows to a ListView. onCreateView
 * builds the request and starts LoadingTask. Its background step posts the request, follows at
 * most one redirect, downloads the general, template-attribute and template-data CSVs into the
 * cache directory and reads them back into lists. On the UI thread the general list sets the cache
 * duration, and the ranking list feeds commonListAdapter. Fragment fields carry these results from
 * the background step to the UI step.
 */
package com.norbemex.wisdom.study.campaign.weike;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.info.WeiKeFragmentCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

import java.util.ArrayList;
import java.util.UUID;

public class PopularityFragment  extends Fragment {
	
	public ProgressBar progressBar;
    private ListView commonList;
    public commonListAdapter adapter;
    
    private ImageButton btnBack;
    private ImageView btnRefresh;
    
    private LoadingTask loadingTask;
    private AnimationDrawable adLoading;
    
    private boolean bDownloadResult = false;
    
    /**
     * Request settings, set once in onCreateView and copied onto the request again at the start of
     * each background run.
     */
    private String sCommand, sAction, sParameter;
	private int nCacheDuration;
	private boolean bCacheFile;
    private UIShowRequest request;
    private UIShowResponse response;
    /**
     * Cache file paths filled by downloadCsvFile; sTemplateDataPath can hold several paths joined
     * by "|".
     */
    private String sGeneralPath = "";
    private String sTemplateAttrPath = "";
    private String sTemplateDataPath = "";
    
    private ArrayList<WeiKeFragmentCsvInfo> weikeRankList;
    private ArrayList<TemplateAttrCsvInfo> templateAttrList;
    private ArrayList<GeneralCsvInfo> generalList;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.weike_rank_fragment_layout, null);
	
    	commonList = (ListView)view.findViewById(R.id.commonList);
    	progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    	
		// The same command, action and parameter are written again in doInBackground, so changing
		// them here alone is not enough.
		sCommand = "ui_show";
		sAction = "wkx_rank_list";
		sParameter = "rank_type=renqi";
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
	    request.setParameter(sParameter);
	    showCacheContent();
	    
		return view;
	}
		
	private void showCacheContent() {
		loadingTask = new LoadingTask();
    	loadingTask.execute();
	}
	
	@Override
	public void onDestroyView() {
		// cancel(true) may interrupt the running background work; the isCancelled checks in
		// LoadingTask then stop it before the UI is touched.
		if (loadingTask != null) {
			loadingTask.cancel(true);
			loadingTask = null;
		}
		super.onDestroyView();
	}
	
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			if (isCancelled()) {
				return;
			}
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {
			// Reset each run so the cache duration from the new general CSV can be recorded once,
			// and a failed run reports false.
			bCacheFile = false;
			bDownloadResult = false;
			
			request.setCommand(sCommand);
		    request.setAction(sAction);
		    request.setParameter(sParameter);
		    // Drops any cached entry for this request before fetching fresh data.
		    SQLiteDBUtil.getInstance(getActivity()).delRequestCache(request);
			
			String sXMLResponse = "", sServiceUrl = "";
			BaseResponse baseResponse;
			sServiceUrl = NetworkUtil.getServiceUrl(getActivity(), request.getTransCode(), request.getAction());
			if (sServiceUrl.equals("")) {
				
			} else {
				sXMLResponse = NetworkUtil.getPostResponse(getActivity(), sServiceUrl, request.toXMLString(getActivity()));
				baseResponse = XMLHandlerUtil.getBaseResponse(sXMLResponse);
				if (baseResponse == null) {
					
				} else {
					// A non-empty redirect URL is stored for this trans code and action, and the
					// same request is posted once more to it; a second redirect is not followed.
					if (baseResponse.getRedirectUrl().equals("")) {
						
					} else {
						sServiceUrl = baseResponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(getActivity(), request.getTransCode(), request.getAction(), sServiceUrl);
						sXMLResponse = NetworkUtil.getPostResponse(getActivity(), sServiceUrl, request.toXMLString(getActivity()));
					}
				}
			}
			
			// Checked after the network calls and again after the downloads, so a cancelled task
			// skips the remaining parsing and file reads.
			if (isCancelled()) {
				return false;
			}
			
			response = XMLHandlerUtil.getUIShowResponse(sXMLResponse);
			if (response == null) {
				
			} else {
				// An empty general CSV link means there is nothing to download, so bDownloadResult
				// stays false and the load is reported as failed.
				if (!response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				} else {
					
				}
			}
			
			if (isCancelled()) {
				return false;
			}
			
			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// The "|"-joined paths are split and only the first template-data file is read as
				// the ranking list; the length check guards the [0] index.
				if (sTemplateDataPath.split("\\|").length > 0){
					weikeRankList = NorbemexFileUtil.readWeiKePopularityCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
			}
			return bDownloadResult;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (isCancelled()) {
				return;
			}
			
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
			}
			
			// On success the three loaders run in this order, and loadContactDataInfo hides the
			// progress bar; on failure a short toast is shown instead.
			if (result == true) {
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadContactDataInfo();
			} else {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onCancelled() {
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
			}
		}
	}
	
	private boolean downloadCsvFile() {
		// One random UID shared by all file names of this download keeps the files of separate
		// runs apart and is also the key of the database record.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String[] sTemplateDataFileNames;
		boolean bGeneralResult = true, bTemplateAttrResult = true, bTemplateDataResult = true;
		
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(getActivity()) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(getActivity()) + sTemplateAttrFileName;
		
		sTemplateDataPath = "";
		sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		// For a response listing two data CSVs with UID U, the names become template_data_U1.csv
		// and template_data_U2.csv, and sTemplateDataPath becomes both cache paths joined by a
		// single "|".
		for (int nLoop = 0; nLoop < response.getTemplateDataCsvList().size(); nLoop++) {
			sTemplateDataFileNames[nLoop] = "template_data_" + sUID + (nLoop + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(getActivity()) + sTemplateDataFileNames[nLoop];
			if (nLoop < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}
		
		// Each download runs even if an earlier one failed; only the template-data loop stops at
		// its first failure.
		bGeneralResult = NetworkUtil.downloadFile(getActivity(), response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(getActivity()), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(getActivity(), response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(getActivity()), sTemplateAttrFileName);
		for (int nLoop = 0; nLoop < response.getTemplateDataCsvList().size(); nLoop++) {
			bTemplateDataResult = NetworkUtil.downloadFile(getActivity(), response.getTemplateDataCsvList().get(nLoop), ConstantUtil.getUiShowCsvCachePath(getActivity()), sTemplateDataFileNames[nLoop]);
			if (bTemplateDataResult == false) {
				break;
			}
		}
		
		// The record is written whether or not the downloads succeeded, with the current
		// nCacheDuration.
		SQLiteDBUtil.getInstance(getActivity()).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
		
		// True only when the general, template-attribute and every attempted template-data
		// download succeeded.
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	private void loadGeneralInfo() {
		
		// Default duration, equal to 14 × 24 × 60 × 60, the same scale the day conversion below
		// produces.
		nCacheDuration = 1209600;
		String sCacheDuration = "";
		String sDurationUnit = "";
		
		// Scans all rows; if a key appears more than once, the last value wins.
		for (int nLoop = 0; nLoop < generalList.size(); nLoop++) {
			GeneralCsvInfo generalInfo = generalList.get(nLoop);
			if (generalInfo.getKey().equals("缓存时长")) {
				sCacheDuration = generalInfo.getValue();
			}
			if (generalInfo.getKey().equals("时长单位")) {
				sDurationUnit = generalInfo.getValue();
			}
		}
		
		// The duration is applied only when the general CSV supplies one and only once per load. A
		// non-numeric value makes parseInt throw NumberFormatException. With the day unit, a value
		// of 7 becomes 7 × 86400 = 604800.
		if (!sCacheDuration.equals("") && bCacheFile == false) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(getActivity()).cacheRequestTemp(request, nCacheDuration);
		}
		
    }
	
	private void loadTemplateAttrInfo() {
		
    	for (int nLoop = 0; nLoop < templateAttrList.size(); nLoop++) {
    		TemplateAttrCsvInfo templateAttrInfo = templateAttrList.get(nLoop);
    		if (templateAttrInfo.getKey().equals("标题")) {
    		}
    	}
		
    }

	private void loadContactDataInfo() {
    	
    	// A new adapter is built on each successful load, replacing the previous list contents.
    	adapter = new commonListAdapter(weikeRankList);
    	commonList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    	
    }
	
	/**
	 * Binds ranking rows by position; the list it is given must not be null, since getCount reads
	 * its size.
	 */
	public class commonListAdapter extends BaseAdapter {
		ArrayList<WeiKeFragmentCsvInfo> weikeRankList;
		public commonListAdapter(ArrayList<WeiKeFragmentCsvInfo> weikeList) {
			this.weikeRankList = weikeList;
		}
		@Override
		public int getCount() {
			return weikeRankList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled row views carry their ViewHolder in the tag, so findViewById runs only when
			// a row view is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.weike_rank_fragment_item_layout, null, false);
	
				holder.weikeLeftImage = (ImageView) convertView.findViewById(R.id.weike_list_left);
				holder.weikeTitle = (TextView) convertView.findViewById(R.id.weiketitle);
				holder.weikeTotalVote = (TextView) convertView.findViewById(R.id.weiketotalvote);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The first two positions get their own badge drawables; every later position shares
			// the third one.
			if (position == 0){
				holder.weikeLeftImage.setBackgroundResource(R.drawable.weike_rank_first);
			}else if(position == 1){
				holder.weikeLeftImage.setBackgroundResource(R.drawable.weike_rank_second);
			}else if(position >= 2 ){
				holder.weikeLeftImage.setBackgroundResource(R.drawable.weike_rank_thrid);
			}
			
			// The title and vote total must be non-null for toString to succeed.
			holder.weikeTitle.setText(weikeRankList.get(position).getTitleContent().toString());
			holder.weikeTotalVote.setText(weikeRankList.get(position).getSumNumber().toString());

			return convertView;
		}
		private class ViewHolder {
			private ImageView weikeLeftImage;
			private TextView weikeTitle;
			private TextView weikeTotalVote;
		}
	}

}
