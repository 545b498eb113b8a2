/*
 * Shows an organization ranking list. On view creation it builds a ui_show request, and a
 * background task posts it to the service URL, following at most one redirect. The task then
 * downloads the general, template-attribute and template-data CSV files named in the response into
 * the cache directory and parses them. Back on the UI thread, the general CSV sets the cache
 * duration, and the rows of the first template-data file feed the list adapter. The request,
 * response, file paths and parsed lists live in fields shared by the task's background and
 * UI-thread steps, and destroying the view cancels the task.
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

public class OrganizationFragment extends Fragment {
	private ListView commonList;
	public ProgressBar progressBar;
	public commonListAdapter adapter;
	private ArrayList<WeiKeFragmentCsvInfo> weikeRankList;
	private String  sCommand;
	private String  sAction;
	private ImageButton btnBack;
	private String sParameter;
	private AnimationDrawable adLoading;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weike_rank_fragment_layout, null);
		commonList = (ListView) view.findViewById(R.id.commonList);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// The background task copies these three values onto the request again before every load,
		// so they alone decide what is fetched.
		sCommand = "ui_show";
		sAction = "wkx_rank_list";
		sParameter = "rank_type=zuzhi";
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		showCacheContent();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After cancellation AsyncTask calls onCancelled instead of onPostExecute, so the list and
		// progress bar of a destroyed view are not touched.
		if(loadingTask != null) {
			loadingTask.cancel(true);
		}
	}

	/**
	 * 启动加载任务
	 */
	private void showCacheContent() {
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}

	/**
	 * 从网络下载CSV文件
	 */
	private boolean downloadCsvFile() {
		// One random UUID tags every file of this download and keys the temp record written at the
		// end, so files from different loads get distinct names.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv", sTemplateAttrFileName = "template_attr_"
				+ sUID + ".csv", sTemplateDataFileNames[];
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(getActivity())
				+ sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(getActivity())
				+ sTemplateAttrFileName;
		sTemplateDataPath = "";
		sTemplateDataFileNames = new String[response.getTemplateDataCsvList()
				.size()];
		// The data paths are joined with "|" and no trailing separator; for UUID u and two data
		// CSVs this gives cachePath+"template_data_u1.csv|"+cachePath+"template_data_u2.csv".
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(getActivity())
					+ sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1)
				sTemplateDataPath += "|";
		}
		boolean bGeneralResult = true, bTemplateAttrResult = true, bTemplateDataResult = true;
		// The general and attribute downloads both run even if one fails; their results are only
		// combined in the return statement.
		bGeneralResult = NetworkUtil.downloadFile(getActivity(),
				response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(getActivity()),
				sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(getActivity(),
				response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(getActivity()),
				sTemplateAttrFileName);
		// The loop stops at the first data file that fails, so later data files are not
		// downloaded.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(
					getActivity(),
					response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(getActivity()),
					sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;

				break;
			}
		}
		// The temp record is written whether or not the downloads succeeded, using nCacheDuration
		// as it stands now, because loadGeneralInfo only runs afterwards in onPostExecute.
		SQLiteDBUtil.getInstance(getActivity()).addRequestTemp(sUID, request,
				sGeneralPath, sTemplateAttrPath, sTemplateDataPath,
				DateTimeUtil.getNowTime(), nCacheDuration);
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	/**
	 * 加载基本信息
	 */

	private void loadGeneralInfo() {
		// The default equals 14 × 24 × 60 × 60, which is the unit the day multiplier below
		// converts into.
		nCacheDuration = 1209600;
		String sCacheDuration = "";
		String sDurationUnit = "";
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();

			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();

			}
		}
		// Applied once per load, because the background task resets bCacheFile to false. For
		// example, a value of "3" with the day unit becomes 3 × 86400 = 259200. A non-numeric
		// value makes parseInt throw NumberFormatException.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration *= (24 * 60 * 60);
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(getActivity()).cacheRequestTemp(request,
					nCacheDuration);
		}
	}

	/**
	 * 加载标题配置
	 */
	private void loadTemplateAttrInfo() {
		for (int i = 0; i < templateAttrList.size(); i++) {
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			info.getKey().equals("标题");
		}
	}

	/**
	 * 加载排行列表
	 */
	private void loadContactDataInfo() {
		// A new adapter is built on each successful load over the list parsed in the background.
		// The progress bar is hidden here or in the failure branch of onPostExecute.
		adapter = new commonListAdapter(weikeRankList);
		commonList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		progressBar.setVisibility(View.GONE);
	}

	private class LoadingTask extends
			AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			if (isCancelled())
				return;
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Resetting the flags keeps a previous run's result from leaking into this one.
			bCacheFile = false;
			bDownloadResult = false;
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			// The stored cache entry for this request is removed before fetching, so the temp
			// record written by downloadCsvFile replaces it.
			SQLiteDBUtil.getInstance(getActivity()).delRequestCache(request);
			String sPostUrl = "", sReponseXml = "";
			sPostUrl = NetworkUtil.getServiceUrl(getActivity(), request.getTransCode(),
					request.getAction());
			// An empty service URL skips all network calls and leaves the response XML empty.
			if(!sPostUrl.equals("")){
				sReponseXml = NetworkUtil
						.getPostResponse(getActivity(), sPostUrl,
								request.toXMLString(getActivity()));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sReponseXml);
				if(baseRresponse!=null){
					// A non-empty redirect URL is stored for this trans code and action, so later
					// requests go straight there, and the request is posted once more to it.
					if(!baseRresponse.getRedirectUrl().equals("")){
						sPostUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(getActivity(), request.getTransCode(), request.getAction(), sPostUrl);
						sReponseXml = NetworkUtil
								.getPostResponse(getActivity(), sPostUrl,
										request.toXMLString(getActivity()));
					}
				}
			}
			if (isCancelled())
				return false;
			// Kept in a field because downloadCsvFile reads the CSV URLs from it.
			response = XMLHandlerUtil.getUIShowResponse(sReponseXml);
			if (response != null) {
				// The CSVs are downloaded only when the response names a general CSV; otherwise
				// bDownloadResult stays false and the load fails.
				if (!response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
			}
			if (isCancelled())
				return false;
			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// Only the first pipe-separated data file is parsed into the ranking list.
				if(sTemplateDataPath.split("\\|").length>0){
					weikeRankList = NorbemexFileUtil.readWeiKeOrganizationCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
			}
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isCancelled())
				return;
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
			}
			// General info must load before the list, since it may update the cache duration for
			// this request.
			if (result) {
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadContactDataInfo();
			} else {
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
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

	/**
	 * Each row shows a rank badge, the title, the vote total and the teacher count of the matching
	 * ranking entry.
	 */
	public class commonListAdapter extends BaseAdapter {
		ArrayList<WeiKeFragmentCsvInfo> weikeRankList;

		public commonListAdapter(ArrayList<WeiKeFragmentCsvInfo> weikeRankList) {
			this.weikeRankList = weikeRankList;
		}

		@Override
		public int getCount() {
			return weikeRankList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A recycled row view keeps its ViewHolder in the tag, so the findViewById lookups run
			// only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.weike_rank_fragment_item_layout, null, false);
				holder.weikeLeftImage = (ImageView) convertView
						.findViewById(R.id.weike_list_left);
				holder.weikeTitle = (TextView) convertView
						.findViewById(R.id.weiketitle);
				holder.weikeTotalVote = (TextView) convertView
						.findViewById(R.id.weiketotalvote);
				holder.startImageView = (ImageView) convertView
						.findViewById(R.id.star);
				holder.weikeTeacherNum = (TextView) convertView
				.findViewById(R.id.weikeTeacherNum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows 0 and 1 get their own badges, and every later row shares the third badge.
			if (position == 0) {
				holder.weikeLeftImage
						.setBackgroundResource(R.drawable.weike_rank_first);

			} else if (position == 1) {
				holder.weikeLeftImage
						.setBackgroundResource(R.drawable.weike_rank_second);

			} else if (position >= 2) {
				holder.weikeLeftImage
						.setBackgroundResource(R.drawable.weike_rank_thrid);
			}

			holder.weikeTitle.setText(weikeRankList.get(position).getTitleContent().toString());
			holder.weikeTotalVote.setText(weikeRankList.get(position).getSumNumber().toString());
			holder.weikeTeacherNum.setText(weikeRankList.get(position).getTeacherNum());
			// The star is hidden and the teacher count shown on every row, so a recycled row
			// always ends up in this state.
			holder.startImageView.setVisibility(View.GONE);
			holder.weikeTeacherNum.setVisibility(View.VISIBLE);
			return convertView;
		}

		private class ViewHolder {
			private ImageView weikeLeftImage;
			private TextView weikeTitle;
			private TextView weikeTotalVote;
			private ImageView startImageView;
			private TextView weikeTeacherNum;
		}
	}

	/**
	 * These fields carry state between the background step, which fills them, and the UI-thread
	 * step of LoadingTask, which reads them.
	 */
	private LoadingTask loadingTask;
	private UIShowResponse response;
	private UIShowRequest request;
	private boolean bDownloadResult = false;
	/**
	 * Set by downloadCsvFile; sTemplateDataPath holds the pipe-joined data file paths.
	 */
	private String sGeneralPath = "", sTemplateAttrPath = "",sTemplateDataPath="";
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<GeneralCsvInfo> generalList;
	/**
	 * Guards loadGeneralInfo so the cache duration is applied at most once per load.
	 */
	private boolean bCacheFile;
	private int nCacheDuration;
}
