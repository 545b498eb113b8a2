/*
 * Builds an album creation request under the CPhotoAlbumCreate trans code. It sends a description
 * plus a list of uploaded images, each given by the file name and upload receipt of an
 * UploadResultResponse. Callers add images with addUploadResultResponse before serializing, and
 * the images keep the order in which they were added.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.message.response.UploadResultResponse;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

import java.util.ArrayList;

public class CreateAlbumRequest extends BaseRequest {
	private String photoalbumDesc = "";
	private String command = "";
	/**
	 * Starts empty and is only appended to. With no images, an empty image_list element is still
	 * sent.
	 */
	private ArrayList<UploadResultResponse> uploadResultResponseList = new ArrayList<UploadResultResponse>();
	
	public CreateAlbumRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.CPhotoAlbumCreate.toString());
	}
	
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public String getPhotoalbumDesc() {
		return photoalbumDesc;
	}
	/**
	 * The entry must not be null, since getExtraXMLString calls getFileName and getUploadReceipt
	 * on each one.
	 */
	public void addUploadResultResponse(UploadResultResponse uploadResultResponse) {
		this.uploadResultResponseList.add(uploadResultResponse);
	}
	/**
	 * Returns the same field as getPhotoalbumDesc.
	 */
	public String getPhotoalbumesc() {
		return photoalbumDesc;
	}
	public void setPhotoalbumDesc(String photoalbumDesc) {
		this.photoalbumDesc = photoalbumDesc;
	}
	
	public String getExtraXMLString(Context context) {
		String sXML = "";
		sXML += "    <photoalbum_desc>" + photoalbumDesc.replace("<", "&lt;").replace(">", "&gt;") + "</photoalbum_desc>\n";
		sXML += "    <image_list>\n";
		for (int i = 0; i < uploadResultResponseList.size(); i++) {
			// Image entries carry no line breaks, so all images land on one line inside
			// image_list, with their leading spaces kept as text.
			sXML += "        <image>";
			sXML += "            <upload_image_file>" + uploadResultResponseList.get(i).getFileName() + "</upload_image_file>";
			sXML += "            <upload_receipt>" + uploadResultResponseList.get(i).getUploadReceipt() + "</upload_receipt>";
			sXML += "        </image>";
		}
		sXML += "    </image_list>\n";
		return sXML;
	}
}
