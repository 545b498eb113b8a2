package stub.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the school platform server: a CSV table with a header line, its columns looked
 * up by name. The data files in stubs/server/data are UTF-8 and may start with '#' comment
 * lines, which are kept when the table is written back. Tables sent to the app are rendered in
 * GBK, like the CSV files the app itself reads and writes.
 */
public class CsvTable {

	public static final Charset GBK = Charset.forName("GBK");

	private final List<String> lsComment = new ArrayList<String>();
	private final List<String> lsHeader = new ArrayList<String>();
	private final List<Map<String, String>> lsRow = new ArrayList<Map<String, String>>();

	public CsvTable(String... sHeaders) {
		lsHeader.addAll(Arrays.asList(sHeaders));
	}

	public List<String> getHeaders() {
		return lsHeader;
	}

	public List<Map<String, String>> getRows() {
		return lsRow;
	}

	/**
	 * Adds a row; values are given in header order, missing ones are empty.
	 */
	public Map<String, String> addRow(String... sValues) {
		Map<String, String> mapRow = new LinkedHashMap<String, String>();
		for (int i = 0; i < lsHeader.size(); i++) {
			mapRow.put(lsHeader.get(i), i < sValues.length && sValues[i] != null ? sValues[i] : "");
		}
		lsRow.add(mapRow);
		return mapRow;
	}

	/**
	 * Adds a row from a map; columns the table lacks are ignored.
	 */
	public Map<String, String> addRow(Map<String, String> mapValues) {
		Map<String, String> mapRow = new LinkedHashMap<String, String>();
		for (String sHeader : lsHeader) {
			String sValue = mapValues.get(sHeader);
			mapRow.put(sHeader, sValue == null ? "" : sValue);
		}
		lsRow.add(mapRow);
		return mapRow;
	}

	/**
	 * The first row whose column equals the value, or null.
	 */
	public Map<String, String> find(String sColumn, String sValue) {
		for (Map<String, String> mapRow : lsRow) {
			if (sValue != null && sValue.equals(mapRow.get(sColumn))) {
				return mapRow;
			}
		}
		return null;
	}

	/**
	 * Every row whose column equals the value.
	 */
	public List<Map<String, String>> findAll(String sColumn, String sValue) {
		List<Map<String, String>> lsFound = new ArrayList<Map<String, String>>();
		for (Map<String, String> mapRow : lsRow) {
			if (sValue != null && sValue.equals(mapRow.get(sColumn))) {
				lsFound.add(mapRow);
			}
		}
		return lsFound;
	}

	/**
	 * The value column of the row whose key column is sKey, for key,value tables; "" if absent.
	 */
	public String value(String sKey) {
		Map<String, String> mapRow = find("key", sKey);
		if (mapRow == null || mapRow.get("value") == null) {
			return "";
		}
		return mapRow.get("value");
	}

	public static CsvTable read(File file) throws IOException {
		return parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	public void write(File file) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), toText(true).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The table as the app downloads it: GBK, header line first, no comment lines.
	 */
	public byte[] toGbk() {
		return toText(false).getBytes(GBK);
	}

	public static CsvTable parse(String sText) {
		CsvTable table = new CsvTable();
		if (sText.startsWith("\uFEFF")) {
			sText = sText.substring(1);
		}
		int nPos = 0;
		// leading comment lines
		while (nPos < sText.length() && sText.charAt(nPos) == '#') {
			int nEnd = sText.indexOf('\n', nPos);
			if (nEnd < 0) {
				nEnd = sText.length();
			}
			table.lsComment.add(sText.substring(nPos, nEnd).replace("\r", ""));
			nPos = nEnd + 1;
		}
		List<List<String>> lsRecord = splitRecords(sText.substring(Math.min(nPos, sText.length())));
		if (lsRecord.isEmpty()) {
			return table;
		}
		table.lsHeader.addAll(lsRecord.get(0));
		for (int i = 1; i < lsRecord.size(); i++) {
			List<String> lsField = lsRecord.get(i);
			if (lsField.size() == 1 && lsField.get(0).equals("")) {
				continue;
			}
			table.addRow(lsField.toArray(new String[0]));
		}
		return table;
	}

	private static List<List<String>> splitRecords(String sText) {
		List<List<String>> lsRecord = new ArrayList<List<String>>();
		List<String> lsField = new ArrayList<String>();
		StringBuilder sbField = new StringBuilder();
		boolean bQuoted = false;
		boolean bAny = false;
		for (int i = 0; i < sText.length(); i++) {
			char c = sText.charAt(i);
			bAny = true;
			if (bQuoted) {
				if (c == '"') {
					if (i + 1 < sText.length() && sText.charAt(i + 1) == '"') {
						sbField.append('"');
						i++;
					} else {
						bQuoted = false;
					}
				} else {
					sbField.append(c);
				}
			} else if (c == '"') {
				bQuoted = true;
			} else if (c == ',') {
				lsField.add(sbField.toString());
				sbField.setLength(0);
			} else if (c == '\n') {
				lsField.add(sbField.toString());
				sbField.setLength(0);
				lsRecord.add(lsField);
				lsField = new ArrayList<String>();
				bAny = false;
			} else if (c != '\r') {
				sbField.append(c);
			}
		}
		if (bAny) {
			lsField.add(sbField.toString());
			lsRecord.add(lsField);
		}
		return lsRecord;
	}

	private String toText(boolean bWithComments) {
		StringBuilder sb = new StringBuilder();
		if (bWithComments) {
			for (String sComment : lsComment) {
				sb.append(sComment).append('\n');
			}
		}
		appendLine(sb, lsHeader);
		for (Map<String, String> mapRow : lsRow) {
			List<String> lsValue = new ArrayList<String>();
			for (String sHeader : lsHeader) {
				String sValue = mapRow.get(sHeader);
				lsValue.add(sValue == null ? "" : sValue);
			}
			appendLine(sb, lsValue);
		}
		return sb.toString();
	}

	private static void appendLine(StringBuilder sb, List<String> lsValue) {
		for (int i = 0; i < lsValue.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			String sValue = lsValue.get(i);
			if (sValue.contains(",") || sValue.contains("\"") || sValue.contains("\n") || sValue.contains("\r")) {
				sb.append('"').append(sValue.replace("\"", "\"\"")).append('"');
			} else {
				sb.append(sValue);
			}
		}
		sb.append('\n');
	}
}
