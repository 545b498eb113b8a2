/*
 * Builds a request under the ExchangeWaitProductSubmit trans code that pairs a record id with a
 * verification code.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class ExchangeWaitProductSubmitRequest extends BaseRequest {
	/**
	 * Both fields default to empty strings, so unset values are sent as empty elements.
	 */
	private String recordId = "";
	private String verificationCode = "";
	
	public ExchangeWaitProductSubmitRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.ExchangeWaitProductSubmit.toString());
	}
	
	public String getRecordId() {
		return recordId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public String getVerificationCode() {
		return verificationCode;
	}
	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}
	
	public String getExtraXMLString(Context context) {
		String sXML = "";
		sXML += "    <record_id>" + recordId + "</record_id>\n";
		// The verification code goes out under the element name verify_code. The only escaping it
		// gets is BaseRequest's '&' pass.
		sXML += "    <verify_code>" + verificationCode + "</verify_code>\n";
		return sXML;
	}
}
