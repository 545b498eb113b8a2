package com.norbemex.wisdom.study.campaign.rolling;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.account.ExchangeHistory;
import com.norbemex.wisdom.study.campaign.article.NorbemexFileDownloaderNew;
import com.norbemex.wisdom.study.message.request.BaseRequest;
import com.norbemex.wisdom.study.message.request.RollingEnterRequest;
import com.norbemex.wisdom.study.message.request.RollingStartRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.RollingEnterResponse;
import com.norbemex.wisdom.study.message.response.RollingStartResponse;
import com.norbemex.wisdom.study.tool.common.CommonWebViewActivity;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.NorbemexFileDownloader;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

/**
 * 幸运转盘：进入时发送RollingEnter取得转盘图片、金币、剩余免费次数；
 * 点击开始发送RollingStart，转盘转动后停在应答的stop_angle，再显示中奖结果。
 */
public class RotaryTable extends Activity implements View.OnClickListener, NorbemexFileDownloader.OnDownloadCompleteListener {

	// 转动整圈数和时长
	private static final int ROTATE_ROUNDS = 6;
	private static final long ROTATE_DURATION = 4000;

	private ImageButton btnBack;
	private Button btnRollRule;
	private Button btnRotate;
	private Button btnEnterHistory;
	private RelativeLayout rotaryBgView;
	private ImageView rotaryTable;
	private TextView rotaryShowText;
	private TextView rotaryTableText;
	private TextView txtNotReceive;

	private SharedPreferences setting;
	private NorbemexFileDownloaderNew downloader;
	private RollingEnterTask enterTask;
	private RollingStartTask startTask;
	private RollingEnterResponse enterResponse;
	private RollingStartResponse startResponse;

	// 转盘当前停止的角度
	private float fCurrentAngle = 0f;
	private boolean bRotating = false;

