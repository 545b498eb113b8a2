/*
 * Builds a radar chart widget: it inflates a layout holding a RadarView, sizes it to the full
 * screen width and two-thirds of that width in height, and sets it to class-plus-personal mode on
 * white. getView must run first, because it finds the chart and creates responseList. loadData
 * reaches the chart only once the chart exists.
 */
package com.norbemex.wisdom.study.score.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.score.info.KnowledgePointRespone;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;

import java.util.ArrayList;

public class ScoreDdetailsRadarCharView extends NorbemexBaseWidget {
	private RadarView radarView;
	protected View retView;
	private ImageView iv_toRight;
	private LinearLayout ly_text_dec;
	private int height=0;
	private ArrayList<KnowledgePointRespone> responseList;

	public ScoreDdetailsRadarCharView(Activity activity) {
		super(activity);
		// For a screen width of 1080, this gives 720.
		this.height=(DeviceUtil.getScreenWidth(activity)*2)/3;
	}

	public View getView() {
		LinearLayout.LayoutParams lpColumnChart = new LinearLayout.LayoutParams(DeviceUtil.getScreenWidth(activity), height);
		retView=activity.getLayoutInflater().inflate(R.layout.score_details_chart_radarchar, null);
		radarView=(RadarView) retView.findViewById(R.id.chart);
		// Type 2 draws the personal polygon and both key rows.
		radarView.setViewType(2);
		radarView.setViewBgColor(activity.getResources().getColor(android.R.color.white));
		lpColumnChart.setMargins(0,NorbemexAppUtil.dpTopx(activity,15f), 0, 0);
		retView.setLayoutParams(lpColumnChart);
		radarView.setClickable(true);
		iv_toRight=(ImageView) retView.findViewById(R.id.iv_to_right);
		ly_text_dec=(LinearLayout) retView.findViewById(R.id.ly_text_dec);
		// The list is recreated on each getView call. Entries added by addData stay here and reach
		// the chart only when a list is passed to loadData.
		responseList=new ArrayList<KnowledgePointRespone>();
		return retView;
	}
	public void addData(KnowledgePointRespone info){
		responseList.add(info);
	}
	public void  loadData(ArrayList<KnowledgePointRespone> responseList){
		// The list is kept even while radarView is still null, but it is not pushed to the chart
		// later.
		this.responseList=responseList;
		if(radarView!=null){
			radarView.loadData(responseList);
		}
	}
	
	public View getRetView() {
		return retView;
	}

	public RadarView getchartView() {
		return radarView;
	}

}
