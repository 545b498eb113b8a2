/*
 * Loads the UI data for one request in the background. It reuses cached CSV files when the local
 * database records the request and all of its files still exist on disk. Otherwise it posts the
 * request to the service and downloads fresh files. Either path leaves the general,
 * template-attribute and template-data paths in fields. On success it parses the general CSV into
 * generalList, and bCacheFile records whether the data came from cache. The result is
 * bDownloadResult, or false when cancelled.
 */
package com.norbemex.wisdom.study.classalbum.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.util.BaseCsvFileUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

import java.util.ArrayList;

public class BaseCachedRequestTask extends AsyncTask<Void, Void, Boolean> {
	public Activity activity;
	public UIShowRequest request;
	/**
	 * When true the cache is skipped and the request always goes down the network branch.
	 */
	private boolean bRefreshNew;
	protected boolean bCacheFile;
	protected boolean bDownloadResult;
	protected UIShowResponse response;
	protected String sGeneralPath;
	protected String sTemplateAttrPath;
	protected String sTemplateDataPath;
	protected ArrayList<GeneralCsvInfo> generalList;

	public BaseCachedRequestTask(Activity activity, UIShowRequest request,
			boolean bRefreshNew) {
		this.activity = activity;
		this.request = request;
		this.bRefreshNew = bRefreshNew;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		// Both flags start false so any early return or failed step reports no result.
		bCacheFile = false;
		bDownloadResult = false;

		// Cache is tried only when the database knows this request and no refresh was asked for.
		if (SQLiteDBUtil.getInstance(activity).requestAlreadyCache(
				request, false, true)
				&& (!bRefreshNew)) {
			if (isCancelled()) {
				return false;
			}
			sGeneralPath = SQLiteDBUtil.getInstance(activity)
					.getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(
					activity).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(
					activity).getTemplateDataPath(request);
			// The template data path may join several files with '|'. Every one of them must
			// exist, as must the general and attribute files, and an empty data path counts as an
			// incomplete cache.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& (!sTemplateDataPath.equals(""))
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|"))) {
				bDownloadResult = true;
				bCacheFile = true;
			} else {
				// The incomplete cache record is dropped before refetching.
				SQLiteDBUtil.getInstance(activity)
						.delRequestCache(request);

				String sResponse = "";
				// An empty service URL skips the post and leaves an empty response for the parser.
				String sServiceUrl = NetworkUtil.getServiceUrl(
						activity, NorbemexEnumUtil.TransCode.UIShow.toString(), "");
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(
							activity, sServiceUrl, request.toXMLString(activity));
				}

				if (isCancelled()) {
					return false;
				}

				// A download happens only when the reply parses and names a non-empty general CSV;
				// otherwise bDownloadResult stays false.
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				if ((response != null)
						&& (!response.getGeneralCsv().equals(""))) {
					bDownloadResult = BaseCsvFileUtil.downloadCsvFile(
							activity, response, request);
					sGeneralPath = SQLiteDBUtil.getInstance(activity).getGeneralPath(request);
					sTemplateAttrPath = SQLiteDBUtil.getInstance(activity).getTemplateAttrPath(request);
					sTemplateDataPath = SQLiteDBUtil.getInstance(activity).getTemplateDataPath(request);
				}
			}
		} else {
			// Same network steps as the broken-cache case, taken when nothing is cached or a
			// refresh is forced.
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(
					activity, NorbemexEnumUtil.TransCode.UIShow.toString(), "");
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(
						activity, sServiceUrl, request.toXMLString(activity));
			}

			if (isCancelled()) {
				return false;
			}

			response = XMLHandlerUtil.getUIShowResponse(sResponse);
			if ((response != null)
					&& (!response.getGeneralCsv().equals(""))) {
				bDownloadResult = BaseCsvFileUtil.downloadCsvFile(
						activity, response, request);
				sGeneralPath = SQLiteDBUtil.getInstance(activity)
						.getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(
						activity).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(
						activity).getTemplateDataPath(request);
			}
		}
		// Checked again so a task cancelled during the download skips reading the CSV.
		if (isCancelled()) {
			return false;
		}
		// generalList is filled only on success, so callers must check the returned flag first.
		if (bDownloadResult) {
			generalList = NorbemexFileUtil
					.readGeneraCsv(sGeneralPath);
		}
		return bDownloadResult;
	}
}
