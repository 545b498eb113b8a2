package com.norbemex.wisdom.study.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具类
 * 时间格式为 "yyyy-MM-dd HH:mm:ss"，毫秒时间格式为 "yyyy-MM-dd HH:mm:ss.SSS"；
 * 计算时间差的方法两种格式都能解析。
 */
public class DateTimeUtil {

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String MS_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * 获取当前时间
	 * @return 当前时间，如 "2000-01-01 08:30:00"
	 */
	public static String getNowTime() {
		return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
	}

	/**
	 * 获取当前时间（精确到毫秒）
	 * @return 当前时间，如 "2000-01-01 08:30:00.123"
	 */
	public static String getNowMsTime() {
		return new SimpleDateFormat(MS_TIME_FORMAT, Locale.US).format(new Date());
	}

	/**
	 * 获取当前日期
	 * @return 当前日期，如 "2000-01-01"
	 */
	public static String getNowDate() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
	}

	/**
	 * 在指定时间上增加秒数
	 * @param time 时间（两种格式均可）
	 * @param seconds 增加的秒数
	 * @return 增加后的时间，格式为 "yyyy-MM-dd HH:mm:ss"；时间无法解析时返回 ""
	 */
	public static String addSeconds(String time, long seconds) {
		Date date = parseTime(time);
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(date.getTime() + seconds * 1000L));
	}

	/**
	 * 计算两个时间相差的秒数
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @return endTime - startTime 的秒数；任一时间无法解析时返回 0
	 */
	public static Integer getSeconds(String startTime, String endTime) {
		return Integer.valueOf((int) (getDifference(startTime, endTime) / 1000L));
	}

	/**
	 * 计算两个时间相差的毫秒数
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @return endTime - startTime 的毫秒数（超出int范围时取int最大值）；任一时间无法解析时返回 0
	 */
	public static Integer getMilliSeconds(String startTime, String endTime) {
		long lDifference = getDifference(startTime, endTime);
		if (lDifference > Integer.MAX_VALUE) {
			lDifference = Integer.MAX_VALUE;
		}
		return Integer.valueOf((int) lDifference);
	}

	private static long getDifference(String startTime, String endTime) {
		Date dateStart = parseTime(startTime);
		Date dateEnd = parseTime(endTime);
		if (dateStart == null || dateEnd == null) {
			return 0L;
		}
		return dateEnd.getTime() - dateStart.getTime();
	}

	/**
	 * 解析时间，带毫秒的格式优先
	 */
	private static Date parseTime(String time) {
		if (time == null || time.equals("")) {
			return null;
		}
		String sFormat = time.indexOf('.') >= 0 ? MS_TIME_FORMAT : TIME_FORMAT;
		try {
			return new SimpleDateFormat(sFormat, Locale.US).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}
}
