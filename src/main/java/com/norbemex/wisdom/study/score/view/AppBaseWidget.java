/*
 * Base View for custom widgets. It keeps the Context for subclasses, offers MATCH_PARENT and
 * WRAP_CONTENT shorthands and shared layout-param fields, and converts dp to pixels using the
 * screen density.
 */
package com.norbemex.wisdom.study.score.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class AppBaseWidget extends View
{
    protected static final int L_MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
    protected static final int L_WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
    protected static final int R_MATCH_PARENT = RelativeLayout.LayoutParams.MATCH_PARENT;
    protected static final int R_WRAP_CONTENT = RelativeLayout.LayoutParams.WRAP_CONTENT;
    
    protected Context context = null;

    public AppBaseWidget(Context context) 
    {
        super(context);
        this.context = context;
    }

    public AppBaseWidget(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        this.context = context;
    }

    public AppBaseWidget(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    protected int dpToPx(int dip)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.75 gives
        // 17.5 + 0.5 = 18.0, so 18 px.
        return (int)(dip * scale + 0.5f);
    }
    
    /**
     * Not set in this class; left for subclasses to fill.
     */
    protected LinearLayout.LayoutParams lParams;
    protected RelativeLayout.LayoutParams rParams;
}
