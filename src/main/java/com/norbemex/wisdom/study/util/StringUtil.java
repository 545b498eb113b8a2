package com.norbemex.wisdom.study.util;

import java.util.HashMap;

/**
 * 字符串工具类
 */
public class StringUtil {

	// 解析出的键值对
	private HashMap<String, String> hmValue = new HashMap<String, String>();

	/**
	 * 解析 "key=value" 形式的字符串，键值对之间用正则表达式sepRegex分隔；
	 * 值中可以再含有 "="，只按第一个 "=" 拆分
	 * @param src 源字符串，如 "cmd=ui_show|action=x|action_parameter=a=1&b=2"
	 * @param sepRegex 分隔符正则表达式，如 "&"、"\\|"
	 */
	public void paserStr(String src, String sepRegex) {
		hmValue.clear();
		if (src == null) {
			return;
		}
		String[] sPairs = src.split(sepRegex);
		for (int i = 0; i < sPairs.length; i++) {
			int nIndex = sPairs[i].indexOf('=');
			if (nIndex > 0) {
				hmValue.put(sPairs[i].substring(0, nIndex), sPairs[i].substring(nIndex + 1));
			}
		}
	}

	/**
	 * 获取解析后的值
	 * @param key 键
	 * @return 值，不存在时返回 ""
	 */
	public String getValue(String key) {
		String sValue = hmValue.get(key);
		return sValue == null ? "" : sValue;
	}

	/**
	 * 获取带圈数字，1到20为①到⑳，其余为 "(n)"
	 * @param num 数字
	 * @return 带圈数字
	 */
	public static String getRoundNum(int num) {
		if (num >= 1 && num <= 20) {
			return String.valueOf((char) ('\u2460' + num - 1));
		}
		return "(" + num + ")";
	}

	/**
	 * 将秒数转为时间文字
	 * @param seconds 秒数
	 * @return "HH:mm:ss"，如 3725 秒为 "01:02:05"
	 */
	public static String intToTime(int seconds) {
		int nHour = seconds / 3600;
		int nMinute = seconds % 3600 / 60;
		int nSecond = seconds % 60;
		return String.format("%02d:%02d:%02d", nHour, nMinute, nSecond);
	}
}
