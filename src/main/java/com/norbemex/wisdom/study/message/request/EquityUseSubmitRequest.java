/*
 * Builds an e-card consumption request under the EcardConsume trans code, sending a serial number
 * and a product id.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class EquityUseSubmitRequest extends BaseRequest {
	/**
	 * Both fields default to empty strings, which give empty elements when unset.
	 */
	private String serialNumber = "";
	private String productId = "";
	
	public EquityUseSubmitRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.EcardConsume.toString());
	}
	
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
		
	public String getExtraXMLString(Context context) {
		String sXML = "";
		// The serial number goes out under the element name ecard_no, not serial_number.
		sXML += "    <ecard_no>" + serialNumber + "</ecard_no>\n";
		sXML += "    <product_id>" + productId + "</product_id>\n";
		return sXML;
	}
}
