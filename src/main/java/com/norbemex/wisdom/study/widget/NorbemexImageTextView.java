/*
 * ImageView that can size itself to a fixed aspect ratio, grow while touched, and draw a centered
 * play bitmap and a caption bar over its image. The settings come from the NorbemexWidget
 * attributes, read once during construction. Sizing is armed by bInitView: the next onSizeChanged
 * writes new layout params and sets bResize, then onLayout posts a message whose handler sets the
 * layout params again on a later message loop pass. A touch scales the layout params by
 * fChangeRate on down and puts back the saved size on up, on cancel, or when the pointer moves
 * past the right or bottom edge.
 */
package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;

public class NorbemexImageTextView extends ImageView 
{
	
	/**
	 * Values for nAutoSize: no resizing, keep the width and derive the height, or keep the height
	 * and derive the width.
	 */
	public static final int NONE = 0;
	public static final int KEEPWIDTH = 1;
	public static final int KEEPHEIGHT = 2;
	
	/**
	 * Armed at construction and by the three auto-size setters, and cleared after one
	 * onSizeChanged, so later size changes, including those this view causes, are not recomputed.
	 */
	private boolean bInitView;
	/**
	 * Set when new layout params were written, and used by onLayout to post the follow-up message
	 * once.
	 */
	private boolean bResize;
	private int nAutoSize;
	/**
	 * Width and height parts of the aspect ratio; with the defaults of 1 each the ratio is square.
	 */
	private float fAutoWidth;
	private float fAutoHeight;
	private boolean bChangeSize;
	private boolean bHasChangeSize;
	private float fChangeRate;
	/**
	 * Size saved before touch scaling and restored afterwards; the auto-size code also sets it.
	 */
	private int nOldWidth;
	private int nOldHeight;

	private ResizeHandler handler;
	
	private String text;
	private ColorStateList textColor;
	private int textSize;
	private TextPaint pText;
	private Bitmap bmpPlayBtn;
	private AttributeSet attrset;
	
	public NorbemexImageTextView(Context context) 
	{
		super(context);
		initNorbemexImageView();
	}
	
    public NorbemexImageTextView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        attrset = attrs;
        initNorbemexImageView();
    }

    public NorbemexImageTextView(Context context, AttributeSet attrs, int defStyle) 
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
            textColor = ColorStateList.valueOf(0x00FFFFFF);
    	}

        // Without the attribute, the size falls back to 15sp converted through spTopx.
        textSize = typedArray.getDimensionPixelSize(2, NorbemexAppUtil.spTopx(getContext(), 15));
    	
        typedArray.recycle();
        
        pText = new TextPaint();
        pText.setAntiAlias(true);
        pText.setTextSize(textSize);
        pText.setColor(textColor.getColorForState(getDrawableState(), 0));
    }
   
    @Override 
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
    	super.onSizeChanged(w, h, oldw, oldh);
    	
    	if(bInitView)
    	{
    		// Example: width 300, left and right padding 10 and a 16:9 ratio give a content width
    		// of 280, a height of 157 after truncation, and 177 once top and bottom padding are
    		// added. Both ratio parts are read as dimensions, so density scaling cancels when they
    		// use the same unit.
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
    			// Example: height 200 with no padding and a 4:3 ratio gives a width of 266,
    			// truncated from 266.67.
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
     * Runs the armed sizing at once with the current size when the view has been laid out;
     * otherwise the flag stays armed for the first real onSizeChanged.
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
    	// Rearms the sizing and applies it at once to a view that is already laid out.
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
    	// Scaling applies only to single-pointer events and only when the attribute enabled it.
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
						// Example: 200 by 100 at a rate of 1.1 becomes 220 by 110.
						lp.width = (int)(nOldWidth * fChangeRate);
						lp.height = (int)(nOldHeight * fChangeRate);
						setLayoutParams(lp);
						bHasChangeSize = true;
						// Passes this ACTION_DOWN on to the ImageView so its click and press
						// handling get the down event.
						return super.onTouchEvent(event);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if(bHasChangeSize)
					{
						// Coordinates are relative to the view, so only leaving past the right or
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
    	// Every event, scaled or not, also reaches the ImageView handling, and that result is
    	// returned.
    	handled = super.onTouchEvent(event);
    	return handled;
    }
    
    public void setText(String text)
    {
    	// The strings are compared by reference, so an equal string held in a different object
    	// still redraws.
    	if(this.text != text)
    	{
    		this.text = text; 
        	invalidate();
    	}
    }
    
    public void setPlayBmp(Bitmap bmp)
    {
    	// No redraw is requested here; the bitmap shows on the next draw.
    	bmpPlayBtn = bmp; 
    }
    
    @Override 
    protected void onDraw (Canvas canvas)
    {
    	super.onDraw(canvas);
    	
    	if(bmpPlayBtn != null)
    	{
    		Paint paintBmp = new Paint();
    		// Centered in the view: a 40 by 40 bitmap in a 200 by 100 view is drawn at (80, 30).
    		canvas.drawBitmap(bmpPlayBtn, (getWidth() - bmpPlayBtn.getWidth()) / 2, (getHeight() - bmpPlayBtn.getHeight()) / 2, paintBmp);
    	}
    	
    	if(text != null && text.equals("") == false)
    	{
    		Paint paintBg = new Paint();
    		paintBg.setColor(this.getResources().getColor(R.color.transparent_99000000));
    		paintBg.setAntiAlias(true);
    		// The bar height grows with the view: at a height of 700, integer division gives
    		// 700/70 + 20 = 30dp.
    		canvas.drawRect(0, getHeight() - NorbemexAppUtil.dpTopx(getContext(), getHeight() / 70 + 20),
    				getWidth(), getHeight(), paintBg);

        	Paint paintText = new Paint();
        	paintText.setColor(0xFFFFFFFF);
        	paintText.setAntiAlias(true);
        	// At a height of 700 this gives 20sp; the baseline sits 700/100 + 5 = 12dp above the
        	// bottom, 8dp in from the left.
        	int nTextSize = getHeight() / 70 + 10;
        	paintText.setTextSize(NorbemexAppUtil.spTopx(getContext(), nTextSize));
    		canvas.drawText(text, NorbemexAppUtil.dpTopx(getContext(), 8), 
    				getHeight() - NorbemexAppUtil.dpTopx(getContext(), getHeight() / 100 + 5), paintText);
    	}
    }
    
	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the view, so
	 * messages run there after the current layout pass.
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
					// Setting the same params object again asks for a new layout using the size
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
