/*
 * Parses an infobus XML reply through SAX into a ShakeOverResponse. startElement records the
 * element name, clears the number buffer and creates the response on infobus. characters appends
 * string fields directly and buffers the text of yp_current. endElement parses that buffered text
 * into an integer and clears the name. The getter returns the result after parsing, or null if
 * infobus never appeared.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.ShakeOverResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ShakeOverHandler extends DefaultHandler {

    private String tagName;
    private ShakeOverResponse response = null;
    /**
     * Collects the text of yp_current; it is cleared at each start and end tag so only that
     * element's own text is parsed.
     */
    private final StringBuilder numberText = new StringBuilder();

    public ShakeOverResponse getShakeOverResponse() {
        return response;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        tagName = localName;
        numberText.setLength(0);
        // Field elements must follow infobus, since characters writes to this object without a
        // null check.
        if (tagName.equals("infobus")) {
            response = new ShakeOverResponse();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (tagName != null) {
            String data = new String(ch, start, length);
            if (tagName.equals("error_code")) {
                // String fields append each chunk because the parser may split one text node into
                // several calls.
                response.setErrorCode(response.getErrorCode() + data);
            } else if (tagName.equals("error_string")) {
                response.setErrorString(response.getErrorString() + data);
            } else if (tagName.equals("gift_drop_image")) {
                response.setGiftImageUrl(response.getGiftImageUrl() + data);
            } else if (tagName.equals("bonus_title_text")) {
                response.setBonusTitleText(response.getBonusTitleText() + data);
            } else if (tagName.equals("bonus_content_url")) {
                response.setBonusContentUrl(response.getBonusContentUrl() + data);
            } else if (tagName.equals("bonus_image_url")) {
                response.setBonusImageUrl(response.getBonusImageUrl() + data);
            } else if (tagName.equals("yp_current")) {
                // Numeric text is collected across chunks and parsed, trimmed, when the element ends.
                numberText.append(data);
            } else if (tagName.equals("hint_message_text")) {
                response.setHintMessageText(response.getHintMessageText() + data);
            } else if (tagName.equals("share_content_text")) {
                response.setShareContentText(response.getShareContentText() + data);
            }
            else if(tagName.startsWith("pop_message")){
                response.setPopMsg(response.getPopMsg() + data);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Trimming lets " 15 " parse as 15; an empty or blank element leaves the current value
        // unset.
        String text = numberText.toString().trim();
        numberText.setLength(0);
        if (text.length() > 0 && localName.equals("yp_current")) {
            // Integer.valueOf throws NumberFormatException for non-numeric text, which stops the
            // parse.
            response.setCurrentYP(Integer.valueOf(text));
        }
        tagName = null;
    }

}
