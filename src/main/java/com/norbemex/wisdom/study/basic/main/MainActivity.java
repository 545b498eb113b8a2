/*
 * Builds a five-tab bottom bar and checks a login flag in shared preferences before each tab
 * switch. Each tab's indicator view carries the tab's tag. onClick compares that tag with the
 * current tag, writes the static parameter that tells the shared home page which layout to load,
 * and then switches. When the user is not logged in, onClick starts the login screen with a
 * request code equal to the tab index, and onActivityResult replays the click after a successful
 * login. The activity registers itself with ActivityUtil on create and removes itself on finish.
 */
package com.norbemex.wisdom.study.basic.main;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.login.LoginTabActivity;
import com.norbemex.wisdom.study.basic.setting.SettingActivity;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;

import java.util.ArrayList;

public class MainActivity extends TabActivity implements View.OnClickListener {

	/**
	 * Static, so it outlives this instance; onCreate and the click handlers rewrite it before a
	 * tab is shown.
	 */
	public static String parameter = "layout_id=zxdx_home";

	private LayoutInflater layoutInflater;
	private TabHost tabHost;
	private SharedPreferences setting;

	private int[] imageArray = new int[]{R.drawable.tabbar_homepage_selector,
                                         R.drawable.tabbar_news_selector,
                                         R.drawable.tabbar_chat_selector,
                                         R.drawable.tabbar_contacts_selector,
										 R.drawable.tabbar_me_selector};
	private String[] tagArray = new String[]{"homepage", "subhome", "news", "activity", "setting"};
	private String[] textArray = new String[]{"学习空间", "家校互动", "教育资讯","在线活动","我的"};

	/**
	 * Tab content classes in tab order; its size decides how many entries of the three arrays
	 * above are read, so each array needs at least that many.
	 */
	private ArrayList<Class> activityList = new ArrayList<Class>();

	@SuppressWarnings("rawtypes")
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().setMainActivity(this);
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// Reset on every create because a static value left by an earlier instance may still hold
		// another tab's layout.
		parameter = "layout_id=zxdx_home";
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), MODE_PRIVATE);
        // Without a login, only the login screen is started, with no result expected; the tabs
        // below are still built.
        if(!setting.getBoolean("USER_HAS_LOGIN", false)){
            Intent login = new Intent(this, LoginTabActivity.class);
            startActivity(login);
        }
		// 准备选项卡视图
		activityList.add(HomePageNewActivity.class);
		// Four of the five tabs host the same page class and differ only by the parameter written
		// before switching.
		activityList.add(HomePageNewActivity.class);
		activityList.add(HomePageNewActivity.class);
		activityList.add(HomePageNewActivity.class);
		activityList.add(SettingActivity.class);

		layoutInflater = LayoutInflater.from(this);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// 加载选项卡项
		loadTabItemView();
	}

	private void loadTabItemView() {
		for (int i = 0; i < activityList.size(); i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(this.tagArray[i])
					.setIndicator(getTabItemView(i));
			tabSpec.setContent(new Intent(this, activityList.get(i)));
			tabHost.addTab(tabSpec);
			// Child i exists only after addTab, and replacing its click listener routes every tap
			// through onClick instead of the TabHost's own switching.
			tabHost.getTabWidget().getChildAt(i).setOnClickListener(this);
		}
		// 缺省显示第一个页面
		tabHost.setCurrentTab(0);
	}

	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tabbar_item, null);
		// 设置图片
		ImageView imgItem = (ImageView) view.findViewById(R.id.imgItem);
		imgItem.setImageResource(imageArray[index]);
		// 设置文字
		TextView txtItem = (TextView) view.findViewById(R.id.txtItem);
		txtItem.setText(textArray[index]);
		txtItem.getPaint().setFakeBoldText(true);
		// Same value as the tab's tag, so onClick can compare it with getCurrentTabTag.
		view.setTag(tagArray[index]);
		return view;
	}

	public void setCurrentTab(String tag){
		// 注销后切回首页：与onClick一样先改写各页读取的parameter
		if (tag.equals("homepage")) {
			parameter = "layout_id=zxdx_home";
		}
		tabHost.setCurrentTabByTag(tag);
	}
	
	@Override
	public void onClick(View v) {
		// Tapping the tab already shown does nothing.
		if (!tabHost.getCurrentTabTag().equals(v.getTag().toString())) {
			if (v.getTag().equals("news")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
                    // Example: school_id "42" gives "layout_id=edunews_home&school_id=42"; an
                    // empty id leaves the school part out.
                    String sSchoolId = SharedPreferencesUtil.getString(this, "school_id", "");
                    if(!sSchoolId.equals("")){
                        parameter = "layout_id=edunews_home&school_id=" + sSchoolId;
                    }else{
                        parameter = "layout_id=edunews_home";
                    }
					tabHost.setCurrentTabByTag(v.getTag().toString());
				} else {
					Intent login = new Intent(this, LoginTabActivity.class);
					startActivityForResult(login, 2);
				}
			}else if (v.getTag().equals("setting")){
				// This tab writes no parameter, so whatever value was set last stays.
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					tabHost.setCurrentTabByTag(v.getTag().toString());
				} else {
					Intent login = new Intent(this, LoginTabActivity.class);
					startActivityForResult(login, 4);
				}
			}else if (v.getTag().equals("subhome")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					parameter = "layout_id=zxdx_subhome";
					tabHost.setCurrentTabByTag(v.getTag().toString());
				} else {
					Intent login = new Intent(this, LoginTabActivity.class);
					startActivityForResult(login, 1);
				}
			}else if (v.getTag().equals("homepage")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					parameter = "layout_id=zxdx_home";
					tabHost.setCurrentTabByTag(v.getTag().toString());
				} else {
					Intent login = new Intent(this, LoginTabActivity.class);
					startActivityForResult(login, 0);
				}
			}else if (v.getTag().equals("activity")){
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					parameter = "layout_id=zxdx_online_activities";
					tabHost.setCurrentTabByTag(v.getTag().toString());
				} else {
					Intent login = new Intent(this, LoginTabActivity.class);
					startActivityForResult(login, 3);
				}
			}
		}
	}

	/**
	 * Only RESULT_OK switches tabs; a cancelled login leaves the current tab unchanged. The switch
	 * goes through onClick, which rewrites the parameter as a click does.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes equal tab indexes, so each branch replays the click on the tab child with
		// that index.
		if(requestCode==0){
			if (resultCode == RESULT_OK) {
				onClick(tabHost.getTabWidget().getChildAt(0));
			}
		}else if(requestCode==1){
			if (resultCode == RESULT_OK) {
				onClick(tabHost.getTabWidget().getChildAt(1));
			}
		}else if(requestCode==3){
			if (resultCode == RESULT_OK) {
				onClick(tabHost.getTabWidget().getChildAt(3));
			}
		}else if(requestCode==4){
			if(resultCode == RESULT_OK){
				onClick(tabHost.getTabWidget().getChildAt(4));
			}
		}
		else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				onClick(tabHost.getTabWidget().getChildAt(2));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onResume(){
		super.onResume();
		// The page name must match the one in onPause so the stats service can pair start and end.
		StatService.onPageStart(this, "总体-主界面");
	}

	protected void onPause(){
		super.onPause();
		StatService.onPageEnd(this, "总体-主界面");
	}
	
	@Override
	public void finish() {
		// Pairs with the addActivity call in onCreate.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
