package com.norbemex.wisdom.study.basic.setting.shape;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 分享用的图片工具类
 */
public class BitmapUtil {

	/**
	 * 将图片压缩为PNG字节数组（微信分享的缩略图）
	 * @param bitmap 图片
	 * @return PNG字节数组
	 */
	public static byte[] toByteArray(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
