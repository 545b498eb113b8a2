/*
 * Runs the account settings screen: changing the head icon, opening the password and contact
 * screens, switching language, switching to another account on the same phone number, and logging
 * out. Each network action runs in its own AsyncTask. Its doInBackground posts an XML request and
 * follows at most one redirect. Its onPostExecute applies the reply to the UI, to the preferences
 * in setting and, for logout and account switch, to the SQLite caches. The head-icon flow passes
 * through up to three activity results (camera or album, an optional crop, then SetUserInfoTask),
 * and a successful upload redraws the icon through handler. The account-switch flow downloads CSV
 * files describing the account list into the tc fields, shows a wheel picker, and hands the chosen
 * account to SwitchUserAccountTask.
 */
package com.norbemex.wisdom.study.basic.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.login.LoginTabActivity;
import com.norbemex.wisdom.study.basic.main.LauncherActivity;
import com.norbemex.wisdom.study.basic.main.MainActivity;
import com.norbemex.wisdom.study.basic.main.NorbemexApplication;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.info.UserAccountSwitchInfo;
import com.norbemex.wisdom.study.message.request.LogoutRequest;
import com.norbemex.wisdom.study.message.request.SwitchOneAccountLoginRequest;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.request.UserInfoGetRequest;
import com.norbemex.wisdom.study.message.request.UserInfoSetRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.LogoutResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.message.response.UploadResultResponse;
import com.norbemex.wisdom.study.message.response.UserInfoGetResponse;
import com.norbemex.wisdom.study.message.response.UserInfoSetResponse;
import com.norbemex.wisdom.study.message.response.UserSwitchOneAccountLoginResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.NorbemexWheelViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * One listener handles every settings row and the back button; onClick dispatches on the view id.
 */
public class SettingSettingActivity extends Activity implements OnClickListener {

    public LinearLayout settingLogout;
    public LinearLayout switchAccount;
    public LinearLayout settingLanguage;
    public RelativeLayout updateHeadicon;
    public LinearLayout updatePassword;
    public LinearLayout updateContact;
    /**
     * Dialog offering camera, album or cancel, opened from the head-icon row; its three listeners
     * are wired in onCreate.
     */
    private DialogUtil.SetHeadDialog setHeadDialog;
    private ImageView headIcon;
    public ImageButton btnBack;
    /**
     * Preferences file named by ConstantUtil.getSharedPreferencesName; it holds the login state
     * and head-icon path that handler and every task read or rewrite.
     */
    private SharedPreferences setting;

    /**
     * Progress dialog shared by LogoutTask and SetUserInfoTask. Each task's cancel listener
     * cancels that task and sets this field to null, which is why onPostExecute checks for null
     * before dismissing.
     */
    private ProgressDialog pd;

    /**
     * Target file for the captured or picked photo. It is set when a source is chosen, read by the
     * crop request and by SetUserInfoTask, and kept across recreation through onSaveInstanceState.
     */
    private File fileHead;

    /**
     * One reference per task type, so a new run can cancel a still-running one before replacing
     * it.
     */
    private LoadUserInfoTask loadTask;
    private LoadingUserAccountTask loadingAccountTask;
    private SetUserInfoTask setUserInfoTask;
    private SwitchUserAccountTask switchOneAccountTask;
    /**
     * Shown while the account list loads and while an account switch runs.
     */
    private DialogUtil.LoadingDialog loadingDialog;
    
	/**
	 * Request for the account-list screen. It is rebuilt by LoadingUserAccountTask and is also the
	 * key under which downloaded CSV paths and the cache lifetime are recorded in SQLite.
	 */
	private UIShowRequest tcRequest;
	/**
	 * Parsed server reply listing the CSV URLs to download; written on the background thread and
	 * read by downloadCsvFile.
	 */
	private UIShowResponse tcResponse;
	private boolean bTCDownloadResult = false;
	/**
	 * Local paths of the downloaded CSV files; the template-data value joins several paths with a
	 * pipe character.
	 */
	private String sTCGeneralPath = "";
	private String sTCTemplateAttrPath = "";
	private String sTCTemplateDataPath = "";
	private String sTCCommand = "";
	private String sTCAction = "";
	private String sTCParameter = "";
	/**
	 * Cache lifetime handed to SQLite, set by loadGeneralInfo.
	 */
	private int nTCCacheDuration;
	/**
	 * Set once a cache duration has been applied for the current load, so loadGeneralInfo caches
	 * the request at most once per load; LoadingUserAccountTask resets it to false on each run.
	 */
	private boolean bTCCacheFile;
	private ArrayList<GeneralCsvInfo> tcGeneralList;
	private ArrayList<TemplateAttrCsvInfo> tcTemplateAttrList;
	/**
	 * Account entries read from the first template-data CSV; loadDataInfo turns them into the two
	 * arrays below.
	 */
	private ArrayList<UserAccountSwitchInfo> UAInfoList;
	/**
	 * Parallel arrays: userAccount holds the label shown in the wheel, and userAccountUid holds
	 * the account string sent to the server for the same index.
	 */
	private String userAccount[];
	private String userAccountUid[];
	/**
	 * Picker dialog, created anew on each showing; the wheel helper below is created once and
	 * reused.
	 */
	private DialogUtil.WheelViewDialog tcDialog;
	private NorbemexWheelViewHelper wheelHelper;

