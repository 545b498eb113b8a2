/*
 * Holds one image attached to a subject: identifiers, small and full image strings, a description
 * and an int order. Every String field starts as an empty string, so getters return "" rather than
 * null until a setter stores something else.
 */
package com.norbemex.wisdom.study.message.info;

public class BBSSubjectImageInfo {
	private String subjectId = "";
	private String blockId = "";
	private String smallImage = "";
	private String fullImage = "";
	private String imageDesc = "";
	/**
	 * Read and written through getPublishOrder and setPublishOrder, not accessors named after the
	 * field. It starts at 0.
	 */
	private int order = 0;
	
	public String getSubjectId() {
		return subjectId;
	}
	
	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}
	
	public String getBlockId() {
		return blockId;
	}
	
	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}
	
	public String getSmallImage() {
		return smallImage;
	}
	
	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}
	
	public String getFullImage() {
		return fullImage;
	}
	
	public void setFullImage(String fullImage) {
		this.fullImage = fullImage;
	}
	
	public String getImageDesc() {
		return imageDesc;
	}
	
	public void setImageDesc(String imageDesc) {
		this.imageDesc = imageDesc;
	}
	
	public int getPublishOrder() {
		return order;
	}
	
	public void setPublishOrder(int order) {
		this.order = order;
	}
}
