package com.norbemex.wisdom.study.campaign.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.NorbemexUIShowTask;
import com.norbemex.wisdom.study.message.info.EquityDataCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.EquityUseSubmitRequest;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.NorbemexListView;
import com.norbemex.wisdom.study.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的权益卡：[UIShow ecard_show_my_ecard_list product_id=…]，按group分组显示。
 * 行参数(action_parameter)中带ecard_no的为可使用的权益卡，点击后显示详情，可复制卡号、使用(EcardConsume)。
 * 使用成功后返回RESULT_OK，账户页面随即刷新。
 */
public class MyEquityList extends Activity implements View.OnClickListener {

	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private Button btnReload;
	private View vCommonLoad;
	private View vCommonError;
	private ScrollView svContent;
	private LinearLayout lyContent;
	private TextView txtTitle;

	private Dialog detailDialog;
	private TextView txtDetailTitle;
	private TextView txtStatus;
	private TextView txtDesc;
	private Button btnUse;
	private Button btnCancel;
	private PopupWindow copyMenu;
	private Button btnCopySerialNumber;
	private ClipboardManager cm;

	private String sProductId = "";
	private UIShowRequest request;
	private QueryEquityDataTask queryTask;
	private EquityUseSubmitTask useTask;
	private ArrayList<EquityDataCsvInfo> equityDataList = new ArrayList<EquityDataCsvInfo>();
	// 详情中显示的卡号
	private String sSerialNumber = "";

