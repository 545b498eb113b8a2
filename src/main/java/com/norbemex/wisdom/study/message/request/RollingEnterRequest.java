/*
 * Carries only the RollingEnter transaction code and adds no fields or body elements.
 */
package com.norbemex.wisdom.study.message.request;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class RollingEnterRequest extends BaseRequest {
	
	public RollingEnterRequest()
	{
		this.setTransCode(NorbemexEnumUtil.TransCode.RollingEnter.toString());
	}

}
