/*
 * Carries the startup reply on top of the error and dialog fields inherited from BaseResponse. It
 * holds an upgrade style, a version, detail text and a link for the update, a new MAC value and
 * text for the login page. Each field has an initializer, so an unset value reads as empty text or
 * None.
 */
package com.norbemex.wisdom.study.message.response;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class AppStartupResponse extends BaseResponse {
	/**
	 * Starts as UpgradeStyle.None rather than null, so a reply that never sets it can still be
	 * compared without a null check.
	 */
	private NorbemexEnumUtil.UpgradeStyle upgrade=NorbemexEnumUtil.UpgradeStyle.None;
	private String version="";
	private String detail="";

	//更新app后跳转链接
	private String url="";

	//更新手机MAC后的新MAC地址
	private String mac="";

	//需要显示在登陆页面的内容
	private String desc="";

	public NorbemexEnumUtil.UpgradeStyle getUpgradeStyle() {
		return upgrade;
	}
	public void setUpgradeStyle(NorbemexEnumUtil.UpgradeStyle upgrade) {
		this.upgrade = upgrade;
	}

	public String getAppVersion() {
		return version;
	}
	public void setAppVersion(String version) {
		this.version = version;
	}
	public String getAppDetail() {
		return detail;
	}
	public void setAppDetail(String detail) {
		this.detail = detail;
	}
	public String getAppUrl() {
		return url;
	}
	public void setAppUrl(String url) {
		this.url = url;
	}
	public String getNewMacAddress() {
		return mac;
	}
	public void setNewMacAddress(String mac) {
		this.mac = mac;
	}
	public String getLoginUIDesc() {
		return desc;
	}
	public void setLoginUIDesc(String desc) {
		this.desc = desc;
	}
}
