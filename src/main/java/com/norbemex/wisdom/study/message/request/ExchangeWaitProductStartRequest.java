/*
 * Builds a request under the ExchangeWaitProductStart trans code, sending a record id and a
 * product id.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class ExchangeWaitProductStartRequest extends BaseRequest {
	/**
	 * Both ids default to empty strings, so unset ones go out as empty elements.
	 */
	private String recordId = "";
	private String productId = "";
	
	public ExchangeWaitProductStartRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.ExchangeWaitProductStart.toString());
	}
	
	public String getRecordId() {
		return recordId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	public String getExtraXMLString(Context context) {
		String sXML = "";
		// record_id precedes product_id, and neither value is escaped beyond BaseRequest's '&'
		// pass.
		sXML += "    <record_id>" + recordId + "</record_id>\n";
		sXML += "    <product_id>" + productId + "</product_id>\n";
		return sXML;
	}
}
