/*
 * Builds a TxtWabookAppendFillinResponse from an infobus XML reply parsed with SAX. The element
 * name saved by startElement decides which field characters appends to, and endElement clears that
 * name. The response is created when infobus opens and is read with getResponse afterwards.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.TxtWabookAppendFillinResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TxtWabookAppendFillinHandler extends DefaultHandler {

	private String tagName;
	private TxtWabookAppendFillinResponse response = null;

	/**
	 * Null until infobus has started; a second infobus would replace the first response.
	 */
	public TxtWabookAppendFillinResponse getResponse() {
		return response;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("infobus")) {
			// characters writes here without checking for null, so infobus must be the first
			// element.
			response = new TxtWabookAppendFillinResponse();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (tagName != null) {
			String data = new String(ch, start, length);
			if (tagName.equals("error_code")) {
				// Appending keeps a value whole when the parser splits it across calls.
				response.setErrorCode(response.getErrorCode() + data);
			} else if (tagName.equals("error_string")) {
                response.setErrorString(response.getErrorString() + data);
            } else if (tagName.equals("yc_redirect_request_to")) {
				response.setRedirectUrl(response.getRedirectUrl() + data);
			} else if (tagName.equals("wabook_uid")) {
				response.setWabookUid(response.getWabookUid() + data);
			} else if (tagName.equals("popup_message")) {
				response.setPopMessage(response.getPopMessage() + data);
			}else if(tagName.startsWith("pop_message")){
                response.setPopMsg(response.getPopMsg() + data);
            }
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// With no current name, later text such as indentation is discarded.
		tagName = null;
	}

}
