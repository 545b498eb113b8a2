package com.norbemex.wisdom.study.message.info;

public class CacheAlbumListInfo {
	public String photoalbumUid = "";
	public String photoalbumDesc = "";
	public String userUid = "";
	public String userName = "";
	public String userHeadIcon = "";
	public String createTime = "";
	public String canBeDel = "";
	public String praiseCount = "";
	public String commentCount = "";
}
