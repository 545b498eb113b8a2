package com.norbemex.wisdom.study.message.info;

public class SchoolNotifyListICsvInfo {
	private String title = "";
	private String subTitle = "";
	private String notifyId = "";
	private String month = "";
	private String date = "";
	private String publishTime = "";
	private String publishTeacher = "";
	private String publishTeacherIcon = "";
	private String contentImageIcon = "";
	private String readed = "";
	private String cmd = "";
	private String action = "";
	private String actionParameter = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getPublishTeacher() {
		return publishTeacher;
	}

	public void setPublishTeacher(String publishTeacher) {
		this.publishTeacher = publishTeacher;
	}

	public String getPublishTeacherIcon() {
		return publishTeacherIcon;
	}

	public void setPublishTeacherIcon(String publishTeacherIcon) {
		this.publishTeacherIcon = publishTeacherIcon;
	}

	public String getContentImageIcon() {
		return contentImageIcon;
	}

	public void setContentImageIcon(String contentImageIcon) {
		this.contentImageIcon = contentImageIcon;
	}

	public String getReaded() {
		return readed;
	}

	public void setReaded(String readed) {
		this.readed = readed;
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
