/*
 * Parses an XML reply with SAX into a UserAccountInfoGetResponse. startElement records the current
 * tag and creates the response when an infobus element opens. characters routes each text chunk
 * into the response by tag. endElement converts buffered numeric text to int and clears the tag.
 * infobus has to open before any routed child, because characters writes into response without a
 * null check, and getUserAccountInfoGetResponse returns null until then.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.UserAccountInfoGetResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserAccountInfoGetHandler extends DefaultHandler {
	private UserAccountInfoGetResponse response = null;
	private String tagName;
	/**
	 * Buffers the text of current_yp and current_yp_ex_01 across characters calls, because a
	 * parser may split one element's text into several chunks; chunks "1" and "23 " collect to
	 * "123 ".
	 */
	private StringBuilder numText = new StringBuilder();
	
	public UserAccountInfoGetResponse getUserAccountInfoGetResponse() {
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		// Clearing here means a child element opening inside a numeric tag discards the digits
		// read so far.
		numText.setLength(0);
		// A second infobus element replaces the response, discarding everything read before it.
		if (tagName.equals("infobus")) {
			response = new UserAccountInfoGetResponse();
		}
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// tagName is null between an end tag and the next start tag, so whitespace such as
		// indentation there is ignored.
		if (tagName != null) {
			String data = new String(ch, start, length);
			if (tagName.equals("error_code")) {
				response.setErrorCode(response.getErrorCode() + data);
			} else if (tagName.equals("error_string")) {
				response.setErrorString(response.getErrorString() + data);
			} else if (tagName.equals("current_yp")) {
				// Numeric text is collected here and parsed once the element ends.
				numText.append(data);
			} else if (tagName.equals("current_valid_yp")) {
				// Appended as text, unlike the two numeric tags around it, which are buffered and
				// parsed.
				response.setCurrentValidYP(response.getCurrentValidYP() + data);
			} else if (tagName.equals("current_yp_ex_01")) {
				numText.append(data);
			} else if (tagName.startsWith("pop_message")) {
				response.setPopMsg(response.getPopMsg() + data);
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Trimming lets "123 " parse as 123. An empty element leaves the field unset. Text that is
		// not a whole int, such as "12a", makes Integer.valueOf throw NumberFormatException.
		String num = numText.toString().trim();
		if (!num.isEmpty()) {
			if (localName.equals("current_yp")) {
				response.setCurrentYP(Integer.valueOf(num));
			} else if (localName.equals("current_yp_ex_01")) {
				response.setCurrentFlow(Integer.valueOf(num));
			}
		}
		// Reset on every end tag so digits read for one element never carry into the next.
		numText.setLength(0);
		tagName = null;
	}
}
