/*
 * Gathers a ProductExchangeGetResponse from a streamed SAX reply: the exchange description, a
 * product page URL, the need_msisdn_while_exchange value and pop-up text, besides error details.
 * startElement names the current tag and creates the response at infobus. characters appends each
 * text chunk to the field for that tag, and endElement clears the tag so later text is skipped.
 * getProductExchangeGetResponse gives the result after parsing.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.ProductExchangeGetResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProductExchangeGetHandler extends DefaultHandler {

    private String tagName;
    private ProductExchangeGetResponse response;

    public ProductExchangeGetHandler() {
        response = null;
    }

    public ProductExchangeGetResponse getProductExchangeGetResponse() {
        return response;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        tagName = localName;
        if (tagName.equals("infobus"))
            response = new ProductExchangeGetResponse();
    }

    public void characters(char ch[], int start, int length)
            throws SAXException {
        if (tagName != null) {
            String data = new String(ch, start, length);
            if (tagName.equals("error_code")) {
                response.setErrorCode((new StringBuilder(String.valueOf(response.getErrorCode()))).append(data).toString());
            } else if (tagName.equals("error_string")) {
                response.setErrorString((new StringBuilder(String.valueOf(response.getErrorString()))).append(data).toString());
            } else if (tagName.equals("product_exchange_desc")) {
                response.setExchangeDesc((new StringBuilder(String.valueOf(response.getExchangeDesc()))).append(data).toString());
            } else if (tagName.equals("product_present_url")) {
                response.setProductDescUrl((new StringBuilder(String.valueOf(response.getProductDescUrl()))).append(data).toString());
            } else if (tagName.equals("need_msisdn_while_exchange")) {
                // The need_msisdn_while_exchange text is stored as a string through
                // setNeedExchange, not converted to a boolean.
                response.setNeedExchange((new StringBuilder(String.valueOf(response.getNeedExchange()))).append(data).toString());
            } else if (tagName.startsWith("pop_message")) {
                // Appended without a reset, so text from several elements whose names start with
                // pop_message is concatenated.
                response.setPopMsg((new StringBuilder(String.valueOf(response.getPopMsg()))).append(data).toString());
            }
        }
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        tagName = null;
    }
}
