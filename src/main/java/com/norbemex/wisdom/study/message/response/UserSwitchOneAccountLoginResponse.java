/*
 * Carries the profile returned when switching to another account. It has the same name, uid, image
 * URL, school and department fields as the user-info response, plus result, announcement and
 * terminal MAC strings. All fields default to an empty string, so getters yield "" until set.
 */
package com.norbemex.wisdom.study.message.response;

public class UserSwitchOneAccountLoginResponse extends BaseResponse {

	/**
	 * getUserName, getUserAccountUid, getUserHeadIconUrl and getUserHeadRawUrl read userName,
	 * accountUid, headIconUrl and headRawUrl, so the method names do not match the field names.
	 */
	private String userName = "";
	private String accountUid = "";
	private String headIconUrl = "";
	private String headRawUrl = "";
	private String schoolId = "";
	private String schoolName = "";
	private String deptId = "";
	private String deptName = "";
	/**
	 * These three fields are public as well as having accessors, so other code can assign them
	 * directly without going through the setters.
	 */
	public String result = "";
	public String announcement = "";
	public String terminalMac = "";

	public String getUserName() {
		return userName;
	}

	public void setUserName(String name) {
		this.userName = name;
	}

	public String getUserAccountUid() {
		return accountUid;
	}

	public void setUserAccountUid(String userUid) {
		this.accountUid = userUid;
	}

	public String getUserHeadIconUrl() {
		return headIconUrl;
	}

	public void setUserHeadIconUrl(String url) {
		this.headIconUrl = url;
	}

	public String getUserHeadRawUrl() {
		return headRawUrl;
	}

	public void setUserHeadRawUrl(String url) {
		this.headRawUrl = url;
	}

	public String getSchoolId() {
		return schoolId;
	}
	
	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}
	
	public String getSchoolName() {
		return schoolName;
	}
	
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	
	public String getDeptId() {
		return deptId;
	}
	
	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}
	
	public String getDeptName() {
		return deptName;
	}
	
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public String getTerminalMac() {
		return terminalMac;
	}

	public void setTerminalMac(String terminalMac) {
		this.terminalMac = terminalMac;
	}
}
