/*
 * Builds a table with a header above a ListView. The header has fixed title cells and a
 * horizontally scrolling strip of data title cells. Column widths come from a map keyed by 1-based
 * column number, with each value times 15 giving sp. Touches on the list are also fed to the
 * header scroll view. setAdapter copies the header scroll view and the fixed count into the
 * adapter at that moment. The order setFixedColumnCount, setColumnWidth, setColumnTitle,
 * setAdapter keeps every part in step.
 */
package com.norbemex.wisdom.study.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;

import java.util.HashMap;

public class NorbemexHSListView extends LinearLayout {
	
	private Context mContext;
	private LinearLayout lyHead;
	private LinearLayout lyHeadFixed;
	private NorbemexHorizontalScrollView svHeadData;
	private LinearLayout lyHeadData;
	private ListView lvContent;
	
	/**
	 * Leading columns that stay outside horizontal scrolling; the default is 1.
	 */
	private int nFixedColumnCount;
	/**
	 * Keys are 1-based column numbers across the fixed and data columns together.
	 */
	private HashMap<Integer, Double> hmColumnWidth;
	
	public NorbemexHSListView(Context context) {
		super(context);
		initNorbemexHSListView(context);
	}

	public NorbemexHSListView(Context context, AttributeSet attrs) {
		super(context, attrs);  
		initNorbemexHSListView(context);
	}
	
