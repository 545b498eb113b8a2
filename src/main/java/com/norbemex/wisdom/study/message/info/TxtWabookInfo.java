package com.norbemex.wisdom.study.message.info;

public class TxtWabookInfo {
	private String icon = "";
	private String title = "";
	private String wabookUid = "";
	private String quesBriefText = "";
	private String insertTime = "";
	private String cmd = "";
	private String action = "";
	private String actionParameter = "";

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWabookUid() {
		return wabookUid;
	}

	public void setWabookUid(String wabookUid) {
		this.wabookUid = wabookUid;
	}

	public String getQuesBriefText() {
		return quesBriefText;
	}

	public void setQuesBriefText(String quesBriefText) {
		this.quesBriefText = quesBriefText;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionParameter() {
		return actionParameter;
	}

	public void setActionParameter(String actionParameter) {
		this.actionParameter = actionParameter;
	}
}
