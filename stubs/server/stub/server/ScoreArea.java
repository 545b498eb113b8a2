package stub.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the school platform server: the score reports (score/*).
 * ui_show idf_score_main_list (the asking parent's child's exams, five a page, older pages through
 * drag_before_action_parameter), idf_score_detail (a report by section), idf_more_detail_section,
 * idf_more_detail_rank, idf_more_detail_trend, idf_ques_score_list, idf_more_detail_kbn,
 * idf_ques_score_detail (a question), and the codes idf_ques_score_append_into_wabook and
 * emark_tqv_video_play. Data in score/: students.csv, exams.csv, marks.csv, questions.csv,
 * ques_marks.csv, knowledge.csv; it writes marks.csv (已阅), wabook.csv and video_plays.csv.
 * Ranks, averages, 击败 (share of classmates with a lower score) and rank changes are computed
 * from the stored marks.
 */
public class ScoreArea implements Area {

	private static final int PAGE_SIZE = 5;
	private static final String RIGHT_COLOR = "4caf50";
	private static final String WRONG_COLOR = "f44336";
	private static final String[] BANDS = {"0", "60", "70", "80", "90"};

	private StandInServer server;
	private ServerData data;

	public void register(StandInServer server) {
		this.server = server;
		this.data = server.getData();
		server.addUIShowAction("idf_score_main_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				scoreMainList(request, reply);
			}
		});
		server.addUIShowAction("idf_score_detail", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				scoreDetail(request, reply);
			}
		});
		server.addUIShowAction("idf_more_detail_section", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				moreDetailSection(request, reply);
			}
		});
		server.addUIShowAction("idf_more_detail_rank", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				moreDetailRank(request, reply);
			}
		});
		server.addUIShowAction("idf_more_detail_trend", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				moreDetailTrend(request, reply);
			}
		});
		server.addUIShowAction("idf_ques_score_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				quesScoreList(request, reply);
			}
		});
		server.addUIShowAction("idf_more_detail_kbn", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				moreDetailKbn(request, reply);
			}
		});
		server.addUIShowAction("idf_ques_score_detail", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				quesScoreDetail(request, reply);
			}
		});
		server.addTransCode("idf_ques_score_append_into_wabook", new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				appendIntoWabook(request, reply);
			}
		});
		server.addTransCode("emark_tqv_video_play", new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				videoPlay(request, reply);
			}
		});
	}

	// ---- ui_show ----

	/**
	 * The child's exams, newest first, a page at a time; [1] the score bands of the newest exam, [2]
	 * its top five, [3] the child's 击败 over the exams.
	 */
	void scoreMainList(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapStudent = askingStudent(request, reply);
		if (mapStudent == null) {
			return;
		}
		List<Map<String, String>> lsExam = examsOf(mapStudent.get("dept_id"));
		// newest first
		Collections.reverse(lsExam);
		int nStart = 0;
		String sBefore = request.getParameter("before");
		if (!sBefore.equals("")) {
			nStart = lsExam.size();
			for (int i = 0; i < lsExam.size(); i++) {
				if (lsExam.get(i).get("paper_uid").equals(sBefore)) {
					nStart = i + 1;
				}
			}
		}
		int nEnd = Math.min(lsExam.size(), nStart + PAGE_SIZE);
		reply.attr("标题", mapStudent.get("姓名") + "的成绩");
		reply.attr("drag_before_action_parameter", nEnd > nStart ? "before=" + lsExam.get(nEnd - 1).get("paper_uid")
				: request.getActionParameter());
		CsvTable list = reply.addData("action", "action_parameter", "cmd", "平均分", "日期", "fillin_uid", "已阅", "级次",
				"名称", "paper_uid", "名次", "分数", "科目", "升降", "精讲视频", "exam_type");
		String sNo = mapStudent.get("学号");
		for (Map<String, String> mapExam : lsExam.subList(nStart, nEnd)) {
			Result result = result(mapExam);
			String sPaper = mapExam.get("paper_uid");
			String sFillin = fillinUid(sPaper, sNo);
			Map<String, String> mapMark = mark(sPaper, sNo);
			list.addRow("idf_score_detail", "exam_uid=" + sPaper + "&fillin_uid=" + sFillin, "ui_show",
					format(result.average()), mapExam.get("日期"), sFillin, mapMark == null ? "N" : mapMark.get("已阅"),
					result.level(sNo), mapExam.get("名称"), sPaper, result.rank(sNo), result.score(sNo),
					mapExam.get("科目"), rankChange(mapExam, sNo), hasVideo(sPaper) ? "Y" : "N", mapExam.get("exam_type"));
		}
		Map<String, String> mapNewest = lsExam.isEmpty() ? null : lsExam.get(0);
		addColumnChart(reply, mapNewest);
		addRankStars(reply, mapNewest, 5);
		Collections.reverse(lsExam);
		addLineChart(reply, lsExam, sNo);
	}

	/**
	 * One report by section: [0] the rows (display_mode), [1] score bands, [2] top five, [3] the
	 * subject's 击败 trend, [4] knowledge points. Opening it marks the report read.
	 */
	void scoreDetail(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapStudent = askingStudent(request, reply);
		Map<String, String> mapExam = mapStudent == null ? null : askedExam(request, reply, mapStudent);
		if (mapExam == null) {
			return;
		}
		String sNo = mapStudent.get("学号");
		String sPaper = mapExam.get("paper_uid");
		Result result = result(mapExam);
		Map<String, String> mapMark = mark(sPaper, sNo);
		if (mapMark != null && !"Y".equals(mapMark.get("已阅"))) {
			mapMark.put("已阅", "Y");
			data.save("score/marks");
		}
		String sParameter = request.getActionParameter();
		String sName = mapExam.get("科目") + " " + mapExam.get("名称");
		reply.attr("标题", sName);
		CsvTable rows = reply.addData("row_id", "display_mode", "icon", "title", "sub_title", "desc_text",
				"desc_text_indent_mode", "ex_info_01", "cmd", "action", "action_parameter");
		rows.addRow("1", "title_rolling_graph_bar");
		String sDesc;
		if (result.score(sNo).equals("")) {
			sDesc = "缺考。班级均分 " + format(result.average()) + " 分。";
		} else {
			sDesc = "得分 " + result.score(sNo) + " 分（满分 " + mapExam.get("满分") + "），班级均分 " + format(result.average())
					+ " 分，第 " + result.rank(sNo) + " 名，击败了全班 " + result.beaten(sNo) + "% 的同学。";
		}
		rows.addRow("2", "title_classic", "", sName, mapExam.get("日期"), sDesc, "N");
		rows.addRow("3", "title_graph_bar", "", "分数分布", "", "", "", "", "ui_show", "idf_more_detail_section", sParameter);
		rows.addRow("4", "title_graph_three_pic", "", "班级排名", "", "", "", "", "ui_show", "idf_more_detail_rank", sParameter);
		rows.addRow("5", "title_graph_line", "", "成绩趋势", "", "", "", "", "ui_show", "idf_more_detail_trend", sParameter);
		List<Map<String, String>> lsQues = data.table("score/questions").findAll("paper_uid", sPaper);
		if (!lsQues.isEmpty()) {
			int nRight = 0;
			String sVideoImage = "";
			int nVideo = 0;
			for (Map<String, String> mapQues : lsQues) {
				if (quesRight(mapQues, sNo)) {
					nRight++;
				}
				if (!mapQues.get("精讲视频").equals("")) {
					nVideo++;
					if (sVideoImage.equals("")) {
						sVideoImage = server.fileUrl(mapQues.get("解析图片"));
					}
				}
			}
			rows.addRow("6", "title_desc", "", "小题分析", "共 " + lsQues.size() + " 题，全对 " + nRight + " 题", "", "", "",
					"ui_show", "idf_ques_score_list", sParameter);
			rows.addRow("7", "title_graph_radar", "", "知识点", "", "", "", "", "ui_show", "idf_more_detail_kbn", sParameter);
			if (nVideo > 0) {
				rows.addRow("8", "title_one_pic", "", "精讲视频：" + nVideo + " 道题有老师讲解", "", "", "", sVideoImage,
						"ui_show", "idf_ques_score_list", sParameter);
			}
		}
		addColumnChart(reply, mapExam);
		addRankStars(reply, mapExam, 5);
		addLineChart(reply, subjectExams(mapExam), sNo);
		addKnowledge(reply, mapExam, sNo);
	}

	/**
	 * The score bands of one exam with the child's band marked self.
	 */
	void moreDetailSection(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapStudent = askingStudent(request, reply);
		Map<String, String> mapExam = mapStudent == null ? null : askedExam(request, reply, mapStudent);
		if (mapExam == null) {
			return;
		}
		String sNo = mapStudent.get("学号");
		Result result = result(mapExam);
		reply.attr("标题", "分数分布");
		reply.attr("考试名称", mapExam.get("科目") + " " + mapExam.get("名称"));
		reply.attr("个人得分", result.score(sNo).equals("") ? "缺考" : result.score(sNo));
		reply.attr("班级均分", format(result.average()));
		reply.attr("击败", result.score(sNo).equals("") ? "" : result.beaten(sNo) + "%");
		int[] nCounts = result.bandCounts();
		int nBandSelf = result.score(sNo).equals("") ? -1 : band(result.mapScore.get(sNo) * 100 / result.nFull);
		CsvTable dis = reply.addData("分数段", "人数", "占比", "颜色", "self");
		for (int i = 0; i < BANDS.length; i++) {
			dis.addRow(BANDS[i] + "~", String.valueOf(nCounts[i]),
					Math.round(100.0 * nCounts[i] / Math.max(1, result.mapScore.size())) + "%", "", i == nBandSelf ? "Y" : "N");
		}
	}

	/**
	 * The whole class of one exam, by rank.
	 */
	void moreDetailRank(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapStudent = askingStudent(request, reply);
		Map<String, String> mapExam = mapStudent == null ? null : askedExam(request, reply, mapStudent);
		if (mapExam == null) {
			return;
		}
		reply.attr("标题", "班级排名");
		addRankStars(reply, mapExam, Integer.MAX_VALUE);
	}

	/**
	 * The child's exams of the same subject, oldest first.
	 */
	void moreDetailTrend(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapStudent = askingStudent(request, reply);
		Map<String, String> mapExam = mapStudent == null ? null : askedExam(request, reply, mapStudent);
		if (mapExam == null) {
			return;
		}
		String sNo = mapStudent.get("学号");
		reply.attr("标题", mapExam.get("科目") + "成绩趋势");
		CsvTable trend = reply.addData("日期", "名称", "科目", "分数", "平均分", "名次", "升降", "击败", "级次");
		for (Map<String, String> mapSubject : subjectExams(mapExam)) {
			Result result = result(mapSubject);
			trend.addRow(mapSubject.get("日期"), mapSubject.get("名称"), mapSubject.get("科目"), result.score(sNo),
					format(result.average()), result.rank(sNo), rankChange(mapSubject, sNo),
					result.score(sNo).equals("") ? "" : String.valueOf(result.beaten(sNo)), result.level(sNo));
		}
	}

	/**
	 * The questions of one exam with the child's score; each opens idf_ques_score_detail.
	 */
	void quesScoreList(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapStudent = askingStudent(request, reply);
		Map<String, String> mapExam = mapStudent == null ? null : askedExam(request, reply, mapStudent);
		if (mapExam == null) {
			return;
		}
		String sNo = mapStudent.get("学号");
		String sPaper = mapExam.get("paper_uid");
		reply.attr("标题", "小题分析");
		CsvTable list = reply.addData("题号", "标题", "满分", "分数", "平均分", "外环占比", "内环颜色", "对错", "精讲视频",
				"cmd", "action", "action_parameter");
		for (Map<String, String> mapQues : data.table("score/questions").findAll("paper_uid", sPaper)) {
			List<Double> lsScore = new ArrayList<Double>();
			int nRight = 0;
			for (Map<String, String> mapMark : data.table("score/ques_marks").findAll("ques_uid", mapQues.get("ques_uid"))) {
				lsScore.add(Double.valueOf(mapMark.get("分数")));
				if (quesRight(mapQues, mapMark.get("学号"))) {
					nRight++;
				}
			}
			int nRightShare = (int) Math.round(100.0 * nRight / Math.max(1, lsScore.size()));
			Map<String, String> mapOwn = quesMark(mapQues.get("ques_uid"), sNo);
			boolean bRight = quesRight(mapQues, sNo);
			list.addRow(mapQues.get("题号"), mapQues.get("标题"), mapQues.get("满分"),
					mapOwn == null ? "" : format(Double.valueOf(mapOwn.get("分数"))), format(average(lsScore)),
					RIGHT_COLOR + "," + nRightShare + "|" + WRONG_COLOR + "," + (100 - nRightShare),
					bRight ? RIGHT_COLOR : WRONG_COLOR, bRight ? "Y" : "N", mapQues.get("精讲视频").equals("") ? "N" : "Y",
					"ui_show", "idf_ques_score_detail", "exam_uid=" + sPaper + "&fillin_ques_uid=" + mapQues.get("ques_uid"));
		}
	}

	/**
	 * The knowledge points of one exam: class and child.
	 */
	void moreDetailKbn(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapStudent = askingStudent(request, reply);
		Map<String, String> mapExam = mapStudent == null ? null : askedExam(request, reply, mapStudent);
		if (mapExam == null) {
			return;
		}
		reply.attr("标题", "知识点");
		addKnowledge(reply, mapExam, mapStudent.get("学号"));
	}

	/**
	 * One question: its text and picture, the child's score, and the explanation with its video.
	 */
	void quesScoreDetail(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapStudent = askingStudent(request, reply);
		Map<String, String> mapQues = mapStudent == null ? null : askedQuestion(request, reply, mapStudent);
		if (mapQues == null) {
			return;
		}
		String sNo = mapStudent.get("学号");
		List<Double> lsScore = new ArrayList<Double>();
		for (Map<String, String> mapMark : data.table("score/ques_marks").findAll("ques_uid", mapQues.get("ques_uid"))) {
			lsScore.add(Double.valueOf(mapMark.get("分数")));
		}
		Map<String, String> mapOwn = quesMark(mapQues.get("ques_uid"), sNo);
		reply.attr("标题", "第" + mapQues.get("题号") + "题");
		CsvTable detail = reply.addData("bar_color", "bar_text", "font_color", "image_url", "video_url");
		detail.addRow("EAF2FB", "第" + mapQues.get("题号") + "题（" + mapQues.get("满分") + "分）：" + mapQues.get("题目"),
				"333333", server.fileUrl(mapQues.get("题目图片")), "");
		detail.addRow(quesRight(mapQues, sNo) ? "E8F5E9" : "FDECEA",
				"你的得分：" + (mapOwn == null ? "缺考" : format(Double.valueOf(mapOwn.get("分数"))) + "分")
						+ "　班级平均：" + format(average(lsScore)) + "分",
				quesRight(mapQues, sNo) ? "2E7D32" : "C62828", "", "");
		List<String> lsVideo = new ArrayList<String>();
		for (String sVideo : mapQues.get("精讲视频").split("\\|")) {
			if (!sVideo.equals("")) {
				lsVideo.add(server.fileUrl(sVideo));
			}
		}
		detail.addRow("FFF8E1", "解析：" + mapQues.get("解析"), "5D4037", server.fileUrl(mapQues.get("解析图片")),
				String.join("|", lsVideo));
	}

	// ---- codes ----

	/**
	 * idf_ques_score_append_into_wabook: stores the question in the child's wrong-answer book, once.
	 */
	void appendIntoWabook(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapStudent = askingStudent(request, null);
		if (mapStudent == null) {
			reply.error("E102", "请先登录");
			return;
		}
		Map<String, String> mapQues = question(request.get("exam_uid"), request.get("fillin_ques_uid"));
		if (mapQues == null || !sat(mapQues.get("paper_uid"), mapStudent)) {
			reply.error("E901", "没有这道题");
			return;
		}
		CsvTable wabook = data.table("score/wabook", "wabook_uid", "学号", "exam_uid", "fillin_ques_uid", "insert_time");
		for (Map<String, String> mapRow : wabook.findAll("学号", mapStudent.get("学号"))) {
			if (mapRow.get("fillin_ques_uid").equals(mapQues.get("ques_uid"))) {
				reply.error("E902", "这道题已在错题本中");
				return;
			}
		}
		wabook.addRow("W" + UUID.randomUUID().toString().replace("-", ""), mapStudent.get("学号"), mapQues.get("paper_uid"),
				mapQues.get("ques_uid"), ServerData.now());
		data.save("score/wabook");
	}

	/**
	 * emark_tqv_video_play: stores how long the explanation video of a question was watched. The app
	 * takes any pop_message as a failure, so success carries none.
	 */
	void videoPlay(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapStudent = askingStudent(request, null);
		if (mapStudent == null) {
			reply.error("E102", "请先登录");
			return;
		}
		Map<String, String> mapQues = question(request.get("exam_uid"), request.get("fillin_ques_uid"));
		if (mapQues == null || mapQues.get("精讲视频").equals("")) {
			reply.error("E903", "没有这个讲解视频");
			return;
		}
		int nSeconds;
		try {
			nSeconds = Integer.parseInt(request.get("play_seconds"));
		} catch (NumberFormatException e) {
			nSeconds = -1;
		}
		if (nSeconds <= 0) {
			reply.error("E904", "播放时长有误");
			return;
		}
		data.table("score/video_plays", "学号", "exam_uid", "fillin_ques_uid", "play_seconds", "time")
				.addRow(mapStudent.get("学号"), mapQues.get("paper_uid"), mapQues.get("ques_uid"), String.valueOf(nSeconds),
						ServerData.now());
		data.save("score/video_plays");
	}

	// ---- data files of a reply ----

	private void addColumnChart(UIShowReply reply, Map<String, String> mapExam) throws IOException {
		CsvTable chart = reply.addData("分数段", "人数");
		if (mapExam == null) {
			return;
		}
		int[] nCounts = result(mapExam).bandCounts();
		for (int i = 0; i < BANDS.length; i++) {
			String sTo = i + 1 < BANDS.length ? String.valueOf(Integer.parseInt(BANDS[i + 1]) - 1) : "100";
			chart.addRow(BANDS[i] + "~" + sTo + "分", String.valueOf(nCounts[i]));
		}
	}

	private void addRankStars(UIShowReply reply, Map<String, String> mapExam, int nMax) throws IOException {
		CsvTable stars = reply.addData("名次", "头像", "姓名", "分数", "学号", "升降");
		if (mapExam == null) {
			return;
		}
		Result result = result(mapExam);
		for (String sNo : result.ranked()) {
			if (stars.getRows().size() >= nMax) {
				break;
			}
			Map<String, String> mapStudent = data.table("score/students").find("学号", sNo);
			stars.addRow(result.rank(sNo), server.fileUrl(mapStudent.get("photo")), mapStudent.get("姓名"),
					result.score(sNo), sNo, rankChange(mapExam, sNo));
		}
	}

	private void addLineChart(UIShowReply reply, List<Map<String, String>> lsExam, String sNo) throws IOException {
		CsvTable chart = reply.addData("日期", "击败");
		for (Map<String, String> mapExam : lsExam) {
			Result result = result(mapExam);
			if (!result.score(sNo).equals("")) {
				chart.addRow(mapExam.get("日期").substring(5), String.valueOf(result.beaten(sNo)));
			}
		}
	}

	private void addKnowledge(UIShowReply reply, Map<String, String> mapExam, String sNo) throws IOException {
		CsvTable radar = reply.addData("知识点代码", "知识点名称", "分数", "平均分", "平均掌握率", "个人得分", "个人掌握率");
		Map<String, double[]> mapPoint = new LinkedHashMap<String, double[]>();
		int nStudents = result(mapExam).mapScore.size();
		for (Map<String, String> mapQues : data.table("score/questions").findAll("paper_uid", mapExam.get("paper_uid"))) {
			double[] nSums = mapPoint.get(mapQues.get("知识点代码"));
			if (nSums == null) {
				// full score, class total, child's score, child sat
				nSums = new double[4];
				mapPoint.put(mapQues.get("知识点代码"), nSums);
			}
			nSums[0] += Double.parseDouble(mapQues.get("满分"));
			for (Map<String, String> mapMark : data.table("score/ques_marks").findAll("ques_uid", mapQues.get("ques_uid"))) {
				nSums[1] += Double.parseDouble(mapMark.get("分数"));
				if (mapMark.get("学号").equals(sNo)) {
					nSums[2] += Double.parseDouble(mapMark.get("分数"));
					nSums[3] = 1;
				}
			}
		}
		for (Map.Entry<String, double[]> entry : mapPoint.entrySet()) {
			double[] nSums = entry.getValue();
			Map<String, String> mapPointRow = data.table("score/knowledge").find("知识点代码", entry.getKey());
			double nAverage = nSums[1] / Math.max(1, nStudents);
			radar.addRow(entry.getKey(), mapPointRow == null ? entry.getKey() : mapPointRow.get("知识点名称"), format(nSums[0]),
					format(nAverage), String.valueOf(Math.round(100 * nAverage / nSums[0])),
					nSums[3] > 0 ? format(nSums[2]) : "", nSums[3] > 0 ? String.valueOf(Math.round(100 * nSums[2] / nSums[0])) : "");
		}
	}

	// ---- lookups ----

	/**
	 * The student whose reports the asking parent account sees; null (and an error) otherwise.
	 */
	private Map<String, String> askingStudent(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = data.accountByUid(request.getUid());
		if (mapAccount == null) {
			if (reply != null) {
				reply.error("E102", "请先登录");
			}
			return null;
		}
		Map<String, String> mapStudent = data.table("score/students").find("user_account", mapAccount.get("user_account"));
		if (mapStudent == null && reply != null) {
			reply.error("E905", "没有找到孩子的成绩");
		}
		return mapStudent;
	}

	private Map<String, String> askedExam(InfobusRequest request, UIShowReply reply, Map<String, String> mapStudent)
			throws IOException {
		Map<String, String> mapExam = data.table("score/exams").find("paper_uid", request.getParameter("exam_uid"));
		if (mapExam == null || !mapExam.get("dept_id").equals(mapStudent.get("dept_id"))) {
			reply.error("E906", "没有这次考试的成绩");
			return null;
		}
		return mapExam;
	}

	private Map<String, String> askedQuestion(InfobusRequest request, UIShowReply reply, Map<String, String> mapStudent)
			throws IOException {
		Map<String, String> mapQues = question(request.getParameter("exam_uid"), request.getParameter("fillin_ques_uid"));
		if (mapQues == null || !sat(mapQues.get("paper_uid"), mapStudent)) {
			reply.error("E901", "没有这道题");
			return null;
		}
		return mapQues;
	}

	private Map<String, String> question(String sPaper, String sQuesUid) throws IOException {
		Map<String, String> mapQues = data.table("score/questions").find("ques_uid", sQuesUid);
		return mapQues != null && mapQues.get("paper_uid").equals(sPaper) ? mapQues : null;
	}

	private boolean sat(String sPaper, Map<String, String> mapStudent) throws IOException {
		Map<String, String> mapExam = data.table("score/exams").find("paper_uid", sPaper);
		return mapExam != null && mapExam.get("dept_id").equals(mapStudent.get("dept_id"));
	}

	/**
	 * The class's exams, oldest first.
	 */
	private List<Map<String, String>> examsOf(String sDeptId) throws IOException {
		List<Map<String, String>> lsExam = data.table("score/exams").findAll("dept_id", sDeptId);
		Collections.sort(lsExam, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> mapA, Map<String, String> mapB) {
				int nDate = mapA.get("日期").compareTo(mapB.get("日期"));
				return nDate != 0 ? nDate : mapA.get("paper_uid").compareTo(mapB.get("paper_uid"));
			}
		});
		return lsExam;
	}

	/**
	 * The class's exams of the same subject up to and including this one, oldest first.
	 */
	private List<Map<String, String>> subjectExams(Map<String, String> mapExam) throws IOException {
		List<Map<String, String>> lsSubject = new ArrayList<Map<String, String>>();
		for (Map<String, String> mapOther : examsOf(mapExam.get("dept_id"))) {
			if (mapOther.get("科目").equals(mapExam.get("科目"))) {
				lsSubject.add(mapOther);
			}
			if (mapOther == mapExam) {
				break;
			}
		}
		return lsSubject;
	}

	/**
	 * Places gained since the previous exam of the subject the student sat: "+2", "-1", "" for
	 * none or no change.
	 */
	private String rankChange(Map<String, String> mapExam, String sNo) throws IOException {
		List<Map<String, String>> lsSubject = subjectExams(mapExam);
		Result now = result(mapExam);
		if (now.score(sNo).equals("")) {
			return "";
		}
		for (int i = lsSubject.size() - 2; i >= 0; i--) {
			Result before = result(lsSubject.get(i));
			if (!before.score(sNo).equals("")) {
				int nChange = Integer.parseInt(before.rank(sNo)) - Integer.parseInt(now.rank(sNo));
				return nChange > 0 ? "+" + nChange : nChange < 0 ? String.valueOf(nChange) : "";
			}
		}
		return "";
	}

	private boolean hasVideo(String sPaper) throws IOException {
		for (Map<String, String> mapQues : data.table("score/questions").findAll("paper_uid", sPaper)) {
			if (!mapQues.get("精讲视频").equals("")) {
				return true;
			}
		}
		return false;
	}

	private Map<String, String> mark(String sPaper, String sNo) throws IOException {
		for (Map<String, String> mapMark : data.table("score/marks").findAll("paper_uid", sPaper)) {
			if (mapMark.get("学号").equals(sNo)) {
				return mapMark;
			}
		}
		return null;
	}

	private Map<String, String> quesMark(String sQuesUid, String sNo) throws IOException {
		for (Map<String, String> mapMark : data.table("score/ques_marks").findAll("ques_uid", sQuesUid)) {
			if (mapMark.get("学号").equals(sNo)) {
				return mapMark;
			}
		}
		return null;
	}

	/**
	 * Full marks on the question.
	 */
	private boolean quesRight(Map<String, String> mapQues, String sNo) throws IOException {
		Map<String, String> mapMark = quesMark(mapQues.get("ques_uid"), sNo);
		return mapMark != null && Double.parseDouble(mapMark.get("分数")) >= Double.parseDouble(mapQues.get("满分"));
	}

	private static String fillinUid(String sPaper, String sNo) {
		return "F" + sPaper + "_" + sNo;
	}

	private static int band(double nScore) {
		int nBand = 0;
		for (int i = 0; i < BANDS.length; i++) {
			if (nScore >= Integer.parseInt(BANDS[i])) {
				nBand = i;
			}
		}
		return nBand;
	}

	private static double average(List<Double> lsScore) {
		double nSum = 0;
		for (double nScore : lsScore) {
			nSum += nScore;
		}
		return lsScore.isEmpty() ? 0 : nSum / lsScore.size();
	}

	/**
	 * One decimal at most: 80.1666 → "80.2", 85.0 → "85".
	 */
	private static String format(double nValue) {
		double nRounded = Math.round(nValue * 10) / 10.0;
		return nRounded == Math.floor(nRounded) ? String.valueOf((long) nRounded) : String.valueOf(nRounded);
	}

	private Result result(Map<String, String> mapExam) throws IOException {
		Result result = new Result(Double.parseDouble(mapExam.get("满分")));
		for (Map<String, String> mapMark : data.table("score/marks").findAll("paper_uid", mapExam.get("paper_uid"))) {
			if (!mapMark.get("分数").equals("")) {
				result.mapScore.put(mapMark.get("学号"), Double.valueOf(mapMark.get("分数")));
			}
		}
		return result;
	}

	/**
	 * The scores of the students who sat one exam.
	 */
	private static class Result {
		final double nFull;
		final Map<String, Double> mapScore = new LinkedHashMap<String, Double>();

		Result(double nFull) {
			this.nFull = nFull;
		}

		String score(String sNo) {
			Double nScore = mapScore.get(sNo);
			return nScore == null ? "" : format(nScore);
		}

		/**
		 * 1 + the number of higher scores; "" when absent.
		 */
		String rank(String sNo) {
			Double nScore = mapScore.get(sNo);
			if (nScore == null) {
				return "";
			}
			int nHigher = 0;
			for (double nOther : mapScore.values()) {
				if (nOther > nScore) {
					nHigher++;
				}
			}
			return String.valueOf(nHigher + 1);
		}

		/**
		 * The share of the other students with a lower score, in percent.
		 */
		long beaten(String sNo) {
			double nScore = mapScore.get(sNo);
			int nLower = 0;
			for (double nOther : mapScore.values()) {
				if (nOther < nScore) {
					nLower++;
				}
			}
			return Math.round(100.0 * nLower / Math.max(1, mapScore.size() - 1));
		}

		double average() {
			return ScoreArea.average(new ArrayList<Double>(mapScore.values()));
		}

		String level(String sNo) {
			Double nScore = mapScore.get(sNo);
			if (nScore == null) {
				return "";
			}
			double nShare = nScore / nFull;
			return nShare >= 0.9 ? "优秀" : nShare >= 0.8 ? "良好" : nShare >= 0.6 ? "中等" : "加油";
		}

		int[] bandCounts() {
			int[] nCounts = new int[BANDS.length];
			for (double nScore : mapScore.values()) {
				nCounts[band(nScore * 100 / nFull)]++;
			}
			return nCounts;
		}

		List<String> ranked() {
			List<String> lsNo = new ArrayList<String>(mapScore.keySet());
			Collections.sort(lsNo, new Comparator<String>() {
				public int compare(String sA, String sB) {
					return Double.compare(mapScore.get(sB), mapScore.get(sA));
				}
			});
			return lsNo;
		}
	}
}
