package stub.server;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the school platform server: one <infobus> request as the app posts it.
 * Every element without child elements is kept by its name, nested ones
 * (terminal, net, image_list/image) too, in document order. Each text is HTML-unescaped once
 * after XML parsing, because the app escapes some fields twice.
 */
public class InfobusRequest {

	private final List<String[]> lsField = new ArrayList<String[]>();

	public static InfobusRequest parse(byte[] body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// errors are thrown, not printed
		builder.setErrorHandler(new DefaultHandler() {
			@Override
			public void error(SAXParseException e) throws SAXException {
				throw e;
			}

			@Override
			public void fatalError(SAXParseException e) throws SAXException {
				throw e;
			}
		});
		Element root = builder.parse(new ByteArrayInputStream(body)).getDocumentElement();
		InfobusRequest request = new InfobusRequest();
		request.collect(root);
		return request;
	}

	private void collect(Element element) {
		NodeList nlChild = element.getChildNodes();
		boolean bHasElement = false;
		for (int i = 0; i < nlChild.getLength(); i++) {
			Node node = nlChild.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				bHasElement = true;
				collect((Element) node);
			}
		}
		if (!bHasElement && element.getParentNode() != null
				&& element.getParentNode().getNodeType() == Node.ELEMENT_NODE) {
			lsField.add(new String[]{element.getTagName(), htmlUnescape(element.getTextContent())});
		}
	}

	/**
	 * The first field of that name, "" if absent.
	 */
	public String get(String sName) {
		for (String[] sField : lsField) {
			if (sField[0].equals(sName)) {
				return sField[1];
			}
		}
		return "";
	}

	/**
	 * Every field of that name, in document order (e.g. upload_receipt of each image).
	 */
	public List<String> getAll(String sName) {
		List<String> lsValue = new ArrayList<String>();
		for (String[] sField : lsField) {
			if (sField[0].equals(sName)) {
				lsValue.add(sField[1]);
			}
		}
		return lsValue;
	}

	public String getTransCode() {
		return get("trans_code");
	}

	/**
	 * The asking account: yc_user_account_uid, sent only while the app is logged in.
	 */
	public String getUid() {
		return get("yc_user_account_uid");
	}

	public String getClientId() {
		return get("from_client_id");
	}

	public String getCommand() {
		return get("cmd");
	}

	public String getAction() {
		return get("action");
	}

	public String getActionParameter() {
		return get("action_parameter");
	}

	/**
	 * One value of action_parameter ("k=v&k=v"), "" if absent.
	 */
	public String getParameter(String sKey) {
		String sValue = parseParameter(getActionParameter()).get(sKey);
		return sValue == null ? "" : sValue;
	}

	public static Map<String, String> parseParameter(String sParameter) {
		Map<String, String> mapValue = new LinkedHashMap<String, String>();
		for (String sPair : sParameter.split("&")) {
			int nEq = sPair.indexOf('=');
			if (nEq > 0) {
				mapValue.put(sPair.substring(0, nEq), sPair.substring(nEq + 1));
			}
		}
		return mapValue;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String[] sField : lsField) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(sField[0]).append('=').append(sField[1]);
		}
		return sb.toString();
	}

	/**
	 * Undoes one level of HTML escaping: &lt; &gt; &amp; &quot; &apos; and numeric references.
	 */
	public static String htmlUnescape(String sText) {
		if (sText.indexOf('&') < 0) {
			return sText;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < sText.length()) {
			char c = sText.charAt(i);
			int nSemi = c == '&' ? sText.indexOf(';', i) : -1;
			if (nSemi > i + 1 && nSemi - i <= 10) {
				String sEntity = sText.substring(i + 1, nSemi);
				String sChar = null;
				if (sEntity.equals("lt")) {
					sChar = "<";
				} else if (sEntity.equals("gt")) {
					sChar = ">";
				} else if (sEntity.equals("amp")) {
					sChar = "&";
				} else if (sEntity.equals("quot")) {
					sChar = "\"";
				} else if (sEntity.equals("apos")) {
					sChar = "'";
				} else if (sEntity.startsWith("#")) {
					try {
						int nCode = sEntity.startsWith("#x") || sEntity.startsWith("#X")
								? Integer.parseInt(sEntity.substring(2), 16)
								: Integer.parseInt(sEntity.substring(1));
						sChar = new String(Character.toChars(nCode));
					} catch (IllegalArgumentException e) {
						sChar = null;
					}
				}
				if (sChar != null) {
					sb.append(sChar);
					i = nSemi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
