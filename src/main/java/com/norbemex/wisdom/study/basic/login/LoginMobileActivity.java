/*
 * Runs a two-step phone sign-in: the user requests an SMS code for a number, then submits the
 * number and the code. On success the server returns the accounts tied to that number as CSV
 * files, which are downloaded, cached and shown in a wheel picker. Picking one runs a second login
 * for that account, binds push tags, saves the session to shared preferences, drops cached
 * per-user screens and returns to the main screen. Each network step is an AsyncTask that posts
 * XML and follows at most one redirect; the tasks share the activity's fields, and each kind is
 * cancelled before a rerun and in onDestroy.
 */
package com.norbemex.wisdom.study.basic.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.main.MainActivity;
import com.norbemex.wisdom.study.campaign.article.Tools;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.info.UserAccountSwitchInfo;
import com.norbemex.wisdom.study.message.request.GetVerificRequest;
import com.norbemex.wisdom.study.message.request.MobileLoginRequest;
import com.norbemex.wisdom.study.message.request.SwitchOneAccountLoginRequest;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.LoginResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.message.response.UserSwitchOneAccountLoginResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.DialogUtil.LoadingDialog;
import com.norbemex.wisdom.study.util.DialogUtil.WheelViewDialog;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.NorbemexCountDownButton;
import com.norbemex.wisdom.study.widget.NorbemexWheelViewHelper;

import java.util.ArrayList;
import java.util.UUID;

/***
 * 手机快速登录
 *
 */
public class LoginMobileActivity extends Activity implements OnClickListener {

	/**
	 * Input fields and buttons bound in onCreate; the countdown button is started when a code is
	 * requested and interrupted when that request fails or the activity is destroyed.
	 */
	private EditText edtMobile;
	private EditText edtVerifaction;
	private Button btnLogin;
	private NorbemexCountDownButton getVerifcButton;
	
	/**
	 * Preferences opened in private mode under the app-wide name from ConstantUtil; they are
	 * written only after a successful account switch.
	 */
	private SharedPreferences setting;
	/**
	 * Progress dialog used only by the code request; its cancel listener sets it to null, so later
	 * readers check for null first.
	 */
	private ProgressDialog pd;
	
	/**
	 * One loading dialog shared by the login, account-list and switch tasks; the login task leaves
	 * it showing on success, so it stays up until the account list has loaded.
	 */
	private DialogUtil.LoadingDialog loadingDialog;
	/**
	 * Created on each login click, before the login task starts, because loadDataInfo and the
	 * picker buttons use it later without creating it.
	 */
	private DialogUtil.WheelViewDialog tcDialog;
	private NorbemexWheelViewHelper wheelHelper;
	
	private GetVerifcationTask getVerifactionTask;			//获取验证码
	private MobileLoginTask mobileVerificLoginTask;			//手机号码登录
	private LoadingUserAccountTask loadingAccountTask;		//多个可登录账号加载
	private SwitchUserAccountTask switchOneAccountTask;		//多个可登录账号的切换
	
	/**
	 * Copied from the inputs on the UI thread in onClick and read by the background tasks, so a
	 * task sees the values from the click that started it or from a later one.
	 */
	private String sMobileNumber;
	private String sVerifNumber;
	
