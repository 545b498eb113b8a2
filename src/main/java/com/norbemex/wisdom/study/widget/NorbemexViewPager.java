package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.norbemex.wisdom.study.score.view.ScoreDetailsPagerView;

/**
 * 图片自动切换的组件
 * @Title NorbemexViewPager
 * @Description 图片自动切换的组件：与成绩分析的 ScoreDetailsPagerView 相同（可禁止滑动、定时自动翻页）
 */
public class NorbemexViewPager extends ScoreDetailsPagerView {

	public NorbemexViewPager(Context context) {
		super(context);
	}

	public NorbemexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
