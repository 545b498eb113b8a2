package stub.server;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the school platform server: news, school news, weekend pages and partner services
 * (ui_show actions of the 教育资讯 tab). Data in data/information/: news.csv (the
 * stories, ticks written back on each reading), news_images.csv, settings.csv (page size, list
 * cache time), schools.csv and school_blocks.csv (school summary), weekend.csv and
 * weekend_images.csv, asaf_services.csv (the page at /asaf/asaf_service.aspx).
 */
public class InformationArea implements Area {

	private static final String DETAIL = "news_show_subject_detail";

	private StandInServer server;
	private ServerData data;

	public void register(StandInServer server) {
		this.server = server;
		this.data = server.getData();
		server.addUIShowAction("news_show_subject_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				listNews(request, reply, "", "教育新闻", false);
			}
		});
		server.addUIShowAction("scnews_show_subject_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				listNews(request, reply, request.getParameter("school_id"), request.getParameter("block_name"), true);
			}
		});
		server.addUIShowAction(DETAIL, new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showNews(request, reply);
			}
		});
		server.addUIShowAction("scsummary_switch_school_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				listSchools(reply);
			}
		});
		server.addUIShowAction("scsummary_block_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				listSchoolBlocks(request, reply);
			}
		});
		server.addUIShowAction("wgw_activity_display", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showWeekend(request, reply);
			}
		});
		server.addUIShowAction("wgw_activity_full_images_display", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				weekendActivity(request, reply);
			}
		});
		server.addPage("/asaf/asaf_service.aspx", new StandInServer.PageHandler() {
			public String page(Map<String, String> mapQuery) throws Exception {
				return asafPage(mapQuery);
			}
		});
	}

	/**
	 * One page of stories, newest first; "before=ID" asks for the stories after that one. The
	 * first page replaces the app's cached list (refresh_all); drag_before names the next page, and
	 * is empty at the end unless bKeepCursor (ScEduSubjectList always offers the pull, so it gets
	 * the same cursor again, which answers no rows).
	 */
	void listNews(InfobusRequest request, UIShowReply reply, String sSchoolId, String sTitle, boolean bKeepCursor)
			throws IOException {
		List<Map<String, String>> lsStory = data.table("information/news").findAll("school_id", sSchoolId);
		CsvTable settings = data.table("information/settings");
		int nPage = Integer.parseInt(settings.value("每页条数"));
		String sBefore = request.getParameter("before");
		int nStart = 0;
		if (!sBefore.equals("")) {
			nStart = lsStory.size();
			for (int i = 0; i < lsStory.size(); i++) {
				if (lsStory.get(i).get("subject_id").equals(sBefore)) {
					nStart = i + 1;
				}
			}
		}
		int nEnd = Math.min(lsStory.size(), nStart + nPage);
		CsvTable list = reply.addData("icon", "title", "sub_title", "subject_id", "source", "publish_time", "ticks",
				"is_top", "cmd", "action", "action_parameter");
		for (Map<String, String> mapStory : lsStory.subList(nStart, nEnd)) {
			Map<String, String> mapRow = list.addRow(mapStory);
			mapRow.put("icon", server.fileUrl(mapStory.get("icon")));
			mapRow.put("cmd", "ui_show");
			mapRow.put("action", DETAIL);
			mapRow.put("action_parameter", "subject_id=" + mapStory.get("subject_id"));
		}
		String sCursor = nEnd > nStart ? lsStory.get(nEnd - 1).get("subject_id") : sBefore;
		boolean bMore = nEnd < lsStory.size() || bKeepCursor;
		reply.attr("标题", sTitle)
				.attr("refresh_all", sBefore.equals("") ? "Y" : "N")
				.attr("drag_before_cmd", bMore ? "ui_show" : "")
				.attr("drag_before_action", bMore ? request.getAction() : "")
				.attr("drag_before_action_parameter", bMore ? "before=" + sCursor : "");
		listCacheTime(reply, settings.value("列表缓存时长"));
	}

	/**
	 * A story (subject_id=ID) with its pictures; each reading adds one to its ticks.
	 */
	void showNews(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapStory = data.table("information/news").find("subject_id", request.getParameter("subject_id"));
		if (mapStory == null) {
			reply.error("E404", "该资讯不存在");
			return;
		}
		mapStory.put("ticks", String.valueOf(Integer.parseInt(mapStory.get("ticks")) + 1));
		data.save("information/news");
		reply.attr("新闻标题", mapStory.get("title"))
				.attr("发布时间", mapStory.get("publish_time"))
				.attr("来源", mapStory.get("source"))
				.attr("浏览次数", mapStory.get("ticks"))
				.attr("正文", mapStory.get("content"));
		CsvTable images = reply.addData("order_no", "img_screen", "img_full", "img_desc", "img_bar");
		for (Map<String, String> mapImage : data.table("information/news_images").findAll("subject_id", mapStory.get("subject_id"))) {
			images.addRow(mapImage.get("order_no"), server.fileUrl(mapImage.get("img_screen")),
					server.fileUrl(mapImage.get("img_full")), mapImage.get("img_desc"), server.fileUrl(mapImage.get("img_bar")));
		}
	}

	void listSchools(UIShowReply reply) throws IOException {
		reply.attr("标题", "切换学校");
		CsvTable list = reply.addData("image_url", "school_name", "school_id", "area_id", "area_name");
		for (Map<String, String> mapSchool : data.table("information/schools").getRows()) {
			list.addRow(mapSchool).put("image_url", server.fileUrl(mapSchool.get("image")));
		}
	}

	/**
	 * The sections of a school's summary (school_id=S), each a page.
	 */
	void listSchoolBlocks(InfobusRequest request, UIShowReply reply) throws IOException {
		String sSchoolId = request.getParameter("school_id");
		Map<String, String> mapSchool = data.table("information/schools").find("school_id", sSchoolId);
		if (mapSchool == null) {
			reply.error("E404", "没有这所学校");
			return;
		}
		reply.attr("标题", mapSchool.get("school_name"));
		CsvTable list = reply.addData("title", "content_page_url");
		for (Map<String, String> mapBlock : data.table("information/school_blocks").findAll("school_id", sSchoolId)) {
			list.addRow(mapBlock.get("title"), server.fileUrl(mapBlock.get("page")));
		}
	}

	/**
	 * A weekend activity (activity_id=A): the general CSV names its h5 page; data [0] its pictures,
	 * [1] the other activities, which the page reads through CsvPlugin.
	 */
	void showWeekend(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapActivity = weekendActivity(request, reply);
		if (mapActivity == null) {
			return;
		}
		reply.getGeneral().addRow("h5页面", server.fileUrl(mapActivity.get("page")));
		reply.attr("咨询电话", mapActivity.get("phone"));
		CsvTable others = reply.addData("activity_id", "title");
		for (Map<String, String> mapOther : data.table("information/weekend").getRows()) {
			if (mapOther != mapActivity) {
				others.addRow(mapOther);
			}
		}
	}

	/**
	 * Answers the activity's title and pictures (data [0]); null, with an error, when it is unknown.
	 */
	private Map<String, String> weekendActivity(InfobusRequest request, UIShowReply reply) throws IOException {
		String sActivityId = request.getParameter("activity_id");
		Map<String, String> mapActivity = data.table("information/weekend").find("activity_id", sActivityId);
		if (mapActivity == null) {
			reply.error("E404", "该活动不存在");
			return null;
		}
		reply.attr("标题", mapActivity.get("title"));
		CsvTable images = reply.addData("image_url", "title", "sub_title");
		for (Map<String, String> mapImage : data.table("information/weekend_images").findAll("activity_id", sActivityId)) {
			images.addRow(mapImage).put("image_url", server.fileUrl(mapImage.get("image")));
		}
		return mapActivity;
	}

	/**
	 * The partner's page: the service asked for (asaf_service=P..), or the list of services; none
	 * without the login token.
	 */
	String asafPage(Map<String, String> mapQuery) throws IOException {
		String sToken = mapQuery.get("asaf_token");
		StringBuilder sbBody = new StringBuilder();
		String sTitle = "校信通";
		if (sToken == null || sToken.equals("")) {
			sbBody.append("<p>请先登录</p>");
		} else {
			String sService = mapQuery.get("asaf_service");
			CsvTable services = data.table("information/asaf_services");
			Map<String, String> mapService = services.find("asaf_service", sService);
			if (mapService != null) {
				sTitle = mapService.get("title");
				sbBody.append("<p>").append(html(mapService.get("text"))).append("</p>");
			} else {
				for (Map<String, String> mapRow : services.getRows()) {
					sbBody.append("<p><a href=\"?asaf_service=").append(mapRow.get("asaf_service")).append("&amp;asaf_token=")
							.append(html(sToken)).append("\">").append(html(mapRow.get("title"))).append("</a></p>");
				}
			}
		}
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + html(sTitle) + "</title></head>\n<body><h1>"
				+ html(sTitle) + "</h1>" + sbBody + "</body></html>\n";
	}

	/**
	 * The lists are cached by the app for this many seconds (the general CSV's 缓存时长).
	 */
	private static void listCacheTime(UIShowReply reply, String sSeconds) {
		Map<String, String> mapRow = reply.getGeneral().find("key", "缓存时长");
		if (mapRow == null) {
			reply.getGeneral().addRow("缓存时长", sSeconds);
		} else {
			mapRow.put("value", sSeconds);
		}
	}

	private static String html(String sText) {
		return InfobusReply.escape(sText).replace("\"", "&quot;");
	}
}
