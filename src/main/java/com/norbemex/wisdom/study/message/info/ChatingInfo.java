package com.norbemex.wisdom.study.message.info;

public class ChatingInfo {
	private String senderIcon = "";
	private String senderRole = "";
	private String senderName = "";
	private String senderUid = "";
	private String sessionType = "";
	private String sendTime = "";
	private String messageType = "";
	private String messageText = "";
	private String imageFullUrl = "";
	private String imageIconUrl = "";
	private String imageWidth = "";
	private String imageHeight = "";
	private String voiceUrl = "";
	private String voiceDuration = "";
	private String chatLogDetailUid = "";

	public String getSenderIcon() {
		return senderIcon;
	}

	public void setSenderIcon(String senderIcon) {
		this.senderIcon = senderIcon;
	}

	public String getSenderRole() {
		return senderRole;
	}

	public void setSenderRole(String senderRole) {
		this.senderRole = senderRole;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderUid() {
		return senderUid;
	}

	public void setSenderUid(String senderUid) {
		this.senderUid = senderUid;
	}

	public String getSessionType() {
		return sessionType;
	}

	public void setSessionType(String sessionType) {
		this.sessionType = sessionType;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getImageFullUrl() {
		return imageFullUrl;
	}

	public void setImageFullUrl(String imageFullUrl) {
		this.imageFullUrl = imageFullUrl;
	}

	public String getImageIconUrl() {
		return imageIconUrl;
	}

	public void setImageIconUrl(String imageIconUrl) {
		this.imageIconUrl = imageIconUrl;
	}

	public String getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(String imageWidth) {
		this.imageWidth = imageWidth;
	}

	public String getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(String imageHeight) {
		this.imageHeight = imageHeight;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public String getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(String voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	public String getChatLogDetailUid() {
		return chatLogDetailUid;
	}

	public void setChatLogDetailUid(String chatLogDetailUid) {
		this.chatLogDetailUid = chatLogDetailUid;
	}
}
