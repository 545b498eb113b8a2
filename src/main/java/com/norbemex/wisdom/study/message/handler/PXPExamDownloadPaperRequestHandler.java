/*
 * Parses the SAX reply for a paper download into a PXPExamDownloadPaperResponse, holding error
 * details, the redirect URL, the paper CSV URL, the remaining hint count and pop-up text.
 * startElement sets the current tag and makes the response on infobus. characters appends text to
 * the field for that tag, and endElement clears the tag. Callers read getResponse once parsing
 * ends.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.PXPExamDownloadPaperResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PXPExamDownloadPaperRequestHandler extends DefaultHandler
{

    private String tagName;
    private PXPExamDownloadPaperResponse response;

    public PXPExamDownloadPaperRequestHandler()
    {
        response = null;
    }

    public PXPExamDownloadPaperResponse getResponse()
    {
        return response;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
    {
        tagName = localName;
        if(tagName.equals("infobus"))
            response = new PXPExamDownloadPaperResponse();
    }

    public void characters(char ch[], int start, int length)
            throws SAXException
    {
        if(tagName != null)
        {
            // Pop-up text is appended straight onto the response's own field with no reset between
            // elements, so several elements whose names start with pop_message run together in one
            // string.
            String data = new String(ch, start, length);
            // Chunks are appended to each field's current value, so split text is joined; the hint
            // count is stored as text, not parsed as a number.
            if(tagName.equals("error_code"))
                response.setErrorCode((new StringBuilder(String.valueOf(response.getErrorCode()))).append(data).toString());
            else
            if(tagName.equals("error_string"))
                response.setErrorString((new StringBuilder(String.valueOf(response.getErrorString()))).append(data).toString());
            else
            if(tagName.equals("yc_redirect_request_to"))
                response.setRedirectUrl((new StringBuilder(String.valueOf(response.getRedirectUrl()))).append(data).toString());
            else
            if(tagName.equals("paper_csv_url"))
                response.setPaperCsvUrl((new StringBuilder(String.valueOf(response.getPaperCsvUrl()))).append(data).toString());
            else
            if(tagName.equals("left_pxp_hint_chance_count"))
                response.setLeftPxpHintChanceCount((new StringBuilder(String.valueOf(response.getLeftPxpHintChanceCount()))).append(data).toString());
            else
            if(tagName.startsWith("pop_message"))
                response.setPopMsg((new StringBuilder(String.valueOf(response.getPopMsg()))).append(data).toString());
        }
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException
    {
        tagName = null;
    }
}
