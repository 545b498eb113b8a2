package com.norbemex.wisdom.study.information.news_sc;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.NorbemexUIShowTask;
import com.norbemex.wisdom.study.message.info.ScSummarySwitchSchoolListInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.SharedPreferencesUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;
import com.norbemex.wisdom.study.widget.ImageDownloader.OnDownloadCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学校概况-切换学校：按区域分组列出学校，点击区域标题展开或收起该区域的学校；
 * 选中的学校编号保存为 SharedPreferencesUtil 的 "school_id"，然后关闭本界面（返回 RESULT_OK）。
 * 之后再打开学校概况、学校资讯时使用该学校。
 */
public class ScSummarySwitchSchoolList extends Activity implements OnClickListener, OnDownloadCompleteListener {

	private String sCommand;						// 命令ID
	private String sAction;							// 动作类型
	private String sParameter;						// 动作对应的参数
	private UIShowRequest request;
	private LoadSchoolTask task;
	private ImageDownloader imageDownloader;

	private ImageButton btnBack;
	private TextView txtTitle;
	private LinearLayout lyContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_summary_switch_school_list);

		// 获取传来的参数
		sCommand = getIntent().getStringExtra("cmd");
		sAction = getIntent().getStringExtra("action");
		sParameter = getIntent().getStringExtra("parameter");

		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);

		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);

		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		lyContent = (LinearLayout)findViewById(R.id.lyContent);

		task = new LoadSchoolTask(this, request);
		task.execute();
	}

	// 按区域分组显示学校列表，区域的顺序为其第一所学校在列表中的顺序
	private void loadSchoolList(ArrayList<ScSummarySwitchSchoolListInfo> schoolList) {
		lyContent.removeAllViews();
		HashMap<String, LinearLayout> hmArea = new HashMap<String, LinearLayout>();
		for (int i = 0; i < schoolList.size(); i++) {
			ScSummarySwitchSchoolListInfo infoSchool = schoolList.get(i);

			LinearLayout lySchList = hmArea.get(infoSchool.getAreaId());
			if (lySchList == null) {
				View vArea = getLayoutInflater().inflate(R.layout.sc_summary_switch_school_area_view, lyContent, false);
				((TextView)vArea.findViewById(R.id.txtTitle)).setText(infoSchool.getAreaName());
				lySchList = (LinearLayout)vArea.findViewById(R.id.lySchList);
				vArea.findViewById(R.id.lyTitle).setOnClickListener(new AreaOnClickListener(lySchList, (ImageView)vArea.findViewById(R.id.imgArrow)));
				hmArea.put(infoSchool.getAreaId(), lySchList);
				lyContent.addView(vArea);
			}

			View vSchool = getLayoutInflater().inflate(R.layout.sc_summary_switch_school_list_item, lySchList, false);
			((TextView)vSchool.findViewById(R.id.txtSchoolName)).setText(infoSchool.getSchoolName());
			ImageView imgIcon = (ImageView)vSchool.findViewById(R.id.imgIcon);
			if (!infoSchool.getImageUrl().equals("")) {
				// 异步加载图像，下载完成后按 tag 找到对应的图片控件
				imgIcon.setTag(infoSchool.getImageUrl());
				imgIcon.setImageDrawable(imageDownloader.getImageDrawable(infoSchool.getImageUrl()));
			}
			vSchool.setOnClickListener(new SchoolOnClickListener(infoSchool.getSchoolId()));
			lySchList.addView(vSchool);
		}
	}

	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		View vImage = lyContent.findViewWithTag(url);
		if (vImage != null) {
			((ImageView)vImage).setImageDrawable(drawable);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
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
		StatService.onPageStart(this, "学校概况-切换学校");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "学校概况-切换学校");
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	// 区域标题：展开或收起该区域的学校列表
	private class AreaOnClickListener implements OnClickListener {
		private LinearLayout lySchList;
		private ImageView imgArrow;

		public AreaOnClickListener(LinearLayout lySchList, ImageView imgArrow) {
			this.lySchList = lySchList;
			this.imgArrow = imgArrow;
		}

		@Override
		public void onClick(View v) {
			if (lySchList.getVisibility() == View.VISIBLE) {
				lySchList.setVisibility(View.GONE);
				imgArrow.setImageResource(android.R.drawable.arrow_down_float);
			} else {
				lySchList.setVisibility(View.VISIBLE);
				imgArrow.setImageResource(android.R.drawable.arrow_up_float);
			}
		}
	}

	// 学校：保存学校编号并返回
	private class SchoolOnClickListener implements OnClickListener {
		private String sSchoolId;

		public SchoolOnClickListener(String sSchoolId) {
			this.sSchoolId = sSchoolId;
		}

		@Override
		public void onClick(View v) {
			SharedPreferencesUtil.putString(ScSummarySwitchSchoolList.this, "school_id", sSchoolId);
			setResult(RESULT_OK);
			finish();
		}
	}

	private class LoadSchoolTask extends NorbemexUIShowTask {
		private ArrayList<ScSummarySwitchSchoolListInfo> schoolList;

		public LoadSchoolTask(Activity activity, UIShowRequest request) {
			super(activity, request);
		}

		@Override
		protected List<?> readDataInfoCsv(String filePath, int index) {
			return NorbemexFileUtil.readScSummarySwitchSchoolListCsvInfo(filePath);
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
			// 学校列表在第一个数据文件中
			schoolList = (ArrayList<ScSummarySwitchSchoolListInfo>)dataMap.get(0);
		}

		@Override
		protected void onSuccess() {
			if (schoolList != null) {
				loadSchoolList(schoolList);
			}
			super.onSuccess();
		}
	}
}
