/*
 * Turns an infobus XML reply, parsed by SAX, into a TxtWabookRemoveResponse with error details, a
 * redirect target and a popup text. startElement records the element name and creates the
 * response, characters appends text by that name, and endElement clears it.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.TxtWabookRemoveResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TxtWabookRemoveHandler extends DefaultHandler {

	private String tagName;
	private TxtWabookRemoveResponse response = null;
	
	/**
	 * Returns null unless an infobus element was parsed.
	 */
	public TxtWabookRemoveResponse getResponse(){
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName,String qName,
	Attributes attributes) throws SAXException {
		tagName = localName;
		// Each field setter below needs this object, so infobus must open before any field
		// element.
		if(tagName.equals("infobus")){
			response = new TxtWabookRemoveResponse();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(tagName != null){
			String data = new String(ch, start, length);
			if(tagName.equals("error_code")){
				// Chunks are appended since one text node can arrive in several calls.
				response.setErrorCode(response.getErrorCode() + data);
			}else if(tagName.equals("error_string")){
                response.setErrorString(response.getErrorString() + data);
            }else if(tagName.equals("yc_redirect_request_to")){
				response.setRedirectUrl(response.getRedirectUrl() + data);
			}else if(tagName.startsWith("pop_message")){
                response.setPopMsg(response.getPopMsg() + data);
            }
		}
	}
	
	@Override
	public void endElement(String uri, String localName,String qName) throws SAXException {
		// Resetting the name keeps whitespace between tags out of the fields.
		tagName = null;
	}
	
}
