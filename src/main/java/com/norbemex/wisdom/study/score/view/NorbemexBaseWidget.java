/*
 * Base view for the score screens. It keeps the Activity or Context it was built with, and
 * converts dp to pixels using that Context's display density. Subclasses in this package inflate
 * their real content through the stored activity. The layout-size constants and params fields give
 * them shorthand for LinearLayout and RelativeLayout sizing.
 */
package com.norbemex.wisdom.study.score.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class NorbemexBaseWidget extends View{
	
	/**
	 * LayoutParams Width WRAP_CONTENT
	 */
	public final static int L_WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
	/**
	 * LayoutParams Width MATCH_PARENT
	 */
	public final static int L_MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
	/**
	 * RelativeLayout.LayoutParams Width WRAP_CONTENT
	 */
	public final static int R_WRAP_CONTENT = RelativeLayout.LayoutParams.WRAP_CONTENT;
	/**
	 * RelativeLayout.LayoutParams Width MATCH_PARENT
	 */
	public final static int R_MATCH_PARENT = RelativeLayout.LayoutParams.MATCH_PARENT;
	
	/**上下文**/
	protected Context context;
	/**宿主Activity**/
	protected Activity activity;
	/**布局参数 LinearLayout**/
	protected LinearLayout.LayoutParams lParams;
	/**布局参数 RelativeLayout**/
	protected RelativeLayout.LayoutParams rParams;
	
	/**
	 * Only this constructor stores activity. The Context constructors store context instead, so
	 * each field is set by a different construction path.
	 */
	public NorbemexBaseWidget(Activity activity)
	{
		super(activity);
		this.activity=activity;
	}

	public NorbemexBaseWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}
	
	public NorbemexBaseWidget(Context context, AttributeSet set){
		super(context,set);
		this.context=context;
	}

	public NorbemexBaseWidget(Context context)
	{
		super(context);
		this.context=context;
	}
	
	/**
	 * 
	 * @param dip
	 * @return px
	 */
	protected int dpToPx(int dip)
	{		
		// Reads context, which only the Context constructors assign.
		float d = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 7dp at density 1.5 gives
		// 10.5 + 0.5 = 11, where a plain cast would give 10.
		return (int) (dip * d + 0.5f);
	}
}
