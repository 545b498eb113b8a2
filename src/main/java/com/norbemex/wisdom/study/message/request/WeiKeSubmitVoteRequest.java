/*
 * Sends a vote count for a lesson under the WeiKeSubMitVote transaction code. lessonUid and
 * VoteCnt are public fields, set directly or through the setters, and are written as two XML
 * elements.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class WeiKeSubmitVoteRequest extends BaseRequest {

	public String lessonUid = "";
	public String VoteCnt = "";

	public WeiKeSubmitVoteRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.WeiKeSubMitVote.toString());
	}

	public String getLessonUid() {
		return lessonUid;
	}

	public void setLessonUid(String lessonUid) {
		this.lessonUid = lessonUid;
	}

	public String getVoteCnt() {
		return VoteCnt;
	}

	public void setVoteCnt(String voteCnt) {
		VoteCnt = voteCnt;
	}

	@Override
	public String getExtraXMLString(Context context) {

		String sXML = "";
		// These lines have no leading indent, unlike the four-space fragments of the other
		// requests; lesson_uid precedes vote_cnt.
		sXML += "<lesson_uid>" + lessonUid + "</lesson_uid>\n";
		sXML += "<vote_cnt>" + VoteCnt + "</vote_cnt>\n";
		return sXML;
	}

}
