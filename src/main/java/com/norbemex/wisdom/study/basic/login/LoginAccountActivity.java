/*
 * Logs a user in by account and password as one tab of the login screen. onCreate puts the saved
 * credentials from shared preferences back into the two fields, and the login button starts
 * LoginTask. LoginTask builds a LoginRequest with device and network details and posts it as XML
 * on a background thread, following at most one server redirect. On success it registers three
 * push tags, saves the user's profile to preferences, reports RESULT_OK to the parent activity and
 * opens MainActivity if no live one is tracked. Each instance registers with ActivityUtil in
 * onCreate and removes itself in finish.
 */
package com.norbemex.wisdom.study.basic.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.main.MainActivity;
import com.norbemex.wisdom.study.getui.DemoIntentService;
import com.norbemex.wisdom.study.message.info.ApnInfo;
import com.norbemex.wisdom.study.message.request.LoginRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.LoginResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;
import com.norbemex.wisdom.study.util.NorbemexApnUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

public class LoginAccountActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Read in onCreate for the saved credentials and the new-terminal flag, and written only after
	 * a login succeeds.
	 */
	private SharedPreferences setting;
	
	private EditText edtAccount;
	/**
	 * Set from the trimmed field text on each login click; the background task reads these fields,
	 * not the views.
	 */
	private String sAccount;
	
	private EditText edtPassword;
	private String sPassword;
	
	private Button btnLogin;

	/**
	 * Kept so that a running task can be cancelled before a new one starts or when the activity is
	 * destroyed.
	 */
	private LoginTask loginTask;

	/** 加载对话框 */
	private ProgressDialog pd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_account_activity);
		
		// Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), 0);
		
		edtAccount = (EditText)findViewById(R.id.edtAccount);
		sAccount = setting.getString("USER_LOGIN_ACCOUNT", "");
		edtAccount.setText(sAccount);
		
		edtPassword = (EditText)findViewById(R.id.edtPassword);
		sPassword = setting.getString("USER_LOGIN_PASSWORD", "");
		edtPassword.setText(sPassword);
		
		btnLogin = (Button)findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnLogin:
			sAccount = edtAccount.getText().toString().trim();
			sPassword = edtPassword.getText().toString().trim();
			// The values are already trimmed, so input made only of spaces counts as empty and no
			// task starts.
			if (!sAccount.trim().equals("") && !sPassword.trim().equals("")) {
				// Cancelling the old task first leaves at most one live login, and a cancelled
				// task never reaches onPostExecute.
				if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
					loginTask.cancel(true);
				}
				loginTask = new LoginTask();
				loginTask.execute();
			} else {
				Toast.makeText(LoginAccountActivity.this, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Goes through the overridden finish so the activity is also removed from ActivityUtil.
		finish();
	}
    
    @Override
	protected void onDestroy() {
		// Stops a running login so its result is not delivered to an activity that is gone.
		if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
			loginTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
    public void finish() {
    	// Every exit path here (back, successful login, the back-button case) calls finish, so the
    	// ActivityUtil entry does not outlive the activity.
    	ActivityUtil.getInstance().delActivity(this);
    	super.finish();
    }
	
	/**
	 * Returns null when no service URL is known or nothing could be parsed, and onPostExecute
	 * reports that as a network failure.
	 */
	private class LoginTask extends AsyncTask<Object, Object, LoginResponse> {

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				// The final true makes the dialog cancelable by the user, and cancelling it
				// cancels the task through the listener below.
				pd = ProgressDialog.show(LoginAccountActivity.this, null, "正在登录...", true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						// After pd is set to null, onPostExecute's null check skips the dismiss.
						LoginTask.this.cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
		}

		@Override
		protected LoginResponse doInBackground(Object... params) {
			LoginResponse response = null;
			LoginRequest request = new LoginRequest();
			request.setUserAccount(sAccount);
			request.setUserPassword(sPassword);
			// Defaults to true, so a device with no stored flag is sent as a new terminal until a
			// login succeeds and stores false.
			boolean bIsNewTerminal = setting.getBoolean("IS_NEW_TERMINAL", true);
			if (bIsNewTerminal) {
				request.setIsNewTerminal(true);
			}
			request.setPushClicentId(DemoIntentService.ClientId);
			request.setIMEI(DeviceUtil.getPhoneIMEI(LoginAccountActivity.this));
			request.setIMSI(DeviceUtil.getPhoneIMSI(LoginAccountActivity.this));
			request.setAppVersion(DeviceUtil.getAppVersion(LoginAccountActivity.this));
			request.setClientOS("Android");
			request.setOSVersion(DeviceUtil.getSDKVersion());
			request.setManufacturer(DeviceUtil.getManufacturer());
			request.setPhoneModel(DeviceUtil.getPhoneModel());
			request.setResolution(DeviceUtil.getResolution(LoginAccountActivity.this));
			request.setGeneration(DeviceUtil.getGeneration(LoginAccountActivity.this));
			request.setNetworkType(DeviceUtil.getNetworkType(LoginAccountActivity.this));
			request.setOperatorName(DeviceUtil.getOperatorName(LoginAccountActivity.this));
			request.setPhoneType(DeviceUtil.getPhoneType(LoginAccountActivity.this));
			request.setRoamingStatus(DeviceUtil.getRoamingStatus(LoginAccountActivity.this));
	    	// The current APN is sent only when a preferred APN can be read.
	    	ApnInfo apnInfo = NorbemexApnUtil.getPreferApn(LoginAccountActivity.this);
			if (apnInfo != null) {
				request.setCurrentApn(apnInfo.getApn());
			}
			if (DeviceUtil.getConnectNetwork(LoginAccountActivity.this).equals("WiFi")) {
				request.setUsingWifi(true);
			} else {
				request.setUsingWifi(false);
			}
			
			// An empty URL means no request is sent and null is returned.
			String sServiceUrl = NetworkUtil.getServiceUrl(LoginAccountActivity.this, request.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(LoginAccountActivity.this, sServiceUrl, request.toXMLString(LoginAccountActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// A redirect URL is stored for this transaction code so that later calls go
				// straight to it, and the same XML is re-posted once; a second redirect is not
				// followed.
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(LoginAccountActivity.this, request.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(LoginAccountActivity.this, sServiceUrl, request.toXMLString(LoginAccountActivity.this));
				}
				response = XMLHandlerUtil.getLoginResponse(sResponse);
			}
			
			return response;
		}

		@Override
		protected void onPostExecute(LoginResponse result) {
			// A cancelled task shows no toast and changes no state.
			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}
				// Checked in this order: null means a network failure, a non-empty error code
				// means the server rejected the login, and anything else is a success.
				if (result == null) {
					Toast.makeText(LoginAccountActivity.this, "登录失败：网络连接异常", Toast.LENGTH_SHORT).show();
				} else if (!result.getErrorCode().equals("")) {
					Toast.makeText(LoginAccountActivity.this, "登录失败：" + result.getErrorString(), Toast.LENGTH_SHORT).show();
				} else {
					boolean bSetTag = false;
					// Three tags are sent: the school id, the school id joined with the dept id,
					// and the account uid with hyphens removed. For example, school "S1", dept
					// "D2" and uid "ab-cd" give "S1", "S1D2" and "abcd".
					Tag[] tagParam = new Tag[3];
					tagParam[0] = new Tag();
					tagParam[1] = new Tag();
					tagParam[2] = new Tag();
					tagParam[0].setName(result.getSchoolId());
					tagParam[1].setName(result.getSchoolId() + result.getDeptId());
					tagParam[2].setName(result.getUserAccountUid().replace("-", ""));
					// The current time in milliseconds is passed as the string serial number. Only
					// a return of 0 lets the profile be saved, so a failed tag call leaves the
					// user logged out.
					switch (PushManager.getInstance().setTag(LoginAccountActivity.this, tagParam, String.valueOf(System.currentTimeMillis()))) {
					case 0:
						bSetTag = true;
						break;
					case 20001:
						Toast.makeText(LoginAccountActivity.this, "登录失败：tag数量过大。", Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(LoginAccountActivity.this, "登录失败：setTag异常。", Toast.LENGTH_SHORT).show();
						break;
					}
					if (bSetTag) {
						// An empty MAC address in the reply leaves the stored value unchanged.
						if (!result.getNewMacAddress().equals("")) {
							DeviceUtil.setMacAddress(LoginAccountActivity.this, result.getNewMacAddress());
						}
						SharedPreferences.Editor editor = setting.edit();
						editor.putString("USER_LOGIN_TYPE", "1");
						editor.putBoolean("IS_NEW_TERMINAL", false);
						editor.putString("USER_LOGIN_ACCOUNT", sAccount);
						editor.putString("USER_LOGIN_PASSWORD", sPassword);
						editor.putString("USER_LOGIN_ACCOUNT_UID", result.getUserAccountUid());
						editor.putString("USER_LOGIN_NAME", result.getUserName());
						editor.putString("USER_LOGIN_HEAD_RAW_URL", result.getUserHeadRawUrl());
						editor.putString("USER_LOGIN_HEAD_ICON_URL", result.getUserHeadIconUrl());
						editor.putString("USER_LOGIN_SCHOOL_ID", result.getSchoolId());
						editor.putString("USER_LOGIN_SCHOOL_NAME", result.getSchoolName());
						editor.putString("USER_LOGIN_DEPT_ID", result.getDeptId());
						editor.putString("USER_LOGIN_DEPT_NAME", result.getDeptName());
						editor.putBoolean("USER_HAS_LOGIN", true);
						editor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
						// A successful login resets the failure counter and the upgrade-hint
						// counter to 0.
						editor.putInt("USER_LOGIN_FAILE_TIME", 0);
						editor.putInt("UPGRADE_HINT_TIME", 0);
						// Written through SharedPreferencesUtil rather than this editor, so it is
						// not part of the commit below.
						SharedPreferencesUtil.putString(LoginAccountActivity.this, "school_id", result.getSchoolId());
						editor.commit();
						SharedPreferencesUtil.putString(LoginAccountActivity.this, "asaf_login_token", result.getAsafToken());
						Toast.makeText(LoginAccountActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						// 结果交给选项卡宿主LoginTabActivity，才能回到请求登录的MainActivity；已有主界面时不再另开一个
						getParent().setResult(RESULT_OK);
						// A tracked MainActivity that is already finishing counts as absent, so a
						// new one is started.
						if (ActivityUtil.getInstance().getMainActivity() == null || ActivityUtil.getInstance().getMainActivity().isFinishing()) {
					    	Intent intent = new Intent(LoginAccountActivity.this, MainActivity.class);
					    	startActivity(intent);
						}
				    	finish();
					}
					// Shown whenever the server returned no error code, even if setting the tags
					// failed.
					if (!result.getPopMsg().equals("")) {
						Toast.makeText(LoginAccountActivity.this, result.getPopMsg(), Toast.LENGTH_SHORT).show(); 
					}
				}
			}
		}

	}

}
