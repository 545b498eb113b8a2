package com.norbemex.wisdom.study.message.csv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The CSV rules the app's readers rest on: header lookup, quoting, GBK. */
public class IBXCsvFileReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsGbkByHeaderWithQuotedFields() throws Exception {
		File file = tmp.newFile("a.csv");
		FileOutputStream out = new FileOutputStream(file);
		out.write(("标题,sub_title,cmd\r\n"
				+ "通知一,\"第一行\n第二行\",ui_show\r\n"
				+ "\"a,\"\"b\"\"\",短\r\n").getBytes("GBK"));
		out.close();

		IBXCsvFileReader reader = new IBXCsvFileReader(file.getPath());
		assertEquals(2, reader.RecordCount());
		assertArrayEquals(new String[] { "标题", "sub_title", "cmd" }, reader.GetHeaders());
		assertEquals("通知一", reader.GetValue(0, "标题"));
		assertEquals("第一行\n第二行", reader.GetValue(0, "sub_title"));
		assertEquals("a,\"b\"", reader.GetValue(1, "标题"));
		// a short row and an absent column both read as ""
		assertEquals("", reader.GetValue(1, "cmd"));
		assertEquals("", reader.GetValue(0, "no_such_column"));
	}
}
