package com.norbemex.wisdom.study.message.info;

import java.io.Serializable;

public class ExchangeRuleCsvInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String group = "";
	private String icon = "";
	private int exchangeYP = 0;
	private String productName = "";
	private String productId = "";

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getExchangeYP() {
		return exchangeYP;
	}

	public void setExchangeYP(int exchangeYP) {
		this.exchangeYP = exchangeYP;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
