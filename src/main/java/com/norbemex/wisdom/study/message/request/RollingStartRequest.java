/*
 * Carries only the RollingStart transaction code and adds no fields or body elements.
 */
package com.norbemex.wisdom.study.message.request;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class RollingStartRequest extends BaseRequest {
	
	public RollingStartRequest()
	{
		this.setTransCode(NorbemexEnumUtil.TransCode.RollingStart.toString());
	}

}
