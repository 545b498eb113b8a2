/*
 * Carries an app uid and a status string under the UploadAppdStatus transaction code, and writes
 * them as app_uid and app_status elements.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class UploadAppStatusRequest extends BaseRequest {

	
	public UploadAppStatusRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.UploadAppdStatus.toString());
	}
	
	private String uid = "";
	private String status = "";
	
	
	
	/**
	 * The accessors are named getAppUid/setAppUid and getAppStatus/setAppStatus, even though the
	 * fields behind them are uid and status.
	 */
	public String getAppUid() {
		return uid;
	}

	public void setAppUid(String uid) {
		this.uid = uid;
	}
	
	public String getAppStatus() {
		return status;
	}

	public void setAppStatus(String status) {
		this.status = status;
	}


	@Override
	public String getExtraXMLString(Context context) {

		String sXML = "";
		sXML += "    <app_uid>" + uid + "</app_uid>\n";
		sXML += "    <app_status>"+status+"</app_status>\n";
		return sXML;
	}

	

}
