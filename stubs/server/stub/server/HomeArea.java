package stub.server;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the school platform server: the server-drawn home pages, ui_show
 * show_home_page with layout_id=zxdx_home | zxdx_subhome | edunews_home |
 * zxdx_online_activities. Each layout is data/home/<layout_id>.csv in the MainUIData columns
 * that the app reads; image is a path under /files/ (img/... is a placeholder unless
 * data/files/img holds the picture), and {base}, {school_id}... are filled for the asking account.
 */
public class HomeArea implements Area {

	private static final String[] MAIN_UI_DATA = {"image", "image_width", "image_height", "area_id", "width_weight",
			"cmd", "action", "action_parameter", "row", "col", "title"};

	private StandInServer server;

	public void register(StandInServer server) {
		this.server = server;
		server.addUIShowAction("show_home_page", new UIShowAction() {
			public void show(InfobusRequest request, UIShowReply reply) throws Exception {
				showHomePage(request, reply);
			}
		});
	}

	void showHomePage(InfobusRequest request, UIShowReply reply) throws IOException {
		String sLayoutId = request.getParameter("layout_id");
		CsvTable layout = server.getData().table("home/" + sLayoutId);
		if (layout == null) {
			reply.error("E404", "没有这个页面：" + sLayoutId);
			return;
		}
		CsvTable page = reply.addData(MAIN_UI_DATA);
		for (Map<String, String> mapRow : layout.getRows()) {
			Map<String, String> mapTile = page.addRow(mapRow);
			for (Map.Entry<String, String> entry : mapTile.entrySet()) {
				entry.setValue(server.fill(entry.getValue(), request));
			}
			mapTile.put("image", server.fileUrl(mapTile.get("image")));
		}
	}
}
