/*
 * Adds a description, a product description URL and a needExchange string to BaseResponse, all
 * empty until set.
 */
package com.norbemex.wisdom.study.message.response;

public class ProductExchangeGetResponse extends BaseResponse {
	private String desc="";
	private String productDescUrl="";
	private String needExchange="";

	public String getProductDescUrl() {
		return productDescUrl;
	}
	public void setProductDescUrl(String productDescUrl) {
		this.productDescUrl = productDescUrl;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getNeedExchange() {
		return needExchange;
	}
	public void setNeedExchange(String needExchange) {
		this.needExchange = needExchange;
	}
	/**
	 * getDesc/setDesc and getExchangeDesc/setExchangeDesc all read and write the same desc field,
	 * so a value set through one pair is seen through the other.
	 */
	public String getExchangeDesc() {
		return this.desc;
	}
	public void setExchangeDesc(String exchangeDesc) {
		this.desc = exchangeDesc;
	}

}
