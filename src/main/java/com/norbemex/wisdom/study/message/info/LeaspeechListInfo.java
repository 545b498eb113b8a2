package com.norbemex.wisdom.study.message.info;

public class LeaspeechListInfo {
	private String icon = "";
	private String title = "";
	private String subTitle = "";
	private String hasRead = "";
	private String hasReply = "";
	private String createTime = "";
	private String replyTime = "";
	private String stuName = "";
	private String teacherName = "";
	private String leaspeechId = "";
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

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getHasRead() {
		return hasRead;
	}

	public void setHasRead(String hasRead) {
		this.hasRead = hasRead;
	}

	public String getHasReply() {
		return hasReply;
	}

	public void setHasReply(String hasReply) {
		this.hasReply = hasReply;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getLeaspeechId() {
		return leaspeechId;
	}

	public void setLeaspeechId(String leaspeechId) {
		this.leaspeechId = leaspeechId;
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
