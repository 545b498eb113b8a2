package com.norbemex.wisdom.study.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音工具类
 */
public class PinyinUtils {

	/**
	 * 获取字符串的全拼（小写、不带声调），非汉字原样保留
	 * @param src 源字符串，如 "张三"
	 * @return 全拼，如 "zhangsan"
	 */
	public static String getPingYin(String src) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		StringBuilder sbPinyin = new StringBuilder();
		char[] chars = src.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			String[] sPinyins = null;
			try {
				sPinyins = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			// 非汉字时返回null，原样保留
			if (sPinyins != null && sPinyins.length > 0) {
				sbPinyin.append(sPinyins[0]);
			} else {
				sbPinyin.append(chars[i]);
			}
		}
		return sbPinyin.toString();
	}
}
