package com.norbemex.wisdom.study.message.info;

public class ChatContactInfo {
	private String icon = "";
	private String userName = "";
	private String userRole = "";
	private String userAccountUid = "";
	private String teacherCourse = "";
	private String firstPinYin = "";
	private String pinYin = "";

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public String getUserAccountUid() {
		return userAccountUid;
	}

	public void setUserAccountUid(String userAccountUid) {
		this.userAccountUid = userAccountUid;
	}

	public String getTeacherCourse() {
		return teacherCourse;
	}

	public void setTeacherCourse(String teacherCourse) {
		this.teacherCourse = teacherCourse;
	}

	public String getFirstPinYin() {
		return firstPinYin;
	}

	public void setFirstPinYin(String firstPinYin) {
		this.firstPinYin = firstPinYin;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}
}
