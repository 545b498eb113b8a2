/*
 * Shows one question analysis block made of a title, a subtitle and a description, each parsed
 * from HTML. getView inflates the layout and binds the three text views, so the setters work only
 * after it; each call inflates a fresh view and rebinds the fields to it.
 */
package com.norbemex.wisdom.study.score.view;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;

/**
 * 试卷取消稿展示对象
 * @Title ScoreDetailsQuesAnalysisView
 * @Description 试卷取消稿展示对象
 */
public class ScoreDetailsQuesAnalysisView extends NorbemexBaseWidget{
	
	private TextView txtTitle;
	private TextView txtSubTitle;
	private TextView txtDescText;
	View retView;

	public ScoreDetailsQuesAnalysisView(Activity activity){
		super(activity);
	}
	
	public void setTitle(String text) {
		
		// Tags in the string become styled text instead of showing as markup.
		txtTitle.setText(Html.fromHtml(text));
	}
	
	public void setSubTitle(String subTitle) {
		
		txtSubTitle.setText(Html.fromHtml(subTitle));
	}

	public void setDescText(String desc) {
		
		txtDescText.setText(Html.fromHtml(desc));
	}
	public View getView() {
		
		retView = activity.getLayoutInflater().inflate(R.layout.score_details_small_questions_view, null);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 15 dp above and below, converted to pixels for this device.
		ll.setMargins(0, NorbemexAppUtil.dpTopx(activity, 15), 0,NorbemexAppUtil.dpTopx(activity, 15));
		retView.setLayoutParams(ll);

		txtTitle 	= (TextView)retView.findViewById(R.id.txtTitle);
		txtSubTitle = (TextView)retView.findViewById(R.id.txtSubTitle);
		txtDescText = (TextView)retView.findViewById(R.id.txtDescText);
		return retView;
	}
	
	public View getRetView () {
		return this.retView;
	}

}
