/*
 * Carries a lesson uid and a watch-seconds string under the WeiKeSubmitVideoInfo transaction code,
 * and writes them as two XML elements.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class WeiKeUploadVideoInfo extends BaseRequest {

	
	/**
	 * Both fields are public and have no default, so they stay null until assigned directly or
	 * through the setters.
	 */
	public String lesson_uid;
	public String watch_seconds;
	
	
	public WeiKeUploadVideoInfo() {
		setTransCode(NorbemexEnumUtil.TransCode.WeiKeSubmitVideoInfo.toString());
	}
	
	

	public String getLesson_uid() {
		return lesson_uid;
	}



	public void setLesson_uid(String lesson_uid) {
		this.lesson_uid = lesson_uid;
	}



	public String getWatch_seconds() {
		return watch_seconds;
	}



	public void setWatch_seconds(String watch_seconds) {
		this.watch_seconds = watch_seconds;
	}



	@Override
	public String getExtraXMLString(Context context) {

		String sXML = "";
		
		// A watch time of "90" is written as <watch_seconds>90</watch_seconds>, after the
		// lesson_uid element.
		sXML += "    <lesson_uid>"+lesson_uid+"</lesson_uid>\n";
		sXML += "    <watch_seconds>"+watch_seconds+"</watch_seconds>\n";
		return sXML;
	}


	
}
