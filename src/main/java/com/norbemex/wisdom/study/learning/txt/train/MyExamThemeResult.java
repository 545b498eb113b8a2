/*
 * Shows a per-question score table (title, total, my score and average columns) for the parameter
 * passed in the launching Intent. onCreate builds a UIShowRequest and paints any cached CSV data
 * at once. It then always starts LoadingTask, which either reuses the cached files or posts the
 * request to the service, downloads the CSV files the response names and records them in SQLite.
 * The path fields and parsed lists are filled by that task and read by the UI-thread loaders,
 * which must run in the order general, template attributes, data. Tapping a row whose command is
 * "ui_show" opens MyExamAnswerDetail with that row's command, action and parameter.
 */
package com.norbemex.wisdom.study.learning.txt.train;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.info.TxtFillinQuesListInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ListViewHeadAdapter;
import com.norbemex.wisdom.study.widget.NorbemexHSListViewDataStyles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

@SuppressLint("UseSparseArrays")
public class MyExamThemeResult extends Activity implements View.OnClickListener
{
	// 刷新按钮
	private ImageButton btnRefresh;

	// 标题
	private TextView txtTitle;
	
	// 按钮动画
	private AnimationDrawable adLoading;
	
	// UIShowRequest
	private UIShowRequest request;
	// UIShowResponse
	private UIShowResponse response;

	/**
	 * Copied into the request in onCreate: command and action are fixed there, and the parameter
	 * comes from the Intent's "parameter" extra.
	 */
	private String sAction = "";
	private String sCommand = "";
	private String sParameter = "";
	
	// 通用信息列表对象
	private ArrayList<GeneralCsvInfo> generalList;
	// 标准数据列表对象
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	// 数据列表对象
	private ArrayList<TxtFillinQuesListInfo> dataInfo;
	
	// 数据列表
	private ListView listThemeResult;
	// 异步加载任务
	private LoadingTask loadingTask;
	
	// 每列宽度
	private HashMap<Integer, Double> hmColumnWidth = new HashMap<Integer, Double>();
	
	// 下载结果
	private boolean bDownloadResult = false;
	
	// 是否已缓存
	private boolean bCacheFile;
	// 缓存时长
	private int nCacheDuration;
	
	// 通用信息本地路径
	private String sGeneralPath = "";
	// 标准数据本地路径
	private String sTemplateAttrPath = "";
	// 数据本地路径
	private String sTemplateDataPath = "";
	