	/**
	 * Parsed from the first template data CSV; the three arrays below are filled from it in
	 * loadDataInfo and share its indexes, so one wheel position selects the same entry in each.
	 */
	private ArrayList<UserAccountSwitchInfo> UAInfoList;
	private String[] userAccount;
	private String[] userAccountUid;
	private String[] userNames;
	
	
	/**
	 * State of one account-list request: the request and parsed response, the cache paths chosen
	 * in downloadCsvFile, and the parsed CSV rows that loadGeneralInfo and loadDataInfo read.
	 */
	private boolean bTCDownloadResult = false;
	private boolean bTCCacheFile;
	/**
	 * Cache lifetime handed to the SQLite cache; it holds the int default 0 until loadGeneralInfo
	 * first sets it, and downloadCsvFile stores whatever value it holds at that moment.
	 */
	private int nTCCacheDuration;
	private String sTCGeneralPath = "";
	private String sTCTemplateAttrPath = "";
	private String sTCTemplateDataPath = "";
	private UIShowRequest tcRequest;
	private String sTCCommand = "";
	private String sTCAction = "";
	private String sTCParameter = "";
	private UIShowResponse tcResponse;
	private ArrayList<GeneralCsvInfo> tcGeneralList;
	private ArrayList<TemplateAttrCsvInfo> tcTemplateAttrList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered with ActivityUtil before anything else; finish and onDestroy remove it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_mobile_activity);
		
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), Context.MODE_PRIVATE);
		
		edtMobile = (EditText) findViewById(R.id.edtMobile);
		edtVerifaction = (EditText) findViewById(R.id.edtVerifaction);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		getVerifcButton = (NorbemexCountDownButton) findViewById(R.id.getVerifrcation);

		btnLogin.setOnClickListener(this);
		getVerifcButton.setOnClickListener(this);

		// Pre-fills the number last saved when a code was requested, or leaves the field empty if
		// none was saved.
		String iphoneNumber = SharedPreferencesUtil.getString(this, "USER_IPHONE_NUMBER", "");
		edtMobile.setText(iphoneNumber);
		// Built once here and reused by every task that shows it.
		loadingDialog = new LoadingDialog(LoginMobileActivity.this);
        loadingDialog.setText("正在请求...");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnLogin:
			// Both values are trimmed, so input made only of spaces counts as empty and no task is
			// started.
			sMobileNumber = edtMobile.getText().toString().trim();
			sVerifNumber = edtVerifaction.getText().toString().trim();
			if (sMobileNumber.equals("") || sVerifNumber.equals("")) {
				Toast.makeText(this, "手机号码或验证码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// A login still running from an earlier click is cancelled, so only the newest
				// task's onPostExecute acts; a cancelled task skips its UI work.
				if (mobileVerificLoginTask != null) {
					if (mobileVerificLoginTask.getStatus() == Status.RUNNING) {
						mobileVerificLoginTask.cancel(true);
					}
				}
				tcDialog = new WheelViewDialog(this);
				mobileVerificLoginTask = new MobileLoginTask();
				mobileVerificLoginTask.execute();
			}
			break;
		case R.id.getVerifrcation:
			sMobileNumber = edtMobile.getText().toString().trim();
			
			if(sMobileNumber.equals("")) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// The countdown starts before the request is sent and is interrupted in
				// onPostExecute if no code was sent.
				getVerifcButton.startCountDown();
				// The number is saved when a code is requested, not on login, so onCreate can
				// refill the field next time.
				SharedPreferencesUtil.putString(this, "USER_IPHONE_NUMBER",sMobileNumber);
				if (getVerifactionTask != null) {
					if (getVerifactionTask.getStatus() == Status.RUNNING){
						getVerifactionTask.cancel(true);
					}
				}
				getVerifactionTask = new GetVerifcationTask();
				getVerifactionTask.execute();
			}
			break;
		default:
			break;
		}
	}
	
	/**获取多个可登录账号**/
	private void showLoginableAccountList() {
		// Called only after the code login succeeds; restarts the account-list load, cancelling
		// one that is still running.
		if (loadingAccountTask != null) {
			if (loadingAccountTask.getStatus() == Status.RUNNING) {
				loadingAccountTask.cancel(true);
			}
		}
		loadingAccountTask = new LoadingUserAccountTask();
		loadingAccountTask.execute();
	}
	
	/**
	 * Asks the server for the ui_show action that lists the accounts of the phone number,
	 * downloads the CSV files the reply points to, then parses them; the result is true only when
	 * every file downloaded.
	 */
	private class LoadingUserAccountTask extends AsyncTask<Object, Object, Boolean>{

		@Override
		protected void onPreExecute() {
			if(!isCancelled()){
				loadingDialog.show();
			}
 		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Reset on each run, so a failed run returns false even if an earlier run succeeded.
			bTCCacheFile = false;
			bTCDownloadResult = false;
			
			sTCCommand = "ui_show";
			sTCAction = "vcode_query_user_account_list";
			sTCParameter = "msisdn=" + sMobileNumber;
			
			tcRequest = new UIShowRequest();
			tcRequest.setCommand(sTCCommand);
			tcRequest.setAction(sTCAction);
			tcRequest.setParameter(sTCParameter);
			
			String sResponse = "";
			// An empty service URL skips the post and leaves sResponse empty for the parser below.
			String sServiceUrl = NetworkUtil.getServiceUrl(LoginMobileActivity.this, tcRequest.getTransCode(), tcRequest.getAction());
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(LoginMobileActivity.this, sServiceUrl,
						tcRequest.toXMLString(LoginMobileActivity.this));
				// If the first reply carries a non-empty redirect URL, that URL is saved for this
				// trans code and action so later requests go there directly, and the request is
				// posted once more; a second redirect is not followed.
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(LoginMobileActivity.this, tcRequest.getTransCode(),
							tcRequest.getAction(), sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(LoginMobileActivity.this, sServiceUrl,
							tcRequest.toXMLString(LoginMobileActivity.this));
				}
			}
			
			// Checked after the network call and again after the downloads, so a task cancelled
			// meanwhile returns false before it reads the files.
			if (isCancelled()) {
				return false;
			}
			tcResponse = XMLHandlerUtil.getUIShowResponse(sResponse);
			
			// Downloads run only when the reply names a general CSV; otherwise the result stays
			// false and the failure toast is shown.
			if ((tcResponse != null) && (!tcResponse.getGeneralCsv().equals(""))) {
				bTCDownloadResult = downloadCsvFile();
			}
			
			if (isCancelled()) {
				return false;
			}
			
			if (bTCDownloadResult) {
				tcGeneralList = NorbemexFileUtil.readGeneraCsv(sTCGeneralPath);

				tcTemplateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTCTemplateAttrPath);
				
				// Only the first of the pipe-joined data paths holds the account list. With no
				// data files the path is empty and split still returns one empty element, so that
				// empty path is what gets read.
				if (sTCTemplateDataPath.split("\\|").length > 0) {
					UAInfoList = NorbemexFileUtil.readUserAccountSwitchInfo(sTCTemplateDataPath.split("\\|")[0]);
				}
			}
			
			return bTCDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread; general info is applied first, so the cache lifetime is set
			// before the picker opens.
			if (!isCancelled()) {
				loadingDialog.dismiss();
				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
				} else {
					Toast.makeText(LoginMobileActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		@Override
		protected void onCancelled() {
		}

	}
	
	/**
	 * All files of one reply share one random UUID, so names from different requests cannot clash,
	 * and data file names carry a 1-based index. With two data files, for example, the names are
	 * template_data_<uuid>1.csv and template_data_<uuid>2.csv, joined into sTCTemplateDataPath as
	 * path1|path2. The request and paths are recorded in SQLite even when a download fails; the
	 * method returns true only if the general, attribute and every data download succeed.
	 */
	private boolean downloadCsvFile() {
		String sUID = UUID.randomUUID().toString();

		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		
		
		
		sTCGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTCTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTCTemplateDataPath = "";
		
		String[] sTemplateDataFileNames = new String[tcResponse.getTemplateDataCsvList().size()];
		for (int i = 0; i < tcResponse.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTCTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if (i < tcResponse.getTemplateDataCsvList().size() - 1) {
				sTCTemplateDataPath += "|";
			}
		}

		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		// Starts true, so an empty data list counts as success; the loop stops at the first failed
		// data download and leaves later files undownloaded.
		boolean bTemplateDataResult = true;

		bGeneralResult = NetworkUtil.downloadFile(this, tcResponse.getGeneralCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this, tcResponse.getTemplateAttrCsv(),
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		for (int i = 0; i < tcResponse.getTemplateDataCsvList().size(); i++) {
			Tools.printLog("下载：" + tcResponse.getTemplateDataCsvList().get(i));
			if (!NetworkUtil.downloadFile(this, tcResponse.getTemplateDataCsvList().get(i),
					ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		// Recorded with nTCCacheDuration as it stands before loadGeneralInfo runs for this reply.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, tcRequest, sTCGeneralPath, sTCTemplateAttrPath,
				sTCTemplateDataPath, DateTimeUtil.getNowTime(), nTCCacheDuration);
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	
	/**
	 * Reads the cache lifetime from the general CSV and, once per load, updates the SQLite entry
	 * for this request with it.
	 */
	private void loadGeneralInfo() {
		// Default of 7*24*60*60*2 = 1209600, kept when the CSV gives no duration.
		nTCCacheDuration = 7 * 24 * 60 * 60 * 2;
		String sCacheDuration = "";
		String sDurationUnit = "";

		// If a key appears more than once, its last value wins.
		for (int i = 0; i < tcGeneralList.size(); i++) {
			GeneralCsvInfo info = tcGeneralList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}

		// Example: 缓存时长=3 with 时长单位=天 gives 3*24*60*60 = 259200, while any other unit keeps the
		// raw 3. Integer.parseInt throws on a non-numeric value. bTCCacheFile is reset at the
		// start of each load, so this update runs once per load.
		if ((!sCacheDuration.equals("")) && (!bTCCacheFile)) {
			nTCCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nTCCacheDuration = nTCCacheDuration * 24 * 60 * 60;
			}
			bTCCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(tcRequest, nTCCacheDuration);
		}
	}
	
	private void loadTemplateAttrInfo() {
		for (int i = 0; i < tcTemplateAttrList.size(); i++) {
		}
	}
	
	/**
	 * Turns the account list into the picker and shows it in tcDialog, or shows a toast when the
	 * list is empty.
	 */
	private void loadDataInfo() {
		/**切换一个登录的账号**/
		if(UAInfoList.size() > 0){
			userAccount = new String[UAInfoList.size()];
			userAccountUid = new String[UAInfoList.size()];
			userNames = new String[UAInfoList.size()];
			int nSelect = 0;
			// Example: accounts A and B with B marked Y give the entries "A nameA" and "B nameB"
			// and nSelect 1, so the wheel opens on B; if several are marked Y the last one wins,
			// and if none is marked the first is chosen.
			for(int i = 0; i < UAInfoList.size(); i++){
				UserAccountSwitchInfo info = UAInfoList.get(i);
				userAccount[i] = info.getUserAccount() + " " + info.getUserName();
				userAccountUid[i] = info.getUserAccount();
				userNames[i] = info.getUserName();
				if(info.getSelected().equals("Y")){
					nSelect = i;
				}
			}
			
			// The picker view is inflated fresh each time and handed to a new wheel helper, which
			// is given the screen height.
			View pickerview = LayoutInflater.from(this).inflate(R.layout.norbemex_wheel_view, null);
			((TextView) pickerview.findViewById(R.id.switch_text)).setText("请选择登录账号");
			wheelHelper = new NorbemexWheelViewHelper(this, pickerview);
			wheelHelper.screenheight = DeviceUtil.getScreenHeight(LoginMobileActivity.this);
			pickerview.findViewById(R.id.btnOk).setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// The wheel's current index picks both the account id and the name from the
					// parallel arrays; a running switch is cancelled first, so only the newest
					// choice completes.
					if (switchOneAccountTask != null) {
						if (switchOneAccountTask.getStatus() == Status.RUNNING) {
							switchOneAccountTask.cancel(true);
						}
					}
					switchOneAccountTask = new SwitchUserAccountTask(userAccountUid[wheelHelper.getSelectItem()], userNames[wheelHelper.getSelectItem()]);
					switchOneAccountTask.execute();
					tcDialog.dismiss();
				}
			});
			// Tapping the background closes the picker without switching.
			pickerview.findViewById(R.id.imgBg).setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					tcDialog.dismiss();
				}
			});
			// The helper is attached and filled before show, so the dialog opens on nSelect.
			tcDialog.setWheelHelper(wheelHelper);
			wheelHelper.initData(userAccount, nSelect);
			wheelHelper.refresh();
			tcDialog.show();
		}else{
			Toast.makeText(LoginMobileActivity.this, "没有获取到相关的账号列表信息", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Closes directly through finish, which also unregisters the screen from ActivityUtil.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Posts the phone number and SMS code as a login; a null result means no service URL was
	 * configured or the reply could not be parsed.
	 */
	private class MobileLoginTask extends AsyncTask<Object, Object, LoginResponse> {

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				loadingDialog.show();
			}
		}

		@Override
		protected LoginResponse doInBackground(Object... params) {
			LoginResponse response = null;
			MobileLoginRequest request = new MobileLoginRequest();
			// "Y" marks this device as a new terminal in the request.
			request.setIs_new_terminal("Y");
			request.setMsisdn(sMobileNumber);
			request.setVerification_code(sVerifNumber);
			String sServiceUrl = NetworkUtil.getServiceUrl(LoginMobileActivity.this, request.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(LoginMobileActivity.this, sServiceUrl,
						request.toXMLString(LoginMobileActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(LoginMobileActivity.this, request.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(LoginMobileActivity.this, sServiceUrl,
							request.toXMLString(LoginMobileActivity.this));
				}
				response = XMLHandlerUtil.getLoginResponse(sResponse);
			}
			return response;

		}

		@Override
		protected void onPostExecute(LoginResponse result) {
			if (!isCancelled()) {
				if (result == null) {
					if(loadingDialog != null){
						loadingDialog.dismiss();
					}
					Toast.makeText(LoginMobileActivity.this, "登录失败：网络连接异常", Toast.LENGTH_SHORT).show();
				} else {
					// An empty error code means the code was accepted; the loading dialog is left
					// up because the account-list task reuses it and dismisses it when done.
					if (!(result.getErrorCode().equals(""))){
						if(loadingDialog != null){
							loadingDialog.dismiss();
						}
						Toast.makeText(LoginMobileActivity.this, "登录失败：" + result.getErrorString(), Toast.LENGTH_SHORT).show();
					} else {
						showLoginableAccountList();
					}
				}
			}
		}

	}
	
	/**
	 * Asks the server to send an SMS code to the number entered.
	 */
	private class GetVerifcationTask extends AsyncTask<Object, Object, BaseResponse> {

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				// The dialog is indeterminate and cancelable, and cancelling it cancels the task.
				pd = ProgressDialog.show(LoginMobileActivity.this, null, "正在提交请求..", true, true);
				pd.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						GetVerifcationTask.this.cancel(true);
						pd.dismiss();
						// Cleared so later checks see that no dialog is showing.
						pd = null;
					}
				});
			}
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			// Starts as a new object rather than null, so when no service URL is configured that
			// object is returned and the null branch in onPostExecute is reached only if parsing
			// returns null.
			BaseResponse response = new BaseResponse();
			GetVerificRequest request = new GetVerificRequest();
			request.setMsisdn(sMobileNumber);
			
			String sServiceUrl = NetworkUtil.getServiceUrl(LoginMobileActivity.this, request.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(LoginMobileActivity.this, sServiceUrl,
						request.toXMLString(LoginMobileActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(LoginMobileActivity.this, request.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(LoginMobileActivity.this, sServiceUrl,
							request.toXMLString(LoginMobileActivity.this));
				}
				response = XMLHandlerUtil.getBaseResponse(sResponse);
			}
			return response;
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}
				if (result == null) {
					// The countdown started in onClick is interrupted whenever no code was sent,
					// both here and on an error code below.
					getVerifcButton.interruptThread();
					Toast.makeText(LoginMobileActivity.this, "网络连接异常，请稍后再试。",
							Toast.LENGTH_SHORT).show();
				} else {
					if (result.getErrorCode().equals("")) {
						Toast.makeText(LoginMobileActivity.this, "发送成功,请输入注意查收短信。",
								Toast.LENGTH_SHORT).show();
					} else {
						getVerifcButton.interruptThread();
						Toast.makeText(LoginMobileActivity.this, "发送失败：" + result.getErrorString(),
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		}
	}

	/**
	 * Logs in as the account picked from the list. On success it saves the session, clears
	 * per-user caches and returns to MainActivity (opening one if none is open).
	 */
	private class SwitchUserAccountTask extends AsyncTask<Object, Object, UserSwitchOneAccountLoginResponse>{
		/**
		 * Account id and name chosen in the picker, fixed for the life of the task.
		 */
		private String userLoginableUid = "";
		private String userLoginName = "";
		public SwitchUserAccountTask(String uid, String username){
			userLoginableUid = uid;
			userLoginName = username;
		}
		@Override
		protected void onPreExecute(){
			if(!isCancelled()){
				loadingDialog.show();
			}
		}
		@Override
		protected UserSwitchOneAccountLoginResponse doInBackground(Object... params) {
			// Stays null when no service URL is configured or the reply cannot be parsed.
			UserSwitchOneAccountLoginResponse switchResponse = null;
			SwitchOneAccountLoginRequest switchALRequest = new SwitchOneAccountLoginRequest();
			switchALRequest.setUser_account(userLoginableUid);
			Tools.printLog("登录发送的数据:" + switchALRequest.toXMLString(LoginMobileActivity.this));
			String sServiceUrl = NetworkUtil.getServiceUrl(LoginMobileActivity.this, switchALRequest.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(LoginMobileActivity.this, sServiceUrl,
						switchALRequest.toXMLString(LoginMobileActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if ((baseRresponse != null) && (!baseRresponse.getRedirectUrl().equals(""))) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(LoginMobileActivity.this, switchALRequest.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(LoginMobileActivity.this, sServiceUrl,
							switchALRequest.toXMLString(LoginMobileActivity.this));
				}
				Tools.printLog("获取的数据" + sResponse);
				switchResponse = XMLHandlerUtil.getUserSwitchOneAccountLoginResponse(sResponse);
			}
			return switchResponse;
		}
		
		@Override
		protected void onPostExecute(UserSwitchOneAccountLoginResponse result) {
			if (!isCancelled()) {
				loadingDialog.dismiss();
				if (result == null) {
					Toast.makeText(LoginMobileActivity.this, "登录失败：网络连接异常",
							Toast.LENGTH_SHORT).show();
				} else {
					if (!(result.getErrorCode().equals(""))) {
						Toast.makeText(LoginMobileActivity.this, "登录失败" + result.getErrorString(),
								Toast.LENGTH_SHORT).show();
					} else {
						// 登录成功标签绑定
						Tag[] tagParam = new Tag[3];
						// Three push tags: the school id, the school id followed by the dept id,
						// and the account uid with every hyphen removed, so a uid a-b-c becomes
						// abc.
						tagParam[0] = new Tag();
						tagParam[0].setName(result.getSchoolId());
						tagParam[1] = new Tag();
						tagParam[1].setName(result.getSchoolId() + result.getDeptId());
						tagParam[2] = new Tag();
						tagParam[2].setName(result.getUserAccountUid().replace("-", ""));
						boolean bSetTag = true;
						// The current time in milliseconds, as text, is passed with the tags. Only
						// a 0 result counts as success: 20001 gets its own message and any other
						// value a generic one, and on any nonzero result nothing is saved and the
						// screen stays open.
						int i = PushManager.getInstance().setTag(LoginMobileActivity.this,
								tagParam, System.currentTimeMillis() + "");
						switch (i) {
						case 0:
							break;
						case 20001:
							bSetTag = false;
							Toast.makeText(LoginMobileActivity.this, "登录失败：tag数量过大。",
									Toast.LENGTH_SHORT).show();
							break;
						default:
							bSetTag = false;
							Toast.makeText(LoginMobileActivity.this, "登录失败：setTag异常。",
									Toast.LENGTH_SHORT).show();
							break;
						}
						if (bSetTag) {
							// USER_LOGIN_ACCOUNT keeps the id picked in the wheel, while
							// USER_LOGIN_ACCOUNT_UID keeps the uid from the reply; the failure
							// counter and upgrade hint are reset to 0. commit writes
							// synchronously, before the caches are cleared and the next screen
							// starts.
							SharedPreferences.Editor editor = setting.edit();
							editor.putBoolean("IS_NEW_TERMINAL",false);
							editor.putString("USER_LOGIN_TYPE", "2");
							editor.putString("USER_LOGIN_ACCOUNT",userLoginableUid);
							editor.putString("USER_LOGIN_ACCOUNT_UID",result.getUserAccountUid());
							editor.putString("USER_LOGIN_NAME",result.getUserName());
							editor.putString("USER_LOGIN_HEAD_RAW_URL",result.getUserHeadRawUrl());
							editor.putString("USER_LOGIN_HEAD_ICON_URL",result.getUserHeadIconUrl());
							editor.putString("USER_LOGIN_SCHOOL_ID",result.getSchoolId());
							editor.putString("USER_LOGIN_SCHOOL_NAME",result.getSchoolName());
							editor.putString("USER_LOGIN_DEPT_ID",result.getDeptId());
							editor.putString("USER_LOGIN_DEPT_NAME",result.getDeptName());
							editor.putBoolean("USER_HAS_LOGIN", true);
							editor.putBoolean("USER_IS_FRIST_ENTER", false);
							editor.putString("USER_LOGIN_DATE", DateTimeUtil.getNowTime());
							editor.putInt("USER_LOGIN_FAILE_TIME", 0);
							editor.putInt("UPGRADE_HINT_TIME", 0);
							editor.commit();
							// One request object is reused with each action in turn, so the cached
							// entries for every listed ui_show action and all album list caches
							// are dropped, and the next user's screens load fresh.
							UIShowRequest request = new UIShowRequest();
							request.setCommand("ui_show");
							request.setAction("vcode_user_switch_account");
							SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(request);
							request.setAction("txt_train_list");
							SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(request);
							request.setAction("txt_fillin_summary");
							SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(request);
							request.setAction("txt_fillin_ques_list");
							SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(request);
							request.setAction("txt_fillin_ques_detail");
							SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(request);
							request.setAction("txt_fillin_kbnode");
							SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(request);
							request.setAction("txt_lecture_play_intro");
							SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(request);
							request.setAction("jxt_notify_list");
							SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(request);
							request.setAction("jxt_leaspeech_list");
							SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(request);
							request.setAction("chat_addr_book_query");
							SQLiteDBUtil.getInstance(LoginMobileActivity.this).delUiShowRequestCacheByAction(request);
							SQLiteDBUtil.getInstance(LoginMobileActivity.this).delAllAlbumListCache();
							Toast.makeText(LoginMobileActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
							// 结果交给选项卡宿主LoginTabActivity，才能回到请求登录的MainActivity；已有主界面时不再另开一个
							getParent().setResult(RESULT_OK);
							if (ActivityUtil.getInstance().getMainActivity() == null || ActivityUtil.getInstance().getMainActivity().isFinishing()) {
								Intent intent = new Intent(LoginMobileActivity.this,
										MainActivity.class);
								startActivity(intent);
							}
							finish();
						}
					}
				}
				// A pop message is shown for any non-null reply, including failed ones, after the
				// result toast.
				if (result != null && !result.getPopMsg().equals(""))
					Toast.makeText(LoginMobileActivity.this,
							result.getPopMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	} 
	
	/**
	 * Cancels whichever tasks are still running, so their onPostExecute skips UI work on a
	 * destroyed activity, then unregisters the screen and stops the countdown.
	 */
	@Override
	protected void onDestroy() {
		if (getVerifactionTask != null) {
			if (getVerifactionTask.getStatus() == Status.RUNNING) {
				getVerifactionTask.cancel(true);
			}
		}
		if(mobileVerificLoginTask != null){
			if(mobileVerificLoginTask.getStatus() == Status.RUNNING){
				mobileVerificLoginTask.cancel(true);
			}
		}
		if(loadingAccountTask != null){
			if(loadingAccountTask.getStatus() == Status.RUNNING){
				loadingAccountTask.cancel(true);
			}
		}
		if(switchOneAccountTask != null){
			if(switchOneAccountTask.getStatus() == Status.RUNNING){
				switchOneAccountTask.cancel(true);
			}
		}
		ActivityUtil.getInstance().delActivity(this);
		getVerifcButton.interruptThread();
		super.onDestroy();
	}

	/**
	 * Unregisters on finish as well as in onDestroy, so ActivityUtil stops tracking the screen as
	 * soon as it starts closing.
	 */
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
}
