/*
 * Builds a request whose body holds only device identifiers. It keeps no fields; the MAC, IMEI and
 * IMSI are read from DeviceUtil with the given Context on every call.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class HasQpushRequest extends BaseRequest {
	
	public HasQpushRequest()
	{
		this.setTransCode(NorbemexEnumUtil.TransCode.HasQpush.toString());
	}

	@Override
	public String getExtraXMLString(Context context) {
		
		String sXML = "";

        sXML += "    <mac>"+ DeviceUtil.getMacAddress(context)+"</mac>\n";
        sXML += "    <imei>"+ DeviceUtil.getPhoneIMEI(context)+"</imei>\n";  
        sXML += "    <imsi>"+ DeviceUtil.getPhoneIMSI(context)+"</imsi>\n";
        return sXML;
	}

}
