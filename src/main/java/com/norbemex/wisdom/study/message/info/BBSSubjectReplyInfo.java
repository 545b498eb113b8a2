/*
 * Plain holder for an error code and error string plus two int counters. Each String defaults to
 * "" and each int to 0.
 */
package com.norbemex.wisdom.study.message.info;

public class BBSSubjectReplyInfo {
	private String code = "";
	private String string = "";
	private int current = 0;
	private int increase = 0;
	
	public String getErrorCode() {
		return code;
	}
	
	public void setErrorCode(String errorCode) {
		code = errorCode;
	}
	
	public String getErrorString() {
		return string;
	}
	
	public void setErrorString(String errorString) {
		string = errorString;
	}
	
	/**
	 * getCurrentYP and getIncreaseYP read the fields current and increase. Nothing here derives
	 * one value from the other.
	 */
	public int getCurrentYP() {
		return current;
	}
	
	public void setCurrentYP(int currentYP) {
		current = currentYP;
	}
	
	public int getIncreaseYP() {
		return increase;
	}
	
	public void setIncreaseYP(int increaseYP) {
		increase = increaseYP;
	}
}
