/*
 * Parses an XML reply with SAX into a UserInfoGetResponse holding name, account uid, photo URLs,
 * school, department and contact phone, plus error, redirect and pop message text. startElement
 * records the tag, creates the response on infobus and restarts the pop message buffer on any
 * pop_message tag. characters appends each text chunk to the matching response field, and
 * endElement clears the tag so text between elements is skipped. infobus must open before any
 * routed child, since characters writes into response without a null check; getUserInfoGetResponse
 * returns null until then.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.UserInfoGetResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserInfoGetHandler extends DefaultHandler {
	private UserInfoGetResponse response = null;
	private String tagName;
	/**
	 * Holds the text of the current pop_message element only. Because it is reset each time such
	 * an element opens, the response ends with the text of the last one: pop_message1 "Hi"
	 * followed by pop_message2 "Yo" leaves "Yo".
	 */
	private String popMsg = "";
	
	public UserInfoGetResponse getUserInfoGetResponse() {
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		// A second infobus element replaces the response and drops all fields read before it.
		if (tagName.equals("infobus")) {
			response = new UserInfoGetResponse();
		}
		// Uses a prefix test, so pop_message1, pop_message2 and so on each restart the buffer.
		if (tagName.startsWith("pop_message")) {
			popMsg = "";
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (tagName != null) {
			String data = new String(ch, start, length);
			// Each field appends to the value already in the response because SAX can deliver one
			// element's text in several chunks.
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
			} else if (tagName.equals("user_contact_phone")) {
				response.setUserContactPhone(response.getUserContactPhone() + data);
			} else if (tagName.startsWith("pop_message")) {
				// Any tag starting with "pop_message" matches, and its chunks are appended to
				// the text read so far for that element.
				popMsg = popMsg + data;
				// Setting after every chunk keeps the response equal to the buffer, so text from
				// earlier pop_message elements is replaced rather than added to.
				response.setPopMsg(popMsg);
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing the tag stops text that follows a closing tag from being routed to that
		// element's field.
		tagName = null;
	}
}
