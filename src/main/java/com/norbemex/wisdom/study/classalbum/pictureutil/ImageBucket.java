package com.norbemex.wisdom.study.classalbum.pictureutil;

import java.util.List;

/**
 * ALBUM 文件夹
 * 
 */
public class ImageBucket {
	public int count = 0;//folder's number of images
	public String bucketName;//folder's name
	/**
	 * The images in this folder; count is kept separately from this list.
	 */
	public List<ImageItem> imageList;
}
