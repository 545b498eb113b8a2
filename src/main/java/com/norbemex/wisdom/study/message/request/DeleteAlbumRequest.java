/*
 * Builds an album deletion request: it sends one photoalbum_uid element under the
 * CPhotoAlbumDelete trans code.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class DeleteAlbumRequest extends BaseRequest {
	
	/**
	 * Starts as null. If it is never set, the element contains the text null.
	 */
	private String photoalbumUid;
	
	public DeleteAlbumRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.CPhotoAlbumDelete.toString());
	}
	
	public String getPhotoalbumUid() {
		return photoalbumUid;
	}

	public void setPhotoalbumUid(String photoalbumUid) {
		this.photoalbumUid = photoalbumUid;
	}
	
	public String getExtraXMLString(Context context) {
		String sXML = "";
		sXML += "    <photoalbum_uid>" + photoalbumUid + "</photoalbum_uid>\n";
		return sXML;
	}
}
