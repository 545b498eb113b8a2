/*
 * Builds the XML body of a request message and its bytes. toXMLString writes a fixed envelope: the
 * trans code, session fields read from shared preferences, then app and device fields. It then
 * splices in getExtraXMLString, which subclasses override to add their own elements, and closes
 * the root. Each subclass sets its trans code in its constructor, so a message is built by
 * constructing the subclass, calling its setters, then calling toXMLString or toByteArray.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;

public class BaseRequest {
	/**
	 * Defaults to an empty string, so a request whose trans code was never set still emits an
	 * empty trans_code element.
	 */
	private String transCode = "";
	

	public String getTransCode() {
		return transCode;
	}

	public void setTransCode(String transCode) {
		this.transCode = transCode;
	}

	/**
	 * Hook for subclasses; the base returns nothing, so a plain BaseRequest yields only the
	 * envelope.
	 */
	public String getExtraXMLString(Context context) {
		return "";
	}
	
	public String toXMLString(Context context) {
		String sXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		sXML += "<infobus>\n";
		sXML += "    <trans_code>" + transCode + "</trans_code>\n";
		// Mode 0 is private mode. The three session elements below are added only when
		// USER_HAS_LOGIN is true, and a missing key is written as an empty element.
		SharedPreferences setting = context.getSharedPreferences(ConstantUtil.getSharedPreferencesName(context), 0);
		boolean isLogin = setting.getBoolean("USER_HAS_LOGIN", false);
		if (isLogin) {
			sXML += "    <yc_user_account_uid>" + setting.getString("USER_LOGIN_ACCOUNT_UID", "") + "</yc_user_account_uid>\n";
			sXML += "    <yc_school_id>" + setting.getString("USER_LOGIN_SCHOOL_ID", "") + "</yc_school_id>\n";
			sXML += "    <yc_dept_id>" + setting.getString("USER_LOGIN_DEPT_ID", "") + "</yc_dept_id>\n";
		}
		sXML += "    <from_system>" + DeviceUtil.getAppName(context) + "</from_system>\n";
		sXML += "    <from_client_id>" + DeviceUtil.getMacAddress(context) + "</from_client_id>\n";
		sXML += "    <yc_user_role>parent</yc_user_role>\n";
		sXML += "    <from_client_version>" + DeviceUtil.getAppVersion(context) + "</from_client_version>\n";
		sXML += "    <from_client_desc>" + DeviceUtil.getAppName(context) + "</from_client_desc>\n";
		// Subclass output lands after the fixed fields and before the closing tag, so an override
		// must return whole elements or an empty string.
		sXML += getExtraXMLString(context);
		sXML += "</infobus>";
		// Runs after subclass output is appended, so every '&' in the document becomes "&amp;",
		// including one already written as "&lt;". Subclasses must therefore escape '<' and '>'
		// only, never '&'.
		sXML = sXML.replace("&", "&amp;");
		return sXML;
	}
	
	public byte[] toByteArray(Context context) {
		String str = toXMLString(context);
		// String.getBytes() encodes with the platform default charset.
		return str.getBytes();
	}
}
