/*
 * Carries one wabook uid under the TxtWabookRemove transaction code and writes it as a single
 * wabook_uid element.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class TxtWabookRemoveRequest extends BaseRequest {

	private String wabookUid = "";
	
	public TxtWabookRemoveRequest() {
		setTransCode(NorbemexEnumUtil.TransCode.TxtWabookRemove.toString());
	}

	@Override
	public String getExtraXMLString(Context context) {

	 	String sXML = "";
		// Built through getWabookUid, so the default empty uid yields <wabook_uid></wabook_uid>.
		sXML += "    <wabook_uid>" + getWabookUid() + "</wabook_uid>\n";
		
		return sXML;
	}

	public String getWabookUid() {
		return wabookUid;
	}

	public void setWabookUid(String wabookUid) {
		this.wabookUid = wabookUid;
	}

}
