/*
 * Holds one row of score distribution data as strings: a score section, a count, a ratio, a colour
 * and a self field, all null until set.
 */
package com.norbemex.wisdom.study.score.info;

public class ScoreDisCsvInfo {

	private String scoreSection;
	
	private String pNumber;
	
	private String ratio;
	
	/**
	 * Capitalised field name; the setter below assigns it without "this." because its parameter,
	 * color, differs only in case.
	 */
	private String Color;
	
	private String self; 

	public String getScoreSection() {
		return scoreSection;
	}

	public String getpNumber() {
		return pNumber;
	}

	public String getRatio() {
		return ratio;
	}

	public String getColor() {
		return Color;
	}

	public String getSelf() {
		return self;
	}

	public void setScoreSection(String scoreSection) {
		this.scoreSection = scoreSection;
	}

	public void setpNumber(String pNumber) {
		this.pNumber = pNumber;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	public void setColor(String color) {
		Color = color;
	}

	public void setSelf(String self) {
		this.self = self;
	}
	
	
	
	
}
