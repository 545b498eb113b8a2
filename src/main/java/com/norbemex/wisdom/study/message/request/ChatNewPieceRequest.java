/*
 * Builds a chat message request with the trans code chat_new_piece. It writes the target, the
 * group, teacher and student uids, the message content and the optional media fields as extra
 * elements inside the BaseRequest envelope. Only the message text is escaped for angle brackets
 * here.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

public class ChatNewPieceRequest extends BaseRequest {
	/**
	 * Every field except voiceDuration starts as an empty string, so unset values become empty
	 * elements rather than the text null.
	 */
	private String targetType = "";
	private String groupUid = "";
	private String stuUid = "";
	private String teacherUid = "";
	private String messageType = "";
	private String messageText = "";
	private String mediaUploadReceipt = "";
	private String mediaFileName = "";
	/**
	 * Starts at 0.0 rather than empty, so a message without voice still sends a numeric
	 * voice_duration.
	 */
	private String voiceDuration = "0.0";
	
	public ChatNewPieceRequest() {
		// Uses a literal trans code where the other requests take theirs from
		// NorbemexEnumUtil.TransCode.
		setTransCode("chat_new_piece");
	}
	
	public String getTargetType() {
		return targetType;
	}
	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}
	public String getGroupUid() {
		return groupUid;
	}
	public void setGroupUid(String groupUid) {
		this.groupUid = groupUid;
	}
	public String getStuUid() {
		return stuUid;
	}
	public void setStuUid(String stuUid) {
		this.stuUid = stuUid;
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
	public String getMediaUploadReceipt() {
		return mediaUploadReceipt;
	}
	public void setMediaUploadReceipt(String mediaUploadReceipt) {
		this.mediaUploadReceipt = mediaUploadReceipt;
	}
	public String getMediaFileName() {
		return mediaFileName;
	}
	public void setMediaFileName(String mediaFileName) {
		this.mediaFileName = mediaFileName;
	}
	public String getVoiceDuration() {
		return voiceDuration;
	}
	public void setVoiceDuration(String voiceDuration) {
		this.voiceDuration = voiceDuration;
	}
	
	public String getTeacherUid() {
		return teacherUid;
	}

	public void setTeacherUid(String teacherUid) {
		this.teacherUid = teacherUid;
	}

	/**
	 * Elements come out in a fixed order: target_type, group_uid, teacher_uid, stu_uid,
	 * message_type, message_text, then the three media fields. Values other than messageText are
	 * inserted as they are, so they must not contain '<' or '>'.
	 */
	public String getExtraXMLString(Context context) {
		String sXML = "";
		sXML += "    <target_type>" + targetType + "</target_type>\n";
		sXML += "    <group_uid>" + groupUid + "</group_uid>\n";
		sXML += "    <teacher_uid>" + teacherUid + "</teacher_uid>\n";
		sXML += "    <stu_uid>" + stuUid + "</stu_uid>\n";
		sXML += "    <message_type>" + messageType + "</message_type>\n";
		// Only the free text is escaped for '<' and '>'. The '&' is escaped later by BaseRequest,
		// so "a<b" is sent as "a&lt;b".
		sXML += "    <message_text>" + messageText.replace("<", "&lt;").replace(">", "&gt;") + "</message_text>\n";
		sXML += "    <media_upload_receipt>" + mediaUploadReceipt + "</media_upload_receipt>\n";
		sXML += "    <media_file_name>" + mediaFileName + "</media_file_name>\n";
		sXML += "    <voice_duration>" + voiceDuration + "</voice_duration>\n";
		return sXML;
	}
}