	@SuppressLint("UseSparseArrays")
	private void initNorbemexHSListView(Context context) {
		this.mContext = context;
		this.nFixedColumnCount = 1;  // default
		this.hmColumnWidth = new HashMap<Integer, Double>();  
		
		setOrientation(LinearLayout.VERTICAL);
		
		lyHead = new LinearLayout(context);
		lyHead.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		lyHead.setBackgroundResource(R.drawable.norbemex_hs_listview_head_bg);
		lyHead.setOrientation(LinearLayout.HORIZONTAL);
		
		lyHeadFixed = new LinearLayout(context);
		lyHeadFixed.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		lyHeadFixed.setOrientation(LinearLayout.HORIZONTAL);
		// These cells start at wrap width; setColumnWidth or setColumnTitle sizes them later.
		for (int i = 0; i < nFixedColumnCount; i++) {
    		TextView txtFixedColumn = new TextView(context);
    		txtFixedColumn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    		txtFixedColumn.setSingleLine(true);
    		txtFixedColumn.setEllipsize(TextUtils.TruncateAt.END);
    		int nPadding = NorbemexAppUtil.dpTopx(context, 5f);
    		txtFixedColumn.setPadding(nPadding, nPadding, nPadding, nPadding);
    		txtFixedColumn.setTextColor(getResources().getColor(R.color.white));
    		txtFixedColumn.setTextSize(15f);
    		lyHeadFixed.addView(txtFixedColumn);   // set width is in setColumnWidth
    	}
		lyHead.addView(lyHeadFixed);
		
		svHeadData = new NorbemexHorizontalScrollView(context);
		// Zero width with weight 1 makes the scrolling strip take whatever width the fixed cells
		// leave.
		svHeadData.setLayoutParams(new LayoutParams(0,LayoutParams.WRAP_CONTENT,1.0f));
		svHeadData.setFadingEdgeLength(0);
		svHeadData.setHorizontalScrollBarEnabled(false);
		svHeadData.setHorizontalFadingEdgeEnabled(false);
		lyHeadData = new LinearLayout(context);
		lyHeadData.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		lyHeadData.setOrientation(HORIZONTAL);
		svHeadData.addView(lyHeadData);
		lyHead.addView(svHeadData);
		
		addView(lyHead);
		
		lvContent = new ListView(context);
		// Zero height with weight 1 makes the list fill the height below the header.
		lvContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,0,1.0f));
		lvContent.setCacheColorHint(getResources().getColor(R.color.transparent_00000000));
		// 条目间不显示分隔线。
		lvContent.setDivider(null);
		lvContent.setFadingEdgeLength(0);
		// 没有纵向的滚动条。
		lvContent.setVerticalScrollBarEnabled(false);
		lvContent.setVerticalFadingEdgeEnabled(false);
		lvContent.setOnTouchListener(new NorbemexHSListViewOnTouchListener());
		
		addView(lvContent);
	}

	/**
	 * A null map is ignored and the old map is kept. Keys are column numbers and values become sp
	 * widths at value*15, so 4.0 gives 60 sp. Fixed column i reads key i+1 and data child i reads
	 * key nFixedColumnCount+i+1. Missing keys leave that width as it was.
	 */
	public void setColumnWidth(HashMap<Integer, Double> hmColumnWidth) {
		if (hmColumnWidth != null) {
			this.hmColumnWidth = hmColumnWidth;
			for (int i = 0; i < nFixedColumnCount; i++) {
				if (hmColumnWidth.get(i+1) != null) {
					TextView txtFixedColumn = (TextView) lyHeadFixed.getChildAt(i);
					int nWidth = (int) (hmColumnWidth.get(i+1)*15);
					txtFixedColumn.setWidth(NorbemexAppUtil.spTopx(mContext,nWidth));
				}
			}
			// Only data title cells that already exist are resized. Titles added later by
			// setColumnTitle read widths from the stored map instead.
			for (int i = 0; i < lyHeadData.getChildCount(); i++) {
				if (hmColumnWidth.get(nFixedColumnCount+i+1) != null) {
					TextView txtDataColumn = (TextView) lyHeadData.getChildAt(i);
					int nWidth = (int) (hmColumnWidth.get(nFixedColumnCount+i+1)*15);
					txtDataColumn.setWidth(NorbemexAppUtil.spTopx(mContext,nWidth));
				}
			}
		}
	}
	
	public void setFixedColumnCount(int count) {
		this.nFixedColumnCount = count;
		// Removing the fixed cells discards their titles, so setColumnTitle must be called again
		// after this.
		lyHeadFixed.removeAllViews();
		for (int i = 0; i < nFixedColumnCount; i++) {
    		TextView txtFixedColumn = new TextView(mContext);
    		// Widths already in the stored map become the new cells' layout widths.
    		if (hmColumnWidth.get(i+1) != null) {
    			int nWidth = (int) (hmColumnWidth.get(i+1)*15);
    			txtFixedColumn.setLayoutParams(new LayoutParams(NorbemexAppUtil.spTopx(mContext,nWidth), LayoutParams.WRAP_CONTENT));
    		} else {
    			txtFixedColumn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    		}
    		txtFixedColumn.setSingleLine(true);
    		txtFixedColumn.setEllipsize(TextUtils.TruncateAt.END);
    		int nPadding = NorbemexAppUtil.dpTopx(mContext, 5f);
    		txtFixedColumn.setPadding(nPadding, nPadding, nPadding, nPadding);
    		txtFixedColumn.setTextColor(getResources().getColor(R.color.white));
    		txtFixedColumn.setTextSize(15f);
    		lyHeadFixed.addView(txtFixedColumn);
    	} 
	}

	/**
	 * str needs at least nFixedColumnCount entries. Each call appends new data title cells without
	 * removing those already there.
	 */
	public void setColumnTitle(String... str) {
		for (int i = 0; i < nFixedColumnCount; i++) {
	    	TextView txtFixedColumn = (TextView) lyHeadFixed.getChildAt(i);
	    	// With one fixed column and titles ("Name", "A", "B"), "Name" goes into fixed cell 0,
	    	// and "A" and "B" become data cells keyed 2 and 3.
	    	txtFixedColumn.setText(str[i]);
	    	if (hmColumnWidth.get(i+1) != null) {
    			int nWidth = (int) (hmColumnWidth.get(i+1)*15);
    			txtFixedColumn.setWidth(NorbemexAppUtil.spTopx(mContext,nWidth));
    		}
		}
		
		// Title index i uses width key i+1, which matches setColumnWidth's nFixedColumnCount +
		// child + 1.
		for (int i = nFixedColumnCount; i < str.length; i++) {
    		TextView txtDataColumn = new TextView(mContext);
    		if (hmColumnWidth.get(i+1) != null) {
    			int nWidth = (int) (hmColumnWidth.get(i+1)*15);
    			txtDataColumn.setLayoutParams(new LayoutParams(NorbemexAppUtil.spTopx(mContext,nWidth), LayoutParams.WRAP_CONTENT));
    		} else {
    			txtDataColumn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    		}
    		txtDataColumn.setSingleLine(true);
    		txtDataColumn.setEllipsize(TextUtils.TruncateAt.END);
    		int nPadding = NorbemexAppUtil.dpTopx(getContext(), 5f);
    		txtDataColumn.setPadding(nPadding, nPadding, nPadding, nPadding);
    		// Data titles are centered, while fixed titles keep default gravity.
    		txtDataColumn.setGravity(Gravity.CENTER);
    		txtDataColumn.setTextColor(getResources().getColor(R.color.white));
    		txtDataColumn.setTextSize(15f);
    		txtDataColumn.setText(str[i]);
	    	lyHeadData.addView(txtDataColumn);
	    }
	}

	public void setAdapter(NorbemexHSListViewAdapter norbemexHSListViewAdapter) {
		// A null adapter is ignored and the list keeps its previous adapter. A later
		// setFixedColumnCount is not passed on.
		if (norbemexHSListViewAdapter != null) {
			norbemexHSListViewAdapter.setHeadScrollView(svHeadData);
			norbemexHSListViewAdapter.setFixedColumnCount(nFixedColumnCount);
			lvContent.setAdapter(norbemexHSListViewAdapter);
		}
	}
	
	private class NorbemexHSListViewOnTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Every list touch is also fed to the header scroll view, so a horizontal drag over
			// the rows scrolls the header. Returning false lets the ListView handle the same
			// event.
			svHeadData.onTouchEvent(event);
			return false;
		}
	}
}
