/*
 * Adds two identifiers, a chat log detail uid and a session uid, to the BaseResponse fields; both
 * start as empty strings.
 */
package com.norbemex.wisdom.study.message.response;

public class ChatNewPieceResponse extends BaseResponse {
	private String chatLogDetailUid="";
	private String sessionUid="";

	public String getChatLogDetailUid() {
		return chatLogDetailUid;
	}
	public void setChatLogDetailUid(String chatLogDetailUid) {
		this.chatLogDetailUid = chatLogDetailUid;
	}
	public String getSessionUid() {
		return sessionUid;
	}
	public void setSessionUid(String sessionUid) {
		this.sessionUid = sessionUid;
	}
}
