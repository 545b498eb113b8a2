package stub.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the school platform server: its data, plain files in one folder (normally
 * stubs/server/data). Tables are the UTF-8 CSV files <name>.csv, read when first used and written
 * back by save(); uploads are kept as uploads/<receipt>.dat with uploads/index.csv.
 */
public class ServerData {

	private final File dirData;
	private final Map<String, CsvTable> mapTable = new HashMap<String, CsvTable>();

	public ServerData(File dirData) {
		this.dirData = dirData;
	}

	public File getDir() {
		return dirData;
	}

	/**
	 * The table in <name>.csv (name may hold a sub folder, e.g. "home/zxdx_home"); null when the
	 * file is absent.
	 */
	public CsvTable table(String sName) throws IOException {
		CsvTable table = mapTable.get(sName);
		if (table == null) {
			File file = new File(dirData, sName + ".csv");
			if (!file.isFile()) {
				return null;
			}
			table = CsvTable.read(file);
			mapTable.put(sName, table);
		}
		return table;
	}

	/**
	 * The table in <name>.csv, created empty with these columns when the file is absent.
	 */
	public CsvTable table(String sName, String... sHeaders) throws IOException {
		CsvTable table = table(sName);
		if (table == null) {
			table = new CsvTable(sHeaders);
			mapTable.put(sName, table);
		}
		return table;
	}

	public void save(String sName) throws IOException {
		CsvTable table = mapTable.get(sName);
		if (table != null) {
			table.write(new File(dirData, sName + ".csv"));
		}
	}

	// ---- accounts, schools, classes (shared by every area) ----

	/**
	 * The parent account row (accounts.csv) with this uid, or null.
	 */
	public Map<String, String> accountByUid(String sUid) throws IOException {
		return table("accounts").find("user_account_uid", sUid);
	}

	public Map<String, String> accountByName(String sAccount) throws IOException {
		return table("accounts").find("user_account", sAccount);
	}

	public String schoolName(String sSchoolId) throws IOException {
		Map<String, String> mapSchool = table("schools").find("school_id", sSchoolId);
		return mapSchool == null ? "" : mapSchool.get("school_name");
	}

	public String deptName(String sDeptId) throws IOException {
		Map<String, String> mapDept = table("depts").find("dept_id", sDeptId);
		return mapDept == null ? "" : mapDept.get("dept_name");
	}

	// ---- uploads ----

	/**
	 * Stores an uploaded body and returns its receipt.
	 */
	public String storeUpload(String sTransCode, byte[] body) throws IOException {
		String sReceipt = "R" + UUID.randomUUID().toString().replace("-", "");
		File file = uploadFile(sReceipt);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body);
		table("uploads/index", "receipt", "trans_code", "size", "time")
				.addRow(sReceipt, sTransCode, String.valueOf(body.length), now());
		save("uploads/index");
		return sReceipt;
	}

	public File uploadFile(String sReceipt) {
		return new File(dirData, "uploads/" + sReceipt + ".dat");
	}

	public boolean hasUpload(String sReceipt) {
		return sReceipt.matches("R[0-9a-f]{32}") && uploadFile(sReceipt).isFile();
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
