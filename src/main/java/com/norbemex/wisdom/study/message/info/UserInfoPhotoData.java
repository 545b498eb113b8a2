/*
 * Holds a single cphoto string, starting as the empty string.
 */
package com.norbemex.wisdom.study.message.info;

public class UserInfoPhotoData {
	private String cphoto = "";
	
	public String getCphoto() {
		return cphoto;
	}
	
	public void setCphoto(String input) {
		this.cphoto = input;
	}
}
