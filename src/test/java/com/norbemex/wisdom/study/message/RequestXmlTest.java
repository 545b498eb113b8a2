package com.norbemex.wisdom.study.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;

import android.content.Context;

import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.request.UserInfoSetRequest;
import com.norbemex.wisdom.study.util.ConstantUtil;

/** BaseRequest's <infobus> envelope and its escaping, as the server parses them. */
@RunWith(RobolectricTestRunner.class)
public class RequestXmlTest {

	private static Document parse(String sXml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(sXml.getBytes("UTF-8")));
	}

	private static String text(Document doc, String sTag) {
		return doc.getElementsByTagName(sTag).getLength() == 0 ? null
				: doc.getElementsByTagName(sTag).item(0).getTextContent();
	}

	@Test
	public void envelopeCarriesUserFieldsOnlyAfterLogin() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UIShowRequest request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("show_home_page");
		request.setParameter("layout_id=zxdx_home");

		Document doc = parse(request.toXMLString(context));
		assertEquals("ui_show", text(doc, "trans_code"));
		assertEquals("show_home_page", text(doc, "action"));
		assertEquals("layout_id=zxdx_home", text(doc, "action_parameter"));
		assertEquals(null, text(doc, "yc_user_account_uid"));

		context.getSharedPreferences(ConstantUtil.getSharedPreferencesName(context), 0).edit()
				.putBoolean("USER_HAS_LOGIN", true).putString("USER_LOGIN_ACCOUNT_UID", "U-1")
				.putString("USER_LOGIN_SCHOOL_ID", "S1").commit();
		doc = parse(request.toXMLString(context));
		assertEquals("U-1", text(doc, "yc_user_account_uid"));
		assertEquals("S1", text(doc, "yc_school_id"));
	}

	@Test
	public void userInfoSetWritesOnlyWhatIsSetAndEscapesText() throws Exception {
		UserInfoSetRequest request = new UserInfoSetRequest();
		request.setUserPassword("a<b&c");
		String sXml = request.toXMLString(RuntimeEnvironment.getApplication());
		Document doc = parse(sXml);
		assertEquals("user_info_set", text(doc, "trans_code"));
		// '<' is escaped by the request and '&' once more by BaseRequest: the server unescapes once more
		assertEquals("a&lt;b&c", text(doc, "user_password"));
		assertFalse(sXml.contains("user_contact_phone"));
		assertTrue(sXml.startsWith("<?xml"));
	}
}
