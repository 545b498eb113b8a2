package com.norbemex.wisdom.study.jxt.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.NorbemexUIShowTask;
import com.norbemex.wisdom.study.message.info.ChatListInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天会话列表：[UIShow chat_query_new_piece_cnt]，显示每个会话的最后消息和未读消息数，点击打开会话。
 */
public class ChatListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ImageDownloader.OnDownloadCompleteListener {

	private ImageButton btnRefresh;
	private TextView txtTitle;
	private ListView lvChatList;

	private UIShowRequest request;
	private LoadChatListTask loadTask;
	private boolean bResumed = false;

	private ArrayList<ChatListInfo> chatList = new ArrayList<ChatListInfo>();
	private ChatListAdapter adapter;
	private ImageDownloader imageDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list_activity);

		findViewById(R.id.btnBack).setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		lvChatList = (ListView) findViewById(R.id.listView);
		lvChatList.setOnItemClickListener(this);

		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);

		adapter = new ChatListAdapter(this);
		lvChatList.setAdapter(adapter);

		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("chat_query_new_piece_cnt");
		request.setParameter("");

		loadChatList();
	}

	private void loadChatList() {
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(false);
		}
		loadTask = new LoadChatListTask(this, request);
		loadTask.execute();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			loadChatList();
			break;
		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatListInfo info = chatList.get(position);
		Intent chat = new Intent(this, ChatActivity.class);
		chat.putExtra("session_type", info.getSessionType());
		chat.putExtra("session_uid", info.getSessionUid());
		chat.putExtra("user_name", info.getSessionName());
		chat.putExtra("opp_user_role", info.getOppUserRole());
		chat.putExtra("opp_user_account_uid", info.getOppUserAccountUid());
		startActivity(chat);
	}

	public void onDownloadComplete(String url, Drawable drawable) {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到本界面时（看过会话、从名片聊过）最后一条和未读数可能已变化，重新加载列表；
		// 第一次由 onCreate 加载
		if (bResumed) {
			SQLiteDBUtil.getInstance(this).delRequestCache(request);
			loadChatList();
		}
		bResumed = true;
		StatService.onPageStart(this, "聊天-会话列表");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "聊天-会话列表");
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
	 * 会话列表加载任务
	 */
	private class LoadChatListTask extends NorbemexUIShowTask {

		public LoadChatListTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btnRefresh.setEnabled(false);
		}

		@Override
		protected List<?> readDataInfoCsv(String sFilePath, int nIndex) {
			return NorbemexFileUtil.readChatListInfo(sFilePath);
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
			chatList.clear();
			List<ChatListInfo> dataList = (List<ChatListInfo>) dataMap.get(0);
			if (dataList != null) {
				chatList.addAll(dataList);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onFinish() {
			btnRefresh.setEnabled(true);
		}
	}

	/**
	 * 会话列表适配器
	 */
	private class ChatListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private class ViewHolder {
			ImageView imgIcon;
			TextView txtName;
			TextView txtTime;
			TextView txtContent;
			RelativeLayout ryUnreadCount;
			TextView txtUnreadCount;
		}

		public ChatListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return chatList.size();
		}

		public Object getItem(int position) {
			return chatList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chat_list_item, parent, false);
				vh = new ViewHolder();
				vh.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
				vh.txtName = (TextView) convertView.findViewById(R.id.txtName);
				vh.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
				vh.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
				vh.ryUnreadCount = (RelativeLayout) convertView.findViewById(R.id.ryUnreadCount);
				vh.txtUnreadCount = (TextView) convertView.findViewById(R.id.txtUnreadCount);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			ChatListInfo info = chatList.get(position);
			vh.txtName.setText(info.getSessionName());
			vh.txtTime.setText(info.getFinalChatTime());
			vh.txtContent.setText(info.getLastMessageText());

			Drawable drawable = null;
			if (!info.getSenderIcon().equals("")) {
				drawable = imageDownloader.getImageDrawable(info.getSenderIcon());
			}
			if (drawable != null) {
				vh.imgIcon.setImageDrawable(drawable);
			} else {
				vh.imgIcon.setImageResource(R.drawable.default_head_icon);
			}

			// 未读消息数大于0时显示
			int nUnreadCount = 0;
			try {
				nUnreadCount = Integer.parseInt(info.getUnReadCntInc().trim());
			} catch (NumberFormatException e) {
				nUnreadCount = 0;
			}
			if (nUnreadCount > 0) {
				vh.ryUnreadCount.setVisibility(View.VISIBLE);
				vh.txtUnreadCount.setText(String.valueOf(nUnreadCount));
			} else {
				vh.ryUnreadCount.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
