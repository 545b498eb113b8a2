package com.norbemex.wisdom.study.basic.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.widget.NorbemexListView;
import com.norbemex.wisdom.study.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @类名称：AboutActivity.java
 * @类描述：关于界面，显示应用名称和版本，列表中可进入注意事项
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	private ImageButton btnBack;
	private TextView txtAppName;
	private NorbemexListView lvAbout;
	private NorbemexListViewAdapter adapterAbout;
	private ArrayList<HashMap<String, Object>> aboutItemList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		// 应用名称和版本
		txtAppName = (TextView) findViewById(R.id.txtAppName);
		txtAppName.setText(DeviceUtil.getAppName(this) + " V" + DeviceUtil.getAppVersion(this));

		aboutItemList = new ArrayList<HashMap<String, Object>>();

		// 注意事项
		HashMap<String, Object> hmItem = new HashMap<String, Object>();
		hmItem.put("text", getResources().getString(R.string.notice_activity_title));
		hmItem.put("arrow", true);
		aboutItemList.add(hmItem);

		lvAbout = (NorbemexListView) findViewById(R.id.lvAbout);
		adapterAbout = new NorbemexListViewAdapter(this, lvAbout, aboutItemList);
		lvAbout.setAdapter(adapterAbout);
		lvAbout.setOnItemClickListener(new AboutOnItemClickListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btnBack:
			finish();
			break;
		}
	}

	/**
	 * 按行号处理点击，行号与onCreate中添加的顺序一致
	 */
	private class AboutOnItemClickListener implements NorbemexListView.OnItemClickListener {

		public void onItemClick(View view, int section, int position, boolean divider) {
			switch (position) {
			// 注意事项
			case 0:
				Intent notice = new Intent(AboutActivity.this, NoticeActivity.class);
				startActivity(notice);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "设置-关于");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "设置-关于");
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
