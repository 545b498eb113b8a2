package com.norbemex.wisdom.study.campaign.article;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * UI展示(ui_show)加载任务：
 * 有未过期的缓存时读取缓存的CSV文件，否则请求服务并下载公共信息、模块属性、模块数据CSV文件；
 * 后台读取CSV后，在主线程中依次设置缓存时长、调用 loadTemplateAttrInfo（每条模块属性）、
 * loadDataInfo（模块数据，键为数据文件序号，从0开始），最后调用 onSuccess 或 onFail。
 */
public abstract class NorbemexUIShowTask extends AsyncTask<Object, Object, Boolean> {

	private Activity activity;
	private UIShowRequest request;
	private UIShowResponse response;

	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";

	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private Map<Integer, List<?>> dataMap;

	// 是否读取的是缓存文件（缓存文件不再重新设置缓存时长）
	private boolean bCacheFile = false;

	public NorbemexUIShowTask(Activity activity, UIShowRequest request) {
		this.activity = activity;
		this.request = request;
	}

	/**
	 * 读取一个模块数据CSV文件
	 * @param filePath 文件路径
	 * @param index 文件序号，从0开始
	 * @return 数据列表
	 */
	protected abstract List<?> readDataInfoCsv(String filePath, int index);

	/**
	 * 加载模块数据
	 * @param dataMap 文件序号 → readDataInfoCsv读取的数据列表
	 */
	protected abstract void loadDataInfo(Map<Integer, List<?>> dataMap);

	/**
	 * 加载一条模块属性
	 */
	public void loadTemplateAttrInfo(TemplateAttrCsvInfo templateAttrCsvInfo) {
	}

	/**
	 * 加载成功
	 */
	protected void onSuccess() {
		onFinish();
	}

	/**
	 * 加载失败
	 */
	protected void onFail() {
		Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
		onFinish();
	}

	/**
	 * 加载结束（onSuccess与onFail最后调用）
	 */
	protected void onFinish() {
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		bCacheFile = false;
		boolean bDownloadResult = false;

		// 检查缓存文件
		if (SQLiteDBUtil.getInstance(activity).requestAlreadyCache(request, false, true)) {
			sGeneralPath = SQLiteDBUtil.getInstance(activity).getGeneralPath(request);
			sTemplateAttrPath = SQLiteDBUtil.getInstance(activity).getTemplateAttrPath(request);
			sTemplateDataPath = SQLiteDBUtil.getInstance(activity).getTemplateDataPath(request);

			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
				bDownloadResult = true;
				bCacheFile = true;
			} else {
				// 缓存文件已不存在，删除本地缓存对象
				SQLiteDBUtil.getInstance(activity).delRequestCache(request);
			}
		}

		if (!bCacheFile) {
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(activity, request.getTransCode(), request.getAction());
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(activity, sServiceUrl, request.toXMLString(activity));
				BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// 重定向到新的Url，保存后重新请求一次
				if (baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseResponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(activity, request.getTransCode(), request.getAction(), sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(activity, sServiceUrl, request.toXMLString(activity));
				}
			}

			if (isCancelled()) {
				return false;
			}

			response = XMLHandlerUtil.getUIShowResponse(sResponse);
			if (response != null && !response.getGeneralCsv().equals("")) {
				bDownloadResult = downloadCsvFile();
			}
		}

		if (isCancelled()) {
			return false;
		}

		// 在后台读取CSV文件，onPostExecute中只加载数据
		if (bDownloadResult) {
			generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
			templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
			dataMap = new HashMap<Integer, List<?>>();
			if (!sTemplateDataPath.equals("")) {
				String[] sDataPaths = sTemplateDataPath.split("\\|");
				for (int i = 0; i < sDataPaths.length; i++) {
					dataMap.put(i, readDataInfoCsv(sDataPaths[i], i));
				}
			}
		}
		return bDownloadResult;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!isCancelled()) {
			if (response != null && !response.getPopMsg().equals("")) {
				Toast.makeText(activity, response.getPopMsg(), Toast.LENGTH_SHORT).show();
			}

			if (result) {
				loadGeneralInfo();
				for (int i = 0; i < templateAttrList.size(); i++) {
					loadTemplateAttrInfo(templateAttrList.get(i));
				}
				loadDataInfo(dataMap);
				onSuccess();
			} else {
				onFail();
			}
		}
	}

	/**
	 * 下载CSV文件，并将文件路径临时保存至数据库
	 */
	private boolean downloadCsvFile() {
		String sCachePath = ConstantUtil.getUiShowCsvCachePath(activity);
		String sUID = UUID.randomUUID().toString();// CSV文件的唯一标示
		String sGeneralFileName = "general_" + sUID + ".csv";// 公共信息文件名
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";// 模块属性文件名

		sGeneralPath = sCachePath + sGeneralFileName;
		sTemplateAttrPath = sCachePath + sTemplateAttrFileName;

		// 模块数据文件名为 "template_data_<uid><序号>.csv"（序号从1开始），路径用"|"连接
		ArrayList<String> templateDataCsvList = response.getTemplateDataCsvList();
		String[] sTemplateDataFileNames = new String[templateDataCsvList.size()];
		sTemplateDataPath = "";
		for (int i = 0; i < templateDataCsvList.size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			if (i > 0) {
				sTemplateDataPath += "|";
			}
			sTemplateDataPath += sCachePath + sTemplateDataFileNames[i];
		}

		boolean bGeneralResult = NetworkUtil.downloadFile(activity, response.getGeneralCsv(), sCachePath, sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(activity, response.getTemplateAttrCsv(), sCachePath, sTemplateAttrFileName);
		boolean bTemplateDataResult = true;
		for (int i = 0; i < templateDataCsvList.size(); i++) {
			if (!NetworkUtil.downloadFile(activity, templateDataCsvList.get(i), sCachePath, sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}

		// 将下载到的文件路径保存至数据库，缓存时长在loadGeneralInfo中设置
		SQLiteDBUtil.getInstance(activity).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath,
				sTemplateDataPath, DateTimeUtil.getNowTime(), 0);

		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	/**
	 * 加载公共信息：新下载的文件按"缓存时长"/"时长单位"设置缓存时长；
	 * 没有"缓存时长"时不缓存
	 */
	private void loadGeneralInfo() {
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
		if (!sCacheDuration.equals("") && !bCacheFile) {
			int nCacheDuration = Integer.parseInt(sCacheDuration);
			// 单位为"天"时换算为秒，其他单位按秒处理
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(activity).cacheRequestTemp(request, nCacheDuration);
		}
	}
}
