/*
 * Builds an exchange submission under the ExchangeYpSubmit trans code, carrying a product id and
 * the msisdnExchange value.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class ExchangeSubmitRequest extends BaseRequest {
	/**
	 * Both fields default to empty strings, so unset values are sent as empty elements.
	 */
	private String productId = "";
	private String msisdnExchange = "";
	
	public ExchangeSubmitRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.ExchangeYpSubmit.toString());
	}
	
	public String getMsisdnExchange() {
		return msisdnExchange;
	}
	public void setMsisdnExchange(String msisdnExchange) {
		this.msisdnExchange = msisdnExchange;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	public String getExtraXMLString(Context context) {
		String sXML = "";
		sXML += "    <product_id>" + productId + "</product_id>\n";
		// msisdnExchange is written under the element name msisdn_while_exchange, after
		// product_id.
		sXML += "    <msisdn_while_exchange>" + msisdnExchange + "</msisdn_while_exchange>\n";
		return sXML;
	}
}
