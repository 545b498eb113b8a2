package com.norbemex.wisdom.study.widget;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Backs a ViewPager with a fixed list of views; in loop mode it reports a huge count and maps each
 * position onto the list by modulo.
 */
public class NorbemexPagerAdapter extends PagerAdapter{

	private ArrayList<View> viewList;
	private boolean loopSwitch = false;
	
	public NorbemexPagerAdapter (ArrayList<View> viewList, boolean loopSwtich) {
		
		this.viewList = viewList;
		this.loopSwitch = loopSwtich;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		// In loop mode views are never removed, because one view serves many positions and
		// removing it would clear a page still in use.
		if(loopSwitch == false) {
			((ViewPager) container).removeView(viewList.get(position));
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		Object retObj;

		// Adding a view that already has a parent throws IllegalStateException; in loop mode that
		// happens when a position maps onto a view still attached, and the exception is swallowed
		// so the existing view is reused.
		if(loopSwitch == true) {
			
			//滑动处理异常处理
			try {
				((ViewPager) container).addView(viewList.get(position % viewList.size()));
			} catch (Exception e) {}
			// With 3 views, position 7 maps to view 1; an empty list divides by zero here.
			retObj = viewList.get(position % viewList.size());
		}
		else {
			((ViewPager) container).addView(viewList.get(position));
			retObj = viewList.get(position);
		}

		return retObj;
	}

	@Override
	public int getCount() {
		
		return loopSwitch == true ? Integer.MAX_VALUE : viewList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		
		return arg0 == arg1;
	}
	
	/**
	 * 是否启动循环
	 * @param loopSwitch TRUE:循环开启、FALSE：循环关闭
	 */
	public void setLoopSwitch(boolean loopSwitch) {
		
		this.loopSwitch = loopSwitch;
		// 页数随之改变，通知已绑定的 ViewPager
		notifyDataSetChanged();
	}
	
	/**
	 * 获取Count的长度
	 * @return Count的长度
	 */
	public int getItemCount () {
		
		return viewList.size();
	}
}
