/*
 * Adds a current integer count, a current valid string value and a flow count to BaseResponse.
 */
package com.norbemex.wisdom.study.message.response;

public class UserAccountInfoGetResponse extends BaseResponse {
	private int current=0;
	private String currentValidYP="";
	private int flow=0;

	public int getCurrentYP() {
		return current;
	}

	public void setCurrentYP(int current) {
		this.current = current;
	}

	public int getCurrentFlow() {
		return flow;
	}

	public void setCurrentFlow(int flow) {
		this.flow = flow;
	}

	/**
	 * getCurrent/setCurrent duplicate getCurrentYP/setCurrentYP on the same field, as
	 * getFlow/setFlow do for getCurrentFlow/setCurrentFlow. Either pair therefore reads the last
	 * value written through the other.
	 */
	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public String getCurrentValidYP() {
		return currentValidYP;
	}

	public void setCurrentValidYP(String currentValidYP) {
		this.currentValidYP = currentValidYP;
	}

	public int getFlow() {
		return flow;
	}

	public void setFlow(int flow) {
		this.flow = flow;
	}
}
