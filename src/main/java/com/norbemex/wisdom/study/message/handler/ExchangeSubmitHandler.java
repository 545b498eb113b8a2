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
	private StringBuilder numText = new StringBuilder();

	public ExchangeSubmitResponse getExchangeSubmitResponse() {
		return response;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		numText.setLength(0);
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
				response.setPopMsg(response.getPopMsg() + data);
			} else if (tagName.equals("yp_current")) {
				// 数值文本先收集，元素结束时再解析
				numText.append(data);
			} else if (tagName.equals("yp_increase")) {
				numText.append(data);
			} else if (tagName.equals("succ_tip")) {
				response.setExchangeSuccTip(response.getExchangeSuccTip() + data);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String num = numText.toString().trim();
		if (!num.isEmpty()) {
			if (localName.equals("yp_current")) {
				response.setCurrentYP(Integer.valueOf(num));
			} else if (localName.equals("yp_increase")) {
				response.setIncreaseYP(Integer.valueOf(num));
			}
		}
		numText.setLength(0);
		tagName = null;
	}
}
