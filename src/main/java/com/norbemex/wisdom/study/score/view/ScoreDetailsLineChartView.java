/*
 * Builds a single-series line chart of score entries with the hellocharts library, inside a widget
 * inflated from a layout. getView must run first: it inflates the layout, finds the LineChartView
 * and creates the entry list, so addData, clearData, refreshData and the styling setters all
 * depend on it. Callers clear the list, add ScoreChartInfo entries and call refreshData, which
 * turns each entry into a point and an x-axis label and hands the result to the chart.
 * generateData, generateValues and resetViewport form a separate path that fills, plots and frames
 * random values.
 */
package com.norbemex.wisdom.study.score.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.Tools;
import com.norbemex.wisdom.study.score.info.ScoreChartInfo;
import com.norbemex.wisdom.study.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

public class ScoreDetailsLineChartView extends NorbemexBaseWidget{
	
	private Line line;// 定义线
	private LineChartView lineChart;
	private LineChartData lineData;// 定义Data
	/**
	 * generateData draws this many lines, while randomNumbersTab is sized by maxNumberOfLines, so
	 * it can hold up to four rows.
	 */
	private int numberOfLines = 1;// 定义有多少个基准线
	private int maxNumberOfLines = 4;// 定义最多有多少个基准线
	private int numberOfPoints = 12;// 定义基准线上的标注点

	private ValueShape shape = ValueShape.CIRCLE;// 这里修改数据点样式 圆形、方形、菱形
	/**
	 * Rows are lines and columns are the numberOfPoints x positions; generateValues fills every
	 * cell with a value in [0, 100).
	 */
	float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
	private View retView;
	
	private boolean hasLabels = true;//是否有描述
	
	/**
	 * Read only when getView builds the layout params, so setHeight must be called before getView
	 * to change the size.
	 */
	private int height = 0; //图表的高度
	private ImageView iv_toRigt;
	private LinearLayout ly_text_dec;
	private ArrayList<ScoreChartInfo> chartInfoList;
	
	public ScoreDetailsLineChartView (Activity activity) {
		super(activity);
		
		// Default is two thirds of the screen width, e.g. a 1080 px wide screen gives 720 px.
		height = DeviceUtil.getScreenWidth(activity) * 2 / 3; // 设置缺省高度
	}
	
	/**
	 * 设置高度
	 * @param height
	 */
	public void setHeight (int height) {
		this.height = height;
	}

	/**
	 * 设置图表的背景色
	 * @param backgroundColor 背景色
	 */
	public void setBackgroundColor (String backgroundColor) {
		
		// Color.parseColor throws IllegalArgumentException for an unknown color string, and
		// lineChart is null until getView runs.
		lineChart.setBackgroundColor(Color.parseColor(backgroundColor));
	}
	
	/**
	 * 清除x、Y轴的数据
	 */
	public void clearData () {
		
		// chartInfoList is created in getView, so this method and addData need getView to have run
		// first.
		chartInfoList.clear();
	}
	
	/**
	 * 添加x、y轴的数据
	 * @param scoreChartInfo
	 */
	public void addData (ScoreChartInfo scoreChartInfo) {
		
		chartInfoList.add(scoreChartInfo);
	}
	
	/**
	 * 添加数据的刷新
	 */
	public void refreshData () {
		
		List<Line> lines 					= new ArrayList<Line>();
		List<PointValue> mPointValues 		= new ArrayList<PointValue>();
		List<AxisValue> mAxisXValues 		= new ArrayList<AxisValue>();
		
		// The x coordinate is the entry's index in the list, not a count of plotted points, so
		// skipped entries leave gaps: y values "80", "", "90" give points at x = 0 and x = 2, with
		// labels at the same positions.
		for (int i = 0; i < chartInfoList.size(); i ++) {
			ScoreChartInfo scoreChartInfo = chartInfoList.get(i);
			
			// An entry with empty yData gets neither a point nor an x label; a non-numeric yData
			// makes Float.valueOf throw NumberFormatException.
			if (!scoreChartInfo.getyData().equals("")) {
		    {// 在图表上显示的点
		            PointValue pointValue = new PointValue(i, Float.valueOf(scoreChartInfo.getyData()));
		            mPointValues.add(pointValue);
		    }
		    
		    {// 在X轴上显示的数据
		            AxisValue axisValue = new AxisValue(i).setLabel(scoreChartInfo.getxData());
		            mAxisXValues.add(axisValue);
		    }
			}
		}
		
        
		// A new Line is built on every refresh, so a change made through setHasLabels shows only
		// after the next refreshData.
		line = new Line(mPointValues);
		line.setColor(ChartUtils.COLORS[0]);
		line.setShape(shape);
		line.setCubic(false);
		line.setFilled(false);
		if (hasLabels) {
			line.setHasLabels(true);
		} else {
			line.setHasLabels(false);
		}

		line.setHasLabelsOnlyForSelected(false);
		line.setHasLines(true);
		line.setHasPoints(true);
		lines.add(line);

		// Only the bottom x axis gets explicit labels; the y axis gets a name and grid lines, and
		// its values are left to the library.
		lineData = new LineChartData(lines);
		
		Axis axisX = new Axis().setHasLines(true);
		Axis axisY = new Axis().setHasLines(true);
		
		axisX.setName(Tools.getResString(R.string.score_activity_list_LineChartView_text_date));
		axisX.setValues(mAxisXValues);
		axisY.setName(Tools.getResString(R.string.score_activity_list_LineChartView_text_beat));
		
		lineData.setAxisXBottom(axisX);
		lineData.setAxisYLeft(axisY);

		// 设置数值在图表上的显示的颜色
		lineData.setValueLabelsTextColor(Color.parseColor("#cd783f"));
		lineData.setValueLabelBackgroundEnabled(false);// 数据点对应的标签是否显示背景色
		lineData.setBaseValue(Float.NEGATIVE_INFINITY);

		// Before getView has run, the data is built but only logged, not shown.
		if (lineChart != null) {
			lineChart.setLineChartData(lineData);
		} else {
			Log.i("tag", "lineChart 为空");
		}
	}
	
