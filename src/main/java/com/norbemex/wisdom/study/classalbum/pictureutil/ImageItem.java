package com.norbemex.wisdom.study.classalbum.pictureutil;

import java.io.Serializable;

/**
 * 一个文件夹里面的图片信息
 * 
 * 
 */
public class ImageItem implements Serializable {
	public String imageId;//image's id
	public String thumbnailPath;//image's thumbnail path
	public String imagePath;//image's original path
	/**
	 * Each new item starts unselected.
	 */
	public boolean isSelected = false;//whether the image is already selected
}
