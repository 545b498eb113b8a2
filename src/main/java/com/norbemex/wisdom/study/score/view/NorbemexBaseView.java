package com.norbemex.wisdom.study.score.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * AppBaseWidget that also keeps its current height in viewHeight, updated on every size change,
 * for subclasses that draw in proportion to it.
 */
public class NorbemexBaseView extends AppBaseWidget
{
    protected int viewHeight = 0;

    public NorbemexBaseView(Context context) 
    {
        super(context);
    }

    public NorbemexBaseView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    public NorbemexBaseView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
    }
}
