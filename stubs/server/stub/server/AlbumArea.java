package stub.server;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil.TransCode;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the school platform server: the class album (ui_show jxt_cphoto_album_list and
 * jxt_cphoto_self_album_list, c_photo_album_create, c_photo_album_comment_create / _delete,
 * c_photo_album_delete, c_photo_picture_delete). Data in album/: albums.csv (an album belongs to
 * its author's class, dept_id), photos.csv (picture: a path under /files/, upload/<receipt>.jpg
 * for an uploaded one) and comments.csv (comment_type praise | comment, to_user_uid for a reply).
 * Authors are parents (accounts.csv) or teachers (teachers.csv). Only the author deletes an
 * album, its photos or a comment.
 */
public class AlbumArea implements Area {

	private static final String[] ALBUMS = {"photoalbum_uid", "user_uid", "dept_id", "photoalbum_desc", "create_time"};
	private static final String[] PHOTOS = {"picture_uid", "photoalbum_uid", "picture"};
	private static final String[] COMMENTS = {"comment_uid", "photoalbum_uid", "comment_type", "comment_context",
			"from_user_uid", "to_user_uid", "create_time"};

	private StandInServer server;
	private ServerData data;

	public void register(StandInServer server) {
		this.server = server;
		this.data = server.getData();
		server.addUIShowAction("jxt_cphoto_album_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showAlbumList(request, reply, false);
			}
		});
		server.addUIShowAction("jxt_cphoto_self_album_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showAlbumList(request, reply, true);
			}
		});
		server.addTransCode(TransCode.CPhotoAlbumCreate, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				createAlbum(request, reply);
			}
		});
		server.addTransCode(TransCode.CPhotoAlbumCommentCreate, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				createComment(request, reply);
			}
		});
		server.addTransCode(TransCode.CPhotoAlbumCommentDelete, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				deleteComment(request, reply);
			}
		});
		server.addTransCode(TransCode.CPhotoAlbumDelete, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				deleteAlbum(request, reply);
			}
		});
		server.addTransCode(TransCode.CPhotoPictureDelete, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				deletePicture(request, reply);
			}
		});
	}

	/**
	 * The albums of the asker's class (or the asker's own), newest first: [0] albums, [1] their
	 * photos, [2] their praises and comments; can_be_del says what the asker may delete.
	 */
	void showAlbumList(InfobusRequest request, UIShowReply reply, boolean bSelf) throws IOException {
		Map<String, String> mapAccount = data.accountByUid(request.getUid());
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
			return;
		}
		String sUid = mapAccount.get("user_account_uid");
		reply.attr("标题", bSelf ? "我的相册" : data.deptName(mapAccount.get("dept_id")) + "相册");
		CsvTable albumData = reply.addData("user_head_icon", "user_name", "photoalbum_uid", "photoalbum_desc",
				"can_be_del", "praise_count", "comment_count", "user_uid", "create_time");
		CsvTable photoData = reply.addData("photoalbum_uid", "picture_big", "picture_icon", "picture_small",
				"picture_small_height", "picture_small_width", "picture_uid");
		// the app reads the reply's uid from the column to_userr_uid
		CsvTable commentData = reply.addData("photoalbum_uid", "action_parameter", "cmd", "comment_context",
				"comment_type", "comment_uid", "from_user_name", "from_user_uid", "to_user_name", "to_userr_uid",
				"can_be_del");
		List<Map<String, String>> lsAlbum = bSelf ? albums().findAll("user_uid", sUid)
				: albums().findAll("dept_id", mapAccount.get("dept_id"));
		for (int i = lsAlbum.size() - 1; i >= 0; i--) {
			Map<String, String> mapAlbum = lsAlbum.get(i);
			String sAlbumUid = mapAlbum.get("photoalbum_uid");
			List<Map<String, String>> lsComment = comments().findAll("photoalbum_uid", sAlbumUid);
			int nPraise = 0;
			for (Map<String, String> mapComment : lsComment) {
				nPraise += mapComment.get("comment_type").equals("praise") ? 1 : 0;
				commentData.addRow(sAlbumUid, "", "", mapComment.get("comment_context"), mapComment.get("comment_type"),
						mapComment.get("comment_uid"), userName(mapComment.get("from_user_uid")), mapComment.get("from_user_uid"),
						userName(mapComment.get("to_user_uid")), mapComment.get("to_user_uid"),
						yesNo(mapComment.get("from_user_uid").equals(sUid)));
			}
			albumData.addRow(server.fileUrl(userPhoto(mapAlbum.get("user_uid"))), userName(mapAlbum.get("user_uid")),
					sAlbumUid, mapAlbum.get("photoalbum_desc"), yesNo(mapAlbum.get("user_uid").equals(sUid)),
					String.valueOf(nPraise), String.valueOf(lsComment.size() - nPraise), mapAlbum.get("user_uid"),
					mapAlbum.get("create_time"));
			for (Map<String, String> mapPhoto : photos().findAll("photoalbum_uid", sAlbumUid)) {
				String sUrl = server.fileUrl(mapPhoto.get("picture"));
				photoData.addRow(sAlbumUid, sUrl, sUrl, sUrl, "", "", mapPhoto.get("picture_uid"));
			}
		}
	}

	/**
	 * c_photo_album_create: photoalbum_desc and the uploaded pictures (upload_receipt of each
	 * image); the album goes to the author's class.
	 */
	void createAlbum(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = data.accountByUid(request.getUid());
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
			return;
		}
		List<String> lsReceipt = request.getAll("upload_receipt");
		if (lsReceipt.isEmpty()) {
			reply.error("E701", "请选择图片");
			return;
		}
		for (String sReceipt : lsReceipt) {
			if (!data.hasUpload(sReceipt)) {
				reply.error("E108", "上传的文件不存在");
				return;
			}
		}
		String sAlbumUid = newUid();
		albums().addRow(sAlbumUid, mapAccount.get("user_account_uid"), mapAccount.get("dept_id"),
				request.get("photoalbum_desc"), ServerData.now());
		for (String sReceipt : lsReceipt) {
			photos().addRow(newUid(), sAlbumUid, "upload/" + sReceipt + ".jpg");
		}
		data.save("album/albums");
		data.save("album/photos");
	}

	/**
	 * c_photo_album_comment_create: a praise (once per user) or a comment with text, to_user_uid
	 * when it replies to someone.
	 */
	void createComment(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = data.accountByUid(request.getUid());
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
			return;
		}
		String sUid = mapAccount.get("user_account_uid");
		String sAlbumUid = request.get("photoalbum_uid");
		String sType = request.get("comment_type");
		Map<String, String> mapAlbum = albums().find("photoalbum_uid", sAlbumUid);
		if (mapAlbum == null || !mapAlbum.get("dept_id").equals(mapAccount.get("dept_id"))) {
			reply.error("E702", "相册不存在");
			return;
		}
		if (sType.equals("praise")) {
			for (Map<String, String> mapComment : comments().findAll("photoalbum_uid", sAlbumUid)) {
				if (mapComment.get("comment_type").equals("praise") && mapComment.get("from_user_uid").equals(sUid)) {
					reply.error("E703", "已经赞过了");
					return;
				}
			}
		} else if (!sType.equals("comment")) {
			reply.error("E704", "不支持的评论类型");
			return;
		} else if (request.get("comment_context").trim().equals("")) {
			reply.error("E705", "评论内容不能为空");
			return;
		}
		comments().addRow(newUid(), sAlbumUid, sType, sType.equals("praise") ? "" : request.get("comment_context"),
				sUid, sType.equals("praise") ? "" : request.get("to_user_uid"), ServerData.now());
		data.save("album/comments");
	}

	/**
	 * c_photo_album_comment_delete: the author's own praise or comment.
	 */
	void deleteComment(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapComment = comments().find("comment_uid", request.get("comment_uid"));
		if (mapComment == null) {
			reply.error("E706", "评论不存在");
		} else if (!mapComment.get("from_user_uid").equals(request.getUid())) {
			reply.error("E707", "只能删除自己的评论");
		} else {
			comments().getRows().remove(mapComment);
			data.save("album/comments");
		}
	}

	/**
	 * c_photo_album_delete: the author's album, with its photos and comments.
	 */
	void deleteAlbum(InfobusRequest request, InfobusReply reply) throws IOException {
		String sAlbumUid = request.get("photoalbum_uid");
		if (ownAlbum(request, reply) == null) {
			return;
		}
		albums().getRows().removeAll(albums().findAll("photoalbum_uid", sAlbumUid));
		photos().getRows().removeAll(photos().findAll("photoalbum_uid", sAlbumUid));
		comments().getRows().removeAll(comments().findAll("photoalbum_uid", sAlbumUid));
		data.save("album/albums");
		data.save("album/photos");
		data.save("album/comments");
	}

	/**
	 * c_photo_picture_delete: one photo of the author's album.
	 */
	void deletePicture(InfobusRequest request, InfobusReply reply) throws IOException {
		if (ownAlbum(request, reply) == null) {
			return;
		}
		Map<String, String> mapPhoto = photos().find("picture_uid", request.get("picture_uid"));
		if (mapPhoto == null || !mapPhoto.get("photoalbum_uid").equals(request.get("photoalbum_uid"))) {
			reply.error("E708", "图片不存在");
			return;
		}
		photos().getRows().remove(mapPhoto);
		data.save("album/photos");
	}

	// ---- helpers ----

	/**
	 * The album of photoalbum_uid when the asker wrote it; otherwise sets the error and answers null.
	 */
	private Map<String, String> ownAlbum(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAlbum = albums().find("photoalbum_uid", request.get("photoalbum_uid"));
		if (mapAlbum == null) {
			reply.error("E702", "相册不存在");
			return null;
		}
		if (!mapAlbum.get("user_uid").equals(request.getUid())) {
			reply.error("E709", "只能删除自己的相册");
			return null;
		}
		return mapAlbum;
	}

	private CsvTable albums() throws IOException {
		return data.table("album/albums", ALBUMS);
	}

	private CsvTable photos() throws IOException {
		return data.table("album/photos", PHOTOS);
	}

	private CsvTable comments() throws IOException {
		return data.table("album/comments", COMMENTS);
	}

	/**
	 * A parent's or a teacher's row; null for an unknown (or empty) uid.
	 */
	private Map<String, String> user(String sUid) throws IOException {
		Map<String, String> mapUser = data.accountByUid(sUid);
		return mapUser != null ? mapUser : data.table("teachers").find("teacher_uid", sUid);
	}

	private String userName(String sUid) throws IOException {
		Map<String, String> mapUser = user(sUid);
		return mapUser == null ? "" : mapUser.get("user_name");
	}

	private String userPhoto(String sUid) throws IOException {
		Map<String, String> mapUser = user(sUid);
		return mapUser == null ? "" : mapUser.get("photo");
	}

	private static String yesNo(boolean b) {
		return b ? "Y" : "N";
	}

	private static String newUid() {
		return UUID.randomUUID().toString();
	}
}
