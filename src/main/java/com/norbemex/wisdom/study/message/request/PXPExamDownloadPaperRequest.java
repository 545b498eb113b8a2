/*
 * Requests a paper for an exam uid under the PXPExamDownloadPaper code. The body is a single
 * exam_uid element, which is empty if the uid was never set.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class PXPExamDownloadPaperRequest extends BaseRequest {
	
	private String examUid = "";
	
	public PXPExamDownloadPaperRequest()
	{
		this.setTransCode(NorbemexEnumUtil.TransCode.PXPExamDownloadPaper.toString());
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
		
		sXML += "    <exam_uid>"+examUid+"</exam_uid>\n";
		
		return sXML;
		
	}

}
