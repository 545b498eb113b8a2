package com.norbemex.wisdom.study.message.info;

public class ClothesStyleCsvInfo {
	private String clothesCode = "";
	private String clothesStyle = "";

	public String getClothesCode() {
		return clothesCode;
	}

	public void setClothesCode(String clothesCode) {
		this.clothesCode = clothesCode;
	}

	public String getClothesStyle() {
		return clothesStyle;
	}

	public void setClothesStyle(String clothesStyle) {
		this.clothesStyle = clothesStyle;
	}
}
