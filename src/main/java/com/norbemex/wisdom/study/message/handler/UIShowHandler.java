/*
 * Parses an infobus XML reply through SAX into a UIShowResponse with CSV fields and a list of
 * template data entries. startElement records the element name and creates the response, and
 * characters appends text either to single fields or to a shared template buffer. endElement moves
 * any buffered template text into the response's list and clears the name.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.UIShowResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UIShowHandler extends DefaultHandler {
	private String tagName;
	private UIShowResponse response = null;
	/**
	 * Buffer for template data text; it is created lazily by the first chunk and emptied at the
	 * next end tag.
	 */
	private StringBuilder templateDataCsv = null;

	public UIShowResponse getUIShowResponse() {
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		// Field elements must follow infobus, as every branch below writes to the response.
		if (tagName.equals("infobus")) {
			response = new UIShowResponse();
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
            } else if (tagName.equals("general_csv")) {
				response.setGeneralCsv(response.getGeneralCsv() + data);
			} else if (tagName.equals("template_attr_csv")) {
				response.setTemplateAttrCsv(response.getTemplateAttrCsv() + data);
			} else if (tagName.startsWith("template_data_csv")) {
				if (templateDataCsv == null) {
					templateDataCsv = new StringBuilder();
				}
				templateDataCsv.append(data);
			}else if(tagName.startsWith("pop_message")){
                response.setPopMsg(response.getPopMsg() + data);
            }
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// This runs at every end tag, so the buffered text is added as an entry as soon as the
		// element holding it closes; elements with no text add nothing.
		if (templateDataCsv != null) {
			response.addTemplateDataCsv(templateDataCsv.toString());
			templateDataCsv = null;
		}
		tagName = null;
	}

}
