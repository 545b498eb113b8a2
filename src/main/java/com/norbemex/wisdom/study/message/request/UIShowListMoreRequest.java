/*
 * Sends a UI command, action and action parameter as three XML elements. It sets the same UIShow
 * transaction code and builds the same XML layout as UIShowRequest.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class UIShowListMoreRequest extends BaseRequest {

	private String command = "";
	private String action = "";
	private String parameter = "";
	
	public UIShowListMoreRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.UIShow.toString());
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	@Override
	public String getExtraXMLString(Context context) {

		String sXML = "";
		// command is written under the shorter tag cmd and parameter under action_parameter.
		// Values are inserted as given, so any field left unset produces an empty element.
		sXML += "    <cmd>" + command + "</cmd>\n";
		sXML += "    <action>" + action + "</action>\n";
		sXML += "    <action_parameter>" + parameter + "</action_parameter>\n";
		
		return sXML;
	}
	
}
