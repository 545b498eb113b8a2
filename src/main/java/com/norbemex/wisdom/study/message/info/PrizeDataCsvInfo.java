/*
 * Holds one prize record for display, all as strings: icon, msisdn, user name, prize name, prize
 * time, win caption and show text. Every field starts as the empty string, so a getter returns ""
 * until its setter runs, unless null is passed in.
 */
package com.norbemex.wisdom.study.message.info;

public class PrizeDataCsvInfo {
    private String icon = "";
    private String msisdn = "";
    private String userName = "";
    private String prizeName = "";
    /**
     * The prize time is plain text; no date parsing or formatting happens here.
     */
    private String prizeTime = "";
    private String winCaption = "";
    private String showText = "";
	
	public String getIcon() {
		return icon;
	}
	
	public void setIcon(String input) {
		this.icon = input;
	}
	
	public String getMsisdn() {
		return msisdn;
	}
	
	public void setMsisdn(String input) {
		this.msisdn = input;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String input) {
		this.userName = input;
	}
	
	public String getPrizeName() {
		return prizeName;
	}
	
	public void setPrizeName(String input) {
		this.prizeName = input;
	}
	
	public String getPrizeTime() {
		return prizeTime;
	}
	
	public void setPrizeTime(String input) {
		this.prizeTime = input;
	}
	
	public String getWinCaption() {
		return winCaption;
	}
	
	public void setWinCaption(String WinCaption) {
		this.winCaption = WinCaption;
	}
	
	public String getShowText() {
		return showText;
	}
	
	public void setShowText(String showText) {
		this.showText = showText;
	}
}
