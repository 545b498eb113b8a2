/*
 * Shows a fixed, numbered notice text on a screen with a back button, and reports page start and
 * end to StatService while the screen is visible. The activity adds itself to the shared
 * ActivityUtil list on creation and removes itself in finish, and the hardware back key is routed
 * through that same finish path.
 */
package com.norbemex.wisdom.study.basic.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;

public class NoticeActivity extends Activity implements View.OnClickListener {
	private ImageButton btnBack;
	private TextView txtDesc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_activity);
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		txtDesc = (TextView) findViewById(R.id.txtDesc);
		// The app name is inserted into the first item, and each <br/> pair becomes a blank line
		// once Html.fromHtml parses the string.
		String sNotcie = "1、目前，" + DeviceUtil.getAppName(this) + "系统使用范围为云溪市的教育工作者及广大的学生家长；<br/><br/>2、提供资讯、学生、沟通等一系列功能，并处于不断丰富中；<br/><br/>3、各活动及相关规则的最终解释权归云溪市学务署所有；<br/><br/>4、现在功能还在不断地丰富、调整和完善，请注意及时更新客户端； <br/><br/>5、您的满意，我们的动力，希望能多得到您的支持和鼓励。";
		txtDesc.setText(Html.fromHtml(sNotcie));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack: {
			//返回
			finish();
			break;
		}
		}
	}

	@Override
	public void onBackPressed() {
		// Delegating to the button makes the back key behave exactly like tapping back, so
		// ActivityUtil removal in finish is not skipped.
		btnBack.performClick();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		StatService.onPageStart(this, "设置-注意事项");
	}

	@Override
	protected void onPause() {
		super.onPause();

		StatService.onPageEnd(this, "设置-注意事项");
	}
	
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);

		super.finish();
	}

}
