package com.norbemex.wisdom.study.campaign.article;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexFileDownloader;

/**
 * 与 util.NorbemexFileDownloader 相同的文件异步下载器（含其监听接口），供首页和图片浏览使用
 */
public class NorbemexFileDownloaderNew extends NorbemexFileDownloader {

	public NorbemexFileDownloaderNew(Context context) {
		super(context);
	}
}
