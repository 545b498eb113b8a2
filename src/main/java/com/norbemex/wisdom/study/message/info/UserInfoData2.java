package com.norbemex.wisdom.study.message.info;

/**
 * Holds one photo string, empty by default.
 */
public class UserInfoData2 {
	private String cphoto = "";
	
	public String getCphoto() {
		return cphoto;
	}
	
	public void setCphoto(String input) {
		this.cphoto = input;
	}
}
