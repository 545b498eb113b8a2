/*
 * Builds an album comment request under the CPhotoAlbumCommentCreate trans code. It carries the
 * album uid, the comment type, the comment text and the uid of the user addressed, each as an
 * extra element. Only the comment text is escaped for angle brackets.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class CreateAlbumCommentRequest extends BaseRequest {
	/**
	 * All fields default to empty strings, so unset ones are sent as empty elements.
	 */
	private String photoalbumUid = "";
	private String commentType = "";
	private String commentContext = "";
	private String toUserUid = "";
	
	public CreateAlbumCommentRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.CPhotoAlbumCommentCreate.toString());
	}

	public String getPhotoalbumUid() {
		return photoalbumUid;
	}

	public void setPhotoalbumUid(String photoalbumUid) {
		this.photoalbumUid = photoalbumUid;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public String getCommentContext() {
		return commentContext;
	}

	public void setCommentContext(String commentContext) {
		this.commentContext = commentContext;
	}

	public String getToUserUid() {
		return toUserUid;
	}

	public void setToUserUid(String toUserUid) {
		this.toUserUid = toUserUid;
	}
	
	public String getExtraXMLString(Context context) {
		String sXML = "";
		sXML += "    <photoalbum_uid>" + photoalbumUid + "</photoalbum_uid>\n";
		sXML += "    <comment_type>" + commentType + "</comment_type>\n";
		// Example: "x>y" is written here as "x&gt;y", and it ends up as "x&amp;gt;y" after
		// BaseRequest replaces every '&'.
		sXML += "    <comment_context>" + commentContext.replace("<", "&lt;").replace(">", "&gt;") + "</comment_context>\n";
		// An empty toUserUid is still sent, as an empty to_user_uid element.
		sXML += "    <to_user_uid>" + toUserUid + "</to_user_uid>\n";
		return sXML;
	}
}
