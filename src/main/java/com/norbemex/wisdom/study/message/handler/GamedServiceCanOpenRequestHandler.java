/*
 * Collects a GamedServiceCanOpenResponse from a streamed SAX reply, copying the text of known
 * child elements into its fields. startElement tracks the current tag, creates the response on
 * infobus and starts a new pop-message buffer. characters appends text according to the tag, and
 * endElement clears the tag. getResponse is read after parsing and is null if no infobus was seen.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.GamedServiceCanOpenResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GamedServiceCanOpenRequestHandler extends DefaultHandler
{

    private String tagName;
    private GamedServiceCanOpenResponse response;
    /**
     * Holds the text of the current pop_message element only; it is recreated at each such start
     * tag, so when there are several, the response keeps the last one's text.
     */
    private StringBuilder popMsg;

    public GamedServiceCanOpenRequestHandler()
    {
        response = null;
    }

    public GamedServiceCanOpenResponse getResponse()
    {
        return response;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        tagName = localName;
        if(tagName.startsWith("pop_message"))
            popMsg = new StringBuilder();
        if(tagName.equals("infobus"))
            response = new GamedServiceCanOpenResponse();
    }

    public void characters(char ch[], int start, int length)
        throws SAXException
    {
        if(tagName != null)
        {
            String data = new String(ch, start, length);
            // Text for these fields accumulates across chunks; can_open, call_interval and
            // default_open are kept as strings, not parsed.
            if(tagName.equals("error_code"))
                response.setErrorCode((new StringBuilder(String.valueOf(response.getErrorCode()))).append(data).toString());
            else
            if(tagName.equals("error_string"))
                response.setErrorString((new StringBuilder(String.valueOf(response.getErrorString()))).append(data).toString());
            else
            if(tagName.equals("yc_redirect_request_to"))
                response.setRedirectUrl((new StringBuilder(String.valueOf(response.getRedirectUrl()))).append(data).toString());
            else
            if(tagName.equals("can_open"))
                response.setCanOpen((new StringBuilder(String.valueOf(response.getCanOpen()))).append(data).toString());
            else
            if(tagName.equals("call_interval"))
                response.setCallInterval((new StringBuilder(String.valueOf(response.getCallInterval()))).append(data).toString());
            else
            if(tagName.equals("default_open"))
                response.setDefaultOpen((new StringBuilder(String.valueOf(response.getDefaultOpen()))).append(data).toString());
            else
            if(tagName.startsWith("pop_message"))
            {
                // The whole buffer is written back after every chunk, so the response holds the
                // full text read so far rather than only the latest chunk.
                popMsg.append(data);
                response.setPopMsg(popMsg.toString());
            }
        }
    }

    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        tagName = null;
    }
}
