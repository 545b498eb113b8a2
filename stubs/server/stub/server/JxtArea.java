package stub.server;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil.TransCode;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the school platform server: school and home (jxt). Notices (ui_show
 * jxt_notify_list, jxt_notify_detail), messages to teachers (jxt_leaspeech_list,
 * jxt_leaspeech_detail, teacher_list_of_class, jxt_leaspeech_create), attendance
 * (rollc_stu_my_child_rollc_list), BBS (bbs_show_block_list, bbs_show_subject_list,
 * bbs_show_subject_detail, bbs_new_subject, bbs_new_reply), the address book
 * (chat_addr_book_query, user_info_query_other) and chat (chat_query_session_pieces,
 * chat_query_new_piece_cnt, chat_new_piece). Data in jxt/ (see each file's comment); people are
 * the parent accounts (accounts.csv, one per child, role parent) and the teachers (teachers.csv),
 * and everything but the BBS is limited to the asker's class (dept_id).
 */
public class JxtArea implements Area {

	private static final String DIR = "jxt/";
	private static final String[] NOTICE_READS = {"notify_id", "user_account_uid", "time"};
	private static final String[] CHAT_READS = {"session_uid", "user_account_uid", "piece_uid"};
	/** BBS subjects per page of the subject list, floors per page of a thread. */
	static final int SUBJECT_PAGE = 5;
	static final int FLOOR_PAGE = 5;

	private StandInServer server;
	private ServerData data;

	public void register(StandInServer server) {
		this.server = server;
		this.data = server.getData();
		server.addUIShowAction("jxt_notify_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showNotifyList(request, reply);
			}
		});
		server.addUIShowAction("jxt_notify_detail", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showNotifyDetail(request, reply);
			}
		});
		server.addUIShowAction("jxt_leaspeech_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showLeaspeechList(request, reply);
			}
		});
		server.addUIShowAction("jxt_leaspeech_detail", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showLeaspeechDetail(request, reply);
			}
		});
		server.addUIShowAction("teacher_list_of_class", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showTeacherListOfClass(request, reply);
			}
		});
		server.addTransCode(TransCode.JxtLeaspeechCreate, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				createLeaspeech(request, reply);
			}
		});
		server.addUIShowAction("rollc_stu_my_child_rollc_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showRollcList(request, reply);
			}
		});
		server.addUIShowAction("bbs_show_block_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showBlockList(request, reply);
			}
		});
		server.addUIShowAction("bbs_show_subject_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showSubjectList(request, reply);
			}
		});
		server.addUIShowAction("bbs_show_subject_detail", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showSubjectDetail(request, reply);
			}
		});
		server.addTransCode(TransCode.BBSNewSubject, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				newSubject(request, reply);
			}
		});
		server.addTransCode(TransCode.BBSNewReply, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				newReply(request, reply);
			}
		});
		server.addUIShowAction("chat_addr_book_query", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showAddrBook(request, reply);
			}
		});
		server.addUIShowAction("user_info_query_other", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showUserInfo(request, reply);
			}
		});
		server.addUIShowAction("chat_query_session_pieces", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showSessionPieces(request, reply);
			}
		});
		server.addUIShowAction("chat_query_new_piece_cnt", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showSessionList(request, reply);
			}
		});
		server.addTransCode("chat_new_piece", new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				newPiece(request, reply);
			}
		});
	}

	// ---- notices ----

	/**
	 * The notices sent to the asker's class, newest first; readed says whether the asker has
	 * opened one.
	 */
	void showNotifyList(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = asker(request);
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
			return;
		}
		reply.attr("标题", "学校通知");
		CsvTable list = reply.addData("title", "sub_title", "notify_id", "month", "date", "publish_teacher",
				"publish_time", "publish_teacher_icon", "content_image_icon", "readed", "cmd", "action",
				"action_parameter");
		CsvTable reads = data.table(DIR + "notice_reads", NOTICE_READS);
		for (Map<String, String> mapNotice : newestFirst(noticesOf(mapAccount), "publish_time")) {
			String sTime = mapNotice.get("publish_time");
			boolean bRead = false;
			for (Map<String, String> mapRead : reads.findAll("notify_id", mapNotice.get("notify_id"))) {
				bRead |= mapRead.get("user_account_uid").equals(mapAccount.get("user_account_uid"));
			}
			list.addRow(mapNotice.get("title"),
					mapNotice.get("sub_title"),
					mapNotice.get("notify_id"),
					String.valueOf(Integer.parseInt(sTime.substring(5, 7))),
					String.valueOf(Integer.parseInt(sTime.substring(8, 10))),
					personName(mapNotice.get("teacher_uid")),
					sTime,
					server.fileUrl(personPhoto(mapNotice.get("teacher_uid"))),
					server.fileUrl(mapNotice.get("image")),
					bRead ? "Y" : "N",
					"ui_show",
					"jxt_notify_detail",
					"notify_id=" + mapNotice.get("notify_id"));
		}
	}

	/**
	 * One notice of the asker's class (notify_id=N); opening it marks it read for the asker.
	 */
	void showNotifyDetail(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = asker(request);
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
			return;
		}
		Map<String, String> mapNotice = null;
		for (Map<String, String> mapRow : noticesOf(mapAccount)) {
			if (mapRow.get("notify_id").equals(request.getParameter("notify_id"))) {
				mapNotice = mapRow;
			}
		}
		if (mapNotice == null) {
			reply.error("E404", "没有这条通知");
			return;
		}
		reply.attr("标题", mapNotice.get("title"));
		reply.attr("发布者", personName(mapNotice.get("teacher_uid")));
		reply.attr("发布者头像", server.fileUrl(personPhoto(mapNotice.get("teacher_uid"))));
		reply.attr("发布时间", mapNotice.get("publish_time"));
		reply.attr("正文", mapNotice.get("content"));
		reply.attr("图像", server.fileUrl(mapNotice.get("image")));

		CsvTable reads = data.table(DIR + "notice_reads", NOTICE_READS);
		for (Map<String, String> mapRead : reads.findAll("notify_id", mapNotice.get("notify_id"))) {
			if (mapRead.get("user_account_uid").equals(mapAccount.get("user_account_uid"))) {
				return;
			}
		}
		reads.addRow(mapNotice.get("notify_id"), mapAccount.get("user_account_uid"), ServerData.now());
		data.save(DIR + "notice_reads");
	}

	private List<Map<String, String>> noticesOf(Map<String, String> mapAccount) throws IOException {
		List<Map<String, String>> lsNotice = new ArrayList<Map<String, String>>();
		for (Map<String, String> mapRow : data.table(DIR + "notices").getRows()) {
			if (listed(mapRow.get("dept_ids"), mapAccount.get("dept_id"))) {
				lsNotice.add(mapRow);
			}
		}
		return lsNotice;
	}

	// ---- messages to teachers ----

	/**
	 * The asker's messages, newest first, with the teacher's reply state.
	 */
	void showLeaspeechList(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = asker(request);
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
			return;
		}
		reply.attr("标题", "给老师留言");
		CsvTable list = reply.addData("icon", "title", "sub_title", "has_read", "has_reply", "create_time",
				"reply_time", "stu_name", "teacher_name", "leaspeech_id", "cmd", "action", "action_parameter");
		CsvTable leaspeech = data.table(DIR + "leaspeech");
		for (Map<String, String> mapRow : newestFirst(leaspeech.findAll("user_account_uid",
				mapAccount.get("user_account_uid")), "create_time")) {
			Map<String, String> mapTeacher = teacher(mapRow.get("teacher_uid"));
			list.addRow(server.fileUrl(mapTeacher.get("photo")),
					mapRow.get("content"),
					mapTeacher.get("course") + "老师",
					mapRow.get("has_read"),
					mapRow.get("reply").equals("") ? "N" : "Y",
					mapRow.get("create_time"),
					mapRow.get("reply_time"),
					mapAccount.get("child_name"),
					mapTeacher.get("user_name"),
					mapRow.get("leaspeech_id"),
					"ui_show",
					"jxt_leaspeech_detail",
					"leaspeech_id=" + mapRow.get("leaspeech_id"));
		}
	}

	/**
	 * One of the asker's messages (leaspeech_id=L) and the teacher's reply.
	 */
	void showLeaspeechDetail(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = asker(request);
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
			return;
		}
		Map<String, String> mapRow = data.table(DIR + "leaspeech").find("leaspeech_id",
				request.getParameter("leaspeech_id"));
		if (mapRow == null || !mapRow.get("user_account_uid").equals(mapAccount.get("user_account_uid"))) {
			reply.error("E404", "没有这条留言");
			return;
		}
		boolean bReplied = !mapRow.get("reply").equals("");
		reply.attr("标题", "留言详情");
		reply.attr("留言给", personName(mapRow.get("teacher_uid")));
		reply.attr("留言内容", mapRow.get("content"));
		reply.attr("留言时间", mapRow.get("create_time"));
		reply.attr("显示老师回复", bReplied ? "Y" : "N");
		reply.attr("回复内容", mapRow.get("reply"));
		reply.attr("回复时间", mapRow.get("reply_time"));
	}

	/**
	 * The teachers of the asker's class.
	 */
	void showTeacherListOfClass(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = asker(request);
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
			return;
		}
		reply.attr("标题", "选择老师");
		CsvTable list = reply.addData("icon", "title", "sub_title", "teacher_uid");
		for (Map<String, String> mapTeacher : teachersOf(mapAccount.get("dept_id"))) {
			list.addRow(server.fileUrl(mapTeacher.get("photo")),
					mapTeacher.get("user_name"),
					mapTeacher.get("course") + "老师",
					mapTeacher.get("teacher_uid"));
		}
	}

	/**
	 * jxt_leaspeech_create: a message to a teacher of the asker's class.
	 */
	void createLeaspeech(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = asker(request);
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
			return;
		}
		Map<String, String> mapTeacher = teacher(request.get("teacher_uid"));
		if (mapTeacher == null || !listed(mapTeacher.get("dept_ids"), mapAccount.get("dept_id"))) {
			reply.error("E601", "请选择本班的老师");
			return;
		}
		if (request.get("content_text").trim().equals("")) {
			reply.error("E602", "留言内容不能为空");
			return;
		}
		CsvTable leaspeech = data.table(DIR + "leaspeech");
		leaspeech.addRow(nextId(leaspeech, "leaspeech_id", "L"),
				mapAccount.get("user_account_uid"),
				mapTeacher.get("teacher_uid"),
				request.get("content_text"),
				ServerData.now(),
				"N", "", "");
		data.save(DIR + "leaspeech");
	}

	// ---- attendance ----

	/**
	 * The roll calls of the asker's class, newest first: the class's late / absent / early
	 * counts and the asker's child's own status.
	 */
	void showRollcList(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = asker(request);
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
			return;
		}
		reply.attr("标题", mapAccount.get("child_name") + "的考勤");
		CsvTable list = reply.addData("rollc_uid", "rollc_time", "is_today", "publish_teacher", "course_name",
				"publish_teacher_icon", "rollc_photo_icon", "rollc_photo_big", "late_cnt", "miss_cnt", "equit_cnt",
				"status");
		String sToday = ServerData.now().substring(0, 10);
		CsvTable status = data.table(DIR + "rollc_status");
		for (Map<String, String> mapRollc : newestFirst(data.table(DIR + "rollc").findAll("dept_id",
				mapAccount.get("dept_id")), "rollc_time")) {
			int nLate = 0;
			int nMiss = 0;
			int nEquit = 0;
			String sStatus = "normal";
			for (Map<String, String> mapStatus : status.findAll("rollc_uid", mapRollc.get("rollc_uid"))) {
				nLate += mapStatus.get("status").equals("late") ? 1 : 0;
				nMiss += mapStatus.get("status").equals("miss") ? 1 : 0;
				nEquit += mapStatus.get("status").equals("equit") ? 1 : 0;
				if (mapStatus.get("user_account_uid").equals(mapAccount.get("user_account_uid"))) {
					sStatus = mapStatus.get("status");
				}
			}
			String sPhoto = server.fileUrl(mapRollc.get("photo"));
			list.addRow(mapRollc.get("rollc_uid"),
					mapRollc.get("rollc_time"),
					mapRollc.get("rollc_time").startsWith(sToday) ? "Y" : "N",
					personName(mapRollc.get("teacher_uid")),
					mapRollc.get("course_name"),
					server.fileUrl(personPhoto(mapRollc.get("teacher_uid"))),
					sPhoto,
					sPhoto,
					String.valueOf(nLate),
					String.valueOf(nMiss),
					String.valueOf(nEquit),
					sStatus);
		}
	}

	// ---- BBS ----

	void showBlockList(InfobusRequest request, UIShowReply reply) throws IOException {
		CsvTable list = reply.addData("group", "icon", "title", "sub_title", "cmd", "action", "action_parameter");
		for (Map<String, String> mapBlock : data.table(DIR + "bbs_blocks").getRows()) {
			list.addRow(mapBlock.get("group"),
					server.fileUrl(mapBlock.get("icon")),
					mapBlock.get("title"),
					mapBlock.get("sub_title"),
					"ui_show",
					"bbs_show_subject_list",
					"block_id=" + mapBlock.get("block_id") + "&block_name=" + mapBlock.get("title"));
		}
	}

	/**
	 * A page of a board's subjects, top ones first, then the newest. Without a cursor (or with
	 * after=, a pull for newer ones) it is the first page and tells the app to refresh all;
	 * before=S is the page after subject S, added below the ones shown.
	 */
	void showSubjectList(InfobusRequest request, UIShowReply reply) throws IOException {
		String sBlockId = request.getParameter("block_id");
		Map<String, String> mapBlock = data.table(DIR + "bbs_blocks").find("block_id", sBlockId);
		if (mapBlock == null) {
			reply.error("E404", "没有这个版块");
			return;
		}
		List<Map<String, String>> lsSubject = newestFirst(data.table(DIR + "bbs_subjects").findAll("block_id",
				sBlockId), "publish_time");
		Collections.sort(lsSubject, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> mapLeft, Map<String, String> mapRight) {
				return mapRight.get("is_top").compareTo(mapLeft.get("is_top"));
			}
		});
		String sBefore = request.getParameter("before");
		int nStart = 0;
		for (int i = 0; i < lsSubject.size(); i++) {
			if (lsSubject.get(i).get("subject_id").equals(sBefore)) {
				nStart = i + 1;
			}
		}
		List<Map<String, String>> lsPage = lsSubject.subList(nStart, Math.min(nStart + SUBJECT_PAGE, lsSubject.size()));

		reply.attr("标题", mapBlock.get("title"));
		reply.attr("block_id", sBlockId);
		reply.attr("refresh_all", sBefore.equals("") ? "Y" : "N");
		String sLast = lsPage.isEmpty() ? sBefore : lsPage.get(lsPage.size() - 1).get("subject_id");
		reply.attr("drag_before_action_parameter", "block_id=" + sBlockId + "&before=" + sLast);
		if (!lsSubject.isEmpty()) {
			reply.attr("drag_after_action_parameter", "block_id=" + sBlockId + "&after=" + lsSubject.get(0).get("subject_id"));
		}
		CsvTable list = reply.addData("icon", "title", "sub_title", "is_top", "is_hot", "is_essential", "cmd", "action",
				"action_parameter");
		CsvTable posts = data.table(DIR + "bbs_posts");
		for (Map<String, String> mapSubject : lsPage) {
			int nReplies = posts.findAll("subject_id", mapSubject.get("subject_id")).size() - 1;
			list.addRow(server.fileUrl(personPhoto(mapSubject.get("author_uid"))),
					mapSubject.get("title"),
					personName(mapSubject.get("author_uid")) + "　" + mapSubject.get("publish_time").substring(5, 16)
							+ "　" + nReplies + "回复",
					mapSubject.get("is_top"),
					mapSubject.get("is_hot"),
					mapSubject.get("is_essential"),
					"ui_show",
					"bbs_show_subject_detail",
					"subject_id=" + mapSubject.get("subject_id"));
		}
	}

	/**
	 * A page of a subject's floors from floor from= (0 without it): [0] the floors, [1] their
	 * pictures; drag_before_action_parameter asks for the next floors.
	 */
	void showSubjectDetail(InfobusRequest request, UIShowReply reply) throws IOException {
		String sSubjectId = request.getParameter("subject_id");
		Map<String, String> mapSubject = data.table(DIR + "bbs_subjects").find("subject_id", sSubjectId);
		if (mapSubject == null) {
			reply.error("E404", "没有这个帖子");
			return;
		}
		int nFrom = request.getParameter("from").equals("") ? 0 : Integer.parseInt(request.getParameter("from"));
		List<Map<String, String>> lsFloor = data.table(DIR + "bbs_posts").findAll("subject_id", sSubjectId);
		int nEnd = Math.min(nFrom + FLOOR_PAGE, lsFloor.size());

		reply.attr("subject_id", sSubjectId);
		reply.attr("drag_before_action_parameter", "subject_id=" + sSubjectId + "&from=" + Math.max(nEnd, nFrom));
		CsvTable floors = reply.addData("publish_order", "bbs_subject", "message", "publish_time", "author_icon",
				"author_id", "author_name", "reply_id");
		CsvTable images = reply.addData("publish_order", "img_screen", "img_full", "img_desc");
		for (int i = nFrom; i < nEnd; i++) {
			Map<String, String> mapFloor = lsFloor.get(i);
			floors.addRow(mapFloor.get("publish_order"),
					mapSubject.get("title"),
					mapFloor.get("message"),
					mapFloor.get("publish_time"),
					server.fileUrl(personPhoto(mapFloor.get("author_uid"))),
					mapFloor.get("author_uid"),
					personName(mapFloor.get("author_uid")),
					sSubjectId + "-" + mapFloor.get("publish_order"));
			for (String sImage : mapFloor.get("images").split("\\|")) {
				if (!sImage.equals("")) {
					images.addRow(mapFloor.get("publish_order"), server.fileUrl(sImage), server.fileUrl(sImage), "");
				}
			}
		}
	}

	/**
	 * bbs_new_subject: a subject (subject, message, image_list) on a board, its text and pictures
	 * as floor 0.
	 */
	void newSubject(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = asker(request);
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
			return;
		}
		if (data.table(DIR + "bbs_blocks").find("block_id", request.get("block_id")) == null) {
			reply.error("E404", "没有这个版块");
			return;
		}
		if (request.get("subject").trim().equals("") || request.get("message").trim().equals("")) {
			reply.error("E611", "请输入帖子标题和内容");
			return;
		}
		String sImages = uploadedImages(request);
		if (sImages == null) {
			reply.error("E612", "图片上传失败，请重新发表");
			return;
		}
		String sNow = ServerData.now();
		CsvTable subjects = data.table(DIR + "bbs_subjects");
		String sSubjectId = nextId(subjects, "subject_id", "S");
		subjects.addRow(sSubjectId, request.get("block_id"), request.get("subject"), mapAccount.get("user_account_uid"),
				sNow, "N", "N", "N");
		data.table(DIR + "bbs_posts").addRow(sSubjectId, "0", mapAccount.get("user_account_uid"), request.get("message"),
				sNow, sImages);
		data.save(DIR + "bbs_subjects");
		data.save(DIR + "bbs_posts");
	}

	/**
	 * bbs_new_reply: the next floor of a subject (message, image_list).
	 */
	void newReply(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = asker(request);
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
			return;
		}
		String sSubjectId = request.get("subject_id");
		if (data.table(DIR + "bbs_subjects").find("subject_id", sSubjectId) == null) {
			reply.error("E404", "没有这个帖子");
			return;
		}
		if (request.get("message").trim().equals("")) {
			reply.error("E613", "请输入回复内容");
			return;
		}
		String sImages = uploadedImages(request);
		if (sImages == null) {
			reply.error("E612", "图片上传失败，请重新回复");
			return;
		}
		CsvTable posts = data.table(DIR + "bbs_posts");
		int nFloor = posts.findAll("subject_id", sSubjectId).size();
		posts.addRow(sSubjectId, String.valueOf(nFloor), mapAccount.get("user_account_uid"), request.get("message"),
				ServerData.now(), sImages);
		data.save(DIR + "bbs_posts");
	}

	/**
	 * The pictures of image_list as stored paths joined by '|', or null when a receipt names no
	 * upload.
	 */
	private String uploadedImages(InfobusRequest request) {
		List<String> lsReceipt = request.getAll("upload_receipt");
		List<String> lsFile = request.getAll("upload_image_file");
		StringBuilder sbImages = new StringBuilder();
		for (int i = 0; i < lsReceipt.size(); i++) {
			if (!data.hasUpload(lsReceipt.get(i))) {
				return null;
			}
			if (sbImages.length() > 0) {
				sbImages.append('|');
			}
			sbImages.append(uploadPath(lsReceipt.get(i), i < lsFile.size() ? lsFile.get(i) : ""));
		}
		return sbImages.toString();
	}

	// ---- address book ----

	/**
	 * The teachers (user_role=teacher) or the other parents (user_role=parent) of the asker's
	 * class, in pinyin order.
	 */
	void showAddrBook(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = asker(request);
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
			return;
		}
		String sRole = request.getParameter("user_role");
		List<String[]> lsContact = new ArrayList<String[]>();
		if (sRole.equals("teacher")) {
			reply.attr("标题", "老师");
			for (Map<String, String> mapTeacher : teachersOf(mapAccount.get("dept_id"))) {
				lsContact.add(new String[]{server.fileUrl(mapTeacher.get("photo")), mapTeacher.get("user_name"), "teacher",
						mapTeacher.get("teacher_uid"), mapTeacher.get("course")});
			}
		} else if (sRole.equals("parent")) {
			reply.attr("标题", "家长");
			for (Map<String, String> mapParent : data.table("accounts").findAll("dept_id", mapAccount.get("dept_id"))) {
				if (!mapParent.get("user_account_uid").equals(mapAccount.get("user_account_uid"))) {
					lsContact.add(new String[]{server.fileUrl(mapParent.get("photo")), mapParent.get("user_name"), "parent",
							mapParent.get("user_account_uid"), ""});
				}
			}
		} else {
			reply.error("E621", "不支持的联系人类型：" + sRole);
			return;
		}
		Collections.sort(lsContact, new Comparator<String[]>() {
			public int compare(String[] sLeft, String[] sRight) {
				return pinyin(sLeft[1]).compareTo(pinyin(sRight[1]));
			}
		});
		CsvTable list = reply.addData("icon", "user_name", "user_role", "user_account_uid", "teacher_course");
		for (String[] sContact : lsContact) {
			list.addRow(sContact);
		}
	}

	/**
	 * A contact's card (teacher_uid=T or stu_uid=the parent account): [0] 姓名 and 联系电话,
	 * [1] detail rows, [2] the photo.
	 */
	void showUserInfo(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = asker(request);
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
			return;
		}
		reply.attr("标题", "联系人信息");
		CsvTable basic = reply.addData("key", "value");
		CsvTable detail = reply.addData("title", "content", "is_msisdn");
		CsvTable photo = reply.addData("cphoto");
		Map<String, String> mapTeacher = teacher(request.getParameter("teacher_uid"));
		Map<String, String> mapParent = data.accountByUid(request.getParameter("stu_uid"));
		if (mapTeacher != null && listed(mapTeacher.get("dept_ids"), mapAccount.get("dept_id"))) {
			StringBuilder sbDepts = new StringBuilder();
			for (String sDeptId : mapTeacher.get("dept_ids").split("\\|")) {
				sbDepts.append(sbDepts.length() > 0 ? "、" : "").append(data.deptName(sDeptId));
			}
			basic.addRow("姓名", mapTeacher.get("user_name"));
			basic.addRow("联系电话", mapTeacher.get("msisdn"));
			detail.addRow("任教科目", mapTeacher.get("course"), "N");
			detail.addRow("任教班级", sbDepts.toString(), "N");
			detail.addRow("手机号码", mapTeacher.get("msisdn"), "Y");
			photo.addRow(server.fileUrl(mapTeacher.get("photo")));
		} else if (mapParent != null && mapParent.get("dept_id").equals(mapAccount.get("dept_id"))) {
			basic.addRow("姓名", mapParent.get("user_name"));
			basic.addRow("联系电话", mapParent.get("contact_phone"));
			detail.addRow("学生姓名", mapParent.get("child_name"), "N");
			detail.addRow("班级", data.deptName(mapParent.get("dept_id")), "N");
			detail.addRow("联系电话", mapParent.get("contact_phone"), "Y");
			photo.addRow(server.fileUrl(mapParent.get("photo")));
		} else {
			reply.error("E404", "没有这个联系人");
		}
	}

	// ---- chat ----

	/**
	 * The messages of a session (session_type=class_group[&group_uid=] or
	 * session_type=one_to_one&teacher_uid= / &stu_uid=); the asker has now seen them all.
	 */
	void showSessionPieces(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = asker(request);
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
			return;
		}
		String[] sSession = session(mapAccount, request.getParameter("session_type"), request.getParameter("group_uid"),
				request.getParameter("teacher_uid"), request.getParameter("stu_uid"));
		if (sSession[0] == null) {
			reply.error("E631", sSession[1]);
			return;
		}
		reply.attr("标题", sSession[1]);
		CsvTable list = reply.addData("sender_icon", "sender_role", "sender_name", "sender_uid", "session_type",
				"send_time", "message_type", "message_text", "image_full_url", "image_icon_url", "image_width",
				"image_height", "voice_url", "voice_duration", "chat_log_detail_uid");
		List<Map<String, String>> lsPiece = data.table(DIR + "chat_pieces").findAll("session_uid", sSession[0]);
		for (Map<String, String> mapPiece : lsPiece) {
			String sType = mapPiece.get("message_type");
			String sMedia = server.fileUrl(mapPiece.get("media"));
			list.addRow(server.fileUrl(personPhoto(mapPiece.get("sender_uid"))),
					personRole(mapPiece.get("sender_uid")),
					personName(mapPiece.get("sender_uid")),
					mapPiece.get("sender_uid"),
					request.getParameter("session_type"),
					mapPiece.get("send_time"),
					sType,
					mapPiece.get("message_text"),
					sType.equals("image") ? sMedia : "",
					sType.equals("image") ? sMedia : "",
					"",
					"",
					sType.equals("voice") ? sMedia : "",
					mapPiece.get("voice_duration"),
					mapPiece.get("piece_uid"));
		}
		if (!lsPiece.isEmpty()) {
			markRead(sSession[0], mapAccount.get("user_account_uid"), lsPiece.get(lsPiece.size() - 1).get("piece_uid"));
		}
	}

	/**
	 * The asker's sessions with messages, latest first: the last message and how many the asker
	 * has not seen.
	 */
	void showSessionList(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = asker(request);
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
			return;
		}
		String sUid = mapAccount.get("user_account_uid");
		reply.attr("标题", "消息");
		List<String> lsSession = new ArrayList<String>();
		List<Map<String, String>> lsLast = new ArrayList<Map<String, String>>();
		CsvTable pieces = data.table(DIR + "chat_pieces");
		for (int i = pieces.getRows().size() - 1; i >= 0; i--) {
			Map<String, String> mapPiece = pieces.getRows().get(i);
			String sSessionUid = mapPiece.get("session_uid");
			boolean bMine = sSessionUid.equals(mapAccount.get("dept_id")) || Arrays.asList(sSessionUid.split("_")).contains(sUid);
			if (bMine && !lsSession.contains(sSessionUid)) {
				lsSession.add(sSessionUid);
				lsLast.add(mapPiece);
			}
		}
		CsvTable list = reply.addData("sender_icon", "session_uid", "session_name", "session_type", "unread_cnt_inc",
				"final_chat_time", "opp_user_account_uid", "opp_user_role", "last_message_text");
		for (int i = 0; i < lsSession.size(); i++) {
			String sSessionUid = lsSession.get(i);
			Map<String, String> mapLast = lsLast.get(i);
			String sLastRead = "";
			for (Map<String, String> mapRow : data.table(DIR + "chat_reads", CHAT_READS).findAll("session_uid", sSessionUid)) {
				if (mapRow.get("user_account_uid").equals(sUid)) {
					sLastRead = mapRow.get("piece_uid");
				}
			}
			int nUnread = 0;
			for (Map<String, String> mapPiece : pieces.findAll("session_uid", sSessionUid)) {
				if (mapPiece.get("piece_uid").compareTo(sLastRead) > 0 && !mapPiece.get("sender_uid").equals(sUid)) {
					nUnread++;
				}
			}
			String sText = mapLast.get("message_type").equals("image") ? "[图片]"
					: mapLast.get("message_type").equals("voice") ? "[语音]" : mapLast.get("message_text");
			if (sSessionUid.equals(mapAccount.get("dept_id"))) {
				list.addRow(server.fileUrl(personPhoto(mapLast.get("sender_uid"))), sSessionUid,
						data.deptName(sSessionUid) + "群", "class_group", String.valueOf(nUnread),
						mapLast.get("send_time"), "", "", sText);
			} else {
				String sOpp = sSessionUid.startsWith(sUid + "_") ? sSessionUid.substring(sUid.length() + 1)
						: sSessionUid.substring(0, sSessionUid.length() - sUid.length() - 1);
				list.addRow(server.fileUrl(personPhoto(sOpp)), sSessionUid, personName(sOpp), "one_to_one",
						String.valueOf(nUnread), mapLast.get("send_time"), sOpp, personRole(sOpp), sText);
			}
		}
	}

	/**
	 * chat_new_piece: a text, picture or voice message in a session (target_type with group_uid,
	 * teacher_uid or stu_uid); a picture or voice comes as an upload receipt.
	 */
	void newPiece(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = asker(request);
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
			return;
		}
		String[] sSession = session(mapAccount, request.get("target_type"), request.get("group_uid"),
				request.get("teacher_uid"), request.get("stu_uid"));
		if (sSession[0] == null) {
			reply.error("E631", sSession[1]);
			return;
		}
		String sType = request.get("message_type");
		String sMedia = "";
		if (sType.equals("text")) {
			if (request.get("message_text").trim().equals("")) {
				reply.error("E632", "请输入消息内容");
				return;
			}
		} else if (sType.equals("image") || sType.equals("voice")) {
			if (!data.hasUpload(request.get("media_upload_receipt"))) {
				reply.error("E633", "文件上传失败，请重新发送");
				return;
			}
			sMedia = uploadPath(request.get("media_upload_receipt"), request.get("media_file_name"));
		} else {
			reply.error("E634", "不支持的消息类型：" + sType);
			return;
		}
		CsvTable pieces = data.table(DIR + "chat_pieces");
		String sPieceUid = nextId(pieces, "piece_uid", "C");
		pieces.addRow(sPieceUid, sSession[0], mapAccount.get("user_account_uid"), sType,
				sType.equals("text") ? request.get("message_text") : "", sMedia,
				sType.equals("voice") ? request.get("voice_duration") : "", ServerData.now());
		data.save(DIR + "chat_pieces");
		markRead(sSession[0], mapAccount.get("user_account_uid"), sPieceUid);
		reply.set("chat_log_detail_uid", sPieceUid);
		reply.set("session_uid", sSession[0]);
	}

	/**
	 * The asker's session: {session_uid, title}, or {null, error message}. A class group is the
	 * asker's class (group_uid may name it); one to one is with a teacher or a parent of the
	 * class.
	 */
	private String[] session(Map<String, String> mapAccount, String sType, String sGroupUid, String sTeacherUid,
			String sStuUid) throws IOException {
		String sDeptId = mapAccount.get("dept_id");
		String sUid = mapAccount.get("user_account_uid");
		if (sType.equals("class_group")) {
			if (!sGroupUid.equals("") && !sGroupUid.equals(sDeptId)) {
				return new String[]{null, "您不在这个班级群中"};
			}
			return new String[]{sDeptId, data.deptName(sDeptId) + "群"};
		} else if (sType.equals("one_to_one")) {
			String sOpp = "";
			Map<String, String> mapTeacher = teacher(sTeacherUid);
			Map<String, String> mapParent = data.accountByUid(sStuUid);
			if (mapTeacher != null && listed(mapTeacher.get("dept_ids"), sDeptId)) {
				sOpp = sTeacherUid;
			} else if (mapParent != null && mapParent.get("dept_id").equals(sDeptId) && !sStuUid.equals(sUid)) {
				sOpp = sStuUid;
			} else {
				return new String[]{null, "没有这个联系人"};
			}
			return new String[]{sOpp.compareTo(sUid) < 0 ? sOpp + "_" + sUid : sUid + "_" + sOpp, personName(sOpp)};
		}
		return new String[]{null, "不支持的会话类型：" + sType};
	}

	private void markRead(String sSessionUid, String sUid, String sPieceUid) throws IOException {
		CsvTable reads = data.table(DIR + "chat_reads", CHAT_READS);
		Map<String, String> mapRead = null;
		for (Map<String, String> mapRow : reads.findAll("session_uid", sSessionUid)) {
			if (mapRow.get("user_account_uid").equals(sUid)) {
				mapRead = mapRow;
			}
		}
		if (mapRead == null) {
			mapRead = reads.addRow(sSessionUid, sUid, "");
		}
		mapRead.put("piece_uid", sPieceUid);
		data.save(DIR + "chat_reads");
	}

	// ---- helpers ----

	private Map<String, String> asker(InfobusRequest request) throws IOException {
		return data.accountByUid(request.getUid());
	}

	private Map<String, String> teacher(String sTeacherUid) throws IOException {
		return data.table("teachers").find("teacher_uid", sTeacherUid);
	}

	private List<Map<String, String>> teachersOf(String sDeptId) throws IOException {
		List<Map<String, String>> lsTeacher = new ArrayList<Map<String, String>>();
		for (Map<String, String> mapTeacher : data.table("teachers").getRows()) {
			if (listed(mapTeacher.get("dept_ids"), sDeptId)) {
				lsTeacher.add(mapTeacher);
			}
		}
		return lsTeacher;
	}

	/**
	 * A person's name, photo path and role: a teacher or a parent account.
	 */
	private String personName(String sUid) throws IOException {
		Map<String, String> mapTeacher = teacher(sUid);
		Map<String, String> mapParent = data.accountByUid(sUid);
		return mapTeacher != null ? mapTeacher.get("user_name") : mapParent != null ? mapParent.get("user_name") : "";
	}

	private String personPhoto(String sUid) throws IOException {
		Map<String, String> mapTeacher = teacher(sUid);
		Map<String, String> mapParent = data.accountByUid(sUid);
		return mapTeacher != null ? mapTeacher.get("photo") : mapParent != null ? mapParent.get("photo") : "";
	}

	private String personRole(String sUid) throws IOException {
		return teacher(sUid) != null ? "teacher" : "parent";
	}

	/**
	 * True if the '|'-joined list holds the value.
	 */
	private static boolean listed(String sList, String sValue) {
		return sValue != null && Arrays.asList(sList.split("\\|")).contains(sValue);
	}

	private static List<Map<String, String>> newestFirst(List<Map<String, String>> lsRow, final String sTimeColumn) {
		List<Map<String, String>> lsSorted = new ArrayList<Map<String, String>>(lsRow);
		Collections.sort(lsSorted, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> mapLeft, Map<String, String> mapRight) {
				return mapRight.get(sTimeColumn).compareTo(mapLeft.get(sTimeColumn));
			}
		});
		return lsSorted;
	}

	/**
	 * The next id after the largest one in the column: prefix and four digits.
	 */
	private static String nextId(CsvTable table, String sColumn, String sPrefix) {
		int nMax = 0;
		for (Map<String, String> mapRow : table.getRows()) {
			nMax = Math.max(nMax, Integer.parseInt(mapRow.get(sColumn).substring(sPrefix.length())));
		}
		return String.format("%s%04d", sPrefix, nMax + 1);
	}

	/**
	 * Where an upload is served: upload/<receipt> with the extension of the app's file name.
	 */
	private static String uploadPath(String sReceipt, String sFileName) {
		int nDot = sFileName.lastIndexOf('.');
		return "upload/" + sReceipt + (nDot >= 0 ? sFileName.substring(nDot) : ".jpg");
	}

	/**
	 * Full pinyin of a name (first reading of each character), for the address book order.
	 */
	static String pinyin(String sName) {
		StringBuilder sb = new StringBuilder();
		for (char c : sName.toCharArray()) {
			String[] sReadings = PinyinHelper.toHanyuPinyinStringArray(c);
			sb.append(sReadings != null && sReadings.length > 0 ? sReadings[0] : String.valueOf(c));
		}
		return sb.toString().toLowerCase();
	}
}
