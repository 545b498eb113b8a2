/*
 * Adds only a paper CSV URL, empty until set, to the inherited BaseResponse fields.
 */
package com.norbemex.wisdom.study.message.response;

public class TrainExamDownloadPaperResponse extends BaseResponse {
	private String paperCsvUrl="";

	public String getPaperCsvUrl() {
		return paperCsvUrl;
	}
	public void setPaperCsvUrl(String paperCsvUrl) {
		this.paperCsvUrl = paperCsvUrl;
	}
}
