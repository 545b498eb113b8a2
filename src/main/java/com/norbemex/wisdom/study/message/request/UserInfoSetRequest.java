package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

/**
 * Sets user info: password, contact phone or head photo (file name plus the receipt of its
 * upload). Only the fields that were set (non-empty) are written.
 */
public class UserInfoSetRequest extends BaseRequest {
	private String userPassword = "";
	private String userContactPhone = "";
	private String photoFileName = "";
	private String uploadReceipt = "";

	public UserInfoSetRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.UserInfoSet.toString());
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public void setUserContactPhone(String userContactPhone) {
		this.userContactPhone = userContactPhone;
	}

	public void setPhotoFileName(String photoFileName) {
		this.photoFileName = photoFileName;
	}

	public void setUploadReceipt(String uploadReceipt) {
		this.uploadReceipt = uploadReceipt;
	}

	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";
		// Only angle brackets are escaped here; BaseRequest escapes '&' for the whole document.
		if (!userPassword.equals("")) {
			sXML += "    <user_password>" + userPassword.replace("<", "&lt;").replace(">", "&gt;") + "</user_password>\n";
		}
		if (!userContactPhone.equals("")) {
			sXML += "    <user_contact_phone>" + userContactPhone.replace("<", "&lt;").replace(">", "&gt;") + "</user_contact_phone>\n";
		}
		if (!photoFileName.equals("")) {
			sXML += "    <photo_file_name>" + photoFileName.replace("<", "&lt;").replace(">", "&gt;") + "</photo_file_name>\n";
		}
		if (!uploadReceipt.equals("")) {
			sXML += "    <upload_receipt>" + uploadReceipt.replace("<", "&lt;").replace(">", "&gt;") + "</upload_receipt>\n";
		}
		return sXML;
	}
}
