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
	private StringBuilder numText = new StringBuilder();

	public BBSSubjectReplyInfo getBBSSubjectReplyInfo() {
		return info;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		numText.setLength(0);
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
				// 数值文本先收集，元素结束时再解析
				numText.append(data);
			} else if (tagName.equals("yp_increase")) {
				numText.append(data);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String num = numText.toString().trim();
		if (!num.isEmpty()) {
			if (localName.equals("yp_current")) {
				info.setCurrentYP(Integer.valueOf(num));
			} else if (localName.equals("yp_increase")) {
				info.setIncreaseYP(Integer.valueOf(num));
			}
		}
		numText.setLength(0);
		tagName = null;
	}
}
