/*
 * Holds an audit command, a works identifier and an audit status, and renders them as XML element
 * lines for a request body. Unlike the other requests here, it sets no transaction code in a
 * constructor.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

public class AuditStatusRequest extends BaseRequest {
	String cmd;
	String works_uid;
	String audit_status;
	
	
	
	
	public String getCmd() {
		return cmd;
	}


	public void setCmd(String cmd) {
		this.cmd = cmd;
	}


	public String getWorks_uid() {
		return works_uid;
	}


	public void setWorks_uid(String works_uid) {
		this.works_uid = works_uid;
	}


	public String getAudit_status() {
		return audit_status;
	}


	public void setAudit_status(String audit_status) {
		this.audit_status = audit_status;
	}

	/**
	 * 获取请求XML中的扩展部分
	 * @param context 当前对象
	 * @return 合成的XML字符串
	 */
	public String getExtraXMLString(Context context) {
		
		// The three fields start as null, and an unset field is concatenated as the text null
		// rather than left empty.
		String sXML = "";
				
		sXML += "    <cmd>" + this.cmd + "</cmd>\n";
		sXML += "    <works_uid>" + this.works_uid + "</works_uid>\n";
		sXML += "        <audit_status>" + this.audit_status + "</audit_status>\n";
		
		
		
		
		return sXML;
	}

}
