/*
 * Fetches a ranking list from a remote service and shows it in a list view. onCreateView builds a
 * UIShowRequest with a fixed command, action and parameter, then starts LoadingTask. In the
 * background the task deletes any cached entry for the request and posts it, following one
 * redirect. It then parses the response, downloads the general, template-attribute and
 * template-data CSV files under one random ID, and reads them into lists. Back on the UI thread it
 * reads the cache duration from the general rows, binds the first template-data file's rows to
 * commonListAdapter and hides the progress bar, or shows a toast on failure.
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

public class IncorporationFragment extends Fragment {
	
	/**
	 * True only when every CSV download in the last run succeeded; reset at the start of each
	 * background run.
	 */
	private boolean bDownloadResult = false;
	/**
	 * Reset to false in doInBackground; loadGeneralInfo sets it once it has marked the request for
	 * caching, so that step runs at most once per load.
	 */
	private boolean bCacheFile;
	/**
	 * Cache lifetime in seconds, computed by loadGeneralInfo.
	 */
	private int nCacheDuration;
	private String sCommand;
	private String sAction;
	private String sParameter;
	
	private String sGeneralPath = "";			//GENERAL.CSV文件路径
	private String sTemplateAttrPath = "";		//TEMPLATE_ATTR.CSV文件路径
	/**
	 * Holds one path per template-data file, joined with "|", e.g. two files give "pathA|pathB".
	 */
	private String sTemplateDataPath = "";		//TEMPLATE_DATA.CSV文件路径
	
	private UIShowRequest request;
	private UIShowResponse response;
	private AnimationDrawable adLoading;
	public ProgressBar progressBar;
	private ImageButton btnBack;
	
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	/**
	 * Rows of the first template-data file only; the adapter shows these.
	 */
	private ArrayList<WeiKeFragmentCsvInfo> weikeRankList;
	private ListView commonList;
	
	public commonListAdapter adapter;
	private LoadingTask loadingTask;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weike_rank_fragment_layout, null);
		commonList = (ListView)view.findViewById(R.id.commonList);
		progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		
		// doInBackground applies these same three values to the request again before sending it.
		sCommand = "ui_show";
		sAction = "wkx_rank_list";
		sParameter = "rank_type=canyu";
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		
		// Loading starts right away; the progress bar stays visible until onPostExecute hides it.
		showCacheContent();
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The task checks isCancelled after the network call, after the downloads and in
		// onPostExecute, so a cancelled run stops before touching the destroyed view.
		if(loadingTask != null) {
			loadingTask.cancel(true);
		}
	}
	
	/**
	 * 启动异步加载线程
	 */
	private void showCacheContent() {
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	/**
	 * 下载csv 文件数据
	 */
	private boolean downloadCsvFile() {

		// One UUID names every file of this download and keys its database record.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String[] sTemplateDataFileNames;
		int i;
		boolean bGeneralResult;
		boolean bTemplateAttrResult;
		boolean bTemplateDataResult = true;

		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(getActivity()) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(getActivity()) + sTemplateAttrFileName;
		
		sTemplateDataPath = "";
		sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for(i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			// The index is appended straight after the UUID, so three files end in UUID+"1",
			// UUID+"2" and UUID+"3".
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(getActivity()) + sTemplateDataFileNames[i];
			if(i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}
		
		bGeneralResult = NetworkUtil.downloadFile(getActivity(), response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(getActivity()), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(getActivity(), response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(getActivity()), sTemplateAttrFileName);
		for(i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			bTemplateDataResult = NetworkUtil.downloadFile(getActivity(), response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(getActivity()), sTemplateDataFileNames[i]);
			// Stops at the first failed data file; later files are not fetched and the overall
			// result becomes false.
			if(bTemplateDataResult == false) {
				break;
			}
		}
		// The record is written whether or not the downloads succeeded, with the value
		// nCacheDuration holds at this moment.
		SQLiteDBUtil.getInstance(getActivity()).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
		
		// With no template-data files bTemplateDataResult keeps its initial true, so only the
		// first two downloads decide the result.
		return bGeneralResult & bTemplateAttrResult & bTemplateDataResult;
	}
	
	/**
	 * 读取缓存时长设置
	 */
	private void loadGeneralInfo() {
		String sCacheDuration;
		String sDurationUnit;
		
		sCacheDuration = "";
		sDurationUnit = "";
		
		//默认缓存时长为14天
		nCacheDuration = 60 * 60 * 24 * 14;
		
		// If a key appears more than once, the last row's value wins.
		for(int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);
			if(info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if(info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}
		
		//如果不为空以及第一次加载数据时
		if(sCacheDuration.equals("") == false && bCacheFile == false) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if(sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			
			// Set before the database call so a later call in the same load skips this block.
			bCacheFile = true;
			
			//标记需要缓存
			SQLiteDBUtil.getInstance(getActivity()).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	/**
	 * 遍历模板属性
	 */
	private void loadTemplateAttrInfo() {
		for(int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			if(info.getKey().equals("标题")) {
			} 
		}
	}
	
	/**
	 * 内容信息显示
	 */
	private void loadContactDataInfo() {
		// A new adapter is built on each successful load, holding the list reference passed in.
		adapter =new commonListAdapter(weikeRankList);
		commonList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Runs the network and file work off the main thread; its Boolean result is bDownloadResult.
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {
		protected void onPreExecute() {
			if(isCancelled() == true) {
				return;
			}
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {
			bCacheFile = false;
			bDownloadResult = false;
			
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			// Deleting the cached entry first makes each run fetch fresh data.
			SQLiteDBUtil.getInstance(getActivity()).delRequestCache(request);
			
			String sServiceUrl;
			String sResponse = "";
			BaseResponse baseRresponse;
			sServiceUrl = NetworkUtil.getServiceUrl(getActivity(), request.getTransCode(), request.getAction());
			// An empty service URL skips the request and leaves sResponse empty.
			if(sServiceUrl.equals("") == false) {
				sResponse = NetworkUtil.getPostResponse(getActivity(), sServiceUrl, request.toXMLString(getActivity()));
				//判断是否存在重定向地址
				baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// Only one redirect is followed; the new URL is saved so later requests for this
				// action go there directly.
				if(baseRresponse != null && baseRresponse.getRedirectUrl().equals("") == false) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(getActivity(), request.getTransCode(), request.getAction(), sServiceUrl);
			    	
			    	//重新请求数据
			    	sResponse = NetworkUtil.getPostResponse(getActivity(), sServiceUrl, request.toXMLString(getActivity()));
				}
			}
			
			if(isCancelled() == true) {
				return false;
			}
			
			response = XMLHandlerUtil.getUIShowResponse(sResponse);
			
			if(response != null) {
				// An empty general CSV URL means nothing is downloaded and the task returns false.
				if(response.getGeneralCsv().equals("") == false) {
					bDownloadResult = downloadCsvFile();
				}
			}
			
			if(isCancelled() == true) {
				return false;
			}
			
			if(bDownloadResult == true) {
				//获取CSV文件数据
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				if(sTemplateDataPath.split("\\|").length > 0) {
					// Only the first path in sTemplateDataPath is read; any further data files
					// stay on disk unread.
					weikeRankList = NorbemexFileUtil.readWeiKeIncorporationCsvInfo(sTemplateDataPath.split("\\|")[0]);
					
				}			
			}
			
			return bDownloadResult;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(isCancelled() == true) {
				return;
			}
			
			if(adLoading != null) {
				adLoading.stop();
				adLoading = null;
			}
			
			// loadContactDataInfo depends on weikeRankList, filled in doInBackground, and
			// loadGeneralInfo reads generalList from the same step.
			if(result == true) {
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadContactDataInfo();
			} else {
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
			}
		}
		
		protected void onCancelled() {
			if(adLoading != null) {
				adLoading.stop();
				adLoading = null;
			}
		}
	}
	
	
	/**
	 * Adapts the rank rows; the list given to the constructor fixes the count and the row
	 * contents.
	 */
	public class commonListAdapter extends BaseAdapter {
		ArrayList<WeiKeFragmentCsvInfo> weikeRankList;
		public commonListAdapter(ArrayList<WeiKeFragmentCsvInfo> weikeRankList){
			this.weikeRankList = weikeRankList;
		}

		@Override
		public int getCount() {
			return weikeRankList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag instead of inflating and
			// looking up views again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.weike_rank_fragment_item_layout, null, false);
				holder.weikeLeftImage = (ImageView) convertView.findViewById(R.id.weike_list_left);
				holder.weikeTitle = (TextView) convertView.findViewById(R.id.weiketitle);
				holder.weikeTotalVote = (TextView) convertView.findViewById(R.id.weiketotalvote);
				holder.starImageView = (ImageView) convertView.findViewById(R.id.star);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Positions 0 and 1 get the first and second badges; every position from 2 up shares
			// the third badge.
			if(position == 0)
				holder.weikeLeftImage.setBackgroundResource(R.drawable.weike_rank_first);
			else if(position == 1)
				holder.weikeLeftImage.setBackgroundResource(R.drawable.weike_rank_second);
			else if(position >= 2)
				holder.weikeLeftImage.setBackgroundResource(R.drawable.weike_rank_thrid);
			
			
			holder.weikeTitle.setText(weikeRankList.get(position).getTitleContent().toString());
			holder.weikeTotalVote.setText(weikeRankList.get(position).getSumNumber().toString());
			

			// The star is hidden on every row.
			holder.starImageView.setVisibility(View.GONE);
			return convertView;
		}
		
		/**
		 * Keeps a row's child views so getView finds them without repeated lookups.
		 */
		private class ViewHolder {
			private ImageView weikeLeftImage;
			private TextView weikeTitle;
			private TextView weikeTotalVote;
			private ImageView starImageView;
		}
	}
}
