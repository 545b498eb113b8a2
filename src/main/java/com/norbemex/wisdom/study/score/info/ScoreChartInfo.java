package com.norbemex.wisdom.study.score.info;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class ScoreChartInfo {
	private NorbemexEnumUtil.ChartType chartType;
	private String xData = "";
	private String yData = "";
	private String xName = "";
	private String yName = "";

	public NorbemexEnumUtil.ChartType getChartType() {
		return chartType;
	}

	public void setChartType(NorbemexEnumUtil.ChartType chartType) {
		this.chartType = chartType;
	}

	public String getxData() {
		return xData;
	}

	public void setxData(String xData) {
		this.xData = xData;
	}

	public String getyData() {
		return yData;
	}

	public void setyData(String yData) {
		this.yData = yData;
	}

	public String getxName() {
		return xName;
	}

	public void setxName(String xName) {
		this.xName = xName;
	}

	public String getyName() {
		return yName;
	}

	public void setyName(String yName) {
		this.yName = yName;
	}
}
