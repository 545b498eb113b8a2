/*
 * Shows a summary of a finished exam (answered count, elapsed time, unanswered count) taken from
 * the launching Intent, writes the raw result text to a timestamped CSV file in a temp directory,
 * and lets the user upload it. The upload runs in a background AsyncTask. The file first goes to
 * an "_upload" variant of the service URL, and the receipt that comes back is then posted to the
 * service URL itself, following one redirect. The activity returns result code 1 after a
 * successful upload, or 2 when the user chooses to review the exam. The progress dialog and the
 * upload response are fields shared by the activity and the task.
 */
package com.norbemex.wisdom.study.learning.txt.train;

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
import com.norbemex.wisdom.study.message.request.TrainExamSumitFillinRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.UploadResultResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;
import com.norbemex.wisdom.study.util.StringUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

public class SubmitExamActivity extends Activity implements View.OnClickListener {

	/**
	 * Created in the task's onPreExecute and dismissed in onPostExecute; the cancel listener nulls
	 * it so onPostExecute does not dismiss it a second time.
	 */
	private ProgressDialog pd;

	private String sResult = "", sExamUid = "";
	private int examDuration = 0, finishCount = 0, unfinishCount = 0;
	/**
	 * Set in onCreate and read on the background thread, so the CSV must already be written before
	 * any upload starts.
	 */
	private String sResultPath = "";

