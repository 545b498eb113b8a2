/*
 * Carries background and rotary table URLs, a rule URL, and the text shown under the button. It
 * also holds three integer counts: current, time left and consumption. All of these sit on top of
 * BaseResponse, with strings starting empty and integers at zero.
 */
package com.norbemex.wisdom.study.message.response;

public class RollingEnterResponse extends BaseResponse {
	private String backgroundUrl="";
	private String rotaryTableUrl="";
	/**
	 * Exposed as CurrentYP; getConsumeYP likewise reads consume, while getTimeLeft reads timeLeft
	 * directly.
	 */
	private int current=0;
	private int timeLeft=0;
	private int consume=0;
	private String rollRuleUrl="";
	//按钮下面的说明文字
	private String showingText="";

	public String getBackgroundUrl() {
		return backgroundUrl;
	}
	public void setBackgroundUrl(String backgroundUrl) {
		this.backgroundUrl = backgroundUrl;
	}
	public String getRotaryTableUrl() {
		return rotaryTableUrl;
	}
	public void setRotaryTableUrl(String rotaryTableUrl) {
		this.rotaryTableUrl = rotaryTableUrl;
	}
	public int getCurrentYP() {
		return current;
	}
	public void setCurrentYP(int current) {
		this.current = current;
	}
	public int getTimeLeft() {
		return timeLeft;
	}
	public void setTimeLeft(int timeLeft) {
		this.timeLeft = timeLeft;
	}
	public int getConsumeYP() {
		return consume;
	}
	public void setConsumeYP(int consume) {
		this.consume = consume;
	}
	public void setRollRuleUrl(String rollRuleUrl){
		this.rollRuleUrl=rollRuleUrl;
	}
	public String getRollRuleUrl(){
		return rollRuleUrl;
	}
	public void setShowingText(String showingText){
		this.showingText=showingText;
	}
	public String getShowingText(){
		return showingText;
	}
}
