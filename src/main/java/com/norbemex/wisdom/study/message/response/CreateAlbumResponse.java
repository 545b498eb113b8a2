/*
 * Carries a rolling-time-left value together with its own copy of the error, redirect, pop-up and
 * dialog fields. It does not extend BaseResponse, so it cannot be used where a BaseResponse is
 * expected and shares no code with it. Any change to the common fields there must be repeated here
 * by hand. All fields start empty or false.
 */
package com.norbemex.wisdom.study.message.response;

/**
 * Declares the same accessor names and defaults as BaseResponse, so both types offer the same
 * getters without either being a subtype of the other.
 */
public class CreateAlbumResponse {
	/**
	 * Held as a String rather than a number, so any reader that needs the remaining time as a
	 * number must parse it.
	 */
	private String rollingTimeleft="";

	//错误信息
	private String code="";
	private String string="";
	
	//跳转URL
	private String redirectUrl="";

	//显示信息
	private String popMsg="";
	
	//显示网页提示
	private boolean showDialog=false;
	//对话框标题
	private String dialogTitle="";
	//对话框信息
	private String dialogMessage="";
	//对话框按钮1内容
	private String button1Text="";
	//对话框按钮1响应Action类型;“JS”:执行js代码，“URL”:跳转URL，“APP”:跳转APP内链接
	private String button1Action="";
	//具体执行代码
	private String button1Parameter="";
	//对话框按钮2内容
	private String button2Text="";
	//对话框按钮2响应Action类型;“JS”:执行js代码，“URL”:跳转URL，“APP”:跳转APP内链接
	private String button2Action="";
	//具体执行代码
	private String button2Parameter="";

	public String getErrorCode() {
		return code;
	}
	public void setErrorCode(String code) {
		this.code = code;
	}
	public String getErrorString() {
		return string;
	}
	public void setErrorString(String string) {
		this.string = string;
	}
	
	public String getRedirectUrl() {
		return redirectUrl;
	}
	public void setRedirectUrl(String url) {
		this.redirectUrl=url;
	}

	public String getPopMsg() {
		return popMsg;
	}
	public void setPopMsg(String popMsg) {
		this.popMsg = popMsg;
	}
	/**
	 * The dialog text and button fields are stored independently of this flag; setting it neither
	 * fills nor clears them.
	 */
	public boolean getShowDialog() {
		return showDialog;
	}
	public void setShowDialog(boolean show) {
		this.showDialog=show;
	}
	public String getDialogTitle() {
		return dialogTitle;
	}
	public void setDialogTitle(String title) {
		this.dialogTitle=title;
	}
	public String getDialogMessage() {
		return dialogMessage;
	}
	public void setDialogMessage(String message) {
		this.dialogMessage=message;
	}
	public String getButton1Text() {
		return button1Text;
	}
	public void setButton1Text(String text) {
		this.button1Text=text;
	}
	public String getButton1Action() {
		return button1Action;
	}
	public void setButton1Action(String action) {
		this.button1Action=action;
	}
	public String getButton1Parameter() {
		return button1Parameter;
	}
	public void setButton1Parameter(String parameter) {
		this.button1Parameter=parameter;
	}
	public String getButton2Text() {
		return button2Text;
	}
	public void setButton2Text(String text) {
		this.button2Text=text;
	}
	public String getButton2Action() {
		return button2Action;
	}
	public void setButton2Action(String action) {
		this.button2Action=action;
	}
	public String getButton2Parameter() {
		return button2Parameter;
	}
	public void setButton2Parameter(String parameter) {
		this.button2Parameter=parameter;
	}

	public String getRollingTimeleft() {
		return rollingTimeleft;
	}
	public void setRollingTimeleft(String rollingTimeleft) {
		this.rollingTimeleft = rollingTimeleft;
	}

}
