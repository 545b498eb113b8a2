/*
 * Parses an infobus XML reply through SAX into a TemplateDataCsvResponse that can hold several
 * template_data_csv entries. startElement records the element name, opens a fresh buffer for each
 * template_data_csv element and creates the response on infobus. characters appends text to single
 * fields or to that buffer. endElement adds the buffered text as one list entry.
 * WeiKeRSubjecResponse returns the response after parsing.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.TemplateDataCsvResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TemplateDataMoreCsvHandler extends DefaultHandler {

	private String tagName;
	/**
	 * Buffer for the template_data_csv element being read; it is null outside such an element.
	 */
	private StringBuilder templateDataCsv = null;
	private TemplateDataCsvResponse response = null;
	
	public TemplateDataCsvResponse WeiKeRSubjecResponse(){
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName,String qName,
	Attributes attributes) throws SAXException {
		tagName = localName;
		// A new buffer per element keeps each occurrence as a separate entry.
		if(tagName.equals("template_data_csv")){
			templateDataCsv = new StringBuilder();
		}
		if(tagName.equals("infobus")){
			response = new TemplateDataCsvResponse();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(tagName != null){
			String data = new String(ch, start, length);
			if(tagName.equals("error_code")){
				response.setErrorCode(response.getErrorCode() + data);
			}else if(tagName.equals("error_string")){
                response.setErrorString(response.getErrorString() + data);
            }else if(tagName.equals("general_csv")){
				response.setGeneralCsv(response.getGeneralCsv() + data);
			}else if(tagName.equals("template_attr_csv")){
				response.setTemplateAttrCsv(response.getTemplateAttrCsv() + data);
			}else if(tagName.contains("template_data_csv")){
				if(tagName.equals("template_data_csv")){
					// Chunks are collected and added as one entry when the element ends.
					templateDataCsv.append(data);
				}else if(tagName.equals("template_data_csv2")){
					response.setTemplateDataCsv2(response.getTemplateDataCsv2() + data);
				}else if(tagName.equals("template_data_csv1")){
					response.setTemplateDataCsv1(response.getTemplateDataCsv1() + data);
				}
			} 
            else if(tagName.startsWith("pop_message")){
                // Chunks are appended, so text split by the parser is kept whole.
                response.setPopMsg(response.getPopMsg() + data);
            }
		}
	}
	
	@Override
	public void endElement(String uri, String localName,String qName) throws SAXException {
		// The null check skips an end tag with no matching start; an element with no text adds no
		// entry.
		if("template_data_csv".equals(localName) && templateDataCsv != null){
			if(templateDataCsv.length() > 0){
				response.addTemplateDataCsv(templateDataCsv.toString());
			}
			// Clearing the buffer here makes stray text after the element impossible to append to
			// this entry.
			templateDataCsv = null;
		}
		tagName = null;
	}
	
}
