package com.norbemex.wisdom.study.campaign.game;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.NorbemexFileDownloaderNew;
import com.norbemex.wisdom.study.message.request.ShakeOverRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.ShakeOverResponse;
import com.norbemex.wisdom.study.tool.common.CommonWebViewActivity;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.NorbemexFileDownloader;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

/**
 * 摇一摇：摇动手机（加速度传感器）后发送ShakeOver，显示所得金币、掉落的礼品和中奖对话框。
 */
public class ShakeActivity extends Activity implements View.OnClickListener, SensorEventListener,
		NorbemexFileDownloader.OnDownloadCompleteListener {

	// 任一方向的加速度超过此值(m/s²)视为摇动
	private static final float SHAKE_THRESHOLD = 15f;

	private ImageButton btnBack;
	private ImageView imgShakeMachine;
	private ImageView imgShakePhone;
	private ImageView imgShakeLoad;
	private ImageView imgGiftBox;
	private TextView txtYpValue;
	private TextView txtWinPrize;
	private AnimationDrawable adLoading;

	private SharedPreferences setting;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private ToneGenerator toneGenerator;
	private NorbemexFileDownloaderNew downloader;

	private ShakeOverTask shakeTask;
	private boolean bShaking = false;
	private ShakeOverResponse response;

	private DialogUtil.ShakeWinPrizeDialog winPrizeDialog;
	private DialogUtil.TipDialog tipDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_activity);
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), MODE_PRIVATE);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		imgShakeMachine = (ImageView) findViewById(R.id.imgShakeMachine);
		imgShakePhone = (ImageView) findViewById(R.id.imgShakePhone);
		imgShakeLoad = (ImageView) findViewById(R.id.imgShakeLoad);
		imgGiftBox = (ImageView) findViewById(R.id.imgGiftBox);
		txtYpValue = (TextView) findViewById(R.id.txtYpValue);
		txtWinPrize = (TextView) findViewById(R.id.txtWinPrize);
		showCurrentYP(setting.getString("USER_LOGIN_YP", ""));

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		try {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
		} catch (RuntimeException e) {
			// 无法创建时不播放提示音
			toneGenerator = null;
		}

		downloader = new NorbemexFileDownloaderNew(this);
		downloader.setOnDownloadCompleteListener(this);

		winPrizeDialog = new DialogUtil.ShakeWinPrizeDialog(this);
		winPrizeDialog.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				winPrizeDialog.dismiss();
			}
		});
		winPrizeDialog.setShareClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				winPrizeDialog.dismiss();
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, response.getShareContentText());
				startActivity(Intent.createChooser(share, "分享"));
			}
		});
		winPrizeDialog.setImageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (response != null && !response.getBonusContentUrl().equals("")) {
					Intent browser = new Intent(ShakeActivity.this, CommonWebViewActivity.class);
					browser.putExtra("title", response.getBonusTitleText());
					browser.putExtra("weburl", response.getBonusContentUrl());
					startActivity(browser);
				}
			}
		});

		tipDialog = new DialogUtil.TipDialog(this);
		tipDialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
	}

	private void showCurrentYP(String sYP) {
		if (sYP.equals("")) {
			txtYpValue.setVisibility(View.GONE);
		} else {
			txtYpValue.setText(Html.fromHtml("当前金币：<font color=red>" + sYP + "</font>"));
			txtYpValue.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (bShaking || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (Math.abs(x) > SHAKE_THRESHOLD || Math.abs(y) > SHAKE_THRESHOLD || Math.abs(z) > SHAKE_THRESHOLD) {
			startShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 摇动后：提示音、摇动动画，然后请求服务器
	 */
	private void startShake() {
		if (bShaking || winPrizeDialog.isShowing()) {
			return;
		}
		bShaking = true;
		if (toneGenerator != null) {
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
		}

		RotateAnimation raPhone = new RotateAnimation(-20f, 20f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		raPhone.setDuration(150);
		raPhone.setRepeatCount(5);
		raPhone.setRepeatMode(Animation.REVERSE);
		imgShakePhone.startAnimation(raPhone);
		RotateAnimation raMachine = new RotateAnimation(-8f, 8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
		raMachine.setDuration(150);
		raMachine.setRepeatCount(5);
		raMachine.setRepeatMode(Animation.REVERSE);
		imgShakeMachine.startAnimation(raMachine);

		imgGiftBox.setVisibility(View.GONE);
		shakeTask = new ShakeOverTask();
		shakeTask.execute();
	}

	@Override
	public void onDownloadComplete(String url, String localPath) {
		if (response == null) {
			return;
		}
		Drawable drawable = downloader.getDrawableByPath(url, localPath);
		if (drawable == null) {
			return;
		}
		if (url.equals(response.getGiftImageUrl())) {
			imgGiftBox.setImageDrawable(drawable);
			imgGiftBox.setVisibility(View.VISIBLE);
		}
		if (url.equals(response.getBonusImageUrl()) && winPrizeDialog.getNorbemexImageView() != null) {
			winPrizeDialog.getNorbemexImageView().setImageDrawable(drawable);
			winPrizeDialog.getNorbemexImageView().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示中奖对话框；没有分享内容时只显示返回按钮
	 */
	private void showWinPrizeDialog() {
		winPrizeDialog.setMessage(response.getBonusTitleText());
		winPrizeDialog.show();
		boolean bShare = !response.getShareContentText().equals("");
		winPrizeDialog.getLinearLayout().setVisibility(bShare ? View.VISIBLE : View.GONE);
		winPrizeDialog.getButton().setVisibility(bShare ? View.GONE : View.VISIBLE);
		winPrizeDialog.getNorbemexImageView().setVisibility(View.GONE);
		if (!response.getBonusImageUrl().equals("")) {
			Drawable drawable = downloader.getDrawable(response.getBonusImageUrl());
			if (drawable != null) {
				winPrizeDialog.getNorbemexImageView().setImageDrawable(drawable);
				winPrizeDialog.getNorbemexImageView().setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 显示服务器下发的对话框（md_*）
	 */
	private void showResponseDialog(BaseResponse baseResponse) {
		DialogUtil.CommonDialog dialog = new DialogUtil.CommonDialog(this);
		dialog.show();
		if (baseResponse.getButton2Text().equals("")) {
			dialog.setCommonDialog(baseResponse.getDialogTitle(), baseResponse.getDialogMessage(), baseResponse.getButton1Text(),
					baseResponse.getButton1Action(), baseResponse.getButton1Parameter());
		} else {
			dialog.setCommonDialog(baseResponse.getDialogTitle(), baseResponse.getDialogMessage(), baseResponse.getButton1Text(),
					baseResponse.getButton1Action(), baseResponse.getButton1Parameter(), baseResponse.getButton2Text(),
					baseResponse.getButton2Action(), baseResponse.getButton2Parameter());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
		StatService.onPageStart(this, "摇一摇");
	}

	@Override
	protected void onPause() {
		sensorManager.unregisterListener(this);
		StatService.onPageEnd(this, "摇一摇");
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (shakeTask != null && shakeTask.getStatus() == AsyncTask.Status.RUNNING) {
			shakeTask.cancel(true);
		}
		if (winPrizeDialog.isShowing()) {
			winPrizeDialog.dismiss();
		}
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * 摇一摇结果
	 */
	private class ShakeOverTask extends AsyncTask<Object, Object, ShakeOverResponse> {

		@Override
		protected void onPreExecute() {
			imgShakeLoad.setBackgroundDrawable(getResources().getDrawable(R.anim.small_load_anim));
			adLoading = (AnimationDrawable) imgShakeLoad.getBackground();
			imgShakeLoad.setVisibility(View.VISIBLE);
			adLoading.start();
		}

		@Override
		protected ShakeOverResponse doInBackground(Object... params) {
			ShakeOverRequest shakeRequest = new ShakeOverRequest();
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(ShakeActivity.this, shakeRequest.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(ShakeActivity.this, sServiceUrl, shakeRequest.toXMLString(ShakeActivity.this));
				BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseResponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(ShakeActivity.this, shakeRequest.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(ShakeActivity.this, sServiceUrl, shakeRequest.toXMLString(ShakeActivity.this));
				}
			}
			return XMLHandlerUtil.getShakeOverResponse(sResponse);
		}

		@Override
		protected void onPostExecute(ShakeOverResponse result) {
			if (isCancelled()) {
				return;
			}
			if (adLoading != null) {
				adLoading.stop();
				adLoading = null;
			}
			imgShakeLoad.setVisibility(View.GONE);
			bShaking = false;

			if (result == null) {
				Toast.makeText(ShakeActivity.this, NetworkUtil.CONNECT_ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!result.getPopMsg().equals("")) {
				Toast.makeText(ShakeActivity.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
			}
			if (!result.getErrorCode().equals("")) {
				if (result.getShowDialog()) {
					showResponseDialog(result);
				} else {
					tipDialog.setTitle("温馨提示");
					tipDialog.setMessage(result.getErrorString());
					tipDialog.show();
				}
				return;
			}

			response = result;
			SharedPreferences.Editor editor = setting.edit();
			editor.putString("USER_LOGIN_YP", String.valueOf(response.getCurrentYP()));
			editor.commit();
			showCurrentYP(String.valueOf(response.getCurrentYP()));

			if (!response.getHintMessageText().equals("")) {
				txtWinPrize.setText(Html.fromHtml(response.getHintMessageText()));
			}
			if (!response.getGiftImageUrl().equals("")) {
				Drawable drawable = downloader.getDrawable(response.getGiftImageUrl());
				if (drawable != null) {
					imgGiftBox.setImageDrawable(drawable);
					imgGiftBox.setVisibility(View.VISIBLE);
				}
			}
			if (response.getShowDialog()) {
				showResponseDialog(response);
			} else if (!response.getBonusTitleText().equals("")) {
				showWinPrizeDialog();
			}
		}
	}
}
