package stub.server;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil.TransCode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the school platform server: training, exams and results, the wrong-answer book,
 * photo exams (PXP) and explanation videos. Data in learning/:
 * trains.csv, exams.csv, questions.csv (the papers), knowledge.csv, pxp_exams.csv,
 * pxp_questions.csv. It writes answers.csv (the scored answers of each account), wabook.csv,
 * lecture_plays.csv, pxp_answers.csv, pxp_hints.csv and pxp_paid.csv; a paid explanation video
 * takes its price from the account's coins (campaign/coins.csv, coin_flow.csv).
 * An answer is scored against the paper's 答案: single choice blank by blank, multiple choice in
 * full when all options are right, half when only right ones are chosen but some are missing,
 * nothing when a wrong one is chosen; true/false in full or nothing; no answer scores nothing.
 * The wrong-answer book also shows the questions the score reports put into it (score/wabook.csv).
 */
public class LearningArea implements Area {

	private static final String RIGHT_COLOR = "4CAF50";
	private static final String WRONG_COLOR = "F44336";
	private static final String TEXT_COLOR = "2A2A2A";
	private static final String BAR_COLOR = "FFFFFF";

	private static final String[] ANSWERS = {"exam_uid", "user_account_uid", "标识", "填写结果", "得分", "time"};
	private static final String[] WABOOK = {"wabook_uid", "user_account_uid", "source", "exam_uid", "fillin_ques_uid", "insert_time"};
	private static final String[] PXP_ANSWERS = {"exam_uid", "user_account_uid", "标识", "填写结果", "自评分数", "得分", "time"};

	private StandInServer server;
	private ServerData data;

