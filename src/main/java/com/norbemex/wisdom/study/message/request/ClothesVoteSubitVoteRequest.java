/*
 * Builds a clothes vote submission: a garment uid and a vote count sent as two extra elements
 * under the ClothesVoteSubumit trans code.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class ClothesVoteSubitVoteRequest extends BaseRequest {
	/**
	 * Both fields are public and also have accessors, so callers may set them either way. Both
	 * start empty.
	 */
	public String garmentUid = "";
	public String voteCnt = "";

	public ClothesVoteSubitVoteRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.ClothesVoteSubumit.toString());
	}

	public String getGarmentUid() {
		return garmentUid;
	}

	public void setGarmentUid(String garmentUid) {
		this.garmentUid = garmentUid;
	}

	public String getVoteCnt() {
		return voteCnt;
	}

	public void setVoteCnt(String voteCnt) {
		this.voteCnt = voteCnt;
	}

	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";
		// Written without the four-space indent used by the other requests. Values go in verbatim;
		// the only escaping is BaseRequest's '&' pass.
		sXML += "<garment_uid>" + garmentUid + "</garment_uid>\n";
		sXML += "<vote_cnt>" + voteCnt + "</vote_cnt>\n";
		return sXML;
	}
}
