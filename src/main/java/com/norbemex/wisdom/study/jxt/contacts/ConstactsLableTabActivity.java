package com.norbemex.wisdom.study.jxt.contacts;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.jxt.chat.ChatListActivity;
import com.norbemex.wisdom.study.util.ActivityUtil;

import java.util.ArrayList;

/**
 * 通讯录选项卡：通讯录（ContactsLableActivity）和会话列表（ChatListActivity）。
 */
public class ConstactsLableTabActivity extends TabActivity {

	private LayoutInflater layoutInflater;

	private TabHost tabHost;

	private String[] tagArray = {"Contacts", "ChatList"};
	private String[] textArray = {"通讯录", "消息"};

	@SuppressWarnings("rawtypes")
	private ArrayList<Class> activityList = new ArrayList<Class>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_tabhost_activity);

		activityList.add(ContactsLableActivity.class);
		activityList.add(ChatListActivity.class);

		layoutInflater = LayoutInflater.from(this);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		loadTabItemView();
	}

	/**
	 * 加载选项卡
	 */
	private void loadTabItemView() {
		for (int i = 0; i < activityList.size(); i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tagArray[i]).setIndicator(getTabItemView(i));
			tabSpec.setContent(new Intent(this, activityList.get(i)));
			tabHost.addTab(tabSpec);
		}
		tabHost.setCurrentTab(0);
	}

	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.contact_tabbar_item, null);
		TextView txtItem = (TextView) view.findViewById(R.id.txtItem);
		txtItem.setText(textArray[index]);
		view.setTag(tagArray[index]);
		return view;
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
