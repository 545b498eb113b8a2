/*
 * Wraps a platform Spinner behind a text label and an arrow. The real Spinner is added at zero
 * size, a click anywhere on the layout is forwarded to it to open its dropdown, and its selection
 * callback copies the chosen display text into the label and stores the position. setAdapter keeps
 * two parallel lists: display strings, which may be suffixed with a unit or formatted as sizes,
 * and the caller's raw values. getSelectedValue therefore returns the raw entry at the selected
 * index. A position of -1 means nothing is selected, and the text and value getters then return
 * null.
 */
package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

import java.util.ArrayList;
import java.util.List;

public class NorbemexSpinner extends LinearLayout implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * This stays -1 until the Spinner reports a selection, and setAdapter resets it to -1.
	 */
	private int nPosition;
	
	private Spinner spinner;
	private TextView txtSelected;
	private ImageView imgArrow;
	
	private boolean bShowArrow;
	
	private ArrayList<String> listText;
	private List<String> listValue;
	private ArrayAdapter<String> adapter;
	
	private int textSize;
	private ColorStateList textColor = null;
	
	private SpinnerSelectedListener listener = null;
	/**
	 * This is null when the view is built from code with the one-argument constructor.
	 */
	private AttributeSet attrset;
	
	public NorbemexSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        nPosition = -1;
        
        attrset = attrs;
        initNorbemexSpinner();
    }
	
	public NorbemexSpinner(Context context) {
		super(context);
		nPosition = -1;
		
		initNorbemexSpinner();
	}
	
	private void initNorbemexSpinner() {
		this.setOrientation(LinearLayout.HORIZONTAL);
		// Gravity flags are bit values, and CENTER_VERTICAL and RIGHT share no bits, so adding
		// them gives the same result as OR-ing them.
		this.setGravity(Gravity.CENTER_VERTICAL + Gravity.RIGHT);
		this.setBaselineAligned(true);
		this.setOnClickListener(this);
		
		// Attribute indices 2 and 1 of NorbemexWidget: text size and text color
		TypedArray typedArray = getContext().obtainStyledAttributes(attrset, R.styleable.NorbemexWidget);
		// When the attribute is absent, the size defaults to 15 sp converted to pixels.
		textSize = typedArray.getDimensionPixelSize(2, NorbemexAppUtil.spTopx(getContext(), 15));
		textColor = typedArray.getColorStateList(1);
		typedArray.recycle();
		
    	spinner = new Spinner(getContext());
    	spinner.setOnItemSelectedListener(this);
    	// Zero-by-zero params keep the Spinner out of sight while it still handles clicks and
    	// selection.
    	LinearLayout.LayoutParams lpSpinner = new LinearLayout.LayoutParams(0, 0);
    	this.addView(spinner, lpSpinner);
    	
    	txtSelected = new TextView(getContext());
    	txtSelected.setSingleLine(true);
    	txtSelected.setEllipsize(TextUtils.TruncateAt.END);
    	txtSelected.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    	// If no color attribute was given, the label's default colors are adopted, so textColor is
    	// non-null from here on.
    	if(textColor == null){
    		textColor = txtSelected.getTextColors();
    	}else{
    		txtSelected.setTextColor(textColor);
    	}
    	LinearLayout.LayoutParams lpTextView = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	this.addView(txtSelected, lpTextView);
    	
    	imgArrow = new ImageView(getContext());
    	imgArrow.setBackgroundResource(R.drawable.spinner_arrow);
    	LinearLayout.LayoutParams lpImageView = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.SpinnerArrowWidth), (int)getResources().getDimension(R.dimen.SpinnerArrowHeight));
    	// The 2 is raw pixels, not dp.
    	lpImageView.setMargins(2, 0, 0, 0);
    	this.addView(imgArrow, lpImageView);
    	
    	bShowArrow = true;
	}
	
	public void setTextSize(float size) {
		// Negative sizes are ignored. The size is taken in sp and stored in pixels, e.g. 15 sp at
		// scaledDensity 2 becomes 30 px.
		if(size >= 0) {
			textSize = NorbemexAppUtil.spTopx(getContext(), size);
			txtSelected.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			this.invalidate();
		}
	}
	
	public float getTextSize() {
		return txtSelected.getTextSize();
	}
	
	public void setTextColor(int color) {
		textColor = ColorStateList.valueOf(color);
		txtSelected.setTextColor(textColor);
		this.invalidate();
	}
	
	public ColorStateList getTextColors() {
		return txtSelected.getTextColors();
	}
	
	public void setShowArrow(boolean show) {
		if(show != bShowArrow) {
			bShowArrow = show;
			if(bShowArrow) {
				imgArrow.setVisibility(View.VISIBLE);
			}else {
				imgArrow.setVisibility(View.GONE);
			}
		}
	}
	
	public void setSelectedListener(SpinnerSelectedListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		nPosition = position;
		// Requires setAdapter to have run. The position indexes listText, which runs parallel to
		// listValue.
		txtSelected.setText(listText.get(position));
		if(listener != null) {
			// The listener receives this wrapper as its view, not the inner Spinner.
			listener.onItemSelected(this, position, id);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		if(listener != null) {
			// Unlike onItemSelected, this passes the inner Spinner.
			listener.onNothingSelected(parent);
		}
	}
	
	@Override
	public void onClick(View v) {
		spinner.performClick();
	}
	
	public void setAdapter(List<String> list, NorbemexEnumUtil.SpinnerUnit unit) {
		// A copy is made, so rewriting display strings leaves the caller's list untouched.
		// listValue keeps the caller's list itself.
		listText = new ArrayList<String>(list.size());
		listText.addAll(list);
		
		// For these units, each entry gets the unit's toString() text appended, e.g. "30" becomes
		// "30" followed by that text.
		if((unit == NorbemexEnumUtil.SpinnerUnit.Seconds) || (unit == NorbemexEnumUtil.SpinnerUnit.Hours) || (unit == NorbemexEnumUtil.SpinnerUnit.Times)
				|| (unit == NorbemexEnumUtil.SpinnerUnit.Bytes) || (unit == NorbemexEnumUtil.SpinnerUnit.Counts) || (unit == NorbemexEnumUtil.SpinnerUnit.DBm)
				|| (unit == NorbemexEnumUtil.SpinnerUnit.Days)) {
			for(int i = 0;i < listText.size();i++) {
				listText.set(i, new StringBuilder(String.valueOf(listText.get(i))).append(unit.toString()).toString());
			}
		}else if(unit == NorbemexEnumUtil.SpinnerUnit.Sizes) {
			for(int i = 0;i < listText.size();i++) {
				// Each Sizes entry must parse as a float, or this throws NumberFormatException.
				listText.set(i, NorbemexAppUtil.getFormatSize(Float.parseFloat(listText.get(i)), 0));
			}
		}
		
		listValue = list;
		// The old position no longer belongs to the new lists, so it is reset.
		nPosition = -1;
    	adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, listText);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	spinner.setAdapter(adapter);
	}
	
	public String getSelectedText() {
		if(nPosition != -1) {
			return txtSelected.getText().toString();
		}else {
			return null;
		}
	}
	
	public String getSelectedValue() {
		if(nPosition != -1) {
			return listValue.get(nPosition);
		}else {
			return null;
		}
	}
	
	public int getSelectedPosition() {
		return nPosition;
	}
	
	public void setSelectedValue(String value) {
		if(listValue != null) {
			int nTemp = -1;
			for(int i = 0;i < listValue.size();i++) {
				// The first matching value wins. If no value matches, the current selection is
				// left unchanged.
				if(listValue.get(i).equals(value)) {
					nTemp = i;
					break;
				}
			}
			if(nTemp != -1) {
				setSelectedPosition(nTemp);
			}
		}
	}
	
	public void setSelectedPosition(int position) {
		if(listValue != null) {
			// nPosition and the label change only when the Spinner later calls onItemSelected, not
			// directly here.
			spinner.setSelection(position);
		}
	}
	
	public interface SpinnerSelectedListener {
		public void onItemSelected(View view, int position, long id);
		public void onNothingSelected(View view);
	}
	
}
