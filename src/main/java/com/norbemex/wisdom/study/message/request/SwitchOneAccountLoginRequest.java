/*
 * Builds an account-switch login request whose only payload is user_account, written as one
 * escaped element once the constructor has set the transaction code.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;
import android.text.TextUtils;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class SwitchOneAccountLoginRequest extends BaseRequest {

	public String getUser_account() {
		return user_account;
	}

	public void setUser_account(String user_account) {
		this.user_account = user_account;
	}

	public SwitchOneAccountLoginRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.UserSwitchOneAccountLogin.toString());
	}
	
	/**
	 * This field is public, so it can be assigned directly as well as through setUser_account; it
	 * starts empty, which gives an empty user_account element.
	 */
	public String user_account = "";
	
	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";
		
		sXML += "    <user_account>" + TextUtils.htmlEncode(user_account) + "</user_account>\n";
		
		return sXML;
	}
	
	
	
	
}
