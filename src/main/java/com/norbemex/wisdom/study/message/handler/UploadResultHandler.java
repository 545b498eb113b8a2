/*
 * Fills an UploadResultResponse from SAX events of an infobus XML reply. startElement records the
 * current element name and creates the response on infobus, characters stores text into the
 * matching field, and endElement clears the name. The getter returns the filled response after
 * parsing, or null if infobus never appeared.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.UploadResultResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UploadResultHandler extends DefaultHandler {

    private String tagName;
    private UploadResultResponse response = null;

    /**
     * Returns null until an infobus element has been seen.
     */
    public UploadResultResponse getUploadResultResponse() {
        return response;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        tagName = localName;
        // characters uses the response without a null check, so infobus must open first.
        if (tagName.equals("infobus")) {
            response = new UploadResultResponse();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (tagName != null) {
            String data = new String(ch, start, length);
            if (tagName.equals("error_code")) {
                // Text is appended chunk by chunk because the parser may split one value.
                response.setErrorCode(response.getErrorCode() + data);
            } else if (tagName.equals("error_string")) {
                response.setErrorString(response.getErrorString() + data);
            } else if (tagName.equals("yc_redirect_request_to")) {
                response.setRedirectUrl(response.getRedirectUrl() + data);
            } else if (tagName.equals("receipt.receipt")) {
                // This field is replaced rather than appended, so when the parser splits the text
                // across calls only the last chunk remains.
                response.setUploadReceipt(data);
            }else if(tagName.startsWith("pop_message")){
                response.setPopMsg(response.getPopMsg() + data);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Clearing the name means whitespace between tags is ignored.
        tagName = null;
    }

}
