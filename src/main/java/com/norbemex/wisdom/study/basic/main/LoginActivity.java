/*
 * Lets a user sign in with an account and password, restoring remembered accounts from shared
 * preferences and saving them again after a successful login. onCreate parses the saved
 * "account,password;" list into accountMap and prefills the fields. The login button starts
 * LoginTask, which posts a device-described request off the UI thread, follows one server
 * redirect, and parses the reply. On success the task registers push tags, writes the user profile
 * and the reordered account list back to preferences, and finishes with RESULT_OK. A popup list
 * built from accountMap lets the user pick or delete a remembered account.
 */
package com.norbemex.wisdom.study.basic.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.ApnInfo;
import com.norbemex.wisdom.study.message.request.LoginRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.LoginResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;
import com.norbemex.wisdom.study.util.NorbemexApnUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class LoginActivity extends Activity implements OnClickListener {
	private ImageButton btnBack;
	private EditText edtMsisdn;
	private EditText edtPsw;
	private Button btnSendVNCode;
	private Button btnNext;
	private TextView txtLoginDesc;
	/**
	 * Hold the credentials for the attempt in progress: onClick sets them from the trimmed fields,
	 * and both doInBackground and onPostExecute read them, so they must not change while a task
	 * runs.
	 */
	private String sMsisdn, sPssword;
	private ProgressDialog pd;

	SharedPreferences setting;
	private LoginTask loginTask;
	PopupWindow popWin;
	/**
	 * Insertion order is the order of the saved string, so the first entry is the most recently
	 * used account; the adapter maps list positions onto this order.
	 */
	LinkedHashMap<String, String> accountMap;
	private Button btnMoreAccount;
	private ListView accountListView;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers with ActivityUtil; the finish override removes it again, so every exit path
		// should go through finish.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), Context.MODE_PRIVATE);
		accountMap = new LinkedHashMap<String, String>();
		// The saved list has the form "alice,pw1;bob,pw2;". Without a trailing ';' it counts as no
		// list, and only the single account saved under USER_LOGIN_ACCOUNT is prefilled, with an
		// empty password.
		String sAccountMsg = setting.getString("USER_LOGIN_MESSAGE", "");
		if (sAccountMsg.endsWith(";")) {
			String[] accountArray = sAccountMsg.split(";");
			// The first entry prefills the form even when it has no comma; its password then
			// becomes "". Splitting with limit 2 keeps any commas inside a password.
			String[] firstAccount = accountArray[0].split(",", 2);
			sMsisdn = firstAccount[0];
			sPssword = firstAccount.length > 1 ? firstAccount[1] : "";
			for (int i = 0; i < accountArray.length; i++) {
				String[] sAccountAndPass = accountArray[i].split(",", 2);
				// Entries without a comma go into the prefill but are left out of the popup list.
				if (sAccountAndPass.length < 2) {
					continue;
				}
				accountMap.put(sAccountAndPass[0], sAccountAndPass[1]);
			}
		} else {
			sMsisdn = setting.getString("USER_LOGIN_ACCOUNT", "");
		}

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		edtMsisdn = (EditText) findViewById(R.id.edtMsisdn);
		edtMsisdn.setText(sMsisdn);
		edtPsw = (EditText) findViewById(R.id.edtPsw);
		edtPsw.setText(sPssword);
		btnSendVNCode = (Button) findViewById(R.id.btnSendVNCode);
		btnSendVNCode.setOnClickListener(this);
		btnNext = (Button) findViewById(R.id.btnLogin);
		btnNext.setOnClickListener(this);
		txtLoginDesc = (TextView) findViewById(R.id.txtLoginDesc);
		// The description text comes from preferences and is rendered as HTML; it is empty when
		// nothing is stored.
		txtLoginDesc.setText(Html.fromHtml(setting.getString("LOGIN_UI_DESC", "")));
		btnMoreAccount = (Button) findViewById(R.id.btnMoreAccount);
		btnMoreAccount.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		case R.id.btnLogin:
			sMsisdn = edtMsisdn.getText().toString().trim();
			sPssword = edtPsw.getText().toString().trim();
			// Both values are already trimmed, so whitespace-only input also counts as empty and
			// shows a toast instead of starting a request.
			if (sMsisdn.trim().equals("") || sPssword.trim().equals("")) {
				Toast.makeText(this, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}

			// A running attempt is cancelled before a new one starts. onPostExecute checks
			// isCancelled, so the old task's result never reaches the UI.
			if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
				loginTask.cancel(true);
			}
			loginTask = new LoginTask();
			loginTask.execute();
			break;

		case R.id.btnMoreAccount:
			// The popup opens only when at least one remembered account has a password.
			if (accountMap.size() > 0) {
				accountListView = (ListView) View.inflate(getBaseContext(), R.layout.pop_listview, null);
				accountListView.setVerticalScrollBarEnabled(false);
				accountListView.setAdapter(new MyListAdapter());
				popWin = new PopupWindow(this);
				// The popup is as wide as the password field and drops down under the account
				// field, so it lines up with the form.
				popWin.setWidth(edtPsw.getWidth());
				popWin.setHeight(LayoutParams.WRAP_CONTENT);
				popWin.setContentView(accountListView);
				popWin.setOutsideTouchable(true);
				popWin.showAsDropDown(edtMsisdn, 0, 0);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here means AsyncTask skips onPostExecute, so a late reply does not toast,
		// write preferences or call finish on a destroyed activity.
		if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
			loginTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart and onPageEnd must use the same page name so the statistics service can pair
		// them into one visit.
		StatService.onPageStart(this, "总体-登录界面");
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "总体-登录界面");
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * Runs one login round trip: onPreExecute on the UI thread, doInBackground on a worker,
	 * onPostExecute back on the UI thread. A null result means no usable reply.
	 */
	private class LoginTask extends AsyncTask<Object, Object, LoginResponse> {
		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				// The dialog can be cancelled, and cancelling it also cancels the task, so backing
				// out of the dialog abandons the login.
				pd = ProgressDialog.show(LoginActivity.this, null, "正在登录...", true, true);

				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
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
			request.setUserAccount(sMsisdn);
			request.setUserPassword(sPssword);
			// IS_NEW_TERMINAL defaults to true and is cleared only after a successful login, so
			// every login until then is flagged as coming from a new terminal.
			if (setting.getBoolean("IS_NEW_TERMINAL", true)) {
				request.setIsNewTerminal(true);
			}

			request.setIMEI(DeviceUtil.getPhoneIMEI(LoginActivity.this));
			request.setIMSI(DeviceUtil.getPhoneIMSI(LoginActivity.this));
			request.setAppVersion(DeviceUtil.getAppVersion(LoginActivity.this));
			request.setClientOS("Android");
			request.setOSVersion(DeviceUtil.getSDKVersion());
			request.setManufacturer(DeviceUtil.getManufacturer());
			request.setPhoneModel(DeviceUtil.getPhoneModel());
			request.setResolution(DeviceUtil.getResolution(LoginActivity.this));
			request.setGeneration(DeviceUtil.getGeneration(LoginActivity.this));
			request.setNetworkType(DeviceUtil.getNetworkType(LoginActivity.this));
			request.setOperatorName(DeviceUtil.getOperatorName(LoginActivity.this));
			request.setPhoneType(DeviceUtil.getPhoneType(LoginActivity.this));
			request.setRoamingStatus(DeviceUtil.getRoamingStatus(LoginActivity.this));
			ApnInfo apnInfo = NorbemexApnUtil.getPreferApn(LoginActivity.this);
			if (apnInfo != null) {
				request.setCurrentApn(apnInfo.getApn());
			}
			if (DeviceUtil.getConnectNetwork(LoginActivity.this).equals("WiFi")) {
				request.setUsingWifi(true);
			} else {
				request.setUsingWifi(false);
			}

			// An empty URL skips the request entirely, and the task returns null, which shows the
			// network error toast.
			String sServiceUrl = NetworkUtil.getServiceUrl(LoginActivity.this, request.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(LoginActivity.this, sServiceUrl, request.toXMLString(LoginActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// If the first reply carries a redirect URL, it is stored for this transaction
				// code so later requests go there directly, and the same request is posted once
				// more to it. Only one redirect is followed.
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(LoginActivity.this, request.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(LoginActivity.this, sServiceUrl, request.toXMLString(LoginActivity.this));
				}

				response = XMLHandlerUtil.getLoginResponse(sResponse);
			}

			return response;
		}

		@Override
		protected void onPostExecute(LoginResponse result) {
			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}

				if (result == null) {
					Toast.makeText(LoginActivity.this, "登录失败：网络连接异常", Toast.LENGTH_SHORT).show();
				} else {
					// A non-empty error code means the server rejected the login; its error string
					// is shown and nothing is saved.
					if (!result.getErrorCode().equals("")) {
						Toast.makeText(LoginActivity.this, "登录失败：" + result.getErrorString(), Toast.LENGTH_SHORT).show();
					} else {
						// Three push tags are built: school id, school id joined with department
						// id, and the account UID with hyphens removed. For example, UID
						// "ab-12-cd" becomes tag "ab12cd".
						Tag[] tagParam = new Tag[]{new Tag(), new Tag(), new Tag()};
						tagParam[0].setName(result.getSchoolId());
						tagParam[1].setName(result.getSchoolId() + result.getDeptId());
						tagParam[2].setName(result.getUserAccountUid().replace("-", ""));

						// The current time in milliseconds, as text, serves as the sequence number
						// for this tag request. A return of 0 is treated as success; 20001 gets
						// its own message about too many tags.
						int i = PushManager.getInstance().setTag(LoginActivity.this, tagParam, System.currentTimeMillis() + "");
						boolean bSetTag;
						switch (i) {
							case 0:
								bSetTag = true;
								break;
							case 20001:
								bSetTag = false;
								Toast.makeText(LoginActivity.this, "登录失败：tag数量过大。", Toast.LENGTH_SHORT).show();
								break;
							default:
								bSetTag = false;
								Toast.makeText(LoginActivity.this, "登录失败：setTag异常。", Toast.LENGTH_SHORT).show();
								break;
						}

						// Credentials and profile are saved only when tagging succeeded; any other
						// code leaves the user on this screen.
						if (bSetTag) {
							if (!result.getNewMacAddress().equals("")) {
								DeviceUtil.setMacAddress(LoginActivity.this, result.getNewMacAddress());
							}

							SharedPreferences.Editor editor = setting.edit();
							editor.putBoolean("IS_NEW_TERMINAL", false);					//新登录终端标志
							StringBuilder sAccountMsg = new StringBuilder();
							LinkedHashMap<String, String> newAccountMap = new LinkedHashMap<String, String>();
							// Building the list this way keeps the current account first and saves
							// its new password. Re-putting a key keeps its original position but
							// replaces its value. With accountMap {bob=old, alice=a} and a login
							// as alice/n, the first put places alice first, putAll copies bob and
							// overwrites alice with a, and the last put restores n. The saved
							// string is "alice,n;bob,old;".
							newAccountMap.put(sMsisdn, sPssword);
							newAccountMap.putAll(accountMap);
							newAccountMap.put(sMsisdn,sPssword);
							for (Iterator<Entry<String, String>> iterator = newAccountMap.entrySet().iterator(); iterator
									.hasNext(); ) {
								Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator
										.next();
								sAccountMsg.append(entry.getKey() + "," + entry.getValue()+";");
							}
							editor.putString("USER_LOGIN_MESSAGE", sAccountMsg.toString());
							editor.putString("USER_LOGIN_ACCOUNT", sMsisdn);				//用户账号
							editor.putString("USER_LOGIN_PASSWORD", sPssword);				//用户密码
							editor.putString("USER_LOGIN_ACCOUNT_UID", result.getUserAccountUid());
							editor.putString("USER_LOGIN_NAME", result.getUserName());
							editor.putString("USER_LOGIN_HEAD_RAW_URL", result.getUserHeadRawUrl());
							editor.putString("USER_LOGIN_HEAD_ICON_URL", result.getUserHeadIconUrl());
							editor.putString("USER_LOGIN_HEAD_ICON_PATH", result.getUserHeadIconUrl());
							editor.putString("USER_LOGIN_SCHOOL_ID", result.getSchoolId());
							editor.putString("USER_LOGIN_SCHOOL_NAME", result.getSchoolName());
							editor.putString("USER_LOGIN_DEPT_ID", result.getDeptId());
							editor.putString("USER_LOGIN_DEPT_NAME", result.getDeptName());
							editor.putBoolean("USER_HAS_LOGIN", true);
							// The school id is copied to the "school_id" key only when it does not
							// start with "sch_9".
							if(!result.getSchoolId().startsWith("sch_9")){
								SharedPreferencesUtil.putString(LoginActivity.this, "school_id", result.getSchoolId());
							}
							SharedPreferencesUtil.putString(LoginActivity.this, "asaf_login_token", result.getAsafToken());
							// All the editor's values are written together in one synchronous
							// commit before the activity finishes.
							editor.commit();

							Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
							setResult(Activity.RESULT_OK);
							finish();
						}
					}

					// Any pop-up message from the server is shown whether the login succeeded,
					// failed or tagging failed.
					if (!result.getPopMsg().equals("")) {
						Toast.makeText(LoginActivity.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Lists the keys of accountMap. Each position is resolved by walking the map in insertion
	 * order, so positions stay valid only while the map is unchanged.
	 */
	class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return accountMap.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// A new row is inflated only when no recycled view is supplied. The holder is kept
				// in the view's tag, so recycled rows skip the findViewById lookups.
				convertView = View.inflate(getApplicationContext(), R.layout.listview_item_login_account, null);
				holder = new ViewHolder();
				holder.imgDeleteAccount = (ImageView) convertView.findViewById(R.id.imgDeleteAccount);
				holder.txtAccount = (TextView) convertView.findViewById(R.id.txtAccount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A LinkedHashMap has no index access, so the entry at this position is found by
			// counting entries during iteration.
			int k = 0;
			for (Iterator<Entry<String, String>> iterator = accountMap.entrySet()
					.iterator(); iterator.hasNext(); ) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator
						.next();
				if (k == position) {
					holder.txtAccount.setText(entry.getKey());
				}
				k++;
			}
			holder.imgDeleteAccount.setOnClickListener(new OnClickListener() {
				// The entry found for this row is kept in a field so the confirm dialog's OK
				// listener can still read it after the loop ends.
				Iterator<Entry<String, String>> iterator;
				Entry<String, String> entry;

				@SuppressLint("CommitPrefEdits")
				@Override
				public void onClick(View v) {
					int k = 0;
					for (iterator = accountMap.entrySet().iterator(); iterator.hasNext(); ) {
						entry = (Map.Entry<String, String>) iterator.next();
						if (k != position) {
							k++;
							continue;
						}
						// The account is removed only after the user confirms in this dialog;
						// cancelling just closes it.
						final DialogUtil.ConfirmDialog delUserDialog = new DialogUtil.ConfirmDialog(LoginActivity.this);
						delUserDialog.setTitle("提示");
						delUserDialog.setMessage("你确定删除账号" + entry.getKey() + "?");
						delUserDialog.show();
						delUserDialog.setOkClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// After removal the remaining accounts are written back in the
								// same "account,password;" form that onCreate parses. The popup is
								// dismissed because its positions no longer match the map.
								accountMap.remove(entry.getKey());
								popWin.dismiss();
								delUserDialog.dismiss();
								SharedPreferences.Editor editor = setting.edit();
								StringBuilder stringBuilder = new StringBuilder();
								for (Iterator<Entry<String, String>> iterator = accountMap.entrySet().iterator(); iterator.hasNext(); ) {
									Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
									stringBuilder.append(entry.getKey() + "," + entry.getValue() + ";");
								}
								editor.putString("USER_LOGIN_MESSAGE", stringBuilder.toString());
								editor.commit();
							}
						});
						delUserDialog.setCancelClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								delUserDialog.dismiss();
							}
						});
						break;
					}
					notifyDataSetChanged();
				}
			});
			// Tapping a row fills both fields with that account and its password, then closes the
			// popup; the user still has to press login.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int k = 0;
					for (Iterator<Entry<String, String>> iterator = accountMap.entrySet().iterator(); iterator
							.hasNext(); ) {
						Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator
								.next();
						if (k == position) {
							edtMsisdn.setText(entry.getKey());
							edtPsw.setText(entry.getValue());
							new LinkedHashMap<String, String>();
						}
						k++;
					}
					popWin.dismiss();
				}
			});
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView imgDeleteAccount;
		TextView txtAccount;
	}
}
