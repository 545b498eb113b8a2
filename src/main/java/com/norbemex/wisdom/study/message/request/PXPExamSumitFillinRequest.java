/*
 * Submits fill-in data for an exam under the PXPExamSubmitFillin code. Both strings default to
 * empty and are written as exam_uid and then upload_receipt_fillin. The fill-in value uses the
 * same element and accessor names as in HdictExamSumitFillinRequest; this class adds the exam uid
 * before it.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class PXPExamSumitFillinRequest extends BaseRequest {
	
	private String examUid = "";
	private String uploadReceiptFill = "";
	
	public PXPExamSumitFillinRequest()
	{
		this.setTransCode(NorbemexEnumUtil.TransCode.PXPExamSubmitFillin.toString());
	}
	
	public String getExamUid() {
		return examUid;
	}

	public void setExamUid(String examUid) {
		this.examUid = examUid;
	}

	public String getUploadReceiptFilling() {
		return uploadReceiptFill;
	}

	public void setUploadReceiptFilling(String uploadReceiptFill) {
		this.uploadReceiptFill = uploadReceiptFill;
	}
	
	@Override
	public String getExtraXMLString(Context context) {
		
		String sXML = "";
		
		sXML += "    <exam_uid>"+examUid+"</exam_uid>\n";
		sXML += "    <upload_receipt_fillin>"+uploadReceiptFill+"</upload_receipt_fillin>\n";
		
		return sXML;
		
	}

}