	private DialogUtil.RotaryTableDialog rotaryDialog;
	private DialogUtil.TipDialog tipDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rotary_table);
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), MODE_PRIVATE);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRollRule = (Button) findViewById(R.id.btn_roll_rule);
		btnRollRule.setOnClickListener(this);
		btnRollRule.setVisibility(View.GONE);
		btnRotate = (Button) findViewById(R.id.btnRotate);
		btnRotate.setOnClickListener(this);
		btnRotate.setEnabled(false);
		btnEnterHistory = (Button) findViewById(R.id.btn_enter_history);
		btnEnterHistory.setOnClickListener(this);
		rotaryBgView = (RelativeLayout) findViewById(R.id.rotaryBgView);
		rotaryTable = (ImageView) findViewById(R.id.rotaryTable);
		rotaryShowText = (TextView) findViewById(R.id.rotaryShowText);
		rotaryShowText.setSelected(true);
		rotaryTableText = (TextView) findViewById(R.id.rotaryTableText);
		txtNotReceive = (TextView) findViewById(R.id.txtNotReceive);
		txtNotReceive.setOnClickListener(this);

		downloader = new NorbemexFileDownloaderNew(this);
		downloader.setOnDownloadCompleteListener(this);

		rotaryDialog = new DialogUtil.RotaryTableDialog(this);
		rotaryDialog.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotaryDialog.dismiss();
			}
		});
		tipDialog = new DialogUtil.TipDialog(this);
		tipDialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});

		enterTask = new RollingEnterTask();
		enterTask.execute();
	}

	/**
	 * 金币、剩余免费次数、每次消耗的金币
	 */
	private void showAccountText(int nCurrentYP, int nTimeLeft) {
		String sText = "当前金币：<font color=red>" + nCurrentYP + "</font>";
		if (nTimeLeft > 0) {
			sText += "　免费次数：<font color=red>" + nTimeLeft + "</font>";
		} else if (enterResponse != null) {
			sText += "　每次消耗<font color=red>" + enterResponse.getConsumeYP() + "</font>金币";
		}
		rotaryTableText.setText(Html.fromHtml(sText));
	}

	private void showImage(String sUrl, Drawable drawable) {
		if (enterResponse == null || drawable == null) {
			return;
		}
		if (sUrl.equals(enterResponse.getRotaryTableUrl())) {
			rotaryTable.setImageDrawable(drawable);
		}
		if (sUrl.equals(enterResponse.getBackgroundUrl())) {
			rotaryBgView.setBackgroundDrawable(drawable);
		}
	}

	private void loadImage(String sUrl) {
		if (!sUrl.equals("")) {
			showImage(sUrl, downloader.getDrawable(sUrl));
		}
	}

	@Override
	public void onDownloadComplete(String url, String localPath) {
		showImage(url, downloader.getDrawableByPath(url, localPath));
	}

	/**
	 * 转到应答的角度：从当前角度顺时针转若干整圈后停在stop_angle
	 */
	private void startRotate(int nStopAngle) {
		bRotating = true;
		float fToAngle = 360f * ROTATE_ROUNDS + (nStopAngle % 360);
		RotateAnimation raTable = new RotateAnimation(fCurrentAngle, fToAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		raTable.setDuration(ROTATE_DURATION);
		raTable.setInterpolator(new DecelerateInterpolator());
		raTable.setFillAfter(true);
		raTable.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bRotating = false;
				btnRotate.setEnabled(true);
				if (!isFinishing()) {
					showRollingResult();
				}
			}
		});
		fCurrentAngle = nStopAngle % 360;
		rotaryTable.startAnimation(raTable);
	}

	/**
	 * 转盘停止后显示结果
	 */
	private void showRollingResult() {
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("USER_LOGIN_YP", String.valueOf(startResponse.getCurrentYP()));
		editor.commit();
		showAccountText(startResponse.getCurrentYP(), startResponse.getTimeLeft());
		if (startResponse.getNewWaitProdList()) {
			txtNotReceive.setVisibility(View.VISIBLE);
		}

		if (startResponse.getShowDialog()) {
			showResponseDialog(startResponse);
			return;
		}
		String sMessage = startResponse.getBonusTitleText();
		if (!startResponse.getHintMessageText().equals("")) {
			sMessage += (sMessage.equals("") ? "" : "<br>") + startResponse.getHintMessageText();
		}
		if (!sMessage.equals("")) {
			rotaryDialog.setMessage(sMessage);
			rotaryDialog.show();
		}
	}

	/**
	 * 显示服务器下发的对话框（md_*）
	 */
	private void showResponseDialog(BaseResponse response) {
		DialogUtil.CommonDialog dialog = new DialogUtil.CommonDialog(this);
		dialog.show();
		if (response.getButton2Text().equals("")) {
			dialog.setCommonDialog(response.getDialogTitle(), response.getDialogMessage(), response.getButton1Text(),
					response.getButton1Action(), response.getButton1Parameter());
		} else {
			dialog.setCommonDialog(response.getDialogTitle(), response.getDialogMessage(), response.getButton1Text(),
					response.getButton1Action(), response.getButton1Parameter(), response.getButton2Text(),
					response.getButton2Action(), response.getButton2Parameter());
		}
	}

	/**
	 * 发送请求并返回应答报文；服务器要求转发时保存新地址并重发一次
	 */
	private String getServiceResponse(BaseRequest request) {
		String sResponse = "";
		String sServiceUrl = NetworkUtil.getServiceUrl(this, request.getTransCode(), "");
		if (!sServiceUrl.equals("")) {
			sResponse = NetworkUtil.getPostResponse(this, sServiceUrl, request.toXMLString(this));
			BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
			if (baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
				sServiceUrl = baseResponse.getRedirectUrl();
				NetworkUtil.setServiceUrl(this, request.getTransCode(), "", sServiceUrl);
				sResponse = NetworkUtil.getPostResponse(this, sServiceUrl, request.toXMLString(this));
			}
		}
		return sResponse;
	}

	private void showTip(String sMessage) {
		tipDialog.setTitle("温馨提示");
		tipDialog.setMessage(sMessage);
		tipDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRotate:
			if (bRotating || (startTask != null && startTask.getStatus() == AsyncTask.Status.RUNNING)) {
				return;
			}
			btnRotate.setEnabled(false);
			startTask = new RollingStartTask();
			startTask.execute();
			break;
		case R.id.btn_roll_rule:
			Intent rule = new Intent(this, CommonWebViewActivity.class);
			rule.putExtra("title", getString(R.string.rotary_table_btn_rule));
			rule.putExtra("weburl", enterResponse.getRollRuleUrl());
			startActivity(rule);
			break;
		case R.id.txtNotReceive:
		case R.id.btn_enter_history:
			txtNotReceive.setVisibility(View.GONE);
			startActivity(new Intent(this, ExchangeHistory.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "幸运转盘");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "幸运转盘");
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (enterTask != null && enterTask.getStatus() == AsyncTask.Status.RUNNING) {
			enterTask.cancel(true);
		}
		if (startTask != null && startTask.getStatus() == AsyncTask.Status.RUNNING) {
			startTask.cancel(true);
		}
		rotaryTable.clearAnimation();
		if (rotaryDialog.isShowing()) {
			rotaryDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * 进入转盘
	 */
	private class RollingEnterTask extends AsyncTask<Object, Object, RollingEnterResponse> {

		@Override
		protected RollingEnterResponse doInBackground(Object... params) {
			return XMLHandlerUtil.getRollingEnterResponse(getServiceResponse(new RollingEnterRequest()));
		}

		@Override
		protected void onPostExecute(RollingEnterResponse result) {
			if (isCancelled()) {
				return;
			}
			if (result == null) {
				showTip("加载失败：" + NetworkUtil.CONNECT_ERROR_MESSAGE);
				return;
			}
			if (!result.getPopMsg().equals("")) {
				Toast.makeText(RotaryTable.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
			}
			if (!result.getErrorCode().equals("")) {
				if (result.getShowDialog()) {
					showResponseDialog(result);
				} else {
					showTip(result.getErrorString());
				}
				return;
			}

			enterResponse = result;
			btnRotate.setEnabled(true);
			btnRollRule.setVisibility(enterResponse.getRollRuleUrl().equals("") ? View.GONE : View.VISIBLE);
			rotaryShowText.setText(Html.fromHtml(enterResponse.getShowingText()));
			showAccountText(enterResponse.getCurrentYP(), enterResponse.getTimeLeft());
			loadImage(enterResponse.getRotaryTableUrl());
			loadImage(enterResponse.getBackgroundUrl());
			if (enterResponse.getShowDialog()) {
				showResponseDialog(enterResponse);
			}
		}
	}

	/**
	 * 开始转动
	 */
	private class RollingStartTask extends AsyncTask<Object, Object, RollingStartResponse> {

		@Override
		protected RollingStartResponse doInBackground(Object... params) {
			return XMLHandlerUtil.getRollingStartResponse(getServiceResponse(new RollingStartRequest()));
		}

		@Override
		protected void onPostExecute(RollingStartResponse result) {
			if (isCancelled()) {
				return;
			}
			if (result == null) {
				btnRotate.setEnabled(true);
				showTip(NetworkUtil.CONNECT_ERROR_MESSAGE);
				return;
			}
			if (!result.getPopMsg().equals("")) {
				Toast.makeText(RotaryTable.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
			}
			if (!result.getErrorCode().equals("")) {
				btnRotate.setEnabled(true);
				if (result.getShowDialog()) {
					showResponseDialog(result);
				} else {
					showTip(result.getErrorString());
				}
				return;
			}
			startResponse = result;
			startRotate(startResponse.getStopAngle());
		}
	}
}
