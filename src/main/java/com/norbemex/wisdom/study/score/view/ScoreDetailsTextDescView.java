/*
 * Wraps an inflated title, subtitle and description block. getView inflates the layout through the
 * inherited activity and binds the three TextViews, and each setter renders its string as HTML.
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
 * 
 * 文本描述的View
 *
 */
public class ScoreDetailsTextDescView extends NorbemexBaseWidget{
	
	private TextView txtTitle;
	private TextView txtSubTitle;
	private TextView txtDescText;
	
	public ScoreDetailsTextDescView(Activity activity) {
		super(activity);		
	}
	
	/**
	 * Call only after getView, which assigns txtTitle; the same holds for the other two setters.
	 */
	public void setTitle(String strTitle)
	{
		txtTitle.setText(Html.fromHtml(strTitle));
	}
	
	public void setSubTitle(String strSubTitle)
	{
		txtSubTitle.setText(Html.fromHtml(strSubTitle));
	}
	
	public void setDescText(String strText)
	{
		txtDescText.setText(Html.fromHtml(strText));
	}
	
	
	public View getView() {
		View retView = activity.getLayoutInflater().inflate(R.layout.score_details_test_description_view, null);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Gives the block 15dp of space below it when placed in a LinearLayout.
		params.setMargins(0, 0, 0, NorbemexAppUtil.dpTopx(activity, 15));
		retView.setLayoutParams(params);
		
		txtTitle =(TextView)retView.findViewById(R.id.txtTitle);
		txtSubTitle = (TextView)retView.findViewById(R.id.txtSubTitle);
		txtDescText = (TextView)retView.findViewById(R.id.txtDescText);
		
		return retView;
	}
	
	
}
