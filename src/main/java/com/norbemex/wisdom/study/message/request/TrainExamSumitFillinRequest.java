/*
 * Carries an exam uid and an upload receipt string under the TxtExamSubmitFillin transaction code,
 * and writes both as escaped XML elements.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;
import android.text.TextUtils;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class TrainExamSumitFillinRequest extends BaseRequest {

	private String examUid = "";
	private String uploadReceiptFill = "";
	
	public TrainExamSumitFillinRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.TxtExamSubmitFillin.toString());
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

	/**
	 * Although the parameter is named examResult, its value goes into uploadReceiptFill and is
	 * written as upload_receipt_fillin.
	 */
	public void setUploadReceiptFilling(String examResult) {
		this.uploadReceiptFill = examResult;
	}
	
	@Override
	public String getExtraXMLString(Context context) {

		String sXML = "";
		
		sXML += "    <exam_uid>" + TextUtils.htmlEncode(examUid) + "</exam_uid>\n";
		// exam_uid comes first; htmlEncode also turns & into &amp; and quotes into entities.
		sXML += "    <upload_receipt_fillin>" + TextUtils.htmlEncode(uploadReceiptFill) + "</upload_receipt_fillin>\n";
		return sXML;
	}
	
}
