/*
 * Fills a LoginResponse from a SAX-parsed XML reply: user identity, school and department, token,
 * redirect URL and pop-up text. The parser drives startElement, characters and endElement in
 * document order. The current tag name links these calls and selects which response field each
 * text chunk is appended to. A new response is created at each infobus start, and getLoginResponse
 * returns it after parsing, or null if none arrived.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.LoginResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginHandler extends DefaultHandler {

    private String tagName;
    private LoginResponse response;
    /**
     * One buffer is reused for the whole parse; it is emptied at each pop_message start so the
     * text of one such element never runs into the next.
     */
    private final StringBuilder popMsg = new StringBuilder();

    public LoginHandler() {
        response = null;
    }

    public LoginResponse getLoginResponse() {
        return response;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        tagName = localName;
        if (tagName.equals("infobus"))
            response = new LoginResponse();
        // startsWith also matches longer names that begin with pop_message, so all of them feed
        // the same buffer and field.
        if (tagName.startsWith("pop_message"))
            popMsg.setLength(0);
    }

    public void characters(char ch[], int start, int length)
            throws SAXException {
        if (tagName != null) {
            String data = new String(ch, start, length);
            // Each field is built by appending chunks to its current value, since SAX can deliver
            // one element's text in several pieces.
            if (tagName.equals("error_code")) {
                response.setErrorCode((new StringBuilder(String.valueOf(response.getErrorCode()))).append(data).toString());
            } else if (tagName.equals("error_string")) {
                response.setErrorString((new StringBuilder(String.valueOf(response.getErrorString()))).append(data).toString());
            } else if (tagName.equals("yc_redirect_request_to")) {
                response.setRedirectUrl((new StringBuilder(String.valueOf(response.getRedirectUrl()))).append(data).toString());
            } else if (tagName.equals("new_terminal_mac")) {
                response.setNewMacAddress((new StringBuilder(String.valueOf(response.getNewMacAddress()))).append(data).toString());
            } else if (tagName.equals("user_name")) {
                response.setUserName((new StringBuilder(String.valueOf(response.getUserName()))).append(data).toString());
            } else if (tagName.equals("user_account_uid")) {
                response.setUserAccountUid((new StringBuilder(String.valueOf(response.getUserAccountUid()))).append(data).toString());
            } else if (tagName.equals("photo_icon_url")) {
                response.setUserHeadIconUrl((new StringBuilder(String.valueOf(response.getUserHeadIconUrl()))).append(data).toString());
            } else if (tagName.equals("photo_raw_url")) {
                response.setUserHeadRawUrl((new StringBuilder(String.valueOf(response.getUserHeadRawUrl()))).append(data).toString());
            } else if (tagName.equals("school_id")) {
                response.setSchoolId((new StringBuilder(String.valueOf(response.getSchoolId()))).append(data).toString());
            } else if (tagName.equals("school_name")) {
                response.setSchoolName((new StringBuilder(String.valueOf(response.getSchoolName()))).append(data).toString());
            } else if (tagName.equals("dept_id")) {
                response.setDeptId((new StringBuilder(String.valueOf(response.getDeptId()))).append(data).toString());
            } else if (tagName.equals("dept_name")) {
                response.setDeptName((new StringBuilder(String.valueOf(response.getDeptName()))).append(data).toString());
            } else if (tagName.equals("asaf_token")) {
                response.setAsafToken((new StringBuilder(String.valueOf(response.getAsafToken()))).append(data).toString());
            } else if (tagName.startsWith("pop_message")) {
                // append returns the buffer itself, so the field is set to everything read for
                // this element so far.
                response.setPopMsg(popMsg.append(data).toString());
            }
        }
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Clearing the tag stops whitespace after a closing tag from being appended to the element
        // that just closed.
        tagName = null;
    }
}
