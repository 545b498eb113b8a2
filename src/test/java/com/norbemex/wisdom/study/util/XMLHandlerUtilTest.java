package com.norbemex.wisdom.study.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.norbemex.wisdom.study.message.info.BBSSubjectReplyInfo;
import com.norbemex.wisdom.study.message.response.AppStartupResponse;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.ExchangeSubmitResponse;
import com.norbemex.wisdom.study.message.response.LoginResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.message.response.UploadResultResponse;

/** Each kind of server reply, parsed as the screens parse it. */
@RunWith(RobolectricTestRunner.class)
public class XMLHandlerUtilTest {

	private static String reply(String sBody) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><infobus>" + sBody + "</infobus>";
	}

	@Test
	public void errorReplyAndCommonFields() {
		BaseResponse response = XMLHandlerUtil.getBaseResponse(reply(
				"<error_code>E01</error_code><error_string>密码错误</error_string><pop_message>提示</pop_message>"));
		assertEquals("E01", response.getErrorCode());
		assertEquals("密码错误", response.getErrorString());
		assertEquals("提示", response.getPopMsg());

		LoginResponse login = XMLHandlerUtil.getLoginResponse(reply(
				"<error_code></error_code><user_account_uid>U-1</user_account_uid><school_id>S1</school_id>"));
		assertEquals("", login.getErrorCode());
		assertEquals("U-1", login.getUserAccountUid());
		assertEquals("S1", login.getSchoolId());
	}

	@Test
	public void uiShowUploadUpgradeAndYpReplies() {
		UIShowResponse show = XMLHandlerUtil.getUIShowResponse(reply(
				"<general_csv>http://h/g.csv</general_csv><template_attr_csv>http://h/a.csv</template_attr_csv>"
				+ "<template_data_csv>http://h/d1.csv</template_data_csv><template_data_csv_2>http://h/d2.csv</template_data_csv_2>"));
		assertEquals("http://h/g.csv", show.getGeneralCsv());
		assertEquals("http://h/a.csv", show.getTemplateAttrCsv());
		assertEquals(2, show.getTemplateDataCsvList().size());
		// an escaped URL stays one entry
		show = XMLHandlerUtil.getUIShowResponse(reply("<template_data_csv1>http://h/d.csv?a=1&amp;b=2</template_data_csv1>"));
		assertEquals(Arrays.asList("http://h/d.csv?a=1&b=2"), show.getTemplateDataCsvList());

		UploadResultResponse upload = XMLHandlerUtil.getUploadResultResponse(reply("<receipt.receipt>R9</receipt.receipt>"));
		assertEquals("R9", upload.getUploadReceipt());

		AppStartupResponse startup = XMLHandlerUtil.getUpgradeResponse(reply(
				"<upgrade_style>force</upgrade_style><app_version>2.0</app_version><app_url>http://h/a.apk</app_url>"));
		assertEquals(NorbemexEnumUtil.UpgradeStyle.Force, startup.getUpgradeStyle());
		assertTrue(startup.getUpgradeStyle().toString().equals("force"));
		assertEquals("2.0", startup.getAppVersion());
		assertEquals(NorbemexEnumUtil.UpgradeStyle.None,
				XMLHandlerUtil.getUpgradeResponse(reply("<app_version>1.0</app_version>")).getUpgradeStyle());

		ExchangeSubmitResponse exchange = XMLHandlerUtil.getExchangeSubmitResponse(reply(
				"<yp_current>120</yp_current><yp_increase>-30</yp_increase>"));
		assertEquals(120, exchange.getCurrentYP());
		BBSSubjectReplyInfo bbs = XMLHandlerUtil.getBBSSubjectReplyInfo(reply("<yp_current>5</yp_current><yp_increase>2</yp_increase>"));
		assertEquals(2, bbs.getIncreaseYP());
	}

	@Test
	public void brokenOrEmptyReplyGivesNull() {
		assertNull(XMLHandlerUtil.getBaseResponse(""));
		assertNull(XMLHandlerUtil.getUIShowResponse("<infobus><general_csv>"));
	}
}
