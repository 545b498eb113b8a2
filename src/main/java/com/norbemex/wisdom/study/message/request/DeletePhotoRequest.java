/*
 * Builds a picture deletion request: it names a picture by its album uid and picture uid under the
 * CPhotoPictureDelete trans code.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class DeletePhotoRequest extends BaseRequest {
	
	/**
	 * All three fields start as null, and an unset uid is serialized as the text null.
	 */
	private String photoalbumUid;
	private String pictureUid;
	private String command;
	
	public DeletePhotoRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.CPhotoPictureDelete.toString());
	}
	
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public String getPictureUid() {
		return pictureUid;
	}
	public void setPictureUid(String pictureUid) {
		this.pictureUid = pictureUid;
	}
	public String getPhotoalbumUid() {
		return photoalbumUid;
	}
	public void setPhotoalbumUid(String photoalbumUid) {
		this.photoalbumUid = photoalbumUid;
	}
	
	/**
	 * Only photoalbum_uid and picture_uid are sent; the command value does not appear in the XML.
	 */
	public String getExtraXMLString(Context context) {
		String sXML = "";
		sXML += "    <photoalbum_uid>" + photoalbumUid + "</photoalbum_uid>\n";
		sXML += "    <picture_uid>" + pictureUid + "</picture_uid>\n";
		return sXML;
	}
}