	// 每行点击对应的命令
	private ArrayList<HashMap<String, String>> hashCmd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Registered with ActivityUtil here and removed again in finish().
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_theme_result_list_activity);
		findViewById(R.id.btnBack).setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		hashCmd = new ArrayList<HashMap<String, String>>();
		listThemeResult = (ListView) findViewById(R.id.listThemeResult);
		
		// A row position indexes hashCmd because loadDataInfo adds exactly one command map per
		// row, in the same order as the adapter's items.
		listThemeResult.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Only rows whose cmd is exactly "ui_show" open the detail screen; taps on other
				// rows do nothing.
				if (!(hashCmd.get(position).get("cmd")).equals("") && hashCmd.get(position).get("cmd").equals("ui_show"))
				{
					Intent intent = new Intent(MyExamThemeResult.this,MyExamAnswerDetail.class);
					intent.putExtra("cmd", hashCmd.get(position).get("cmd"));
					intent.putExtra("action", hashCmd.get(position).get("action"));
					intent.putExtra("parameter", hashCmd.get(position).get("parameter"));
					startActivity(intent);
				}
			}
		});
		
		this.sCommand = "ui_show";
		this.sAction = "txt_fillin_ques_list";
		this.sParameter = this.getIntent().getStringExtra("parameter");
		
		request = new UIShowRequest();
		this.request.setCommand(this.sCommand);
		this.request.setAction(this.sAction);
		request.setParameter(this.sParameter);
		
		// Cached content is drawn first, then the background task starts either way.
		this.showCacheContent();
	}
	
	/**
	 * 显示缓存内容
	 */
	private void showCacheContent()
	{
		// Uses the cache only when SQLite has a record for this request and all three stored paths
		// still point to existing files.
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(
				request, false, false))
		{
			this.sGeneralPath = SQLiteDBUtil.getInstance(this)
					.getGeneralPath(this.request);
			this.sTemplateAttrPath = SQLiteDBUtil.getInstance(this)
					.getTemplateAttrPath(this.request);
			this.sTemplateDataPath = SQLiteDBUtil.getInstance(
					MyExamThemeResult.this).getTemplateDataPath(this.request);
			// The data path holds several paths joined by "|"; an empty string would split into
			// one empty element, so it is rejected before the split.
			if (NorbemexFileUtil.fileIsExists(sGeneralPath)
					&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
					&& !sTemplateDataPath.equals("")
					&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
							.split("\\|")))
			{
				this.generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				this.templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);
				// Only the first data file is parsed, even when several were downloaded.
				if (sTemplateDataPath.split("\\|").length > 0)
				{
					this.dataInfo = NorbemexFileUtil
							.readTxtFillinQuesListInfoCsvInfo(sTemplateDataPath
									.split("\\|")[0]);
				}
				// loadGeneralInfo runs first because it sets nCacheDuration and bCacheFile before
				// the title and rows are drawn.
				this.loadGeneralInfo();
				this.loadTemplateAttrInfo();
				this.loadDataInfo();
			}
		}
		// Starting the task even after showing cache means the table is redrawn from the task's
		// own cache check or fresh download.
		loadingTask = new LoadingTask();
		loadingTask.execute();
	}
	
	/**
	 * 下载Csv文件
	 */
	private boolean downloadCsvFile()
	{
		// One UUID names every file of this download and is also the key passed to addRequestTemp.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		this.sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sGeneralFileName;
		this.sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this)
				+ sTemplateAttrFileName;
		this.sTemplateDataPath = "";
		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		// Starts true so an empty data list counts as success; the download loop below stops at
		// the first failure.
		boolean bTemplateDataResult = true;
		// Names are built before any download, e.g. three data CSVs give template_data_<uid>1.csv,
		// <uid>2.csv and <uid>3.csv, joined with "|" and no trailing separator.
		String sTemplateDataFileName[] = new String[this.response
				.getTemplateDataCsvList().size()];
		for (int i = 0; i < this.response.getTemplateDataCsvList().size(); i++)
		{
			sTemplateDataFileName[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			this.sTemplateDataPath += ConstantUtil
					.getUiShowCsvCachePath(MyExamThemeResult.this)
					+ sTemplateDataFileName[i];
			if (i < this.response.getTemplateDataCsvList().size() - 1)
			{
				this.sTemplateDataPath += "|";
			}
		}
		bGeneralResult = NetworkUtil.downloadFile(MyExamThemeResult.this,
				this.response.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(MyExamThemeResult.this,
				this.response.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		for (int i = 0; i < this.response.getTemplateDataCsvList().size(); i++)
		{
			if (!NetworkUtil.downloadFile(MyExamThemeResult.this,
					this.response.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(this),
					sTemplateDataFileName[i]))
			{
				bTemplateDataResult = false;
				break;
			}
		}
		// The record is added whatever the download results were, using the value nCacheDuration
		// holds at this moment; the method returns true only if all three kinds of file succeeded.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, this.request,
				this.sGeneralPath, sTemplateAttrPath,
				this.sTemplateDataPath,
				DateTimeUtil.getNowTime(),
				this.nCacheDuration);
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}

	/**
	 * 加载通用信息
	 */
	private void loadGeneralInfo()
	{
		// Default duration; 1209600 equals 14 × 86400, matching the day conversion below.
		this.nCacheDuration = 1209600;
		String sCacheDuration = "";
		String sDurationUnit = "";
		for (int i = 0; i < this.generalList.size(); i++)
		{
			GeneralCsvInfo info = this.generalList.get(i);
			if (info.getKey().equals("缓存时长"))
			{
				sCacheDuration = info.getValue();
			}
			else if (info.getKey().equals("时长单位"))
			{
				sDurationUnit = info.getValue();
			}
		}
		// Runs only when a duration is present and the files were not reused from cache. For
		// example, "3" with unit "天" gives 3 × 24 × 60 × 60 = 259200, while any other unit keeps
		// the raw number. A non-numeric value makes Integer.parseInt throw NumberFormatException.
		if (!sCacheDuration.equals("") && !bCacheFile)
		{
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天"))
			{
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			// Setting bCacheFile stops a second call from registering the duration again until
			// doInBackground resets the flag.
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(this.request,
					nCacheDuration);
		}
	}
	
	/**
	 * 加载标准数据信息
	 */
	private void loadTemplateAttrInfo()
	{
		// Every entry keyed "标题" sets the title, so the last one wins.
		for (int i = 0; i < this.templateAttrList.size(); i++)
		{
			TemplateAttrCsvInfo info = this.templateAttrList.get(i);
			if (info.getKey().equals("标题"))
			{
				txtTitle.setText(info.getValue());
			}
		}
	}
	
	/**
	 * 加载数据信息表
	 */
	private void loadDataInfo()
	{
		// Width units per column, scaled in getColumDataStyle, e.g. column 0: 11.0 × 15 = 165 sp
		// converted to px, plus 10 dp.
		hmColumnWidth.put(0, 11.0);
		hmColumnWidth.put(1, 2.4);
		hmColumnWidth.put(2, 4.8);
		hmColumnWidth.put(3, 3.6);
		// Cleared so that command indices line up with the rows rebuilt below.
		this.hashCmd.clear();
		ArrayList<HashMap<String, NorbemexHSListViewDataStyles>> itemList = new ArrayList<HashMap<String, NorbemexHSListViewDataStyles>>();
		for (int i = 0; i < this.dataInfo.size(); i++)
		{
			TxtFillinQuesListInfo info = this.dataInfo.get(i);
			HashMap<String, NorbemexHSListViewDataStyles> hmItem = new HashMap<String, NorbemexHSListViewDataStyles>();
			NorbemexHSListViewDataStyles dataStyle = new NorbemexHSListViewDataStyles();
			// Rows with an empty font colour use the default; otherwise "#" is prefixed, e.g.
			// "FF0000" becomes "#FF0000", and Color.parseColor throws IllegalArgumentException on
			// text it cannot read.
			int nColor = getResources().getColor(R.color.black_2A2A2A);
			if (!info.getFontColor().equals(""))
			{
				nColor = Color.parseColor("#" + info.getFontColor());
			}
			dataStyle = this.getColumDataStyle(0, info.getTitle(),
					nColor);
			hmItem.put("column0", dataStyle);
			dataStyle = this.getColumDataStyle(1, info.getTotalScore(),
					nColor);
			hmItem.put("column1", dataStyle);
			dataStyle = this.getColumDataStyle(2, info.getMyScore(),
					nColor);
			hmItem.put("column2", dataStyle);
			dataStyle = this.getColumDataStyle(3, info.getAvgScore(),
					nColor);
			hmItem.put("column3", dataStyle);

			// Saves the row's navigation target for the item click listener.
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("cmd", info.getCmd());
			map.put("action", info.getAction());
			map.put("parameter", info.getActionParameter());
			this.hashCmd.add(map);
			itemList.add(hmItem);
		}
		ListViewHeadAdapter adapter = new ListViewHeadAdapter(this, itemList);
		listThemeResult.setAdapter(adapter);
	}
	
	/**
	 * 获取每列数据样式
	 */
	private NorbemexHSListViewDataStyles getColumDataStyle(int colum, String text,
			int color)
	{
		// The column index must be 0 to 3, the only keys loadDataInfo puts in hmColumnWidth.
		NorbemexHSListViewDataStyles dataStyle = new NorbemexHSListViewDataStyles();
		dataStyle.setText(text);
		dataStyle.setWidth(NorbemexAppUtil.spTopx(this,
				(int) (hmColumnWidth.get(colum).doubleValue() * 15))
				+ NorbemexAppUtil.dpTopx(this, 10));
		dataStyle.setColor(color);
		return dataStyle;
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnRefresh:
			// Deleting the cache record makes the new task's cache check fail, so it always
			// fetches fresh data.
			SQLiteDBUtil.getInstance(MyExamThemeResult.this).delRequestCache(
					this.request);
			if (loadingTask != null
					&& loadingTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				// cancel(false) lets the running work finish, but the task's isCancelled checks
				// stop it early, and onCancelled runs instead of onPostExecute.
				loadingTask.cancel(false);
			}
			loadingTask = new LoadingTask();
			loadingTask.execute();
			break;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Cancelling keeps onPostExecute from updating views of a destroyed activity.
		if (loadingTask != null
				&& loadingTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			loadingTask.cancel(false);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		// The page name must match the one in onPause so the analytics page timing pairs up.
		StatService.onPageStart(this, "同步课堂-每题分数");
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		StatService.onPageEnd(this, "同步课堂-每题分数");
		super.onPause();
	}
	
	@Override
	public void finish()
	{
		// Undoes the registration made in onCreate.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	/**
	 * 异步加载数据
	 */
	private class LoadingTask extends AsyncTask<Object, Object, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			// Swaps the refresh button for a loading animation and disables it; adLoading keeps
			// the animation so onPostExecute or onCancelled can stop it and restore the button.
			if (!isCancelled())
			{
				btnRefresh.setEnabled(false);
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
				btnRefresh.setImageDrawable(null);
				adLoading = (AnimationDrawable) btnRefresh.getBackground();
				adLoading.start();
			}
		}
		
		@Override
		protected Boolean doInBackground(Object... params)
		{
			// Both flags are reset for each run, since a task from the refresh button reuses the
			// same fields.
			bCacheFile = false;
			bDownloadResult = false;
			if (!SQLiteDBUtil.getInstance(MyExamThemeResult.this)
					.requestAlreadyCache(request, false, true))
			{
				String sResponse = "";
				// With an empty service URL nothing is posted and sResponse stays empty.
				String sServiceUrl = NetworkUtil.getServiceUrl(
						MyExamThemeResult.this, request.getTransCode(), request
								.getAction());
				if (!sServiceUrl.equals(""))
				{
					sResponse = NetworkUtil.getPostResponse(
							MyExamThemeResult.this, sServiceUrl, request
									.toXMLString(MyExamThemeResult.this));
					BaseResponse baseRresponse = XMLHandlerUtil
							.getBaseResponse(sResponse);
					// At most one redirect is followed, and the new URL is saved for this
					// transaction code and action so later requests go there directly.
					if (baseRresponse != null
							&& !baseRresponse.getRedirectUrl().equals(""))
					{
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(MyExamThemeResult.this,
								request.getTransCode(), request.getAction(),
								sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(
								MyExamThemeResult.this, sServiceUrl,
								request.toXMLString(MyExamThemeResult.this));
					}
				}
				// Cancellation checkpoint before parsing the response and starting downloads.
				if (isCancelled())
				{
					return false;
				}
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				// Files are downloaded only when the response names a general CSV; otherwise
				// bDownloadResult stays false.
				if (response != null && !response.getGeneralCsv().equals(""))
				{
					bDownloadResult = downloadCsvFile();
				}
			}
			else
			{
				if (isCancelled())
				{
					return false;
				}
				sGeneralPath = SQLiteDBUtil.getInstance(MyExamThemeResult.this)
						.getGeneralPath(MyExamThemeResult.this.request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(
						MyExamThemeResult.this).getTemplateAttrPath(
						MyExamThemeResult.this.request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(
						MyExamThemeResult.this).getTemplateDataPath(
						MyExamThemeResult.this.request);
				// Same completeness test as showCacheContent; when it passes, no network call is
				// made and bCacheFile stops loadGeneralInfo from re-registering the duration.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath)
						&& NorbemexFileUtil.fileIsExists(sTemplateAttrPath)
						&& !sTemplateDataPath.equals("")
						&& NorbemexFileUtil.fileListIsExists(sTemplateDataPath
								.split("\\|")))
				{
					bDownloadResult = true;
					bCacheFile = true;
				}
				else
				{
					// The stale record is removed, then the request is fetched exactly as in the
					// uncached branch.
					SQLiteDBUtil.getInstance(MyExamThemeResult.this)
							.delRequestCache(MyExamThemeResult.this.request);
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(
							MyExamThemeResult.this,
							request.getTransCode(), request.getAction());
					if (!sServiceUrl.equals(""))
					{
						sResponse = NetworkUtil.getPostResponse(
								MyExamThemeResult.this, sServiceUrl, request
										.toXMLString(MyExamThemeResult.this));
						BaseResponse baseRresponse = XMLHandlerUtil
								.getBaseResponse(sResponse);
						if (baseRresponse != null
								&& !baseRresponse.getRedirectUrl().equals(""))
						{
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil
									.setServiceUrl(MyExamThemeResult.this,
											request.getTransCode(),
											request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(
									MyExamThemeResult.this, sServiceUrl,
									request.toXMLString(MyExamThemeResult.this));
						}
					}
					if (isCancelled())
					{
						return false;
					}
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null
							&& !response.getGeneralCsv().equals(""))
					{
						bDownloadResult = downloadCsvFile();
					}
				}
			}
			if (isCancelled())
			{
				return false;
			}
			// Lists are parsed here on the background thread; the views are filled from them in
			// onPostExecute.
			if (bDownloadResult)
			{
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil
						.readTemplateAttrCsv(sTemplateAttrPath);
				if (sTemplateDataPath.split("\\|").length > 0)
				{
					dataInfo = NorbemexFileUtil
							.readTxtFillinQuesListInfoCsvInfo(sTemplateDataPath
									.split("\\|")[0]);
				}
			}
			return bDownloadResult;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			if (!isCancelled())
			{
				// The server's pop-up message is shown whether or not loading succeeded.
				if (response != null && !response.getPopMsg().equals(""))
				{
					Toast.makeText(MyExamThemeResult.this, response.getPopMsg(),
							Toast.LENGTH_SHORT).show();
				}
				if (adLoading != null)
				{
					adLoading.stop();
					adLoading = null;
					btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
					btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
					btnRefresh.setEnabled(true);
				}
				// On failure the table is left untouched, so any cached content drawn earlier
				// stays visible.
				if (result)
				{
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
				}
				else
				{
					Toast.makeText(MyExamThemeResult.this, "加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		protected void onCancelled()
		{
			// Restores the button the same way onPostExecute does, because onPostExecute is
			// skipped after a cancel.
			if (adLoading != null)
			{
				adLoading.stop();
				adLoading = null;
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
			}
		}
	}
}
