/*
 * Carries a vote command, a works uid and a vote count as strings. Unlike its sibling requests, it
 * declares no constructor that sets a transaction code.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

public class VoteRequest extends BaseRequest {

	String works_uid;
	String cmd;
	String vote_cnt;
	
	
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
	
	public String getVote_cnt() {
		return vote_cnt;
	}
	public void setVote_cnt(String vote_cnt) {
		this.vote_cnt = vote_cnt;
	}

	
	@Override
	public String getExtraXMLString(Context context) {

		String sXML = "";
		
		// cmd and works_uid are escaped by hand, for < and > only, so "a<b" becomes "a&lt;b". Both
		// fields must be set before this call, because replace is invoked on them.
		sXML += "    <cmd>" + cmd.replace("<", "&lt;").replace(">","&gt;") + "</cmd>\n";		
		sXML += "    <works_uid>" + works_uid.replace("<", "&lt;").replace(">", "&gt;") + "</works_uid>\n";
		sXML += "        <vote_cnt>" +vote_cnt +"</vote_cnt>\n";
		return sXML;
	}
	
}
