/*
 * Keeps a process-wide stack of open activities plus a reference to the main activity. It can
 * finish activities by class, all but the bottom one, or all of them before killing the process.
 */
package com.norbemex.wisdom.study.util;

import android.app.Activity;

import com.norbemex.wisdom.study.basic.main.MainActivity;

import java.util.ArrayList;
import java.util.Stack;

public class ActivityUtil {
	private static Stack<Activity> activityList;
	private static ActivityUtil instance;
	private MainActivity activity;
	private ActivityUtil() {
		activityList = new Stack<Activity>();
	}
	public static ActivityUtil getInstance(){
		if (instance == null) {
			instance = new ActivityUtil();
		}
		return instance;
	}
	public MainActivity getMainActivity(){
		return activity;
	}
	public void setMainActivity(MainActivity activity){
		this.activity = activity;
	}
	public void addActivity(Activity activity) {
		// Duplicates are skipped, so an activity appears at most once.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}
	/**
	 * 根据堆栈，删除一个Activity
	 * @param activity
	 */
	public void delActivity(Activity activity) {
		// Removes the first entry that is the same object. An activity that is not in the stack is
		// ignored.
		for(int i=0;i<activityList.size();i++)
		{
			if (activity == activityList.elementAt(i)) {
				activityList.remove(i);
				break;
			}
		}
	}
	/**
	 * 根据某一类别删除所有关于该类的activity
	 * @param cls
	 */
	public void finishActivity(Class<? extends Activity> cls){
		// Matches are gathered before any finish call. Exact class names are compared, so
		// subclasses of cls are not finished.
		ArrayList<Activity> activityList2 = new ArrayList<Activity>();
		for (int i = 0; i < activityList.size(); i++) {
			if (activityList.elementAt(i).getClass().getName().equals(cls.getName())) {
				activityList2.add(activityList.elementAt(i));
			}
		}
		for (int i = 0; i < activityList2.size(); i++) {
			activityList2.get(i).finish();
		}
	}
	
	public int getActivityCount()
	{
		return activityList.size();
	}
	/**
	 * 退出除了MainActivity外的所有Activity
	 */
	public void finishAllExceptMainActiviy()
	{
		// Finishes the top entry again and again while keeping the bottom one. The stack shrinks
		// only when delActivity removes entries.
		while(!activityList.isEmpty() && activityList.size() >1)
		{
			activityList.get(activityList.size() - 1).finish();
		}
	}
	/**
	 * 退出应用程序
	 */
	public void exitApplication() {
		while(!activityList.isEmpty())
		{
			activityList.get(0).finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
