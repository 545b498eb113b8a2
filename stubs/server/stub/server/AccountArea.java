package stub.server;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil.TransCode;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the school platform server: start and accounts, and the app's exit.
 * Data: app.csv (latest version), accounts.csv (parent accounts), schools.csv, depts.csv,
 * clients.csv, where it writes which device (from_client_id) verified which phone number,
 * push_clients.csv, where it writes the push client id (acp_client_id) of each account at login,
 * and exits.csv, where it writes each app_exit.
 */
public class AccountArea implements Area {

	private StandInServer server;
	private ServerData data;
	private final SecureRandom random = new SecureRandom();

	public void register(StandInServer server) {
		this.server = server;
		this.data = server.getData();
		server.addTransCode(TransCode.AppStartup, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				appStartup(request, reply);
			}
		});
		server.addTransCode(TransCode.UserLogin, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				userLogin(request, reply);
			}
		});
		server.addTransCode(TransCode.GetVerific, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				getVerific(request, reply);
			}
		});
		server.addTransCode(TransCode.VerificLogin, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				verificLogin(request, reply);
			}
		});
		server.addUIShowAction("vcode_query_user_account_list", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				vcodeQueryUserAccountList(request, reply);
			}
		});
		server.addTransCode(TransCode.UserSwitchOneAccountLogin, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				userSwitchOneAccountLogin(request, reply);
			}
		});
		server.addTransCode(TransCode.UserLogout, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				userLogout(request, reply);
			}
		});
		server.addTransCode(TransCode.UserInfoGet, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				userInfoGet(request, reply);
			}
		});
		server.addTransCode(TransCode.UserInfoSet, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				userInfoSet(request, reply);
			}
		});
		server.addTransCode(TransCode.AppExit, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				appExit(request, reply);
			}
		});
	}

	/**
	 * app_startup: an upgrade only when app.csv names a newer version than the app's and a style
	 * other than none.
	 */
	void appStartup(InfobusRequest request, InfobusReply reply) throws IOException {
		CsvTable app = data.table("app", "key", "value");
		String sClientVersion = request.get("app_version");
		if (sClientVersion.equals("")) {
			sClientVersion = request.get("from_client_version");
		}
		String sLatest = app.value("app_version");
		String sStyle = NorbemexEnumUtil.UpgradeStyle.None.toString();
		for (NorbemexEnumUtil.UpgradeStyle style : NorbemexEnumUtil.UpgradeStyle.values()) {
			if (style.toString().equals(app.value("upgrade_style"))) {
				sStyle = style.toString();
			}
		}
		if (!sStyle.equals(NorbemexEnumUtil.UpgradeStyle.None.toString())
				&& compareVersion(sLatest, sClientVersion) > 0) {
			reply.set("upgrade_style", sStyle);
			reply.set("app_version", sLatest);
			reply.set("app_detail", app.value("app_detail"));
			reply.set("app_url", server.fileUrl(app.value("app_url")));
		} else {
			reply.set("upgrade_style", NorbemexEnumUtil.UpgradeStyle.None.toString());
		}
		reply.set("login_ui_desc", app.value("login_ui_desc"));
	}

	/**
	 * user_login: account and password as in accounts.csv.
	 */
	void userLogin(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = data.accountByName(request.get("user_account"));
		if (mapAccount == null || !mapAccount.get("user_password").equals(request.get("user_password"))) {
			reply.error("E101", "账号或密码错误");
			return;
		}
		putAccount(reply, mapAccount);
		reply.set("asaf_token", "T" + UUID.randomUUID().toString().replace("-", ""));
		// the push client id this account is reached at (the app writes "null" when it has none)
		String sPushClientId = request.get("acp_client_id");
		if (!sPushClientId.equals("") && !sPushClientId.equals("null")) {
			CsvTable push = data.table("push_clients", "user_account_uid", "acp_client_id", "time");
			Map<String, String> mapPush = push.find("user_account_uid", mapAccount.get("user_account_uid"));
			if (mapPush == null) {
				mapPush = push.addRow(mapAccount.get("user_account_uid"));
			}
			mapPush.put("acp_client_id", sPushClientId);
			mapPush.put("time", ServerData.now());
			data.save("push_clients");
		}
		server.log("login " + mapAccount.get("user_account"));
	}

	/**
	 * get_verific: makes a six-digit code for a phone number that some account has; the code
	 * goes to the log.
	 */
	void getVerific(InfobusRequest request, InfobusReply reply) throws IOException {
		String sMsisdn = request.get("msisdn");
		if (sMsisdn.equals("") || sMsisdn.equals("null")) {
			reply.error("E103", "请输入手机号码");
			return;
		}
		if (data.table("accounts").findAll("msisdn", sMsisdn).isEmpty()) {
			reply.error("E104", "该手机号码没有绑定账号");
			return;
		}
		server.sendSmsCode(sMsisdn, String.format("%06d", random.nextInt(1000000)));
	}

	/**
	 * verific_login: checks the code sent to the number; the device may then list and use the
	 * accounts of that number.
	 */
	void verificLogin(InfobusRequest request, InfobusReply reply) throws IOException {
		String sMsisdn = request.get("user_msisdn");
		String sCode = request.get("verification_code");
		if (sCode.equals("") || !sCode.equals(server.getSmsCode(sMsisdn))) {
			reply.error("E105", "验证码错误");
			return;
		}
		CsvTable clients = data.table("clients", "from_client_id", "msisdn", "time");
		Map<String, String> mapClient = null;
		for (Map<String, String> mapRow : clients.findAll("from_client_id", request.getClientId())) {
			if (mapRow.get("msisdn").equals(sMsisdn)) {
				mapClient = mapRow;
			}
		}
		if (mapClient == null) {
			mapClient = clients.addRow(request.getClientId(), sMsisdn, "");
		}
		mapClient.put("time", ServerData.now());
		data.save("clients");
	}

	/**
	 * ui_show vcode_query_user_account_list (msisdn=M): the accounts of a number the device has
	 * verified, or of the asking account's own number.
	 */
	void vcodeQueryUserAccountList(InfobusRequest request, UIShowReply reply) throws IOException {
		String sMsisdn = request.getParameter("msisdn");
		if (!mayUseNumber(request, sMsisdn)) {
			reply.error("E106", "请先验证手机号码");
			return;
		}
		CsvTable list = reply.addData("选择", "用户账号", "用户id", "用户姓名", "手机号码", "学校编号", "学校名称");
		for (Map<String, String> mapAccount : data.table("accounts").findAll("msisdn", sMsisdn)) {
			list.addRow(mapAccount.get("user_account_uid").equals(request.getUid()) ? "Y" : "N",
					mapAccount.get("user_account"),
					mapAccount.get("user_account_uid"),
					mapAccount.get("user_name"),
					mapAccount.get("msisdn"),
					mapAccount.get("school_id"),
					data.schoolName(mapAccount.get("school_id")));
		}
	}

	/**
	 * user_switch_one_account_login: account only, for an account of a verified number (or the
	 * asking account's own number).
	 */
	void userSwitchOneAccountLogin(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = data.accountByName(request.get("user_account"));
		if (mapAccount == null) {
			reply.error("E107", "账号不存在");
			return;
		}
		if (!mapAccount.get("user_account_uid").equals(request.getUid())
				&& !mayUseNumber(request, mapAccount.get("msisdn"))) {
			reply.error("E106", "请先验证手机号码");
			return;
		}
		putAccount(reply, mapAccount);
		server.log("switch login " + mapAccount.get("user_account"));
	}

	void userLogout(InfobusRequest request, InfobusReply reply) {
		server.log("logout " + request.getUid());
	}

	void userInfoGet(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = data.accountByUid(request.getUid());
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
			return;
		}
		putAccount(reply, mapAccount);
		reply.set("user_contact_phone", mapAccount.get("contact_phone"));
	}

	/**
	 * user_info_set: each field given (user_password, user_contact_phone, upload_receipt with
	 * photo_file_name) is stored in accounts.csv.
	 */
	void userInfoSet(InfobusRequest request, InfobusReply reply) throws IOException {
		Map<String, String> mapAccount = data.accountByUid(request.getUid());
		if (mapAccount == null) {
			reply.error("E102", "请先登录");
			return;
		}
		String sReceipt = request.get("upload_receipt");
		if (!sReceipt.equals("") && !data.hasUpload(sReceipt)) {
			reply.error("E108", "上传的文件不存在");
			return;
		}
		if (!request.get("user_password").equals("")) {
			mapAccount.put("user_password", request.get("user_password"));
		}
		if (!request.get("user_contact_phone").equals("")) {
			mapAccount.put("contact_phone", request.get("user_contact_phone"));
		}
		if (!sReceipt.equals("")) {
			String sFileName = request.get("photo_file_name");
			int nDot = sFileName.lastIndexOf('.');
			mapAccount.put("photo", "upload/" + sReceipt + (nDot >= 0 ? sFileName.substring(nDot) : ".jpg"));
		}
		data.save("accounts");
	}

	/**
	 * app_exit: writes which device left and when to exits.csv.
	 */
	void appExit(InfobusRequest request, InfobusReply reply) throws IOException {
		data.table("exits", "from_client_id", "imei", "time").addRow(request.getClientId(), request.get("imei"),
				ServerData.now());
		data.save("exits");
		server.log("app exit " + request.getClientId());
	}

	// ---- helpers ----

	private void putAccount(InfobusReply reply, Map<String, String> mapAccount) throws IOException {
		reply.set("user_name", mapAccount.get("user_name"));
		reply.set("user_account_uid", mapAccount.get("user_account_uid"));
		reply.set("photo_icon_url", server.fileUrl(mapAccount.get("photo")));
		reply.set("photo_raw_url", server.fileUrl(mapAccount.get("photo")));
		reply.set("school_id", mapAccount.get("school_id"));
		reply.set("school_name", data.schoolName(mapAccount.get("school_id")));
		reply.set("dept_id", mapAccount.get("dept_id"));
		reply.set("dept_name", data.deptName(mapAccount.get("dept_id")));
	}

	/**
	 * True if this device verified the number, or the asking account has that number.
	 */
	private boolean mayUseNumber(InfobusRequest request, String sMsisdn) throws IOException {
		if (sMsisdn == null || sMsisdn.equals("")) {
			return false;
		}
		Map<String, String> mapAsking = data.accountByUid(request.getUid());
		if (mapAsking != null && sMsisdn.equals(mapAsking.get("msisdn"))) {
			return true;
		}
		for (Map<String, String> mapRow : data.table("clients", "from_client_id", "msisdn", "time")
				.findAll("from_client_id", request.getClientId())) {
			if (sMsisdn.equals(mapRow.get("msisdn"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares dotted versions ("1.10" > "1.9"); non-numeric parts compare as 0.
	 */
	static int compareVersion(String sLeft, String sRight) {
		String[] sLeftPart = sLeft.split("\\.");
		String[] sRightPart = sRight.split("\\.");
		for (int i = 0; i < Math.max(sLeftPart.length, sRightPart.length); i++) {
			int nLeft = i < sLeftPart.length ? toInt(sLeftPart[i]) : 0;
			int nRight = i < sRightPart.length ? toInt(sRightPart[i]) : 0;
			if (nLeft != nRight) {
				return nLeft < nRight ? -1 : 1;
			}
		}
		return 0;
	}

	private static int toInt(String sPart) {
		try {
			return Integer.parseInt(sPart.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
