/*
 * Reads a LogoutResponse from an XML reply driven through SAX callbacks, keeping only the error
 * code, error text and redirect URL. The tag set in startElement decides where characters appends
 * text, and endElement clears it. getLogoutResponse returns the response built at the last infobus
 * start, or null if there was none.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.LogoutResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LogoutHandler extends DefaultHandler
{

    private String tagName;
    private LogoutResponse response;

    public LogoutHandler()
    {
        response = null;
    }

    public LogoutResponse getLogoutResponse()
    {
        return response;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
    {
        tagName = localName;
        // Any recognised field text must come after infobus opens, since characters writes into
        // this object.
        if(tagName.equals("infobus"))
            response = new LogoutResponse();
    }

    public void characters(char ch[], int start, int length)
        throws SAXException
    {
        if (tagName != null) 
        {
            String data = new String(ch, start, length);
            if (tagName.equals("error_code")) 
            {
                // Chunks are joined onto the existing value, so text split by the parser ends up
                // whole.
                response.setErrorCode((new StringBuilder(String.valueOf(response.getErrorCode()))).append(data).toString());
            }
            else if (tagName.equals("error_string")) 
                {
                response.setErrorString((new StringBuilder(String.valueOf(response.getErrorString()))).append(data).toString());
            } 
            else if (tagName.equals("yc_redirect_request_to"))
                response.setRedirectUrl((new StringBuilder(String.valueOf(response.getRedirectUrl()))).append(data).toString());
        }
    }

    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        // With no current tag, text after a closing tag, such as indentation, is ignored.
        tagName = null;
    }
}
