/*
 * Runs the user's profile and settings screen. It shows the name, school and department, and
 * account from shared preferences, sends each menu row to another screen, and runs six AsyncTask
 * subclasses for loading the profile, downloading the head icon, uploading a new avatar, checking
 * the version and downloading the APK, and logging out. Profile data flows from LoadUserInfoTask
 * into preferences and then into the labels. Any message sent to handler reloads the avatar from
 * the path stored under USER_LOGIN_HEAD_ICON_PATH. The avatar change chains camera or gallery,
 * then crop, then SetUserInfoTask, through onActivityResult request codes. The upgrade flow shares
 * response, dialog, fileApk and the progress fields between CheckVersionTask, DownloadApkTask,
 * onClick and onCancel.
 */
package com.norbemex.wisdom.study.basic.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.asaf.AsafService;
import com.norbemex.wisdom.study.basic.main.NorbemexApplication;
import com.norbemex.wisdom.study.basic.setting.shape.WXShareActivity;
import com.norbemex.wisdom.study.campaign.account.AccountActivity;
import com.norbemex.wisdom.study.campaign.game.ShakeActivity;
import com.norbemex.wisdom.study.classalbum.activity.ClassAlbumActivity;
import com.norbemex.wisdom.study.jxt.chat.ChatActivity;
import com.norbemex.wisdom.study.jxt.contacts.ConstactsLableTabActivity;
import com.norbemex.wisdom.study.learning.txt.train.TxtWabookListActivity;
import com.norbemex.wisdom.study.message.info.ApnInfo;
import com.norbemex.wisdom.study.message.request.AppStartupRequest;
import com.norbemex.wisdom.study.message.request.LogoutRequest;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.request.UserInfoGetRequest;
import com.norbemex.wisdom.study.message.request.UserInfoSetRequest;
import com.norbemex.wisdom.study.message.response.AppStartupResponse;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.LogoutResponse;
import com.norbemex.wisdom.study.message.response.UploadResultResponse;
import com.norbemex.wisdom.study.message.response.UserInfoGetResponse;
import com.norbemex.wisdom.study.message.response.UserInfoSetResponse;
import com.norbemex.wisdom.study.tool.service.ExitAppService;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DateTimeUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;
import com.norbemex.wisdom.study.util.NorbemexApnUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.NorbemexRadiusImageView;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Acts as the click listener for every menu row and for the upgrade dialog's buttons, and as the
 * cancel listener for that dialog, so the whole upgrade flow is driven from onClick and onCancel.
 */
