/*
 * A TextView that keeps the gravity its caller asked for in nOriginalGravity and applies an
 * adjusted copy when the switch flag is on and the text spans more than one line. setGravity,
 * setGravitySwitch and onSizeChanged all recompute that copy with the same rule. onSizeChanged
 * reruns it because the line count can change once the view is measured, and getLineCount is 0
 * before layout.
 */
package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;

public class NorbemexTextView extends TextView {

	private AttributeSet attrset;
	
	/**
	 * nOriginalGravity is the requested gravity, and nNewGravity is the gravity actually applied.
	 */
	private int nOriginalGravity;
	private int nNewGravity;
	private boolean bGravitySwitch;
	
	public NorbemexTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        attrset = attrs;
        initNorbemexTextView(context);
    }
	
	public NorbemexTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		attrset = attrs;
        initNorbemexTextView(context);
	}
	
	public NorbemexTextView(Context context) {
		super(context);
		
		initNorbemexTextView(context);
	}
	
	private void initNorbemexTextView(Context context) {
		// Attribute index 3 of NorbemexWidget: gravity switch flag
		TypedArray typedArray = getContext().obtainStyledAttributes(attrset, R.styleable.NorbemexWidget);
		bGravitySwitch = typedArray.getBoolean(3, false);
		typedArray.recycle();
    	
    	// The baseline is whatever gravity the TextView constructor has already applied.
    	nOriginalGravity = this.getGravity();
    	nNewGravity = nOriginalGravity;
	}

	public boolean getGravitySwitch() {
		return bGravitySwitch;
	}
	
	public void setGravitySwitch(boolean value) {
		if(bGravitySwitch != value) {
			bGravitySwitch = value;
			
			// Starting from the original means that turning the switch off restores the requested
			// gravity.
			nNewGravity = nOriginalGravity;
			if(bGravitySwitch) {
				if(getLineCount() > 1)  {
					// 0x07 masks the horizontal bits. RIGHT (0x05) OR 0x03 and LEFT (0x03) OR 0x05
					// both give horizontal bits 0x07, and other horizontal gravities are left as
					// they are.
					if((nOriginalGravity & 0x07) == 0x05) {
						nNewGravity = nOriginalGravity | 0x03;
					}else if((nOriginalGravity & 0x07) == 0x03) {
						nNewGravity = nOriginalGravity | 0x05;
					}
				}
			}
			super.setGravity(nNewGravity);
		}
	}

	@Override
	public void setGravity(int gravity) {
		nOriginalGravity = gravity;
    	nNewGravity = nOriginalGravity;
		if(bGravitySwitch) {
			if(getLineCount() > 1)  {
				if((nOriginalGravity & 0x07) == 0x05) {
					nNewGravity = nOriginalGravity | 0x03;
				}else if((nOriginalGravity & 0x07) == 0x03) {
					nNewGravity = nOriginalGravity | 0x05;
				}
			}
		}
		super.setGravity(nNewGravity);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(bGravitySwitch) {
			nNewGravity = nOriginalGravity;
			if(getLineCount() > 1) {
				if((nOriginalGravity & 0x07) == 0x05) {
					nNewGravity = nOriginalGravity | 0x03;
				}else if((nOriginalGravity & 0x07) == 0x03) {
					nNewGravity = nOriginalGravity | 0x05;
				}
			}
			super.setGravity(nNewGravity);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
}