	private Button btnSumbitExamResult, btnCheckExam;
	private TextView txtResult;
	private UploadExamResultTask uploadTask;
	/**
	 * Written by doInBackground and read in onPostExecute on the UI thread to show the server's
	 * pop-up message.
	 */
	private UploadResultResponse uploadResultResponse;

	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.train_submit_exam_activity);

		findViewById(R.id.btnBack).setOnClickListener(this);

		btnSumbitExamResult = (Button) findViewById(R.id.btnSumbitExamResult);
		btnSumbitExamResult.setOnClickListener(this);
		btnCheckExam = (Button) findViewById(R.id.btnCheckExam);
		btnCheckExam.setOnClickListener(this);
		txtResult = (TextView) findViewById(R.id.txtResult);

		sExamUid = getIntent().getStringExtra("exam_uid");
		sResult = getIntent().getStringExtra("exam_result");
		examDuration = getIntent().getIntExtra("exam_duration", 0);
		finishCount = getIntent().getIntExtra("finish_count", 0);
		unfinishCount = getIntent().getIntExtra("unfinish_count", 0);

		txtResult.setText((Html.fromHtml("您已完成<font color='blue'> " + finishCount + " </font>道题<br><br>"
				+ "历时<font color='green'> " + StringUtil.intToTime(examDuration) + " </font><br><br>"
				+ "还有<font color='red'> " + unfinishCount + " </font>道题未完成")));

		// A millisecond timestamp gives each opening of this screen its own file, and the text is
		// written in GBK encoding.
		String sFileName = String.valueOf(System.currentTimeMillis()) + ".csv";
		sResultPath = ConstantUtil.getImageTempSavePath(this) + sFileName;
		NorbemexFileUtil.createFile(ConstantUtil.getImageTempSavePath(this), sFileName, true);
		NorbemexFileUtil.writeToFile(sResultPath, sResult, "GBK");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnCheckExam:
			// Result code 2 tells the caller the user wants to go back to the exam; 1 (set after
			// upload) means the answers were accepted.
			setResult(2);
			finish();
			break;
		case R.id.btnSumbitExamResult:
			// Disabled to block double submission; only a failed upload re-enables it.
			btnSumbitExamResult.setEnabled(false);
			if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING)
				uploadTask.cancel(false);
			uploadTask = new UploadExamResultTask();
			// The thread pool executor keeps this task from queuing behind other AsyncTasks on the
			// serial executor; the task passed as a parameter is not read by doInBackground.
			uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uploadTask);
			break;
		}
	}

	protected void onDestroy() {
		// Cancelling makes AsyncTask skip onPostExecute, so no toast, setResult or finish runs
		// against a destroyed activity.
		if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING)
			uploadTask.cancel(false);
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
		// Must pair with onPageEnd in onPause under the same page name for the statistics SDK to
		// time the page.
		StatService.onPageStart(this, "同步课室-提交答案");
	}

	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "同步课室-提交答案");
	}

	/**
	 * Unregisters from ActivityUtil, matching the addActivity call in onCreate, on every path that
	 * closes the screen.
	 */
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	private class UploadExamResultTask extends AsyncTask<Object, Object, Boolean> {
		long startTime = 0;

		protected void onPreExecute() {
			if (!isCancelled()) {
				// If the dialog is cancelled, the listener cancels the task with interruption and
				// clears the dialog.
				pd = ProgressDialog.show(SubmitExamActivity.this, null, "正在上传答案...", true, false);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
			// Start of the upload timing, later reported as the event duration.
			startTime = System.currentTimeMillis();
		}

		protected Boolean doInBackground(Object... params) {
			if (!isCancelled()) {
				TrainExamSumitFillinRequest request = new TrainExamSumitFillinRequest();
				request.setExamUid(sExamUid);

				String sServiceUrl = NetworkUtil.getServiceUrl(SubmitExamActivity.this, request.getTransCode(), "");
				// An empty URL means no service is configured, so the method falls through and
				// returns false.
				if (!sServiceUrl.equals("")) {
					// The upload endpoint is the service URL with "_upload" inserted before the extension
					String sExtensionName = NorbemexFileUtil.getExtensionName(sServiceUrl);
					// For example, "svc/exam.aspx" splits at its last dot into "svc/exam" and
					// becomes "svc/exam_upload.aspx".
					int nDot = sServiceUrl.lastIndexOf('.');
					String sFileWithNoExt = sServiceUrl.substring(0, nDot);
					String sUploadUrl = sFileWithNoExt + "_upload." + sExtensionName;
					String sResponse = NetworkUtil.uploadFile(SubmitExamActivity.this, sUploadUrl, sResultPath);

					uploadResultResponse = XMLHandlerUtil.getUploadResultResponse(sResponse);
					if (uploadResultResponse != null) {
						// The receipt ties the posted request to the file just uploaded.
						request.setUploadReceiptFilling(uploadResultResponse.getUploadReceipt());
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(
								NetworkUtil.getPostResponse(SubmitExamActivity.this, sServiceUrl, request.toXMLString(SubmitExamActivity.this)));
						// On redirect, remember the new service URL and resend once
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(SubmitExamActivity.this, request.getTransCode(), "", sServiceUrl);
							baseRresponse = XMLHandlerUtil.getBaseResponse(
									NetworkUtil.getPostResponse(SubmitExamActivity.this, sServiceUrl, request.toXMLString(SubmitExamActivity.this)));
						}
						// Success requires an empty error code; a response that fails to parse
						// comes back null and counts as failure.
						if (baseRresponse != null && baseRresponse.getErrorCode().equals(""))
							return true;
					}
				}
			}
			return false;
		}

		protected void onPostExecute(Boolean result) {
			if (pd != null)
				pd.dismiss();
			if (!isCancelled()) {
				// The server's message is shown whether the upload succeeded or failed.
				if (uploadResultResponse != null && !uploadResultResponse.getPopMsg().equals(""))
					Toast.makeText(SubmitExamActivity.this, uploadResultResponse.getPopMsg(), Toast.LENGTH_SHORT).show();
				long duration = System.currentTimeMillis() - startTime;
				if (result) {
					Toast.makeText(SubmitExamActivity.this, "上传成功", Toast.LENGTH_LONG).show();
					// Success and failure share one event id and are told apart only by the label.
					StatService.onEventDuration(SubmitExamActivity.this, "train_exam_submit_succ", "提交答案成功", duration);
					setResult(1);
					finish();
				} else {
					Toast.makeText(SubmitExamActivity.this, "上传失败，请稍后再试", Toast.LENGTH_LONG).show();
					StatService.onEventDuration(SubmitExamActivity.this, "train_exam_submit_succ", "提交答案失败", duration);
					// Re-enabled so the user can retry; the CSV file on disk is reused.
					btnSumbitExamResult.setEnabled(true);
				}
			}
		}
	}

}