    @SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            // The string "null" is the default when no path is stored, and it selects the bundled
            // default icon.
            String head_path = setting.getString("USER_LOGIN_HEAD_ICON_PATH", "null");
            if (head_path.equals("null"))
                headIcon.setBackgroundResource(R.drawable.default_head_icon);
            else {
                // decodeFile returns null when the file is missing or unreadable, for example
                // after logout stores an empty path; the current image is then left as it is.
                Bitmap bitmap = BitmapFactory.decodeFile(head_path);
                if (bitmap != null)
                    headIcon.setImageBitmap(bitmap);
            }
            super.dispatchMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the photo path saved in onSaveInstanceState, so a camera or crop result that
        // arrives after the activity is recreated still finds the file.
        if ((savedInstanceState != null) && (savedInstanceState.getString("fileHead") != null))
            fileHead = new File(savedInstanceState.getString("fileHead"));
        setContentView(R.layout.setting_setting_layout);
        setting = this.getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), MODE_PRIVATE);
        updateHeadicon = (RelativeLayout) this.findViewById(R.id.setting_update_headicon);
        updatePassword = (LinearLayout) this.findViewById(R.id.setting_update_password);
        updateContact = (LinearLayout) this.findViewById(R.id.setting_update_contact);
        settingLogout = (LinearLayout) this.findViewById(R.id.setting_logout);
        switchAccount = (LinearLayout) this.findViewById(R.id.switch_account);
        settingLanguage = (LinearLayout) this.findViewById(R.id.setting_update_language);
        headIcon = (ImageView) this.findViewById(R.id.head_icon);
        btnBack = (ImageButton) this.findViewById(R.id.btnBack);
        updateHeadicon.setOnClickListener(this);
        updatePassword.setOnClickListener(this);
        updateContact.setOnClickListener(this);
        settingLogout.setOnClickListener(this);
        switchAccount.setOnClickListener(this);
        settingLanguage.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        setHeadDialog = new DialogUtil.SetHeadDialog(this);
        // Camera: the capture app is told to write straight into fileHead, a new time-stamped jpg
        // in the temp image directory; its result returns as request 0 and is cropped in
        // onActivityResult.
        setHeadDialog.setTakePhotoClickListener(new OnClickListener() { // 相机
            @Override
            public void onClick(View v) {
                setHeadDialog.dismiss();
                // 创建目录
                NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(SettingSettingActivity.this), false);

                // 原相片（将通过裁剪生成新的相片，新相片为原相片的缩小或头像）
                fileHead = new File(ConstantUtil.getImageTempSavePath(SettingSettingActivity.this) + System.currentTimeMillis() + ".jpg");

                // 拍照
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHead));
                intent.putExtra("outputFormat", "JPEG");
                startActivityForResult(intent, 0);
            }
        });
        // Album: the picker is asked to crop to a 96 by 96 square and write it into fileHead, so
        // its result (request 1) is uploaded without a separate crop step.
        setHeadDialog.setLocalPhotoClickListener(new OnClickListener() { // 相册
            @Override
            public void onClick(View v) {
                setHeadDialog.dismiss();
                // 创建目录
                NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(SettingSettingActivity.this), false);

                // 原相片（将通过裁剪生成新的相片，新相片为原相片的缩小或头像）
                fileHead = new File(ConstantUtil.getImageTempSavePath(SettingSettingActivity.this) + System.currentTimeMillis() + ".jpg");

                // 相册中选择
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                intent.putExtra("output", Uri.fromFile(fileHead));
                intent.putExtra("outputFormat", "JPEG");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 96);
                intent.putExtra("outputY", 96);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, 1);
            }
        });
        setHeadDialog.setCancelClickListener(new OnClickListener() { // 取消
            @Override
            public void onClick(View v) {
                setHeadDialog.dismiss();
            }
        });
        loadingDialog = new DialogUtil.LoadingDialog(this);
		
		// Initial account-list request with an empty parameter; LoadingUserAccountTask replaces it
		// with one carrying the stored phone number before it is sent.
		sTCCommand = "ui_show";
		sTCAction = "vcode_query_user_account_list";
		sTCParameter = "";
		tcRequest = new UIShowRequest();
		tcRequest.setCommand(sTCCommand);
		tcRequest.setAction(sTCAction);
		tcRequest.setParameter(sTCParameter);
		
        // Shows the stored head icon at once.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                this.finish();
                break;
            case R.id.setting_update_headicon:
            	setHeadDialog.show();
                break;
            case R.id.setting_update_password: {
                Intent name = new Intent(this, SettingPassword.class);
                startActivity(name);
                break;
            }
            // Request code 3 lets onActivityResult reload user info when the contact screen
            // returns RESULT_OK.
            case R.id.setting_update_contact: {
                Intent contactInfo = new Intent(this, SettingContactInfo.class);
                startActivityForResult(contactInfo, 3);
                break;
            }
            case R.id.setting_update_language: {
                // The text of the chosen entry, not its index, picks the locale: a name containing
                // the Chinese or English word for Chinese selects simplified Chinese, and the same
                // holds for English.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.setting_about);
                builder.setTitle("请选择语言");
                builder.setSingleChoiceItems(R.array.languange, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String language = getResources().getStringArray(R.array.languange)[which];
                            Configuration config = new Configuration();
                            if (language.contains("中文") || language.contains("Chinese")) {
                                config.locale = Locale.SIMPLIFIED_CHINESE;
                            } else if (language.contains("英文") || language.contains("English")) {
                                config.locale = Locale.ENGLISH;
                            }
                            // Applies the locale to this app's resources right away; the chosen
                            // name is also stored under USER_CHOICE_LANGUAGE.
                            getResources().updateConfiguration(config, getResources().getDisplayMetrics());

                            SharedPreferencesUtil.putString(SettingSettingActivity.this, "USER_CHOICE_LANGUAGE", language);
                    		dialog.dismiss();
                    		// Finishes the main screen and restarts through LauncherActivity, so
                    		// the screens are rebuilt with the new locale's resources.
                    		ActivityUtil.getInstance().finishActivity(MainActivity.class);
                    		Intent intent = new Intent();
        					intent.setClass(SettingSettingActivity.this, LauncherActivity.class);
        					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        					startActivity(intent);
        					finish();
                        }
                    }
                );
                builder.create().show();
                break;
            }
            case R.id.switch_account: {
                showLoginableAccountList();
                break;
            }
            case R.id.setting_logout: {
                // A new LogoutTask is created for each click and no reference to it is kept.
                LogoutTask logoutTask = new LogoutTask();
                logoutTask.execute();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request 0 (camera succeeded) sends the photo to the system crop activity, which writes a
        // 96 by 96 square back into fileHead and returns as request 2. Code 0 matches none of the
        // branches below, so this is the only step it takes.
        if (requestCode == 0 && resultCode == RESULT_OK) {
        	Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(fileHead), "image/*");
            intent.putExtra("output", Uri.fromFile(fileHead));
            intent.putExtra("outputFormat", "JPEG");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 96);
            intent.putExtra("outputY", 96);
            intent.putExtra("return-data", false);
            startActivityForResult(intent, 2);
        }
        // Requests 1 (album with crop) and 2 (crop after camera) both leave the final image in
        // fileHead and both upload it; any upload still running is cancelled first. The 1500 is a
        // delay in milliseconds before the upload starts.
        if (requestCode == 1) { //相册
            if (resultCode == RESULT_OK) {
            	if ((setUserInfoTask != null) && (setUserInfoTask.getStatus() == Status.RUNNING))
            		setUserInfoTask.cancel(true);
            	setUserInfoTask = new SetUserInfoTask();
                setUserInfoTask.execute(new Integer[]{ 1500 });
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
            	if ((setUserInfoTask != null) && (setUserInfoTask.getStatus() == Status.RUNNING))
            		setUserInfoTask.cancel(true);
            	setUserInfoTask = new SetUserInfoTask();
                setUserInfoTask.execute(new Integer[]{ 1500 });
            }
        } else if (requestCode == 3) {
            // Request 3: the contact screen reported a change, so user info is fetched again.
            if (resultCode == RESULT_OK) {
            	if ((loadTask != null) && (loadTask.getStatus() == Status.RUNNING))
	            	loadTask.cancel(true);
                loadTask = new LoadUserInfoTask();
                loadTask.execute();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Cancels any earlier list load, so only the newest run shows a picker.
     */
    private void showLoginableAccountList() {
		if ((loadingAccountTask != null) && (loadingAccountTask.getStatus() == Status.RUNNING))
			loadingAccountTask.cancel(true);
		loadingAccountTask = new LoadingUserAccountTask();
		loadingAccountTask.execute();
    }
	
	/**
	 * Downloads the general, template-attribute and template-data CSVs named in tcResponse into
	 * the cache directory, all tagged with one fresh UUID. Example: UUID u and two data URLs give
	 * template_data_u1.csv and template_data_u2.csv, and sTCTemplateDataPath becomes the two full
	 * paths joined by a single pipe, with no trailing pipe.
	 */
	private boolean downloadCsvFile() {
		String sGeneralFileName;
		String sTemplateAttrFileName;
		String sTemplateDataFileNames[];
		String sUID = UUID.randomUUID().toString();

		sGeneralFileName = "general_" + sUID + ".csv";
		sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sTCGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTCTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTCTemplateDataPath = "";
		sTemplateDataFileNames = new String[tcResponse.getTemplateDataCsvList().size()];
		for (int i = 0; i < tcResponse.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTCTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if (i < tcResponse.getTemplateDataCsvList().size() - 1)
				sTCTemplateDataPath += "|";
		}
		
		// The general and attribute files are both attempted unconditionally; the data downloads
		// stop at the first failure.
		boolean bTemplateDataResult = true;
		boolean bGeneralResult = NetworkUtil.downloadFile(this, tcResponse.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this, tcResponse.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		for (int i = 0; i < tcResponse.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this, tcResponse.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		
		// The paths are recorded against tcRequest even when a download failed; only the return
		// value tells the caller whether the files are usable.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, tcRequest, sTCGeneralPath, sTCTemplateAttrPath, sTCTemplateDataPath, DateTimeUtil.getNowTime(), nTCCacheDuration);
		
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	/**
	 * Derives the cache lifetime from the key/value rows of the general CSV. The default
	 * 7*2*24*60*60 = 1,209,600 equals 14 times the per-day factor used below.
	 */
	private void loadGeneralInfo() {
		nTCCacheDuration = 7 * 2 * 24 * 60 * 60;
		String sCacheDuration = "";
		String sDurationUnit = "";
		GeneralCsvInfo info;
		// Looks for the cache-duration and duration-unit keys; when a key repeats, its last row
		// wins.
		for (int i = 0; i < tcGeneralList.size(); i++) {
			info = tcGeneralList.get(i);
			if (info.getKey().equals("缓存时长"))
				sCacheDuration = info.getValue();
			else if (info.getKey().equals("时长单位"))
				sDurationUnit = info.getValue();
		}
		// The CSV value applies only when it is present and has not already been applied in this
		// load. With value 3 and unit 天 (day), the result is 3*24*60*60 = 259,200; any other unit
		// keeps the raw number. The value must be an integer string for parseInt.
		if (!sCacheDuration.equals("") && (!bTCCacheFile)) {
			nTCCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天"))
				nTCCacheDuration = nTCCacheDuration * 24 * 60 * 60;
			bTCCacheFile = true;
			// Marks the recorded request as cached for that lifetime.
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(tcRequest, nTCCacheDuration);
		}
	}
	
	private void loadTemplateAttrInfo() {
		for (int i = 0; i < tcTemplateAttrList.size(); i++) {
		}
	}

	/**
	 * Builds the picker from UAInfoList. Each label is the account, a space and the user name, and
	 * the uid array holds only the account at the same index. The preselected row is the last
	 * entry flagged Y, or 0 if none: entries A(N), B(Y), C(N) give nSelect 1.
	 */
	private void loadDataInfo() {
		if (UAInfoList.size() > 0) {
			userAccount = new String[UAInfoList.size()];
			userAccountUid = new String[UAInfoList.size()];
			int nSelect = 0;
			UserAccountSwitchInfo info;
			for (int i = 0; i < UAInfoList.size(); i++) {
				info = UAInfoList.get(i);
				userAccount[i] = info.getUserAccount() + " " + info.getUserName();
				userAccountUid[i] = info.getUserAccount();
				if (info.getSelected().equals("Y"))
					nSelect = i;
			}

			// The wheel view and its two listeners are made only on the first showing. The
			// listeners read userAccountUid, wheelHelper and tcDialog at click time, so later
			// showings with new arrays and a new dialog still use the current values.
			if (wheelHelper == null) {
				View pickerview = LayoutInflater.from(this).inflate(R.layout.norbemex_wheel_view, null);
				((TextView)pickerview.findViewById(R.id.switch_text)).setText("请选择登录账号");
				wheelHelper = new NorbemexWheelViewHelper(this, pickerview);
				wheelHelper.screenheight = DeviceUtil.getScreenHeight(this);
				pickerview.findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if ((switchOneAccountTask != null) && (switchOneAccountTask.getStatus() == Status.RUNNING))
							switchOneAccountTask.cancel(true);
						// The selected wheel index maps into userAccountUid, giving the account
						// string for the switch request.
						switchOneAccountTask = new SwitchUserAccountTask(userAccountUid[wheelHelper.getSelectItem()]);
						switchOneAccountTask.execute();
						
						tcDialog.dismiss();
					}
				});

				// Tapping the background only closes the picker.
				pickerview.findViewById(R.id.imgBg).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						tcDialog.dismiss();
					}
				});
			}
			
			// Each showing creates a new dialog, wires it to the shared helper and reloads the
			// helper with the current labels and selection.
			tcDialog = new DialogUtil.WheelViewDialog(this);
			tcDialog.setWheelHelper(wheelHelper);
			wheelHelper.initData(userAccount, nSelect);
			wheelHelper.refresh();
			tcDialog.show();
		} else {
			// An empty list produces a toast instead of a picker.
			Toast.makeText(this, "没有获取到相关的账号列表信息", Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Logs out on the server. Only when the reply has no error code does it wipe the local login
     * state, caches and push tag and return to the login screen.
     */
    private class LogoutTask extends AsyncTask<Object, Object, LogoutResponse> {

        @Override
        protected void onPreExecute() {
        	// The dialog is cancelable. Cancelling it cancels the task, so onPostExecute then does
        	// nothing and the local data stay as they were.
        	if (!isCancelled()) {
	            pd = ProgressDialog.show(SettingSettingActivity.this, null, "正在注销...", true, true);
	            pd.setOnCancelListener(new OnCancelListener() {
	            	@Override
	            	public void onCancel(DialogInterface arg0) {
	            		LogoutTask.this.cancel(true);
	            		pd.dismiss();
	            		pd = null;
	            	}
	            });
        	}
        }

        @Override
        protected LogoutResponse doInBackground(Object... params) {
            LogoutResponse response = null;
            LogoutRequest request = new LogoutRequest();
            // An empty service URL for this transaction skips the network and yields null, which
            // onPostExecute reports as a connection failure.
            String sServiceUrl = NetworkUtil.getServiceUrl(SettingSettingActivity.this, request.getTransCode(), "");
            if (!sServiceUrl.equals("")) {
	            String sResponse = NetworkUtil.getPostResponse(SettingSettingActivity.this, sServiceUrl, request.toXMLString(SettingSettingActivity.this));
	            BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
	    		// A reply carrying a redirect URL makes that URL the new service URL for this
	    		// transaction code, and the same request is sent there once more; the second reply
	    		// is parsed whatever it contains. The other tasks follow the same pattern.
	    		if ((baseRresponse != null) && (!baseRresponse.getRedirectUrl().equals(""))) {
		    		sServiceUrl = baseRresponse.getRedirectUrl();
		            NetworkUtil.setServiceUrl(SettingSettingActivity.this, request.getTransCode(), "", sServiceUrl);
		            sResponse = NetworkUtil.getPostResponse(SettingSettingActivity.this, sServiceUrl, request.toXMLString(SettingSettingActivity.this));
	    		}
	            response = XMLHandlerUtil.getLogoutResponse(sResponse);
            }
            return response;
        }

        @Override
        protected void onPostExecute(LogoutResponse result) {
        	if (!isCancelled()) {
	            if (pd != null)
	            	pd.dismiss();
	            if (result == null) {
	                Toast.makeText(SettingSettingActivity.this, "注销失败：无法连接服务器！", Toast.LENGTH_SHORT).show();
	            } else {
	            	// A server pop-up message is shown whether or not the logout succeeded.
	            	if (!result.getPopMsg().equals(""))
	                    Toast.makeText(SettingSettingActivity.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
	            	if (!result.getErrorCode().equals("")) {
	                    Toast.makeText(SettingSettingActivity.this, "注销失败：" + result.getErrorString(), Toast.LENGTH_SHORT).show();
	            	} else {
	                    // 删除头像文件
	                    NorbemexFileUtil.deleteFile(setting.getString("USER_LOGIN_HEAD_ICON_PATH", ""));

	                    // 清除保存在客户端的登录信息
	                    SharedPreferences.Editor editor = setting.edit();
	                    // The head file was deleted just above, while its path was still stored;
	                    // the path and the other login fields are now cleared in one commit.
	                    editor.putBoolean("USER_HAS_LOGIN", false);
	                    editor.putString("USER_LOGIN_ACCOUNT_UID", "");
	                    editor.putString("USER_LOGIN_NAME", "");
	                    editor.putString("USER_LOGIN_HEAD_RAW_URL", "");
	                    editor.putString("USER_LOGIN_HEAD_ICON_URL", "");
	                    editor.putString("USER_LOGIN_SCHOOL_ID", "");
	                    editor.putString("USER_LOGIN_SCHOOL_NAME", "");
	                    editor.putString("USER_LOGIN_DEPT_ID", "");
	                    editor.putString("USER_LOGIN_DEPT_NAME", "");
	                    editor.putString("USER_LOGIN_HEAD_ICON_PATH", "");
	                    editor.putString("USER_CONTACT_PHONE", "");
	                    editor.putBoolean("USER_INFO_HAS_GET", false);
	                    editor.commit();
	                    // school_id, and later the login token, are cleared through
	                    // SharedPreferencesUtil rather than through setting.
	                    SharedPreferencesUtil.putString(SettingSettingActivity.this, "school_id", "");
	                    NorbemexApplication application=(NorbemexApplication)getApplicationContext();
	                    // Empties the service URL collection held by the application object.
	                    application.getServiceUrl().clear();
	                    
	                    // Resets the main screen to its home tab before the main screen is
	                    // finished below.
	                    ActivityUtil.getInstance().getMainActivity().setCurrentTab("homepage");
	                    
	                    // 删除相关界面缓存
	        			UIShowRequest request = new UIShowRequest();
	        			// Each setAction and delete pair removes cached screens for one action.
	        			// The single request object is reused, so its action is whatever was set
	        			// last.
	        			request.setCommand("ui_show");
	        			request.setAction("txt_train_list");
						SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
	        			request.setAction("txt_exam_enter");
						SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
	        			request.setAction("txt_fillin_summary");
						SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
	        			request.setAction("txt_fillin_ques_list");
						SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
	        			request.setAction("txt_fillin_ques_detail");
						SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
	        			request.setAction("txt_fillin_kbnode");
						SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
	        			request.setAction("txt_lecture_play_intro");
						SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
	        			request.setAction("txt_wabook_list");
						SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
						request.setAction("jxt_notify_list");
						SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
						request.setAction("query_teacher_switch_class_course_list");
						SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
						request.setAction("chat_addr_book_query");
						SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);

						// 删除聊天记录、相册记录
						SQLiteDBUtil.getInstance(SettingSettingActivity.this).delAllChatingCache(SettingSettingActivity.this);
						SQLiteDBUtil.getInstance(SettingSettingActivity.this).delAllChatNewPieceCnt();
                        SharedPreferencesUtil.putString(SettingSettingActivity.this, "asaf_login_token", "");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delAllAlbumListCache();

                        // 删除csv缓存文件
                        NorbemexFileUtil.delDirectory(ConstantUtil.getUiShowCsvCachePath(SettingSettingActivity.this));

                        // The request now carries show_home_page, and both its per-action cache
                        // and its request-cache entry are deleted.
                        request.setAction("show_home_page");
						SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);

                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delRequestCache(request);
                        
                        // Sets the push tags to one tag with an empty name, whereas an account
                        // switch sets three.
                        Tag [] tagParam = new Tag[1];
                        tagParam[0] = new Tag();
                        tagParam[0].setName("");
                        PushManager.getInstance().setTag(SettingSettingActivity.this, tagParam, System.currentTimeMillis() + "");
                        
	                    // Opens the login screen, then finishes the main screen and this one.
	                    Intent intent = new Intent(SettingSettingActivity.this, LoginTabActivity.class);
	                    startActivity(intent);
	                    ActivityUtil.getInstance().finishActivity(MainActivity.class);
	                    finish();
	            	}
	            }
	        }
        }
    }

    /**
     * Uploads fileHead as the new head picture. It copies the file to the head directory under a
     * random name, uploads the copy, then sends a user-info update that names the uploaded file
     * and carries the upload receipt.
     */
    private class SetUserInfoTask extends AsyncTask<Integer, Object, UserInfoSetResponse> {
    	private long startTime = 0;
    	/**
    	 * Path of the copy; written in doInBackground and stored as the head-icon path on success.
    	 */
    	private String sCachePath = "";
    	
        @Override
        protected void onPreExecute() {
        	if (!isCancelled()) {
		    	pd = ProgressDialog.show(SettingSettingActivity.this, null, "正在保存头像...", true, true);
		    	pd.setOnCancelListener(new OnCancelListener() {
		    		@Override
		    		public void onCancel(DialogInterface arg0) {
		    			SetUserInfoTask.this.cancel(true);
		    			pd.dismiss();
		    			pd = null;
		    		}
		    	});
        	}
        	startTime = System.currentTimeMillis();
        }

        @Override
        protected UserInfoSetResponse doInBackground(Integer... params) {
			// Waits the given number of milliseconds first; an interrupt only ends the wait early.
			if (params[0] != null) {
				try {
					Thread.sleep(params[0]);
				} catch (Exception e) {
				}
			}

			UserInfoSetResponse response = null;
			try {
	            // The copy is named head_, a random UUID, a dot, and the extension that
	            // getExtensionName returns for fileHead.
	            String sFileName = "head_" + UUID.randomUUID().toString() + "." + NorbemexFileUtil.getExtensionName(fileHead.getAbsolutePath());
	            sCachePath =  ConstantUtil.getHeadSavePath(SettingSettingActivity.this) + sFileName;
	        	// A failed copy skips all network work, and the task returns null.
	        	if (NorbemexFileUtil.copyFile(fileHead.getAbsolutePath(), ConstantUtil.getHeadSavePath(SettingSettingActivity.this), sFileName)) {
	        		UserInfoSetRequest request = new UserInfoSetRequest();
	                String sServiceUrl = NetworkUtil.getServiceUrl(SettingSettingActivity.this, request.getTransCode(), "");
	                if (!sServiceUrl.equals("")) {
	                	// The upload URL is the service URL cut at its last dot, followed by
	                	// _upload, a dot and the extension getExtensionName returns for that URL.
	                	// A URL without a dot makes substring throw, and the outer catch then
	                	// leaves the result null.
	                	String sExtensionName = NorbemexFileUtil.getExtensionName(sServiceUrl);
	                	int nDot = sServiceUrl.lastIndexOf('.');
	                	String sFileWithNoExt = sServiceUrl.substring(0, nDot);
	    	    		String sUploadUrl = sFileWithNoExt + "_upload." + sExtensionName;
	
	    	    		String sResponse = NetworkUtil.uploadFile(SettingSettingActivity.this, sUploadUrl, sCachePath);
	    	    		UploadResultResponse uploadResultResponse = XMLHandlerUtil.getUploadResultResponse(sResponse);
	    	    		// The info update is sent only when the upload reply parsed; otherwise the
	    	    		// result stays null.
	    	    		if (uploadResultResponse != null) {
		    	        	request.setPhotoFileName(NorbemexFileUtil.getFileName(sCachePath));
		    	        	request.setUploadReceipt(uploadResultResponse.getUploadReceipt());
				    	    sResponse = NetworkUtil.getPostResponse(SettingSettingActivity.this, sServiceUrl, request.toXMLString(SettingSettingActivity.this));
				            BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				    		if ((baseRresponse != null) && (!baseRresponse.getRedirectUrl().equals(""))) {
					    		sServiceUrl = baseRresponse.getRedirectUrl();
					            NetworkUtil.setServiceUrl(SettingSettingActivity.this, request.getTransCode(), "", sServiceUrl);
					            sResponse = NetworkUtil.getPostResponse(SettingSettingActivity.this, sServiceUrl, request.toXMLString(SettingSettingActivity.this));
				    		}
				    		response = XMLHandlerUtil.getUserInfoSetResponse(sResponse);
	    	    		}
	                }
	        	}
	    	} catch (Exception e) {
	    	}
            return response;
        }

        @Override
        protected void onPostExecute(UserInfoSetResponse result) {
        	if (!isCancelled()) {
	    	    long tempTime = System.currentTimeMillis() - startTime;
	    	    
	            if (pd != null)
	            	pd.dismiss();
	    		// Any pop-up text is shown first; a null result or an error code then counts as
	    		// failure.
	    		if ((result != null) && (!result.getPopMsg().equals("")))
	                Toast.makeText(SettingSettingActivity.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
	            if ((result == null) || (!result.getErrorCode().equals(""))) {
	                Toast.makeText(SettingSettingActivity.this, "保存头像失败！", Toast.LENGTH_SHORT).show();
	            } else {
	                // On success the copy's path becomes the head icon, RESULT_OK tells the
	                // caller, and handler redraws the icon.
	                SharedPreferences.Editor editor = setting.edit();
	                editor.putString("USER_LOGIN_HEAD_ICON_PATH", sCachePath);
	                editor.commit();
	                Toast.makeText(SettingSettingActivity.this, "保存头像成功！", Toast.LENGTH_SHORT).show();
	                
	                setResult(RESULT_OK);
	                
	                handler.sendEmptyMessage(0);
	            }
        	}
        }
    }

    /**
     * The back key finishes, the same as the back button.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fileHead != null)
            outState.putString("fileHead", fileHead.getAbsolutePath());
    }

    /**
     * Fetches the user's profile and, when a name came back, copies its fields into setting. It
     * shows no dialog and reports no errors.
     */
    private class LoadUserInfoTask extends AsyncTask<Object, Object, UserInfoGetResponse> {

        @Override
        protected UserInfoGetResponse doInBackground(Object... params) {
            UserInfoGetResponse response = null;
            UserInfoGetRequest request = new UserInfoGetRequest();
            String sServiceUrl = NetworkUtil.getServiceUrl(SettingSettingActivity.this, request.getTransCode(), "");
            if (!sServiceUrl.equals("")) {
	            String sResponse = NetworkUtil.getPostResponse(SettingSettingActivity.this, sServiceUrl, request.toXMLString(SettingSettingActivity.this));
	            BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
	    		if ((baseRresponse != null) && (!baseRresponse.getRedirectUrl().equals(""))) {
		    		sServiceUrl = baseRresponse.getRedirectUrl();
		            NetworkUtil.setServiceUrl(SettingSettingActivity.this, request.getTransCode(), "", sServiceUrl);
		            sResponse = NetworkUtil.getPostResponse(SettingSettingActivity.this, sServiceUrl, request.toXMLString(SettingSettingActivity.this));
	    		}
	            response = XMLHandlerUtil.getUserInfoGetResponse(sResponse);
            }
            return response;
        }

        @Override
        protected void onPostExecute(UserInfoGetResponse result) {
        	if (!isCancelled()) {
	    		if (result != null) {
	    			SharedPreferences.Editor editor = setting.edit();
	    			// An empty user name leaves the stored values untouched, but the commit still
	    			// runs.
	    			if (!result.getUserName().equals("")) {
		                editor.putString("USER_LOGIN_NAME", result.getUserName());
		                editor.putString("USER_LOGIN_ACCOUNT_UID", result.getUserAccountUid());
		                editor.putString("USER_LOGIN_NAME", result.getUserName());
		                editor.putString("USER_LOGIN_HEAD_RAW_URL", result.getUserHeadRawUrl());
		                editor.putString("USER_LOGIN_HEAD_ICON_URL", result.getUserHeadIconUrl());
		                editor.putString("USER_LOGIN_SCHOOL_ID", result.getSchoolId());
		                editor.putString("USER_LOGIN_SCHOOL_NAME", result.getSchoolName());
		                editor.putString("USER_LOGIN_DEPT_ID", result.getDeptId());
		                editor.putString("USER_LOGIN_DEPT_NAME", result.getDeptName());
		                editor.putString("USER_CONTACT_PHONE", result.getUserContactPhone());
						editor.putBoolean("USER_INFO_HAS_GET", true);
	    			}
	                // After the commit, the icon is redrawn only when a head path is stored.
	                editor.commit();
	
	                // 显示头像
	                if (!setting.getString("USER_LOGIN_HEAD_ICON_PATH", "").equals(""))
	                    handler.sendEmptyMessage(0);
	    		}
        	}
        }
    }

	/**
	 * Loads the accounts that share the stored phone number. It posts the request, downloads the
	 * CSVs the reply names and parses them on the background thread; on the UI thread it applies
	 * the cache settings and shows the picker. It returns true only when all the downloads
	 * succeeded and the task was not cancelled.
	 */
	private class LoadingUserAccountTask extends AsyncTask<Object, Object, Boolean> {
		
		@Override
		protected void onPreExecute() {
			if (!isCancelled())
				loadingDialog.show();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			Boolean bResult = false;
			
			// Reset on each run, so a failed or empty reply cannot reuse the previous run's result
			// or cache flag.
			bTCCacheFile = false;
			bTCDownloadResult = false;
			
			String iphoneNumber = SharedPreferencesUtil.getString(SettingSettingActivity.this, "USER_IPHONE_NUMBER", "");
			sTCCommand = "ui_show";
			sTCAction = "vcode_query_user_account_list";
			// The phone number stored under USER_IPHONE_NUMBER goes into the parameter as msisdn=
			// followed by the number. The service URL is looked up by both transaction code and
			// action.
			sTCParameter = "msisdn=" + iphoneNumber;
			tcRequest = new UIShowRequest();
			tcRequest.setCommand(sTCCommand);
			tcRequest.setAction(sTCAction);
			tcRequest.setParameter(sTCParameter);
			
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(SettingSettingActivity.this, tcRequest.getTransCode(), tcRequest.getAction());
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(SettingSettingActivity.this, sServiceUrl, tcRequest.toXMLString(SettingSettingActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if ((baseRresponse != null) && (!baseRresponse.getRedirectUrl().equals(""))) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(SettingSettingActivity.this, tcRequest.getTransCode(), tcRequest.getAction(), sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(SettingSettingActivity.this, sServiceUrl, tcRequest.toXMLString(SettingSettingActivity.this));
				}
			}
			
			// Cancellation is checked before parsing the reply and again after the downloads; a
			// run cancelled in between returns false without reading the files.
			if (!isCancelled()) {
				tcResponse = XMLHandlerUtil.getUIShowResponse(sResponse);
				// A missing reply, or one without a general CSV URL, counts as failure.
				if ((tcResponse != null) && (!tcResponse.getGeneralCsv().equals(""))) {
					bTCDownloadResult = downloadCsvFile();
				} 
				if (!isCancelled()) {
					if (bTCDownloadResult) {
						tcGeneralList = NorbemexFileUtil.readGeneraCsv(sTCGeneralPath);
						tcTemplateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTCTemplateAttrPath);
						// Account entries are read from only the first pipe-separated
						// template-data file.
						if (sTCTemplateDataPath.split("\\|").length > 0)
							UAInfoList = NorbemexFileUtil.readUserAccountSwitchInfo(sTCTemplateDataPath.split("\\|")[0]);
		            }
					bResult = bTCDownloadResult;
				} else {
					bResult = false;
				}
			} else {
				bResult = false;
			}
			
			return bResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the three steps run in order: cache settings, attributes, then the
			// picker.
			if (!isCancelled()) {
				loadingDialog.dismiss();
				if (result) {
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadDataInfo();
				} else {
					Toast.makeText(SettingSettingActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Logs in as the chosen account and registers push tags for it. On success it rewrites the
	 * stored login state, clears per-account caches and closes this screen with RESULT_OK.
	 */
	private class SwitchUserAccountTask extends AsyncTask<Object, Object, UserSwitchOneAccountLoginResponse> {
		/**
		 * Account string from userAccountUid, sent as the request's user_account and also stored
		 * as USER_LOGIN_ACCOUNT.
		 */
		private String userLoginableUid = "";

		public SwitchUserAccountTask(String uid) {
			userLoginableUid = uid;
		}

		@Override
		protected void onPreExecute() {
			if (!isCancelled())
			loadingDialog.show();
		}

		@Override
		protected UserSwitchOneAccountLoginResponse doInBackground(Object... params) {
			UserSwitchOneAccountLoginResponse switchResponse = null;
			SwitchOneAccountLoginRequest switchALRequest = new SwitchOneAccountLoginRequest();
			switchALRequest.setUser_account(userLoginableUid);
			String sServiceUrl = NetworkUtil.getServiceUrl(SettingSettingActivity.this, switchALRequest.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				String sResponse = NetworkUtil.getPostResponse(SettingSettingActivity.this, sServiceUrl, switchALRequest.toXMLString(SettingSettingActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if ((baseRresponse != null) && (!baseRresponse.getRedirectUrl().equals(""))) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(SettingSettingActivity.this, switchALRequest.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(SettingSettingActivity.this, sServiceUrl, switchALRequest.toXMLString(SettingSettingActivity.this));
				}
				switchResponse = XMLHandlerUtil.getUserSwitchOneAccountLoginResponse(sResponse);
			}
			
			return switchResponse;
		}

		@Override
		protected void onPostExecute(UserSwitchOneAccountLoginResponse result) {
			if (!isCancelled()) {
				loadingDialog.dismiss();
				if (result == null) {
					Toast.makeText(SettingSettingActivity.this, "登录失败：网络连接异常", Toast.LENGTH_SHORT).show();
				} else {
					if (!result.getErrorCode().equals("")) {
						Toast.makeText(SettingSettingActivity.this, "登录失败" + result.getErrorString(), Toast.LENGTH_SHORT).show();
		    		} else {
		    			boolean bSetTag = false;
						// Three push tags: the school id, the school id followed by the dept id,
						// and the account uid with its hyphens removed. Example: school S1, dept
						// D2 and uid ab-cd give S1, S1D2 and abcd.
						Tag [] tagParam = new Tag[3];
						tagParam[0] = new Tag();
						tagParam[0].setName(result.getSchoolId());
						
						tagParam[1] = new Tag();
						tagParam[1].setName(result.getSchoolId() + result.getDeptId());

						tagParam[2] = new Tag();
						tagParam[2].setName(result.getUserAccountUid().replace("-", ""));
						
						// Only a return of 0 counts as success. 20001 and any other value show a
						// failure toast and leave the stored login unchanged, even though the
						// server accepted the switch.
						switch (PushManager.getInstance().setTag(SettingSettingActivity.this, tagParam, System.currentTimeMillis() + "")) {
							case 0:
								bSetTag = true;
								break;
			
							case 20001:
								bSetTag = false;
		                        Toast.makeText(SettingSettingActivity.this, "登录失败：tag数量过大。", Toast.LENGTH_SHORT).show();
		                        break;
			
							default:
								bSetTag = false;
		                        Toast.makeText(SettingSettingActivity.this, "登录失败：setTag异常。", Toast.LENGTH_SHORT).show();
		                        break;
						}
						
						if (bSetTag) {
		    	            // The new-terminal and first-enter flags are cleared, and
		    	            // USER_INFO_HAS_GET is set to false for the new account.
		    	            SharedPreferences.Editor editor = setting.edit();
		    	            editor.putBoolean("IS_NEW_TERMINAL", false);
		                	editor.putString("USER_LOGIN_ACCOUNT_UID", result.getUserAccountUid());
		                	editor.putString("USER_LOGIN_ACCOUNT", userLoginableUid);
		                    editor.putString("USER_LOGIN_NAME", result.getUserName());
		                    editor.putString("USER_LOGIN_HEAD_RAW_URL", result.getUserHeadRawUrl());
		                    editor.putString("USER_LOGIN_HEAD_ICON_URL", result.getUserHeadIconUrl());
		                    editor.putString("USER_LOGIN_SCHOOL_ID", result.getSchoolId());
		                    editor.putString("USER_LOGIN_SCHOOL_NAME", result.getSchoolName());
		                    editor.putString("USER_LOGIN_DEPT_ID", result.getDeptId());
		                    editor.putString("USER_LOGIN_DEPT_NAME", result.getDeptName());
		                    editor.putBoolean("USER_HAS_LOGIN", true);
		                    editor.putBoolean("USER_IS_FRIST_ENTER", false);
		                    // 新账号的用户信息还未获取，“我的”回来时重新获取
		                    editor.putBoolean("USER_INFO_HAS_GET", false);
		        			editor.commit();
							
							// 删除相关缓存
							UIShowRequest request = new UIShowRequest();
							request.setCommand("ui_show");
							request.setAction("vcode_user_switch_account");
							SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
							request.setAction("txt_train_list");
							SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
							request.setAction("txt_fillin_summary");
							SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
							request.setAction("txt_fillin_ques_list");
							SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
							request.setAction("txt_fillin_ques_detail");
							SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
							request.setAction("txt_fillin_kbnode");
							SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
							request.setAction("txt_lecture_play_intro");
							SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
							request.setAction("jxt_notify_list");
							SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
							request.setAction("jxt_leaspeech_list");
							SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
							request.setAction("chat_addr_book_query");
							SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
							SQLiteDBUtil.getInstance(SettingSettingActivity.this).delAllAlbumListCache();

							request.setCommand("ui_show");
							request.setAction("query_teacher_switch_class_course_list");
							SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
							
		    	            Toast.makeText(SettingSettingActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
		    	            
			                // RESULT_OK tells the caller the account changed, and then this screen
			                // closes.
			                setResult(RESULT_OK);
			                finish();
						}
		    		}
		    		// The pop-up message is shown for any non-null reply, whether it is a success
		    		// or an error.
		    		if (!result.getPopMsg().equals(""))
		    			Toast.makeText(SettingSettingActivity.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
