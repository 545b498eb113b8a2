package com.norbemex.wisdom.study.message.info;

public class EquityTypeCsvInfo {
	private String group = "";
	private String icon = "";
	private String title = "";
	private String subTitle = "";
	private String cardLeft = "";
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getCardLeft() {
		return cardLeft;
	}

	public void setCardLeft(String cardLeft) {
		this.cardLeft = cardLeft;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
