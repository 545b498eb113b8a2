/*
 * Carries a gift image URL, bonus title plus content and image URLs, a current count, hint text
 * and share text on top of BaseResponse. Strings start empty and the count starts at zero.
 */
package com.norbemex.wisdom.study.message.response;

import java.io.Serializable;

/**
 * BaseResponse is not Serializable, so Java serialization writes only the fields declared here. On
 * read, the inherited error and dialog fields are rebuilt by BaseResponse's no-argument
 * constructor with their empty defaults.
 */
public class ShakeOverResponse extends BaseResponse implements Serializable {
	/**
	 * Fixed version id; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 2039079472343957859L;

	private String giftImageUrl="";
	private String bonusTitleText="";
	private String bonusContentUrl="";
	private String bonusImageUrl="";
	private int current=0;
	private String hintMessageText="";
	private String shareContentText="";

	public String getGiftImageUrl() {
		return giftImageUrl;
	}
	public void setGiftImageUrl(String giftImageUrl) {
		this.giftImageUrl = giftImageUrl;
	}
	public String getBonusTitleText() {
		return bonusTitleText;
	}
	public void setBonusTitleText(String bonusTitleText) {
		this.bonusTitleText = bonusTitleText;
	}
	public String getBonusContentUrl() {
		return bonusContentUrl;
	}
	public void setBonusContentUrl(String bonusContentUrl) {
		this.bonusContentUrl = bonusContentUrl;
	}
	public String getBonusImageUrl() {
		return bonusImageUrl;
	}
	public void setBonusImageUrl(String bonusImageUrl) {
		this.bonusImageUrl = bonusImageUrl;
	}
	public int getCurrentYP() {
		return current;
	}
	public void setCurrentYP(int current) {
		this.current = current;
	}
	public String getHintMessageText() {
		return hintMessageText;
	}
	public void setHintMessageText(String hintMessageText) {
		this.hintMessageText = hintMessageText;
	}
	public String getShareContentText() {
		return shareContentText;
	}
	public void setShareContentText(String shareContentText) {
		this.shareContentText = shareContentText;
	}

}
