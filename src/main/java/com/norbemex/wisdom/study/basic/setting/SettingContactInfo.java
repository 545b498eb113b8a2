/*
 * Lets the user edit their contact phone number and send it to the server in a background task.
 * The field is prefilled from the stored USER_CONTACT_PHONE value. Tapping change trims the text
 * into sNewPhoneNum, and SetUserInfoTask reads it off the UI thread to build the request. A
 * successful reply writes the number back to preferences, sets RESULT_OK and closes the screen,
 * while a failure leaves it open for another try. The activity adds itself to ActivityUtil on
 * create and removes itself in finish.
 */
package com.norbemex.wisdom.study.basic.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.request.UserInfoSetRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UserInfoSetResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

public class SettingContactInfo extends Activity implements View.OnClickListener {

	private ImageButton btnBack;
	private EditText edtNewPhoneNum;
	private Button btnChange;
	private Button btnCancel;

	private ProgressDialog pd;
	private SetUserInfoTask task;
	/**
	 * Assigned on the UI thread before the task starts and read again by doInBackground and
	 * onPostExecute, so it must keep the submitted value for the whole run of the task.
	 */
	private String sNewPhoneNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_contact_info);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		edtNewPhoneNum  = (EditText) findViewById(R.id.edtNewPhoneNum);
		String sUserPhoneNum = SharedPreferencesUtil.getString(this, "USER_CONTACT_PHONE", "");
		edtNewPhoneNum.setText(sUserPhoneNum);
		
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
			sNewPhoneNum = edtNewPhoneNum.getText().toString().trim();
			if (sNewPhoneNum.equals("")) {
				Toast.makeText(this, "电话号码不能为空！", Toast.LENGTH_SHORT).show();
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
		btnBack.performClick();
	}

	@Override
	protected void onDestroy() {
		// Only a task still running is cancelled, with interruption; AsyncTask then calls
		// onCancelled instead of onPostExecute, so no toast or finish is attempted for a destroyed
		// screen.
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
				// The dialog is cancelable by the user; cancelling it cancels the task and sets pd
				// to null, which is why onPostExecute checks pd before dismissing.
				pd = ProgressDialog.show(SettingContactInfo.this, null, "正在更改联系方式...",
						true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						SetUserInfoTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
			// The time taken here is subtracted in onPostExecute to give the duration sent with
			// the success or failure event.
			startTime =  System.currentTimeMillis();
		}

		@Override
		protected UserInfoSetResponse doInBackground(Object... params) {
			UserInfoSetResponse response = null;
			
			UserInfoSetRequest request = new UserInfoSetRequest();
			request.setUserContactPhone(sNewPhoneNum);
			// If no URL is stored for this transaction code, the network is skipped and null is
			// returned, which onPostExecute reports as a failure.
			String sServiceUrl = NetworkUtil.getServiceUrl(SettingContactInfo.this, request.getTransCode(), "");
			
			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(SettingContactInfo.this, 
						sServiceUrl, request.toXMLString(SettingContactInfo.this));

				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// A non-empty redirect URL in the first reply replaces the stored URL for this
				// transaction code, and the same request is posted once more to it; only one
				// redirect is followed.
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(SettingContactInfo.this, 
								request.getTransCode(), "", sServiceUrl);

					sResponse = NetworkUtil.getPostResponse(SettingContactInfo.this, 
							sServiceUrl, request.toXMLString(SettingContactInfo.this));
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
				
				// Success means a parsed reply whose error code is empty; a null result, from a
				// missing URL or a reply that could not be parsed, falls to the failure branch.
				if (result != null && result.getErrorCode().equals("")) {
					SharedPreferencesUtil.putString(SettingContactInfo.this, "USER_CONTACT_PHONE", sNewPhoneNum);
					Toast.makeText(SettingContactInfo.this, "更改联系方式成功！",
							Toast.LENGTH_SHORT).show();
					StatService.onEventDuration(SettingContactInfo.this, "setting_contact_info_succ", "更改联系方式成功", duration);
					SettingContactInfo.this.setResult(RESULT_OK);
					SettingContactInfo.this.finish();
				} else {
					Toast.makeText(SettingContactInfo.this,
							"更改联系方式失败！", Toast.LENGTH_SHORT).show();
					StatService.onEventDuration(SettingContactInfo.this, "setting_contact_info_succ", "更改联系方式失败", duration);
				}
				
				// The server's pop-up message is shown after the outcome toast, whether the change
				// succeeded or failed.
				if (result != null && !result.getPopMsg().equals("")) {
					Toast.makeText(SettingContactInfo.this, result.getPopMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
