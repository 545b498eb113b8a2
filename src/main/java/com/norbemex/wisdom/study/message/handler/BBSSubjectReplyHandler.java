package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.info.BBSSubjectReplyInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a BBSSubjectReplyInfo (error and YP values after a reply) from an
 * infobus reply.
 */
public class BBSSubjectReplyHandler extends DefaultHandler {
	private String tagName;
	private BBSSubjectReplyInfo info = null;

	public BBSSubjectReplyInfo getBBSSubjectReplyInfo() {
		return info;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("infobus")) {
			info = new BBSSubjectReplyInfo();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (tagName != null) {
			String data = new String(ch, start, length);
			if (tagName.equals("error_code")) {
				info.setErrorCode(info.getErrorCode() + data);
			} else if (tagName.equals("error_string")) {
				info.setErrorString(info.getErrorString() + data);
			} else if (tagName.equals("yp_current")) {
				// 数值须为一段完整的文本
				info.setCurrentYP(Integer.valueOf(data));
			} else if (tagName.equals("yp_increase")) {
				info.setIncreaseYP(Integer.valueOf(data));
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = null;
	}
}
