/*
 * Builds a request for a verification code. The constructor fixes the GetVerific code, and
 * getExtraXMLString writes one msisdn element.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class GetVerificRequest extends BaseRequest {

    public GetVerificRequest()
    {
        this.setTransCode(NorbemexEnumUtil.TransCode.GetVerific.toString());
    }

    /**
     * This field is public and has no default, so if it is never set, concatenation writes
     * "<msisdn>null</msisdn>".
     */
    public String msisdn;

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    @Override
    public String getExtraXMLString(Context context) {

        String sXML = "";

        sXML += "    <msisdn>"+msisdn+"</msisdn>\n";


        return sXML;
    }
}