	public void register(StandInServer server) {
		this.server = server;
		this.data = server.getData();
		addShow("txt_train_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				trainList(request, reply);
			}
		});
		addShow("txt_train_detail", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				trainDetail(request, reply);
			}
		});
		addShow("txt_exam_enter", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				examEnter(request, reply);
			}
		});
		addShow("txt_fillin_summary", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				fillinSummary(request, reply);
			}
		});
		addShow("txt_fillin_ques_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				fillinQuesList(request, reply);
			}
		});
		addShow("txt_fillin_ques_detail", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				fillinQuesDetail(request, reply);
			}
		});
		addShow("txt_fillin_kbnode", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				fillinKbnode(request, reply);
			}
		});
		addShow("txt_lecture_play_intro", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				lecturePlayIntro(request, reply);
			}
		});
		addShow("txt_wabook_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				wabookList(request, reply);
			}
		});
		addShow("txt_wabook_detail", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				wabookDetail(request, reply);
			}
		});
		addShow("pxp_exam_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				pxpExamList(request, reply);
			}
		});
		addShow("pxp_exam_detail", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				pxpExamDetail(request, reply);
			}
		});
		addShow("pxp_hint_view", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				pxpHintView(request, reply);
			}
		});
		addShow("pxp_lecture_play_intro", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				pxpLecturePlayIntro(request, reply);
			}
		});
		server.addTransCode(TransCode.TxtExamDownloadPaper, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				examDownloadPaper(request, reply);
			}
		});
		server.addTransCode(TransCode.TxtExamSubmitFillin, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				examSubmitFillin(request, reply);
			}
		});
		server.addTransCode(TransCode.TxtWabookAppendFillin, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				wabookAppend(request, reply, "txt");
			}
		});
		server.addTransCode(TransCode.PXPWabookAppendFillin, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				wabookAppend(request, reply, "pxp");
			}
		});
		server.addTransCode(TransCode.TxtWabookRemove, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				wabookRemove(request, reply);
			}
		});
		server.addTransCode(TransCode.TxtLecturePlayReport, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				lecturePlayReport(request, reply);
			}
		});
		server.addTransCode(TransCode.PXPExamDownloadPaper, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				pxpDownloadPaper(request, reply);
			}
		});
		server.addTransCode(TransCode.PXPExamSubmitFillin, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				pxpSubmitFillin(request, reply);
			}
		});
	}

	/**
	 * Every screen here asks for the logged-in account; without one it answers an error.
	 */
	private void addShow(String sAction, final UIShowAction action) {
		server.addUIShowAction(sAction, new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				if (data.accountByUid(request.getUid()) == null) {
					reply.error("E102", "请先登录");
					return;
				}
				action.show(request, reply);
			}
		});
	}

	// ---- training ----

	/**
	 * ui_show txt_train_list: the trainings of the asking account's class.
	 */
	void trainList(InfobusRequest request, UIShowReply reply) throws IOException {
		reply.attr("标题", "同步课堂");
		CsvTable list = reply.addData("icon", "title", "train_uid", "course_name", "status_text", "status_icon_type",
				"time_limit_desc", "cmd", "action", "action_parameter");
		for (Map<String, String> mapTrain : table("trains").findAll("dept_id", dept(request))) {
			int nDone = 0;
			List<Map<String, String>> lsExam = table("exams").findAll("train_uid", mapTrain.get("train_uid"));
			for (Map<String, String> mapExam : lsExam) {
				if (submitted(mapExam.get("exam_uid"), request.getUid())) {
					nDone++;
				}
			}
			boolean bDone = nDone == lsExam.size();
			list.addRow(server.fileUrl(mapTrain.get("icon")), mapTrain.get("title"), mapTrain.get("train_uid"),
					mapTrain.get("科目") + " · " + mapTrain.get("course_name"),
					bDone ? "已完成" : nDone == 0 ? "未开始" : "已完成 " + nDone + "/" + lsExam.size() + " 个测试", bDone ? "done" : "training",
					mapTrain.get("time_limit_desc") + "，截止 " + mapTrain.get("截止时间"),
					"ui_show", "txt_train_detail", "train_uid=" + mapTrain.get("train_uid"));
		}
	}

	/**
	 * ui_show txt_train_detail (train_uid=T): row 0 the first exam, row 1 the final exam. An exam
	 * not yet taken is entered (txt_exam_enter); a submitted one opens the results menu; a final
	 * exam not yet open has no action and the page counts down to its opening.
	 */
	void trainDetail(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapTrain = table("trains").find("train_uid", request.getParameter("train_uid"));
		if (mapTrain == null || !mapTrain.get("dept_id").equals(dept(request))) {
			reply.error("E301", "没有这个训练");
			return;
		}
		reply.attr("标题", "训练详情").attr("课程名称", mapTrain.get("title"))
				.attr("课程图标", server.fileUrl(mapTrain.get("icon"))).attr("科目", mapTrain.get("科目"))
				.attr("课程介绍", mapTrain.get("课程介绍")).attr("截止时间", "截止 " + mapTrain.get("截止时间"));
		CsvTable rows = reply.addData("icon", "title", "sub_title", "status_text", "cmd", "action", "action_parameter");
		long nCountDown = 0;
		String sWaiting = "";
		int nDone = 0;
		List<Map<String, String>> lsExam = table("exams").findAll("train_uid", mapTrain.get("train_uid"));
		for (String sKind : new String[]{"first", "final"}) {
			for (Map<String, String> mapExam : lsExam) {
				if (!mapExam.get("kind").equals(sKind)) {
					continue;
				}
				String sExamUid = mapExam.get("exam_uid");
				Paper paper = paper(sExamUid);
				long nWait = secondsUntil(mapExam.get("open_time"));
				String sStatus;
				String sAction;
				if (submitted(sExamUid, request.getUid())) {
					nDone++;
					sStatus = "已完成，得分 " + format(paper.score(answers(sExamUid, request.getUid()))) + "/" + format(paper.total());
					sAction = "txt_show_personal_exam_popup_menu";
				} else if (nWait > 0) {
					nCountDown = nWait;
					sWaiting = mapExam.get("title");
					sStatus = "未开放";
					sAction = "";
				} else {
					sStatus = "未完成";
					sAction = "txt_exam_enter";
				}
				rows.addRow("", mapExam.get("title"), "共 " + paper.lsQuestion.size() + " 题，满分 " + format(paper.total()) + " 分",
						sStatus, "ui_show", sAction, "exam_uid=" + sExamUid);
			}
		}
		reply.attr("状态文字", nDone == lsExam.size() ? "已完成" : "进行中");
		if (nCountDown > 0) {
			reply.attr("倒计时前的文字", "距" + sWaiting + "开放还有").attr("倒计时秒数", String.valueOf(nCountDown))
					.attr("倒计时后的文字", "");
		}
	}

	/**
	 * ui_show txt_exam_enter (exam_uid=E): the exam intro; its exam_uid starts the exam.
	 */
	void examEnter(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapExam = askedExam(request.getParameter("exam_uid"), request);
		if (mapExam == null) {
			reply.error("E302", "没有这个测试");
			return;
		}
		Map<String, String> mapTrain = table("trains").find("train_uid", mapExam.get("train_uid"));
		reply.attr("标题", "测试说明").attr("课程名称", mapTrain.get("title"))
				.attr("课程图标", server.fileUrl(mapTrain.get("icon"))).attr("测试名称", mapExam.get("title"))
				.attr("文字描述", mapExam.get("文字描述")).attr("exam_uid", mapExam.get("exam_uid"));
	}

	/**
	 * txt_exam_download_paper (exam_uid): the paper CSV, for an exam that is open.
	 */
	void examDownloadPaper(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapExam = askedExam(request.get("exam_uid"), request);
		if (mapExam == null) {
			reply.error("E302", "没有这个测试");
			return;
		}
		if (secondsUntil(mapExam.get("open_time")) > 0) {
			reply.error("E303", "测试还未开放");
			return;
		}
		CsvTable paper = new CsvTable("层级", "标识", "试题内容", "媒体文件", "题型", "分数", "答案", "选项1", "选项2", "选项3", "选项4");
		for (Map<String, String> mapQues : table("questions").findAll("exam_uid", mapExam.get("exam_uid"))) {
			Map<String, String> mapRow = paper.addRow(mapQues);
			mapRow.put("媒体文件", server.fileUrl(mapQues.get("媒体文件")));
		}
		reply.set("paper_csv_url", publish("papers/" + mapExam.get("exam_uid") + ".csv", paper));
	}

	/**
	 * txt_exam_submit_fillin (exam_uid, upload_receipt_fillin): reads the uploaded answers (GBK CSV
	 * 标识,填写结果), scores each one and stores them in place of an earlier submit.
	 */
	void examSubmitFillin(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapExam = askedExam(request.get("exam_uid"), request);
		if (mapExam == null) {
			reply.error("E302", "没有这个测试");
			return;
		}
		CsvTable uploaded = uploaded(request.get("upload_receipt_fillin"));
		if (uploaded == null) {
			reply.error("E304", "答案文件不存在");
			return;
		}
		String sExamUid = mapExam.get("exam_uid");
		Paper paper = paper(sExamUid);
		CsvTable answers = data.table("learning/answers", ANSWERS);
		removeRows(answers, sExamUid, request.getUid());
		String sNow = ServerData.now();
		for (Map<String, String> mapQues : paper.lsQuestion) {
			Map<String, String> mapAnswer = uploaded.find("标识", mapQues.get("标识"));
			String sAnswer = mapAnswer == null || mapAnswer.get("填写结果") == null ? "" : mapAnswer.get("填写结果").trim();
			answers.addRow(sExamUid, request.getUid(), mapQues.get("标识"), sAnswer, format(score(mapQues, sAnswer)), sNow);
		}
		data.save("learning/answers");
		server.log("exam " + sExamUid + " of " + request.getUid() + ": " + format(paper.score(answers(sExamUid, request.getUid()))));
	}

	// ---- results ----

	/**
	 * ui_show txt_fillin_summary (exam_uid=E): the score and how the answers went.
	 */
	void fillinSummary(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapExam = submittedExam(request, reply);
		if (mapExam == null) {
			return;
		}
		String sExamUid = mapExam.get("exam_uid");
		Paper paper = paper(sExamUid);
		Map<String, Map<String, String>> mapAnswers = answers(sExamUid, request.getUid());
		int nRight = 0;
		int nPart = 0;
		int nWrong = 0;
		int nEmpty = 0;
		for (Map<String, String> mapQues : paper.lsQuestion) {
			Map<String, String> mapAnswer = mapAnswers.get(mapQues.get("标识"));
			double dScore = toDouble(mapAnswer == null ? "" : mapAnswer.get("得分"));
			if (mapAnswer == null || mapAnswer.get("填写结果").equals("")) {
				nEmpty++;
			} else if (dScore >= toDouble(mapQues.get("分数"))) {
				nRight++;
			} else if (dScore > 0) {
				nPart++;
			} else {
				nWrong++;
			}
		}
		reply.attr("标题", mapExam.get("title") + "成绩");
		reply.attr("测试成绩", "你的得分：<font color='red'>" + format(paper.score(mapAnswers)) + "</font> / " + format(paper.total()) + " 分");
		reply.attr("成绩汇总", "答对 " + nRight + " 题，部分答对 " + nPart + " 题，答错 " + nWrong + " 题，未答 " + nEmpty + " 题<br>平均分 "
				+ format(averageTotal(sExamUid, paper)) + " 分");
	}

	/**
	 * ui_show txt_fillin_ques_list (exam_uid=E): one row a question, with its full score, the
	 * account's score and the average of everyone who submitted. The headers are the first row.
	 */
	void fillinQuesList(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapExam = submittedExam(request, reply);
		if (mapExam == null) {
			return;
		}
		String sExamUid = mapExam.get("exam_uid");
		Paper paper = paper(sExamUid);
		Map<String, Map<String, String>> mapAnswers = answers(sExamUid, request.getUid());
		reply.attr("标题", mapExam.get("title") + "逐题成绩");
		CsvTable list = reply.addData("题目", "总分", "你的得分", "平均分", "#font_color", "cmd", "action", "action_parameter");
		for (int i = 0; i < paper.lsQuestion.size(); i++) {
			Map<String, String> mapQues = paper.lsQuestion.get(i);
			Map<String, String> mapAnswer = mapAnswers.get(mapQues.get("标识"));
			String sScore = mapAnswer == null ? "0" : mapAnswer.get("得分");
			boolean bFull = toDouble(sScore) >= toDouble(mapQues.get("分数"));
			list.addRow("第" + (i + 1) + "题 " + mapQues.get("题型"), mapQues.get("分数"), sScore,
					format(averageScore(sExamUid, mapQues.get("标识"))), bFull ? RIGHT_COLOR : WRONG_COLOR,
					"ui_show", "txt_fillin_ques_detail", "exam_uid=" + sExamUid + "&fillin_ques_uid=" + mapQues.get("标识"));
		}
	}

	/**
	 * ui_show txt_fillin_ques_detail (exam_uid=E&fillin_ques_uid=Q): the question, the account's
	 * answer, the right answer, the score and the explanation; it may be put into the book unless
	 * it is there already.
	 */
	void fillinQuesDetail(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapExam = submittedExam(request, reply);
		if (mapExam == null) {
			return;
		}
		Map<String, String> mapQues = paper(mapExam.get("exam_uid")).question(request.getParameter("fillin_ques_uid"));
		if (mapQues == null) {
			reply.error("E305", "没有这道题");
			return;
		}
		reply.attr("标题", "答题详情");
		reply.attr("显示加入错题本按钮", wabookEntry(request.getUid(), "txt", mapExam.get("exam_uid"), mapQues.get("标识")) == null ? "Y" : "N");
		addAnswerDetail(reply, mapQues, answers(mapExam.get("exam_uid"), request.getUid()).get(mapQues.get("标识")));
	}

	/**
	 * ui_show txt_fillin_kbnode (exam_uid=E): the knowledge points of the paper, stars for how
	 * much of their questions' score the account got; each opens its explanation.
	 */
	void fillinKbnode(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapExam = submittedExam(request, reply);
		if (mapExam == null) {
			return;
		}
		String sExamUid = mapExam.get("exam_uid");
		Paper paper = paper(sExamUid);
		Map<String, Map<String, String>> mapAnswers = answers(sExamUid, request.getUid());
		Set<String> setNode = new LinkedHashSet<String>();
		for (Map<String, String> mapQues : paper.lsQuestion) {
			setNode.add(mapQues.get("kbnode_uid"));
		}
		reply.attr("标题", "知识点讲解");
		CsvTable list = reply.addData("icon", "title", "sub_title", "star_cnt", "num_tips", "cmd", "action", "action_parameter");
		for (String sNode : setNode) {
			Map<String, String> mapNode = table("knowledge").find("kbnode_uid", sNode);
			if (mapNode == null) {
				continue;
			}
			double dTotal = 0;
			double dGot = 0;
			int nCount = 0;
			for (Map<String, String> mapQues : paper.lsQuestion) {
				if (sNode.equals(mapQues.get("kbnode_uid"))) {
					nCount++;
					dTotal += toDouble(mapQues.get("分数"));
					Map<String, String> mapAnswer = mapAnswers.get(mapQues.get("标识"));
					dGot += toDouble(mapAnswer == null ? "" : mapAnswer.get("得分"));
				}
			}
			list.addRow(server.fileUrl(mapNode.get("视频图标")), mapNode.get("title"), mapNode.get("讲解名称"),
					String.valueOf(dTotal == 0 ? 0 : Math.round(5 * dGot / dTotal)),
					"相关 " + nCount + " 题，得分 " + format(dGot) + "/" + format(dTotal),
					"ui_show", "txt_lecture_play_intro", "lecture_uid=" + mapNode.get("lecture_uid"));
		}
	}

	/**
	 * ui_show txt_lecture_play_intro (lecture_uid=L): the explanation video and how long the
	 * account has watched it (txt_lecture_play_report).
	 */
	void lecturePlayIntro(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapNode = table("knowledge").find("lecture_uid", request.getParameter("lecture_uid"));
		if (mapNode == null) {
			reply.error("E306", "没有这个讲解");
			return;
		}
		long nSeconds = 0;
		for (Map<String, String> mapPlay : data.table("learning/lecture_plays", "lecture_uid", "user_account_uid", "play_seconds", "time")
				.findAll("lecture_uid", mapNode.get("lecture_uid"))) {
			if (mapPlay.get("user_account_uid").equals(request.getUid())) {
				nSeconds += (long) toDouble(mapPlay.get("play_seconds"));
			}
		}
		reply.attr("标题", "知识点讲解").attr("讲解名称", mapNode.get("讲解名称"))
				.attr("小说明", nSeconds == 0 ? "还没有看过" : "已观看 " + nSeconds + " 秒")
				.attr("大说明", mapNode.get("大说明")).attr("视频地址", server.fileUrl(mapNode.get("视频地址")))
				.attr("视频图标", server.fileUrl(mapNode.get("视频图标"))).attr("lecture_uid", mapNode.get("lecture_uid"));
	}

	/**
	 * txt_lecture_play_report (lecture_uid, play_seconds): stores how long a video played.
	 */
	void lecturePlayReport(InfobusRequest request, InfobusReply reply) throws IOException {
		String sLectureUid = request.get("lecture_uid");
		boolean bKnown = table("knowledge").find("lecture_uid", sLectureUid) != null;
		for (Map<String, String> mapQues : table("pxp_questions").getRows()) {
			bKnown = bKnown || (mapQues.get("exam_uid") + "_" + mapQues.get("标识")).equals(sLectureUid);
		}
		if (!bKnown || !request.get("play_seconds").matches("\\d+")) {
			reply.error("E307", "播放记录有误");
			return;
		}
		data.table("learning/lecture_plays", "lecture_uid", "user_account_uid", "play_seconds", "time")
				.addRow(sLectureUid, request.getUid(), request.get("play_seconds"), ServerData.now());
		data.save("learning/lecture_plays");
	}

	// ---- wrong-answer book ----

	/**
	 * txt_wabook_append_fillin / pxp_wabook_append_fillin (exam_uid, fillin_ques_uid): puts a
	 * question of a submitted paper into the account's book, once.
	 */
	void wabookAppend(InfobusRequest request, InfobusReply reply, String sSource) throws IOException {
		String sExamUid = request.get("exam_uid");
		String sQuesUid = request.get("fillin_ques_uid");
		boolean bTxt = sSource.equals("txt");
		Map<String, String> mapQues = bTxt ? paper(sExamUid).question(sQuesUid) : pxpQuestion(sExamUid, sQuesUid);
		boolean bSubmitted = bTxt ? submitted(sExamUid, request.getUid())
				: !pxpAnswers(sExamUid, request.getUid()).isEmpty();
		if (mapQues == null || !bSubmitted) {
			reply.error("E305", "没有这道题");
			return;
		}
		if (wabookEntry(request.getUid(), sSource, sExamUid, sQuesUid) != null) {
			reply.error("E308", "这道题已在错题本中");
			return;
		}
		String sWabookUid = "W" + UUID.randomUUID().toString().replace("-", "");
		data.table("learning/wabook", WABOOK).addRow(sWabookUid, request.getUid(), sSource, sExamUid, sQuesUid, ServerData.now());
		data.save("learning/wabook");
		reply.set("wabook_uid", sWabookUid);
		reply.set("popup_message", "已加入错题本");
	}

	/**
	 * ui_show txt_wabook_list: the account's book, newest first; each opens txt_wabook_detail with
	 * exactly wabook_uid=W.
	 */
	void wabookList(InfobusRequest request, UIShowReply reply) throws IOException {
		reply.attr("标题", "错题本");
		CsvTable list = reply.addData("icon", "title", "wabook_uid", "ques_brief_text", "insert_time", "cmd", "action", "action_parameter");
		List<Entry> lsEntry = wabookEntries(request);
		for (int i = lsEntry.size() - 1; i >= 0; i--) {
			Entry entry = lsEntry.get(i);
			list.addRow("", entry.sTitle, entry.sWabookUid, brief(entry.sText), entry.sInsertTime,
					"ui_show", "txt_wabook_detail", "wabook_uid=" + entry.sWabookUid);
		}
	}

	/**
	 * ui_show txt_wabook_detail (wabook_uid=W): the question as the results showed it.
	 */
	void wabookDetail(InfobusRequest request, UIShowReply reply) throws IOException {
		Entry entry = null;
		for (Entry each : wabookEntries(request)) {
			if (each.sWabookUid.equals(request.getParameter("wabook_uid"))) {
				entry = each;
			}
		}
		if (entry == null) {
			reply.error("E309", "错题本中没有这道题");
			return;
		}
		reply.attr("标题", entry.sTitle);
		if (entry.mapQues != null) {
			addAnswerDetail(reply, entry.mapQues, entry.mapAnswer);
		} else {
			CsvTable rows = reply.addData("bar_color", "bar_text", "font_color", "image_url");
			rows.addRow(BAR_COLOR, entry.sText, TEXT_COLOR, entry.sImage);
			rows.addRow(BAR_COLOR, entry.sResult, WRONG_COLOR, "");
			rows.addRow(BAR_COLOR, "解析：" + entry.sExplain, TEXT_COLOR, "");
		}
	}

	/**
	 * txt_wabook_remove (wabook_uid): takes the entry out of the book.
	 */
	void wabookRemove(InfobusRequest request, InfobusReply reply) throws IOException {
		String sWabookUid = request.get("wabook_uid");
		CsvTable wabook = data.table("learning/wabook", WABOOK);
		Map<String, String> mapRow = wabook.find("wabook_uid", sWabookUid);
		if (mapRow != null && mapRow.get("user_account_uid").equals(request.getUid())) {
			wabook.getRows().remove(mapRow);
			data.save("learning/wabook");
			return;
		}
		CsvTable scoreWabook = data.table("score/wabook");
		Map<String, String> mapStudent = student(request);
		mapRow = scoreWabook == null ? null : scoreWabook.find("wabook_uid", sWabookUid);
		if (mapRow != null && mapStudent != null && mapStudent.get("学号").equals(mapRow.get("学号"))) {
			scoreWabook.getRows().remove(mapRow);
			data.save("score/wabook");
			return;
		}
		reply.error("E309", "错题本中没有这道题");
	}

	/**
	 * One entry of the book: a training or photo exam question, or a question of a score report.
	 */
	private static class Entry {
		String sWabookUid;
		String sTitle;
		String sText;
		String sInsertTime;
		Map<String, String> mapQues;
		Map<String, String> mapAnswer;
		String sImage = "";
		String sResult = "";
		String sExplain = "";
	}

	private List<Entry> wabookEntries(InfobusRequest request) throws IOException {
		List<Entry> lsEntry = new ArrayList<Entry>();
		for (Map<String, String> mapRow : data.table("learning/wabook", WABOOK).findAll("user_account_uid", request.getUid())) {
			Entry entry = new Entry();
			entry.sWabookUid = mapRow.get("wabook_uid");
			entry.sInsertTime = mapRow.get("insert_time");
			String sExamUid = mapRow.get("exam_uid");
			String sQuesUid = mapRow.get("fillin_ques_uid");
			if (mapRow.get("source").equals("txt")) {
				Map<String, String> mapExam = table("exams").find("exam_uid", sExamUid);
				Map<String, String> mapTrain = table("trains").find("train_uid", mapExam.get("train_uid"));
				entry.mapQues = paper(sExamUid).question(sQuesUid);
				entry.mapAnswer = answers(sExamUid, request.getUid()).get(sQuesUid);
				entry.sTitle = mapTrain.get("科目") + " · " + mapTrain.get("title") + " " + mapExam.get("title");
			} else {
				Map<String, String> mapExam = table("pxp_exams").find("exam_uid", sExamUid);
				entry.mapQues = pxpQuestion(sExamUid, sQuesUid);
				entry.mapAnswer = pxpAnswers(sExamUid, request.getUid()).get(sQuesUid);
				entry.sTitle = mapExam.get("科目") + " · " + mapExam.get("title");
			}
			entry.sText = entry.mapQues.get("试题内容");
			lsEntry.add(entry);
		}
		// the questions the score reports put in (ScoreArea, idf_ques_score_append_into_wabook)
		CsvTable scoreWabook = data.table("score/wabook");
		Map<String, String> mapStudent = student(request);
		if (scoreWabook != null && mapStudent != null) {
			for (Map<String, String> mapRow : scoreWabook.findAll("学号", mapStudent.get("学号"))) {
				Map<String, String> mapQues = data.table("score/questions").find("ques_uid", mapRow.get("fillin_ques_uid"));
				Map<String, String> mapExam = data.table("score/exams").find("paper_uid", mapRow.get("exam_uid"));
				if (mapQues == null || mapExam == null) {
					continue;
				}
				String sScore = "";
				for (Map<String, String> mapMark : data.table("score/ques_marks").findAll("ques_uid", mapQues.get("ques_uid"))) {
					if (mapMark.get("学号").equals(mapStudent.get("学号"))) {
						sScore = mapMark.get("分数");
					}
				}
				Entry entry = new Entry();
				entry.sWabookUid = mapRow.get("wabook_uid");
				entry.sInsertTime = mapRow.get("insert_time");
				entry.sTitle = mapExam.get("科目") + " · " + mapExam.get("名称") + " 第" + mapQues.get("题号") + "题";
				entry.sText = mapQues.get("题目");
				entry.sImage = server.fileUrl(mapQues.get("题目图片"));
				entry.sResult = "得分：" + sScore + " / " + mapQues.get("满分");
				entry.sExplain = mapQues.get("解析");
				lsEntry.add(entry);
			}
		}
		return lsEntry;
	}

	private Map<String, String> wabookEntry(String sUid, String sSource, String sExamUid, String sQuesUid) throws IOException {
		for (Map<String, String> mapRow : data.table("learning/wabook", WABOOK).findAll("user_account_uid", sUid)) {
			if (mapRow.get("source").equals(sSource) && mapRow.get("exam_uid").equals(sExamUid)
					&& mapRow.get("fillin_ques_uid").equals(sQuesUid)) {
				return mapRow;
			}
		}
		return null;
	}

	/**
	 * The TrainAnswerDetail rows of a question: text and options, the answer given, the right
	 * answer, the score and the explanation.
	 */
	private void addAnswerDetail(UIShowReply reply, Map<String, String> mapQues, Map<String, String> mapAnswer) {
		CsvTable rows = reply.addData("bar_color", "bar_text", "font_color", "image_url");
		StringBuilder sbText = new StringBuilder(mapQues.get("试题内容"));
		List<String> lsOption = options(mapQues);
		for (int i = 0; i < lsOption.size(); i++) {
			sbText.append("\n").append((char) ('A' + i)).append(". ").append(lsOption.get(i));
		}
		rows.addRow(BAR_COLOR, sbText.toString(), TEXT_COLOR, server.fileUrl(mapQues.get("媒体文件")));
		String sAnswer = mapAnswer == null ? "" : mapAnswer.get("填写结果");
		String sScore = mapAnswer == null ? "0" : mapAnswer.get("得分");
		boolean bFull = toDouble(sScore) >= toDouble(mapQues.get("分数"));
		rows.addRow(BAR_COLOR, "你的答案：" + (sAnswer.equals("") ? "未作答" : readable(mapQues, sAnswer)), bFull ? RIGHT_COLOR : WRONG_COLOR, "");
		rows.addRow(BAR_COLOR, "正确答案：" + readable(mapQues, mapQues.get("答案")), RIGHT_COLOR, "");
		rows.addRow(BAR_COLOR, "得分：" + sScore + " / " + mapQues.get("分数"), bFull ? RIGHT_COLOR : WRONG_COLOR, "");
		if (mapQues.get("解析") != null && !mapQues.get("解析").equals("")) {
			rows.addRow(BAR_COLOR, "解析：" + mapQues.get("解析"), TEXT_COLOR, "");
		}
	}

	// ---- photo exams (PXP) ----

	/**
	 * ui_show pxp_exam_list: the photo exam papers of the account's class.
	 */
	void pxpExamList(InfobusRequest request, UIShowReply reply) throws IOException {
		reply.attr("标题", "拍下分");
		CsvTable list = reply.addData("icon", "title", "exam_uid", "course_name", "status_text", "status_icon_type",
				"time_limit_desc", "cmd", "action", "action_parameter");
		for (Map<String, String> mapExam : table("pxp_exams").findAll("dept_id", dept(request))) {
			String sExamUid = mapExam.get("exam_uid");
			Map<String, Map<String, String>> mapAnswers = pxpAnswers(sExamUid, request.getUid());
			list.addRow(server.fileUrl(mapExam.get("icon")), mapExam.get("title"), sExamUid,
					mapExam.get("科目") + " · " + mapExam.get("course_name"),
					mapAnswers.isEmpty() ? "未作答" : "已提交，得分 " + format(pxpScore(sExamUid, mapAnswers)) + "/" + format(pxpTotal(sExamUid)),
					mapAnswers.isEmpty() ? "training" : "done", "截止 " + mapExam.get("截止时间"),
					"ui_show", "pxp_exam_detail", "exam_uid=" + sExamUid);
		}
	}

	/**
	 * ui_show pxp_exam_detail (exam_uid=X): before a submit one row, which opens the paper; after
	 * it row 0 reviews the scored paper and row 1 answers again.
	 */
	void pxpExamDetail(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapExam = askedPxpExam(request.getParameter("exam_uid"), request);
		if (mapExam == null) {
			reply.error("E311", "没有这份试卷");
			return;
		}
		String sExamUid = mapExam.get("exam_uid");
		Map<String, Map<String, String>> mapAnswers = pxpAnswers(sExamUid, request.getUid());
		reply.attr("标题", "试卷详情").attr("试卷名称", mapExam.get("title")).attr("试卷图标", server.fileUrl(mapExam.get("icon")))
				.attr("试卷介绍", mapExam.get("试卷介绍")).attr("科目", mapExam.get("科目"))
				.attr("状态文字", mapAnswers.isEmpty() ? "未作答" : "已提交").attr("截止时间", "截止 " + mapExam.get("截止时间"));
		CsvTable rows = reply.addData("icon", "title", "sub_title", "cmd", "action", "action_parameter");
		if (mapAnswers.isEmpty()) {
			rows.addRow("", "开始作答", "剩余提示 " + hintsLeft(mapExam, request.getUid()) + " 次", "ui_show", "", "exam_uid=" + sExamUid);
		} else {
			rows.addRow("", "查看答卷", "得分 " + format(pxpScore(sExamUid, mapAnswers)) + "/" + format(pxpTotal(sExamUid)),
					"ui_show", "", "exam_uid=" + sExamUid);
			rows.addRow("", "重新作答", "", "ui_show", "", "exam_uid=" + sExamUid);
		}
	}

	/**
	 * pxp_exam_download_paper (exam_uid): the paper with the account's answers, scores, opened
	 * hints and paid videos, and how many hints are left.
	 */
	void pxpDownloadPaper(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapExam = askedPxpExam(request.get("exam_uid"), request);
		if (mapExam == null) {
			reply.error("E311", "没有这份试卷");
			return;
		}
		String sExamUid = mapExam.get("exam_uid");
		Map<String, Map<String, String>> mapAnswers = pxpAnswers(sExamUid, request.getUid());
		CsvTable paper = new CsvTable("层级", "标识", "试题内容", "媒体文件", "讲解视频", "讲解已看", "题型", "分数", "答案", "提示文字",
				"讲解金币", "答卷分数", "答卷填写", "提示已看", "选项1", "选项2", "选项3", "选项4");
		for (Map<String, String> mapQues : table("pxp_questions").findAll("exam_uid", sExamUid)) {
			Map<String, String> mapRow = paper.addRow(mapQues);
			String sQuesUid = mapQues.get("标识");
			Map<String, String> mapAnswer = mapAnswers.get(sQuesUid);
			mapRow.put("媒体文件", server.fileUrl(mapQues.get("媒体文件")));
			mapRow.put("讲解已看", paid(sExamUid, request.getUid(), sQuesUid) ? "Y" : "N");
			mapRow.put("答卷分数", mapAnswer == null ? "" : mapAnswer.get("得分"));
			mapRow.put("答卷填写", mapAnswer == null || choice(mapQues) ? "" : mapAnswer.get("填写结果"));
			mapRow.put("提示已看", hintOpened(sExamUid, request.getUid(), sQuesUid) ? "Y" : "N");
		}
		reply.set("paper_csv_url", publish("papers/" + sExamUid + "_" + request.getUid() + ".csv", paper));
		reply.set("left_pxp_hint_chance_count", String.valueOf(hintsLeft(mapExam, request.getUid())));
	}

	/**
	 * ui_show pxp_hint_view (exam_uid=X&ques_uid=Q): the hint; opening a new one uses a chance.
	 */
	void pxpHintView(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapExam = askedPxpExam(request.getParameter("exam_uid"), request);
		String sQuesUid = request.getParameter("ques_uid");
		Map<String, String> mapQues = mapExam == null ? null : pxpQuestion(mapExam.get("exam_uid"), sQuesUid);
		if (mapQues == null) {
			reply.error("E312", "没有这道题");
			return;
		}
		String sExamUid = mapExam.get("exam_uid");
		if (!hintOpened(sExamUid, request.getUid(), sQuesUid)) {
			if (hintsLeft(mapExam, request.getUid()) <= 0) {
				reply.error("E313", "提示机会已用完");
				return;
			}
			data.table("learning/pxp_hints", "exam_uid", "user_account_uid", "标识", "time")
					.addRow(sExamUid, request.getUid(), sQuesUid, ServerData.now());
			data.save("learning/pxp_hints");
		}
		reply.attr("提示文字", mapQues.get("提示文字"));
	}

	/**
	 * ui_show pxp_lecture_play_intro (exam_uid=X&ques_uid=Q&using_yp=N|Y): the explanation video
	 * of a question; using_yp=Y pays its price in coins once.
	 */
	void pxpLecturePlayIntro(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapExam = askedPxpExam(request.getParameter("exam_uid"), request);
		String sQuesUid = request.getParameter("ques_uid");
		Map<String, String> mapQues = mapExam == null ? null : pxpQuestion(mapExam.get("exam_uid"), sQuesUid);
		if (mapQues == null || !"Y".equals(mapQues.get("讲解视频"))) {
			reply.error("E314", "这道题没有讲解视频");
			return;
		}
		String sExamUid = mapExam.get("exam_uid");
		int nPrice = (int) toDouble(mapQues.get("讲解金币"));
		// the account's coins are the campaigns' (CampaignArea: campaign/coins.csv, coin_flow.csv)
		String sAccount = data.accountByUid(request.getUid()).get("user_account");
		CsvTable coins = data.table("campaign/coins", "user_account", "yp", "flow");
		Map<String, String> mapCoins = coins.find("user_account", sAccount);
		if (mapCoins == null) {
			mapCoins = coins.addRow(sAccount, "0", "0");
		}
		int nCoins = (int) toDouble(mapCoins.get("yp"));
		boolean bPaid = paid(sExamUid, request.getUid(), sQuesUid);
		if (request.getParameter("using_yp").equals("Y") && !bPaid) {
			if (nCoins < nPrice) {
				reply.error("E315", "金币不足，观看需要 " + nPrice + " 金币，你有 " + nCoins + " 金币");
				return;
			}
			nCoins -= nPrice;
			mapCoins.put("yp", String.valueOf(nCoins));
			data.save("campaign/coins");
			data.table("campaign/coin_flow", "user_account", "time", "change", "reason")
					.addRow(sAccount, ServerData.now(), String.valueOf(-nPrice), "观看讲解视频");
			data.save("campaign/coin_flow");
			data.table("learning/pxp_paid", "exam_uid", "user_account_uid", "标识", "time")
					.addRow(sExamUid, request.getUid(), sQuesUid, ServerData.now());
			data.save("learning/pxp_paid");
			bPaid = true;
			reply.popMessage("已支付 " + nPrice + " 金币");
		}
		reply.attr("标题", "讲解视频").attr("讲解名称", mapQues.get("讲解名称"))
				.attr("小说明", bPaid ? "已购买" : "观看需要 " + nPrice + " 金币，你有 " + nCoins + " 金币")
				.attr("大说明", mapQues.get("大说明")).attr("视频地址", server.fileUrl(mapQues.get("视频地址")))
				.attr("视频图标", server.fileUrl(mapQues.get("媒体文件"))).attr("lecture_uid", sExamUid + "_" + sQuesUid);
	}

	/**
	 * pxp_exam_submit_fillin (exam_uid, upload_receipt_fillin): reads the uploaded GBK CSV
	 * 标识,填写结果,自评分数. A choice answer is scored against the key; a text answer, or a question
	 * sent back with only a self score (the review), takes the self score up to the full score.
	 * An empty 填写结果 keeps the answer given before.
	 */
	void pxpSubmitFillin(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapExam = askedPxpExam(request.get("exam_uid"), request);
		if (mapExam == null) {
			reply.error("E311", "没有这份试卷");
			return;
		}
		CsvTable uploaded = uploaded(request.get("upload_receipt_fillin"));
		if (uploaded == null) {
			reply.error("E304", "答案文件不存在");
			return;
		}
		String sExamUid = mapExam.get("exam_uid");
		Map<String, Map<String, String>> mapBefore = pxpAnswers(sExamUid, request.getUid());
		CsvTable answers = data.table("learning/pxp_answers", PXP_ANSWERS);
		removeRows(answers, sExamUid, request.getUid());
		String sNow = ServerData.now();
		for (Map<String, String> mapQues : table("pxp_questions").findAll("exam_uid", sExamUid)) {
			if (mapQues.get("题型").equals("")) {
				continue;
			}
			String sQuesUid = mapQues.get("标识");
			Map<String, String> mapAnswer = uploaded.find("标识", sQuesUid);
			String sAnswer = mapAnswer == null || mapAnswer.get("填写结果") == null ? "" : mapAnswer.get("填写结果").trim();
			String sSelf = mapAnswer == null || mapAnswer.get("自评分数") == null ? "" : mapAnswer.get("自评分数").trim();
			if (sAnswer.equals("") && mapBefore.containsKey(sQuesUid)) {
				sAnswer = mapBefore.get(sQuesUid).get("填写结果");
			}
			double dScore;
			if (choice(mapQues) && !sAnswer.equals("")) {
				dScore = score(mapQues, sAnswer);
			} else {
				dScore = Math.max(0, Math.min(toDouble(sSelf), toDouble(mapQues.get("分数"))));
			}
			answers.addRow(sExamUid, request.getUid(), sQuesUid, sAnswer, sSelf, format(dScore), sNow);
		}
		data.save("learning/pxp_answers");
	}

	// ---- scoring ----

	/**
	 * The score of an answer in the app's form: single choice the option numbers of the blanks
	 * joined by |, multiple choice the chosen option numbers joined by |, true/false Y or N.
	 */
	static double score(Map<String, String> mapQues, String sAnswer) {
		double dFull = toDouble(mapQues.get("分数"));
		String sKey = mapQues.get("答案");
		if (sAnswer == null || sAnswer.replace("|", "").trim().equals("")) {
			return 0;
		}
		String sType = mapQues.get("题型");
		if (sType.equals("单选")) {
			String[] sKeys = sKey.split("\\|", -1);
			String[] sGiven = sAnswer.split("\\|", -1);
			int nRight = 0;
			for (int i = 0; i < sKeys.length; i++) {
				if (i < sGiven.length && sGiven[i].trim().equals(sKeys[i].trim())) {
					nRight++;
				}
			}
			return dFull * nRight / sKeys.length;
		} else if (sType.equals("多选")) {
			Set<String> setKey = parts(sKey);
			Set<String> setGiven = parts(sAnswer);
			if (!setKey.containsAll(setGiven)) {
				return 0;
			}
			return setGiven.size() == setKey.size() ? dFull : dFull / 2;
		} else if (sType.equals("判断")) {
			return sAnswer.trim().equals(sKey.trim()) ? dFull : 0;
		}
		return sAnswer.trim().equals(sKey.trim()) ? dFull : 0;
	}

	private static Set<String> parts(String sValue) {
		Set<String> setPart = new LinkedHashSet<String>();
		for (String sPart : sValue.split("\\|")) {
			if (!sPart.trim().equals("")) {
				setPart.add(sPart.trim());
			}
		}
		return setPart;
	}

	private static boolean choice(Map<String, String> mapQues) {
		String sType = mapQues.get("题型");
		return sType.equals("单选") || sType.equals("多选") || sType.equals("判断");
	}

	/**
	 * An answer as a reader sees it: option letters (blanks joined by "、"), 对 / 错, or the text.
	 */
	private static String readable(Map<String, String> mapQues, String sAnswer) {
		String sType = mapQues.get("题型");
		if (sType.equals("判断")) {
			return sAnswer.equals("Y") ? "对" : sAnswer.equals("N") ? "错" : sAnswer;
		}
		if (!sType.equals("单选") && !sType.equals("多选")) {
			return sAnswer;
		}
		StringBuilder sb = new StringBuilder();
		for (String sPart : sAnswer.split("\\|", -1)) {
			if (sb.length() > 0 && sType.equals("单选")) {
				sb.append("、");
			}
			sb.append(sPart.matches("\\d+") ? String.valueOf((char) ('A' + Integer.parseInt(sPart) - 1)) : "_");
		}
		return sb.toString();
	}

	private static List<String> options(Map<String, String> mapQues) {
		List<String> lsOption = new ArrayList<String>();
		for (int n = 1; mapQues.get("选项" + n) != null && !mapQues.get("选项" + n).equals(""); n++) {
			lsOption.add(mapQues.get("选项" + n));
		}
		return lsOption;
	}

	/**
	 * The scored questions of a training paper (rows with a 题型; a reading text has none).
	 */
	private class Paper {
		final List<Map<String, String>> lsQuestion = new ArrayList<Map<String, String>>();

		Map<String, String> question(String sQuesUid) {
			for (Map<String, String> mapQues : lsQuestion) {
				if (mapQues.get("标识").equals(sQuesUid)) {
					return mapQues;
				}
			}
			return null;
		}

		double total() {
			double dTotal = 0;
			for (Map<String, String> mapQues : lsQuestion) {
				dTotal += toDouble(mapQues.get("分数"));
			}
			return dTotal;
		}

		double score(Map<String, Map<String, String>> mapAnswers) {
			double dScore = 0;
			for (Map<String, String> mapAnswer : mapAnswers.values()) {
				dScore += toDouble(mapAnswer.get("得分"));
			}
			return dScore;
		}
	}

	private Paper paper(String sExamUid) throws IOException {
		Paper paper = new Paper();
		for (Map<String, String> mapQues : table("questions").findAll("exam_uid", sExamUid)) {
			if (!mapQues.get("题型").equals("")) {
				paper.lsQuestion.add(mapQues);
			}
		}
		return paper;
	}

	/**
	 * The account's stored answers of an exam by question uid (empty: not submitted).
	 */
	private Map<String, Map<String, String>> answers(String sExamUid, String sUid) throws IOException {
		return answersIn(data.table("learning/answers", ANSWERS), sExamUid, sUid);
	}

	/**
	 * The account's rows of an exam in an answers table, by question uid.
	 */
	private static Map<String, Map<String, String>> answersIn(CsvTable table, String sExamUid, String sUid) {
		Map<String, Map<String, String>> mapAnswers = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, String> mapRow : table.findAll("exam_uid", sExamUid)) {
			if (mapRow.get("user_account_uid").equals(sUid)) {
				mapAnswers.put(mapRow.get("标识"), mapRow);
			}
		}
		return mapAnswers;
	}

	private boolean submitted(String sExamUid, String sUid) throws IOException {
		return !answers(sExamUid, sUid).isEmpty();
	}

	private double averageScore(String sExamUid, String sQuesUid) throws IOException {
		double dSum = 0;
		int nCount = 0;
		for (Map<String, String> mapRow : data.table("learning/answers", ANSWERS).findAll("exam_uid", sExamUid)) {
			if (mapRow.get("标识").equals(sQuesUid)) {
				dSum += toDouble(mapRow.get("得分"));
				nCount++;
			}
		}
		return nCount == 0 ? 0 : dSum / nCount;
	}

	private double averageTotal(String sExamUid, Paper paper) throws IOException {
		double dSum = 0;
		for (Map<String, String> mapQues : paper.lsQuestion) {
			dSum += averageScore(sExamUid, mapQues.get("标识"));
		}
		return dSum;
	}

	private Map<String, Map<String, String>> pxpAnswers(String sExamUid, String sUid) throws IOException {
		return answersIn(data.table("learning/pxp_answers", PXP_ANSWERS), sExamUid, sUid);
	}

	private double pxpScore(String sExamUid, Map<String, Map<String, String>> mapAnswers) {
		double dScore = 0;
		for (Map<String, String> mapAnswer : mapAnswers.values()) {
			dScore += toDouble(mapAnswer.get("得分"));
		}
		return dScore;
	}

	private double pxpTotal(String sExamUid) throws IOException {
		double dTotal = 0;
		for (Map<String, String> mapQues : table("pxp_questions").findAll("exam_uid", sExamUid)) {
			dTotal += toDouble(mapQues.get("分数"));
		}
		return dTotal;
	}

	private Map<String, String> pxpQuestion(String sExamUid, String sQuesUid) throws IOException {
		for (Map<String, String> mapQues : table("pxp_questions").findAll("exam_uid", sExamUid)) {
			if (mapQues.get("标识").equals(sQuesUid)) {
				return mapQues;
			}
		}
		return null;
	}

	private boolean hintOpened(String sExamUid, String sUid, String sQuesUid) throws IOException {
		return has(data.table("learning/pxp_hints", "exam_uid", "user_account_uid", "标识", "time"), sExamUid, sUid, sQuesUid);
	}

	private int hintsLeft(Map<String, String> mapExam, String sUid) throws IOException {
		int nUsed = 0;
		for (Map<String, String> mapRow : data.table("learning/pxp_hints", "exam_uid", "user_account_uid", "标识", "time")
				.findAll("exam_uid", mapExam.get("exam_uid"))) {
			if (mapRow.get("user_account_uid").equals(sUid)) {
				nUsed++;
			}
		}
		return Math.max(0, (int) toDouble(mapExam.get("hint_chances")) - nUsed);
	}

	private boolean paid(String sExamUid, String sUid, String sQuesUid) throws IOException {
		return has(data.table("learning/pxp_paid", "exam_uid", "user_account_uid", "标识", "time"), sExamUid, sUid, sQuesUid);
	}

	private static boolean has(CsvTable table, String sExamUid, String sUid, String sQuesUid) {
		for (Map<String, String> mapRow : table.findAll("exam_uid", sExamUid)) {
			if (mapRow.get("user_account_uid").equals(sUid) && mapRow.get("标识").equals(sQuesUid)) {
				return true;
			}
		}
		return false;
	}

	// ---- helpers ----

	private CsvTable table(String sName) throws IOException {
		CsvTable table = data.table("learning/" + sName);
		return table == null ? new CsvTable() : table;
	}

	private String dept(InfobusRequest request) throws IOException {
		Map<String, String> mapAccount = data.accountByUid(request.getUid());
		return mapAccount == null ? "" : mapAccount.get("dept_id");
	}

	/**
	 * The score reports' student of the asking account (score/students.csv), or null.
	 */
	private Map<String, String> student(InfobusRequest request) throws IOException {
		Map<String, String> mapAccount = data.accountByUid(request.getUid());
		CsvTable students = data.table("score/students");
		return mapAccount == null || students == null ? null : students.find("user_account", mapAccount.get("user_account"));
	}

	/**
	 * A training exam of the asking account's class, or null.
	 */
	private Map<String, String> askedExam(String sExamUid, InfobusRequest request) throws IOException {
		Map<String, String> mapExam = table("exams").find("exam_uid", sExamUid);
		Map<String, String> mapTrain = mapExam == null ? null : table("trains").find("train_uid", mapExam.get("train_uid"));
		return mapTrain == null || !mapTrain.get("dept_id").equals(dept(request)) ? null : mapExam;
	}

	private Map<String, String> submittedExam(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapExam = askedExam(request.getParameter("exam_uid"), request);
		if (mapExam == null || !submitted(mapExam.get("exam_uid"), request.getUid())) {
			reply.error("E310", "还没有提交这次测试");
			return null;
		}
		return mapExam;
	}

	private Map<String, String> askedPxpExam(String sExamUid, InfobusRequest request) throws IOException {
		Map<String, String> mapExam = table("pxp_exams").find("exam_uid", sExamUid);
		return mapExam == null || !mapExam.get("dept_id").equals(dept(request)) ? null : mapExam;
	}

	/**
	 * Writes a paper as the app downloads it (GBK) to data/files/<path> and answers its URL.
	 */
	private String publish(String sPath, CsvTable table) throws IOException {
		File file = new File(new File(data.getDir(), "files"), sPath);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), table.toGbk());
		return server.fileUrl(sPath);
	}

	/**
	 * The uploaded answer file of a receipt, a GBK CSV; null if there is no such upload.
	 */
	private CsvTable uploaded(String sReceipt) throws IOException {
		if (!data.hasUpload(sReceipt)) {
			return null;
		}
		return CsvTable.parse(new String(Files.readAllBytes(data.uploadFile(sReceipt).toPath()), CsvTable.GBK));
	}

	private static void removeRows(CsvTable table, String sExamUid, String sUid) {
		for (Iterator<Map<String, String>> it = table.getRows().iterator(); it.hasNext();) {
			Map<String, String> mapRow = it.next();
			if (mapRow.get("exam_uid").equals(sExamUid) && mapRow.get("user_account_uid").equals(sUid)) {
				it.remove();
			}
		}
	}

	/**
	 * Seconds until a "yyyy-MM-dd HH:mm:ss" time; 0 when it is empty or past.
	 */
	private static long secondsUntil(String sTime) {
		if (sTime == null || sTime.equals("")) {
			return 0;
		}
		try {
			long nMs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sTime).getTime() - System.currentTimeMillis();
			return nMs <= 0 ? 0 : (nMs + 999) / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}

	private static String brief(String sText) {
		String sPlain = sText.replace("[%blank%]", "____").replace("\n", " ");
		return sPlain.length() > 30 ? sPlain.substring(0, 30) + "…" : sPlain;
	}

	private static double toDouble(String sValue) {
		try {
			return Double.parseDouble(sValue.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * 7.0 as "7", 1.5 as "1.5".
	 */
	static String format(double dValue) {
		double dRounded = Math.round(dValue * 10) / 10.0;
		return dRounded == Math.floor(dRounded) ? String.valueOf((long) dRounded) : String.valueOf(dRounded);
	}
}
