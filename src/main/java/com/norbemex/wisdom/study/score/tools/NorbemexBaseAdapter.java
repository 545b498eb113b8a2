package com.norbemex.wisdom.study.score.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 通用列表适配器：按给定的布局生成行视图，行内容由子类在 getMyView 中填写
 */
@SuppressWarnings("rawtypes")
public abstract class NorbemexBaseAdapter extends BaseAdapter {

	protected Context context;
	protected ArrayList list;
	protected int layoutResId;

	public NorbemexBaseAdapter(Context context, ArrayList list, int layoutResId) {
		this.context = context;
		this.list = list;
		this.layoutResId = layoutResId;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 复用的行视图直接交给子类重新填写
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
		}
		return getMyView(position, convertView, parent, list);
	}

	/**
	 * 填写第 position 行的内容
	 * @param position 行号
	 * @param convertView 已按布局生成的行视图
	 * @param parent 列表控件
	 * @param list 数据列表
	 * @return 行视图
	 */
	public abstract View getMyView(int position, View convertView, ViewGroup parent, ArrayList list);
}
