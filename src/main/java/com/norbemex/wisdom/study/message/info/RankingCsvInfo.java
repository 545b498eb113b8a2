/*
 * Holds one ranking entry as strings: ranking icon and position, head icon, title, subtitle and
 * praise count, each starting as the empty string.
 */
package com.norbemex.wisdom.study.message.info;

public class RankingCsvInfo {
	private String rankingIcon = "";
	/**
	 * The position is text, so comparing two positions as strings puts "10" before "2"; parse them
	 * first for numeric order.
	 */
	private String rankingPosition = "";
	private String headIcon = "";
	private String title = "";
	private String subtitle = "";
	/**
	 * praiseCount is text as well and is stored as given.
	 */
	private String praiseCount = "";
	
	public String getRankingIcon() {
		return rankingIcon;
	}
	
	public void setRankingIcon(String input) {
		this.rankingIcon = input;
	}
	
	public String getRankingPosition() {
		return rankingPosition;
	}
	
	public void setRankingPosition(String rankingPosition) {
		this.rankingPosition = rankingPosition;
	}

	public String getHeadIcon() {
		return headIcon;
	}
	
	public void setHeadIcon(String input) {
		this.headIcon = input;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String input) {
		this.title = input;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public void setSubtitle(String input) {
		this.subtitle = input;
	}
	
	public String getPraiseCount() {
		return praiseCount;
	}
	
	public void setPraiseCount(String input) {
		this.praiseCount = input;
	}
}
