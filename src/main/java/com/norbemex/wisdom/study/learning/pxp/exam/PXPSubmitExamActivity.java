/*
 * Shows how many exam questions were finished and unfinished, writes the answer text from the
 * intent to a new CSV file in GBK encoding, and on submit uploads that file and then posts a
 * request that carries the upload receipt. onCreate must run first, because it sets the file path
 * that the background task reads. The caller learns the outcome from the result code: 1 after a
 * successful submit, 2 when the user goes back to check the exam.
 */
package com.norbemex.wisdom.study.learning.pxp.exam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.request.PXPExamSumitFillinRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UploadResultResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

public class PXPSubmitExamActivity extends Activity implements View.OnClickListener{
	private Button btnSumbitExamResult;
	private Button btnCheckExam;
	private TextView txtResult;
	private String sResult = "";
	private String sExamUid = "";
	private ProgressDialog pd;
	private UploadExamResultTask uploadTask;
	private UploadResultResponse uploadResultResponse;
	/**
	 * Both counts are used only for the summary text and default to 0 when the extra is missing.
	 */
	private int finishCount = 0;
	private int unfinishCount = 0;
	/**
	 * Set once in onCreate and read later by doInBackground as the file to upload.
	 */
	private String sResultPath = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_submit_exam_activity);
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		btnSumbitExamResult = (Button)findViewById(R.id.btnSumbitExamResult);
		btnSumbitExamResult.setOnClickListener(this);
		btnCheckExam = (Button)findViewById(R.id.btnCheckExam);
		btnCheckExam.setOnClickListener(this);
		txtResult = (TextView)findViewById(R.id.txtResult);
		
		sExamUid = getIntent().getStringExtra("exam_uid");
		sResult = getIntent().getStringExtra("exam_result");
		finishCount = getIntent().getIntExtra("finish_count", 0);
		unfinishCount = getIntent().getIntExtra("unfinish_count", 0);
		txtResult.setText(Html.fromHtml("您已完成<font color='blue'> " + finishCount + 
				" </font>道题<br><br>还有<font color='red'> "+ unfinishCount +" </font>道题未完成<br>"));
		
		// A millisecond timestamp gives each creation of this screen its own file name rather than
		// overwriting an earlier result file.
		String sFileName = String.valueOf(System.currentTimeMillis()) + ".csv";
		sResultPath = ConstantUtil.getImageTempSavePath(PXPSubmitExamActivity.this) + sFileName;
		NorbemexFileUtil.createFile(ConstantUtil.getImageTempSavePath(PXPSubmitExamActivity.this), 
				sFileName, true);
		NorbemexFileUtil.writeToFile(sResultPath, sResult, "GBK");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnCheckExam:
			setResult(2);
			finish();
			break;
		case R.id.btnSumbitExamResult:
			// Disabling the button blocks a second submit while one is in flight; onPostExecute
			// enables it again only on failure, since success closes the screen.
			btnSumbitExamResult.setEnabled(false);
			if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING){
				// cancel(false) lets the running background work finish, but AsyncTask then skips
				// onPostExecute for a cancelled task.
				uploadTask.cancel(false);
			}
			uploadTask = new UploadExamResultTask();
			uploadTask.execute();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Cancelling here keeps onPostExecute from showing toasts or finishing an activity that is
		// already destroyed.
		if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING){
			uploadTask.cancel(false);
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "同步课室-提交答案");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "同步课室-提交答案");
	}
	@Override
	public void finish() {
		// Every exit path goes through finish, so the activity is always removed from the registry
		// it joined in onCreate.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	private class UploadExamResultTask extends AsyncTask<Object, Object, Boolean>{
		long startTime = 0;
		@Override
		protected void onPreExecute() {
			if (!isCancelled()){
				// The last argument makes the dialog non-cancelable, so the back key does not
				// dismiss it.
				pd = ProgressDialog.show(PXPSubmitExamActivity.this, null, "正在上传答案...", true, false);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
		            @Override
		            public void onCancel(DialogInterface dialog) {
		            	cancel(true);
		            	pd.dismiss();
		            	pd = null;
		            }
		        });
			}
			// Recorded even when cancelled; onPostExecute subtracts it to report how long the
			// submit took.
			startTime = System.currentTimeMillis();
		}
		@Override
		protected Boolean doInBackground(Object... params) {
			if (!isCancelled()){
				PXPExamSumitFillinRequest mRequest = new PXPExamSumitFillinRequest();
				mRequest.setExamUid(sExamUid);
				
				String sServiceUrl = NetworkUtil.getServiceUrl(PXPSubmitExamActivity.this, 
						mRequest.getTransCode(), "");
				
				// An empty URL means none is known for this transaction code, and the task returns
				// false without any network call.
				if (!sServiceUrl.equals("")){
					// Upload endpoint: the service URL with "_upload" inserted before its extension
					String sExtensionName = NorbemexFileUtil.getExtensionName(sServiceUrl);
					int position = sServiceUrl.lastIndexOf('.');
					// For example, "svc.do" becomes "svc_upload.do"; with no dot in the URL,
					// lastIndexOf returns -1 and substring throws.
					String sUploadUrl = sServiceUrl.substring(0, position) + "_upload." + sExtensionName;
					String sUploadRet = NetworkUtil.uploadFile(PXPSubmitExamActivity.this, sUploadUrl, sResultPath);;
					// Kept in a field rather than a local so onPostExecute can still show its
					// pop-up message when the later post fails.
					uploadResultResponse = XMLHandlerUtil.getUploadResultResponse(sUploadRet);
					if (uploadResultResponse != null){
						mRequest.setUploadReceiptFilling(uploadResultResponse.getUploadReceipt());
						
						BaseResponse mResponse = XMLHandlerUtil.getBaseResponse(NetworkUtil.getPostResponse(
								PXPSubmitExamActivity.this, sServiceUrl, mRequest.toXMLString(PXPSubmitExamActivity.this)));
						// When the server names a redirect URL, it is saved for later lookups
						// under the same transaction code, and the request is sent once more to
						// the new address.
						if (mResponse != null && !mResponse.getRedirectUrl().equals("")){
							sServiceUrl = mResponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(PXPSubmitExamActivity.this, 
									mRequest.getTransCode(), "", sServiceUrl);
							mResponse = XMLHandlerUtil.getBaseResponse(NetworkUtil.getPostResponse(
									PXPSubmitExamActivity.this, sServiceUrl, mRequest.toXMLString(PXPSubmitExamActivity.this)));
						}
						// Success needs a parsed response whose error code is empty.
						if (mResponse != null && mResponse.getErrorCode().equals("")){
							return true;
						}
					}
				}
				return false;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()){
				// The server's pop-up message is shown whether the submit succeeded or failed.
				if (uploadResultResponse != null && !uploadResultResponse.getPopMsg().equals("")){
					Toast.makeText(PXPSubmitExamActivity.this, uploadResultResponse.getPopMsg(), 
							Toast.LENGTH_SHORT).show();
				}
				long duration = System.currentTimeMillis() - startTime;
				if (pd != null){
					pd.dismiss();
				}
				if (result){
					Toast.makeText(PXPSubmitExamActivity.this, "上传成功", Toast.LENGTH_LONG).show();
					StatService.onEventDuration(PXPSubmitExamActivity.this, "train_exam_submit_succ", "提交答案成功", duration);
					// Result code 1 tells the calling screen that the answers were accepted.
					setResult(1);
					finish();
				}else{
					Toast.makeText(PXPSubmitExamActivity.this, "上传失败，请稍后再试", Toast.LENGTH_LONG).show();
					// The failure uses the same event id as success and differs only in its label.
					StatService.onEventDuration(PXPSubmitExamActivity.this, "train_exam_submit_succ", "提交答案失败", duration);
					btnSumbitExamResult.setEnabled(true);
				}
			}
		}
		
	}

}
