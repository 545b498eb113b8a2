/*
 * Adds one service URL string, empty until set, to BaseResponse.
 */
package com.norbemex.wisdom.study.message.response;

public class ServiceUrlResponse extends BaseResponse {
	private String url="";

	public String getServiceUrl() {
		return url;
	}
	public void setServiceUrl(String url) {
		this.url = url;
	}

}
