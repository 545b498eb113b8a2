package com.norbemex.wisdom.study.message.info;

public class ClothesRankListCsvInfo {
	private String icon = "";
	private String clothesCode = "";
	private String clothesDesc = "";
	private String clothesHadVoted = "";
	private String clothesImageUrl = "";
	private String clothesVoteAble = "";
	private String garmentUid = "";
	private String colthesMyVoted = "";
	private String colthesRankNum = "";
	private String clothesVideoUrl = "";
	private String cothesTotalVotes = "";
	private String colthesStyle = "";
	private String colthesSex = "";

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getClothesCode() {
		return clothesCode;
	}

	public void setClothesCode(String clothesCode) {
		this.clothesCode = clothesCode;
	}

	public String getClothesDesc() {
		return clothesDesc;
	}

	public void setClothesDesc(String clothesDesc) {
		this.clothesDesc = clothesDesc;
	}

	public String getClothesHadVoted() {
		return clothesHadVoted;
	}

	public void setClothesHadVoted(String clothesHadVoted) {
		this.clothesHadVoted = clothesHadVoted;
	}

	public String getClothesImageUrl() {
		return clothesImageUrl;
	}

	public void setClothesImageUrl(String clothesImageUrl) {
		this.clothesImageUrl = clothesImageUrl;
	}

	public String getClothesVoteAble() {
		return clothesVoteAble;
	}

	public void setClothesVoteAble(String clothesVoteAble) {
		this.clothesVoteAble = clothesVoteAble;
	}

	public String getGarmentUid() {
		return garmentUid;
	}

	public void setGarmentUid(String garmentUid) {
		this.garmentUid = garmentUid;
	}

	public String getColthesMyVoted() {
		return colthesMyVoted;
	}

	public void setColthesMyVoted(String colthesMyVoted) {
		this.colthesMyVoted = colthesMyVoted;
	}

	public String getColthesRankNum() {
		return colthesRankNum;
	}

	public void setColthesRankNum(String colthesRankNum) {
		this.colthesRankNum = colthesRankNum;
	}

	public String getClothesVideoUrl() {
		return clothesVideoUrl;
	}

	public void setClothesVideoUrl(String clothesVideoUrl) {
		this.clothesVideoUrl = clothesVideoUrl;
	}

	public String getCothesTotalVotes() {
		return cothesTotalVotes;
	}

	public void setCothesTotalVotes(String cothesTotalVotes) {
		this.cothesTotalVotes = cothesTotalVotes;
	}

	public String getColthesStyle() {
		return colthesStyle;
	}

	public void setColthesStyle(String colthesStyle) {
		this.colthesStyle = colthesStyle;
	}

	public String getColthesSex() {
		return colthesSex;
	}

	public void setColthesSex(String colthesSex) {
		this.colthesSex = colthesSex;
	}
}
