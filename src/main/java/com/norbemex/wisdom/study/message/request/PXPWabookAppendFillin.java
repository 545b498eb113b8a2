/*
 * Sends an exam uid and a fill-in question uid under the PXPWabookAppendFillin code. Both default
 * to empty strings, so unset values give empty elements.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class PXPWabookAppendFillin extends BaseRequest {

    private String examUid = "";
    /**
     * This one value has three names: it is stored as fillinUid, reached through the FillinQuesUid
     * accessors, and written as fillin_ques_uid.
     */
    private String fillinUid = "";

    public PXPWabookAppendFillin()
    {
        this.setTransCode(NorbemexEnumUtil.TransCode.PXPWabookAppendFillin.toString());
    }

    @Override
    public String getExtraXMLString(Context context) {

        String sXML = "";

        // Both values are read through their getters rather than the fields, in the order exam
        // uid, then question uid.
        sXML += "    <exam_uid>"+this.getExamUid()+"</exam_uid>\n";
        sXML += "    <fillin_ques_uid>"+this.getFillinQuesUid()+"</fillin_ques_uid>\n";

        return sXML;
    }

    public String getExamUid() {
        return examUid;
    }

    public void setExamUid(String examUid) {
        this.examUid = examUid;
    }

    public String getFillinQuesUid() {
        return fillinUid;
    }

    public void setFillinQuesUid(String fillinUid) {
        this.fillinUid = fillinUid;
    }
}
