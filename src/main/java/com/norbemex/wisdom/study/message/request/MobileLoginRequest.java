/*
 * Builds a login by verification code. The constructor sets the VerificLogin code, and
 * getExtraXMLString writes the phone number, the code and the new-terminal value, in that order.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class MobileLoginRequest extends BaseRequest {



    public MobileLoginRequest()
    {
        this.setTransCode(NorbemexEnumUtil.TransCode.VerificLogin.toString());
    }

    /**
     * These public fields have no defaults. user_msisdn and verification_code must be set before
     * building, because replace on null throws a NullPointerException.
     */
    public String user_msisdn;
    public String verification_code;
    /**
     * This is a string copied as given, unlike the boolean in LoginRequest. If it is unset, the
     * output is "<is_new_terminal>null</is_new_terminal>".
     */
    public String is_new_terminal;

    public String getMsisdn() { return user_msisdn; }

    public void setMsisdn(String user_msisdn)
    {
        this.user_msisdn = user_msisdn;
    }

    public String getVerification_code() {
        return verification_code;
    }

    public void setVerification_code(String verification_code) {
        this.verification_code = verification_code;
    }

    public String getIs_new_terminal() {
        return is_new_terminal;
    }

    public void setIs_new_terminal(String is_new_terminal) {
        this.is_new_terminal = is_new_terminal;
    }

    @Override
    public String getExtraXMLString(Context context) {

        String sXML = "";
        // Example: "12<3" becomes "12&lt;3". The verification code on the next line gets the same
        // replacement.
        sXML += "    <user_msisdn>"+this.user_msisdn.replace("<","&lt;").replace(">","&gt;")+"</user_msisdn>\n";
        sXML += "    <verification_code>"+this.verification_code.replace("<","&lt;").replace(">","&gt;")+"</verification_code>\n";

        sXML +="    <is_new_terminal>"+is_new_terminal+"</is_new_terminal>\n";

        return sXML;
    }


}
