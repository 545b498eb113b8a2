/*
 * Backs a list whose rows each show some fixed leading text cells and a horizontally scrollable
 * strip of data cells, filled from one map per row keyed "column1", "column2" and so on. getView
 * inflates a row once, builds TextView cells into its two LinearLayouts and keeps them in a
 * ViewHolder tag so recycled rows are only rebound. If a head scroll view is set, each newly
 * inflated row registers a listener on it, so scrolling the head moves every registered row strip
 * to the same offset. The fixed column count is read both when a row is built and when it is
 * bound, so it should be set before any row is shown.
 */
package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class NorbemexHSListViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * One map per row; its size is the row's column count, and the keys "column1" up to "column"
	 * plus that size are all read.
	 */
	private ArrayList<HashMap<String, NorbemexHSListViewDataStyles>> mItemList;
	
	/**
	 * Only rows inflated after this is set get a scroll listener, and nothing here removes one
	 * once added.
	 */
	private NorbemexHorizontalScrollView svHeadScrollView;
	
	/**
	 * The first this many columns of each row go to the fixed cells, and the rest go to the
	 * scrollable data strip.
	 */
	private int nFixedColumnCount = 1;
	
	public NorbemexHSListViewAdapter(Context context, ArrayList<HashMap<String, NorbemexHSListViewDataStyles>> itemlist) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItemList = itemlist;
	}
	
	public void setHeadScrollView(NorbemexHorizontalScrollView ScrollView)
	{
		svHeadScrollView = ScrollView;
	}
	
	public void setFixedColumnCount(int count)
	{
		nFixedColumnCount = count;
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
		// The position doubles as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.norbemex_hs_listview_item, null);
			holder.lyFixedColumn = (LinearLayout)convertView.findViewById(R.id.lyFixedColumn);
			// Cell views are built once per inflated row, so a recycled row starts with the column
			// count of the item it was first built for.
			for(int i = 0; i < nFixedColumnCount ; i++)
			{
				TextView txtFixedColumn = new TextView(mContext);
				txtFixedColumn.setSingleLine(true);
				txtFixedColumn.setEllipsize(TextUtils.TruncateAt.END);
				int nPadding = NorbemexAppUtil.dpTopx(mContext, 5);
				txtFixedColumn.setPadding(nPadding, nPadding, nPadding, nPadding);
				holder.lyFixedColumn.addView(txtFixedColumn);
			}
			
			holder.svDataColumn = (HorizontalScrollView) convertView.findViewById(R.id.svDataColumn);
			holder.lyDataColumn = (LinearLayout)convertView.findViewById(R.id.lyDataColumn);
			// The data column count comes from the item at the inflating position; a later item
			// with more columns gets the missing cells added when it is bound.
			for(int i = nFixedColumnCount; i < mItemList.get(position).size() ; i++)
			{
				holder.lyDataColumn.addView(createDataColumn());
			}
			if(svHeadScrollView != null)
			{
				svHeadScrollView.addOnScrollChangedListener(new NorbemexHSListViewOnScrollChangedListener(holder.svDataColumn));
			}
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Alternate row backgrounds; recycled rows need their stripe reset
		if(position % 2 == 0)
		{
			convertView.setBackgroundResource(R.drawable.norbemex_hs_listview_item_selector1);
		}
		else
		{
			convertView.setBackgroundResource(R.drawable.norbemex_hs_listview_item_selector2);
		}

		// Keys are one-based. With 4 entries and a fixed count of 1, "column1" fills fixed cell 0
		// and "column2" to "column4" fill data cells 0 to 2. Every key must be present, since
		// dataStyle is used without a null check.
		for(int i = 0; i < mItemList.get(position).size() ; i++)
		{
			NorbemexHSListViewDataStyles dataStyle = mItemList.get(position).get("column"+ (i+1));
			if(i < nFixedColumnCount)
			{
				// Fixed cells are never added here, so the row must already have one for each
				// fixed index from inflation.
				TextView txtFixedColumn = (TextView)holder.lyFixedColumn.getChildAt(i);
				txtFixedColumn.setText(dataStyle.getText());
				txtFixedColumn.setTextColor(dataStyle.getColor());
				txtFixedColumn.setWidth(dataStyle.getWidth());
			}
			else
			{
				// getChildAt gives null past the last child, which is the signal to append a new
				// cell.
				TextView txtDataColumn = (TextView)holder.lyDataColumn.getChildAt(i - nFixedColumnCount);
				if(txtDataColumn == null)
				{
					txtDataColumn = createDataColumn();
					holder.lyDataColumn.addView(txtDataColumn);
				}
				txtDataColumn.setText(dataStyle.getText());
				txtDataColumn.setTextColor(dataStyle.getColor());
				txtDataColumn.setWidth(dataStyle.getWidth());
			}
		}

		return convertView;
	}

	/**
	 * Matches the fixed cells, with 5dp padding converted through dpTopx, single line and end
	 * ellipsis, but its text is centered.
	 */
	private TextView createDataColumn()
	{
		TextView txtDataColumn = new TextView(mContext);
		txtDataColumn.setSingleLine(true);
		txtDataColumn.setEllipsize(TextUtils.TruncateAt.END);
		int nPadding = NorbemexAppUtil.dpTopx(mContext, 5);
		txtDataColumn.setPadding(nPadding, nPadding, nPadding, nPadding);
		txtDataColumn.setGravity(Gravity.CENTER);
		return txtDataColumn;
	}

	private class ViewHolder
	{
		LinearLayout lyFixedColumn;
		LinearLayout lyDataColumn;
		HorizontalScrollView svDataColumn;
	}
	
	/**
	 * Ties one row's data strip to the head scroll view and copies each new offset into it with a
	 * smooth scroll.
	 */
	private class NorbemexHSListViewOnScrollChangedListener implements NorbemexHorizontalScrollView.OnScrollChangedListener
	{
		private HorizontalScrollView svData;

		public NorbemexHSListViewOnScrollChangedListener(HorizontalScrollView svData)
		{
			this.svData = svData;
		}

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) 
		{
			svData.smoothScrollTo(l, t);
		}
	}

	
}
