package com.norbemex.wisdom.study.information.news_sc;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.NorbemexUIShowTask;
import com.norbemex.wisdom.study.message.info.ScSummaryBlockListInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;
import com.norbemex.wisdom.study.widget.NorbemexWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 学校概况：服务器给出的版块（标题、内容页面地址）显示为顶部的标签（最多6个），选中的版块页面显示在下方的浏览器中。
 * "切换学校"打开学校列表，选了新学校后按新的学校编号重新加载。
 */
public class ScSummary extends Activity implements OnClickListener {

	private static final int REQUEST_SWITCH_SCHOOL = 1;

	private String sCommand;						// 命令ID
	private String sAction;							// 动作类型
	private String sParameter;						// 动作对应的参数(含 school_id)
	private UIShowRequest request;
	private LoadBlockTask task;
	private ArrayList<ScSummaryBlockListInfo> blockList = new ArrayList<ScSummaryBlockListInfo>();

	private ImageButton btnBack;
	private TextView txtTitle;
	private LinearLayout lyReplaceSchool;
	private NorbemexWebView webView;
	// 版块标签：标签容器、标题、选中标记
	private View[] ryTabs;
	private TextView[] txtTabs;
	private View[] viewTabs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_summary);

		// 获取传来的参数
		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");

		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		lyReplaceSchool = (LinearLayout)findViewById(R.id.lyReplaceSchool);
		lyReplaceSchool.setOnClickListener(this);
		webView = (NorbemexWebView)findViewById(R.id.webView1);

		ryTabs = new View[] { findViewById(R.id.ry1), findViewById(R.id.ry2), findViewById(R.id.ry3),
				findViewById(R.id.ry4), findViewById(R.id.ry5), findViewById(R.id.ry6) };
		txtTabs = new TextView[] { (TextView)findViewById(R.id.txt1), (TextView)findViewById(R.id.txt2), (TextView)findViewById(R.id.txt3),
				(TextView)findViewById(R.id.txt4), (TextView)findViewById(R.id.txt5), (TextView)findViewById(R.id.txt6) };
		viewTabs = new View[] { findViewById(R.id.view1), findViewById(R.id.view2), findViewById(R.id.view3),
				findViewById(R.id.view4), findViewById(R.id.view5), findViewById(R.id.view6) };
		for (int i = 0; i < ryTabs.length; i++) {
			ryTabs[i].setOnClickListener(new TabOnClickListener(i));
		}

		task = new LoadBlockTask(this, request);
		task.execute();
	}

	// 显示版块标签，并打开第一个版块
	private void loadBlockList() {
		for (int i = 0; i < ryTabs.length; i++) {
			if (i < blockList.size()) {
				ryTabs[i].setVisibility(View.VISIBLE);
				txtTabs[i].setText(blockList.get(i).getTitle());
			} else {
				ryTabs[i].setVisibility(View.GONE);
			}
		}
		if (blockList.size() > 0) {
			selectBlock(0);
		} else {
			// 该学校没有版块时清空上一个学校的页面
			webView.load("about:blank");
		}
	}

	// 选中一个版块：标记该标签并打开版块的内容页面
	private void selectBlock(int nIndex) {
		for (int i = 0; i < viewTabs.length; i++) {
			viewTabs[i].setVisibility(i == nIndex ? View.VISIBLE : View.INVISIBLE);
		}
		webView.load(blockList.get(nIndex).getContentPageUrl());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.lyReplaceSchool:
			Intent scSummarySwitchSchoolList = new Intent(this, ScSummarySwitchSchoolList.class);
			scSummarySwitchSchoolList.putExtra("cmd", "ui_show");
			scSummarySwitchSchoolList.putExtra("action", "scsummary_switch_school_list");
			scSummarySwitchSchoolList.putExtra("parameter", "");
			startActivityForResult(scSummarySwitchSchoolList, REQUEST_SWITCH_SCHOOL);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SWITCH_SCHOOL && resultCode == RESULT_OK) {
			// 换成新选的学校编号后重新加载
			String sSchoolId = SharedPreferencesUtil.getString(this, "school_id", "");
			if (sParameter.contains("school_id=")) {
				sParameter = sParameter.replaceFirst("school_id=[^&]*", "school_id=" + sSchoolId);
			} else {
				sParameter = "school_id=" + sSchoolId + "&" + sParameter;
			}
			request.setParameter(sParameter);

			if (task != null && task.getStatus() == Status.RUNNING) {
				task.cancel(true);
			}
			task = new LoadBlockTask(this, request);
			task.execute();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (task != null && task.getStatus() == Status.RUNNING) {
			task.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "学校概况-概况");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "学校概况-概况");
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	private class TabOnClickListener implements OnClickListener {
		private int nIndex;

		public TabOnClickListener(int nIndex) {
			this.nIndex = nIndex;
		}

		@Override
		public void onClick(View v) {
			if (nIndex < blockList.size()) {
				selectBlock(nIndex);
			}
		}
	}

	private class LoadBlockTask extends NorbemexUIShowTask {
		private ArrayList<ScSummaryBlockListInfo> tempBlockList;

		public LoadBlockTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}

		@Override
		protected List<?> readDataInfoCsv(String filePath, int index) {
			return NorbemexFileUtil.readScSummaryBlockCsvInfo(filePath);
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
			// 版块列表在第一个数据文件中
			tempBlockList = (ArrayList<ScSummaryBlockListInfo>)dataMap.get(0);
		}

		@Override
		protected void onSuccess() {
			if (tempBlockList != null) {
				blockList = tempBlockList;
				loadBlockList();
			}
			super.onSuccess();
		}
	}
}
