package stub.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the school platform server: one <infobus> reply, flat children in the order
 * they are set. Success carries no error_code at all. Values should be short
 * single text chunks: some of the app's handlers read each characters() chunk on its own.
 */
public class InfobusReply {

	private final List<String[]> lsField = new ArrayList<String[]>();

	/**
	 * Sets a field; an empty value leaves the field out.
	 */
	public InfobusReply set(String sTag, String sValue) {
		for (String[] sField : lsField) {
			if (sField[0].equals(sTag)) {
				sField[1] = sValue;
				return this;
			}
		}
		lsField.add(new String[]{sTag, sValue});
		return this;
	}

	public InfobusReply error(String sCode, String sMessage) {
		set("error_code", sCode);
		return set("error_string", sMessage);
	}

	public boolean isError() {
		return !get("error_code").equals("");
	}

	public String get(String sTag) {
		for (String[] sField : lsField) {
			if (sField[0].equals(sTag)) {
				return sField[1];
			}
		}
		return "";
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<infobus>");
		for (String[] sField : lsField) {
			if (sField[1] != null && !sField[1].equals("")) {
				sb.append('<').append(sField[0]).append('>').append(escape(sField[1]))
						.append("</").append(sField[0]).append('>');
			}
		}
		sb.append("</infobus>\n");
		return sb.toString();
	}

	static String escape(String sText) {
		return sText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
