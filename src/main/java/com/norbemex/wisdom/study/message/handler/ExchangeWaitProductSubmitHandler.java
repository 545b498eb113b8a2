/*
 * Builds an ExchangeWaitProductSubmitResponse from an XML reply as a SAX parser streams events
 * into it. startElement records the current tag and creates a fresh response on infobus.
 * characters appends text to the matching response field. endElement clears the tag so text
 * between elements is dropped. Recognised child text must arrive after infobus opens, because
 * characters writes straight into the response. The caller passes the handler to a SAX parser and
 * reads getExchangeWaitProductSubmitResponse afterwards; it is null if no infobus element was
 * seen.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.ExchangeWaitProductSubmitResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ExchangeWaitProductSubmitHandler extends DefaultHandler
{
    /**
     * Local name of the element whose text is being read; it is null after any closing tag, which
     * turns characters off until the next opening tag.
     */
    private String tagName;
    /**
     * Replaced with a new object each time infobus opens, so a second infobus discards everything
     * gathered before it.
     */
    private ExchangeWaitProductSubmitResponse response;

    public ExchangeWaitProductSubmitHandler()
    {
        response = null;
    }

    public ExchangeWaitProductSubmitResponse getExchangeWaitProductSubmitResponse()
    {
        return response;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
    {
        // localName is filled in only by a namespace-aware parser; otherwise it is empty and no
        // tag below matches.
        tagName = localName;
        if(tagName.equals("infobus"))
            response = new ExchangeWaitProductSubmitResponse();
    }

    public void characters(char ch[], int start, int length)
        throws SAXException
    {
        if(tagName != null)
        {
            String data = new String(ch, start, length);
            // Each chunk is appended to the field's current value because SAX may split one
            // element's text over several characters calls, e.g. chunks 10 and 23 give 1023.
            if(tagName.equals("error_code"))
                response.setErrorCode((new StringBuilder(String.valueOf(response.getErrorCode()))).append(data).toString());
            else
            if(tagName.equals("error_string"))
                response.setErrorString((new StringBuilder(String.valueOf(response.getErrorString()))).append(data).toString());
            else
            if(tagName.equals("md_show"))
            {
                // Compared chunk by chunk: only the exact text Y sets the flag, any other text
                // leaves it as it was, and nothing here sets it back to false.
                if(data.equals("Y"))
                    response.setShowDialog(true);
            } else
            if(tagName.equals("md_title"))
                response.setDialogTitle((new StringBuilder(String.valueOf(response.getDialogTitle()))).append(data).toString());
            else
            if(tagName.equals("md_message"))
                response.setDialogMessage((new StringBuilder(String.valueOf(response.getDialogMessage()))).append(data).toString());
            else
            if(tagName.equals("md_btn1_text"))
                response.setButton1Text((new StringBuilder(String.valueOf(response.getButton1Text()))).append(data).toString());
            else
            if(tagName.equals("md_btn1_action"))
                response.setButton1Action((new StringBuilder(String.valueOf(response.getButton1Action()))).append(data).toString());
            else
            if(tagName.equals("md_btn1_param"))
                response.setButton1Parameter((new StringBuilder(String.valueOf(response.getButton1Parameter()))).append(data).toString());
            else
            if(tagName.equals("md_btn2_text"))
                response.setButton2Text((new StringBuilder(String.valueOf(response.getButton2Text()))).append(data).toString());
            else
            if(tagName.equals("md_btn2_action"))
                response.setButton2Action((new StringBuilder(String.valueOf(response.getButton2Action()))).append(data).toString());
            else
            if(tagName.equals("md_btn2_param"))
                response.setButton2Parameter((new StringBuilder(String.valueOf(response.getButton2Parameter()))).append(data).toString());
            else
            if(tagName.equals("succ_string"))
                response.setSuccString((new StringBuilder(String.valueOf(response.getSuccString()))).append(data).toString());
        }
    }

    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        tagName = null;
    }
}
