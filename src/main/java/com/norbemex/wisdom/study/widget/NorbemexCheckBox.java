/*
 * A CheckBox whose button image is replaced by a transparent color and whose background is a
 * selector drawable. It has a handleEvent flag, read from XML or set in code. While the flag is
 * on, the view consumes every touch before the normal CheckBox handling sees it, so touches cannot
 * toggle it; setChecked still works.
 */
package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.norbemex.wisdom.study.R;

public class NorbemexCheckBox extends CheckBox {
	/**
	 * The single-argument constructor leaves this null.
	 */
	private AttributeSet attrset;
	private boolean handleEvent;

	public NorbemexCheckBox(Context context) {
		super(context);
		initNorbemexCheckBox();
	}

	public NorbemexCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrset = attrs;
		initNorbemexCheckBox();
	}
	
	public NorbemexCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.attrset = attrs;
		initNorbemexCheckBox();
	}
	
	private void initNorbemexCheckBox() {
		setButtonDrawable(getResources().getDrawable(R.color.transparent_00000000));
		setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_item_checkbox_bg_selector));
		
		TypedArray typedArray = getContext().obtainStyledAttributes(attrset, R.styleable.NorbemexWidget);
		// Reads the boolean at index 4 of the NorbemexWidget styleable, or false when it is absent.
		handleEvent = typedArray.getBoolean(4,false);
		// The TypedArray is returned for reuse and must not be read after this call.
		typedArray.recycle();
	}
	
	public boolean getHandleEvent() {
		return this.handleEvent;
	}
	public void setHandleEvent(boolean handleEvent) {
		this.handleEvent = handleEvent;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning true without calling super consumes the event here, so it never reaches the
		// touch listeners or onTouchEvent.
		if (handleEvent) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This second guard covers events delivered straight to onTouchEvent without passing
		// through dispatchTouchEvent.
		if (handleEvent) {
			return true;
		}
		return super.onTouchEvent(event);
	}
	
}
