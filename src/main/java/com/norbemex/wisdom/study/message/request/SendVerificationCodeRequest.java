/*
 * Builds a send-verification-code request. The constructor fixes the transaction code, the setters
 * fill in the phone number and purpose, and getExtraXMLString writes both as escaped XML elements.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;
import android.text.TextUtils;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class SendVerificationCodeRequest extends BaseRequest {

	private String msisdn = "";
	private String purpose = "";

	public SendVerificationCodeRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.SendVerificationCode.toString());
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	@Override
	public String getExtraXMLString(Context context) {

		String sXML = "";

		// htmlEncode escapes markup characters, so a purpose of "a<b" is written as "a&lt;b". Both
		// fields start as empty strings, which yields empty elements.
		sXML += "    <msisdn>" + TextUtils.htmlEncode(msisdn) + "</msisdn>\n";
		sXML += "    <purpose>" + TextUtils.htmlEncode(purpose) + "</purpose>\n";

		return sXML;
	}

}
