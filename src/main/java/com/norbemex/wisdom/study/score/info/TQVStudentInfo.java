package com.norbemex.wisdom.study.score.info;

public class TQVStudentInfo {
	private String stuUid = "";
	private String name = "";
	private String head = "";
	private String stuNo = "";
	private String rank = "";
	private String score = "";
	private String isRead = "";
	private String fillinUid = "";
	private String cmd = "";
	private String action = "";
	private String actionParameter = "";

	public String getStuUid() {
		return stuUid;
	}

	public void setStuUid(String stuUid) {
		this.stuUid = stuUid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getStuNo() {
		return stuNo;
	}

	public void setStuNo(String stuNo) {
		this.stuNo = stuNo;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getFillinUid() {
		return fillinUid;
	}

	public void setFillinUid(String fillinUid) {
		this.fillinUid = fillinUid;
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
