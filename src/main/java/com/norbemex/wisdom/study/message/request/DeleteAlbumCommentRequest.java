/*
 * Builds an album comment deletion request: it sends the comment uid and its album uid under the
 * CPhotoAlbumCommentDelete trans code.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class DeleteAlbumCommentRequest extends BaseRequest {

	/**
	 * Unlike most requests, these fields start as null. String concatenation writes an unset field
	 * as the text null, so both setters must be called before serializing.
	 */
	private String photoalbumUid;
	private String commentUid;
	
	public DeleteAlbumCommentRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.CPhotoAlbumCommentDelete.toString());
	}
	
	public String getPhotoalbumUid() {
		return photoalbumUid;
	}
	public void setPhotoalbumUid(String photoalbumUid) {
		this.photoalbumUid = photoalbumUid;
	}
	public String getCommentUid() {
		return commentUid;
	}
	public void setCommentUid(String commentUid) {
		this.commentUid = commentUid;
	}
	
	public String getExtraXMLString(Context context) {
		String sXML = "";
		// comment_uid is written before photoalbum_uid.
		sXML += "    <comment_uid>" + commentUid + "</comment_uid>\n";
		sXML += "    <photoalbum_uid>" + photoalbumUid + "</photoalbum_uid>\n";
		return sXML;
	}
}
