/*
 * Request with no payload of its own; its constructor only sets the ShakeOver transaction code.
 */
package com.norbemex.wisdom.study.message.request;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class ShakeOverRequest extends BaseRequest {

	public ShakeOverRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.ShakeOver.toString());
	}
	
}
