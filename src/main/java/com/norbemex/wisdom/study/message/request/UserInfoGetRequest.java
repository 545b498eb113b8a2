/*
 * Request with no payload; the UserInfoGet transaction code set by its constructor is its only
 * state of its own.
 */
package com.norbemex.wisdom.study.message.request;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class UserInfoGetRequest extends BaseRequest {

	public UserInfoGetRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.UserInfoGet.toString());
	}
	
}
