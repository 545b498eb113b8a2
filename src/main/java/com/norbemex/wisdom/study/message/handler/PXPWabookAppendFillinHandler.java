/*
 * Turns a SAX-parsed reply into a PXPWabookAppendFillinResponse with error details, the redirect
 * URL, the wabook uid and two pop-up texts. The current tag from startElement routes each
 * characters chunk to one field, where it is appended to what is already there. endElement resets
 * the tag. getResponse is null until an infobus element starts.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.PXPWabookAppendFillinResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PXPWabookAppendFillinHandler extends DefaultHandler {

    private String tagName;
    private PXPWabookAppendFillinResponse response;

    public PXPWabookAppendFillinHandler() {
        response = null;
    }

    public PXPWabookAppendFillinResponse getResponse() {
        return response;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        tagName = localName;
        if (tagName.equals("infobus"))
            response = new PXPWabookAppendFillinResponse();
    }

    public void characters(char ch[], int start, int length)
            throws SAXException {
        if (tagName != null) {
            String data = new String(ch, start, length);
            if (tagName.equals("error_code")) {
                response.setErrorCode((new StringBuilder(String.valueOf(response.getErrorCode()))).append(data).toString());
            } else if (tagName.equals("error_string")) {
                response.setErrorString((new StringBuilder(String.valueOf(response.getErrorString()))).append(data).toString());
            } else if (tagName.equals("yc_redirect_request_to")) {
                response.setRedirectUrl((new StringBuilder(String.valueOf(response.getRedirectUrl()))).append(data).toString());
            } else if (tagName.equals("wabook_uid")) {
                response.setWabookUid((new StringBuilder(String.valueOf(response.getWabookUid()))).append(data).toString());
            } else if (tagName.equals("popup_message")) {
                // popup_message and names starting with pop_message go to two separate fields;
                // popup_message does not start with pop_message, so the order of these two tests
                // does not change the result.
                response.setPopMessage((new StringBuilder(String.valueOf(response.getPopMessage()))).append(data).toString());
            } else if (tagName.startsWith("pop_message")) {
                // There is no reset between elements, so several pop_message-prefixed elements are
                // joined into one string.
                response.setPopMsg((new StringBuilder(String.valueOf(response.getPopMsg()))).append(data).toString());
            }
        }
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        tagName = null;
    }
}
