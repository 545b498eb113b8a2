package com.norbemex.wisdom.study.campaign.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.NorbemexUIShowTask;
import com.norbemex.wisdom.study.message.info.ExchangeHistoryCsvInfo;
import com.norbemex.wisdom.study.message.info.NotReceivePrizeCsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.BaseRequest;
import com.norbemex.wisdom.study.message.request.ExchangeWaitProductStartRequest;
import com.norbemex.wisdom.study.message.request.ExchangeWaitProductSubmitRequest;
import com.norbemex.wisdom.study.message.request.SendVerificationCodeRequest;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.ExchangeWaitProductSubmitResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;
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
 * 兑换记录：[UIShow exchange_self_history]，数据文件1为兑换记录，数据文件2为未领取的奖品。
 * 未领取的奖品在对话框中逐个领取：开始领取、发送短信验证码、提交验证码。
 */
public class ExchangeHistory extends Activity implements View.OnClickListener {

	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private Button btnReload;
	private View vCommonLoad;
	private View vCommonError;
	private ScrollView svContent;
	private TextView txtTitle;
	private TextView txtNotReceive;
	private NorbemexListView lvHistory;
	private NorbemexListViewAdapter adapterHistory;
	private ArrayList<HashMap<String, Object>> historyItemList;

	private SharedPreferences setting;
	private UIShowRequest request;
	private QueryExchangeHistoryTask queryTask;
	private ArrayList<ExchangeHistoryCsvInfo> historyDataList = new ArrayList<ExchangeHistoryCsvInfo>();
	private ArrayList<NotReceivePrizeCsvInfo> prizeDataList = new ArrayList<NotReceivePrizeCsvInfo>();
	// 领奖说明页面，来自模块属性"领奖说明"
	private String sHelpUrl = "";

