/*
 * Requests an exam paper by exam uid under the TxtExamDownloadPaper transaction code, written as a
 * single XML element.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class TrainExamDownloadPaperRequest extends BaseRequest {

	private String examUid = "";
	
	public TrainExamDownloadPaperRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.TxtExamDownloadPaper.toString());
	}

	public String getExamUid() {
		return examUid;
	}

	public void setExamUid(String examUid) {
		this.examUid = examUid;
	}

	@Override
	public String getExtraXMLString(Context context) {
		
		String sXML = "";

		// The uid is concatenated as given, so the default empty uid produces
		// <exam_uid></exam_uid>.
		sXML += "    <exam_uid>" + examUid + "</exam_uid>\n";

		return sXML;
	}
	
}
