/*
 * Adds a paper CSV URL and a remaining hint-chance count to BaseResponse, both empty until set.
 */
package com.norbemex.wisdom.study.message.response;

public class PXPExamDownloadPaperResponse extends BaseResponse {
	private String paperCsvUrl="";
	/**
	 * The count is a String rather than an int, so an unset count reads as empty text instead of
	 * zero.
	 */
	private String leftPxpHintChanceCount="";

	public String getPaperCsvUrl() {
		return paperCsvUrl;
	}
	public void setPaperCsvUrl(String paperCsvUrl) {
		this.paperCsvUrl = paperCsvUrl;
	}
	public String getLeftPxpHintChanceCount() {
		return leftPxpHintChanceCount;
	}
	public void setLeftPxpHintChanceCount(String leftPxpHintChanceCount) {
		this.leftPxpHintChanceCount = leftPxpHintChanceCount;
	}
}