public class SettingActivity extends Activity implements
        View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Preferences file named by ConstantUtil; the labels, the avatar handler and every task read
     * and write user fields and flags through it.
     */
    private SharedPreferences setting;
    /**
     * Holds the getNowMsTime string of the last unconfirmed back press; empty means no press is
     * pending, so the next press only shows the exit hint.
     */
    private String sBackPressedTime = "";
    private DialogUtil.SetHeadDialog setHeadDialog;
    private DialogUtil.TipDialog tipDialog;
    private LinearLayout lyUpdate;
    private LinearLayout lyQrCode;
    private LinearLayout lyHelp;
    private LinearLayout lyAbout;
    private LinearLayout lyScore;
    private LinearLayout lyShare;
    private LinearLayout myclassphoto;
    private NorbemexRadiusImageView lySetHead;
    private LinearLayout setting_setting;
    private LinearLayout setting_myclass;
    private LinearLayout setting_contact;
    private TextView setting_userclass;
    private TextView setting_username;
    private TextView setting_useraccount;
    private LinearLayout setting_chatting;
    /**
     * Task references are kept so that a newer run can cancel an older one and onDestroy can
     * cancel whatever is still running.
     */
    private LoadUserInfoTask loadTask;
    private ImageDownLoadTask downloadTask;
    /**
     * Target file for the camera capture and for the crop output. It is created before either
     * picker starts, kept across recreation through onSaveInstanceState, and copied by
     * SetUserInfoTask.
     */
    private File fileHead;
    private CheckVersionTask checkTask;
    /**
     * Last parsed version-check result. CheckVersionTask writes it on the background thread;
     * onClick, onCancel and DownloadApkTask read it later and assume it is non-null, because the
     * upgrade dialog only opens when it is.
     */
    private AppStartupResponse response;
    /**
     * One progress dialog shared by CheckVersionTask, SetUserInfoTask and LogoutTask; each task's
     * cancel listener sets it to null, so that task's onPostExecute skips the dismiss.
     */
    private ProgressDialog pd;
    /**
     * Upgrade dialog built by CheckVersionTask; the text of its OK button also records the state
     * of the download flow (download now, cancel download, install), and onClick switches on that
     * text.
     */
    private DialogUtil.UpgradeDialog dialog;
    /**
     * Bytes written so far by downloadApkFile; together with sProgress it is updated in the
     * background loop and read by onProgressUpdate when code 1 arrives.
     */
    private int nProgerss = 0;
    private String sProgress = "";
    /**
     * APK produced by DownloadApkTask, or null after a failed or rejected download; the install
     * branch of onClick acts only when it is set.
     */
    private File fileApk;
    private DownloadApkTask downloadApkTask;
    private SetUserInfoTask setUserInfoTask;
    private LinearLayout lyMyWabook;
    private LinearLayout lyShake;
    private LinearLayout lyAccount;
    private LinearLayout lyError;
    /**
     * True until the first onResume, which skips the reload because onCreate has already started
     * loadTask.
     */
    private boolean bInitUI = true;
    private LogoutTask logoutTask;

    private IWXAPI api;

    // 刷新头像显示
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        // Every message, whatever its what value, reloads the avatar from
        // USER_LOGIN_HEAD_ICON_PATH, so callers only store a new path and send an empty message.
        // The handler is created along with the activity on the main thread, so it can touch views
        // here.
        @Override
        public void dispatchMessage(Message msg) {
            String head_path = setting.getString(
                    "USER_LOGIN_HEAD_ICON_PATH", "");
            // With no stored path the bundled default icon is shown.
            if (head_path.equals("")) {
                Bitmap bitmap = BitmapFactory.decodeResource(
                        getResources(), R.drawable.default_head_icon);
                lySetHead.setImageBitmap(bitmap);
                lySetHead.postInvalidate();
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(head_path);
                // A path that cannot be decoded, such as a missing or unreadable file, gives null,
                // and the view keeps the image it already has.
                if (bitmap != null) {
                    lySetHead.setImageBitmap(bitmap);
                    lySetHead.postInvalidate();
                }
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * Fills the screen from cached preferences first and then starts LoadUserInfoTask, so stored
     * values appear at once and are replaced when the server reply arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 保存页面实例
        ActivityUtil.getInstance().addActivity(this);

        super.onCreate(savedInstanceState);
        // Restores the capture target saved in onSaveInstanceState. If the activity was recreated
        // while the camera or crop screen was open, the crop and upload steps would otherwise find
        // fileHead null.
        if ((savedInstanceState != null) && (savedInstanceState.getString("fileHead") != null)) {
            fileHead = new File(savedInstanceState.getString("fileHead"));
        }
        setContentView(R.layout.setting_activities);

        // Opened with mode 0 (private); the labels below and every task use this same instance.
        setting = getSharedPreferences(
                ConstantUtil.getSharedPreferencesName(this), 0);

        lySetHead = (NorbemexRadiusImageView) findViewById(R.id.lySetHead);
        lySetHead.setOnClickListener(this);
        setting_setting = (LinearLayout) findViewById(R.id.setting_setting);
        setting_setting.setOnClickListener(this);
        myclassphoto = (LinearLayout) findViewById(R.id.myclassphoto);
        myclassphoto.setOnClickListener(this);

        setting_myclass = (LinearLayout) findViewById(R.id.setting_myclass);
        setting_myclass.setOnClickListener(this);

        setting_contact = (LinearLayout) findViewById(R.id.setting_contact);
        setting_contact.setOnClickListener(this);

        setting_userclass = (TextView) findViewById(R.id.setting_userclass);
        setting_username = (TextView) findViewById(R.id.setting_username);
        setting_useraccount = (TextView) findViewById(R.id.setting_useraccount);
        
        setting_chatting = (LinearLayout) findViewById(R.id.setting_chatting);
        setting_chatting.setOnClickListener(this);

        lyUpdate = (LinearLayout) findViewById(R.id.lyUpdate);
        lyUpdate.setOnClickListener(this);

        lyQrCode = (LinearLayout) findViewById(R.id.lyQrCode);
        lyQrCode.setOnClickListener(this);

        lyHelp = (LinearLayout) findViewById(R.id.lyHelp);
        lyHelp.setOnClickListener(this);

        lyAbout = (LinearLayout) findViewById(R.id.lyAbout);
        lyAbout.setOnClickListener(this);

        lyScore = (LinearLayout) findViewById(R.id.lyScore);
        lyScore.setOnClickListener(this);
        // 隐藏评价按钮
        lyScore.setVisibility(View.GONE);

        lyShare = (LinearLayout) findViewById(R.id.lyshare);
        lyShare.setOnClickListener(this);

        lyMyWabook = (LinearLayout) findViewById(R.id.lyMyWabook);
        lyMyWabook.setOnClickListener(this);

        lyShake = (LinearLayout) findViewById(R.id.lyShake);
        lyShake.setOnClickListener(this);

        lyAccount = (LinearLayout) findViewById(R.id.lyAccount);
        lyAccount.setOnClickListener(this);

        lyError = (LinearLayout) findViewById(R.id.lyError);
        lyError.setOnClickListener(this);

        // Each choice on the avatar sheet dismisses the sheet before launching its picker; cancel
        // only dismisses it.
        setHeadDialog = new DialogUtil.SetHeadDialog(this);
        setHeadDialog
                .setTakePhotoClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setHeadDialog.dismiss();
                        startCamera();
                    }
                });
        setHeadDialog
                .setLocalPhotoClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setHeadDialog.dismiss();
                        startGallery();
                    }
                });
        setHeadDialog
                .setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setHeadDialog.dismiss();
                    }
                });

        // The tip dialog's OK button only closes it.
        tipDialog = new DialogUtil.TipDialog(this);
        tipDialog
                .setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog.dismiss();
                    }
                });

        // The task is started before the labels are filled, but its onPostExecute runs later on
        // the main thread, so the cached values set below are shown first and overwritten
        // afterwards.
        loadTask = new LoadUserInfoTask();
        loadTask.execute();
        // 初始设置页面用户信息
        String sName = setting.getString("USER_LOGIN_NAME", "");
        setting_username.setText(sName);
        String sDept = setting.getString("USER_LOGIN_SCHOOL_NAME", "") + " "
                + setting.getString("USER_LOGIN_DEPT_NAME", "");
        setting_userclass.setText(sDept);
        String sUserAccount = setting.getString("USER_LOGIN_ACCOUNT", "");
        // An empty stored account hides the account label rather than showing a blank line;
        // LoadUserInfoTask.onPostExecute applies the same rule again.
        if(sUserAccount.equals("")){
        	setting_useraccount.setVisibility(View.GONE);
        }else{
        	setting_useraccount.setText(sUserAccount);
        }
        lySetHead.postInvalidate();
    }

    /**
     * 检测APK文件是否合法
     *
     * @param sFilePath    文件完整路径
     * @param sVersion     标准版本号
     * @param sPackageName 标准包名
     * @return true：合法；false：不合法
     */
    private boolean compareApkFile(String sFilePath, String sVersion,
                                   String sPackageName) {
        boolean result = false;
        try {
            // Checks the package name, then the version name, then the signing certificates, and
            // returns true only if all three match. A missing or unparsable archive, or any
            // exception, gives false, and downloadApkFile then downloads again.
            PackageInfo info = getPackageManager()
                    .getPackageArchiveInfo(sFilePath,
                            android.content.pm.PackageManager.GET_ACTIVITIES);
            if (info != null) {
                if (sPackageName.equals(info.packageName)) {
                    if (sVersion.equals(info.versionName)) {
                        result = hasSameSignature(sFilePath);
                    }
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 检测APK文件签名是否与当前应用一致
     *
     * @param sFilePath 文件完整路径
     * @return true：一致；false：不一致
     */
    private boolean hasSameSignature(String sFilePath) {
        try {
            android.content.pm.PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(sFilePath,
                    android.content.pm.PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    android.content.pm.PackageManager.GET_SIGNATURES);
            // Missing signature data on either side counts as a mismatch, so an unsigned or
            // unreadable archive is never accepted.
            if (archive == null || archive.signatures == null
                    || archive.signatures.length == 0
                    || installed == null || installed.signatures == null) {
                return false;
            }
            // Arrays.equals compares element by element, so both packages must carry the same
            // certificates in the same order. For example, one identical certificate on each side
            // matches, while an extra certificate on either side does not.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 安装应用程序
     *
     * @param Apk 安装文件
     */
    private void installApk(File Apk) {
        // Hands the file to the system package installer through a VIEW intent with the APK MIME
        // type. It is called with fileApk after DownloadApkTask has finished or has reused a
        // cached file.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(Apk),
                "application/vnd.android.package-archive");
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Most cases open another screen. The btnDownloadNow and btnDealLater cases handle the
        // upgrade dialog's OK and cancel buttons, whose listener CheckVersionTask sets to this
        // activity.
        switch (v.getId()) {
            case R.id.lySetHead:
                setHeadDialog.show();
                break;
            case R.id.myclassphoto://打开班级相册列表
            	Intent leaspeech=new Intent(this,ClassAlbumActivity.class);
            	startActivity(leaspeech);
                break;
            case R.id.setting_myclass://跳转到我的班级页面
                Intent asafService_calssroom = new Intent(this, AsafService.class);
                asafService_calssroom.putExtra("asafService", "P05");
                startActivity(asafService_calssroom);
                break;
            case R.id.lyMyWabook:
                Intent txtWabook = new Intent(this,
                        TxtWabookListActivity.class);
                startActivity(txtWabook);
                break;
            case R.id.setting_setting://跳转到设置页面
                Intent setting = new Intent(this, SettingSettingActivity.class);
                // Request code 5: onActivityResult refreshes the avatar when this screen returns
                // RESULT_OK.
                startActivityForResult(setting, 5);
                break;
            case R.id.lyShake: //跳转到摇一摇页面
                Intent shake = new Intent(this, ShakeActivity.class);
                startActivity(shake);
                break;
            case R.id.lyAccount:
                // 跳转到个人账户中心
                Intent account = new Intent(this, AccountActivity.class);
                startActivity(account);
                break;
            case R.id.lyQrCode:
                // 扫码功能
                Intent qrCode = new Intent(this, QrcodeActivity.class);
                startActivity(qrCode);
                break;
            case R.id.lyHelp:
                Intent help = new Intent(this, HelpActivity.class);
                startActivity(help);
                break;
            case R.id.setting_contact : //跳转到联系人页面
                 Intent intent = new Intent(this, ConstactsLableTabActivity.class);
                 startActivity(intent);
                 break;
            case R.id.setting_chatting://跳转到聊天页面
            	Intent chat = new Intent(this, ChatActivity.class );
				//设置跳转时启动的会话类型
				chat.putExtra("session_type", "class_group");
				chat.putExtra("user_name", "班级群");
				startActivity(chat);
            	break;
            case R.id.lyUpdate:
                // Only one version check runs at a time. A still-running check is cancelled and a
                // fresh task replaces it, because an AsyncTask instance can execute only once.
                if (checkTask != null) {
                    if (checkTask.getStatus() == AsyncTask.Status.RUNNING) {
                        checkTask.cancel(true);
                    }
                }
                checkTask = new CheckVersionTask();
                checkTask.execute();
                break;
            case R.id.lyshare:
                // The popup fills its rows in initData and reports the tapped row's index to
                // onClickListener; index 0 is the first entry added.
                PoPBL01Window window = new PoPBL01Window(SettingActivity.this, R.id.ll_setting, R.drawable.pop_bl01_bg) {
                    @Override
                    void initData(ArrayList<PoPItemInfo> popList) {
                        popList.clear();
                        popList.add(new PoPItemInfo(R.drawable.pop_bl01_item_icon2, "分享到微信"));
                        popList.add(new PoPItemInfo(R.drawable.pop_bl01_item_sina, "分享到新浪微博"));
                    }

                    @Override
                    public void onClickListener(View v, int location) {
                        switch (location) {
                            case 0:
                                // 微信分享
                                new WXShareActivity(SettingActivity.this);
                                break;
                            default:
                                break;
                        }
                    }
                };

                window.setTitle("请选择分享途径");
                window.setAnimationStyle(R.style.mypopwindow_anim_style);
                window.show();
                break;
            case R.id.lyAbout:
                Intent about = new Intent(this, AboutActivity.class);
                startActivity(about);
                break;
            case R.id.lyError:
                Intent error = new Intent(this, FeedBackActivity.class);
                startActivity(error);
                break;
            case R.id.lyScore:
                //试用一个自定义对话框
                DialogUtil.StartupAdPicDialogNew adPicDialog = new DialogUtil.StartupAdPicDialogNew(this);
                adPicDialog.setDuration(3000);
                adPicDialog.setBgColor("#FFF000");
                adPicDialog.show();
                break;
            case R.id.lySetPassword:
                Intent password = new Intent(this, SettingPassword.class);
                startActivity(password);
                break;
            case R.id.lySetContactInfo:
                Intent contactInfo = new Intent(this, SettingContactInfo.class);
                startActivityForResult(contactInfo, 3);
                break;
            // All local clean-up happens in LogoutTask.onPostExecute, and only after the server
            // reports success.
            case R.id.btnLogout:
                logoutTask = new LogoutTask();
                logoutTask.execute();
                break;
            case R.id.btnDownloadNow:
                // The OK button's text is the state. "Download now" starts a download and locks
                // the dialog. "Cancel download" stops it and deletes the partial file. Any other
                // text, which is the install label set when a download finishes, installs fileApk.
                // Changing these string resources changes which branch runs.
                if (dialog.getOkButtonText().equals(
                        this.getResources().getString(
                                R.string.upgrade_dialog_download_now))) {
                    // Disabling cancel and back during a download keeps the dialog open with its
                    // progress visible; onProgressUpdate codes 2 and 3, or onPostExecute, enable
                    // them again.
                    dialog.setCancelButtonEnabled(false);
                    dialog.setCancelable(false);
                    dialog.setProgressText("正在下载：00.0%");
                    dialog.setProgressBarVisibility(View.VISIBLE);
                    dialog.setProgress(0);
                    dialog.setOkButtonText(this
                            .getResources()
                            .getString(R.string.upgrade_dialog_cancel_download));
                    // An earlier download still running is cancelled before a new task starts, so
                    // two tasks never write the same file.
                    if (downloadApkTask != null) {
                        if (downloadApkTask.getStatus() == AsyncTask.Status.RUNNING) {
                            downloadApkTask.cancel(true);
                        }
                    }
                    downloadApkTask = new DownloadApkTask();
                    downloadApkTask.execute();
                } else if (dialog
                        .getOkButtonText()
                        .equals(this
                                .getResources()
                                .getString(
                                        R.string.upgrade_dialog_cancel_download))) {
                    if (downloadApkTask != null) {
                        if (downloadApkTask.getStatus() == AsyncTask.Status.RUNNING) {
                            downloadApkTask.cancel(true);
                        }
                    }
                    // Deletes the file that downloadApkFile was writing. It finds the file by the
                    // same rule: the download directory plus NorbemexFileUtil.getFileName of the
                    // app URL.
                    String sFileName = NorbemexFileUtil.getFileName(response
                            .getAppUrl());
                    NorbemexFileUtil.deleteFile(ConstantUtil
                            .getNewApplicationDownloadPath(this) + sFileName);
                    dialog.setProgressBarVisibility(View.GONE);
                    dialog.setCancelButtonEnabled(true);
                    dialog.setCancelable(true);
                    dialog.setOkButtonText(this
                            .getResources()
                            .getString(R.string.upgrade_dialog_download_now));
                } else {
                    // Reached when the button shows the install label, so a second install attempt
                    // reuses the finished file without downloading again.
                    if (fileApk != null) {
                        installApk(fileApk);
                    }
                }
                break;
            case R.id.btnDealLater:
                // Later or exit: any running download is stopped first, so no callback updates a
                // dismissed dialog.
                if (downloadApkTask != null) {
                    if (downloadApkTask.getStatus() == AsyncTask.Status.RUNNING) {
                        downloadApkTask.cancel(true);
                    }
                }
                // UpgradeStyle is compared through its toString text "force"; a forced upgrade
                // cannot be dismissed without leaving the whole application.
                if (response.getUpgradeStyle().toString().equals("force")) {
                    dialog.dismiss();
                    ActivityUtil.getInstance().exitApplication();
                } else {
                    dialog.dismiss();
                }
            default:
                break;
        }
    }

    /**
     * Runs when the upgrade dialog is cancelled by back or by touching outside it, and applies the
     * same rule as btnDealLater. The parameter named dialog hides the field, so the dialog that
     * was cancelled is the one dismissed.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (downloadApkTask != null) {
            if (downloadApkTask.getStatus() == AsyncTask.Status.RUNNING) {
                downloadApkTask.cancel(true);
            }
        }
        if (response.getUpgradeStyle().toString().equals("force")) {
            dialog.dismiss();
            ActivityUtil.getInstance().exitApplication();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Creates the temp directory and names a new file by the current millisecond time, so a
     * capture at millisecond 1000 targets the temp path plus 1000.jpg. The camera is asked to
     * write the full photo there (return-data false), and the result comes back under request code
     * 0.
     */
    private void startCamera() {
        // 创建临时存储路径
        NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(this),
                false);
        // 生成头像保存文件
        fileHead = new File(ConstantUtil.getImageTempSavePath(this)
                + System.currentTimeMillis() + ".jpg");

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(fileHead));
        cameraIntent.putExtra("outputFormat", "JPEG");
        cameraIntent.putExtra("return-data", false);
        startActivityForResult(cameraIntent, 0);
    }

    /**
     * The gallery pick does not write into fileHead; the file is only named here so that the later
     * crop has a destination. The picked image comes back as the Uri in data under request code 1.
     */
    private void startGallery() {
        // 创建临时存储路径
        NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(this),
                false);
        // 生成头像保存文件
        fileHead = new File(ConstantUtil.getImageTempSavePath(this)
                + System.currentTimeMillis() + ".jpg");

        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        galleryIntent.putExtra("outputFormat", "JPEG");
        galleryIntent.putExtra("return-data", true);
        startActivityForResult(galleryIntent, 1);
    }

    /**
     * Crops the camera photo in place: input and output are both fileHead, with a 1:1 aspect ratio
     * and a 96 by 96 output, returned under request code 2.
     */
    private void startCutFromCamera() {
        Intent cutIntent = new Intent("com.android.camera.action.CROP");
        cutIntent.setDataAndType(Uri.fromFile(fileHead), "image/*");
        cutIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(fileHead));
        cutIntent.putExtra("outputFormat", "JPEG");
        cutIntent.putExtra("aspectX", 1);
        cutIntent.putExtra("aspectY", 1);
        cutIntent.putExtra("outputX", 96);
        cutIntent.putExtra("outputY", 96);
        cutIntent.putExtra("crop", "true");
        cutIntent.putExtra("return-data", false);
        startActivityForResult(cutIntent, 2);
    }

    /**
     * Uses the same crop settings as the camera path, but the source is the gallery Uri in data.
     * Both paths therefore end with a 96 by 96 image in fileHead for SetUserInfoTask to copy.
     */
    private void startCutFromGallery(Intent data) {
        Intent cutIntent = new Intent("com.android.camera.action.CROP");
        cutIntent.setDataAndType(data.getData(), "image/*");
        cutIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(fileHead));
        cutIntent.putExtra("outputFormat", "JPEG");
        cutIntent.putExtra("aspectX", 1);
        cutIntent.putExtra("aspectY", 1);
        cutIntent.putExtra("outputX", 96);
        cutIntent.putExtra("outputY", 96);
        cutIntent.putExtra("crop", "true");
        cutIntent.putExtra("return-data", false);
        startActivityForResult(cutIntent, 2);
    }

    /**
     * Chains the avatar flow: 0 (camera) and 1 (gallery) lead to the crop, 2 (crop) starts the
     * upload, and 5 (settings screen) refreshes the avatar. Any result other than RESULT_OK, such
     * as backing out of the crop, ends the chain without an upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            // 拍照
            if (resultCode == Activity.RESULT_OK) {
                // 开始裁剪
                startCutFromCamera();
            }
        }

        if (requestCode == 1) {
            // 本地相册
            if (resultCode == Activity.RESULT_OK) {
                // 开始裁剪
                startCutFromGallery(data);
            }
        } else if (requestCode == 2) {
            // 裁剪照片
            if (resultCode == Activity.RESULT_OK) {

                // A newer crop replaces an upload still in progress, which is cancelled so that
                // only the latest image is saved.
                if (setUserInfoTask != null) {
                    if (setUserInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
                        setUserInfoTask.cancel(true);
                    }
                }
                // 延迟上传
                setUserInfoTask = new SetUserInfoTask();
                // The argument is a delay in milliseconds that doInBackground sleeps before
                // copying and uploading; it is included in the duration later reported to
                // StatService.
                setUserInfoTask.execute(1500);

            }
        } else if (requestCode == 5) {
            // 设置页面返回
            if (resultCode == Activity.RESULT_OK) {
                // An empty message is enough, since the handler reloads the avatar from
                // preferences whatever the message holds.
                handler.sendEmptyMessage(0);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Two back presses close the app. The first stores the time and shows a hint. The second
     * counts only if DateTimeUtil.getMilliSeconds between the stored time and now gives at most
     * 1500. For example, presses 900 apart exit, while presses 2000 apart just store the new time
     * and show the hint again.
     */
    @Override
    public void onBackPressed() {
        if (!sBackPressedTime.equals("")) {
            int nSeconds = DateTimeUtil.getMilliSeconds(sBackPressedTime,
                    DateTimeUtil.getNowMsTime()).intValue();
            if (nSeconds <= 1500) {
                // ExitAppService is started before exitApplication, and the method returns without
                // calling super, so the default back behaviour never finishes this screen on its
                // own.
                Intent service = new Intent(this, ExitAppService.class);
                startService(service);
                ActivityUtil.getInstance().exitApplication();
                return;
            }
        }

        sBackPressedTime = DateTimeUtil.getNowMsTime();
        Toast.makeText(this, "再按一下返回键退出程序", Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancels every task that is still running, so none of their onPostExecute callbacks touch the
     * dialogs, views or preferences of a destroyed screen. Tasks that already finished or never
     * started fail the status check and are skipped.
     */
    @Override
    protected void onDestroy() {
        if (checkTask != null) {
            if (checkTask.getStatus() == AsyncTask.Status.RUNNING) {
                checkTask.cancel(true);
            }
        }
        if (loadTask != null) {
            if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
        }
        if (downloadTask != null) {
            if (downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                downloadTask.cancel(true);
            }
        }
        if (downloadApkTask != null) {
            if (downloadApkTask.getStatus() == AsyncTask.Status.RUNNING) {
                downloadApkTask.cancel(true);
            }
        }
        if (setUserInfoTask != null) {
            if (setUserInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
                setUserInfoTask.cancel(true);
            }
        }
        if (logoutTask != null) {
            if (logoutTask.getStatus() == AsyncTask.Status.RUNNING) {
                logoutTask.cancel(true);
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // onCreate has already started loadTask, so the first resume only clears the flag. Later
        // resumes fetch the profile again only while USER_INFO_HAS_GET is false; LoadUserInfoTask
        // sets that flag and LogoutTask clears it.
        if (bInitUI) {
            bInitUI = false;
        } else {
            // 更新用户信息
            if (!setting.getBoolean("USER_INFO_HAS_GET", false)) {
                loadTask = new LoadUserInfoTask();
                loadTask.execute();
            }
        }

        // The page start here is paired with the page end in onPause under the same page name.
        StatService.onPageStart(this, "设置-主界面");

        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(this, "设置-主界面");
        StatService.onPause(this);

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the capture target path so that onCreate can restore fileHead if the system
        // recreates the activity while the camera or crop screen is in front.
        if (fileHead != null) {
            outState.putString("fileHead", fileHead.getAbsolutePath());
        }
    }

    /**
     * Unregisters from ActivityUtil before finishing, matching the addActivity call in onCreate.
     */
    @Override
    public void finish() {
        // 删除Activity
        ActivityUtil.getInstance().delActivity(this);

        super.finish();
    }

    /**
     * 生成事务ID
     *
     * @return 事务ID
     */
    @SuppressWarnings("unused")
    private String buildTransaction(final String type) {
        // Returns the current millisecond time, prefixed by type when one is given; for example
        // type "text" at millisecond 123456 gives "text123456", and null gives "123456".
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Posts an app-startup request describing the device, parses the upgrade reply into the shared
     * response field, and on the main thread shows either a toast or the upgrade dialog, whose
     * buttons are handled by onClick and onCancel.
     */
    private class CheckVersionTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            if (!isCancelled()) {
                pd = ProgressDialog.show(
                        SettingActivity.this,
                        null,
                        "正在检测新版本...",
                        true, true);
                // The progress dialog is cancelable. Cancelling it cancels the task and dismisses
                // and clears pd, and because the task is then cancelled, AsyncTask never calls
                // onPostExecute.
                pd.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface arg0) {
                                cancel(true);
                                pd.dismiss();
                                pd = null;
                            }
                        });
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            AppStartupRequest request = new AppStartupRequest();
            // IS_NEW_TERMINAL counts as true while absent and is set to false after the first
            // check that yields a parsed reply, so only that first request marks the device as
            // new.
            if (setting.getBoolean("IS_NEW_TERMINAL", true)) {
                request.setIsNewTerminal(true);
            }
            request.setIMEI(DeviceUtil.getPhoneIMEI(SettingActivity.this));
            request.setIMSI(DeviceUtil.getPhoneIMSI(SettingActivity.this));
            request.setAppVersion(DeviceUtil
                    .getAppVersion(SettingActivity.this));
            request.setClientOS("Android");
            request.setOSVersion(DeviceUtil.getSDKVersion());
            request.setManufacturer(DeviceUtil.getManufacturer());
            request.setPhoneModel(DeviceUtil.getPhoneModel());
            request.setResolution(DeviceUtil
                    .getResolution(SettingActivity.this));
            request.setGeneration(DeviceUtil
                    .getGeneration(SettingActivity.this));
            request.setNetworkType(DeviceUtil
                    .getNetworkType(SettingActivity.this));
            request.setOperatorName(DeviceUtil
                    .getOperatorName(SettingActivity.this));
            request.setPhoneType(DeviceUtil.getPhoneType(SettingActivity.this));
            request.setRoamingStatus(DeviceUtil
                    .getRoamingStatus(SettingActivity.this));
            // The preferred APN is sent only when one is found.
            ApnInfo apnInfo = NorbemexApnUtil.getPreferApn(SettingActivity.this);
            if (apnInfo != null) {
                request.setCurrentApn(apnInfo.getApn());
            }
            // WiFi use is taken from the connection name string; any other value is reported as
            // not using WiFi.
            if (DeviceUtil.getConnectNetwork(SettingActivity.this).equals("WiFi")) {
                request.setUsingWifi(true);
            } else {
                request.setUsingWifi(false);
            }
            // An empty service URL means no endpoint is known for this transaction code; the
            // request is then skipped and response is not assigned.
            String sServiceUrl = NetworkUtil.getServiceUrl(SettingActivity.this,
                    request.getTransCode(), "");
            if (!sServiceUrl.equals("")) {
                String sResponse = NetworkUtil.getPostResponse(
                        SettingActivity.this, sServiceUrl,
                        request.toXMLString(SettingActivity.this), 1000, 1500);
                // 判断是否有重定向地址
                BaseResponse baseRresponse = XMLHandlerUtil
                        .getBaseResponse(sResponse);
                // A non-empty redirect URL in the base reply is saved with setServiceUrl for this
                // transaction code, and the same request is posted once more to it; a redirect in
                // that second reply is not followed. LoadUserInfoTask, SetUserInfoTask and
                // LogoutTask repeat this pattern.
                if (baseRresponse != null) {
                    if (!baseRresponse.getRedirectUrl().equals("")) {
                        sServiceUrl = baseRresponse.getRedirectUrl();
                        NetworkUtil.setServiceUrl(SettingActivity.this,
                                request.getTransCode(), "", sServiceUrl);
                        sResponse = NetworkUtil.getPostResponse(
                                SettingActivity.this, sServiceUrl,
                                request.toXMLString(SettingActivity.this),
                                1000, 1500);
                    }
                }

                // A null parse result makes onPostExecute show the network-error toast.
                response = XMLHandlerUtil.getUpgradeResponse(sResponse);
            }

            if (response != null) {
                // 判断MAC是否要变更
                if (!response.getNewMacAddress().equals("")) {
                    // A non-empty new MAC address in the reply is stored through DeviceUtil.
                    DeviceUtil.setMacAddress(SettingActivity.this,
                            response.getNewMacAddress());
                }

                SharedPreferences.Editor editor = setting.edit();
                editor.putBoolean("IS_NEW_TERMINAL", false);
                editor.commit();
            }

            return null;
        }

        /**
         * Handles the reply in order: dismiss the progress dialog, show any server pop message,
         * then treat an empty error code as success. On success, style None reports the app as
         * current, and any other style opens the upgrade dialog.
         */
        @Override
        protected void onPostExecute(Object result) {
            if (pd != null) {
                pd.dismiss();
            }

            if (response != null) {
                if (!response.getPopMsg().equals("")) {
                    Toast.makeText(SettingActivity.this,
                            response.getPopMsg(), Toast.LENGTH_SHORT)
                            .show();
                }

                if (response.getErrorCode().equals("")) {
                    // 判断升级类型
                    if (response.getUpgradeStyle() != NorbemexEnumUtil.UpgradeStyle.None) {
                        dialog = new DialogUtil.UpgradeDialog(
                                SettingActivity.this);
                        // Lines are joined with <br/> tags: the version, then a blank line and the
                        // change notes. The notes block is left out when the server sends none.
                        String sDetail = "最新版本：<br/>"
                                + response.getAppVersion();
                        if (!response.getAppDetail().equals("")) {
                            sDetail += "<br/><br/>更新内容：<br/>"
                                    + response.getAppDetail();
                        }
                        dialog.setUpgradeDetail(sDetail);
                        // For a forced upgrade the cancel button is relabelled to exit the app,
                        // which matches the exit that btnDealLater and onCancel perform for that
                        // style.
                        if (response.getUpgradeStyle().toString()
                                .equals("force")) {
                            dialog.setCancelButtonText(getResources()
                                    .getString(R.string.upgrade_dialog_exit_app));
                        }
                        // This activity handles both buttons and the cancel event, so the download
                        // state kept in the OK button text is driven from onClick and onCancel.
                        dialog.setOkClickListener(SettingActivity.this);
                        dialog.setCancelClickListener(SettingActivity.this);
                        dialog.setOnCancelListener(SettingActivity.this);
                        dialog.show();
                    } else {
                        Toast.makeText(SettingActivity.this, "当前已经是最新版本",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(
                            SettingActivity.this,
                            "检测新版本失败：" + response.getErrorString(),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(SettingActivity.this, "网络连接异常，请稍后再试",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads the APK named by response in the background and reports through publishProgress
     * codes: 0 cached file reused, 1 more bytes written, 2 failure or signature mismatch, 3
     * external storage not mounted.
     */
    private class DownloadApkTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            if (!isCancelled()) {
                // The result goes straight into the shared fileApk field, which onPostExecute and
                // the install branch of onClick read.
                fileApk = downloadApkFile();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (values[0] != null) {
                // Codes arrive as boxed integers and are parsed back from their text.
                switch (Integer.parseInt(values[0].toString())) {
                    case 0:
                        dialog.setProgressText("下载完成(100.0%)");
                        dialog.setProgress(dialog.getProgressMax());
                        break;
                    case 1:
                        // Progress at or above the dialog maximum is shown as complete, so the
                        // last chunk shows 100.0%.
                        if (nProgerss >= dialog.getProgressMax()) {
                            dialog.setProgressText("下载完成(100.0%)");
                            dialog.setProgress(dialog.getProgressMax());
                        } else {
                            dialog.setProgressText("正在下载："
                                    + sProgress);
                            dialog.setProgress(nProgerss);
                        }
                        break;
                    case 2: // 下载错误
                        // On failure the button goes back to "download now" and cancel is enabled
                        // again, so the next OK press takes the start branch in onClick.
                        dialog.setProgressText("下载失败，请重试！");
                        dialog.setOkButtonText(SettingActivity.this
                                .getResources()
                                .getString(R.string.upgrade_dialog_download_now));
                        dialog.setCancelButtonEnabled(true);
                        dialog.setCancelable(true);
                        break;
                    case 3: // SD卡异常
                        dialog.setProgressText("下载失败：当前SD卡不可用或不存在SD卡！");
                        dialog.setOkButtonText(SettingActivity.this
                                .getResources()
                                .getString(R.string.upgrade_dialog_download_now));
                        dialog.setCancelButtonEnabled(true);
                        dialog.setCancelable(true);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * After a run that was not cancelled, the dialog is unlocked. With a file present, the OK
         * button takes the install label, which sends later OK presses to the install branch, and
         * the installer opens at once.
         */
        @Override
        protected void onPostExecute(Object result) {
            if (!isCancelled()) {
                dialog.setCancelButtonEnabled(true);
                dialog.setCancelable(true);

                if (fileApk != null) {
                    dialog.setOkButtonText(SettingActivity.this
                            .getResources().getString(
                                    R.string.upgrade_dialog_install_new_version));
                    installApk(fileApk);
                }
            }
        }

        /**
         * Returns the APK file, or null when cancelled, when storage is unavailable, when an
         * exception occurs or when the signature does not match. Cancellation is checked before
         * each slow step, so a cancelled task stops early.
         */
        private File downloadApkFile() {
            File file = null;
            String sSdCard = Environment.getExternalStorageState();
            if (isCancelled()) {
                return null;
            }
            if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
                try {
                    if (isCancelled()) {
                        return null;
                    }
                    File dir = new File(
                            ConstantUtil.getNewApplicationDownloadPath(
                                    SettingActivity.this));
                    // Creates the download directory when it does not exist yet.
                    if (dir == null || !dir.exists()) {
                        dir.mkdirs();
                    }
                    String sFileName = NorbemexFileUtil.getFileName(response
                            .getAppUrl());

                    // The target is the download directory plus the last segment of the app URL as
                    // returned by NorbemexFileUtil.getFileName; the cancel branch in onClick
                    // rebuilds the same path to delete the file.
                    file = new File(ConstantUtil
                            .getNewApplicationDownloadPath(
                                    SettingActivity.this)
                            + sFileName);

                    // A file already at that path is reused without a network request when
                    // compareApkFile accepts its package, version and signature; otherwise it is
                    // deleted and downloaded again below.
                    if (file.exists()) {
                        if (compareApkFile(
                                file.getPath(),
                                response.getAppVersion(),
                                getPackageName())) {
                            // 已下载过相同版本，直接返回
                            publishProgress(0);
                            return file;
                        }
                    }

                    String sUrl = NetworkUtil.encodeDownloadUrl(response.getAppUrl());
                    URL url = new URL(sUrl);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    // Only the connect timeout is set, to 10000 ms; the content length read next
                    // becomes the progress bar maximum.
                    conn.setConnectTimeout(10000);
                    int nTotal = conn.getContentLength();
                    dialog.setProgressMax(nTotal);
                    if (isCancelled()) {
                        return null;
                    }
                    InputStream is = conn.getInputStream();
                    if (isCancelled()) {
                        is.close();
                        return null;
                    }
                    // The old file is removed before writing, so leftover bytes from a rejected
                    // copy never mix with the new download.
                    file.delete();
                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedInputStream bis = new BufferedInputStream(
                            is);
                    byte[] buffer = new byte[1024];
                    int length;
                    nProgerss = 0;
                    // Reads in 1024-byte chunks. A cancel breaks out of the loop, leaving a
                    // partial file that is still returned; the cancel branch in onClick deletes
                    // it.
                    while ((length = bis.read(buffer)) != -1) {
                        if (isCancelled()) {
                            break;
                        }
                        fos.write(buffer, 0, length);
                        nProgerss = nProgerss + length;
                        // Percentage of bytes written against the content length, with one
                        // decimal; for example 512000 of 1024000 bytes gives 50.0 and the text
                        // 50.0%.
                        sProgress = String
                                .format("%2.1f", (float) nProgerss
                                        / nTotal * 100.0f, "")
                                + "%";
                        publishProgress(1);
                    }
                    fos.close();
                    bis.close();
                    is.close();
                    // The finished file must be signed with the same certificates as the installed
                    // app. Otherwise it is deleted, null is returned and code 2 reports a failure.
                    if (!isCancelled() && !hasSameSignature(file.getPath())) {
                        file.delete();
                        file = null;
                        publishProgress(2);
                    }
                } catch (Exception e) {
                    // Any I/O or URL error gives null and code 2, which resets the dialog so the
                    // user can retry.
                    file = null;
                    publishProgress(2);
                }
            } else {
                // Storage is not mounted: code 3 shows the storage message and nothing is
                // downloaded.
                file = null;
                publishProgress(3);
            }

            return file;
        }

    }

    /**
     * Resolves a head-icon URL to a local file. It reuses the SQLite image cache when the cached
     * file still exists and otherwise downloads a new copy, then stores the path under
     * USER_LOGIN_HEAD_ICON_PATH and triggers the avatar reload.
     */
    private class ImageDownLoadTask extends
            AsyncTask<String, Object, Boolean> {

        private String sCacheUrl = "";
        private String sCachePath = "";

        @Override
        protected Boolean doInBackground(String... params) {
            sCacheUrl = params[0];
            Boolean result = true;
            sCachePath = SQLiteDBUtil.getInstance(
                    SettingActivity.this)
                    .getImageCachePath(sCacheUrl);
            // A cache hit keeps result true and leaves sCachePath pointing at the cached file, so
            // onPostExecute still stores that path.
            if (sCachePath.equals("")
                    || !NorbemexFileUtil.fileIsExists(sCachePath)) {
                // Each new download gets its own name: head_ plus a random UUID plus the URL's
                // extension, saved in the head directory.
                String sFileName = "head_" + UUID.randomUUID().toString()
                        + "." + NorbemexFileUtil.getExtensionName(sCacheUrl);
                sCachePath = ConstantUtil.getHeadSavePath(SettingActivity.this)
                        + sFileName;
                result = false;

                // 最多尝试下载3次
                for (int nTotalCount = 1; nTotalCount <= 3; nTotalCount++) {
                    // Tries up to three times and stops at the first success; after three failures
                    // result is false and the stored path is left unchanged.
                    result = NetworkUtil.downloadFile(
                            SettingActivity.this,
                            sCacheUrl,
                            ConstantUtil.getHeadSavePath(SettingActivity.this),
                            sFileName);
                    if (result) {
                        break;
                    }
                }

                // Only a download that completes before cancellation is recorded in the cache; if
                // the task was cancelled, result becomes null.
                if (result) {
                    if (!isCancelled()) {
                        SQLiteDBUtil.getInstance(SettingActivity.this)
                                .addImageCache(sCacheUrl, sCachePath, null);
                        publishProgress(sCacheUrl, sCachePath);
                    } else {
                        result = null;
                    }
                }
            }

            return result;
        }

        /**
         * Stores the resolved path and sends the message that reloads the avatar; a false result
         * from failed downloads leaves preferences untouched.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (!isCancelled()) {
                if (result) {
                    // 保存用户信息修改
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putString("USER_LOGIN_HEAD_ICON_PATH",
                            sCachePath);
                    editor.commit();
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Fetches the current user's profile, stores it in preferences, refreshes the name, school and
     * department, and account labels, and starts ImageDownLoadTask for the head icon.
     */
    private class LoadUserInfoTask extends
            AsyncTask<Object, Object, UserInfoGetResponse> {

        @Override
        protected UserInfoGetResponse doInBackground(Object... params) {
            UserInfoGetResponse response = null;

            UserInfoGetRequest request = new UserInfoGetRequest();
            // Follows the same post, single redirect and parse sequence as CheckVersionTask,
            // without the two extra numeric arguments; a null result leaves the screen as it is.
            String sServiceUrl = NetworkUtil.getServiceUrl(SettingActivity.this,
                    request.getTransCode(), "");
            if (!sServiceUrl.equals("")) {
                String sResponse = NetworkUtil.getPostResponse(
                        SettingActivity.this, sServiceUrl,
                        request.toXMLString(SettingActivity.this));
                // 判断是否有重定向地址
                BaseResponse baseRresponse = XMLHandlerUtil
                        .getBaseResponse(sResponse);
                if (baseRresponse != null) {
                    if (!baseRresponse.getRedirectUrl().equals("")) {
                        sServiceUrl = baseRresponse.getRedirectUrl();
                        NetworkUtil.setServiceUrl(SettingActivity.this,
                                request.getTransCode(), "", sServiceUrl);
                        sResponse = NetworkUtil.getPostResponse(
                                SettingActivity.this, sServiceUrl,
                                request.toXMLString(SettingActivity.this));
                    }
                }

                response = XMLHandlerUtil.getUserInfoGetResponse(sResponse);
            }

            return response;
        }

        @Override
        protected void onPostExecute(UserInfoGetResponse result) {
            if (!isCancelled()) {
                if (result != null) {
                    // 下载头像文件
                    if (!result.getUserHeadIconUrl().equals("")) {
                        // A non-empty icon URL replaces any icon download still running, so the
                        // path stored last belongs to the newest URL.
                        if (downloadTask != null) {
                            if (downloadTask.getStatus() == Status.RUNNING) {
                                downloadTask.cancel(true);
                            }
                        }
                        downloadTask = new ImageDownLoadTask();
                        downloadTask.execute(result
                                .getUserHeadIconUrl());
                    }
                    // 保存用户信息修改
                    SharedPreferences.Editor editor = setting.edit();
                    // Fields are written only when the reply carries a user name. An empty name
                    // leaves every stored field, including USER_INFO_HAS_GET, unchanged, and the
                    // labels below then show the old values.
                    if (!result.getUserName().equals("")) {
                        editor.putString("USER_LOGIN_NAME",
                                result.getUserName());
                        editor.putString("USER_LOGIN_ACCOUNT_UID",
                                result.getUserAccountUid());
                        editor.putString("USER_LOGIN_NAME",
                                result.getUserName());
                        editor.putString("USER_LOGIN_HEAD_RAW_URL",
                                result.getUserHeadRawUrl());
                        editor.putString("USER_LOGIN_HEAD_ICON_URL",
                                result.getUserHeadIconUrl());
                        editor.putString("USER_LOGIN_SCHOOL_ID",
                                result.getSchoolId());
                        editor.putString("USER_LOGIN_SCHOOL_NAME",
                                result.getSchoolName());
                        editor.putString("USER_LOGIN_DEPT_ID",
                                result.getDeptId());
                        editor.putString("USER_LOGIN_DEPT_NAME",
                                result.getDeptName());
                        editor.putString("USER_CONTACT_PHONE",
                                result.getUserContactPhone());
                        // Marking the profile as fetched stops onResume from reloading it on later
                        // resumes.
                        editor.putBoolean("USER_INFO_HAS_GET", true);
                    }
                    editor.commit();
                    // The labels are refilled from preferences rather than from result, using the
                    // same rules as onCreate; this task does not write USER_LOGIN_ACCOUNT.
                    String sName = setting.getString("USER_LOGIN_NAME", "");
                    setting_username.setText(sName);
                    String sDept = setting.getString("USER_LOGIN_SCHOOL_NAME",
                            "") + " " + setting.getString("USER_LOGIN_DEPT_NAME", "");
                    setting_userclass.setText(sDept);
                    String sUserAccount = setting.getString("USER_LOGIN_ACCOUNT", "");
                    if(sUserAccount.equals("")){
                    	setting_useraccount.setVisibility(View.GONE);
                    }else{
                    	setting_useraccount.setText(sUserAccount);
                    }
                    // 通知更新UI
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Saves a new avatar. After an optional delay it copies the cropped fileHead into the head
     * directory under a random name and uploads that copy. It then posts a user-info request
     * carrying the upload receipt and file name, and on success stores the copy's path and
     * refreshes the avatar.
     */
    private class SetUserInfoTask extends
            AsyncTask<Integer, Object, UserInfoSetResponse> {

        /**
         * Set in onPreExecute; onPostExecute subtracts it to report how long the whole save took.
         */
        private long startTime = 0;
        /**
         * Path of the renamed copy: it is the file that is uploaded, and on success the path
         * stored for the avatar.
         */
        private String sCachePath = "";

        @Override
        protected void onPreExecute() {
            if (!isCancelled()) {
                pd = ProgressDialog.show(
                        SettingActivity.this,
                        null,
                        "正在保存头像...",
                        true, true);
                // Same cancel pattern as CheckVersionTask; cancelling stops the save before the
                // stored avatar path changes.
                pd.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface arg0) {
                                cancel(true);
                                pd.dismiss();
                                pd = null;
                            }
                        });
            }

            startTime = System.currentTimeMillis();
        }

        @Override
        protected UserInfoSetResponse doInBackground(Integer... params) {
            // params[0] is the sleep in milliseconds (1500 from onActivityResult); an interrupted
            // sleep is ignored and the save continues.
            if (params[0] != null) {
                try {
                    Thread.sleep(params[0]);
                } catch (Exception e) {

                }
            }

            UserInfoSetResponse response = null;

            try {
                // 拷贝文件，修改文件名
                String sFileName = "head_"
                        + UUID.randomUUID().toString()
                        + "."
                        + NorbemexFileUtil.getExtensionName(fileHead
                        .getAbsolutePath());
                // The copy is named head_ plus a random UUID plus fileHead's extension, which is
                // jpg here because both pickers name fileHead with .jpg.
                sCachePath = ConstantUtil.getHeadSavePath(SettingActivity.this)
                        + sFileName;
                // If the copy fails, nothing is uploaded and response stays null, which leads to
                // the failure toast.
                if (NorbemexFileUtil.copyFile(fileHead.getAbsolutePath(),
                        ConstantUtil
                                .getHeadSavePath(SettingActivity.this),
                        sFileName)) {
                    // 先调用上传接口，然后调用头像设置接口
                    UserInfoSetRequest request = new UserInfoSetRequest();
                    String sServiceUrl = NetworkUtil.getServiceUrl(
                            SettingActivity.this,
                            request.getTransCode(), "");
                    if (!sServiceUrl.equals("")) {
                        String sExtensionName = NorbemexFileUtil
                                .getExtensionName(sServiceUrl);
                        // The upload URL is the service URL with _upload inserted before its last
                        // dot; a URL ending in user.do becomes one ending in user_upload.do when
                        // the extension helper returns the text after that dot. A URL with no dot
                        // makes substring throw, and the catch below turns that into a failed
                        // save.
                        int nDot = sServiceUrl.lastIndexOf('.');
                        String sFileWithNoExt = sServiceUrl.substring(
                                0, nDot);
                        String sUploadUrl = sFileWithNoExt + "_upload."
                                + sExtensionName;
                        String sResponse = NetworkUtil.uploadFile(
                                SettingActivity.this, sUploadUrl, sCachePath);
                        UploadResultResponse uploadResultResponse = XMLHandlerUtil
                                .getUploadResultResponse(sResponse);
                        // The second request is sent only when the upload reply parses; it carries
                        // the uploaded file's name and the receipt from that reply.
                        if (uploadResultResponse != null) {
                            request.setPhotoFileName(NorbemexFileUtil
                                    .getFileName(sCachePath));
                            request.setUploadReceipt(uploadResultResponse
                                    .getUploadReceipt());

                            // Posted to the original service URL, following the single redirect
                            // described in CheckVersionTask.
                            sResponse = NetworkUtil.getPostResponse(
                                    SettingActivity.this, sServiceUrl,
                                    request.toXMLString(SettingActivity.this));
                            // 判断是否有重定向地址
                            BaseResponse baseRresponse = XMLHandlerUtil
                                    .getBaseResponse(sResponse);
                            if (baseRresponse != null) {
                                if (!baseRresponse.getRedirectUrl().equals("")) {
                                    sServiceUrl = baseRresponse.getRedirectUrl();
                                    NetworkUtil.setServiceUrl(
                                            SettingActivity.this,
                                            request.getTransCode(), "",
                                            sServiceUrl);
                                    sResponse = NetworkUtil.getPostResponse(
                                            SettingActivity.this, sServiceUrl,
                                            request.toXMLString(SettingActivity.this));
                                }
                            }
                            response = XMLHandlerUtil
                                    .getUserInfoSetResponse(sResponse);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception during the copy, the upload or the parsing is reported as a failed
                // save.
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(UserInfoSetResponse result) {
            if (!isCancelled()) {
                // The duration covers the delay, the copy and both requests; for example a 1500 ms
                // sleep plus 800 ms of network work reports about 2300.
                long duration = System.currentTimeMillis() - startTime;

                if (pd != null) {
                    pd.dismiss();
                }
                if (result != null) {
                    if (!result.getPopMsg().equals("")) {
                        Toast.makeText(SettingActivity.this,
                                result.getPopMsg(), Toast.LENGTH_SHORT)
                                .show();
                    }
                }

                // Success needs a reply with an empty error code, and only then is the avatar path
                // replaced, so a failed save keeps the previous avatar. Both outcomes log the same
                // event id with a different label and the measured duration.
                if (result != null && result.getErrorCode().equals("")) {
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putString("USER_LOGIN_HEAD_ICON_PATH",
                            sCachePath);
                    editor.commit();
                    Toast.makeText(SettingActivity.this, "保存头像成功！",
                            Toast.LENGTH_SHORT).show();

                    // 添加更改头像的用户数据统计
                    StatService.onEventDuration(SettingActivity.this,
                            "setting_headicon_succ", "更改头像成功", duration);

                    handler.sendEmptyMessage(0);
                } else {
                    Toast.makeText(SettingActivity.this, "保存头像失败！",
                            Toast.LENGTH_SHORT).show();

                    // 添加更改头像的用户数据统计
                    StatService.onEventDuration(SettingActivity.this,
                            "setting_headicon_succ", "更改头像失败", duration);
                }
            }
        }
    }

    /**
     * 注销当前用户，并清除本地保存的用户数据和缓存
     */
    private class LogoutTask extends
            AsyncTask<Object, Object, LogoutResponse> {

        /**
         * Shows a cancelable progress dialog; cancelling it cancels the task, so no local data is
         * cleared.
         */
        @Override
        protected void onPreExecute() {
            if (!isCancelled()) {
                pd = ProgressDialog.show(SettingActivity.this, null,
                        "正在注销...", true, true);
                pd.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface arg0) {
                                cancel(true);
                                pd.dismiss();
                                pd = null;
                            }
                        });
            }
        }

        @Override
        protected LogoutResponse doInBackground(
                Object... params) {
            LogoutResponse response = null;

            LogoutRequest request = new LogoutRequest();
            String sServiceUrl = NetworkUtil.getServiceUrl(SettingActivity.this,
                    request.getTransCode(), "");
            if (!sServiceUrl.equals("")) {
                String sResponse = NetworkUtil.getPostResponse(
                        SettingActivity.this, sServiceUrl,
                        request.toXMLString(SettingActivity.this));
                // 判断是否有重定向地址
                BaseResponse baseRresponse = XMLHandlerUtil
                        .getBaseResponse(sResponse);
                if (baseRresponse != null) {
                    if (!baseRresponse.getRedirectUrl().equals("")) {
                        sServiceUrl = baseRresponse.getRedirectUrl();
                        NetworkUtil.setServiceUrl(SettingActivity.this,
                                request.getTransCode(), "", sServiceUrl);
                        sResponse = NetworkUtil.getPostResponse(
                                SettingActivity.this, sServiceUrl,
                                request.toXMLString(SettingActivity.this));
                    }
                }

                response = XMLHandlerUtil.getLogoutResponse(sResponse);
            }

            return response;
        }

        @Override
        protected void onPostExecute(LogoutResponse result) {
            if (!isCancelled()) {
                if (pd != null) {
                    pd.dismiss();
                }
                // A null reply means no endpoint was configured or no reply could be parsed; local
                // data stays as it was.
                if (result == null) {
                    Toast.makeText(SettingActivity.this,
                            "注销失败：无法连接服务器！", Toast.LENGTH_SHORT).show();
                } else {
                    if (!result.getPopMsg().equals("")) {
                        Toast.makeText(SettingActivity.this,
                                result.getPopMsg(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    // A non-empty error code reports the failure and clears nothing; only an empty
                    // code runs the clean-up below.
                    if (!result.getErrorCode().equals("")) {
                        Toast.makeText(
                                SettingActivity.this,
                                "注销失败：" + result.getErrorString(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // 删除头像缓存
                        NorbemexFileUtil.deleteFile(setting.getString("USER_LOGIN_HEAD_ICON_PATH", ""));

                        // 删除SharedPreferences数据
                        SharedPreferences.Editor editor = setting.edit();
                        // Resets every key that LoadUserInfoTask writes, plus the login flag and
                        // the avatar path. Clearing USER_INFO_HAS_GET makes the next resume of
                        // this screen fetch the profile again. The icon file was deleted above
                        // before its key is blanked here, because its path is read from that key.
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
                        // 清除study模块的信息
                        SharedPreferencesUtil.putString(SettingActivity.this, "school_id", "");

                        // 清除内存中的服务跳转上次保存地址
                        NorbemexApplication application = (NorbemexApplication) getApplicationContext();
                        // Empties the application-wide service URL collection returned by
                        // getServiceUrl.
                        application.getServiceUrl().clear();

                        // 退回到首页
                        ActivityUtil.getInstance().getMainActivity().setCurrentTab("homepage");

                        // 清除uishow缓存
                        UIShowRequest uiShowRequest = new UIShowRequest();
                        // One request object is reused: the command stays ui_show while the action
                        // changes, and each call deletes the cached UI-show entries for that
                        // action.
                        uiShowRequest.setCommand("ui_show");
                        uiShowRequest.setAction("txt_train_list");//听力微课训练首页
                        SQLiteDBUtil.getInstance(SettingActivity.this).delUiShowRequestCacheByAction(uiShowRequest);
                        uiShowRequest.setAction("txt_exam_enter");//听力微课考试首页
                        SQLiteDBUtil.getInstance(SettingActivity.this).delUiShowRequestCacheByAction(uiShowRequest);
                        uiShowRequest.setAction("txt_fillin_summary");//填空微课首页回填完成列表
                        SQLiteDBUtil.getInstance(SettingActivity.this).delUiShowRequestCacheByAction(uiShowRequest);
                        uiShowRequest.setAction("txt_fillin_ques_list");//填空微课首页回填未完成列表
                        SQLiteDBUtil.getInstance(SettingActivity.this).delUiShowRequestCacheByAction(uiShowRequest);
                        uiShowRequest.setAction("txt_fillin_ques_detail");//填空微课首页题目详细页
                        SQLiteDBUtil.getInstance(SettingActivity.this).delUiShowRequestCacheByAction(uiShowRequest);
                        uiShowRequest.setAction("txt_fillin_kbnode");//答题入口页
                        SQLiteDBUtil.getInstance(SettingActivity.this).delUiShowRequestCacheByAction(uiShowRequest);
                        uiShowRequest.setAction("txt_lecture_play_intro");//微课首页
                        SQLiteDBUtil.getInstance(SettingActivity.this).delUiShowRequestCacheByAction(uiShowRequest);
                        uiShowRequest.setAction("txt_wabook_list");
                        SQLiteDBUtil.getInstance(SettingActivity.this).delUiShowRequestCacheByAction(uiShowRequest);
                        uiShowRequest.setAction("jxt_notify_list");//家信通首页
                        SQLiteDBUtil.getInstance(SettingActivity.this).delUiShowRequestCacheByAction(uiShowRequest);
                        uiShowRequest.setAction("chat_addr_book_query");//聊天页面的联系人
                        SQLiteDBUtil.getInstance(SettingActivity.this).delUiShowRequestCacheByAction(uiShowRequest);

                        //清除聊天缓存
                        SQLiteDBUtil.getInstance(SettingActivity.this).delAllChatingCache(SettingActivity.this);

                        //清除已读消息的缓存个数
                        SQLiteDBUtil.getInstance(SettingActivity.this).delAllChatNewPieceCnt();

                        // 清除asaf登录令牌
                        SharedPreferencesUtil.putString(SettingActivity.this, "asaf_login_token", "");

                        // 清除相册列表缓存
                        SQLiteDBUtil.getInstance(SettingActivity.this).delAllAlbumListCache();

                        // 删除个推的Tag设置
                        Tag[] tagParam = {new Tag()};
                        // Replaces the push tags with a single tag whose name is empty, passing
                        // the current millisecond time as the string third argument.
                        tagParam[0].setName("");
                        PushManager.getInstance().setTag(SettingActivity.this, tagParam, String.valueOf(System.currentTimeMillis()));
                    }
                }
            }
        }
    }
}