	private DialogUtil.TipDialog tipDialog;
	private DialogUtil.NotReceivePrizeDialog prizeDialog;
	private DialogUtil.ExchangeConfirmDialog confirmDialog;
	private ProgressDialog pd;
	private CountDownTimer vnCodeTimer;
	// 正在领取的奖品
	private NotReceivePrizeCsvInfo prizeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_history);
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), MODE_PRIVATE);

		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("exchange_self_history");

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		vCommonLoad = findViewById(R.id.vCommonLoad);
		vCommonError = findViewById(R.id.vCommonError);
		btnReload = (Button) vCommonError.findViewById(R.id.btnReload);
		btnReload.setOnClickListener(this);
		svContent = (ScrollView) findViewById(R.id.svContent);

		txtNotReceive = (TextView) findViewById(R.id.txtNotReceive);
		txtNotReceive.setOnClickListener(this);

		lvHistory = (NorbemexListView) findViewById(R.id.lvHistory);
		historyItemList = new ArrayList<HashMap<String, Object>>();
		adapterHistory = new NorbemexListViewAdapter(this, lvHistory, historyItemList);
		lvHistory.setInset(true);
		lvHistory.setAdapter(adapterHistory);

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

		queryTask = new QueryExchangeHistoryTask();
		queryTask.execute();
	}

	/**
	 * 加载兑换记录和未领取奖品的提示
	 */
	private void loadHistoryDataInfo() {
		historyItemList.clear();
		for (int i = 0; i < historyDataList.size(); i++) {
			ExchangeHistoryCsvInfo info = historyDataList.get(i);
			HashMap<String, Object> hmItem = new HashMap<String, Object>();
			if (info.getIcon().equals("")) {
				hmItem.put("icon", R.drawable.account_history_gold);
			} else {
				hmItem.put("icon", info.getIcon());
			}
			hmItem.put("text", info.getTitle());
			hmItem.put("value2", info.getSubTitle());
			hmItem.put("clickable", false);
			historyItemList.add(hmItem);
		}
		adapterHistory.notifyDataSetChanged();
		lvHistory.setVisibility(historyItemList.size() > 0 ? View.VISIBLE : View.GONE);

		if (prizeDataList.size() > 0) {
			txtNotReceive.setText("您有" + prizeDataList.size() + "个奖品未领取，点击领取");
			txtNotReceive.setVisibility(View.VISIBLE);
		} else {
			txtNotReceive.setVisibility(View.GONE);
		}

		// 对话框打开时同步刷新未领取列表
		if (prizeDialog != null && prizeDialog.isShowing()) {
			if (prizeDataList.size() > 0) {
				loadPrizeItemList();
			} else {
				prizeDialog.dismiss();
			}
		}
	}

	/**
	 * 显示未领取奖品对话框，每行的按钮领取该奖品
	 */
	private void showNotReceivePrizeDialog() {
		if (prizeDialog == null) {
			prizeDialog = new DialogUtil.NotReceivePrizeDialog(this);
			prizeDialog.setTitle("未领取的奖品");
			prizeDialog.setOkClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					prizeDialog.dismiss();
				}
			});
			prizeDialog.setOnButtonClickListener(new NorbemexListView.OnButtonClickListener() {
				@Override
				public void onButtonClick(View view, int position) {
					if (position >= 0 && position < prizeDataList.size()) {
						prizeInfo = prizeDataList.get(position);
						new ExchangeWaitProductStartTask().execute();
					}
				}
			});
		}
		prizeDialog.setUrl(sHelpUrl);
		prizeDialog.show();
		loadPrizeItemList();
	}

	private void loadPrizeItemList() {
		ArrayList<HashMap<String, Object>> prizeItemList = prizeDialog.getNotReceivePrizeItemList();
		prizeItemList.clear();
		for (int i = 0; i < prizeDataList.size(); i++) {
			NotReceivePrizeCsvInfo info = prizeDataList.get(i);
			HashMap<String, Object> hmItem = new HashMap<String, Object>();
			if (!info.getIcon().equals("")) {
				hmItem.put("icon", info.getIcon());
			}
			hmItem.put("text", info.getProductName());
			hmItem.put("value2", info.getExchangeTime());
			hmItem.put("button", "领取");
			hmItem.put("clickable", false);
			prizeItemList.add(hmItem);
		}
		prizeDialog.setNotReceivePrizeItemList(prizeItemList);
	}

	/**
	 * 显示领奖确认对话框：输入短信验证码后提交
	 */
	private void showExchangeConfirmDialog(BaseResponse response) {
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		confirmDialog = new DialogUtil.ExchangeConfirmDialog(this);
		if (response.getShowDialog() && !response.getDialogTitle().equals("")) {
			confirmDialog.setTitle(response.getDialogTitle());
		} else {
			confirmDialog.setTitle("领取奖品");
		}
		if (response.getShowDialog() && !response.getDialogMessage().equals("")) {
			confirmDialog.setMessage(response.getDialogMessage());
		} else {
			confirmDialog.setMessage("领取：" + prizeInfo.getProductName() + "\n请获取并输入短信验证码");
		}
		confirmDialog.setSendVNCodeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SendVerificationCodeTask().execute();
			}
		});
		confirmDialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sCode = confirmDialog.getEditText().getText().toString().trim();
				if (sCode.equals("")) {
					Toast.makeText(ExchangeHistory.this, "请输入验证码", Toast.LENGTH_SHORT).show();
					return;
				}
				new ExchangeWaitProductSubmitTask(sCode).execute();
			}
		});
		confirmDialog.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (vnCodeTimer != null) {
					vnCodeTimer.cancel();
					vnCodeTimer = null;
				}
			}
		});
		confirmDialog.show();
		confirmDialog.getButton().setText(R.string.campaign_send_vncode);
	}

	/**
	 * 验证码发送后按钮倒计时，期间不能再次发送
	 */
	private void startVNCodeCountDown() {
		final Button btnSendVNCode = confirmDialog.getButton();
		btnSendVNCode.setEnabled(false);
		vnCodeTimer = new CountDownTimer(ConstantUtil.VNCODE_SEND_INTERVAL_TIME * 1000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btnSendVNCode.setText((millisUntilFinished / 1000) + "秒后重发");
			}

			@Override
			public void onFinish() {
				btnSendVNCode.setText(R.string.campaign_send_vncode);
				btnSendVNCode.setEnabled(true);
				vnCodeTimer = null;
			}
		};
		vnCodeTimer.start();
	}

	/**
	 * 显示服务器下发的对话框（md_*）
	 */
	private void showResponseDialog(BaseResponse response) {
		DialogUtil.CommonDialog dialog = new DialogUtil.CommonDialog(this);
		dialog.show();
		if (response.getButton2Text().equals("")) {
			dialog.setCommonDialog(response.getDialogTitle(), response.getDialogMessage(), response.getButton1Text(),
					response.getButton1Action(), response.getButton1Parameter());
		} else {
			dialog.setCommonDialog(response.getDialogTitle(), response.getDialogMessage(), response.getButton1Text(),
					response.getButton1Action(), response.getButton1Parameter(), response.getButton2Text(),
					response.getButton2Action(), response.getButton2Parameter());
		}
	}

	private void showTip(String sMessage) {
		tipDialog.setTitle("温馨提示");
		tipDialog.setMessage(sMessage);
		tipDialog.show();
	}

	/**
	 * 发送请求并返回应答报文；服务器要求转发时保存新地址并重发一次
	 */
	private String getServiceResponse(BaseRequest baseRequest) {
		String sResponse = "";
		String sServiceUrl = NetworkUtil.getServiceUrl(this, baseRequest.getTransCode(), "");
		if (!sServiceUrl.equals("")) {
			sResponse = NetworkUtil.getPostResponse(this, sServiceUrl, baseRequest.toXMLString(this));
			BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
			if (baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
				sServiceUrl = baseResponse.getRedirectUrl();
				NetworkUtil.setServiceUrl(this, baseRequest.getTransCode(), "", sServiceUrl);
				sResponse = NetworkUtil.getPostResponse(this, sServiceUrl, baseRequest.toXMLString(this));
			}
		}
		return sResponse;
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
		queryTask = new QueryExchangeHistoryTask();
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
		case R.id.txtNotReceive:
			showNotReceivePrizeDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "金币账户-兑换记录");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "金币账户-兑换记录");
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
		if (vnCodeTimer != null) {
			vnCodeTimer.cancel();
			vnCodeTimer = null;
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

	/**
	 * 查询兑换记录
	 */
	private class QueryExchangeHistoryTask extends NorbemexUIShowTask {

		public QueryExchangeHistoryTask() {
			super(ExchangeHistory.this, request);
		}

		@Override
		protected void onPreExecute() {
			btnRefresh.setEnabled(false);
		}

		@Override
		protected List<?> readDataInfoCsv(String filePath, int index) {
			if (index == 0) {
				return NorbemexFileUtil.readExchangeHistoryCsvInfo(filePath);
			} else if (index == 1) {
				return NorbemexFileUtil.readNotReceivePrizeCsvInfo(filePath);
			}
			return new ArrayList<Object>();
		}

		@Override
		public void loadTemplateAttrInfo(TemplateAttrCsvInfo templateAttrCsvInfo) {
			if (templateAttrCsvInfo.getKey().equals("标题") && !templateAttrCsvInfo.getValue().equals("")) {
				txtTitle.setText(templateAttrCsvInfo.getValue());
			} else if (templateAttrCsvInfo.getKey().equals("领奖说明")) {
				sHelpUrl = templateAttrCsvInfo.getValue();
			}
		}

		@Override
		protected void loadDataInfo(Map<Integer, List<?>> dataMap) {
			historyDataList.clear();
			prizeDataList.clear();
			if (dataMap.get(0) != null) {
				for (Object info : dataMap.get(0)) {
					historyDataList.add((ExchangeHistoryCsvInfo) info);
				}
			}
			if (dataMap.get(1) != null) {
				for (Object info : dataMap.get(1)) {
					prizeDataList.add((NotReceivePrizeCsvInfo) info);
				}
			}
			loadHistoryDataInfo();
		}

		@Override
		protected void onSuccess() {
			vCommonLoad.setVisibility(View.GONE);
			vCommonError.setVisibility(View.GONE);
			svContent.setVisibility(View.VISIBLE);
			if (historyDataList.size() <= 0 && prizeDataList.size() <= 0) {
				showTip("您还没有兑换记录");
			}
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
	 * 开始领取奖品
	 */
	private class ExchangeWaitProductStartTask extends AsyncTask<Object, Object, BaseResponse> {

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(ExchangeHistory.this, null, "正在提交领取请求...", true, false);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			ExchangeWaitProductStartRequest startRequest = new ExchangeWaitProductStartRequest();
			startRequest.setRecordId(prizeInfo.getRecordId());
			return XMLHandlerUtil.getBaseResponse(getServiceResponse(startRequest));
		}

		@Override
		protected void onPostExecute(BaseResponse response) {
			if (pd != null) {
				pd.dismiss();
			}
			if (response == null) {
				showTip("领取失败：网络连接异常");
				return;
			}
			if (!response.getPopMsg().equals("")) {
				Toast.makeText(ExchangeHistory.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
			}
			if (response.getErrorCode().equals("")) {
				showExchangeConfirmDialog(response);
			} else {
				showTip("领取失败：" + response.getErrorString());
			}
		}
	}

	/**
	 * 向用户的联系电话发送领奖验证码
	 */
	private class SendVerificationCodeTask extends AsyncTask<Object, Object, BaseResponse> {

		@Override
		protected void onPreExecute() {
			confirmDialog.getButton().setEnabled(false);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			SendVerificationCodeRequest vcRequest = new SendVerificationCodeRequest();
			vcRequest.setMsisdn(setting.getString("USER_CONTACT_PHONE", ""));
			vcRequest.setPurpose(NorbemexEnumUtil.TransCode.ExchangeWaitProductSubmit.toString());
			return XMLHandlerUtil.getBaseResponse(getServiceResponse(vcRequest));
		}

		@Override
		protected void onPostExecute(BaseResponse response) {
			if (isFinishing() || confirmDialog == null || !confirmDialog.isShowing()) {
				return;
			}
			if (response != null && response.getErrorCode().equals("")) {
				Toast.makeText(ExchangeHistory.this, "验证码已发送，请注意查收短信", Toast.LENGTH_SHORT).show();
				startVNCodeCountDown();
			} else {
				confirmDialog.getButton().setEnabled(true);
				String sError = response == null ? NetworkUtil.CONNECT_ERROR_MESSAGE : response.getErrorString();
				Toast.makeText(ExchangeHistory.this, "验证码发送失败：" + sError, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 提交验证码，完成领奖
	 */
	private class ExchangeWaitProductSubmitTask extends AsyncTask<Object, Object, ExchangeWaitProductSubmitResponse> {
		private String sVerificationCode;

		public ExchangeWaitProductSubmitTask(String sVerificationCode) {
			this.sVerificationCode = sVerificationCode;
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(ExchangeHistory.this, null, "正在提交...", true, false);
		}

		@Override
		protected ExchangeWaitProductSubmitResponse doInBackground(Object... params) {
			ExchangeWaitProductSubmitRequest submitRequest = new ExchangeWaitProductSubmitRequest();
			submitRequest.setRecordId(prizeInfo.getRecordId());
			submitRequest.setVerificationCode(sVerificationCode);
			return XMLHandlerUtil.getExchangeWaitProductSubmitResponse(getServiceResponse(submitRequest));
		}

		@Override
		protected void onPostExecute(ExchangeWaitProductSubmitResponse response) {
			if (pd != null) {
				pd.dismiss();
			}
			if (response == null) {
				showTip("领取失败：网络连接异常");
				return;
			}
			if (!response.getPopMsg().equals("")) {
				Toast.makeText(ExchangeHistory.this, response.getPopMsg(), Toast.LENGTH_SHORT).show();
			}
			if (response.getErrorCode().equals("")) {
				confirmDialog.dismiss();
				if (response.getShowDialog()) {
					showResponseDialog(response);
				} else {
					showTip(response.getSuccString().equals("") ? "领取成功" : response.getSuccString());
				}
				// 领取后重新查询兑换记录
				refresh();
			} else if (response.getShowDialog()) {
				showResponseDialog(response);
			} else {
				showTip("领取失败：" + response.getErrorString());
			}
		}
	}
}