	private DialogUtil.TipDialog tipDialog;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_equity_list);

		cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		if (getIntent().getStringExtra("ProductId") != null) {
			sProductId = getIntent().getStringExtra("ProductId");
		}

		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("ecard_show_my_ecard_list");
		request.setParameter("product_id=" + sProductId);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		if (getIntent().getStringExtra("Title") != null) {
			txtTitle.setText(getIntent().getStringExtra("Title"));
		}
		vCommonLoad = findViewById(R.id.vCommonLoad);
		vCommonError = findViewById(R.id.vCommonError);
		btnReload = (Button) vCommonError.findViewById(R.id.btnReload);
		btnReload.setOnClickListener(this);
		svContent = (ScrollView) findViewById(R.id.svContent);
		lyContent = (LinearLayout) findViewById(R.id.lyContent);

		// 权益卡详情
		detailDialog = new Dialog(this);
		detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		detailDialog.setContentView(R.layout.my_equity_detail);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		detailDialog.getWindow().setLayout(dm.widthPixels * 4 / 5, LayoutParams.WRAP_CONTENT);
		txtDetailTitle = (TextView) detailDialog.findViewById(R.id.txtTitle);
		txtStatus = (TextView) detailDialog.findViewById(R.id.txtStatus);
		txtDesc = (TextView) detailDialog.findViewById(R.id.txtDesc);
		btnUse = (Button) detailDialog.findViewById(R.id.btnUse);
		btnUse.setOnClickListener(this);
		btnCancel = (Button) detailDialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		// 长按卡号复制
		txtStatus.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyMenu.showAtLocation(detailDialog.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				return true;
			}
		});

		View viewMenu = getLayoutInflater().inflate(R.layout.my_equity_detail_copy_menu, null, false);
		btnCopySerialNumber = (Button) viewMenu.findViewById(R.id.btnCopySerialNumber);
		btnCopySerialNumber.setOnClickListener(this);
		copyMenu = new PopupWindow(this);
		copyMenu.setContentView(viewMenu.findViewById(R.id.lyMenuContent));
		copyMenu.setWidth(dm.widthPixels - NorbemexAppUtil.dpTopx(this, 56));
		copyMenu.setHeight(LayoutParams.WRAP_CONTENT);
		copyMenu.setFocusable(true);
		copyMenu.setOutsideTouchable(true);
		copyMenu.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_00000000));

		tipDialog = new DialogUtil.TipDialog(this);
		tipDialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});

		vCommonLoad.setVisibility(View.VISIBLE);
		vCommonError.setVisibility(View.GONE);
		svContent.setVisibility(View.GONE);

		queryTask = new QueryEquityDataTask();
		queryTask.execute();
	}

	/**
	 * 按group分组显示权益卡：第一行和group不为空的行开始新的一组，group为"-"时不显示组名
	 */
	private void loadEquityDataInfo() {
		lyContent.removeAllViews();
		ArrayList<HashMap<String, Object>> itemList = null;
		NorbemexListViewAdapter slvAdapter = null;
		for (int i = 0; i < equityDataList.size(); i++) {
			EquityDataCsvInfo info = equityDataList.get(i);
			if (i == 0 || !info.getGroup().equals("")) {
				// 上一组的行已加齐，刷新显示
				if (slvAdapter != null) {
					slvAdapter.notifyDataSetChanged();
				}
				String sGroup = info.getGroup();
				if (!sGroup.equals("") && !sGroup.equals("-")) {
					TextView tvGroup = new TextView(this);
					LinearLayout.LayoutParams lpGroup = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lpGroup.setMargins(NorbemexAppUtil.dpTopx(this, 14), NorbemexAppUtil.dpTopx(this, 14), NorbemexAppUtil.dpTopx(this, 14), 0);
					tvGroup.setLayoutParams(lpGroup);
					tvGroup.setTextColor(getResources().getColor(R.color.black_2A2A2A));
					tvGroup.setTextSize(15f);
					tvGroup.setText(sGroup);
					lyContent.addView(tvGroup);
				}

				NorbemexListView slvView = new NorbemexListView(this);
				LinearLayout.LayoutParams lpList = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lpList.setMargins(NorbemexAppUtil.dpTopx(this, 14), NorbemexAppUtil.dpTopx(this, 14), NorbemexAppUtil.dpTopx(this, 14), 0);
				slvView.setLayoutParams(lpList);
				lyContent.addView(slvView);

				itemList = new ArrayList<HashMap<String, Object>>();
				slvAdapter = new NorbemexListViewAdapter(this, slvView, itemList);
				slvView.setAdapter(slvAdapter);
				slvView.setOnItemClickListener(new EquityOnItemClickListener(itemList));
			}

			String sEcardNo = getSerialNumber(info);
			HashMap<String, Object> hmItem = new HashMap<String, Object>();
			if (!info.getIcon().equals("")) {
				hmItem.put("icon", info.getIcon());
			}
			hmItem.put("text", info.getTitle());
			hmItem.put("value2", info.getSubTitle());
			hmItem.put("info", info);
			if (sEcardNo.equals("")) {
				hmItem.put("clickable", false);
			} else {
				hmItem.put("arrow", true);
			}
			itemList.add(hmItem);
		}
		if (slvAdapter != null) {
			slvAdapter.notifyDataSetChanged();
		}
		if (equityDataList.size() <= 0) {
			TextView tvEmpty = new TextView(this);
			tvEmpty.setGravity(Gravity.CENTER);
			tvEmpty.setPadding(0, NorbemexAppUtil.dpTopx(this, 40), 0, 0);
			tvEmpty.setText("暂无权益卡");
			lyContent.addView(tvEmpty);
		}
	}

	/**
	 * 行参数中的卡号：action_parameter为 ecard_no=…[&…]
	 */
	private String getSerialNumber(EquityDataCsvInfo info) {
		Object oEcardNo = NorbemexAppUtil.getParameters(info.getParameter()).get("ecard_no");
		return oEcardNo == null ? "" : oEcardNo.toString();
	}

	private void showEquityDetail(EquityDataCsvInfo info) {
		sSerialNumber = getSerialNumber(info);
		txtDetailTitle.setText(info.getTitle());
		txtStatus.setText("卡号：" + sSerialNumber);
		txtDesc.setText(Html.fromHtml(info.getSubTitle()));
		detailDialog.show();
	}

	private void refresh() {
		if (svContent.getVisibility() != View.VISIBLE) {
			vCommonLoad.setVisibility(View.VISIBLE);
			vCommonError.setVisibility(View.GONE);
		}
		SQLiteDBUtil.getInstance(this).delRequestCache(request);
		if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
			queryTask.cancel(true);
		}
		queryTask = new QueryEquityDataTask();
		queryTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
		case R.id.btnReload:
			refresh();
			break;
		case R.id.btnUse:
			if (useTask != null && useTask.getStatus() == AsyncTask.Status.RUNNING) {
				return;
			}
			useTask = new EquityUseSubmitTask(sSerialNumber);
			useTask.execute();
			break;
		case R.id.btnCancel:
			detailDialog.dismiss();
			break;
		case R.id.btnCopySerialNumber:
			cm.setText(sSerialNumber);
			copyMenu.dismiss();
			Toast.makeText(this, "卡号已复制", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "金币账户-我的权益");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "金币账户-我的权益");
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
			queryTask.cancel(true);
		}
		if (useTask != null && useTask.getStatus() == AsyncTask.Status.RUNNING) {
			useTask.cancel(true);
		}
		if (copyMenu.isShowing()) {
			copyMenu.dismiss();
		}
		if (detailDialog.isShowing()) {
			detailDialog.dismiss();
		}
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	private class EquityOnItemClickListener implements NorbemexListView.OnItemClickListener {
		private ArrayList<HashMap<String, Object>> mItemList;

		public EquityOnItemClickListener(ArrayList<HashMap<String, Object>> itemList) {
			this.mItemList = itemList;
		}

		@Override
		public void onItemClick(View view, int section, int position, boolean bEnable) {
			if (position >= 0 && position < mItemList.size()) {
				showEquityDetail((EquityDataCsvInfo) mItemList.get(position).get("info"));
			}
		}
	}

	/**
	 * 查询权益卡列表
	 */
	private class QueryEquityDataTask extends NorbemexUIShowTask {

		public QueryEquityDataTask() {
			super(MyEquityList.this, request);
		}

		@Override
		protected void onPreExecute() {
			btnRefresh.setEnabled(false);
		}

		@Override
		protected List<?> readDataInfoCsv(String filePath, int index) {
			if (index == 0) {
				return NorbemexFileUtil.readEquityDataCsvInfo(filePath);
			}
			return new ArrayList<Object>();
		}

		@Override
		public void loadTemplateAttrInfo(TemplateAttrCsvInfo templateAttrCsvInfo) {
			if (templateAttrCsvInfo.getKey().equals("标题") && !templateAttrCsvInfo.getValue().equals("")) {
				txtTitle.setText(templateAttrCsvInfo.getValue());
			}
		}

		@Override
		protected void loadDataInfo(Map<Integer, List<?>> dataMap) {
			equityDataList.clear();
			if (dataMap.get(0) != null) {
				for (Object info : dataMap.get(0)) {
					equityDataList.add((EquityDataCsvInfo) info);
				}
			}
			loadEquityDataInfo();
		}

		@Override
		protected void onSuccess() {
			vCommonLoad.setVisibility(View.GONE);
			vCommonError.setVisibility(View.GONE);
			svContent.setVisibility(View.VISIBLE);
			super.onSuccess();
		}

		@Override
		protected void onFail() {
			if (svContent.getVisibility() != View.VISIBLE) {
				vCommonLoad.setVisibility(View.GONE);
				vCommonError.setVisibility(View.VISIBLE);
			}
			super.onFail();
		}

		@Override
		protected void onFinish() {
			btnRefresh.setEnabled(true);
		}
	}

	/**
	 * 使用权益卡
	 */
	private class EquityUseSubmitTask extends AsyncTask<Object, Object, BaseResponse> {
		private String sEcardNo;

		public EquityUseSubmitTask(String sEcardNo) {
			this.sEcardNo = sEcardNo;
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(MyEquityList.this, null, "正在提交...", true, false);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			EquityUseSubmitRequest useRequest = new EquityUseSubmitRequest();
			useRequest.setSerialNumber(sEcardNo);
			useRequest.setProductId(sProductId);

			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(MyEquityList.this, useRequest.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(MyEquityList.this, sServiceUrl, useRequest.toXMLString(MyEquityList.this));
				BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseResponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(MyEquityList.this, useRequest.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(MyEquityList.this, sServiceUrl, useRequest.toXMLString(MyEquityList.this));
				}
			}
			// EquityUseSubmitResponse 只有公共字段
			return XMLHandlerUtil.getBaseResponse(sResponse);
		}

		@Override
		protected void onPostExecute(BaseResponse response) {
			if (isCancelled()) {
				return;
			}
			if (pd != null) {
				pd.dismiss();
			}
			tipDialog.setTitle("温馨提示");
			if (response == null) {
				tipDialog.setMessage("使用失败：网络连接异常");
			} else {
				if (!response.getPopMsg().equals("")) {
					Toast.makeText(MyEquityList.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				if (response.getErrorCode().equals("")) {
					detailDialog.dismiss();
					tipDialog.setMessage("使用成功");
					// 通知账户页面刷新权益数量
					setResult(RESULT_OK);
					refresh();
				} else {
					tipDialog.setMessage("使用失败：" + response.getErrorString());
				}
			}
			tipDialog.show();
		}
	}
}
