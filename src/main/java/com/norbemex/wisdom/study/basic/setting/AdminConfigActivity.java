/*
 * Lets the user choose between the normal and the testing configuration and save that choice, plus
 * a DNS address, to shared preferences. onCreate restores the stored choice into the two radio
 * buttons and fills the address field. onClick then saves, goes back or exits the whole
 * application. The activity registers itself with ActivityUtil in onCreate and removes itself in
 * finish, so every close path goes through finish.
 */
package com.norbemex.wisdom.study.basic.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil.ConfigType;

/**
 * @类名称：AdminConfigActivity.java
 * @类描述：管理员配置界面
 */

public class AdminConfigActivity extends Activity implements View.OnClickListener {

	private EditText edtDnsUrl;
	private RadioButton rbUsing;
	private RadioButton rbTest;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_config_activity);
		
		// 按钮事件
		findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.btnExitApp).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		
		// 控件赋值
		edtDnsUrl = (EditText)findViewById(R.id.edtDnsUrl);
		rbUsing = (RadioButton)findViewById(R.id.rbUsing);
		rbTest = (RadioButton)findViewById(R.id.rbTest);
		// Falls back to Using when no "config_type" is stored, so on a first launch the normal
		// option is checked.
		String sConfigType = SharedPreferencesUtil.getString(this, "config_type", ConfigType.Using.toString());
		ConfigType configType = ConfigType.fromString(sConfigType);
		// If fromString returns neither value, neither radio button is checked.
		if(configType == ConfigType.Using) {
			rbUsing.setChecked(true);
		} else if(configType == ConfigType.Testing) {
			rbTest.setChecked(true);
		}
		// The field always starts with the constant, not the previously saved "dns_url".
		edtDnsUrl.setText(ConstantUtil.DNS_SERVICE_URL);
	}

	public void onClick(View v) {
		
		switch (v.getId()) {
		// 返回
		case R.id.btnBack:
			this.finish();
			break;
		// 保存
		case R.id.btnSave:
			// Choosing Using stores only the type; any typed DNS address is not saved, as the
			// toast tells the user.
			if(rbUsing.isChecked()) {
				SharedPreferencesUtil.putString(this, "config_type", ConfigType.Using.toString());
				Toast.makeText(this, "您选择了正式使用，系统将使用默认配置，您修改的DNS地址将不生效。", Toast.LENGTH_LONG).show();
			} else if(rbTest.isChecked()) {
				final String sDnsUrl = edtDnsUrl.getText().toString();
				// Blank or whitespace-only input stops here: break leaves the switch before
				// anything is written. Otherwise the untrimmed text is stored.
				if(sDnsUrl.trim().equals("")) {
					Toast.makeText(this, "请输入DNS地址", Toast.LENGTH_LONG).show();
					break;
				}
				
				// Type and address are written together, and the toast says they apply only after
				// a restart.
				SharedPreferencesUtil.putString(this, "config_type", ConfigType.Testing.toString());
				SharedPreferencesUtil.putString(this, "dns_url", sDnsUrl);
				Toast.makeText(this, "您已修改了系统配置，重启软件生效", Toast.LENGTH_LONG).show();
			}
			break;
		// 完全退出
		case R.id.btnExitApp:
			ActivityUtil.getInstance().exitApplication();
			break;
		}
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Pairs with addActivity in onCreate; the back button and the default back press both end up
	 * here.
	 */
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
