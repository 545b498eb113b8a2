package com.norbemex.wisdom.study.util;

/**
 * Enums shared by the app. TransCode.toString() is the trans code sent on the wire.
 */
public class NorbemexEnumUtil {
	/**
	 * 交易码，toString() 返回报文中的 trans_code
	 */
	public enum TransCode {
		AppExit("app_exit"),
		AppStartup("app_startup"),
		BBSNewReply("bbs_new_reply"),
		BBSNewSubject("bbs_new_subject"),
		CPhotoAlbumCommentCreate("c_photo_album_comment_create"),
		CPhotoAlbumCommentDelete("c_photo_album_comment_delete"),
		CPhotoAlbumCreate("c_photo_album_create"),
		CPhotoAlbumDelete("c_photo_album_delete"),
		CPhotoPictureDelete("c_photo_picture_delete"),
		ClothesVoteSubumit("clothes_vote_subumit"),
		EcardConsume("ecard_consume"),
		ExchangeOpenDetail("exchange_open_detail"),
		ExchangeWaitProductStart("exchange_wait_product_start"),
		ExchangeWaitProductSubmit("exchange_wait_product_submit"),
		ExchangeYpSubmit("exchange_yp_submit"),
		GamedServiceCanOpen("gamed_service_can_open"),
		GetVerific("get_verific"),
		HasQpush("has_qpush"),
		HdictFillInSubmit("hdict_fill_in_submit"),
		JxtLeaspeechCreate("jxt_leaspeech_create"),
		PXPExamDownloadPaper("pxp_exam_download_paper"),
		PXPExamSubmitFillin("pxp_exam_submit_fillin"),
		PXPWabookAppendFillin("pxp_wabook_append_fillin"),
		RollingEnter("rolling_enter"),
		RollingStart("rolling_start"),
		SendVerificationCode("send_verification_code"),
		ShakeOver("shake_over"),
		TxtExamDownloadPaper("txt_exam_download_paper"),
		TxtExamSubmitFillin("txt_exam_submit_fillin"),
		TxtLecturePlayReport("txt_lecture_play_report"),
		TxtWabookAppendFillin("txt_wabook_append_fillin"),
		TxtWabookRemove("txt_wabook_remove"),
		UIShow("ui_show"),
		UploadAppdStatus("upload_appd_status"),
		UserAccountInfoGet("user_account_info_get"),
		UserInfoGet("user_info_get"),
		UserInfoSet("user_info_set"),
		UserLogin("user_login"),
		UserLogout("user_logout"),
		UserSwitchOneAccountLogin("user_switch_one_account_login"),
		VerificLogin("verific_login"),
		WeiKeSubMitVote("wei_ke_sub_mit_vote"),
		WeiKeSubmitVideoInfo("wei_ke_submit_video_info");

		private final String sCode;

		private TransCode(String sCode) {
			this.sCode = sCode;
		}

		@Override
		public String toString() {
			return sCode;
		}
	}

	/**
	 * 升级方式
	 */
	public enum UpgradeStyle {
		None("none"),
		Prompt("prompt"),
		Force("force");

		private final String sStyle;

		private UpgradeStyle(String sStyle) {
			this.sStyle = sStyle;
		}

		@Override
		public String toString() {
			return sStyle;
		}
	}

	/**
	 * 配置类型：正式使用 / 测试，以名称保存在 SharedPreferences 的 config_type 中
	 */
	public enum ConfigType {
		Using,
		Testing;

		/**
		 * 名称不匹配时返回 null
		 */
		public static ConfigType fromString(String sType) {
			for(ConfigType type : values()) {
				if(type.toString().equals(sType)) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * 下拉刷新列表缓存的类型
	 */
	public enum CacheListType {
		None,
		EduSubject
	}

	/**
	 * 图表类型
	 */
	public enum ChartType {
		ColumnGraph,
		LineGraph
	}

	/**
	 * NorbemexListView 的样式
	 */
	public enum ListViewStyle {
		ImageText,
		ForumList,
		ForumDetail
	}

	/**
	 * NorbemexSpinner 的单位，toString() 返回追加在选项后的单位文字
	 */
	public enum SpinnerUnit {
		Seconds("秒"),
		Hours("小时"),
		Days("天"),
		Times("次"),
		Bytes("字节"),
		Counts("个"),
		DBm("dBm"),
		Sizes("");

		private final String sUnit;

		private SpinnerUnit(String sUnit) {
			this.sUnit = sUnit;
		}

		@Override
		public String toString() {
			return sUnit;
		}
	}
}
