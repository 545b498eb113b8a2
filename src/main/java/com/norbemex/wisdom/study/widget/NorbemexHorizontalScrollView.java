/*
 * Horizontal scroll view that passes each scroll position change to any number of registered
 * listeners, so other views can follow its offset. Every constructor creates the observer that
 * holds the listeners. On each change, all listeners are called in the order they were added, and
 * only after that does the default HorizontalScrollView handling run.
 */
package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class NorbemexHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Holds the listener list for this view.
	 */
	private ScrollChangedObserver mObserver;

	public NorbemexHorizontalScrollView(Context context) {
		super(context);
		initNorbemexHorizontalScrollView();
	}

	public NorbemexHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initNorbemexHorizontalScrollView();
	}

	public NorbemexHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initNorbemexHorizontalScrollView();
	}
	
	private void initNorbemexHorizontalScrollView()
	{
		mObserver = new ScrollChangedObserver();
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		// onScrollChanged can run from the superclass constructor before
		// initNorbemexHorizontalScrollView has set mObserver.
		if(mObserver != null)
		{
			mObserver.NotifyOnScrollChanged(l, t, oldl, oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	public void addOnScrollChangedListener(OnScrollChangedListener listener)
	{
		// Null listeners are ignored, but the same listener added twice is stored twice and then
		// called twice per change.
		if(listener != null)
		{
			mObserver.AddListener(listener);
		}
	}
	
    public interface OnScrollChangedListener
    {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
    
    public static class ScrollChangedObserver
    {
    	/**
    	 * The order of this list is the order in which listeners are notified.
    	 */
    	List<OnScrollChangedListener> mList = new ArrayList<OnScrollChangedListener>();
    	
    	public void AddListener(OnScrollChangedListener listener)
        {
    		mList.add(listener);
        }

        public void NotifyOnScrollChanged(int l, int t, int oldl, int oldt)
        {
        	// An empty list returns at once without looping.
        	if(mList == null || mList.size() == 0)
        	{
        		return;
        	}
        	for(int i = 0; i < mList.size(); i++)
        	{
        		mList.get(i).onScrollChanged(l, t, oldl, oldt);
        	}
        }
    }
}
