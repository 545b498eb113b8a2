/*
 * Carries the login result on top of BaseResponse. It holds a new MAC value, the user's name and
 * account uid, head image URLs in icon and raw form, school and department ids and names, and a
 * token used for authentication. Every field starts as empty text.
 */
package com.norbemex.wisdom.study.message.response;

public class LoginResponse extends BaseResponse {
	private String mac="";
	private String userName="";
	/**
	 * Exposed through getUserAccountUid and setUserAccountUid, whose names do not match this
	 * field's name.
	 */
	private String accountUid="";
	//头像icon的url
	private String headIconUrl="";
	//头像原始图的url
	private String headRawUrl="";
	private String schoolId="";
	private String schoolName="";
	private String deptId="";
	private String deptName="";
	//认证需要用到的token
	private String asafToken="";

	/**
	 * Uses the same accessor names as the MAC field in AppStartupResponse, though the two classes
	 * are related only through BaseResponse.
	 */
	public String getNewMacAddress() {
		return mac;
	}
	public void setNewMacAddress(String mac) {
		this.mac = mac;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String name) {
		this.userName = name;
	}
	public String getUserAccountUid() {
		return accountUid;
	}
	public void setUserAccountUid(String uid) {
		this.accountUid = uid;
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
	public void setSchoolId(String id) {
		this.schoolId=id;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String name) {
		this.schoolName=name;
	}
	public String getDeptId() {
		return deptId;
	}
	public void setDeptId(String id) {
		this.deptId=id;
	}
	public String getDeptName() {
		return deptName;
	}
	public void setDeptName(String name) {
		this.deptName = name;
	}

	public String getAsafToken() {
		return asafToken;
	}
	public void setAsafToken(String asafToken) {
		this.asafToken = asafToken;
	}
}
