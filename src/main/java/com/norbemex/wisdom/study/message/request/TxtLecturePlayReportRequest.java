/*
 * Carries a lecture uid and a played-seconds count, both held as strings, and writes them as two
 * XML elements under the TxtLecturePlayReport transaction code.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class TxtLecturePlayReportRequest  extends BaseRequest {

	/**
	 * Unlike most sibling requests, these fields have no empty-string default, so they are null
	 * until set.
	 */
	private String PlaySeconds;
	private String LectureUid;
	
	public TxtLecturePlayReportRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.TxtLecturePlayReport.toString());
	}

	public String getPlaySeconds() {
		return PlaySeconds;
	}


	public void setPlaySeconds(String playSeconds) {
		PlaySeconds = playSeconds;
	}


	public String getLectureUid() {
		return LectureUid;
	}

	public void setLectureUid(String lectureUid) {
		LectureUid = lectureUid;
	}

	@Override
	public String getExtraXMLString(Context context) {

		String sXML = "";

		// lecture_uid precedes play_seconds; a value of "125" is written as
		// <play_seconds>125</play_seconds>.
		sXML += "    <lecture_uid>" + LectureUid + "</lecture_uid>\n";
		sXML += "    <play_seconds>" + PlaySeconds + "</play_seconds>\n";

		return sXML;
	}
	
}
