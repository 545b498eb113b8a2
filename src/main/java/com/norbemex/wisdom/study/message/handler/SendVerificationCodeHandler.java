/*
 * Fills a SendVerificationCodeResponse from SAX events of an infobus XML reply. startElement
 * remembers the element name and creates the response on infobus, characters appends text chunks
 * to the matching error or dialog field, and endElement clears the name. The response is read
 * through the getter once parsing is done.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.SendVerificationCodeResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SendVerificationCodeHandler extends DefaultHandler {

	/**
	 * Current element name; reset to null on every end tag so text between elements is skipped.
	 */
	private String tagName;
	private SendVerificationCodeResponse response = null;
	
	/**
	 * Null until infobus has been seen.
	 */
	public SendVerificationCodeResponse getSendVerificationCodeResponse(){
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName,String qName,
	Attributes attributes) throws SAXException {
		tagName = localName;
		// The response must exist before any field element, because characters writes to it
		// without a null check.
		if(tagName.equals("infobus")){
			response = new SendVerificationCodeResponse();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(tagName != null){
			String data = new String(ch, start, length);
			if(tagName.equals("error_code")){
				// Chunks are appended because the parser may split one text node across several
				// calls.
				response.setErrorCode(response.getErrorCode() + data);
			}else if(tagName.equals("error_string")){
                response.setErrorString(response.getErrorString() + data);
            }else if(tagName.equals("md_show")){
				// Only a chunk equal to Y sets the dialog flag; any other text leaves it
				// unchanged.
				if(data.equals("Y")){
					response.setShowDialog(true);
				}
			}else if(tagName.equals("md_title")){
				response.setDialogTitle(response.getDialogTitle() + data);
			}else if(tagName.equals("md_message")){
				response.setDialogMessage(response.getDialogMessage() + data);
			}else if(tagName.equals("md_btn1_text")){
				response.setButton1Text(response.getButton1Text() + data);
			}else if(tagName.equals("md_btn1_action")){
				response.setButton1Action(response.getButton1Action() + data);
			}else if(tagName.equals("md_btn1_param")){
				response.setButton1Parameter(response.getButton1Parameter() + data);
			}else if(tagName.equals("md_btn2_text")){
				response.setButton2Text(response.getButton2Text() + data);
			}else if(tagName.equals("md_btn2_action")){
				response.setButton2Action(response.getButton2Action() + data);
			}else if(tagName.equals("md_btn2_param")){
				response.setButton2Parameter(response.getButton2Parameter() + data);
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName,String qName) throws SAXException {
		// Clearing the name means text after a closing tag, including a parent's trailing text, is
		// never assigned to a field.
		tagName = null;
	}
	
}
