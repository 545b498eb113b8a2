package com.norbemex.wisdom.study.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.igexin.sdk.message.GTTransmitMessage;
import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.basic.BasicSteps;
import com.norbemex.wisdom.study.jxt.notice.NoticeList;

/**
 * Job 1, push: the Getui stand-in delivers nothing, so the test calls DemoIntentService's
 * callbacks as the SDK would.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	private final AppDriver driver = new AppDriver();

	@Before
	public void setUp() {
		BasicSteps.newProcess();
	}

	@After
	public void tearDown() {
		DemoIntentService.ClientId = "";
		DemoIntentService.PushData = "";
	}

	@Test
	public void clientIdGoesIntoTheLoginRequest() throws Exception {
		new DemoIntentService().onReceiveClientId(RuntimeEnvironment.getApplication(), "gt0c1d2e3f");
		BasicSteps.startAndLogin(driver, "p1001", "123456");
		assertEquals("gt0c1d2e3f", rule.server.getData().table("push_clients")
				.find("user_account_uid", "7c1e0a52-0001-4b6e-9d3a-000000001001").get("acp_client_id"));
	}

	@Test
	public void payloadOpensItsTargetThroughTheHomePage() throws Exception {
		BasicSteps.startAndLogin(driver, "p1001", "123456");
		GTTransmitMessage message = new GTTransmitMessage();
		message.setPayload("cmd=ui_show|action=jxt_notify_list|action_parameter=".getBytes(Charset.forName("UTF-8")));
		new DemoIntentService().onReceiveMessageData(RuntimeEnvironment.getApplication(), message);
		// the user taps the notification: the app starts and its home page handles the payload
		BasicSteps.newProcess();
		AppDriver tapped = new AppDriver();
		assertTrue(BasicSteps.launch(tapped) instanceof NoticeList);
		assertEquals("", DemoIntentService.PushData);
	}
}
