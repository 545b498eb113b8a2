/*
 * Builds a content text paired with a teacher uid under the JxtLeaspeechCreate code. The fragment
 * holds teacher_uid and then content_text.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class LeaspeechCreateRequest extends BaseRequest {

	/**
	 * This field has no default. getExtraXMLString calls replace on it, so it must be set first,
	 * or a NullPointerException is thrown.
	 */
	private String contentText;
	private String teacherUid;
	
	public LeaspeechCreateRequest(){
		this.setTransCode(NorbemexEnumUtil.TransCode.JxtLeaspeechCreate.toString());
	}
	
	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";

		sXML += "    <teacher_uid>"+this.getTeacherUid()+"</teacher_uid>\n";
		// Example: "1<2" is written as "1&lt;2". The teacher uid gets no such replacement.
		sXML += "    <content_text>"+this.getContentText().replace("<","&lt;").replace(">","&gt;")+"</content_text>\n";
		return sXML;
	}
	
	public String getTeacherUid() {
		return teacherUid;
	}

	public void setTeacherUid(String teacherUid) {
		this.teacherUid = teacherUid;
	}
	
	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

}
