/*
 * Shows the administrator entry screen as a fixed four-row list of notice, forum, message and
 * configuration in a NorbemexListView. Tapping a row starts the matching activity. onCreate builds
 * each row as a map and hands the list to NorbemexListViewAdapter. AdminOnItemClickListener maps
 * row positions to target screens, so the order in which rows are added must match its cases. Like
 * the configuration screen, this activity registers with ActivityUtil on creation and removes
 * itself in finish.
 */
package com.norbemex.wisdom.study.basic.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.jxt.bbs.BBSBlockList;
import com.norbemex.wisdom.study.jxt.leaspeech.LeaspeechListActivity;
import com.norbemex.wisdom.study.jxt.notice.NoticeList;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.widget.NorbemexListView;
import com.norbemex.wisdom.study.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @类名称：AdminGateActivity.java
 * @类描述：管理员入口界面
 */

public class AdminGateActivity extends Activity implements View.OnClickListener {

	private NorbemexListView lvAdmin;
	private NorbemexListViewAdapter adapterAdmin;
	private ArrayList<HashMap<String, Object>> adminItemList;
	private ImageButton btnBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_gate_activity);
		
		lvAdmin = (NorbemexListView)findViewById(R.id.lvAdminGate);
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		// Each row is a map holding a "text" label and an "arrow" flag set to true; the order of
		// the adds fixes the row positions 0 to 3.
		adminItemList = new ArrayList<HashMap<String, Object>>();
		
		// 通知
		HashMap<String, Object> hmItem = new HashMap<String, Object>();
		hmItem.put("text", "通知");
		hmItem.put("arrow", true);
		adminItemList.add(hmItem);
		
		// 论坛
		hmItem = new HashMap<String, Object>();
		hmItem.put("text", "论坛");
		hmItem.put("arrow", true);
		adminItemList.add(hmItem);
		
		// 留言
		hmItem = new HashMap<String, Object>();
		hmItem.put("text", "留言");
		hmItem.put("arrow", true);
		adminItemList.add(hmItem);
		
		// 配置
		hmItem = new HashMap<String, Object>();
		hmItem.put("text", "配置");
		hmItem.put("arrow", true);
		adminItemList.add(hmItem);
		
		adapterAdmin = new NorbemexListViewAdapter(this, null, adminItemList);
		lvAdmin.setAdapter(adapterAdmin);
		// Row taps go to the inner listener, while onClick only handles the back button.
		lvAdmin.setOnItemClickListener(new AdminOnItemClickListener());
	}

	public void onClick(View v) {
		
		switch (v.getId()) {
		// 返回
		case R.id.btnBack:
			this.finish();
			break;
		}
	}
	
	private class AdminOnItemClickListener implements NorbemexListView.OnItemClickListener {

		/**
		 * Only position is used; section and divider are ignored. For example, tapping the third
		 * row, "留言", gives position 2 and opens LeaspeechListActivity. Any position outside 0 to 3
		 * does nothing.
		 */
		public void onItemClick(View view, int section, int position, boolean divider) {
			Intent intent;
			switch(position) {
			// 通知
			case 0:
				intent = new Intent(AdminGateActivity.this, NoticeList.class);
				startActivity(intent);
				break;
			// 论坛
			case 1:
				intent = new Intent(AdminGateActivity.this, BBSBlockList.class);
				startActivity(intent);
				break;
			// 留言
			case 2:
				intent = new Intent(AdminGateActivity.this, LeaspeechListActivity.class);
				startActivity(intent);
				break;
			// 配置
			case 3:
				intent = new Intent(AdminGateActivity.this, AdminConfigActivity.class);
				startActivity(intent);
				break;
			}
		}
	}
	
	/**
	 * Calls finish directly rather than the superclass method, so the ActivityUtil removal in
	 * finish still runs.
	 */
	public void onBackPressed() {
		finish();
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Removes this activity from ActivityUtil before finishing, balancing the addActivity call in
	 * onCreate.
	 */
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
