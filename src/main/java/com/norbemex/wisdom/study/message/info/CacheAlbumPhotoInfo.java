/*
 * Holds one cached album photo: item and list uids with an int list order, the album uid, big,
 * icon and small picture strings, the small picture's height and width, and a picture uid.
 */
package com.norbemex.wisdom.study.message.info;

public class CacheAlbumPhotoInfo {
	/**
	 * Only these three fields have defaults, "" for the uids and 0 for listOrder.
	 */
	private String itemUid = "";
	private String listUid = "";
	private int listOrder = 0;
	/**
	 * Fields from here on have no initializer and read null until set.
	 */
	private String photoalbumUid;
	private String pictureBig;
	private String pictureIcon;
	private String pictureSmall;
	/**
	 * Height and width are Strings, so arithmetic on them needs parsing first, and an unset value
	 * is null rather than 0.
	 */
	private String pictureSmallHeight;
	private String pictureSmallWidth;
	private String pictureUid;
	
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
	
	public String getPhotoalbumUid() {
		return photoalbumUid;
	}
	
	public void setPhotoalbumUid(String photoalbumUid) {
		this.photoalbumUid = photoalbumUid;
	}
	
	public String getPictureBig() {
		return pictureBig;
	}
	
	public void setPictureBig(String pictureBig) {
		this.pictureBig = pictureBig;
	}
	
	public String getPictureIcon() {
		return pictureIcon;
	}
	
	public void setPictureIcon(String pictureIcon) {
		this.pictureIcon = pictureIcon;
	}
	
	public String getPictureSmall() {
		return pictureSmall;
	}
	
	public void setPictureSmall(String pictureSmall) {
		this.pictureSmall = pictureSmall;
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
	
	public int getListOrder() {
		return listOrder;
	}
	
	public void setListOrder(int listOrder) {
		this.listOrder = listOrder;
	}
}
