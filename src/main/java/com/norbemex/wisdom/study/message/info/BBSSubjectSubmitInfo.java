/*
 * Same shape as BBSSubjectReplyInfo, with error code and string defaulting to "" and two int
 * counters to 0, but declared as a BaseResponse subclass.
 */
package com.norbemex.wisdom.study.message.info;

import com.norbemex.wisdom.study.message.response.BaseResponse;

public class BBSSubjectSubmitInfo extends BaseResponse {
	private String code = "";
	private String string = "";
	private int current = 0;
	private int increase = 0;
	
	/**
	 * These accessors read and write this class's private code and string fields. If BaseResponse
	 * declares the same signatures, these override them, and calls through a BaseResponse
	 * reference reach these fields.
	 */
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
