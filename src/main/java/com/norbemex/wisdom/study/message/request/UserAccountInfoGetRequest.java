/*
 * Request with no payload whose constructor only selects the UserAccountInfoGet transaction code;
 * it adds no XML of its own.
 */
package com.norbemex.wisdom.study.message.request;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class UserAccountInfoGetRequest extends BaseRequest {

	public UserAccountInfoGetRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.UserAccountInfoGet.toString());
	}
	
}
