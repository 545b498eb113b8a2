/*
 * Lets the user set a new password and send it to the server through a background task that posts
 * a UserInfoSetRequest and follows one redirect. The trimmed input is kept in sNewPassword before
 * SetUserInfoTask runs. On success, the stored login password is updated when the login type is
 * "1", the running MainActivity is closed through ActivityUtil and a new one is started, and this
 * screen finishes. Failure only shows a toast and leaves the screen open. The activity adds itself
 * to ActivityUtil on create and removes itself in finish.
 */
package com.norbemex.wisdom.study.basic.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.main.MainActivity;
import com.norbemex.wisdom.study.message.request.UserInfoSetRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UserInfoSetResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

public class SettingPassword extends Activity implements View.OnClickListener {

	private ImageButton btnBack;
	private EditText edtNewPassword;
	private Button btnChange;
	private Button btnCancel;

	private ProgressDialog pd;
	private SetUserInfoTask task;
	/**
	 * Written on the UI thread before the task starts, then read in doInBackground for the request
	 * and in onPostExecute when saving it locally.
	 */
	private String sNewPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_password);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		edtNewPassword = (EditText) findViewById(R.id.edtNewPassword);
		btnChange = (Button) findViewById(R.id.btnChange);
		btnChange.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack: {
			//返回
			finish();
			break;
		}
		case R.id.btnChange: {
			//更改
			sNewPassword = edtNewPassword.getText().toString().trim();
			if (sNewPassword.equals("")) {
				Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				task = new SetUserInfoTask();
				task.execute();
			}
			break;
		}
		case R.id.btnCancel: {
			//取消
			finish();
			break;
		}
		}
	}

	@Override
	public void onBackPressed() {
		// Routing the back key through the button sends it to finish, where the activity is
		// removed from ActivityUtil.
		btnBack.performClick();
	}

	@Override
	protected void onDestroy() {
		// Cancelling a running task makes AsyncTask skip onPostExecute, so no MainActivity restart
		// is started from a destroyed screen.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		StatService.onPageStart(this, "设置-更改密码");
	}

	@Override
	protected void onPause() {
		super.onPause();

		StatService.onPageEnd(this, "设置-更改密码");
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);

		super.finish();
	}

	private class SetUserInfoTask extends
			AsyncTask<Object, Object, UserInfoSetResponse> {

		private long startTime = 0;

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				pd = ProgressDialog.show(SettingPassword.this, null, "正在更改密码...",
						true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						// Dismissing the cancelable dialog cancels the task and clears pd, which
						// onPostExecute checks before dismissing.
						SetUserInfoTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
			startTime =  System.currentTimeMillis();
		}

		@Override
		protected UserInfoSetResponse doInBackground(Object... params) {
			UserInfoSetResponse response = null;
			
			UserInfoSetRequest request = new UserInfoSetRequest();
			// Only the password is set on the request here; the transaction code used for the URL
			// lookup comes from the request itself.
			request.setUserPassword(sNewPassword);
			String sServiceUrl = NetworkUtil.getServiceUrl(SettingPassword.this, request.getTransCode(), "");
			
			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(SettingPassword.this, 
						sServiceUrl, request.toXMLString(SettingPassword.this));

				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// A non-empty redirect URL replaces the stored URL for this transaction code, and
				// the same XML is posted again to it, once only.
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(SettingPassword.this, 
								request.getTransCode(), "", sServiceUrl);

					sResponse = NetworkUtil.getPostResponse(SettingPassword.this, 
							sServiceUrl, request.toXMLString(SettingPassword.this));
				}
				
				response = XMLHandlerUtil.getUserInfoSetResponse(sResponse);
			}

			return response;
		}

		@Override
		protected void onPostExecute(UserInfoSetResponse result) {
			if (!isCancelled()) {
				long duration = System.currentTimeMillis() - startTime;
				if (pd != null) {
					pd.dismiss();
				}
				
				// Success requires a parsed reply with an empty error code; a null result from a
				// missing URL or an unreadable reply is treated as failure.
				if (result != null && result.getErrorCode().equals("")) {
					Toast.makeText(SettingPassword.this, "更改密码成功！",
							Toast.LENGTH_SHORT).show();
					StatService.onEventDuration(SettingPassword.this, "setting_password_succ", "更改密码成功", duration);
					// 账号密码登录时保存新密码，每日自动重新登录用它
					if ("1".equals(SharedPreferencesUtil.getString(SettingPassword.this, "USER_LOGIN_TYPE", ""))) {
						SharedPreferencesUtil.putString(SettingPassword.this, "USER_LOGIN_PASSWORD", sNewPassword);
					}
					
					// The running MainActivity is closed through the registry before a new one is
					// started, so the user comes back to a freshly created main screen, not the
					// old one.
					ActivityUtil.getInstance().finishActivity(MainActivity.class);
					Intent intent = new Intent();
					intent.setClass(SettingPassword.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					startActivity(intent);
					SettingPassword.this.finish();
				} else {
					Toast.makeText(SettingPassword.this,
							"更改密码失败！", Toast.LENGTH_SHORT).show();
					StatService.onEventDuration(SettingPassword.this, "setting_password_succ", "更改密码失败", duration);
				}
				
				// The server's pop-up message is shown in both branches, even after finish has
				// been called on success.
				if (result != null && !result.getPopMsg().equals("")) {
					Toast.makeText(SettingPassword.this, result.getPopMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
