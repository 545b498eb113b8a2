/*
 * Carries a UI command, action and action parameter under the UIShow transaction code, written as
 * three XML elements in that order.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class UIShowRequest extends BaseRequest {

	/**
	 * All three fields start empty, so a request with only command set still emits empty action
	 * and action_parameter elements.
	 */
	private String command = "";
	private String action = "";
	private String parameter = "";
	
	public UIShowRequest() {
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
		// Tag names differ from field names: command becomes cmd and parameter becomes
		// action_parameter.
		sXML += "    <cmd>" + command + "</cmd>\n";
		sXML += "    <action>" + action + "</action>\n";
		sXML += "    <action_parameter>" + parameter + "</action_parameter>\n";
		
		return sXML;
	}
	
}
