/*
 * Base for classes that build a display view from an activity; subclasses supply getView.
 */
package com.norbemex.wisdom.study.tool.view;

import android.app.Activity;
import android.view.View;

public abstract class NorbemexViewBase {

    protected Activity mActivity;

    public NorbemexViewBase(Activity activity) {
        mActivity = activity;
    }

    /**
     * 显示可视化view。
     * 
     * @return View对象。
     */
    public abstract View getView();

}
