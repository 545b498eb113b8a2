package stub.server;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil.TransCode;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the school platform server: the campaigns — the gold-coin
 * account and its exchanges, equity cards and prizes, the shake, the lucky wheel, the dictation game
 * (弘声天下), the micro-lesson contest, works voting and the clothes design vote. Its data are the
 * files in data/campaign/ (config.csv holds the settings): coins.csv keeps each account's balance
 * and coin_flow.csv every change, so the balance rises and falls with what the user does.
 */
public class CampaignArea implements Area {

	private static final String DIR = "campaign/";

	private StandInServer server;
	private ServerData data;
	private final SecureRandom random = new SecureRandom();

	public void register(StandInServer server) {
		this.server = server;
		this.data = server.getData();
		// 金币账户
		server.addTransCode(TransCode.UserAccountInfoGet, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				userAccountInfoGet(request, reply);
			}
		});
		server.addUIShowAction("show_yp_history", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showYpHistory(request, reply);
			}
		});
		server.addUIShowAction("show_exchange_rule_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showExchangeRuleList(request, reply);
			}
		});
		server.addTransCode(TransCode.ExchangeOpenDetail, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				exchangeOpenDetail(request, reply);
			}
		});
		server.addTransCode(TransCode.ExchangeYpSubmit, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				exchangeYpSubmit(request, reply);
			}
		});
		server.addUIShowAction("exchange_self_history", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				exchangeSelfHistory(request, reply);
			}
		});
		server.addTransCode(TransCode.ExchangeWaitProductStart, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				exchangeWaitProductStart(request, reply);
			}
		});
		server.addTransCode(TransCode.SendVerificationCode, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				sendVerificationCode(request, reply);
			}
		});
		server.addTransCode(TransCode.ExchangeWaitProductSubmit, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				exchangeWaitProductSubmit(request, reply);
			}
		});
		server.addUIShowAction("ecard_show_my_product_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				ecardShowMyProductList(request, reply);
			}
		});
		server.addUIShowAction("ecard_show_my_ecard_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				ecardShowMyEcardList(request, reply);
			}
		});
		server.addTransCode(TransCode.EcardConsume, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				ecardConsume(request, reply);
			}
		});
		// 摇一摇、幸运转盘
		server.addTransCode(TransCode.ShakeOver, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				shakeOver(request, reply);
			}
		});
		server.addTransCode(TransCode.RollingEnter, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				rollingEnter(request, reply);
			}
		});
		server.addTransCode(TransCode.RollingStart, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				rollingStart(request, reply);
			}
		});
		// 弘声天下
		server.addUIShowAction("hdict_query_account_info", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				hdictQueryAccountInfo(request, reply);
			}
		});
		server.addUIShowAction("hdict_exam_paper", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				hdictExamPaper(request, reply);
			}
		});
		server.addTransCode(TransCode.HdictFillInSubmit, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				hdictFillInSubmit(request, reply);
			}
		});
		server.addUIShowAction("hdict_history_exam", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				hdictHistoryExam(request, reply);
			}
		});
		server.addUIShowAction("hdict_rank_menu", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				hdictRankMenu(request, reply);
			}
		});
		server.addUIShowAction("hdict_rank_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				hdictRankList(request, reply);
			}
		});
		// 微课大赛
		server.addUIShowAction("wkx_lesson_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				wkxLessonList(request, reply);
			}
		});
		server.addTransCode(TransCode.WeiKeSubMitVote, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				weiKeSubmitVote(request, reply);
			}
		});
		server.addTransCode(TransCode.WeiKeSubmitVideoInfo, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				weiKeSubmitVideoInfo(request, reply);
			}
		});
		server.addUIShowAction("wkx_rank_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				wkxRankList(request, reply);
			}
		});
		// 作品投票（ArticleAcitivity 设置的交易码）
		server.addUIShowAction("article_history", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				articleHistory(request, reply);
			}
		});
		server.addTransCode("works_submit_vote", new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				worksSubmitVote(request, reply);
			}
		});
		server.addTransCode("works_submit_audit", new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				worksSubmitAudit(request, reply);
			}
		});
		// 服装设计投票
		server.addUIShowAction("clothes_action", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				clothesAction(request, reply);
			}
		});
		server.addTransCode(TransCode.ClothesVoteSubumit, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				clothesVoteSubmit(request, reply);
			}
		});
	}

	// ---- 金币账户 ----

	/**
	 * user_account_info_get: the balance and flow of the asking account.
	 */
	void userAccountInfoGet(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		Map<String, String> mapCoins = coinRow(mapAccount.get("user_account"));
		reply.set("current_yp", mapCoins.get("yp"));
		reply.set("current_yp_ex_01", mapCoins.get("flow"));
	}

	/**
	 * ui_show show_yp_history: every change of the coins, newest first.
	 */
	void showYpHistory(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		reply.attr("标题", "金币明细");
		CsvTable history = reply.addData("icon", "title", "sub_title");
		List<Map<String, String>> lsFlow = table("coin_flow").findAll("user_account", mapAccount.get("user_account"));
		for (int i = lsFlow.size() - 1; i >= 0; i--) {
			Map<String, String> mapFlow = lsFlow.get(i);
			int nChange = Integer.parseInt(mapFlow.get("change"));
			history.addRow("", mapFlow.get("reason") + " " + (nChange > 0 ? "+" : "") + nChange + "金币", mapFlow.get("time"));
		}
	}

	/**
	 * ui_show show_exchange_rule_list: the products coins buy.
	 */
	void showExchangeRuleList(InfobusRequest request, UIShowReply reply) throws IOException {
		reply.attr("标题", "兑换专区");
		CsvTable rules = reply.addData("group", "icon", "yp", "product", "product_id");
		for (Map<String, String> mapProduct : table("products").getRows()) {
			rules.addRow(mapProduct.get("group"), server.fileUrl(mapProduct.get("icon")), mapProduct.get("yp"),
					mapProduct.get("product"), mapProduct.get("product_id"));
		}
	}

	/**
	 * exchange_open_detail: a product's description, page and whether a phone number is needed.
	 */
	void exchangeOpenDetail(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapProduct = table("products").find("product_id", request.get("product_id"));
		if (mapProduct == null) {
			reply.error("E301", "没有这个商品");
			return;
		}
		reply.set("product_exchange_desc", mapProduct.get("desc"));
		reply.set("product_present_url", server.fill(config("product_page"), request));
		reply.set("need_msisdn_while_exchange", mapProduct.get("need_msisdn"));
	}

	/**
	 * exchange_yp_submit: pays the product's coins; an equity card goes to 我的权益, a prize waits in
	 * 兑换记录, a top-up goes to the phone number given (which the product may need).
	 */
	void exchangeYpSubmit(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		String sAccount = mapAccount.get("user_account");
		Map<String, String> mapProduct = table("products").find("product_id", request.get("product_id"));
		if (mapProduct == null || toInt(mapProduct.get("yp")) <= 0) {
			reply.error("E301", "没有这个商品");
			return;
		}
		String sMsisdn = request.get("msisdn_while_exchange");
		if (mapProduct.get("need_msisdn").equals("Y") && !sMsisdn.matches("1[0-9]{10}")) {
			reply.error("E302", "请填写接收的11位手机号码");
			return;
		}
		int nPrice = toInt(mapProduct.get("yp"));
		if (toInt(coinRow(sAccount).get("yp")) < nPrice) {
			reply.error("E303", "金币不足，兑换" + mapProduct.get("product") + "需要" + nPrice + "金币");
			return;
		}
		int nCurrent = addCoins(sAccount, -nPrice, "兑换" + mapProduct.get("product"));
		String sKind = mapProduct.get("kind");
		addRecord(sAccount, mapProduct, nPrice, sKind.equals("phone") ? sMsisdn : "",
				sKind.equals("prize") ? "wait" : "done", "exchange");
		String sTip;
		if (sKind.equals("ecard")) {
			table("ecards", "ecard_no", "user_account", "product_id", "status", "time", "used_time")
					.addRow("EC" + System.currentTimeMillis() + random.nextInt(10), sAccount,
							mapProduct.get("product_id"), "unused", ServerData.now(), "");
			save("ecards");
			sTip = "兑换成功，卡号已放入“我的权益”";
		} else if (sKind.equals("prize")) {
			sTip = "兑换成功，请到“兑换记录”中领取奖品";
		} else {
			sTip = "兑换成功，" + mapProduct.get("product") + "将充值到" + sMsisdn;
		}
		reply.set("yp_current", String.valueOf(nCurrent));
		reply.set("yp_increase", String.valueOf(-nPrice));
		reply.set("succ_tip", sTip);
	}

	/**
	 * ui_show exchange_self_history: [0] every exchange and prize, newest first; [1] the prizes still
	 * to claim. Attr 领奖说明 is the page on claiming.
	 */
	void exchangeSelfHistory(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		reply.attr("标题", "兑换记录");
		reply.attr("领奖说明", server.fill(config("prize_help_page"), request));
		CsvTable history = reply.addData("icon", "title", "sub_title");
		CsvTable prizes = reply.addData("group", "icon", "product", "record_id", "exchange_time");
		List<Map<String, String>> lsRecord = records().findAll("user_account", mapAccount.get("user_account"));
		for (int i = lsRecord.size() - 1; i >= 0; i--) {
			Map<String, String> mapRecord = lsRecord.get(i);
			Map<String, String> mapProduct = table("products").find("product_id", mapRecord.get("product_id"));
			String sIcon = mapProduct == null ? "" : server.fileUrl(mapProduct.get("icon"));
			String sStatus = mapRecord.get("status").equals("wait") ? "待领取"
					: mapRecord.get("status").equals("received") ? "已领取" : "已兑换";
			String sPaid = toInt(mapRecord.get("yp")) > 0 ? " " + mapRecord.get("yp") + "金币" : "";
			history.addRow(sIcon, mapRecord.get("product") + "（" + sStatus + "）", mapRecord.get("time") + sPaid);
			if (mapRecord.get("status").equals("wait")) {
				prizes.addRow(prizes.getRows().isEmpty() ? "未领取的奖品" : "", sIcon, mapRecord.get("product"),
						mapRecord.get("record_id"), mapRecord.get("time"));
			}
		}
	}

	/**
	 * exchange_wait_product_start: checks that the prize is the account's and still to claim.
	 */
	void exchangeWaitProductStart(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount != null) {
			waitingRecord(mapAccount, request.get("record_id"), reply);
		}
	}

	/**
	 * send_verification_code: sends a code to the account's contact phone (the code goes to the log).
	 */
	void sendVerificationCode(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		String sMsisdn = request.get("msisdn");
		if (sMsisdn.equals("")) {
			reply.error("E321", "请先在设置中填写联系电话");
			return;
		}
		if (!sMsisdn.equals(mapAccount.get("contact_phone"))) {
			reply.error("E322", "手机号码与您的联系电话不符");
			return;
		}
		server.sendSmsCode(sMsisdn, String.format("%06d", random.nextInt(1000000)));
	}

	/**
	 * exchange_wait_product_submit: the code sent to the contact phone claims the prize.
	 */
	void exchangeWaitProductSubmit(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		Map<String, String> mapRecord = waitingRecord(mapAccount, request.get("record_id"), reply);
		if (mapRecord == null) {
			return;
		}
		String sCode = request.get("verify_code");
		if (sCode.equals("") || !sCode.equals(server.getSmsCode(mapAccount.get("contact_phone")))) {
			reply.error("E323", "验证码错误");
			return;
		}
		mapRecord.put("status", "received");
		save("exchange_records");
		reply.set("succ_string", "领取成功：" + mapRecord.get("product") + "，请凭短信到学校领取");
	}

	/**
	 * ui_show ecard_show_my_product_list: the equity card products the account holds, with the count
	 * of unused cards.
	 */
	void ecardShowMyProductList(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		CsvTable equities = reply.addData("group", "icon", "title", "sub_title", "card_left", "product_id");
		for (Map<String, String> mapProduct : table("products").findAll("kind", "ecard")) {
			int nCount = 0;
			int nLeft = 0;
			for (Map<String, String> mapCard : ecards().findAll("user_account", mapAccount.get("user_account"))) {
				if (mapCard.get("product_id").equals(mapProduct.get("product_id"))) {
					nCount++;
					nLeft += mapCard.get("status").equals("unused") ? 1 : 0;
				}
			}
			if (nCount > 0) {
				equities.addRow("", server.fileUrl(mapProduct.get("icon")), mapProduct.get("product"),
						"未使用" + nLeft + "张", String.valueOf(nLeft), mapProduct.get("product_id"));
			}
		}
	}

	/**
	 * ui_show ecard_show_my_ecard_list (product_id=P): the account's cards of one product, unused ones
	 * first; an unused card's action_parameter carries its ecard_no.
	 */
	void ecardShowMyEcardList(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		String sProductId = request.getParameter("product_id");
		Map<String, String> mapProduct = table("products").find("product_id", sProductId);
		reply.attr("标题", mapProduct == null ? "我的权益" : mapProduct.get("product"));
		CsvTable cards = reply.addData("group", "icon", "title", "sub_title", "cmd", "action", "action_parameter");
		List<Map<String, String>> lsUnused = new ArrayList<Map<String, String>>();
		List<Map<String, String>> lsUsed = new ArrayList<Map<String, String>>();
		for (Map<String, String> mapCard : ecards().findAll("user_account", mapAccount.get("user_account"))) {
			if (mapCard.get("product_id").equals(sProductId)) {
				(mapCard.get("status").equals("unused") ? lsUnused : lsUsed).add(mapCard);
			}
		}
		String sName = mapProduct == null ? "" : mapProduct.get("product");
		for (int i = 0; i < lsUnused.size(); i++) {
			Map<String, String> mapCard = lsUnused.get(i);
			cards.addRow(i == 0 ? "未使用" : "", "", sName + " " + mapCard.get("ecard_no"),
					"兑换时间：" + mapCard.get("time"), "", "", "ecard_no=" + mapCard.get("ecard_no"));
		}
		for (int i = 0; i < lsUsed.size(); i++) {
			Map<String, String> mapCard = lsUsed.get(i);
			cards.addRow(i == 0 ? "已使用" : "", "", sName + " " + mapCard.get("ecard_no"),
					"使用时间：" + mapCard.get("used_time"), "", "", "");
		}
	}

	/**
	 * ecard_consume: uses one of the account's unused cards.
	 */
	void ecardConsume(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		Map<String, String> mapCard = ecards().find("ecard_no", request.get("ecard_no"));
		if (mapCard == null || !mapCard.get("user_account").equals(mapAccount.get("user_account"))) {
			reply.error("E311", "没有这张权益卡");
			return;
		}
		if (!mapCard.get("status").equals("unused")) {
			reply.error("E312", "这张权益卡已经使用过了");
			return;
		}
		mapCard.put("status", "used");
		mapCard.put("used_time", ServerData.now());
		save("ecards");
	}

	// ---- 摇一摇、幸运转盘 ----

	/**
	 * shake_over: a few shakes a day; each deals the account's next row of shake_prizes.csv.
	 */
	void shakeOver(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		String sAccount = mapAccount.get("user_account");
		CsvTable log = table("shake_log", "user_account", "time", "bonus_title");
		List<Map<String, String>> lsShake = log.findAll("user_account", sAccount);
		int nTimes = toInt(config("shake_times_per_day"));
		int nToday = countToday(lsShake);
		if (nToday >= nTimes) {
			reply.error("E331", "今天的" + nTimes + "次机会已经用完了，明天再来吧");
			return;
		}
		List<Map<String, String>> lsPrize = table("shake_prizes").getRows();
		Map<String, String> mapPrize = lsPrize.get(lsShake.size() % lsPrize.size());
		int nCurrent = win(mapAccount, mapPrize, "摇一摇", "shake");
		log.addRow(sAccount, ServerData.now(), mapPrize.get("bonus_title"));
		save("shake_log");
		reply.set("gift_drop_image", server.fileUrl(config("shake_gift_image")));
		reply.set("bonus_title_text", mapPrize.get("bonus_title"));
		reply.set("bonus_image_url", server.fileUrl(mapPrize.get("bonus_image")));
		reply.set("yp_current", String.valueOf(nCurrent));
		String sHint = mapPrize.get("bonus_title").equals("") ? "很遗憾，这次没有摇中。" : "";
		reply.set("hint_message_text", sHint + "今天还可以摇" + (nTimes - nToday - 1) + "次");
		if (!mapPrize.get("bonus_title").equals("")) {
			reply.set("share_content_text", config("shake_share_text"));
		}
	}

	/**
	 * rolling_enter: the wheel, the balance, the free spins left today and the price of a spin.
	 */
	void rollingEnter(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		String sAccount = mapAccount.get("user_account");
		reply.set("rolling_plate_image_url", server.fileUrl(config("rolling_plate_image")));
		reply.set("rolling_bk_image_url", server.fileUrl(config("rolling_bk_image")));
		reply.set("yp_current", coinRow(sAccount).get("yp"));
		reply.set("no_pay_rolling_times_left", String.valueOf(freeSpinsLeft(sAccount)));
		reply.set("consume_yp_every_rolling", config("rolling_consume_yp"));
		reply.set("rolling_rule_page", server.fill(config("rolling_rule_page"), request));
		// 最近的中奖名单
		String sShowing = "";
		List<Map<String, String>> lsSpin = rollingLog().getRows();
		for (int i = lsSpin.size() - 1; i >= 0 && i >= lsSpin.size() - 3; i--) {
			Map<String, String> mapWinner = data.accountByName(lsSpin.get(i).get("user_account"));
			if (mapWinner != null && !lsSpin.get(i).get("bonus_title").startsWith("谢谢")) {
				sShowing += mapWinner.get("user_name") + "：" + lsSpin.get(i).get("bonus_title") + "　";
			}
		}
		reply.set("showing_text", sShowing.equals("") ? "每天免费转一次，好运等着你！" : sShowing);
	}

	/**
	 * rolling_start: a free spin while there is one, otherwise the price in coins (not enough coins:
	 * no spin); deals the account's next row of rolling_sectors.csv.
	 */
	void rollingStart(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		String sAccount = mapAccount.get("user_account");
		int nFree = freeSpinsLeft(sAccount);
		int nConsume = nFree > 0 ? 0 : toInt(config("rolling_consume_yp"));
		if (toInt(coinRow(sAccount).get("yp")) < nConsume) {
			reply.error("E341", "金币不足，转一次需要" + nConsume + "金币");
			return;
		}
		if (nConsume > 0) {
			addCoins(sAccount, -nConsume, "幸运转盘");
		}
		CsvTable log = rollingLog();
		List<Map<String, String>> lsSector = table("rolling_sectors").getRows();
		Map<String, String> mapSector = lsSector.get(log.findAll("user_account", sAccount).size() % lsSector.size());
		int nCurrent = win(mapAccount, mapSector, "幸运转盘", "rolling");
		log.addRow(sAccount, ServerData.now(), String.valueOf(nConsume), mapSector.get("bonus_title"));
		save("rolling_log");
		reply.set("stop_angle", mapSector.get("stop_angle"));
		reply.set("no_pay_rolling_times_left", String.valueOf(freeSpinsLeft(sAccount)));
		reply.set("bonus_title_text", mapSector.get("bonus_title"));
		reply.set("yp_current", String.valueOf(nCurrent));
		if (!mapSector.get("product_id").equals("")) {
			reply.set("hint_message_text", "奖品请到“兑换记录”中领取");
			reply.set("new_wait_prod_list", "Y");
		}
	}

	private int freeSpinsLeft(String sAccount) throws IOException {
		int nFreeUsed = 0;
		for (Map<String, String> mapSpin : rollingLog().findAll("user_account", sAccount)) {
			if (mapSpin.get("consume").equals("0") && isToday(mapSpin.get("time"))) {
				nFreeUsed++;
			}
		}
		return Math.max(0, toInt(config("rolling_free_per_day")) - nFreeUsed);
	}

	private CsvTable rollingLog() throws IOException {
		return table("rolling_log", "user_account", "time", "consume", "bonus_title");
	}

	/**
	 * Gives what a prize row holds: its coins, or its product as a prize to claim. Returns the balance.
	 */
	private int win(Map<String, String> mapAccount, Map<String, String> mapPrize, String sSource, String sSourceCode)
			throws IOException {
		String sAccount = mapAccount.get("user_account");
		int nYp = toInt(mapPrize.get("yp"));
		if (nYp > 0) {
			return addCoins(sAccount, nYp, sSource + "中奖");
		}
		Map<String, String> mapProduct = table("products").find("product_id", mapPrize.get("product_id"));
		if (mapProduct != null) {
			addRecord(sAccount, mapProduct, 0, "", "wait", sSourceCode);
		}
		return toInt(coinRow(sAccount).get("yp"));
	}

	// ---- 弘声天下 ----

	/**
	 * ui_show hdict_query_account_info: the player's card. The app reads template_attr row 10 as the
	 * rule page (InterestingActivity, HdictHomeActivity), so the rows keep this order. One play a day:
	 * after it, 可以开始答题 is N and 倒计时 counts the seconds to the next day.
	 */
	void hdictQueryAccountInfo(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		Map<String, String> mapScore = hdictScores().find("user_account", mapAccount.get("user_account"));
		int nScore = mapScore == null ? 0 : toInt(mapScore.get("score"));
		boolean bPlayed = mapScore != null && isToday(mapScore.get("last_time"));
		reply.attr("标题", "弘声天下");
		reply.attr("姓名", mapAccount.get("child_name"));
		reply.attr("积分", String.valueOf(nScore));
		reply.attr("提示语", bPlayed ? "今天已经答过题了，明天再来吧" : config("hdict_tip"));
		reply.attr("学校", data.schoolName(mapAccount.get("school_id")));
		reply.attr("班级", data.deptName(mapAccount.get("dept_id")));
		reply.attr("称号", hdictTitle(nScore));
		reply.attr("头像", server.fileUrl(mapAccount.get("photo")));
		reply.attr("可以开始答题", bPlayed ? "N" : "Y");
		reply.attr("倒计时", String.valueOf(bPlayed ? secondsToTomorrow() : 0));
		reply.attr("活动规则图片", server.fileUrl(config("hdict_rule_image")));
		reply.addData("key", "value");
	}

	/**
	 * ui_show hdict_exam_paper: today's paper.
	 */
	void hdictExamPaper(InfobusRequest request, UIShowReply reply) throws IOException {
		reply.attr("标题", "弘声天下");
		CsvTable paper = reply.addData(table("hdict_questions").getHeaders().toArray(new String[0]));
		for (Map<String, String> mapQuestion : table("hdict_questions").getRows()) {
			paper.addRow(mapQuestion);
		}
	}

	/**
	 * hdict_fill_in_submit: the uploaded answer sheet (GBK: 标识,填写结果,特殊功能,积分,历时), scored by
	 * the paper's own answers and added to the player's points; one play a day.
	 */
	void hdictFillInSubmit(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		String sReceipt = request.get("upload_receipt_fillin");
		if (!data.hasUpload(sReceipt)) {
			reply.error("E108", "上传的文件不存在");
			return;
		}
		String sAccount = mapAccount.get("user_account");
		CsvTable scores = hdictScores();
		Map<String, String> mapScore = scores.find("user_account", sAccount);
		if (mapScore != null && isToday(mapScore.get("last_time"))) {
			reply.error("E381", "今天已经答过题了");
			return;
		}
		CsvTable sheet = CsvTable.parse(new String(Files.readAllBytes(data.uploadFile(sReceipt).toPath()), Charset.forName("GBK")));
		CsvTable answers = table("hdict_answers", "user_account", "time", "标识", "填写结果", "特殊功能", "积分", "历时");
		String sTime = ServerData.now();
		int nGot = 0;
		for (Map<String, String> mapAnswer : sheet.getRows()) {
			Map<String, String> mapQuestion = table("hdict_questions").find("标识", mapAnswer.get("标识"));
			if (mapQuestion == null) {
				continue;
			}
			boolean bRight = !mapAnswer.get("填写结果").equals("") && mapAnswer.get("填写结果").equals(mapQuestion.get("答案"));
			int nScore = bRight ? toInt(mapQuestion.get("积分")) : 0;
			nGot += nScore;
			answers.addRow(sAccount, sTime, mapAnswer.get("标识"), mapAnswer.get("填写结果"), mapAnswer.get("特殊功能"),
					String.valueOf(nScore), mapAnswer.get("历时"));
		}
		if (mapScore == null) {
			mapScore = scores.addRow(sAccount, "0", "0", "");
		}
		mapScore.put("score", String.valueOf(toInt(mapScore.get("score")) + nGot));
		mapScore.put("plays", String.valueOf(toInt(mapScore.get("plays")) + 1));
		mapScore.put("last_time", sTime);
		save("hdict_answers");
		save("hdict_scores");
		reply.set("pop_message", "本场得分：" + nGot);
	}

	/**
	 * ui_show hdict_history_exam: the player's last play, each question with its answer and the
	 * player's.
	 */
	void hdictHistoryExam(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		reply.attr("标题", "答题记录");
		List<String> lsHeader = new ArrayList<String>(table("hdict_questions").getHeaders());
		lsHeader.add("填写结果");
		lsHeader.add("特殊功能");
		CsvTable history = reply.addData(lsHeader.toArray(new String[0]));
		List<Map<String, String>> lsAnswer = table("hdict_answers", "user_account", "time", "标识", "填写结果", "特殊功能",
				"积分", "历时").findAll("user_account", mapAccount.get("user_account"));
		if (lsAnswer.isEmpty()) {
			return;
		}
		String sLastTime = lsAnswer.get(lsAnswer.size() - 1).get("time");
		for (Map<String, String> mapAnswer : lsAnswer) {
			Map<String, String> mapQuestion = table("hdict_questions").find("标识", mapAnswer.get("标识"));
			if (mapAnswer.get("time").equals(sLastTime) && mapQuestion != null) {
				Map<String, String> mapRow = new LinkedHashMap<String, String>(mapQuestion);
				mapRow.put("填写结果", mapAnswer.get("填写结果"));
				mapRow.put("特殊功能", mapAnswer.get("特殊功能"));
				mapRow.put("积分", mapAnswer.get("积分"));
				mapRow.put("历时", mapAnswer.get("历时"));
				history.addRow(mapRow);
			}
		}
	}

	/**
	 * ui_show hdict_rank_menu: the rankings; a row with group and title starts a group whose action
	 * the app sends with each row's action_parameter.
	 */
	void hdictRankMenu(InfobusRequest request, UIShowReply reply) {
		reply.attr("标题", "排行榜");
		CsvTable menu = reply.addData("group", "icon", "title", "sub_title", "cmd", "action", "action_parameter");
		menu.addRow("积分排行", "", "全部学校", "", "ui_show", "hdict_rank_list", "scope=all");
		menu.addRow("", "", "本校", "", "ui_show", "hdict_rank_list", "scope=school");
		menu.addRow("班级排行", "", "本班", "", "ui_show", "hdict_rank_list", "scope=dept");
	}

	/**
	 * ui_show hdict_rank_list (scope=all|school|dept): the players by points.
	 */
	void hdictRankList(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		String sScope = request.getParameter("scope");
		List<Map<String, String>> lsPlayer = new ArrayList<Map<String, String>>();
		for (Map<String, String> mapScore : hdictScores().getRows()) {
			Map<String, String> mapPlayer = data.accountByName(mapScore.get("user_account"));
			if (mapPlayer == null
					|| sScope.equals("school") && !mapPlayer.get("school_id").equals(mapAccount.get("school_id"))
					|| sScope.equals("dept") && !mapPlayer.get("dept_id").equals(mapAccount.get("dept_id"))) {
				continue;
			}
			Map<String, String> mapRow = new LinkedHashMap<String, String>(mapPlayer);
			mapRow.put("score", mapScore.get("score"));
			lsPlayer.add(mapRow);
		}
		Collections.sort(lsPlayer, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> mapLeft, Map<String, String> mapRight) {
				return toInt(mapRight.get("score")) - toInt(mapLeft.get("score"));
			}
		});
		reply.attr("标题", sScope.equals("school") ? "本校排行" : sScope.equals("dept") ? "本班排行" : "全部学校排行");
		String sMine = "您还没有答过题";
		CsvTable rank = reply.addData("rank_icon", "rankpos", "head_icon", "title", "sub_title", "rank_desc", "hdict_title");
		for (int i = 0; i < lsPlayer.size(); i++) {
			Map<String, String> mapPlayer = lsPlayer.get(i);
			int nScore = toInt(mapPlayer.get("score"));
			rank.addRow("", String.valueOf(i + 1), server.fileUrl(mapPlayer.get("photo")), mapPlayer.get("child_name"),
					data.schoolName(mapPlayer.get("school_id")) + " " + data.deptName(mapPlayer.get("dept_id")),
					"积分：<font color=red>" + nScore + "</font>", hdictTitle(nScore));
			if (mapPlayer.get("user_account").equals(mapAccount.get("user_account"))) {
				sMine = "我的排名：<font color=red>" + (i + 1) + "</font>　积分：" + nScore;
				reply.attr("称号", hdictTitle(nScore));
			}
		}
		reply.attr("我的排行信息", sMine);
	}

	private CsvTable hdictScores() throws IOException {
		return table("hdict_scores", "user_account", "score", "plays", "last_time");
	}

	private String hdictTitle(int nScore) throws IOException {
		for (Map<String, String> mapTitle : table("hdict_titles").getRows()) {
			if (nScore >= toInt(mapTitle.get("min_score"))) {
				return mapTitle.get("title");
			}
		}
		return "";
	}

	// ---- 微课大赛 ----

	/**
	 * ui_show wkx_lesson_list: [0] the lessons with their votes and rank, [1] districts, [2] subjects,
	 * [3] areas; attr 观看秒数 is how long a watch must last to count.
	 */
	void wkxLessonList(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		reply.attr("标题", "微课大赛");
		reply.attr("观看秒数", config("weike_watch_seconds"));
		CsvTable lessons = reply.addData("lesson_uid", "微课名称", "教师", "教师简介", "教师头像", "学校", "区县", "学段", "科目",
				"描述", "图标", "图像", "视频地址", "能否投票", "我已投票", "我的票数", "总得票数", "排名");
		List<Map<String, String>> lsLesson = ranked(table("lessons").getRows(), lessonVotes(), "lesson_uid");
		Set<String> setSubject = new LinkedHashSet<String>();
		for (Map<String, String> mapLesson : lsLesson) {
			Map<String, String> mapRow = lessons.addRow(mapLesson);
			for (String sImage : new String[]{"教师头像", "图标", "图像"}) {
				mapRow.put(sImage, server.fileUrl(mapRow.get(sImage)));
			}
			mapRow.put("视频地址", server.fill(mapRow.get("视频地址"), request));
			putMyVote(mapRow, lessonVotes(), "lesson_uid", mapAccount);
			setSubject.add(mapLesson.get("科目"));
		}
		CsvTable regions = reply.addData("区县", "赛区ID");
		CsvTable subjects = reply.addData("科目");
		CsvTable areas = reply.addData("赛区名称", "赛区ID");
		Set<String> setArea = new HashSet<String>();
		for (Map<String, String> mapArea : table("lesson_areas").getRows()) {
			regions.addRow(mapArea);
			if (setArea.add(mapArea.get("赛区ID"))) {
				areas.addRow(mapArea);
			}
		}
		for (String sSubject : setSubject) {
			subjects.addRow(sSubject);
		}
	}

	/**
	 * wei_ke_sub_mit_vote: 1 to 5 votes for a lesson open to voting, once per account.
	 */
	void weiKeSubmitVote(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		Map<String, String> mapLesson = table("lessons").find("lesson_uid", request.get("lesson_uid"));
		if (mapLesson == null) {
			reply.error("E351", "没有这节微课");
			return;
		}
		if (!mapLesson.get("能否投票").equals("Y")) {
			reply.error("E352", "该微课未到投票时间");
			return;
		}
		vote(mapAccount, lessonVotes(), "lesson_votes", "lesson_uid", request.get("lesson_uid"), request.get("vote_cnt"),
				"这节微课", reply);
	}

	/**
	 * wei_ke_submit_video_info: how long the account watched a lesson.
	 */
	void weiKeSubmitVideoInfo(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		if (table("lessons").find("lesson_uid", request.get("lesson_uid")) == null) {
			reply.error("E351", "没有这节微课");
			return;
		}
		table("lesson_watches", "user_account", "lesson_uid", "watch_seconds", "time").addRow(mapAccount.get("user_account"),
				request.get("lesson_uid"), String.valueOf(toInt(request.get("watch_seconds"))), ServerData.now());
		save("lesson_watches");
	}

	/**
	 * ui_show wkx_rank_list (rank_type=renqi|zuzhi|canyu): votes per school, watches that count and
	 * voters per district, lessons per school.
	 */
	void wkxRankList(InfobusRequest request, UIShowReply reply) throws IOException {
		String sType = request.getParameter("rank_type");
		List<Map<String, String>> lsLesson = ranked(table("lessons").getRows(), lessonVotes(), "lesson_uid");
		final Map<String, int[]> mapCount = new LinkedHashMap<String, int[]>();
		if (sType.equals("zuzhi")) {
			reply.attr("标题", "组织奖");
			int nWatchSeconds = toInt(config("weike_watch_seconds"));
			for (Map<String, String> mapLesson : lsLesson) {
				int[] nCount = count(mapCount, mapLesson.get("区县"), 2);
				for (Map<String, String> mapWatch : table("lesson_watches", "user_account", "lesson_uid", "watch_seconds", "time")
						.findAll("lesson_uid", mapLesson.get("lesson_uid"))) {
					nCount[0] += toInt(mapWatch.get("watch_seconds")) >= nWatchSeconds ? 1 : 0;
				}
			}
			Map<String, Set<String>> mapVoters = new LinkedHashMap<String, Set<String>>();
			for (Map<String, String> mapVote : lessonVotes().getRows()) {
				Map<String, String> mapLesson = table("lessons").find("lesson_uid", mapVote.get("lesson_uid"));
				if (mapLesson != null) {
					if (!mapVoters.containsKey(mapLesson.get("区县"))) {
						mapVoters.put(mapLesson.get("区县"), new HashSet<String>());
					}
					mapVoters.get(mapLesson.get("区县")).add(mapVote.get("user_account"));
				}
			}
			for (Map.Entry<String, Set<String>> entry : mapVoters.entrySet()) {
				count(mapCount, entry.getKey(), 2)[1] = entry.getValue().size();
			}
			CsvTable rank = reply.addData("区县", "有效点击数", "参与人数");
			for (String sKey : sortedKeys(mapCount)) {
				rank.addRow(sKey, String.valueOf(mapCount.get(sKey)[0]), String.valueOf(mapCount.get(sKey)[1]));
			}
		} else {
			boolean bRenqi = !sType.equals("canyu");
			reply.attr("标题", bRenqi ? "人气奖" : "参与奖");
			for (Map<String, String> mapLesson : lsLesson) {
				count(mapCount, mapLesson.get("学校"), 1)[0] += bRenqi ? toInt(mapLesson.get("总得票数")) : 1;
			}
			CsvTable rank = reply.addData("学校名称", bRenqi ? "得票总数" : "参赛总数");
			for (String sKey : sortedKeys(mapCount)) {
				rank.addRow(sKey, String.valueOf(mapCount.get(sKey)[0]));
			}
		}
	}

	private CsvTable lessonVotes() throws IOException {
		return table("lesson_votes", "user_account", "lesson_uid", "vote_cnt", "time");
	}

	// ---- 作品投票 ----

	/**
	 * ui_show article_history: [0] the passed works to vote for; [1] for an auditor, the works of
	 * the auditor's school with their audit status.
	 */
	void articleHistory(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		reply.attr("标题", "作品投票");
		String[] sColumns = {"作品UID", "作品标题", "作品内容", "作品logo", "作品图像", "发布时间", "作品作者"};
		CsvTable votes = reply.addData(join(sColumns, "我的票数", "能否投票"));
		CsvTable examines = reply.addData(join(sColumns, "审核状态"));
		boolean bAuditor = isAuditor(mapAccount);
		for (Map<String, String> mapWorks : table("works").getRows()) {
			Map<String, String> mapRow = new LinkedHashMap<String, String>(mapWorks);
			mapRow.put("作品UID", mapWorks.get("works_uid"));
			mapRow.put("作品logo", server.fileUrl(mapWorks.get("作品logo")));
			mapRow.put("作品图像", server.fileUrl(mapWorks.get("作品图像")));
			if (mapWorks.get("审核状态").equals("Y")) {
				Map<String, String> mapVote = myVote(worksVotes(), "works_uid", mapWorks.get("works_uid"), mapAccount);
				mapRow.put("我的票数", mapVote == null ? "" : mapVote.get("vote_cnt"));
				mapRow.put("能否投票", mapVote == null ? "Y" : "N");
				votes.addRow(mapRow);
			}
			if (bAuditor && mapWorks.get("school_id").equals(mapAccount.get("school_id"))) {
				examines.addRow(mapRow);
			}
		}
	}

	/**
	 * works_submit_vote: 1 to 5 votes for a passed work, once per account.
	 */
	void worksSubmitVote(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		Map<String, String> mapWorks = table("works").find("works_uid", request.get("works_uid"));
		if (mapWorks == null || !mapWorks.get("审核状态").equals("Y")) {
			reply.error("E361", "没有这个作品，或作品还没有通过审核");
			return;
		}
		vote(mapAccount, worksVotes(), "works_votes", "works_uid", request.get("works_uid"), request.get("vote_cnt"),
				"这个作品", reply);
	}

	/**
	 * works_submit_audit (audit_status Y|N): an auditor passes or refuses a waiting work of the
	 * auditor's school.
	 */
	void worksSubmitAudit(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		Map<String, String> mapWorks = table("works").find("works_uid", request.get("works_uid"));
		if (!isAuditor(mapAccount) || mapWorks == null || !mapWorks.get("school_id").equals(mapAccount.get("school_id"))) {
			reply.error("E362", "您没有审核这个作品的权限");
			return;
		}
		String sStatus = request.get("audit_status");
		if (!sStatus.equals("Y") && !sStatus.equals("N")) {
			reply.error("E364", "审核结果有误");
			return;
		}
		if (!mapWorks.get("审核状态").equals("")) {
			reply.error("E363", "这个作品已经审核过了");
			return;
		}
		mapWorks.put("审核状态", sStatus);
		mapWorks.put("auditor", mapAccount.get("user_account"));
		save("works");
	}

	private boolean isAuditor(Map<String, String> mapAccount) throws IOException {
		return table("works_auditors").find("user_account", mapAccount.get("user_account")) != null;
	}

	private CsvTable worksVotes() throws IOException {
		return table("works_votes", "user_account", "works_uid", "vote_cnt", "time");
	}

	// ---- 服装设计投票 ----

	/**
	 * ui_show clothes_action: [0] the garments by votes, [1] styles, [2] genders.
	 */
	void clothesAction(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		reply.attr("标题", "服装设计投票");
		CsvTable garments = reply.addData("garment_uid", "服装编码", "描述", "图标", "图像", "作品风格", "作品性别", "视频地址",
				"能否投票", "我已投票", "我的票数", "总得票数", "排名");
		for (Map<String, String> mapGarment : ranked(table("garments").getRows(), garmentVotes(), "garment_uid")) {
			Map<String, String> mapRow = garments.addRow(mapGarment);
			mapRow.put("图标", server.fileUrl(mapRow.get("图标")));
			mapRow.put("图像", server.fileUrl(mapRow.get("图像")));
			putMyVote(mapRow, garmentVotes(), "garment_uid", mapAccount);
		}
		CsvTable styles = reply.addData("风格编码", "风格描述");
		for (Map<String, String> mapStyle : table("garment_styles").getRows()) {
			styles.addRow(mapStyle);
		}
		CsvTable genders = reply.addData("性别编码", "性别描述");
		for (Map<String, String> mapGender : table("garment_genders").getRows()) {
			genders.addRow(mapGender);
		}
	}

	/**
	 * clothes_vote_subumit: 1 to 5 votes for a garment open to voting, once per account.
	 */
	void clothesVoteSubmit(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = account(request, reply);
		if (mapAccount == null) {
			return;
		}
		Map<String, String> mapGarment = table("garments").find("garment_uid", request.get("garment_uid"));
		if (mapGarment == null || !mapGarment.get("能否投票").equals("Y")) {
			reply.error("E371", "这件作品不能投票");
			return;
		}
		vote(mapAccount, garmentVotes(), "garment_votes", "garment_uid", request.get("garment_uid"), request.get("vote_cnt"),
				"这件作品", reply);
	}

	private CsvTable garmentVotes() throws IOException {
		return table("garment_votes", "user_account", "garment_uid", "vote_cnt", "time");
	}

	// ---- votes ----

	/**
	 * Stores 1 to 5 votes of the account for one item; a second vote for it is refused.
	 */
	private void vote(Map<String, String> mapAccount, CsvTable votes, String sTable, String sKey, String sUid,
			String sVoteCnt, String sWhat, InfobusReply reply) throws IOException {
		int nVoteCnt = toInt(sVoteCnt);
		if (nVoteCnt < 1 || nVoteCnt > 5) {
			reply.error("E391", "每次可投1到5票");
			return;
		}
		if (myVote(votes, sKey, sUid, mapAccount) != null) {
			reply.error("E392", "您已经为" + sWhat + "投过票了");
			return;
		}
		votes.addRow(mapAccount.get("user_account"), sUid, String.valueOf(nVoteCnt), ServerData.now());
		save(sTable);
	}

	private static Map<String, String> myVote(CsvTable votes, String sKey, String sUid, Map<String, String> mapAccount) {
		for (Map<String, String> mapVote : votes.findAll(sKey, sUid)) {
			if (mapVote.get("user_account").equals(mapAccount.get("user_account"))) {
				return mapVote;
			}
		}
		return null;
	}

	private static void putMyVote(Map<String, String> mapRow, CsvTable votes, String sKey, Map<String, String> mapAccount) {
		Map<String, String> mapVote = myVote(votes, sKey, mapRow.get(sKey), mapAccount);
		mapRow.put("我已投票", mapVote == null ? "N" : "Y");
		mapRow.put("我的票数", mapVote == null ? "" : mapVote.get("vote_cnt"));
	}

	/**
	 * The items with 总得票数 (初始票数 plus the stored votes) and 排名 ("第N名"), most votes first.
	 */
	private static List<Map<String, String>> ranked(List<Map<String, String>> lsItem, CsvTable votes, String sKey) {
		List<Map<String, String>> lsRanked = new ArrayList<Map<String, String>>();
		for (Map<String, String> mapItem : lsItem) {
			Map<String, String> mapRow = new LinkedHashMap<String, String>(mapItem);
			int nTotal = toInt(mapItem.get("初始票数"));
			for (Map<String, String> mapVote : votes.findAll(sKey, mapItem.get(sKey))) {
				nTotal += toInt(mapVote.get("vote_cnt"));
			}
			mapRow.put("总得票数", String.valueOf(nTotal));
			lsRanked.add(mapRow);
		}
		Collections.sort(lsRanked, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> mapLeft, Map<String, String> mapRight) {
				return toInt(mapRight.get("总得票数")) - toInt(mapLeft.get("总得票数"));
			}
		});
		for (int i = 0; i < lsRanked.size(); i++) {
			lsRanked.get(i).put("排名", "第" + (i + 1) + "名");
		}
		return lsRanked;
	}

	private static int[] count(Map<String, int[]> mapCount, String sKey, int nSize) {
		if (!mapCount.containsKey(sKey)) {
			mapCount.put(sKey, new int[nSize]);
		}
		return mapCount.get(sKey);
	}

	private static List<String> sortedKeys(final Map<String, int[]> mapCount) {
		List<String> lsKey = new ArrayList<String>(mapCount.keySet());
		Collections.sort(lsKey, new Comparator<String>() {
			public int compare(String sLeft, String sRight) {
				return mapCount.get(sRight)[0] - mapCount.get(sLeft)[0];
			}
		});
		return lsKey;
	}

	// ---- coins and records ----

	private Map<String, String> coinRow(String sAccount) throws IOException {
		CsvTable coins = table("coins", "user_account", "yp", "flow");
		Map<String, String> mapCoins = coins.find("user_account", sAccount);
		if (mapCoins == null) {
			mapCoins = coins.addRow(sAccount, "0", "0");
		}
		return mapCoins;
	}

	/**
	 * Adds (or, negative, takes) coins and writes the change to coin_flow.csv; returns the balance.
	 */
	private int addCoins(String sAccount, int nChange, String sReason) throws IOException {
		Map<String, String> mapCoins = coinRow(sAccount);
		int nCurrent = toInt(mapCoins.get("yp")) + nChange;
		mapCoins.put("yp", String.valueOf(nCurrent));
		table("coin_flow", "user_account", "time", "change", "reason")
				.addRow(sAccount, ServerData.now(), String.valueOf(nChange), sReason);
		save("coins");
		save("coin_flow");
		server.log("coins " + sAccount + " " + (nChange > 0 ? "+" : "") + nChange + " (" + sReason + ") = " + nCurrent);
		return nCurrent;
	}

	private CsvTable records() throws IOException {
		return table("exchange_records", "record_id", "user_account", "product_id", "product", "yp", "msisdn", "time",
				"status", "source");
	}

	private void addRecord(String sAccount, Map<String, String> mapProduct, int nPaid, String sMsisdn, String sStatus,
			String sSource) throws IOException {
		CsvTable records = records();
		records.addRow("R" + (1001 + records.getRows().size()), sAccount, mapProduct.get("product_id"),
				mapProduct.get("product"), String.valueOf(nPaid), sMsisdn, ServerData.now(), sStatus, sSource);
		save("exchange_records");
	}

	private CsvTable ecards() throws IOException {
		return table("ecards", "ecard_no", "user_account", "product_id", "status", "time", "used_time");
	}

	/**
	 * The account's prize record still to claim, or null with the error set.
	 */
	private Map<String, String> waitingRecord(Map<String, String> mapAccount, String sRecordId, InfobusReply reply)
			throws IOException {
		Map<String, String> mapRecord = records().find("record_id", sRecordId);
		if (mapRecord == null || !mapRecord.get("user_account").equals(mapAccount.get("user_account"))) {
			reply.error("E324", "没有这个奖品");
			return null;
		}
		if (!mapRecord.get("status").equals("wait")) {
			reply.error("E325", "这个奖品已经领取过了");
			return null;
		}
		return mapRecord;
	}

	// ---- helpers ----

	/**
	 * The asking account, or null with the error set (the campaigns need a login).
	 */
	private Map<String, String> account(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = data.accountByUid(request.getUid());
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
		}
		return mapAccount;
	}

	private Map<String, String> account(InfobusRequest request, UIShowReply reply) throws IOException {
		Map<String, String> mapAccount = data.accountByUid(request.getUid());
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
		}
		return mapAccount;
	}

	private CsvTable table(String sName) throws IOException {
		return data.table(DIR + sName);
	}

	private CsvTable table(String sName, String... sHeaders) throws IOException {
		return data.table(DIR + sName, sHeaders);
	}

	private void save(String sName) throws IOException {
		data.save(DIR + sName);
	}

	private String config(String sKey) throws IOException {
		return table("config").value(sKey);
	}

	private static int countToday(List<Map<String, String>> lsRow) {
		int nCount = 0;
		for (Map<String, String> mapRow : lsRow) {
			nCount += isToday(mapRow.get("time")) ? 1 : 0;
		}
		return nCount;
	}

	private static boolean isToday(String sTime) {
		return sTime != null && sTime.length() >= 10 && sTime.substring(0, 10).equals(ServerData.now().substring(0, 10));
	}

	private static int secondsToTomorrow() {
		Calendar now = Calendar.getInstance();
		return 24 * 3600 - (now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND));
	}

	private static String[] join(String[] sFirst, String... sMore) {
		String[] sAll = new String[sFirst.length + sMore.length];
		System.arraycopy(sFirst, 0, sAll, 0, sFirst.length);
		System.arraycopy(sMore, 0, sAll, sFirst.length, sMore.length);
		return sAll;
	}

	static int toInt(String sValue) {
		try {
			return Integer.parseInt(sValue.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
