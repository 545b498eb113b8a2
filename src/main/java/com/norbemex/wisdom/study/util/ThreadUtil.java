package com.norbemex.wisdom.study.util;

/**
 * 线程工具类
 */
public class ThreadUtil {

	/**
	 * 当前线程休眠，被中断时直接返回
	 * @param ms 休眠毫秒数
	 */
	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
