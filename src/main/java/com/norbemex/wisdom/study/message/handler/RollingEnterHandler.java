/*
 * Builds a RollingEnterResponse from a SAX-parsed reply: error details, an optional dialog with
 * two buttons, image and rule URLs, display text and three integer counters. String fields are
 * filled in characters by appending each chunk to the current value. The three numeric fields
 * instead gather text in a shared buffer that endElement trims and parses. startElement sets the
 * current tag, empties that buffer and creates the response at infobus. getRollingEnterResponse
 * returns the result after parsing.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.RollingEnterResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RollingEnterHandler extends DefaultHandler {

    private String tagName;
    private RollingEnterResponse response;
    /**
     * Text of the numeric element being read, shared by yp_current, no_pay_rolling_times_left and
     * consume_yp_every_rolling. Sharing works because the buffer is emptied at every start and end
     * tag, so it only ever holds one element's text.
     */
    private final StringBuilder numberText = new StringBuilder();

    public RollingEnterHandler() {
        response = null;
    }

    public RollingEnterResponse getRollingEnterResponse() {
        return response;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        tagName = localName;
        // Emptied at every start tag, not only the numeric ones, so any text collected before a
        // nested start tag is discarded.
        numberText.setLength(0);
        if (tagName.equals("infobus"))
            response = new RollingEnterResponse();
    }

    public void characters(char ch[], int start, int length)
            throws SAXException {
        if (tagName != null) {
            String data = new String(ch, start, length);
            if (tagName.equals("error_code")) {
                response.setErrorCode((new StringBuilder(String.valueOf(response.getErrorCode()))).append(data).toString());
            } else if (tagName.equals("error_string")) {
                response.setErrorString((new StringBuilder(String.valueOf(response.getErrorString()))).append(data).toString());
            } else if (tagName.equals("md_show")) {
                // Only the exact chunk Y sets the dialog flag; other text leaves it unchanged, and
                // nothing sets it back to false.
                if (data.equals("Y")) {
                    response.setShowDialog(true);
                }
            } else if (tagName.equals("md_title")) {
                response.setDialogTitle((new StringBuilder(String.valueOf(response.getDialogTitle()))).append(data).toString());
            } else if (tagName.equals("md_message")) {
                response.setDialogMessage((new StringBuilder(String.valueOf(response.getDialogMessage()))).append(data).toString());
            } else if (tagName.equals("md_btn1_text")) {
                response.setButton1Text((new StringBuilder(String.valueOf(response.getButton1Text()))).append(data).toString());
            } else if (tagName.equals("md_btn1_action")) {
                response.setButton1Action((new StringBuilder(String.valueOf(response.getButton1Action()))).append(data).toString());
            } else if (tagName.equals("md_btn1_param")) {
                response.setButton1Parameter((new StringBuilder(String.valueOf(response.getButton1Parameter()))).append(data).toString());
            } else if (tagName.equals("md_btn2_text")) {
                response.setButton2Text((new StringBuilder(String.valueOf(response.getButton2Text()))).append(data).toString());
            } else if (tagName.equals("md_btn2_action")) {
                response.setButton2Action((new StringBuilder(String.valueOf(response.getButton2Action()))).append(data).toString());
            } else if (tagName.equals("md_btn2_param")) {
                response.setButton2Parameter((new StringBuilder(String.valueOf(response.getButton2Parameter()))).append(data).toString());
            } else if (tagName.equals("rolling_plate_image_url")) {
                response.setRotaryTableUrl((new StringBuilder(String.valueOf(response.getRotaryTableUrl()))).append(data).toString());
            } else if (tagName.equals("rolling_bk_image_url")) {
                response.setBackgroundUrl((new StringBuilder(String.valueOf(response.getBackgroundUrl()))).append(data).toString());
            } else if (tagName.equals("yp_current")) {
                // Numeric text is collected across chunks and parsed, trimmed, when the element ends.
                numberText.append(data);
            } else if (tagName.equals("no_pay_rolling_times_left")) {
                numberText.append(data);
            } else if (tagName.equals("consume_yp_every_rolling")) {
                numberText.append(data);
            } else if (tagName.equals("rolling_rule_page")) {
                response.setRollRuleUrl((new StringBuilder(String.valueOf(response.getRollRuleUrl()))).append(data).toString());
            } else if (tagName.equals("showing_text")) {
                response.setShowingText((new StringBuilder(String.valueOf(response.getShowingText()))).append(data).toString());
            }
        }
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Trimming drops surrounding whitespace, e.g. chunks " 1" and "5" followed by a newline
        // become 15.
        String text = numberText.toString().trim();
        numberText.setLength(0);
        // Empty or whitespace-only text leaves the counter unset instead of reaching
        // Integer.valueOf, which would throw NumberFormatException on it.
        if (text.length() > 0) {
            if (localName.equals("yp_current")) {
                // The closing tag's localName picks the counter. Text that is not a base-10
                // integer, or is outside the int range, makes Integer.valueOf throw
                // NumberFormatException, which propagates out of the parse.
                response.setCurrentYP(Integer.valueOf(text));
            } else if (localName.equals("no_pay_rolling_times_left")) {
                response.setTimeLeft(Integer.valueOf(text));
            } else if (localName.equals("consume_yp_every_rolling")) {
                response.setConsumeYP(Integer.valueOf(text));
            }
        }
        // Cleared last so that text after this closing tag is not routed to any field.
        tagName = null;
    }
}
