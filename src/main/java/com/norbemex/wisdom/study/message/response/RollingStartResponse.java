/*
 * Carries the result of a spin: the stop angle, time left, bonus title plus content and image
 * URLs, and the current and flow counts. It also holds hint and share text, a flag for refreshing
 * the waiting-product list, and text under the button, all on top of BaseResponse.
 */
package com.norbemex.wisdom.study.message.response;

public class RollingStartResponse extends BaseResponse {
	//旋转的停止位置
	private int angle=0;
	private int timeLeft=0;

	private String bonusTitleText="";
	private String bonusContentUrl="";
	private String bonusImageUrl="";
	private int current=0;
	private int flow=0;
	private String hintMessageText="";
	private String shareContentText="";
	//是否需要刷新待兑换列表
	private boolean newWaitProdList=false;
	//按钮下面的说明文字
	private String showingText;

	/**
	 * Stored exactly as given with no range check, so negative values or values beyond one full
	 * turn pass through unchanged.
	 */
	public int getStopAngle() {
		return angle;
	}
	public void setStopAngle(int angle) {
		this.angle = angle;
	}
	public int getTimeLeft() {
		return timeLeft;
	}
	public void setTimeLeft(int timeLeft) {
		this.timeLeft = timeLeft;
	}
	public String getBonusTitleText() {
		return bonusTitleText;
	}
	public void setBonusTitleText(String bonusTitleText) {
		this.bonusTitleText = bonusTitleText;
	}
	public String getBonusContentUrl() {
		return bonusContentUrl;
	}
	public void setBonusContentUrl(String bonusContentUrl) {
		this.bonusContentUrl = bonusContentUrl;
	}
	public String getBonusImageUrl() {
		return bonusImageUrl;
	}
	public void setBonusImageUrl(String bonusImageUrl) {
		this.bonusImageUrl = bonusImageUrl;
	}
	public int getCurrentYP() {
		return current;
	}
	public void setCurrentYP(int current) {
		this.current = current;
	}
	public int getCurrentFlow() {
		return flow;
	}
	public void setCurrentFlow(int flow) {
		this.flow = flow;
	}
	public String getHintMessageText() {
		return hintMessageText;
	}
	public void setHintMessageText(String hintMessageText) {
		this.hintMessageText = hintMessageText;
	}
	public String getShareContentText() {
		return shareContentText;
	}
	public void setShareContentText(String shareContentText) {
		this.shareContentText = shareContentText;
	}
	/**
	 * False when never set, because the field is initialized to false.
	 */
	public boolean getNewWaitProdList() {
		return newWaitProdList;
	}
	public void setNewWaitProdList(boolean newWaitProdList) {
		this.newWaitProdList = newWaitProdList;
	}
	/**
	 * showingText has no initializer, so this returns null until setShowingText is called. Every
	 * other String field here, and the same field in RollingEnterResponse, starts as empty text.
	 */
	public String getShowingText(){
		return showingText;
	}
	public void setShowingText(String showingText){
		this.showingText=showingText;
	}
}
