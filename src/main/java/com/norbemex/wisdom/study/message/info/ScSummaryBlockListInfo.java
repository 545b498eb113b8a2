package com.norbemex.wisdom.study.message.info;

public class ScSummaryBlockListInfo {
	private String title = "";
	private String contentPageUrl = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContentPageUrl() {
		return contentPageUrl;
	}

	public void setContentPageUrl(String contentPageUrl) {
		this.contentPageUrl = contentPageUrl;
	}
}
