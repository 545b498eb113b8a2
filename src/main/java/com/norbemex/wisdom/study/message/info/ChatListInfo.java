/*
 * Holds one chat list row: sender icon, session uid, name and type, an unread count increment,
 * final chat time, the other user's account uid and role, and the last message text. All nine
 * fields are Strings initialized to "", so no getter returns null unless null is set.
 */
package com.norbemex.wisdom.study.message.info;

public class ChatListInfo {
	private String senderIcon = "";
	private String sessionUid = "";
	private String sessionName = "";
	private String sessionType = "";
	/**
	 * The unread count is text, not an int, so arithmetic needs parsing, and the default is ""
	 * rather than 0.
	 */
	private String unReadCntInc = "";
	/**
	 * Stored as given; no time format is parsed or checked here.
	 */
	private String finalChatTime = "";
	private String oppUserAccountUid = "";
	private String oppUserRole = "";
	private String lastMessageText = "";
	
	public String getSenderIcon() {
		return senderIcon;
	}
	
	public void setSenderIcon(String senderIcon) {
		this.senderIcon = senderIcon;
	}
	
	public String getSessionUid() {
		return sessionUid;
	}
	
	public void setSessionUid(String sessionUid) {
		this.sessionUid = sessionUid;
	}
	
	public String getSessionName() {
		return sessionName;
	}
	
	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}
	
	public String getSessionType() {
		return sessionType;
	}
	
	public void setSessionType(String sessionType) {
		this.sessionType = sessionType;
	}
	
	public String getUnReadCntInc() {
		return unReadCntInc;
	}
	
	public void setUnReadCntInc(String unReadCntInc) {
		this.unReadCntInc = unReadCntInc;
	}
	
	public String getFinalChatTime() {
		return finalChatTime;
	}
	
	public void setFinalChatTime(String finalChatTime) {
		this.finalChatTime = finalChatTime;
	}
	
	public String getOppUserAccountUid() {
		return oppUserAccountUid;
	}
	
	public void setOppUserAccountUid(String oppUserAccountUid) {
		this.oppUserAccountUid = oppUserAccountUid;
	}
	
	public String getOppUserRole() {
		return oppUserRole;
	}
	
	public void setOppUserRole(String oppUserRole) {
		this.oppUserRole = oppUserRole;
	}
	
	public String getLastMessageText() {
		return lastMessageText;
	}
	
	public void setLastMessageText(String lastMessageText) {
		this.lastMessageText = lastMessageText;
	}
}
