/*
 * Shows one exchangeable product passed in through the launching Intent, lets the user confirm the
 * exchange, and reports the outcome. On creation the screen shows its loading view and starts
 * ProductExchangeGetTask. That task's reply decides between the error view and the content: a
 * product web page, a gold summary, the detail list built by loadExchangeDetailInfo and the HTML
 * exchange description. Submitting runs ExchangeSubmitTask, which posts the product id and the
 * typed phone number. On success it stores the new gold balance in shared preferences, deletes
 * three cached ui_show replies and rebuilds the detail list. Each task writes its parsed reply
 * into an activity field on the background thread, and its onPostExecute reads that field back on
 * the UI thread.
 */
package com.norbemex.wisdom.study.campaign.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.ExchangeRuleCsvInfo;
import com.norbemex.wisdom.study.message.request.ExchangeSubmitRequest;
import com.norbemex.wisdom.study.message.request.ProductExchangeGetRequest;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.ExchangeSubmitResponse;
import com.norbemex.wisdom.study.message.response.ProductExchangeGetResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.NorbemexListView;
import com.norbemex.wisdom.study.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * Serves as the click listener for back, refresh, reload, submit and the popup copy button, and as
 * the long-click listener for the description text.
 */
public class ExchangeDetail extends Activity 
	implements View.OnClickListener, View.OnLongClickListener {
	private RelativeLayout lyParent;
	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private View vCommonLoad;
	private View vCommonError;
	private Button btnReload;
	private ScrollView svContent;
	private NorbemexListView lvDetail;
	private NorbemexListViewAdapter adapterDetail;
	private ArrayList<HashMap<String, Object>> detailItemList;
	private TextView txtDesc;
	private Button btnSubmit;
	private Button btnCopyDesc;
	private LinearLayout ll_phoneNum;
	private EditText et_phoneNum;

	/**
	 * Receives the description text when the copy button in copyMenu is pressed.
	 */
	private ClipboardManager cm;
	/**
	 * Popup holding the copy button; it is shown centred over lyParent on a long press of txtDesc
	 * and dismissed after copying.
	 */
	private PopupWindow copyMenu;
	
	/**
	 * Only the latest task is kept; a running one is cancelled before a replacement starts, and
	 * again in onDestroy.
	 */
	private ExchangeSubmitTask submitTask;//提交兑换
	private ProductExchangeGetTask getTask;//获取兑换
	
	private ExchangeRuleCsvInfo info; //兑换物品的详情信息
	/**
	 * request and requestYP are used only as keys for deleting cached replies through SQLiteDBUtil
	 * after a successful exchange; this class never sends them.
	 */
	private UIShowRequest request;//刷新数据请求
	private UIShowRequest requestYP;//刷新数据请求
	
	private AnimationDrawable adLoading;
	private Timer timer;
	private ProgressDialog pd;
	
	private SharedPreferences setting;
	private DialogUtil.TipDialog tipDialog;
	
	private WebView productWeb;
	private LinearLayout goldShowLy;
	private TextView exchangeText; //消费金币显示
	private TextView getGoldText; //当前所拥有金币显示
	
	private RelativeLayout showRy; //显示页面
	
	/**
	 * Both reply fields are assigned in doInBackground and checked for null in onPostExecute
	 * before any getter is called.
	 */
	private ExchangeSubmitResponse response;//兑换提交返回
	private ProductExchangeGetResponse response2;//兑换详情返回
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration here is undone in finish(), which both the back button and onBackPressed go
		// through.
		ActivityUtil.getInstance().addActivity(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_detail);
		
		exchangeText = (TextView) findViewById(R.id.exchangeText);
		getGoldText = (TextView) findViewById(R.id.getGoldText);
		goldShowLy = (LinearLayout) findViewById(R.id.goldShowLy);
		
		showRy = (RelativeLayout) findViewById(R.id.showRy);
		
		cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// USER_LOGIN_YP and USER_LOGIN_VALID_YP are read from these preferences, and USER_LOGIN_YP
		// is rewritten after a successful exchange.
		setting = getSharedPreferences(
				ConstantUtil.getSharedPreferencesName(this),
				Activity.MODE_PRIVATE);
		
		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("exchange_self_history");
		
		requestYP = new UIShowRequest();
		requestYP.setCommand("ui_show");
		requestYP.setAction("show_yp_history");
		
		// Both tasks and loadExchangeDetailInfo dereference info without a null check, so the
		// launching Intent must carry this extra.
		info = (ExchangeRuleCsvInfo)this.getIntent().getSerializableExtra("ExchangeRuleCsvInfo");
		
		lyParent = (RelativeLayout)findViewById(R.id.lyParent);
		
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		
		vCommonLoad = findViewById(R.id.vCommonLoad);
		vCommonError = findViewById(R.id.vCommonError);
		// The reload button lives inside the error view, so it is looked up there rather than on
		// the activity root.
		btnReload = (Button)vCommonError.findViewById(R.id.btnReload);
		btnReload.setOnClickListener(this);
		
		svContent = (ScrollView)findViewById(R.id.svContent);
		lvDetail = (NorbemexListView)findViewById(R.id.lvDetail);
		detailItemList = new ArrayList<HashMap<String,Object>>();
		// The adapter is bound to detailItemList itself; loadExchangeDetailInfo refills that same
		// list and then calls notifyDataSetChanged.
		adapterDetail = new NorbemexListViewAdapter(this, lvDetail, detailItemList);
		lvDetail.setAdapter(adapterDetail);

		txtDesc = (TextView)findViewById(R.id.txtDesc);
		// LinkMovementMethod lets links in the HTML description respond to taps, while the
		// long-click listener opens the copy menu.
		txtDesc.setMovementMethod(LinkMovementMethod.getInstance());
		txtDesc.setOnLongClickListener(this);

		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		ll_phoneNum = (LinearLayout)findViewById(R.id.ll_phoneNum);
		et_phoneNum = (EditText)findViewById(R.id.et_phoneNum);
		
		// One dialog instance is reused for every success and failure message; its OK button only
		// dismisses it.
		tipDialog = new DialogUtil.TipDialog(this);
		tipDialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		
		// The menu layout is inflated without a parent, and only its lyMenuContent child becomes
		// the popup content.
		View viewMenu = 
				getLayoutInflater().inflate(R.layout.exchange_detail_copy_menu, null, false);
		LinearLayout lyMenuContent =
				(LinearLayout)viewMenu.findViewById(R.id.lyMenuContent);
		btnCopyDesc = (Button)viewMenu.findViewById(R.id.btnCopyDesc);
		btnCopyDesc.setOnClickListener(this);
		
		productWeb= (WebView) findViewById(R.id.productWeb);
		
		copyMenu = new PopupWindow(this);
		copyMenu.setContentView(lyMenuContent);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The popup spans the full screen width less NorbemexAppUtil.dpTopx(this, 56).
		copyMenu.setWidth(dm.widthPixels - NorbemexAppUtil.dpTopx(this, 56));
		copyMenu.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable plus outside-touchable with a background drawable lets a touch outside the
		// popup dismiss it.
		copyMenu.setFocusable(true);
		copyMenu.setOutsideTouchable(true);
		copyMenu.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_00000000));
		
		// The loading view stays visible until ProductExchangeGetTask's onPostExecute switches to
		// either the content or the error view.
		vCommonLoad.setVisibility(View.VISIBLE);
		vCommonError.setVisibility(View.GONE);
		svContent.setVisibility(View.GONE);
		
		getTask = new ProductExchangeGetTask();
		getTask.execute();
	}
	/**
	 * 将TextView中已有的URLSpan替换为自定义的可点击span
	 * @param textView
	 */
	private void setAutoLink(TextView textView) {
		// Copies the text, strips every span from the copy, then puts a NorbemexClickableSpan back
		// over each former URLSpan range; any other styling is dropped.
		CharSequence text = textView.getText();
		// Only Spannable text, such as the output of Html.fromHtml, carries spans; plain text is
		// left unchanged.
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable)textView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder spStringBuilder = new SpannableStringBuilder(text);
			spStringBuilder.clearSpans();
			for (URLSpan url : urls) {
				NorbemexClickableSpan span = new NorbemexClickableSpan(url.getURL());
				spStringBuilder.setSpan(span, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(spStringBuilder);
		}
	}
	
	/**
	 * Holds the URL taken from the URLSpan it replaces in setAutoLink.
	 */
	private class NorbemexClickableSpan extends ClickableSpan {
		private String url = "";
		
		public NorbemexClickableSpan(String url) {
			this.url = url;
		}
		
		@Override
		public void onClick(View widget) {
			if (url.equals("")) {
				return;
			}
		}
	}
	
	//加载兑换详情
	private void loadExchangeDetailInfo() {
		// Clearing first keeps repeated calls after a refresh or a successful submit from
		// appending duplicate rows.
		detailItemList.clear();
		HashMap<String, Object> hmItem;
		// Each row is a map keyed by icon, text and value1; the first row carries the product icon
		// and name.
		hmItem = new HashMap<String, Object>();
		hmItem.put("icon", info.getIcon());
		hmItem.put("text", info.getProductName());
		detailItemList.add(hmItem);
		
		hmItem = new HashMap<String, Object>();
		hmItem.put("text", "数量");
		hmItem.put("value1", "1");
		detailItemList.add(hmItem);

		hmItem = new HashMap<String, Object>();
		hmItem.put("text", "消耗金币");
		hmItem.put("value1", info.getExchangeYP());
		detailItemList.add(hmItem);
		
		//金币不足时显示
		String sCurrentYP = setting.getString("USER_LOGIN_YP", "");
		if (sCurrentYP.equals("") ||  
				Integer.parseInt(sCurrentYP) < info.getExchangeYP()) {
			hmItem = new HashMap<String, Object>();
			hmItem.put("text", "现有金币");
			hmItem.put("value1", "<font color=red>" + sCurrentYP +"</font>");
			detailItemList.add(hmItem);
			
			// The button is greyed and disabled here; the green branch leaves the button's state
			// unchanged.
			btnSubmit.setBackgroundColor(Color.parseColor("#b6b6b6"));
			btnSubmit.setEnabled(false);
		} else {
			hmItem = new HashMap<String, Object>();
			hmItem.put("text", "现有金币");
			hmItem.put("value1", "<font color=green>" + sCurrentYP + "</font>");
			detailItemList.add(hmItem);
		}
		adapterDetail.notifyDataSetChanged();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnRefresh:
			// Refresh shows the loading view, cancels any running fetch and starts a new
			// ProductExchangeGetTask.
			vCommonLoad.setVisibility(View.VISIBLE);
			vCommonError.setVisibility(View.GONE);
			svContent.setVisibility(View.GONE);
			
			if (getTask != null && 
					getTask.getStatus() == AsyncTask.Status.RUNNING) {
				getTask.cancel(true);
			}
			getTask = new ProductExchangeGetTask();
			getTask.execute();
			break;
		case  R.id.btnReload://重新加载
			// Reload delegates to the refresh handler, so both paths run the same steps.
			btnRefresh.performClick();
			break;
		case R.id.btnSubmit:
			// Phone validation applies only while the phone row is visible. The check counts
			// characters, so a 10-character entry is rejected with the 11-digit prompt.
			if (ll_phoneNum.getVisibility() == View.VISIBLE) {
				if (et_phoneNum.getText().toString().equals("")) {
					Toast.makeText(ExchangeDetail.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (et_phoneNum.getText().toString().length() != 11) {
						Toast.makeText(ExchangeDetail.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			
			// A running submit is cancelled before another is started, so its onPostExecute skips
			// the UI.
			if (submitTask != null && 
					submitTask.getStatus() == AsyncTask.Status.RUNNING) {
				submitTask.cancel(true);
			}
			
			submitTask = new ExchangeSubmitTask();
			submitTask.execute();
			break;
		case R.id.btnCopyDesc:
			// Copies the currently displayed description text, then closes the popup.
			cm.setText(txtDesc.getText());
			copyMenu.dismiss();
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns true only for txtDesc, consuming the long press there; other views get false.
		boolean bRet = false;
		if (v.getId() == R.id.txtDesc) {
			copyMenu.showAtLocation(lyParent, Gravity.CENTER, 0, 0);
			bRet = true;
		}
		return bRet;
	}
	
	@Override
	public void onBackPressed() {
		// Routes back through finish() so the ActivityUtil registration is removed.
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer and cancels running tasks before the activity goes away.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		if (submitTask != null && 
				submitTask.getStatus() == AsyncTask.Status.RUNNING) {
			submitTask.cancel(true);
		}
		
		if (getTask != null && 
				getTask.getStatus() == AsyncTask.Status.RUNNING) {
			getTask.cancel(true);
		}
		
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// Unregisters from ActivityUtil before finishing, pairing with addActivity in onCreate.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	//兑换提交接口
	private class ExchangeSubmitTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				// The dialog is indeterminate and not cancelable, so it stays until onPostExecute
				// dismisses it.
				pd = ProgressDialog.show(ExchangeDetail.this,
        				null, "正在提交兑换请求...", true, false);
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			ExchangeSubmitRequest request = new ExchangeSubmitRequest();
			request.setProductId(info.getProductId());
			// Sends whatever is in the phone field, which may be empty when the row is hidden.
			request.setMsisdnExchange(et_phoneNum.getText().toString());
			String sResponse = "";
			// An empty service URL skips the network entirely, and the empty reply string is then
			// parsed.
			String sServiceUrl = NetworkUtil.getServiceUrl(ExchangeDetail.this,
					request.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(ExchangeDetail.this,
						sServiceUrl, request.toXMLString(ExchangeDetail.this));
				
				// If the first reply carries a redirect URL, that URL is saved under this
				// transaction code and the same request is posted to it once.
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(ExchangeDetail.this,
							request.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(ExchangeDetail.this,
							sServiceUrl, request.toXMLString(ExchangeDetail.this));
				}
			}
			response = XMLHandlerUtil.getExchangeSubmitResponse(sResponse);
			return response;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A cancelled task leaves the UI alone, including the progress dialog.
			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}
				
				if (response != null) {
					if (!response.getPopMsg().equals("")) {
						Toast.makeText(ExchangeDetail.this,
								response.getPopMsg(), Toast.LENGTH_SHORT).show();
					}
					
					// An empty error code marks success; any other code shows the server's error
					// string.
					if (response.getErrorCode().equals("")) {
						SharedPreferences.Editor editor = setting.edit();
						// The new balance is stored as text so that loadExchangeDetailInfo, called
						// below, reads the updated value.
						editor.putString("USER_LOGIN_YP", String.valueOf(response.getCurrentYP()));
						
						editor.commit();
						SQLiteDBUtil.getInstance(ExchangeDetail.this).delRequestCache(requestYP);
						SQLiteDBUtil.getInstance(ExchangeDetail.this).delRequestCache(request);
						//删除专属h5的缓存
						
						UIShowRequest requestEquityList = new UIShowRequest();
						// This cache key is specific to the product through its product_id
						// parameter.
						requestEquityList.setCommand("ui_show");
						requestEquityList.setAction("ecard_show_my_ecard_list");
						requestEquityList.setParameter("product_id=" + info.getProductId());
						
						SQLiteDBUtil.getInstance(ExchangeDetail.this).delRequestCache(requestEquityList);
						
						loadExchangeDetailInfo();
						
						tipDialog.setTitle("温馨提示");
						tipDialog.setMessage(response.getExchangeSuccTip());
						tipDialog.show();
						
						// RESULT_OK is set only on success; failures leave the activity's result
						// unchanged.
						setResult(RESULT_OK);
					} else {
						tipDialog.setTitle("温馨提示");
						tipDialog.setMessage("兑奖失败：" + response.getErrorString());
						tipDialog.show();
					}
				} else {
					tipDialog.setTitle("温馨提示");
					tipDialog.setMessage("兑奖失败：网络连接异常");
					tipDialog.show();
				}
			}
		}
		
	}

	/**
	 * 获取兑换详情信息描述
	 */
	private class ProductExchangeGetTask extends AsyncTask<Object, Object, Object> {

		/**
		 * Returns null in every case; onPostExecute ignores its argument and reads response2
		 * instead.
		 */
		@Override
		protected Boolean doInBackground(Object... arg0) {
			ProductExchangeGetRequest request = new ProductExchangeGetRequest();
			// Uses the same empty-URL and single-redirect handling as the submit task.
			request.setProductId(info.getProductId());
			
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(ExchangeDetail.this,
					request.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(ExchangeDetail.this,
						sServiceUrl, request.toXMLString(ExchangeDetail.this));
				
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(ExchangeDetail.this,
							request.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(ExchangeDetail.this,
							sServiceUrl, request.toXMLString(ExchangeDetail.this));
				}
			}
			
			response2 = XMLHandlerUtil.getProductExchangeGetResponse(sResponse);
			
			try {
				// Pauses 500 ms after parsing; an interrupt is swallowed.
				Thread.sleep(500);
			} catch (Exception localException) {}
			return null;
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected void onPostExecute(Object result) {
			if (!isCancelled()) {
				// Stops any loading animation and restores and re-enables the refresh button.
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
				}
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
				
				if (response2 != null) {
					if (!response2.getPopMsg().equals("")) {
						Toast.makeText(ExchangeDetail.this,
								response2.getPopMsg(), Toast.LENGTH_SHORT).show();
					}
					
					// The phone row is hidden unless NeedExchange is exactly "Y".
					if (!response2.getNeedExchange().equals("Y")) {
						ll_phoneNum.setVisibility(View.GONE);
					}
					
					//服务器返回的url加载到自定义的Webview中显示
					if (response2.getErrorCode().equals("") &&
					!response2.getProductDescUrl().equals("")) {
						// The valid balance is shown unless it is empty or "0"; for example, VALID
						// "0" with USER_LOGIN_YP "120" displays 120.
						String YP = setting.getString("USER_LOGIN_VALID_YP", "");
						
						String sCurrentYP;
					
						if (YP.equals("") || YP.equals("0")) {
							String sYP = setting.getString("USER_LOGIN_YP", "");
							sCurrentYP = "可用金币:" + sYP;
						} else {
							sCurrentYP = "可用金币:" + YP;
						}
						String exchangeXP = "消耗金币:" + String.valueOf(info.getExchangeYP());
						exchangeText.setText(exchangeXP);
						getGoldText.setText(sCurrentYP);
						
						goldShowLy.setVisibility(View.VISIBLE);
						
						btnSubmit.setVisibility(View.VISIBLE);
						productWeb.setVisibility(View.VISIBLE);
						showRy.setVisibility(View.VISIBLE);
	
						// 设置此属性，可任意比例缩放
						WebSettings webSettings = productWeb.getSettings();
						webSettings.setUseWideViewPort(true);
						webSettings.setLoadWithOverviewMode(true);
						
						productWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
						productWeb.setVerticalScrollBarEnabled(false);
						
						productWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
						productWeb.getSettings().setJavaScriptEnabled(true);
						
						productWeb.setVerticalScrollBarEnabled(false);
						productWeb.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
						
						productWeb.loadUrl(response2.getProductDescUrl());//加载地址
						// Keeps links tapped inside the product page loading in productWeb.
						productWeb.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								view.loadUrl(url);
								return true;
							}
						});//允许点链接
					}
					
					// The content view appears only when the description is non-empty; otherwise
					// the error view is shown, even if the web block above ran.
					if (response2.getErrorCode().equals("") &&
					!response2.getExchangeDesc().equals("")) {
						loadExchangeDetailInfo();
						txtDesc.setText(Html.fromHtml(response2.getExchangeDesc()));
						
						vCommonLoad.setVisibility(View.GONE);
						vCommonError.setVisibility(View.GONE);
						svContent.setVisibility(View.VISIBLE);
						
						btnSubmit.setVisibility(View.VISIBLE);
						showRy.setVisibility(View.VISIBLE);
					} else {
						vCommonLoad.setVisibility(View.GONE);
						vCommonError.setVisibility(View.VISIBLE);
						svContent.setVisibility(View.GONE);
					}
				} else {
					// A null reply from the parser also ends in the error view.
					vCommonLoad.setVisibility(View.GONE);
					vCommonError.setVisibility(View.VISIBLE);
					svContent.setVisibility(View.GONE);
				}
			}
		}
	}

}
