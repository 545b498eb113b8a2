/*
 * Hosts the two login screens as tabs, with a back button. onCreate lists LoginMobileActivity and
 * LoginAccountActivity. loadTabItemView adds one tab per class, pairing each with the tag and
 * label at the same index and using an indicator view whose view tag equals the tab tag. The back
 * button and the tab indicators share one onClick, which tells them apart by view tag.
 */
package com.norbemex.wisdom.study.basic.login;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;

import java.util.ArrayList;

public class LoginTabActivity extends TabActivity implements View.OnClickListener {
	
	private ImageButton btnBack;
	
	private LayoutInflater layoutInflater;

	private TabHost tabHost;
	
	/**
	 * Indexed in step with activityList, so each array needs at least as many entries as it has
	 * classes.
	 */
	private String[] tagArray = {"AccountLogin", "MoblieLogin"};
	private String[] textArray = {"手机登录", "账号登录"};
	
	private ArrayList<Class> activityList = new ArrayList<Class>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_tab_activity);
		
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setTag("btnBack");
		btnBack.setOnClickListener(this);
		
		activityList.add(LoginMobileActivity.class);
		activityList.add(LoginAccountActivity.class);
		
		layoutInflater = LayoutInflater.from(this);
		tabHost = (TabHost)findViewById(android.R.id.tabhost);
		loadTabItemView();
	}

	/**
	 * 加载菜单项
	 */
	private void loadTabItemView() {
		for (int i = 0; i < activityList.size(); i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tagArray[i]).setIndicator(getTabItemView(i));
			Intent intent = new Intent(this, activityList.get(i));
			tabSpec.setContent(intent);
			tabHost.addTab(tabSpec);
			// Replacing each indicator's click listener means tabs change only through onClick
			// below.
			tabHost.getTabWidget().getChildAt(i).setOnClickListener(this);
		}
		tabHost.setCurrentTab(0);
	}
	
	private View getTabItemView(int index) {
		final View view = layoutInflater.inflate(R.layout.contact_tabbar_item, null);
		TextView txtItem = (TextView)view.findViewById(R.id.txtItem);
		txtItem.setText(textArray[index]);
		txtItem.setTextSize(20);
		view.setTag(tagArray[index]);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// The tab changes only when the clicked tag differs from the current tab's tag. The back
		// button's tag matches no tab, so it falls through to the finish check.
		if (!tabHost.getCurrentTabTag().equals(v.getTag().toString())) {
			if (v.getTag().equals("AccountLogin")) {
				tabHost.setCurrentTabByTag(v.getTag().toString());
			} else if (v.getTag().equals("MoblieLogin")) {
				tabHost.setCurrentTabByTag(v.getTag().toString());
			}
		}
		if (v.getTag().equals("btnBack")) {
			finish();
		}
	}
	
}
