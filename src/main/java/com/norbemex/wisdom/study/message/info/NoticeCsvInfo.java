package com.norbemex.wisdom.study.message.info;

public class NoticeCsvInfo {
	private String title = "";
	private String subTitle = "";
	private String noticeId = "";
	private String month = "";
	private String date = "";
	private String publishTeacher = "";
	private String publishTime = "";
	private String publishTeacherIcon = "";
	private String contentImageIcon = "";
	private boolean readed = false;
	private String command = "";
	private String action = "";
	private String parameter = "";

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

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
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

	public String getPublishTeacher() {
		return publishTeacher;
	}

	public void setPublishTeacher(String publishTeacher) {
		this.publishTeacher = publishTeacher;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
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

	public boolean getReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
}
