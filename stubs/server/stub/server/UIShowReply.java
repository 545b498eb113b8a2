package stub.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the school platform server: what one ui_show action answers.
 * The general CSV starts from data/general.csv (缓存时长 / 时长单位), the template_attr CSV is
 * key,value, and the data CSVs are used by the app by position. The server renders all three
 * kinds, always at least one data file, and puts their URLs into the reply.
 */
public class UIShowReply {

	private final CsvTable general;
	private final CsvTable attr = new CsvTable("key", "value");
	private final List<CsvTable> lsData = new ArrayList<CsvTable>();
	private String sErrorCode = "";
	private String sErrorString = "";
	private String sPopMessage = "";

	UIShowReply(CsvTable general) {
		this.general = general;
	}

	public CsvTable getGeneral() {
		return general;
	}

	/**
	 * Adds a template_attr key,value row.
	 */
	public UIShowReply attr(String sKey, String sValue) {
		attr.addRow(sKey, sValue);
		return this;
	}

	public CsvTable getAttr() {
		return attr;
	}

	/**
	 * Adds the next data file (template_data_csv1, 2, ...) with these columns and returns it.
	 */
	public CsvTable addData(String... sHeaders) {
		CsvTable table = new CsvTable(sHeaders);
		lsData.add(table);
		return table;
	}

	public List<CsvTable> getData() {
		return lsData;
	}

	public void error(String sCode, String sMessage) {
		sErrorCode = sCode;
		sErrorString = sMessage;
	}

	public void popMessage(String sMessage) {
		sPopMessage = sMessage;
	}

	String getErrorCode() {
		return sErrorCode;
	}

	String getErrorString() {
		return sErrorString;
	}

	String getPopMessage() {
		return sPopMessage;
	}
}
