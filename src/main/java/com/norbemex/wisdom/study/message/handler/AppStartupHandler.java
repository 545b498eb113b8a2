package com.norbemex.wisdom.study.message.handler;

import com.norbemex.wisdom.study.message.response.AppStartupResponse;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds an AppStartupResponse (upgrade check) from an infobus reply.
 */
public class AppStartupHandler extends DefaultHandler {
	private String tagName;
	private AppStartupResponse response = null;

	public AppStartupResponse getAppStartupResponse() {
		return response;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("infobus")) {
			response = new AppStartupResponse();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (tagName != null) {
			String data = new String(ch, start, length);
			if (tagName.equals("error_code")) {
				response.setErrorCode(response.getErrorCode() + data);
			} else if (tagName.equals("error_string")) {
				response.setErrorString(response.getErrorString() + data);
			} else if (tagName.equals("yc_redirect_request_to")) {
				response.setRedirectUrl(response.getRedirectUrl() + data);
			} else if (tagName.startsWith("pop_message")) {
				response.setPopMsg(response.getPopMsg() + data);
			} else if (tagName.equals("upgrade_style")) {
				// none / prompt / force; 其他文本保持默认的None
				for (NorbemexEnumUtil.UpgradeStyle style : NorbemexEnumUtil.UpgradeStyle.values()) {
					if (style.toString().equals(data)) {
						response.setUpgradeStyle(style);
					}
				}
			} else if (tagName.equals("app_version")) {
				response.setAppVersion(response.getAppVersion() + data);
			} else if (tagName.equals("app_detail")) {
				response.setAppDetail(response.getAppDetail() + data);
			} else if (tagName.equals("app_url")) {
				response.setAppUrl(response.getAppUrl() + data);
			} else if (tagName.equals("new_terminal_mac")) {
				response.setNewMacAddress(response.getNewMacAddress() + data);
			} else if (tagName.equals("login_ui_desc")) {
				response.setLoginUIDesc(response.getLoginUIDesc() + data);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = null;
	}
}
