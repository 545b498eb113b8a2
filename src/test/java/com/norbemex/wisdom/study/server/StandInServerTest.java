package com.norbemex.wisdom.study.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.message.info.MainUIDataCsvInfo;
import com.norbemex.wisdom.study.message.request.LoginRequest;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.LoginResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

/** The stand-in server through the app's own request, network and parser classes. */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	private LoginResponse login(String sAccount, String sPassword) {
		LoginRequest request = new LoginRequest();
		request.setUserAccount(sAccount);
		request.setUserPassword(sPassword);
		return XMLHandlerUtil.getLoginResponse(NetworkUtil.getServicePostResponse(RuntimeEnvironment.getApplication(), request));
	}

	@Test
	public void loginChecksThePassword() {
		LoginResponse response = login("p1001", "123456");
		assertEquals("", response.getErrorCode());
		assertFalse(response.getUserAccountUid().equals(""));

		response = login("p1001", "wrong");
		assertFalse(response.getErrorCode().equals(""));
		assertFalse(response.getErrorString().equals(""));
	}

	@Test
	public void homePageLayoutIsReadIntoItsRows() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UIShowRequest request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("show_home_page");
		request.setParameter("layout_id=zxdx_subhome");
		UIShowResponse response = XMLHandlerUtil.getUIShowResponse(NetworkUtil.getServicePostResponse(context, request));
		assertEquals("", response.getErrorCode());

		File dir = context.getCacheDir();
		assertTrue(NetworkUtil.downloadFile(context, response.getTemplateDataCsvList().get(0), dir.getPath() + "/", "home.csv"));
		ArrayList<MainUIDataCsvInfo> rows = NorbemexFileUtil.readMainUIDataCsv(dir.getPath() + "/home.csv");
		assertFalse(rows.isEmpty());
		boolean bHasTile = false;
		for (MainUIDataCsvInfo row : rows) {
			bHasTile |= row.getAction().equals("jxt_notify_list");
		}
		assertTrue(bHasTile);
	}

	@Test
	public void uploadIsAnsweredByAReceipt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File file = new File(context.getCacheDir(), "head.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		String sUrl = NetworkUtil.getServiceUrl(context, NorbemexEnumUtil.TransCode.UserInfoSet.toString(), "");
		String sUploadUrl = sUrl.substring(0, sUrl.lastIndexOf('.')) + "_upload" + sUrl.substring(sUrl.lastIndexOf('.'));
		String sReceipt = XMLHandlerUtil.getUploadResultResponse(NetworkUtil.uploadFile(context, sUploadUrl, file)).getUploadReceipt();
		assertFalse(sReceipt.equals(""));
	}
}
