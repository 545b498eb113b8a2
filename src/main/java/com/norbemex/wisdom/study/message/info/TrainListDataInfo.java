package com.norbemex.wisdom.study.message.info;

public class TrainListDataInfo {
	private String icon = "";
	private String title = "";
	private String trainUid = "";
	private String courseName = "";
	private String statusText = "";
	private String statusIconType = "";
	private String timeLimitDesc = "";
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

	public String getTrainUid() {
		return trainUid;
	}

	public void setTrainUid(String trainUid) {
		this.trainUid = trainUid;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getStatusIconType() {
		return statusIconType;
	}

	public void setStatusIconType(String statusIconType) {
		this.statusIconType = statusIconType;
	}

	public String getTimeLimitDesc() {
		return timeLimitDesc;
	}

	public void setTimeLimitDesc(String timeLimitDesc) {
		this.timeLimitDesc = timeLimitDesc;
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
