package com.norbemex.wisdom.study.jxt.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.NorbemexUIShowTask;
import com.norbemex.wisdom.study.jxt.chat.ChatActivity;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.info.UserInfoData;
import com.norbemex.wisdom.study.message.info.UserInfoDetailData;
import com.norbemex.wisdom.study.message.info.UserInfoPhotoData;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联系人信息：[UIShow ←extras]（cmd, action, parameter 为 teacher_uid=… 或 stu_uid=…）。
 * 模块数据：0 基本数据（key, value：姓名、联系电话），1 详细数据（title, content, is_msisdn），2 头像（cphoto）。
 * 可拨打电话，或与该联系人聊天。
 */
public class UserInfoActivity extends Activity implements View.OnClickListener,
		ImageDownloader.OnDownloadCompleteListener {

	private String sCommand = "", sAction = "", sParameter = "";
	// 联系人角色和UID（由parameter得到）
	private String sUserRole = "", sUserUid = "";
	private String sContactName = "", sContactNum = "", sHeadIcon = "";

	private ImageButton btnRefresh;
	private TextView txtTitle;
	private ImageView imgUserHead;
	private TextView txtContactName;
	private TextView txtContactNum;
	private ImageView imgCallPhone;
	private ListView lvUserInfo;
	private Button btnChat;

	private UIShowRequest request;
	private LoadUserInfoTask loadTask;

	private ArrayList<UserInfoDetailData> detailList = new ArrayList<UserInfoDetailData>();
	private UserInfoAdapter adapter;
	private ImageDownloader imageDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity);

		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");
		// parameter为"teacher_uid=…"时是教师，"stu_uid=…"时是学生(家长)
		if (sParameter.startsWith("teacher_uid=")) {
			sUserRole = "teacher";
		} else {
			sUserRole = "parent";
		}
		sUserUid = sParameter.substring(sParameter.indexOf('=') + 1);

		findViewById(R.id.btnBack).setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		imgUserHead = (ImageView) findViewById(R.id.imgUserHead);
		txtContactName = (TextView) findViewById(R.id.txtContactName);
		txtContactNum = (TextView) findViewById(R.id.txtContactNum);
		imgCallPhone = (ImageView) findViewById(R.id.imgCallPhone);
		imgCallPhone.setOnClickListener(this);
		lvUserInfo = (ListView) findViewById(R.id.listUserInfo);
		btnChat = (Button) findViewById(R.id.btnChat);
		btnChat.setOnClickListener(this);

		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);

		adapter = new UserInfoAdapter(this);
		lvUserInfo.setAdapter(adapter);

		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		loadUserInfo();
	}

	private void loadUserInfo() {
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(false);
		}
		loadTask = new LoadUserInfoTask(this, request);
		loadTask.execute();
	}

	/**
	 * 拨打电话
	 */
	private void callPhone(String sMsisdn) {
		if (!sMsisdn.equals("")) {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sMsisdn)));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			loadUserInfo();
			break;
		case R.id.imgCallPhone:
			callPhone(sContactNum);
			break;
		case R.id.btnChat:
			// 与该联系人一对一聊天
			Intent chat = new Intent(this, ChatActivity.class);
			chat.putExtra("session_type", "one_to_one");
			chat.putExtra("user_name", sContactName);
			chat.putExtra("opp_user_role", sUserRole);
			chat.putExtra("opp_user_account_uid", sUserUid);
			startActivity(chat);
			break;
		default:
			break;
		}
	}

	public void onDownloadComplete(String url, Drawable drawable) {
		if (url.equals(sHeadIcon)) {
			imgUserHead.setImageDrawable(drawable);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "通讯录-联系人信息");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "通讯录-联系人信息");
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(false);
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * 联系人信息加载任务
	 */
	private class LoadUserInfoTask extends NorbemexUIShowTask {

		public LoadUserInfoTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btnRefresh.setEnabled(false);
		}

		@Override
		protected List<?> readDataInfoCsv(String sFilePath, int nIndex) {
			switch (nIndex) {
			case 0:
				return NorbemexFileUtil.readUserInfoData(sFilePath);
			case 1:
				return NorbemexFileUtil.readUserInfoDetailData(sFilePath);
			case 2:
				return NorbemexFileUtil.readUserInfoPhotoData(sFilePath);
			default:
				return null;
			}
		}

		@Override
		public void loadTemplateAttrInfo(TemplateAttrCsvInfo templateAttrCsvInfo) {
			if (templateAttrCsvInfo.getKey().equals("标题")) {
				txtTitle.setText(templateAttrCsvInfo.getValue());
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void loadDataInfo(Map<Integer, List<?>> dataMap) {
			// 基本数据
			List<UserInfoData> basicList = (List<UserInfoData>) dataMap.get(0);
			if (basicList != null) {
				for (UserInfoData info : basicList) {
					if (info.getKey().equals("姓名")) {
						sContactName = info.getValue();
					} else if (info.getKey().equals("联系电话")) {
						sContactNum = info.getValue();
					}
				}
			}
			txtContactName.setText(sContactName);
			txtContactNum.setText(sContactNum);
			imgCallPhone.setVisibility(sContactNum.equals("") ? View.GONE : View.VISIBLE);

			// 详细数据
			detailList.clear();
			List<UserInfoDetailData> tempList = (List<UserInfoDetailData>) dataMap.get(1);
			if (tempList != null) {
				detailList.addAll(tempList);
			}
			adapter.notifyDataSetChanged();

			// 头像
			List<UserInfoPhotoData> photoList = (List<UserInfoPhotoData>) dataMap.get(2);
			if (photoList != null && photoList.size() > 0) {
				sHeadIcon = photoList.get(0).getCphoto();
			}
			Drawable drawable = null;
			if (!sHeadIcon.equals("")) {
				drawable = imageDownloader.getImageDrawable(sHeadIcon);
			}
			if (drawable != null) {
				imgUserHead.setImageDrawable(drawable);
			} else {
				imgUserHead.setImageResource(R.drawable.default_head_icon);
			}
		}

		@Override
		protected void onFinish() {
			btnRefresh.setEnabled(true);
		}
	}

	/**
	 * 详细数据列表适配器，is_msisdn为"Y"的行可拨打电话
	 */
	private class UserInfoAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private class ViewHolder {
			TextView txtTitle;
			TextView txtContent;
			ImageView imgCallPhone;
		}

		public UserInfoAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return detailList.size();
		}

		public Object getItem(int position) {
			return detailList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.user_info_list_item, parent, false);
				vh = new ViewHolder();
				vh.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
				vh.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
				vh.imgCallPhone = (ImageView) convertView.findViewById(R.id.imgCallPhone);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final UserInfoDetailData info = detailList.get(position);
			vh.txtTitle.setText(info.getTitle());
			vh.txtContent.setText(info.getContent());
			if (info.getIsMsisdn().equals("Y")) {
				vh.imgCallPhone.setVisibility(View.VISIBLE);
				vh.imgCallPhone.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						callPhone(info.getContent());
					}
				});
			} else {
				vh.imgCallPhone.setVisibility(View.GONE);
				vh.imgCallPhone.setOnClickListener(null);
			}
			return convertView;
		}
	}
}
