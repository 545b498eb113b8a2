/*
 * ImageView that draws a one-line label over its image, can size itself to a fixed aspect ratio,
 * and grows while touched. The label is positioned around the quarter points of the view: its
 * center is placed at a quarter or three quarters of the width and three quarters of the height,
 * then shifted by extra offsets. The settings come from the NorbemexWidget attributes, read once
 * during construction. Sizing is armed by bInitView: the next onSizeChanged writes new layout
 * params and sets bResize, then onLayout posts a message that sets them again later. A touch
 * scales the layout params by fChangeRate on down and puts back the saved size on up, on cancel,
 * or when the pointer moves past the right or bottom edge.
 */
package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;

public class NorbemexImageView extends ImageView 
{
	/**
	 * Values for nAutoSize: no resizing, keep the width and derive the height, or keep the height
	 * and derive the width.
	 */
	public static final int NONE = 0;
	public static final int KEEPWIDTH = 1;
	public static final int KEEPHEIGHT = 2;
	
	/**
	 * Armed at construction and by the auto-size setters, and cleared after one onSizeChanged so
	 * the view's own size changes are not recomputed.
	 */
	private boolean bInitView;
	private boolean bResize;
	private int nAutoSize;
	private float fAutoWidth;
	private float fAutoHeight;
	private boolean bChangeSize;
	private boolean bHasChangeSize;
	private float fChangeRate;
	/**
	 * Size saved before touch scaling and restored on release, cancel or leaving the view.
	 */
	private int nOldWidth;
	private int nOldHeight;
	/**
	 * Label offsets kept apart from the View's own padding; onDraw applies them only when they are
	 * positive.
	 */
	private int paddingLeft;
	private int paddingRight;
	private int paddingBottom;
	/**
	 * Chooses whether the label sits around a quarter of the width from the left or three
	 * quarters.
	 */
	private boolean alignLeft = true;

	private ResizeHandler handler;
	
	private String text;
	private ColorStateList textColor;
	private int textSize;
	private TextPaint pText;
	private AttributeSet attrset;
	
	public NorbemexImageView(Context context) 
	{
		super(context);
		initNorbemexImageView();
	}
	
