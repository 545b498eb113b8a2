/*
 * Parses an XML reply with SAX into a UserSwitchOneAccountLoginResponse. The response holds
 * profile, school and department fields, a login result message, an announcement and terminal MAC
 * text, alongside error and redirect fields. startElement records the tag and makes a new response
 * on infobus, characters appends each text chunk to the field for that tag, and endElement clears
 * the tag. Tags not listed, including any pop_message element, are ignored. infobus must open
 * first because characters uses response without a null check.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.UserSwitchOneAccountLoginResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserSwitchOneAccountLoginHandler extends DefaultHandler {
	private UserSwitchOneAccountLoginResponse response = null;
	private String tagName;
	
	/**
	 * Returns the response built from the most recent infobus element, or null if none has been
	 * parsed.
	 */
	public UserSwitchOneAccountLoginResponse getUserSwitchTeacherClassCourseResponse() {
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Tags are compared by localName, which SAX fills only when the parser is namespace aware.
		// Otherwise it is empty and no tag matches.
		tagName = localName;
		if (tagName.equals("infobus")) {
			response = new UserSwitchOneAccountLoginResponse();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (tagName != null) {
			String data = new String(ch, start, length);
			// Appending rather than setting keeps every chunk when the parser splits one element's
			// text across several characters calls.
			if (tagName.equals("error_code")) {
				response.setErrorCode(response.getErrorCode() + data);
			} else if (tagName.equals("error_string")) {
				response.setErrorString(response.getErrorString() + data);
			} else if (tagName.equals("yc_redirect_request_to")) {
				response.setRedirectUrl(response.getRedirectUrl() + data);
			} else if (tagName.equals("user_name")) {
				response.setUserName(response.getUserName() + data);
			} else if (tagName.equals("user_account_uid")) {
				response.setUserAccountUid(response.getUserAccountUid() + data);
			} else if (tagName.equals("photo_icon_url")) {
				response.setUserHeadIconUrl(response.getUserHeadIconUrl() + data);
			} else if (tagName.equals("photo_raw_url")) {
				response.setUserHeadRawUrl(response.getUserHeadRawUrl() + data);
			} else if (tagName.equals("school_id")) {
				response.setSchoolId(response.getSchoolId() + data);
			} else if (tagName.equals("school_name")) {
				response.setSchoolName(response.getSchoolName() + data);
			} else if (tagName.equals("dept_id")) {
				response.setDeptId(response.getDeptId() + data);
			} else if (tagName.equals("dept_name")) {
				response.setDeptName(response.getDeptName() + data);
			} else if (tagName.equals("login_result_msg")) {
				response.setResult(response.getResult() + data);
			} else if (tagName.equals("new_announcement")) {
				response.setAnnouncement(response.getAnnouncement() + data);
			} else if (tagName.equals("new_terminal_mac")) {
				response.setTerminalMac(response.getTerminalMac() + data);
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing the tag sends text after a closing tag, such as indentation, nowhere.
		tagName = null;
	}
}
