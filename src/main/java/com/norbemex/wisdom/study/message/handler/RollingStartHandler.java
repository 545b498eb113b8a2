/*
 * Builds a RollingStartResponse from a SAX parse of an XML reply whose root element is infobus.
 * startElement records the current element name and creates the response when infobus opens.
 * characters routes each text chunk by that name, appending string fields straight into the
 * response and buffering numeric ones. endElement turns the buffered numbers into integers and
 * clears the current name. Callers read the result with getRollingStartResponse after the parse;
 * it stays null if no infobus element was seen.
 */
package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.RollingStartResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RollingStartHandler extends DefaultHandler {

	/**
	 * Local name of the element whose text is being read; it is null between elements, so
	 * whitespace after a closing tag is ignored.
	 */
	private String tagName;
	private RollingStartResponse response = null;
	/**
	 * Text of the current numeric element; it is cleared on every start and end, so each number is
	 * read from its own element only.
	 */
	private StringBuilder numText = new StringBuilder();
	
	/**
	 * Returns null until an infobus element has opened; a later infobus start replaces the earlier
	 * response.
	 */
	public RollingStartResponse getRollingStartResponse(){
		return response;
	}
	
	@Override
	public void startElement(String uri, String localName,String qName,
	Attributes attributes) throws SAXException {
		tagName = localName;
		// Clearing here drops any text a parent element had before this child opened.
		numText.setLength(0);
		// Every field branch writes into this object, so infobus must open before any field
		// element, or the setters are called on a null reference.
		if(tagName.equals("infobus")){
			response = new RollingStartResponse();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may deliver one text node in several calls, so string fields append each chunk to
		// what the response already holds.
		if(tagName != null){
			String data = new String(ch, start, length);
			if(tagName.equals("error_code")){
				response.setErrorCode(response.getErrorCode() + data);
			}else if(tagName.equals("error_string")){
				response.setErrorString(response.getErrorString() + data);
			}else if(tagName.equals("md_show")){
				// Only a chunk that is exactly Y sets the flag; surrounding whitespace or any
				// other value leaves it as it was.
				if(data.equals("Y")){
					response.setShowDialog(true);
				}
			}else if(tagName.equals("md_title")){
				response.setDialogTitle(response.getDialogTitle() + data);
			}else if(tagName.equals("md_message")){
				response.setDialogMessage(response.getDialogMessage() + data);
			}else if(tagName.equals("md_btn1_text")){
				response.setButton1Text(response.getButton1Text() + data);
			}else if(tagName.equals("md_btn1_action")){
				response.setButton1Action(response.getButton1Action() + data);
			}else if(tagName.equals("md_btn1_param")){
				response.setButton1Parameter(response.getButton1Parameter() + data);
			}else if(tagName.equals("md_btn2_text")){
				response.setButton2Text(response.getButton2Text() + data);
			}else if(tagName.equals("md_btn2_action")){
				response.setButton2Action(response.getButton2Action() + data);
			}else if(tagName.equals("md_btn2_param")){
				response.setButton2Parameter(response.getButton2Parameter() + data);
			}else if(tagName.equals("md_show")){
				if(data.equals("Y")){
					response.setShowDialog(true);
				}
			}else if(tagName.equals("md_title")){
				response.setDialogTitle(response.getDialogTitle() + data);
			}else if(tagName.equals("md_message")){
				response.setDialogMessage(response.getDialogMessage() + data);
			}else if(tagName.equals("md_btn1_text")){
				response.setButton1Text(response.getButton1Text() + data);
			}else if(tagName.equals("md_btn1_action")){
				response.setButton1Action(response.getButton1Action() + data);
			}else if(tagName.equals("md_btn1_param")){
				response.setButton1Parameter(response.getButton1Parameter() + data);
			}else if(tagName.equals("md_btn2_text")){
				response.setButton2Text(response.getButton2Text() + data);
			}else if(tagName.equals("md_btn2_action")){
				response.setButton2Action(response.getButton2Action() + data);
			}else if(tagName.equals("md_btn2_param")){
				response.setButton2Parameter(response.getButton2Parameter() + data);
			}else if(tagName.equals("stop_angle")){
				// Numeric text is collected here and parsed, trimmed, once the element ends.
				numText.append(data);
			}else if(tagName.equals("no_pay_rolling_times_left")){
				numText.append(data);
			}else if(tagName.equals("bonus_title_text")){
				response.setBonusTitleText(response.getBonusTitleText() + data);
			}else if(tagName.equals("bonus_content_url")){
				response.setBonusContentUrl(response.getBonusContentUrl() + data);
			}else if(tagName.equals("bonus_image_url")){
				response.setBonusImageUrl(response.getBonusImageUrl() + data);
			}else if(tagName.equals("yp_current")){
				numText.append(data);
			}else if(tagName.equals("yp_ex_01_current")){
				numText.append(data);
			}else if(tagName.equals("hint_message_text")){
				response.setHintMessageText(response.getHintMessageText() + data);
			}else if(tagName.equals("share_content_text")){
				response.setShareContentText(response.getShareContentText() + data);
			}else if(tagName.equals("new_wait_prod_list")){
				// As with md_show, only an exact Y chunk turns this flag on, and nothing here
				// turns it off.
				if(data.equals("Y")){
					response.setNewWaitProdList(true);
				}
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName,String qName) throws SAXException {
		// Trimming lets padded text parse: for example " 42\n" becomes 42. An empty or
		// whitespace-only element leaves the integer field unset.
		String num = numText.toString().trim();
		if(!num.isEmpty()){
			if(localName.equals("stop_angle")){
				// Integer.valueOf throws NumberFormatException for non-numeric text such as 12a,
				// and that exception ends the parse.
				response.setStopAngle(Integer.valueOf(num));
			}else if(localName.equals("no_pay_rolling_times_left")){
				response.setTimeLeft(Integer.valueOf(num));
			}else if(localName.equals("yp_current")){
				response.setCurrentYP(Integer.valueOf(num));
			}else if(localName.equals("yp_ex_01_current")){
				response.setCurrentFlow(Integer.valueOf(num));
			}
		}
		// The buffer is cleared whether or not a number was parsed, so text from this element
		// cannot spill into the next one.
		numText.setLength(0);
		tagName = null;
	}
	
}
