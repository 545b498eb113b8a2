/*
 * Carries only the UserLogout transaction code and adds no body elements.
 */
package com.norbemex.wisdom.study.message.request;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class LogoutRequest extends BaseRequest {
	
	public LogoutRequest()
	{
		this.setTransCode(NorbemexEnumUtil.TransCode.UserLogout.toString());
	}

}
