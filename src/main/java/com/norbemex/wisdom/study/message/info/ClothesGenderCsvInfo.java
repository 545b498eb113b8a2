package com.norbemex.wisdom.study.message.info;

public class ClothesGenderCsvInfo {
	private String clothesGenderContent = "";
	private String clothesGenerCode = "";

	public String getClothesGenderContent() {
		return clothesGenderContent;
	}

	public void setClothesGenderContent(String clothesGenderContent) {
		this.clothesGenderContent = clothesGenderContent;
	}

	public String getClothesGenerCode() {
		return clothesGenerCode;
	}

	public void setClothesGenerCode(String clothesGenerCode) {
		this.clothesGenerCode = clothesGenerCode;
	}
}
