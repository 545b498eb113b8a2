package com.norbemex.wisdom.study.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Thin wrappers over the app's SharedPreferences. Overloads without a title use the file name from
 * ConstantUtil, so both forms of a call reach the same store only when the title matches that
 * name.
 */
public class SharedPreferencesUtil {
	public static void putString(Context context,String key,String value){
		String title = ConstantUtil.getSharedPreferencesName(context);
		putString(context, title, key, value);
	}
	
	public static void putString(Context context,String title,String key,String value){
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences pref = context.getSharedPreferences(title, 0);
		Editor editor = pref.edit();
		editor.putString(key, value);
		// commit() writes synchronously and returns a success flag, which is dropped here; callers
		// cannot tell whether the write failed.
		editor.commit();
	}

	public static String getString(Context context,String key,String defaultValue){
		String title = ConstantUtil.getSharedPreferencesName(context);
		return getString(context, title, key, defaultValue);
	}
	
	public static String getString(Context context,String title,String key,String defaultValue){
		SharedPreferences pref = context.getSharedPreferences(title, 0);
		// Returns defaultValue when the key is absent; a key stored under another type throws
		// ClassCastException.
		return pref.getString(key, defaultValue);
	}
	
	public static void putBoolean(Context context,String key,boolean value){
		String title = ConstantUtil.getSharedPreferencesName(context);
		putBoolean(context, title, key, value);
	}
	
	public static void putBoolean(Context context,String title,String key,boolean value){
		SharedPreferences pref = context.getSharedPreferences(title, 0);
		Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getBoolean(Context context,String key,boolean defaultValue){
		String title = ConstantUtil.getSharedPreferencesName(context);
		return getBoolean(context, title, key, defaultValue);
	}
	
	public static boolean getBoolean(Context context,String title,String key,boolean defaultValue){
		SharedPreferences pref = context.getSharedPreferences(title, 0);
		return pref.getBoolean(key, defaultValue);
	}
	
	public static int getInt(Context context,String key,int defaultValue){
		String title = ConstantUtil.getSharedPreferencesName(context);
		return getInt(context, title, key, defaultValue);
	}
	
	public static int getInt(Context context,String title,String key,int defaultValue){
		SharedPreferences pref = context.getSharedPreferences(title, 0);
		// The key must have been written with putInt; a string or boolean under the same key
		// throws instead of returning the default.
		return pref.getInt(key, defaultValue);
	}

	public static void putInt(Context context,String key,int value){
		String title = ConstantUtil.getSharedPreferencesName(context);
		putInt(context, title, key, value);
	}
	
	public static void putInt(Context context,String title,String key,int value){
		SharedPreferences pref = context.getSharedPreferences(title, 0);
		Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}
}
