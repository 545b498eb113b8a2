/*
 * Shows a student's score trend as a line chart above a list of per-exam rows, both fed from one
 * shared list. onCreate builds the views, fills the request from the launching intent's cmd,
 * action and parameter extras, starts a LoadDataTask and fixes the chart viewport. When the task
 * hands over its parsed CSV rows, loadDataInfo refills scorigTrendList in place, and loadData
 * redraws the chart and refreshes the adapter that holds that same list. The refresh button drops
 * the request's cache entry and starts a new task, and onPause cancels a task that is still
 * running.
 */
package com.norbemex.wisdom.study.score;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.Tools;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.score.info.ScorigTrendInfo;
import com.norbemex.wisdom.study.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.study.score.tools.AppUIShowTask;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

public class DetailsTrendActivity extends AppActivity implements View.OnClickListener {
	private LineChartView lineChart;
	private LineChartData lineData;
	private LoadDataTask loadDataTask;
	
	private int maxNumberOfLines = 4; //显示多少条线
	private int numberOfPoints = 12;  //显示多少条点
	private ValueShape shape = ValueShape.CIRCLE;  //线的形状（图标）
	ListAdapter adapter;
	float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

	private ImageButton btnRefresh;

	private ListView lV_score_jinbu;
	/**
	 * Filled once by initRequest and reused by the first load and by every refresh, so all of them
	 * ask for the same data.
	 */
	private UIShowRequest request = new UIShowRequest();
	// 用来保存唯一分数趋势上的数据
	private ArrayList<ScorigTrendInfo> scorigTrendList = new ArrayList<ScorigTrendInfo>();

