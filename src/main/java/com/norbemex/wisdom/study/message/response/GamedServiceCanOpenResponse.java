/*
 * Adds three strings, canOpen, callInterval and defaultOpen, to BaseResponse; each is empty until
 * set.
 */
package com.norbemex.wisdom.study.message.response;

public class GamedServiceCanOpenResponse extends BaseResponse {
	/**
	 * Kept as a String rather than a boolean, so readers must compare or parse the text
	 * themselves.
	 */
	private String canOpen="";
	//服务调用时间间隔
	private String callInterval="";
	private String defaultOpen="";

	public String getCanOpen() {
		return canOpen;
	}
	public void setCanOpen(String canOpen) {
		this.canOpen = canOpen;
	}
	public String getCallInterval() {
		return callInterval;
	}
	public void setCallInterval(String callInterval) {
		this.callInterval = callInterval;
	}
	public String getDefaultOpen() {
		return defaultOpen;
	}
	public void setDefaultOpen(String defaultOpen) {
		this.defaultOpen = defaultOpen;
	}
}
