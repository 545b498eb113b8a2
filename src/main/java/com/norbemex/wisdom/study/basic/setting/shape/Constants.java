/*
 * Holds fixed strings for the share code: the app id that WXShareActivity passes to the WeChat
 * API, and the address, title and summary of the shared web page. It also holds extra keys for a
 * message screen, and a key, redirect address and permission scope for a second share service.
 */
package com.norbemex.wisdom.study.basic.setting.shape;

public class Constants {
	//APP_ID 替换为你的应用从官方网站申请到的合法appId
	public static final String APP_ID = "YOUR_WX_APP_ID";
	public static class ShowMsgActivity {
		public static final String STitle = "showmsg_title";
		public static final String SMessage = "showmsg_message";
		public static final String BAThumbData = "showmsg_thumb_data";
	}
	
	/**
	 * WXShareActivity.sendWeb reads these three values for the link card's address, title and
	 * description.
	 */
	public static class ShapeWebInfo{
		public static final String URL="http://shouji.baidu.com/software/9513064.html";
		public static final String Title="凉山教育云平台";
		public static final String Content="教师学生必备教育学习软件";
	}
	
	/**
	 * The scope is one comma-joined string of permission names; each fragment ends with a comma so
	 * the joined names stay separated.
	 */
	public static final String Sina_APP_KEY="YOUR_SINA_APP_KEY";
	public static final String Sina_REDIRECT_URL="http://www.redirect.example";
	// 获取新浪微博客户端api接口权限
	public static final String Sina_SCOPE = 
		    "email,direct_messages_read,direct_messages_write,"
		    +"friendships_groups_read,friendships_groups_write,"
		    +"statuses_to_me_read,follow_app_official_microblog,"
		    +"invitation_write";
	
	
}
