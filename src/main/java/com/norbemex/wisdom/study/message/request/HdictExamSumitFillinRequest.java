/*
 * Carries one string under the HdictFillInSubmit transaction code, and getExtraXMLString wraps it
 * in an upload_receipt_fillin element. The field starts empty, so an unset value gives an empty
 * element.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class HdictExamSumitFillinRequest extends BaseRequest {
	
	private String uploadReceiptFill = "";
	
	public HdictExamSumitFillinRequest()
	{
		this.setTransCode(NorbemexEnumUtil.TransCode.HdictFillInSubmit.toString());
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
		
		// The value is inserted as given, so any markup it holds ends up nested inside this
		// element.
		sXML += "    <upload_receipt_fillin>"+uploadReceiptFill+"</upload_receipt_fillin>\n";
		
		return sXML;
		
	}

}
