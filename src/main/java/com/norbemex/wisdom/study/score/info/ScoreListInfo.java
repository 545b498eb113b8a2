/*
 * Holds one entry of a score list: subject, name, score, average, read flag, ranking, up or down
 * movement, level, date, the ids of the fill-in and the paper, a cmd, an action with its
 * parameter, a video flag and the exam type. Every field starts as "" and is returned unchanged,
 * so a getter gives null only if a caller passed null to its setter. Nothing is parsed, so numbers
 * and flags stay text and any comparison is up to the code that reads them.
 */
package com.norbemex.wisdom.study.score.info;

public class ScoreListInfo {
	private String eSubject = "";
	private String eName = "";
	private String eScore = "";
	private String eAveScore = "";
	private String eHasRead ="";
	private String eRanking ="";
	private String eUpDown ="";
	private String eLevel="";
	private String eDate ="";
	private String eFillinUid="";
	private String ePaperUid = "";
	/**
	 * cmd, action and actionParameter are stored as three separate strings; the class does not
	 * combine or check them.
	 */
	private String cmd = "";
	private String action = "";
	private String actionParameter = "";
	private String hasVideo = "";
	/**
	 * Unlike the other fields this one uses an underscore name, and its getter and setter follow
	 * that spelling.
	 */
	private String exam_type = "";
	
	public String getExam_type() {
		return exam_type;
	}

	public void setExam_type(String exam_type) {
		this.exam_type = exam_type;
	}
	public String geteSubject() {
		return eSubject;
	}
	public void seteSubject(String eSubject) {
		this.eSubject = eSubject;
	}
	public String geteName() {
		return eName;
	}
	public void seteName(String eName) {
		this.eName = eName;
	}
	public String geteScore() {
		return eScore;
	}
	public void seteScore(String eScore) {
		this.eScore = eScore;
	}
	public String geteAveScore() {
		return eAveScore;
	}
	public void seteAveScore(String eAveScore) {
		this.eAveScore = eAveScore;
	}
	public String geteHasRead() {
		return eHasRead;
	}
	public void seteHasRead(String eHasRead) {
		this.eHasRead = eHasRead;
	}
	public String geteRanking() {
		return eRanking;
	}
	public void seteRanking(String eRanking) {
		this.eRanking = eRanking;
	}
	public String geteUpDown() {
		return eUpDown;
	}
	public void seteUpDown(String eUpDown) {
		this.eUpDown = eUpDown;
	}
	public String geteLevel() {
		return eLevel;
	}
	public void seteLevel(String eLevel) {
		this.eLevel = eLevel;
	}
	public String geteDate() {
		return eDate;
	}
	public void seteDate(String eDate) {
		this.eDate = eDate;
	}
	public String geteFillinUid() {
		return eFillinUid;
	}
	public void seteFillinUid(String eFillinUid) {
		this.eFillinUid = eFillinUid;
	}
	public String getePaperUid() {
		return ePaperUid;
	}
	public void setePaperUid(String ePaperUid) {
		this.ePaperUid = ePaperUid;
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
	public String getHasVideo() {
		return hasVideo;
	}
	public void setHasVideo(String hasVideo) {
		this.hasVideo = hasVideo;
	}
	
	
	
	
}
