/*
 * Parses an XML reply with SAX into a UserInfoSetResponse carrying only error code, error string,
 * redirect target and pop message text. startElement sets the current tag and creates the response
 * on infobus, characters appends text chunks by tag, and endElement clears the tag. Child text
 * arriving before infobus opens would be written to a null response.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.UserInfoSetResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserInfoSetHandler extends DefaultHandler {
	private UserInfoSetResponse response = null;
	private String tagName;
	
	public UserInfoSetResponse getUserInfoSetResponse() {
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("infobus")) {
			response = new UserInfoSetResponse();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (tagName != null) {
			String data = new String(ch, start, length);
			if (tagName.equals("error_code")) {
				response.setErrorCode(response.getErrorCode() + data);
			} else if (tagName.equals("error_string")) {
				response.setErrorString(response.getErrorString() + data);
			} else if (tagName.equals("yc_redirect_request_to")) {
				response.setRedirectUrl(response.getRedirectUrl() + data);
			} else if (tagName.startsWith("pop_message")) {
				// There is no per-element buffer here as in UserInfoGetHandler. Text from several
				// pop_message elements is therefore appended one after another onto the current
				// value instead of restarting.
				response.setPopMsg(response.getPopMsg() + data);
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = null;
	}
}
