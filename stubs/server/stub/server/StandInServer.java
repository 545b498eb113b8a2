package stub.server;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the school platform server, on 127.0.0.1 with the JDK's HTTP
 * server. URL layout:
 * <ul>
 * <li>POST {@value #DNS_PATH}: the DNS lookup, answers dns.url = /svc/&lt;trans_code&gt;.aspx</li>
 * <li>POST /svc/&lt;trans_code&gt;.aspx: one endpoint per trans code, the &lt;infobus&gt; request</li>
 * <li>POST /svc/&lt;trans_code&gt;_upload.aspx: a raw (chunked) body, answers receipt.receipt</li>
 * <li>GET /files/csv/&lt;id&gt;.csv: the CSV files ui_show rendered (GBK)</li>
 * <li>GET /files/upload/&lt;receipt&gt;.&lt;ext&gt;: an uploaded file</li>
 * <li>GET /files/&lt;path&gt;: data/files/&lt;path&gt;; a missing img/... is a plain placeholder PNG</li>
 * <li>GET a path an area added (addPage): a page made from the query</li>
 * </ul>
 * The app is pointed at it by config_type=Testing and dns_url = getDnsUrl(). Handlers are
 * registered per trans code and per ui_show action by the areas in newAreas().
 */
public class StandInServer {

	public static final String DNS_PATH = "/ZXDNS/service/dns_service/dns_service.aspx";

	private final ServerData data;
	private final Map<String, TransHandler> mapTrans = new ConcurrentHashMap<String, TransHandler>();
	private final Map<String, UIShowAction> mapUIShow = new ConcurrentHashMap<String, UIShowAction>();
	private final Map<String, PageHandler> mapPage = new ConcurrentHashMap<String, PageHandler>();
	private final Map<String, byte[]> mapRendered = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, byte[]> mapPlaceholder = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> mapSmsCode = new ConcurrentHashMap<String, String>();
	private HttpServer httpServer;
	private ExecutorService executor;

	private StandInServer(File dirData) {
		data = new ServerData(dirData);
	}

	/**
	 * The areas whose codes the server answers; an area issue adds its own here.
	 */
	static List<Area> newAreas() {
		return new ArrayList<Area>(Arrays.<Area>asList(
				new AccountArea(),
				new AlbumArea(),
				new CampaignArea(),
				new HomeArea(),
				new InformationArea(),
				new LearningArea(),
				new JxtArea(),
				new ScoreArea()));
	}

	/**
	 * Starts the server on 127.0.0.1 (port 0 picks a free one) with the data in dirData, which
	 * it also writes (accounts, uploads...): tests should pass a copy of stubs/server/data.
	 */
	public static StandInServer start(int nPort, File dirData) throws IOException {
		StandInServer server = new StandInServer(dirData);
		server.addTransCode(NorbemexEnumUtil.TransCode.UIShow, new TransHandler() {
			public void handle(InfobusRequest request, InfobusReply reply) throws Exception {
				server.uiShow(request, reply);
			}
		});
		for (Area area : newAreas()) {
			area.register(server);
		}
		server.httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), nPort), 0);
		server.httpServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				server.serve(exchange);
			}
		});
		server.executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "stand-in-server");
				thread.setDaemon(true);
				return thread;
			}
		});
		server.httpServer.setExecutor(server.executor);
		server.httpServer.start();
		server.log("started at " + server.getBaseUrl() + ", data " + dirData.getAbsolutePath());
		return server;
	}

	public int getPort() {
		return httpServer.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/**
	 * The address to save as the app's dns_url.
	 */
	public String getDnsUrl() {
		return getBaseUrl() + DNS_PATH;
	}

	public void stop() {
		httpServer.stop(0);
		executor.shutdownNow();
		log("stopped");
	}

	public ServerData getData() {
		return data;
	}

	// ---- registration ----

	public void addTransCode(NorbemexEnumUtil.TransCode transCode, TransHandler handler) {
		addTransCode(transCode.toString(), handler);
	}

	/**
	 * For the codes the app writes as literals (chat_new_piece, emark_tqv_video_play...).
	 */
	public void addTransCode(String sTransCode, TransHandler handler) {
		mapTrans.put(sTransCode, handler);
	}

	public void addUIShowAction(String sAction, UIShowAction action) {
		mapUIShow.put(sAction, action);
	}

	/**
	 * A page the app's web views GET at a fixed path (e.g. /asaf/asaf_service.aspx), made from
	 * the query.
	 */
	public interface PageHandler {
		String page(Map<String, String> mapQuery) throws Exception;
	}

	public void addPage(String sPath, PageHandler handler) {
		mapPage.put(sPath, handler);
	}

	// ---- helpers for the areas ----

	/**
	 * The URL of a file it serves: a path under /files/ ("img/a.png"); a full URL or "" stays.
	 */
	public String fileUrl(String sPath) {
		if (sPath == null || sPath.equals("") || sPath.startsWith("http://") || sPath.startsWith("https://")) {
			return sPath == null ? "" : sPath;
		}
		return getBaseUrl() + "/files/" + sPath;
	}

	/**
	 * Fills {base}, {uid}, {school_id}, {school_name}, {dept_id}, {dept_name} in a data value for
	 * the asking account (empty when nobody is logged in).
	 */
	public String fill(String sText, InfobusRequest request) throws IOException {
		if (sText.indexOf('{') < 0) {
			return sText;
		}
		Map<String, String> mapAccount = data.accountByUid(request.getUid());
		String sSchoolId = mapAccount == null ? "" : mapAccount.get("school_id");
		String sDeptId = mapAccount == null ? "" : mapAccount.get("dept_id");
		return sText.replace("{base}", getBaseUrl())
				.replace("{uid}", mapAccount == null ? "" : mapAccount.get("user_account_uid"))
				.replace("{school_id}", sSchoolId)
				.replace("{school_name}", data.schoolName(sSchoolId))
				.replace("{dept_id}", sDeptId)
				.replace("{dept_name}", data.deptName(sDeptId));
	}

	/**
	 * "Sends" an SMS verification code: it goes to the log, and tests read it here.
	 */
	public void sendSmsCode(String sMsisdn, String sCode) {
		mapSmsCode.put(sMsisdn, sCode);
		log("SMS to " + sMsisdn + ": 验证码 " + sCode);
	}

	public String getSmsCode(String sMsisdn) {
		String sCode = mapSmsCode.get(sMsisdn);
		return sCode == null ? "" : sCode;
	}

	public void log(String sMessage) {
		System.out.println("[stand-in server] " + sMessage);
	}

	// ---- HTTP ----

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String sPath = exchange.getRequestURI().getPath();
			String sMethod = exchange.getRequestMethod();
			if (sMethod.equals("POST") && sPath.equals(DNS_PATH)) {
				byte[] body = readAll(exchange.getRequestBody());
				sendXml(exchange, dnsLookup(body));
			} else if (sMethod.equals("POST") && sPath.startsWith("/svc/") && sPath.endsWith(".aspx")) {
				String sCode = sPath.substring("/svc/".length(), sPath.length() - ".aspx".length());
				byte[] body = readAll(exchange.getRequestBody());
				if (sCode.endsWith("_upload")) {
					sendXml(exchange, upload(sCode.substring(0, sCode.length() - "_upload".length()), body));
				} else {
					sendXml(exchange, transact(sCode, body));
				}
			} else if (sMethod.equals("GET") && mapPage.containsKey(sPath)) {
				String sQuery = exchange.getRequestURI().getQuery();
				String sPage = mapPage.get(sPath).page(InfobusRequest.parseParameter(sQuery == null ? "" : sQuery));
				send(exchange, 200, "text/html; charset=UTF-8", sPage.getBytes(StandardCharsets.UTF_8));
			} else if (sMethod.equals("GET") && sPath.startsWith("/files/")) {
				sendFile(exchange, sPath.substring("/files/".length()));
			} else {
				send(exchange, 404, "text/plain", ("not found: " + sMethod + " " + sPath).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			log("error: " + e);
			e.printStackTrace(System.out);
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private InfobusReply dnsLookup(byte[] body) throws Exception {
		InfobusReply reply = new InfobusReply();
		String sCode = InfobusRequest.parse(body).getTransCode();
		if (sCode.equals("")) {
			reply.error("E001", "缺少交易码");
		} else {
			reply.set("dns.url", getBaseUrl() + "/svc/" + sCode + ".aspx");
		}
		return reply;
	}

	private InfobusReply upload(String sCode, byte[] body) throws IOException {
		InfobusReply reply = new InfobusReply();
		String sReceipt;
		synchronized (this) {
			sReceipt = data.storeUpload(sCode, body);
		}
		log("upload " + sCode + ": " + body.length + " bytes, receipt " + sReceipt);
		reply.set("receipt.receipt", sReceipt);
		return reply;
	}

	private InfobusReply transact(String sCode, byte[] body) {
		InfobusReply reply = new InfobusReply();
		InfobusRequest request;
		try {
			request = InfobusRequest.parse(body);
		} catch (Exception e) {
			log(sCode + ": bad request: " + e);
			return reply.error("E000", "请求报文有误");
		}
		log(sCode + ": " + request);
		TransHandler handler = mapTrans.get(sCode);
		if (handler == null) {
			return reply.error("E001", "不支持的交易码：" + sCode);
		}
		try {
			synchronized (this) {
				handler.handle(request, reply);
			}
		} catch (Exception e) {
			log(sCode + ": " + e);
			e.printStackTrace(System.out);
			reply = new InfobusReply().error("E500", "服务器内部错误");
		}
		if (reply.isError()) {
			log(sCode + " -> " + reply.get("error_code") + " " + reply.get("error_string"));
		}
		return reply;
	}

	/**
	 * ui_show: dispatched on action (cmd can come empty); renders the general, template_attr and
	 * data CSVs and answers their URLs.
	 */
	private void uiShow(InfobusRequest request, InfobusReply reply) throws Exception {
		UIShowAction action = mapUIShow.get(request.getAction());
		if (action == null) {
			reply.error("E002", "不支持的操作：" + request.getAction());
			return;
		}
		CsvTable general = new CsvTable("key", "value");
		CsvTable generalData = data.table("general");
		if (generalData != null) {
			for (Map<String, String> mapRow : generalData.getRows()) {
				general.addRow(mapRow);
			}
		}
		UIShowReply show = new UIShowReply(general);
		action.show(request, show);
		if (!show.getErrorCode().equals("")) {
			reply.error(show.getErrorCode(), show.getErrorString());
			return;
		}
		if (show.getData().isEmpty()) {
			show.addData("key", "value");
		}
		reply.set("general_csv", render(show.getGeneral()));
		reply.set("template_attr_csv", render(show.getAttr()));
		for (int i = 0; i < show.getData().size(); i++) {
			reply.set("template_data_csv" + (i + 1), render(show.getData().get(i)));
		}
		reply.set("pop_message", show.getPopMessage());
	}

	private String render(CsvTable table) {
		String sName = UUID.randomUUID().toString().replace("-", "") + ".csv";
		mapRendered.put(sName, table.toGbk());
		return getBaseUrl() + "/files/csv/" + sName;
	}

	private void sendFile(HttpExchange exchange, String sPath) throws IOException {
		byte[] content = null;
		if (sPath.startsWith("csv/")) {
			content = mapRendered.get(sPath.substring("csv/".length()));
		} else if (sPath.startsWith("upload/")) {
			String sName = sPath.substring("upload/".length());
			int nDot = sName.indexOf('.');
			File file = data.uploadFile(nDot < 0 ? sName : sName.substring(0, nDot));
			if (file.isFile()) {
				content = Files.readAllBytes(file.toPath());
			}
		} else {
			File file = new File(new File(data.getDir(), "files"), sPath);
			if (file.isFile()) {
				content = Files.readAllBytes(file.toPath());
			} else if (sPath.startsWith("img/")) {
				content = mapPlaceholder.get(sPath);
				if (content == null) {
					content = PlaceholderPng.forName(sPath);
					mapPlaceholder.put(sPath, content);
				}
				send(exchange, 200, "image/png", content);
				return;
			}
		}
		if (content == null) {
			send(exchange, 404, "text/plain", ("not found: " + sPath).getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, contentType(sPath), content);
		}
	}

	private static String contentType(String sPath) {
		String sLower = sPath.toLowerCase();
		if (sLower.endsWith(".csv")) {
			return "text/csv; charset=GBK";
		} else if (sLower.endsWith(".png")) {
			return "image/png";
		} else if (sLower.endsWith(".jpg") || sLower.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (sLower.endsWith(".gif")) {
			return "image/gif";
		} else if (sLower.endsWith(".html") || sLower.endsWith(".htm")) {
			return "text/html; charset=UTF-8";
		} else if (sLower.endsWith(".mp4")) {
			return "video/mp4";
		} else if (sLower.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	private void sendXml(HttpExchange exchange, InfobusReply reply) throws IOException {
		send(exchange, 200, "text/xml; charset=UTF-8", reply.toXml().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int nStatus, String sType, byte[] content) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", sType);
		exchange.sendResponseHeaders(nStatus, content.length == 0 ? -1 : content.length);
		OutputStream out = exchange.getResponseBody();
		out.write(content);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int nRead;
		while ((nRead = in.read(buffer)) > 0) {
			out.write(buffer, 0, nRead);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * Standalone: java -cp ... stub.server.StandInServer [port (default 8088)] [data folder
	 * (default stubs/server/data)]. Runs until killed.
	 */
	public static void main(String[] args) throws IOException {
		int nPort = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		File dirData = new File(args.length > 1 ? args[1] : "stubs/server/data");
		StandInServer server = start(nPort, dirData);
		server.log("set the app's dns_url to " + server.getDnsUrl());
	}
}
