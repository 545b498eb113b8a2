package com.norbemex.wisdom.study.campaign.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.campaign.CampaignScreens;
import com.norbemex.wisdom.study.information.HomeTiles;

/** Job 30: shaking the phone wins coins, a few times a day. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

	@Rule
	public StandInServerRule rule = new StandInServerRule();

	private AppDriver driver = new AppDriver();
	private ShadowSensorManager sensors;
	private Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Test
	public void shakesWinCoinsThreeTimesADay() throws Exception {
		// the phone has an accelerometer, which the host feeds
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		driver.startAndLogin("p1001", "123456");
		HomeTiles.tab(driver, 3);
		Activity shake = HomeTiles.tap(driver, "shake_over", "");
		assertTrue(shake instanceof ShakeActivity);
		assertTrue(sensors.hasListener((ShakeActivity) shake, accelerometer));

		// a tilt is no shake
		feed(3f);
		assertEquals(0, rule.server.getData().table("campaign/shake_log").getRows().size());

		feed(20f);
		CampaignScreens.assertDialogShows("恭喜您摇中10个金币！");
		CampaignScreens.assertShows(shake, "当前金币：130");
		CampaignScreens.dialog().dismiss();
		feed(20f);
		CampaignScreens.assertShows(shake, "很遗憾，这次没有摇中。今天还可以摇1次");
		feed(20f);
		CampaignScreens.assertDialogShows("恭喜您摇中5个金币！");
		CampaignScreens.dialog().dismiss();
		feed(-20f);
		CampaignScreens.assertDialogShows("今天的3次机会已经用完了，明天再来吧");
		assertEquals("135", rule.server.getData().table("campaign/coins").find("user_account", "p1001").get("yp"));
	}

	/** The phone moved along x with this acceleration (m/s²). */
	private void feed(float fX) throws Exception {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {fX, 0f, 9.8f}).build());
		driver.runUntilRest(2500, 30000);
	}
}
