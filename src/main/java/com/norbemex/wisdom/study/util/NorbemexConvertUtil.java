package com.norbemex.wisdom.study.util;

public class NorbemexConvertUtil {
	/**
	 * 转换为Double
	 * @param obj
	 * @return
	 */
	public static double toDouble(Object obj,double defaultValue){
		double returnValue = defaultValue;
		if(obj!=null){
			try {
				// Uses String.valueOf, so any object whose toString is numeric converts.
				// Unparseable text keeps defaultValue.
				returnValue = Double.parseDouble(String.valueOf(obj));
			} catch (Exception e) {
			}
		}
		return returnValue;
	}
	
	/**
	 * 转换为Double
	 * @param obj
	 * @return
	 */
	public static double toDouble(Object obj){
		return toDouble(obj, 0);
	}
	
	/**
	 * 转换为int
	 * @param obj
	 * @return
	 */
	public static int toInt(Object obj,int defaultValue){
		int returnValue = defaultValue;
		if(obj!=null){
			try {
				// "3.5" and out-of-range values fail Integer.valueOf and return defaultValue; the
				// number is not truncated.
				returnValue = Integer.valueOf(String.valueOf(obj));
			} catch (Exception e) {
			}
		}
		return returnValue;
	}
	
	/**
	 * 转换为int
	 * @param obj
	 * @return
	 */
	public static int toInt(Object obj){
		return toInt(obj, 0);
	}
	
	/**
	 * 转换为long
	 * @param obj
	 * @return
	 */
	public static long toLong(Object obj,long defaultValue){
		long returnValue = defaultValue;
		if(obj!=null){
			try {
				returnValue = Long.valueOf(String.valueOf(obj));
			} catch (Exception e) {
			}
		}
		return returnValue;
	}
	
	/**
	 * 转换为float
	 * @param obj
	 * @return
	 */
	public static float toFloat(Object obj,float defaultValue){
		float returnValue = defaultValue;
		if(obj!=null){
			try {
				returnValue = Float.parseFloat(String.valueOf(obj));
			} catch (Exception e) {
			}
		}
		return returnValue;
	}
	
	/**
	 * 转换为float
	 * @param obj
	 * @return
	 */
	public static float toFloat(Object obj){
		return toFloat(obj, 0);
	}
	
	/**
	 * 转换为float数组
	 * @param objs
	 * @return
	 */
	public static float[] toFloats(Object[] objs,float defaultValue){
		// objs must be non-null. Its null elements become defaultValue.
		float[] returnValue = new float[objs.length];
		for(int i=0;i<objs.length;i++){
			returnValue[i] = toFloat(objs[i], defaultValue);
		}
		return returnValue;
	}
	
	/**
	 * 转换为float数组
	 * @param objs
	 * @return
	 */
	public static float[] toFloats(Object[] objs){
		return toFloats(objs,0);
	}
	
	/**
	 * 字符串截取方法
	 * @param str  当前字符串
	 * @param length   截取长度
	 * @param addstr   添加的后缀
	 * @return
	 */
	public static String cutString(String str,int length,String addstr){
		// length counts UTF-16 chars, not bytes, and the suffix is added on top of length. A
		// negative length makes substring throw.
		if(str.length()>length){
			String cutStr = str.substring(0, length);
			str = cutStr+addstr;
		}
		return str;
	}
	
	/**
	 * 字符串截取方法
	 * @param str  当前字符串
	 * @param length   截取长度
	 * @return
	 */
	public static String cutString(String str,int length){
		return cutString(str, length, "");
	}
}
