package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.ExchangeSubmitResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds an ExchangeSubmitResponse (YP balance after an exchange) from an
 * infobus reply.
 */
public class ExchangeSubmitHandler extends DefaultHandler {
	private String tagName;
	private ExchangeSubmitResponse response = null;

	public ExchangeSubmitResponse getExchangeSubmitResponse() {
		return response;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("infobus")) {
			response = new ExchangeSubmitResponse();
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
				response.setPopMsg(data);
			} else if (tagName.equals("yp_current")) {
				// 数值须为一段完整的文本
				response.setCurrentYP(Integer.valueOf(data));
			} else if (tagName.equals("yp_increase")) {
				response.setIncreaseYP(Integer.valueOf(data));
			} else if (tagName.equals("succ_tip")) {
				response.setExchangeSuccTip(response.getExchangeSuccTip() + data);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = null;
	}
}
