/*
 * Fills a TrainExamDownloadPaperResponse from the SAX events of an infobus XML reply. startElement
 * stores the current element name and creates the response on infobus, characters appends text to
 * the matching field, and endElement clears the name. Callers fetch the response with getResponse
 * after the parse.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.TrainExamDownloadPaperResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TrainExamDownloadPaperRequestHandler extends DefaultHandler {

	private String tagName;
	private TrainExamDownloadPaperResponse response = null;

	/**
	 * Returns null if no infobus element was parsed.
	 */
	public TrainExamDownloadPaperResponse getResponse() {
		return response;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		// Field elements must come after this, since characters calls the response without a null
		// check.
		if (tagName.equals("infobus")) {
			response = new TrainExamDownloadPaperResponse();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (tagName != null) {
			String data = new String(ch, start, length);
			if (tagName.equals("error_code")) {
				// Text is appended because a single value may arrive in several chunks.
				response.setErrorCode(response.getErrorCode() + data);
			} else if (tagName.equals("error_string")) {
                response.setErrorString(response.getErrorString() + data);
            }else if (tagName.equals("yc_redirect_request_to")) {
				response.setRedirectUrl(response.getRedirectUrl() + data);
			} else if (tagName.equals("paper_csv_url")) {
				response.setPaperCsvUrl(response.getPaperCsvUrl() + data);
			}else if(tagName.startsWith("pop_message")){
                response.setPopMsg(response.getPopMsg() + data);
            }
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Resetting the name makes whitespace between elements fall outside every branch.
		tagName = null;
	}

}
