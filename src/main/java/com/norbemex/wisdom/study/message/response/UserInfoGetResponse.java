/*
 * Holds a user's profile as returned in a response: name, account uid, head icon and raw image
 * URLs, school and department ids and names, and contact phone, each with a getter and setter.
 * Every field starts as an empty string, so a getter returns "" rather than null until a setter
 * stores another value.
 */
package com.norbemex.wisdom.study.message.response;

public class UserInfoGetResponse extends BaseResponse {

	/**
	 * Accessors for this field and the next three carry a User prefix the field names lack, e.g.
	 * getUserName reads name, so keep each pair matched when renaming.
	 */
	private String name = "";
	private String accountUid = "";
	private String headIconUrl = "";
	private String headRawUrl = "";
	private String schoolId = "";
	private String schoolName = "";
	private String deptId = "";
	private String deptName = "";
	private String userContactPhone = "";

	public String getUserName() {
		return name;
	}

	public void setUserName(String name) {
		this.name = name;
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

	public String getUserContactPhone() {
		return userContactPhone;
	}

	public void setUserContactPhone(String userContactPhone) {
		this.userContactPhone = userContactPhone;
	}
}
