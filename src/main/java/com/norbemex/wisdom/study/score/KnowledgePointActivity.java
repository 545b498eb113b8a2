/*
 * Shows knowledge-point results as a radar chart, placed as the list header, above one row per
 * knowledge point. onCreate wires the title bar, adds the RadarView header, binds MyAdapter to
 * responseList, fills the request from the intent's cmd, action and parameter extras, then starts
 * a LoadDataTask. The task's parsed radar CSV rows are copied into responseList, passed to the
 * radar view and shown by the list. Refresh deletes the request's cache entry and runs a fresh
 * task, and the header gets its size once the window gains focus.
 */
package com.norbemex.wisdom.study.score;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.Tools;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.score.info.KnowledgePointRespone;
import com.norbemex.wisdom.study.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.study.score.tools.AppUIShowTask;
import com.norbemex.wisdom.study.score.tools.NorbemexBaseAdapter;
import com.norbemex.wisdom.study.score.view.RadarView;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述: 知识点
 */
public class KnowledgePointActivity extends NorbemexActivity implements View.OnClickListener{
	private UIShowRequest request;
	
	private TextView txtTitle;
	private ImageButton btnRefresh;
	
	private RadarView rv;
	private ListView listView;
	
	private LoadDataTask loadingTask;
	private ArrayList<KnowledgePointRespone> responseList=new ArrayList<KnowledgePointRespone>();
	private MyAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledgepoint);
		
		View titleTemplate = (View) this.findViewById(R.id.title_template);
		txtTitle = (TextView) titleTemplate.findViewById(R.id.txtTitle);
		txtTitle.setText(Tools.getResString(R.string.knowpoint_activity_txt_title));
		btnRefresh = (ImageButton)titleTemplate.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		titleTemplate.findViewById(R.id.btnBack).setOnClickListener(this);
		
		// Built in code rather than taken from the layout, so its size is set later in
		// onWindowFocusChanged.
		rv = new RadarView(context);
		rv.setViewType(2);
		
		listView = (ListView) this.findViewById(R.id.listview);
		// The header is added before setAdapter, which older Android versions require for ListView
		// headers.
		listView.addHeaderView(rv);
		
		adapter = new MyAdapter(this, responseList, R.layout.activity_know_point_listview_item);
		
		listView.setAdapter(adapter);

		// initRequest must come before showCacheContent, because the task is given the request
		// object.
		initRequest();
		
		showCacheContent();
	}

	/**
	 * Method Name: showCacheContent <BR>
	 * Description :  给调控制加载线程，并传入请求来源对象．<BR>
	 */
	private void showCacheContent() {
		loadingTask = new LoadDataTask(this, request);
		loadingTask.execute();
	}
	
	/**
	 * Method Name: initRequest <BR>
	 * Description : 初始化请求 <BR>
	 */
	private void initRequest() {
		/*
		 * 创建请求对象 
		 */
		request = new UIShowRequest();
		
		request.setCommand(this.getIntent().getStringExtra("cmd"));
		request.setAction(this.getIntent().getStringExtra("action"));
		request.setParameter(this.getIntent().getStringExtra("parameter"));
		
	}

	/**
	 * Method Name: onClick <BR>
	 * Description : 按钮点击事件跳转<BR>
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnRefresh:
			// Drops the stored cache entry for this request, cancels a task still running, and
			// starts a new one, since an AsyncTask instance runs only once.
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			if(loadingTask != null && loadingTask.getStatus()==AsyncTask.Status.RUNNING) {
				loadingTask.cancel(true);
			}
			loadingTask = new LoadDataTask(this, request);
			loadingTask.execute();
			break;
		default:
			break;
		}

	}

	private class LoadDataTask extends AppUIShowTask {

		public LoadDataTask(Activity context, UIShowRequest request) {
			super(context, request);
		}

		@Override
		protected List<?> readDataInfoCsv(String cacheFilePath, int index) {
			// Each CSV file is parsed as radar rows; index is not used.
			return AppCSVFileReader.readRadarInfoCsv(cacheFilePath);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> dataMap) {
			// The list is cleared before the null check. A null map therefore leaves the list
			// empty and the refresh shows no rows, while the radar keeps its earlier state.
			responseList.clear();
			if(dataMap!=null){
				// Only entry 0 is read. Its rows are copied into responseList in place, because
				// MyAdapter holds that same list.
				ArrayList<KnowledgePointRespone> tempList = (ArrayList<KnowledgePointRespone>) dataMap.get(0);
				for(KnowledgePointRespone info:tempList){
					responseList.add(info);
				}
				// With rows, the radar gets the same list and is shown. With none, it is removed
				// from the layout and a toast says there are no knowledge points.
				if(responseList.size()>0){
					rv.loadData(responseList);
					rv.setVisibility(View.VISIBLE);
				}else{
					rv.setVisibility(View.GONE);
					Tools.showToast(Tools.getResString(R.string.knowpoint_activity_toast_hint_noknowpoint), 1);
				}
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void loadTemplateAttrInfo(TemplateAttrCsvInfo info) {
			super.loadTemplateAttrInfo(info);
			if(info.getKey().equals("知识点action")){
				String newAction = info.getValue();
				
			}
		}

		@Override
		protected void onPostExecute(Boolean flag) {
			super.onPostExecute(flag);
		}
		
	}	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus){
			int vWidth = DeviceUtil.getScreenWidth(context);
			// The header is as wide as the screen and four fifths as tall, e.g. 1080 gives 1080 ×
			// 864. ListView children need AbsListView.LayoutParams. This runs on every focus gain
			// and sets the same size each time.
			int vHeight =(int)( vWidth*4.0f/5.0f);
			AbsListView.LayoutParams aParams = new AbsListView.LayoutParams(vWidth, vHeight);
			rv.setLayoutParams(aParams);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	class MyAdapter extends NorbemexBaseAdapter {
		public MyAdapter(Context context, ArrayList list, int resID) {
			super(context, list, resID);
		}

		@Override
		public View getMyView(int i, View convertView, ViewGroup parent, ArrayList list) {
			KnowledgePointRespone info=(KnowledgePointRespone) list.get(i);
			
			TextView tv_know_code = (TextView) convertView.findViewById(R.id.tv_know_code);
			TextView tv_know_name = (TextView) convertView.findViewById(R.id.tv_know_name);
			TextView tv_know_fullscore = (TextView) convertView.findViewById(R.id.tv_know_fullscore);
			TextView tv_know_acvScore = (TextView) convertView.findViewById(R.id.tv_know_acvScore);
			TextView tv_know_classPercent = (TextView) convertView.findViewById(R.id.tv_know_classPercent);
			TextView tv_know_PesonScore = (TextView) convertView.findViewById(R.id.tv_know_PesonScore);
			TextView tv_know_PesonPercent = (TextView) convertView.findViewById(R.id.tv_know_PesonPercent);
			
			tv_know_code.setText(info.getKnowledgePiontCode());
			tv_know_name.setText(info.getKnowledgePiontName());
			tv_know_fullscore.setText(info.getKnowledgePiontFullScore());
			tv_know_acvScore.setText(info.getKnowledgePiontAverScore());
			// The class percent is appended with "%", so "85" shows as "85%"; the personal percent
			// below is handled the same way.
			tv_know_classPercent.setText(info.getKnowledgePiontClassPercent()+"%");
			
			
			// The personal score and percent rows collapse with GONE when empty. Visibility is set
			// either way, so each row shows the right state whatever it held before.
			if(!info.getKnowledgePiontPesonScore().equals("")){
				tv_know_PesonScore.setText(info.getKnowledgePiontPesonScore());
				convertView.findViewById(R.id.ll_peson1).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.ll_peson1).setVisibility(View.GONE);
			}
			
			if(!info.getKnowledgePiontPersonPercent().equals("")){
				tv_know_PesonPercent.setText(info.getKnowledgePiontPersonPercent()+"%");
				convertView.findViewById(R.id.ll_peson2).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.ll_peson2).setVisibility(View.GONE);
			}
			
			
			
			return convertView;
		}

	}	
}
