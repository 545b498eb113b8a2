/*
 * Fetches UI data for one request in the background without looking at any cache. It posts the
 * request XML to the service, parses the reply, downloads the CSV files it names and reads their
 * paths back from the database. On success it parses the general CSV into generalList. It returns
 * bDownloadResult, or false if cancelled.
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

public class BaseRequestTask extends AsyncTask<Void, Void, Boolean> {
	public Activity activity;
	public UIShowRequest request;
	/**
	 * Only ever set to false here, since this task never reads from cache.
	 */
	protected boolean bCacheFile;
	protected boolean bDownloadResult;
	protected UIShowResponse response;
	protected String sGeneralPath;
	protected String sTemplateAttrPath;
	protected String sTemplateDataPath;
	protected ArrayList<GeneralCsvInfo> generalList;

	public BaseRequestTask(Activity activity,UIShowRequest request) {
		this.activity = activity;
		this.request = request;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		bCacheFile = false;
		bDownloadResult = false;

		String sResponse = "";
		String sServiceUrl = NetworkUtil.getServiceUrl(
				activity, NorbemexEnumUtil.TransCode.UIShow.toString(), "");
		// An empty service URL skips the post, so an empty string reaches the parser.
		if (!sServiceUrl.equals("")) {
			sResponse = NetworkUtil.getPostResponse(
					activity, sServiceUrl, request.toXMLString(activity));
		}
		if (isCancelled()) {
			return false;
		}
		//======================解析返回xml
		response = XMLHandlerUtil.getUIShowResponse(sResponse);
		// A download happens only when the reply parses and names a non-empty general CSV.
		if ((response != null)
				&& (!response.getGeneralCsv().equals(""))) {
			bDownloadResult = BaseCsvFileUtil.downloadCsvFile(activity,response, request);
			sGeneralPath = SQLiteDBUtil.getInstance(activity).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(activity).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(activity).getTemplateDataPath(request);
		}
		// A cancel during the download skips parsing the CSV.
		if (isCancelled()) {
			return false;
		}
		if (bDownloadResult) {
			generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
		}
		return bDownloadResult;
	}
}