    public NorbemexImageView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        attrset = attrs;
        initNorbemexImageView();
    }

    public NorbemexImageView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        attrset = attrs;
        initNorbemexImageView();
    }
    
    private void initNorbemexImageView()
    {
    	handler = new ResizeHandler();
    	bInitView = true;
    	bResize = false;
    	bHasChangeSize = false;
    	paddingRight = 0;
    	paddingBottom = 0;
    	// Indices into the NorbemexWidget styleable array
    	TypedArray typedArray = getContext().obtainStyledAttributes(attrset, R.styleable.NorbemexWidget);
    	// Defaults: no auto-size, a 1:1 ratio, no touch scaling and a scale rate of 1.
    	nAutoSize = typedArray.getInt(5, NONE);
    	fAutoWidth = typedArray.getDimension(6, 1);
    	fAutoHeight = typedArray.getDimension(7, 1);
    	bChangeSize = typedArray.getBoolean(8, false);
    	fChangeRate = typedArray.getFloat(9, 1);
    	
		text = typedArray.getString(0);
    	if(text == null)
    	{
    		text = "";
    	}

		textColor = typedArray.getColorStateList(1);
    	if(textColor == null)
    	{
            textColor = ColorStateList.valueOf(0xff000000);
    	}

        // Without the attribute, the label size falls back to 15sp converted through spTopx.
        textSize = typedArray.getDimensionPixelSize(2, NorbemexAppUtil.spTopx(getContext(), 15));
    	
        typedArray.recycle();
        
        pText = new TextPaint();
        pText.setAntiAlias(true);
        pText.setTextSize(textSize);
        // The color is chosen for the drawable state at construction; the setters below choose it
        // again.
        pText.setColor(textColor.getColorForState(getDrawableState(), 0));
    }
   
    @Override 
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
    	super.onSizeChanged(w, h, oldw, oldh);
    	
    	if(bInitView)
    	{
    		// Example: width 300, left and right padding 10 and a 16:9 ratio give a content height
    		// of 157 after truncation, plus top and bottom padding. Both ratio parts are read as
    		// dimensions, so density scaling cancels when they use the same unit.
    		if(nAutoSize == KEEPWIDTH)
    		{
    			ViewGroup.LayoutParams lp = getLayoutParams();
        		lp.width = w;
        		int nWidth = w - getPaddingLeft() - getPaddingRight();
        		lp.height = (int)(nWidth * fAutoHeight / fAutoWidth);
        		lp.height += getPaddingTop() + getPaddingBottom();
        		setLayoutParams(lp);
        		
        		nOldWidth = lp.width;
        		nOldHeight = lp.height;
        		
        		bResize = true;
        	}
    		else if(nAutoSize == KEEPHEIGHT)
    		{
    			ViewGroup.LayoutParams lp = getLayoutParams();
    			int nHeight = h - getPaddingTop() - getPaddingBottom();
    			// Example: height 200 with no padding and a 4:3 ratio gives a width of 266.
    			lp.width = (int)(nHeight * fAutoWidth / fAutoHeight);
    			lp.width += getPaddingLeft() + getPaddingRight();
    			lp.height = h;
        		setLayoutParams(lp);
        		
        		nOldWidth = lp.width;
        		nOldHeight = lp.height;
        		
        		bResize = true;
    		}
    		bInitView = false;
    	}
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
    {
    	super.onLayout(changed, left, top, right, bottom);
    	
    	if(bResize)
    	{
    		handler.sendEmptyMessage(0);
    		bResize = false;
    	}
    }
    
    /**
     * Runs the armed sizing at once when the view already has a size; otherwise it waits for the
     * first real onSizeChanged.
     */
    private void applyAutoSize()
    {
    	if(getWidth() > 0 && getHeight() > 0)
    	{
    		onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    	}
    	invalidate();
    }
    
    public void setAutoSize(int auto)
    {
    	if(nAutoSize != auto)
    	{
    		nAutoSize = auto;
    		bInitView = true;
    		applyAutoSize();
    	}
    }
    
    public void setAutoWidth(float width)
    {
    	if(fAutoWidth != width)
    	{
    		fAutoWidth = width;
    		bInitView = true;
    		applyAutoSize();
    	}
    }
    
    public void setAutoHeight(float height)
    {
    	if(fAutoHeight != height)
    	{
    		fAutoHeight = height;
    		bInitView = true;
    		applyAutoSize();
    	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	boolean handled = true;
    	// Scaling applies only to single-pointer events and only when the attribute enabled it;
    	// 200 by 100 at a rate of 1.1 becomes 220 by 110.
    	if(bChangeSize && event.getPointerCount() == 1)
    	{
	    	switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					if(!bHasChangeSize)
					{
						ViewGroup.LayoutParams lp = getLayoutParams();
						nOldWidth = lp.width;
						nOldHeight = lp.height;
						lp.width = (int)(nOldWidth * fChangeRate);
						lp.height = (int)(nOldHeight * fChangeRate);
						setLayoutParams(lp);
						bHasChangeSize = true;
						// Continues to super.onTouchEvent, so the ImageView also gets ACTION_DOWN
						// for this gesture.
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if(bHasChangeSize)
					{
						// Coordinates are relative to the view, so only moving past the right or
						// bottom edge restores the size early.
						if(event.getX() > getWidth() || event.getY() > getHeight())
						{
							ViewGroup.LayoutParams lp = getLayoutParams();
							lp.width = nOldWidth;
							lp.height = nOldHeight;
							setLayoutParams(lp);
							bHasChangeSize = false;
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if(bHasChangeSize)
					{
						ViewGroup.LayoutParams lp = getLayoutParams();
						lp.width = nOldWidth;
						lp.height = nOldHeight;
						setLayoutParams(lp);
						bHasChangeSize = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					if(bHasChangeSize)
					{
						ViewGroup.LayoutParams lp = getLayoutParams();
						lp.width = nOldWidth;
						lp.height = nOldHeight;
						setLayoutParams(lp);
						bHasChangeSize = false;
					}
					break;
				default:
					break;
			}
    	}
    	handled = super.onTouchEvent(event);
    	return handled;
    }
    
    public void setText(String text)
    {
    	// The strings are compared by reference, so an equal string held in another object still
    	// redraws.
    	if(this.text != text)
    	{
    		this.text = text; 
        	invalidate();
    	}
    }
    
    public void setTextSize(float fTextSize)
    {
    	// Negative sizes are ignored, and so is a size that converts to the pixel size already in
    	// use.
    	if(fTextSize >= 0 && textSize != NorbemexAppUtil.spTopx(getContext(), fTextSize))
    	{
    		textSize = NorbemexAppUtil.spTopx(getContext(), fTextSize); 
    		pText.setTextSize(textSize);
        	invalidate();
    	}
    }
    
    public void setTextColor(int color)
    {
    	// Whether or not the color changed, the paint color is chosen again for the current
    	// drawable state and the view redraws.
    	if(textColor != ColorStateList.valueOf(color))
    	{
    		textColor = ColorStateList.valueOf(color);
    		pText.setColor(textColor.getColorForState(getDrawableState(), 0));
        	invalidate();
    	}
    }
    
    public void setPaddingLeft(int paddingLeft)
    {
    	if(this.paddingLeft != paddingLeft)
    	{
    		this.paddingLeft = paddingLeft;
        	invalidate();
    	}
    }

    public void setPaddingRight(int paddingRight)
    {
    	if(this.paddingRight != paddingRight)
    	{
    		this.paddingRight = paddingRight;
        	invalidate();
    	}
    }
    
    public void setPaddingBottom(int paddingBottom)
    {
    	if(this.paddingBottom != paddingBottom)
    	{
    		this.paddingBottom = paddingBottom;
        	invalidate();
    	}
    }
    
    public void setAlignLeft(boolean alignLeft)
    {
    	if(this.alignLeft != alignLeft)
    	{
    		this.alignLeft = alignLeft;
        	invalidate();
    	}
    }
    
    @Override 
    protected void onDraw (Canvas canvas)
    {
    	super.onDraw(canvas);
    	
    	if(text != null && text.equals("") == false)
    	{
    		Rect rect = new Rect();
    		pText.drawableState = getDrawableState();
    		// The bounds are relative to the baseline origin, so centerX and centerY move the
    		// text's middle onto the target point.
    		pText.getTextBounds(text, 0, text.length(),rect);
    		int x;
    		if(alignLeft)
    		{
    			// Example: width 400 and a bounds centerX of 50 give 100 - 50 = 50, then
    			// paddingLeft is added; right alignment gives 300 - 50 = 250, minus paddingRight.
    			x = getWidth() / 4 - rect.centerX();
    			if(paddingLeft > 0)
    			{
    				x += paddingLeft;
    			}
    		}
    		else
    		{
    			x = getWidth() * 3/ 4 - rect.centerX();
    			if(paddingRight > 0)
    			{
    				x -= paddingRight;
    			}
    		}
    		// Example: height 200 and bounds from -30 to 0 give a centerY of -15, so y = 150 + 15
    		// = 165 and the text's middle sits at three quarters of the height.
    		int y = getHeight() * 3/ 4 - rect.centerY();
    		if(paddingBottom > 0)
    		{
    			y -= paddingBottom;
    		}
        	canvas.drawText(text, x, y, pText);
    	}
    }
    
	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the view, so the
	 * re-layout runs after the current layout pass.
	 */
	private class ResizeHandler extends Handler
	{
		
		public ResizeHandler()
		{
			
		}
		
		public void handleMessage (Message msg)
		{
			switch(msg.what) 
			{
				case 0:
				{
					// Setting the same params object again requests a layout using the size
					// written in onSizeChanged.
					ViewGroup.LayoutParams lp = getLayoutParams();
	        		setLayoutParams(lp);
	        		break;
				}
				default:
				{
					break;
				}  
			}
		}
	}
   
}
