/*
 * Holds one picture record as strings: the album and picture uids, URLs for the big, small and
 * icon versions, the small version's height and width, and cmd, action and action_parameter
 * values. No field has a default, so each stays null until its setter runs, and the getters and
 * setters only read and write the fields.
 */
package com.norbemex.wisdom.study.message.info;

public class PictureCsvInfo {
	private String photoAlbumUid; //相冊uid
	
	private String  urlPictureBig; //大圖url
	
	private String   urlPictureIcon; //icon圖url
	
	/**
	 * The small picture's height and width are kept as text, so a caller that needs numbers must
	 * parse them and handle null or non-numeric values itself.
	 */
	private String pictureSmallHeight; //小圖高度
	
	private String  urlPictureSmall; //小圖url
	
	private String pictureSmallWidth; //小圖寬度
	
	private String  pictureUid; //圖片的唯一標識
	
	/**
	 * cmd, action and action_parameter are stored exactly as given; nothing in this class reads or
	 * checks them.
	 */
	private String  cmd; 
	
	private String  action; 
	
	private String  action_parameter; 
	
	
	public String getPhotoAlbumUid() {
		return photoAlbumUid;
	}

	public void setPhotoAlbumUid(String photoAlbumUid) {
		this.photoAlbumUid = photoAlbumUid;
	}

	
	public String getUrlPictureBig() {
		return urlPictureBig;
	}

	
	public void setUrlPictureBig(String urlPictureBig) {
		this.urlPictureBig = urlPictureBig;
	}

	
	public String getUrlPictureIcon() {
		return urlPictureIcon;
	}

	
	public void setUrlPictureIcon(String urlPictureIcon) {
		this.urlPictureIcon = urlPictureIcon;
	}

	
	public String getUrlPictureSmall() {
		return urlPictureSmall;
	}

	
	public void setUrlPictureSmall(String urlPictureSmall) {
		this.urlPictureSmall = urlPictureSmall;
	}

	
	public String getPictureSmallHeight() {
		return pictureSmallHeight;
	}

	
	public void setPictureSmallHeight(String pictureSmallHeight) {
		this.pictureSmallHeight = pictureSmallHeight;
	}

	
	public String getPictureSmallWidth() {
		return pictureSmallWidth;
	}

	
	public void setPictureSmallWidth(String pictureSmallWidth) {
		this.pictureSmallWidth = pictureSmallWidth;
	}

	
	public String getPictureUid() {
		return pictureUid;
	}

	
	public void setPictureUid(String pictureUid) {
		this.pictureUid = pictureUid;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAction_parameter() {
		return action_parameter;
	}

	public void setAction_parameter(String action_parameter) {
		this.action_parameter = action_parameter;
	}

	
	
}
