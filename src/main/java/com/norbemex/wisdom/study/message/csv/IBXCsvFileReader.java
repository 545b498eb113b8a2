package com.norbemex.wisdom.study.message.csv;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按表头读取csv文件：第一行为表头，其余各行为数据，按列名取值。
 * 支持双引号包围的字段(字段内可含逗号、换行，两个双引号表示一个双引号)。
 */
public class IBXCsvFileReader {
	// 表头
	private ArrayList<String> headerList = new ArrayList<String>();
	// 列名 -> 列序号(同名列取第一个)
	private HashMap<String, Integer> headerIndexMap = new HashMap<String, Integer>();
	// 数据行
	private ArrayList<ArrayList<String>> recordList = new ArrayList<ArrayList<String>>();

	/**
	 * @param sFilePath : 文件路径，按GBK编码读取
	 */
	public IBXCsvFileReader(String sFilePath) throws IOException {
		this(new InputStreamReader(new FileInputStream(sFilePath), "GBK"));
	}

	/**
	 * 读完后关闭reader
	 */
	public IBXCsvFileReader(InputStreamReader reader) throws IOException {
		try {
			ArrayList<ArrayList<String>> rowList = readRows(reader);
			if (rowList.size() > 0) {
				headerList = rowList.get(0);
				for (int i = 0; i < headerList.size(); i++) {
					if (!headerIndexMap.containsKey(headerList.get(i))) {
						headerIndexMap.put(headerList.get(i), i);
					}
				}
				recordList.addAll(rowList.subList(1, rowList.size()));
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * 拆分全部内容为行和字段；空行跳过
	 */
	private static ArrayList<ArrayList<String>> readRows(Reader in) throws IOException {
		Reader reader = new BufferedReader(in);
		ArrayList<ArrayList<String>> rowList = new ArrayList<ArrayList<String>>();
		ArrayList<String> row = new ArrayList<String>();
		StringBuilder sbField = new StringBuilder();
		boolean bInQuotes = false;
		boolean bRowHasData = false;
		int nChar = reader.read();
		while (nChar != -1) {
			char c = (char) nChar;
			int nNext = reader.read();
			if (bInQuotes) {
				if (c == '"') {
					if (nNext == '"') {
						// 两个双引号表示一个双引号
						sbField.append('"');
						nNext = reader.read();
					} else {
						bInQuotes = false;
					}
				} else {
					sbField.append(c);
				}
			} else if (c == '"') {
				bInQuotes = true;
				bRowHasData = true;
			} else if (c == ',') {
				row.add(sbField.toString());
				sbField.setLength(0);
				bRowHasData = true;
			} else if (c == '\r' || c == '\n') {
				if (c == '\r' && nNext == '\n') {
					nNext = reader.read();
				}
				if (bRowHasData || sbField.length() > 0) {
					row.add(sbField.toString());
					rowList.add(row);
				}
				row = new ArrayList<String>();
				sbField.setLength(0);
				bRowHasData = false;
			} else {
				sbField.append(c);
			}
			nChar = nNext;
		}
		if (bRowHasData || sbField.length() > 0) {
			row.add(sbField.toString());
			rowList.add(row);
		}
		return rowList;
	}

	/**
	 * 数据行数(不含表头)
	 */
	public int RecordCount() {
		return recordList.size();
	}

	/**
	 * @param nRow : 数据行序号，从0开始
	 * @param sHeader : 列名
	 * @return 字段内容；没有该列或该行缺少此字段时返回""
	 */
	public String GetValue(int nRow, String sHeader) {
		Integer nIndex = headerIndexMap.get(sHeader);
		if (nIndex == null) {
			return "";
		}
		ArrayList<String> row = recordList.get(nRow);
		if (nIndex.intValue() >= row.size()) {
			return "";
		}
		return row.get(nIndex.intValue());
	}

	public String[] GetHeaders() {
		return headerList.toArray(new String[headerList.size()]);
	}

	/**
	 * 表头列表
	 */
	public Object GetKeys() {
		return headerList;
	}
}
