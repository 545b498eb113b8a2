/*
 * Reads an infobus XML reply through SAX into a ServiceUrlResponse holding error details and a
 * service URL. The element name set in startElement selects where characters appends text, and
 * endElement clears it.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.ServiceUrlResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ServiceUrlHandler extends DefaultHandler {
	private String tagName;
	private ServiceUrlResponse response = null;
	
	/**
	 * Null until an infobus element has started.
	 */
	public ServiceUrlResponse getServiceUrlResponse(){
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName,String qName,
	Attributes attributes) throws SAXException {
		tagName = localName;
		if(tagName.equals("infobus")){
			response = new ServiceUrlResponse();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	throws SAXException {
		if(tagName != null){
			String data = new String(ch, start, length);
			// Text is appended chunk by chunk, since one value may arrive in several calls.
			if(tagName.equals("error_code")){
				response.setErrorCode(response.getErrorCode() + data);
			}else if(tagName.equals("error_string")){
                response.setErrorString(response.getErrorString() + data);
            }
			// This test stands apart from the chain above, but a name cannot match both, so each
			// chunk still reaches at most one field.
			if(tagName.equals("dns.url")){
				response.setServiceUrl(response.getServiceUrl() + data);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName,String qName) throws SAXException {
		// Clearing the name stops whitespace between elements from being appended.
		tagName = null;
	}
}
