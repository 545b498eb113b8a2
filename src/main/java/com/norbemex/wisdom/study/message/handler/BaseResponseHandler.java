package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.BaseResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads only the fields common to every infobus reply (error, redirect, pop
 * message and dialog) into a BaseResponse; all other elements are ignored.
 */
public class BaseResponseHandler extends DefaultHandler {
	private String tagName;
	private BaseResponse response = null;

	public BaseResponse getBaseResponse() {
		return response;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("infobus")) {
			response = new BaseResponse();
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
				// 各段文本依次追加
				response.setPopMsg(response.getPopMsg() + data);
			} else if (tagName.equals("md_show")) {
				if (data.equals("Y")) {
					response.setShowDialog(true);
				}
			} else if (tagName.equals("md_title")) {
				response.setDialogTitle(response.getDialogTitle() + data);
			} else if (tagName.equals("md_message")) {
				response.setDialogMessage(response.getDialogMessage() + data);
			} else if (tagName.equals("md_btn1_text")) {
				response.setButton1Text(response.getButton1Text() + data);
			} else if (tagName.equals("md_btn1_action")) {
				response.setButton1Action(response.getButton1Action() + data);
			} else if (tagName.equals("md_btn1_param")) {
				response.setButton1Parameter(response.getButton1Parameter() + data);
			} else if (tagName.equals("md_btn2_text")) {
				response.setButton2Text(response.getButton2Text() + data);
			} else if (tagName.equals("md_btn2_action")) {
				response.setButton2Action(response.getButton2Action() + data);
			} else if (tagName.equals("md_btn2_param")) {
				response.setButton2Parameter(response.getButton2Parameter() + data);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = null;
	}
}
