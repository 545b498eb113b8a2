package com.norbemex.wisdom.study.score.info;

public class ScoreQuesListInfo {
	private String quesNo = "";
	private String title = "";
	private String fullScore = "";
	private String score = "";
	private String avgScore = "";
	private String outRoundArea = "";
	private String inRoundColor = "";
	private String isRight = "";
	private String hasVideo = "";
	private String cmd = "";
	private String action = "";
	private String actionParameter = "";

	public String getQuesNo() {
		return quesNo;
	}

	public void setQuesNo(String quesNo) {
		this.quesNo = quesNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFullScore() {
		return fullScore;
	}

	public void setFullScore(String fullScore) {
		this.fullScore = fullScore;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getAvgScore() {
		return avgScore;
	}

	public void setAvgScore(String avgScore) {
		this.avgScore = avgScore;
	}

	public String getOutRoundArea() {
		return outRoundArea;
	}

	public void setOutRoundArea(String outRoundArea) {
		this.outRoundArea = outRoundArea;
	}

	public String getInRoundColor() {
		return inRoundColor;
	}

	public void setInRoundColor(String inRoundColor) {
		this.inRoundColor = inRoundColor;
	}

	public String getIsRight() {
		return isRight;
	}

	public void setIsRight(String isRight) {
		this.isRight = isRight;
	}

	public String getHasVideo() {
		return hasVideo;
	}

	public void setHasVideo(String hasVideo) {
		this.hasVideo = hasVideo;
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