	/**
	 * 获得图表的View对象
	 * @return 图表的View对象
	 */
	public View getView () {
		
		// Width is the full screen width and height is the current height field.
		LinearLayout.LayoutParams lpLineChart = new LinearLayout.LayoutParams(DeviceUtil.getScreenWidth(activity), height);
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		retView = layoutInflater.inflate(R.layout.score_details_trend_linechart_view, null);
		lineChart = (LineChartView) retView.findViewById(R.id.lineChart);
        retView.setLayoutParams(lpLineChart);
        
		iv_toRigt = (ImageView) retView.findViewById(R.id.iv_to_right);
		ly_text_dec = (LinearLayout) retView.findViewById(R.id.ly_text_dec);
		// Each call inflates a new layout and replaces the list, so entries added before are
		// dropped.
		chartInfoList = new ArrayList<ScoreChartInfo>();
		
		return retView;
	}
	
	public void setLineChartLayoutParams (ViewGroup.LayoutParams params) {
		
		lineChart.setLayoutParams(params);
	}
	public void setLineChartBackground (String params) {
		
		lineChart.setBackgroundColor(Color.parseColor(params));
	}
	/**
	 * 设置图表左下方图片和文字说明
	 * @param status TURE:隐藏左下方图片和文字说明，FALSE:不改变
	 */
	public void setLyTextDecGone (boolean status) {
		
		// False leaves the current visibility as it is; this never shows a hidden block again.
		if (status) {
			ly_text_dec.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置是否有描述
	 * @param flage
	 */
	public void setHasLabels (boolean flage) {
		hasLabels = flage;
	}
	
	/**
	 * 生成图表数据
	 * Method: generateData 
	 * @return void
	 */
	private void generateData() {
		List<Line> lines = new ArrayList<Line>();

		// Each line takes its color from ChartUtils.COLORS by line index.
		for (int i = 0; i < numberOfLines; ++i) {

			List<PointValue> values = new ArrayList<PointValue>();
			for (int j = 0; j < numberOfPoints; ++j) {
				PointValue mpPointValue = new PointValue();
				mpPointValue.setLabel(randomNumbersTab[i][j] + "%");
				mpPointValue.set(j, randomNumbersTab[i][j]);
				values.add(new PointValue(j, randomNumbersTab[i][j]));
			}

			line = new Line(values);
			line.setColor(ChartUtils.COLORS[i]);
			line.setShape(shape);
			line.setCubic(false);
			line.setFilled(false);
			if (hasLabels) {
				line.setHasLabels(true);
			} else {
				line.setHasLabels(false);
			}

			line.setHasLabelsOnlyForSelected(false);
			line.setHasLines(true);
			line.setHasPoints(true);
			lines.add(line);
		}
		
		lineData = new LineChartData(lines);
		Axis axisX = new Axis().setHasLines(true);
		Axis axisY = new Axis().setHasLines(true);
		
		lineData.setAxisXBottom(axisX);
		lineData.setAxisYLeft(axisY);

		// 设置数值在图表上的显示的颜色
		lineData.setValueLabelsTextColor(Color.parseColor("#cd783f"));
		lineData.setValueLabelBackgroundEnabled(false);// 数据点对应的标签是否显示背景色
		lineData.setBaseValue(Float.NEGATIVE_INFINITY);

		if (lineChart != null) {
			lineChart.setLineChartData(lineData);
		} else {
			Log.i("tag", "lineChart 为空");
		}
	}
	
	/**
	 * 生成Y轴数据
	 * Method: generateValues 
	 * @return void
	 */
	private void generateValues() {
		// Fills all maxNumberOfLines rows, not only the numberOfLines drawn, so raising
		// numberOfLines up to four needs no change here.
		for (int i = 0; i < maxNumberOfLines; ++i) {
			for (int j = 0; j < numberOfPoints; ++j) {
				randomNumbersTab[i][j] = (float) Math.random() * 100f;
			}
		}
	}
	
	/**
	 * 设置曲线的显示范围
	 * Method: resetViewport
	 * @return void
	 */
	private void resetViewport() {
		// Starts from a copy of the chart's maximum viewport and overrides all four edges: y from
		// 0 to 100 to match generateValues, and x from 0 to numberOfPoints - 1, so 0 to 11 for
		// twelve points. Setting both the maximum and the current viewport keeps the view and its
		// limits at this range.
		Viewport v = new Viewport(lineChart.getMaximumViewport());
		v.bottom = 0;
		v.top = 100;
		v.left = 0;
		v.right = numberOfPoints - 1;
		lineChart.setMaximumViewport(v);
		lineChart.setCurrentViewport(v);
	}
	
	/**
	 * 获取图表的View
	 * @return LineChartView
	 */
	public LineChartView getchartView () {
		// Null until getView has run.
		return this.lineChart;
	}
	
	/**
	 * 获得包含图表的根View
	 * @return 包含图表的根View
	 */
	public View getPaterView () {
		return this.retView;
	}
}
