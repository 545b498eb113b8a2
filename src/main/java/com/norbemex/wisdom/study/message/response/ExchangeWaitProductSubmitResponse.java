/*
 * Adds a single success string, empty until set, to the inherited BaseResponse fields.
 */
package com.norbemex.wisdom.study.message.response;

public class ExchangeWaitProductSubmitResponse extends BaseResponse {
	private String succString="";

	public String getSuccString() {
		return succString;
	}
	public void setSuccString(String succString) {
		this.succString = succString;
	}
}