	private String titleName = Tools.getResString(R.string.score_activity_details_trend_titleName);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_details_trend_fragment);
		// initRequest must run before showCsvData, because the task is built from the request;
		// resetViewport does not wait for the data, since its bounds are fixed.
		initView();
		initRequest();
		showCsvData();
		resetViewport();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		View titleTemplate = (View) findViewById(R.id.title_template);
		btnRefresh = (ImageButton) titleTemplate.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		TextView txtTitle = (TextView)titleTemplate.findViewById(R.id.txtTitle);
		txtTitle.setText(titleName);

		titleTemplate.findViewById(R.id.btnBack).setOnClickListener(this);

		// The chart is as wide as the screen and two thirds as tall, e.g. a 1080 px wide screen
		// gives a 1080 × 720 chart.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DeviceUtil.getScreenWidth(context), DeviceUtil
						.getScreenWidth(context) * 2 / 3);
		lineChart = (LineChartView) findViewById(R.id.lineChart); // 折线图
		lineChart.setLayoutParams(params);

		lV_score_jinbu = (ListView) findViewById(R.id.lv_list_jinbu);  // 列表
		
		// The adapter keeps a reference to scorigTrendList itself, so later loads must change that
		// list in place rather than replace it.
		adapter = new ListAdapter(context, scorigTrendList, R.layout.score_details_trend_list_item);

		lV_score_jinbu.setAdapter(adapter);
	}

	/**
	 * 初始化请求参数
	 */
	private void initRequest() {
		// 接收intent传递的请求参数
		String CMD = getIntent().getStringExtra("cmd");
		String Action = getIntent().getStringExtra("action");
		String Parameter = getIntent().getStringExtra("parameter");
		// 给对象赋值
		request.setCommand(CMD);
		request.setAction(Action);
		request.setParameter(Parameter);

	}

	/**
	 * 加载数据
	 */
	private void showCsvData() {
		loadDataTask = new LoadDataTask(this, request);
		loadDataTask.execute();
	}

	/**
	 * 设置折线图参数
	 */
	private void resetViewport() {
		// 设置垂直和水平。
		Viewport v = new Viewport(lineChart.getMaximumViewport());
		// The y range is fixed at 0 to 100 whatever the data. The x axis runs over point indexes,
		// so with numberOfPoints 12, right is 11 and indexes 0 to 11 are in view. The same window
		// becomes both the outer limit and the shown area.
		v.bottom = 0;
		v.top = 100;
		v.left = 0;
		v.right = numberOfPoints - 1;
		lineChart.setMaximumViewport(v);
		lineChart.setCurrentViewport(v);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Chart first, then list; both read scorigTrendList, which must already hold the new rows.
		loadLineGraphData();
		adapter.notifyDataSetChanged();
	}

	private void loadLineGraphData() {
		List<Line> lines = new ArrayList<Line>();  //创建一个线
		List<PointValue> values = new ArrayList<PointValue>();  //创建点对象
		List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();  //X坐标点
		// temp counts only rows that have a ratio, so kept points sit at consecutive x positions
		// with their date as label. For ratios "80", "" and "90", the points are (0, 80) and (1,
		// 90), labelled with the first and third dates. A non-empty ratio must parse as a float.
		int temp = 0;
		for (ScorigTrendInfo scorigTrendInfo : scorigTrendList) {   //赋值各个点的Y坐标（高度）
			if (!scorigTrendInfo.getRatio().equals("")) {
				values.add(new PointValue(temp, Float.valueOf(scorigTrendInfo.getRatio())));
				mAxisXValues.add(new AxisValue(temp).setLabel(scorigTrendInfo.getDate()));  //赋值X坐标的文字显示
				temp++;
			}
		}

		//对每条线设置形状，颜色，是否显示点周围阴影等
		Line line = new Line(values);
		line.setColor(ChartUtils.COLORS[0]);
		line.setShape(shape);
		line.setCubic(false);
		line.setFilled(false);
		line.setHasLabels(true);  //是否显示线对应点的数据
		line.setHasLabelsOnlyForSelected(false);
		line.setHasLines(true);  //是否显示线
		line.setHasPoints(true);  //是否显示点
		lines.add(line);

		lineData = new LineChartData(lines);
		Axis axisX = new Axis().setHasLines(true);  //是否显示线
		Axis axisY = new Axis().setHasLines(true);
		axisX.setName(Tools.getResString(R.string.score_activity_details_trend_score));
		axisX.setValues(mAxisXValues);
		axisY.setName(Tools.getResString(R.string.score_activity_details_trend_number));  //Y轴的标题
		lineData.setAxisXBottom(axisX); //x 轴在底部
		lineData.setAxisYLeft(axisY);  //Y轴设置在左边

		lineData.setValueLabelsTextColor(Color.WHITE);  //设置点上标签的颜色
		lineData.setValueLabelBackgroundEnabled(false);
		lineData.setBaseValue(Float.NEGATIVE_INFINITY);
		// When the chart view is missing, the data is still built but nothing is shown, and only a
		// log line records it.
		if (null != lineChart) {
			lineChart.setLineChartData(lineData);
		} else {
			Log.i("tag", "lineChart 为空");
		}


	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRefresh:
			// Refresh first deletes the stored cache entry for this request, then cancels a task
			// that is still running. A new LoadDataTask is created each time because an AsyncTask
			// instance can be executed only once.
			SQLiteDBUtil.getInstance(context).delRequestCache(request);
			if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadDataTask.cancel(true);
			}
			loadDataTask = new LoadDataTask(this, request);
			loadDataTask.execute();
			break;
		case R.id.btnBack:
			finish();
			break;

		}
	}

	/**
	 * 功能描述：读取CSV文件线程
	 */
	private class LoadDataTask extends AppUIShowTask {
		public LoadDataTask(Activity context, UIShowRequest request) {
			super(context, request);
		}

		/**
		 * Each CSV file handed in is parsed as scoring-trend rows; the index argument is not used.
		 */
		protected List<?> readDataInfoCsv(String cacheFilePath, int index) {
			return AppCSVFileReader.readScoringTrendCsv(cacheFilePath);
		}

		protected void loadDataInfo(Map<Integer, List<?>> dataMap) {
			ArrayList<ScorigTrendInfo> tempList = null;
			// Only map entry 0 is read, cast to a list of ScorigTrendInfo. Its rows are copied
			// into scorigTrendList instead of assigning a new list, so the adapter built in
			// initView still sees them.
			tempList = (ArrayList<ScorigTrendInfo>) dataMap.get(0);
			scorigTrendList.clear();
			for (ScorigTrendInfo scorigTrendInfo : tempList) {
				scorigTrendList.add(scorigTrendInfo);
			}
			loadData();
		}
	}

	
	
	/**
	 * Count, item and id come straight from the shared list, with the position as id, and getView
	 * binds one ScorigTrendInfo per row.
	 */
	private class ListAdapter extends BaseAdapter {

		List<ScorigTrendInfo> list;
		int res;
		LayoutInflater inflater;

		public ListAdapter(Context context, List<ScorigTrendInfo> list, int res) {

			this.list = list;
			this.res = res;
			inflater = (LayoutInflater) ((Activity) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * @see android.widget.Adapter#getCount()
		 * @return the list count
		 */
		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * @param position
		 * @see android.widget.Adapter#getItem(int)
		 * @return the list item
		 */
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * @param position
		 * @see android.widget.Adapter#getItemId(int)
		 * @return the itemId
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * @param position
		 * @param convertView
		 * @param parent
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 * @return the listItem View
		 */
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// A view is inflated only when no old one is passed in, so every field below is set
			// again for each position.
			if (convertView == null){
				convertView = inflater.inflate(res, null);
			}
			
			TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);  //日期
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);  //学科
			TextView tv_avgscore = (TextView) convertView.findViewById(R.id.tv_avgscore);  //班均分
			TextView tv_score = (TextView) convertView.findViewById(R.id.tv_score);  //我的分数
			TextView tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);    //排名
			TextView tv_deflection = (TextView) convertView.findViewById(R.id.tv_deflection);    //排名变化
			TextView tv_ratio = (TextView) convertView.findViewById(R.id.tv_ratio);    //得分率
			
			ScorigTrendInfo info =  list.get(position);
			tv_date.setText(info.getDate());
			tv_title.setText(info.getName());
			tv_avgscore.setText(info.getAvgScore());
			
			// An empty score shows three non-breaking spaces instead of nothing.
			if(info.getScore().equals("")){
				tv_score.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;"));
			}else{
				tv_score.setText(info.getScore());
			}
			
			tv_rank.setText(info.getRank());
			String deflection = info.getDeflection();

			tv_deflection.setText(deflection);
			Drawable drawable=null;
			// Any deflection containing a minus sign counts as a drop: "-3" gets the lower arrow
			// in red, while "2" gets the up arrow in green. An empty deflection leaves the arrow
			// and color untouched.
			if(!deflection.equals("")){
				if(deflection.indexOf("-")>-1){
					Tools.printLog("排名下降");
					drawable = getDrawableByResId(R.drawable.score_details_ranking_lower);	
					tv_deflection.setTextColor(Color.parseColor("#f42323"));
				}else{
					Tools.printLog("排名上升");
					drawable = getDrawableByResId(R.drawable.score_details_ranking_up);
					tv_deflection.setTextColor(Color.parseColor("#00ae1d"));
				}
				
				if(drawable!=null){
				// setCompoundDrawables uses the drawable's current bounds, so they are set to its
				// minimum width and height first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
				tv_deflection.setCompoundDrawables(null, null, drawable, null);
				}
			}
			
			String grade = info.getGrade();
			Tools.printLog("等级:"+grade);
			// Each of the four grade strings picks its own background for the ratio cell. Any
			// other value, including an empty one, falls back to jibai04.
			if(grade.equals("优秀")){
				tv_ratio.setBackgroundDrawable(getDrawableByResId(R.drawable.score_details_trend_jibai02));	
			}else if(grade.equals("良好")){
				tv_ratio.setBackgroundDrawable(getDrawableByResId(R.drawable.score_details_trend_jibai03));
			}else if(grade.equals("中等")){
				tv_ratio.setBackgroundDrawable(getDrawableByResId(R.drawable.score_details_trend_jibai05));
			}else if(grade.equals("加油")){
				tv_ratio.setBackgroundDrawable(getDrawableByResId(R.drawable.score_details_trend_jibai01));
			}else{
				tv_ratio.setBackgroundDrawable(getDrawableByResId(R.drawable.score_details_trend_jibai04));	
			}
			
			// Visibility is set in both branches because a recycled row may still carry an earlier
			// arrow. INVISIBLE keeps the cell's space in the row.
			if(deflection.equals("")){
				tv_deflection.setVisibility(View.INVISIBLE);
			}else{
				tv_deflection.setVisibility(View.VISIBLE);
			}
			
			tv_ratio.setText(info.getRatio());
			
			return convertView;
		}
		
		/**
		 * 读取Drawable 资源（图片）
		 * @param resId 资源ID
		 * @return
		 */
		private Drawable getDrawableByResId(int resId){
			// Loads through the enclosing activity's resources.
			Drawable drawable = getResources().getDrawable(resId);
			return drawable;
		}
	}
	
	
	@Override
	public void onPause() {
		// Stops a load that is still running when the screen leaves the foreground. Nothing here
		// restarts it on return; only refresh starts a new one.
		if (loadDataTask != null
				&& loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadDataTask.cancel(true);
		}
		super.onPause();
	}

}
