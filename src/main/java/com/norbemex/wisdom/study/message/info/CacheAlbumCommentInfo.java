/*
 * Holds one cached comment on a photo album. It ties the comment to a cache list by list uid and
 * list order and stores sender and recipient uids and names, comment type and text, a cmd string
 * with an action parameter, and a deletion flag kept as a String.
 */
package com.norbemex.wisdom.study.message.info;

public class CacheAlbumCommentInfo {
	/**
	 * Only itemUid, listUid and listOrder have initializers, "" and 0, so these three never read
	 * null unless a null is set.
	 */
	private String itemUid = "";
	private String listUid = "";
	private int listOrder = 0;
	/**
	 * Fields from here on have no initializer, so their getters return null until set.
	 */
	private String photoalbumUid;
	private String commentUid;
	private String fromUserUid;
	private String toUserUid;
	private String fromUserName;
	private String toUserName;
	private String commentType;
	private String commentContext;
	private String cmd;
	private String actionParameter;
	/**
	 * A String rather than a boolean; getCanBeDel returns it unchanged and null until set.
	 */
	private String canBeDel;
	
	public String getItemUid() {
		return itemUid;
	}
	
	public void setItemUid(String itemUid) {
		this.itemUid = itemUid;
	}
	
	public String getListUid() {
		return listUid;
	}
	
	public void setListUid(String listUid) {
		this.listUid = listUid;
	}
	
	public int getListOrder() {
		return listOrder;
	}
	
	public void setListOrder(int listOrder) {
		this.listOrder = listOrder;
	}
	
	public String getCanBeDel() {
		return canBeDel;
	}
	
	public void setCanBeDel(String canBeDel) {
		this.canBeDel = canBeDel;
	}
	
	public String getPhotoalbumUid() {
		return photoalbumUid;
	}
	
	public void setPhotoalbumUid(String photoalbumUid) {
		this.photoalbumUid = photoalbumUid;
	}
	
	public String getCommentUid() {
		return commentUid;
	}
	
	public void setCommentUid(String commentUid) {
		this.commentUid = commentUid;
	}
	
	public String getFromUserUid() {
		return fromUserUid;
	}
	
	public void setFromUserUid(String fromUserUid) {
		this.fromUserUid = fromUserUid;
	}
	
	public String getToUserUid() {
		return toUserUid;
	}
	
	public void setToUserUid(String toUserUid) {
		this.toUserUid = toUserUid;
	}
	
	public String getFromUserName() {
		return fromUserName;
	}
	
	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}
	
	public String getToUserName() {
		return toUserName;
	}
	
	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}
	
	public String getCommentType() {
		return commentType;
	}
	
	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}
	
	public String getCommentContext() {
		return commentContext;
	}
	
	public void setCommentContext(String commentContext) {
		this.commentContext = commentContext;
	}
	
	public String getCmd() {
		return cmd;
	}
	
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	
	public String getActionParameter() {
		return actionParameter;
	}
	
	public void setActionParameter(String actionParameter) {
		this.actionParameter = actionParameter;
	}
}
