/*
 * Binds list rows whose items are maps from the keys "column0", "column1" and so on to style
 * objects carrying text, color and width. Each row has a fixed-cell layout and a data-cell layout.
 * The first nFixedColumnCount entries fill the fixed cells and the rest fill the data cells. A
 * ViewHolder is stored in the row's tag, so a recycled row reuses its cells rather than looking
 * them up again.
 */
package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewHeadAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * One map per row. getView reads keys "column0" up to "column(n-1)", where n is the map's
	 * size, so each map's keys must run from column0 without gaps.
	 */
	private ArrayList<HashMap<String, NorbemexHSListViewDataStyles>> mItemList;
	
	/**
	 * This value is read only when a row is inflated, so rows created before a change keep their
	 * old number of fixed cells.
	 */
	private int nFixedColumnCount = 1;
	
	public ListViewHeadAdapter(Context context, ArrayList<HashMap<String, NorbemexHSListViewDataStyles>> itemList){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mItemList = itemList;
	}

	public void setFixedColumnCount(int count) {
		this.nFixedColumnCount = count;
	}
	
	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public HashMap<String, NorbemexHSListViewDataStyles> getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id moves with its position when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
	    if (convertView == null) {
	    	holder = new ViewHolder();
	    	convertView = mInflater.inflate(R.layout.norbemex_head_listview_item, null);
	    	
	    	holder.lyFixedColumn = (LinearLayout) convertView.findViewById(R.id.lyFixedColumn);
	    	// Fixed cells are created once per inflated row and then reused through the holder.
	    	for (int i = 0; i < nFixedColumnCount; i++) {
	    		TextView txtFixedColumn = new TextView(mContext);
	    		txtFixedColumn.setSingleLine(true);
	    		txtFixedColumn.setEllipsize(TextUtils.TruncateAt.END);
	    		int nPadding = NorbemexAppUtil.dpTopx(mContext, 5f);
	    		txtFixedColumn.setPadding(nPadding, nPadding, nPadding, nPadding);
	    		txtFixedColumn.setTextSize(15f);
	    		holder.lyFixedColumn.addView(txtFixedColumn);
	    	}
	    	
	    	holder.lyDataColumn = (LinearLayout) convertView.findViewById(R.id.lyDataColumn);
	    	// The number of data cells comes from the item that inflates the row; a recycled row
	    	// gets the missing cells added when an item with more keys is bound.
	    	for (int i = nFixedColumnCount; i < mItemList.get(position).size(); i++) {
	    		holder.lyDataColumn.addView(createDataColumn());
	    	}
	    	
	        convertView.setTag(holder);
	    } else {
	    	holder = (ViewHolder) convertView.getTag();
	    }
	    
	    // The background is set on every bind because a recycled row may come from a position of
	    // the other parity. Even positions use selector1 and odd positions use selector2.
	    if (position%2==0) {
			convertView.setBackgroundResource(R.drawable.norbemex_hs_listview_item_selector1);
		} else {
			convertView.setBackgroundResource(R.drawable.norbemex_hs_listview_item_selector2);
		}
	    
	    // With nFixedColumnCount 1 and a 4-entry map, column0 goes to fixed child 0, and column1
	    // to column3 go to data children 0 to 2.
	    for (int i = 0; i < mItemList.get(position).size(); i++) {
	    	NorbemexHSListViewDataStyles dataStyle = mItemList.get(position).get("column"+i);
	    	if (i < nFixedColumnCount) {
		    	TextView txtFixedColumn = (TextView) holder.lyFixedColumn.getChildAt(i);
		    	txtFixedColumn.setText(dataStyle.getText());
	    		txtFixedColumn.setTextColor(dataStyle.getColor());
	    	} else {
	    		TextView txtDataColumn = (TextView) holder.lyDataColumn.getChildAt(i-nFixedColumnCount);
	    		// A row inflated for an item with fewer keys has fewer data cells, and getChildAt
	    		// returns null past the last child, so the missing cell is created here.
	    		if (txtDataColumn == null) {
	    			txtDataColumn = createDataColumn();
	    			holder.lyDataColumn.addView(txtDataColumn);
	    		}
		    	txtDataColumn.setText(dataStyle.getText());
	    		txtDataColumn.setTextColor(dataStyle.getColor());
	    		// Only data cells take a width from the style; fixed cells keep the width the row
	    		// layout gives them.
	    		txtDataColumn.setWidth(dataStyle.getWidth());
	    	}
	    }
	    
		return convertView;
	}
	
	/**
	 * Builds a data cell with the same look as the fixed cells: a single line, an end ellipsis, 5
	 * dp padding and text size 15.
	 */
	private TextView createDataColumn() {
		TextView txtDataColumn = new TextView(mContext);
		txtDataColumn.setSingleLine(true);
		txtDataColumn.setEllipsize(TextUtils.TruncateAt.END);
		int nPadding = NorbemexAppUtil.dpTopx(mContext, 5f);
		txtDataColumn.setPadding(nPadding, nPadding, nPadding, nPadding);
		txtDataColumn.setTextSize(15f);
		return txtDataColumn;
	}
	
	
	
	/**
	 * One holder per inflated row, kept through setTag and getTag.
	 */
	private class ViewHolder {
		LinearLayout lyFixedColumn;
		LinearLayout lyDataColumn;
    }
	
}
