/*
 * Adds two integer counts and a success tip to BaseResponse. The counts start at zero and the tip
 * as empty text. The accessors name the counts CurrentYP and IncreaseYP, while the fields are
 * named current and increase.
 */
package com.norbemex.wisdom.study.message.response;

public class ExchangeSubmitResponse extends BaseResponse {
	private int current=0;
	private int increase=0;
	private String succTip="";

	public int getCurrentYP() {
		return current;
	}
	public void setCurrentYP(int current) {
		this.current = current;
	}
	public int getIncreaseYP() {
		return increase;
	}
	public void setIncreaseYP(int increase) {
		this.increase = increase;
	}
	public String getExchangeSuccTip() {
		return this.succTip;
	}
	public void setExchangeSuccTip(String succTip) {
		this.succTip = succTip;
	}
}
