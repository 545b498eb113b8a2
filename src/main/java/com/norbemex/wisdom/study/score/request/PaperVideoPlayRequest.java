/*
 * Builds the request that reports video playback for an exam question, carrying cmd, exam id,
 * fill-in question id and seconds played. The base request places the elements from
 * getExtraXMLString into its XML body, and UploadPlayTime can send such a request in the
 * background.
 */
package com.norbemex.wisdom.study.score.request;

import android.content.Context;

import com.norbemex.wisdom.study.message.request.BaseRequest;

public class PaperVideoPlayRequest  extends BaseRequest{
	
	private String cmd = "";
	private String examUid = "";
	private String fillinQuesUid = "";
	/**
	 * Seconds are kept as text, so a caller converts the int from UploadPlayTime.getPlayTime to a
	 * string before setting it.
	 */
	private String playSeconds = "";
	
	public String getCmd() {
		return cmd;
	}


	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getExamUid() {
		return examUid;
	}


	public void setExamUid(String examUid) {
		this.examUid = examUid;
	}


	public String getFillinQuesUid() {
		return fillinQuesUid;
	}


	public void setFillinQuesUid(String fillinQuesUid) {
		this.fillinQuesUid = fillinQuesUid;
	}
	
	public String getPlaySeconds() {
		return playSeconds;
	}
	public void setPlaySeconds(String playSeconds) {
		this.playSeconds = playSeconds;
	}
	
	
	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";
		
		// Writes all four elements every time in a fixed order; an unset field gives an empty
		// element because of the "" defaults, and values are not escaped.
		sXML += "    <cmd>" + cmd+ "</cmd>\n";
		sXML += "    <exam_uid>" + examUid + "</exam_uid>\n";
		sXML += "    <fillin_ques_uid>" + fillinQuesUid + "</fillin_ques_uid>\n";
		sXML += "    <play_seconds>" + playSeconds + "</play_seconds>\n";
		
		
		return sXML;
	}
}
