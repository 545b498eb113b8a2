package com.norbemex.wisdom.study.message.info;

public class UserInfoDetailData {
	private String content = "";
	private String title = "";
	private String isMsisdn = "";

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIsMsisdn() {
		return isMsisdn;
	}

	public void setIsMsisdn(String isMsisdn) {
		this.isMsisdn = isMsisdn;
	}
}
