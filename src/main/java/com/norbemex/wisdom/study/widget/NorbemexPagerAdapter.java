package com.norbemex.wisdom.study.widget;

import android.view.View;

import java.util.ArrayList;

import com.norbemex.wisdom.study.score.view.ScoreDetailsPagerAdapter;

/**
 * Backs a ViewPager with a fixed list of views, as ScoreDetailsPagerAdapter does; in loop mode it
 * reports a huge count and maps each position onto the list by modulo.
 */
public class NorbemexPagerAdapter extends ScoreDetailsPagerAdapter {

	public NorbemexPagerAdapter (ArrayList<View> viewList, boolean loopSwtich) {
		super(viewList, loopSwtich);
	}

	/**
	 * 是否启动循环
	 * @param loopSwitch TRUE:循环开启、FALSE：循环关闭
	 */
	@Override
	public void setLoopSwitch(boolean loopSwitch) {
		super.setLoopSwitch(loopSwitch);
		// 页数随之改变，通知已绑定的 ViewPager
		notifyDataSetChanged();
	}
}
