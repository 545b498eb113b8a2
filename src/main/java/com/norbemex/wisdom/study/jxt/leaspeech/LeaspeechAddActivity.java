/*
 * Lets the user write a message to a chosen teacher and submit it to a server. The teacher is
 * picked in LeaspeechTeacherListActivity, started for result with request code 1; a result code of
 * 1 fills sTeacherUid, the name and the icon. Confirm checks the teacher and the text, then runs
 * UploadLeaspeechTask. The task posts a LeaspeechCreateRequest as XML to the service URL from
 * NetworkUtil and follows at most one redirect. On success it sets result 1 and finishes.
 * btnConfirm stays disabled while a submission is in progress and is enabled again after a failed
 * check or upload.
 */
package com.norbemex.wisdom.study.jxt.leaspeech;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.request.LeaspeechCreateRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;

public class LeaspeechAddActivity extends Activity implements
		View.OnClickListener, ImageDownloader.OnDownloadCompleteListener {

	private Button btnConfirm;
	private EditText edtContent;

	/**
	 * Used in onActivityResult to look up the teacher icon; onDownloadComplete, registered as its
	 * listener, sets whatever drawable the downloader reports.
	 */
	private ImageDownloader imageDownloader;
	private ImageView imgTeacherIcon;
	private TextView txtTeacherName;

	/**
	 * Empty means no teacher is chosen, and Confirm refuses to submit until onActivityResult sets
	 * it; also sent to the teacher list as the teacher_uid extra.
	 */
	private String sTeacherUid = "";
	private String sContent = "";

	/**
	 * Kept so a still-running upload can be cancelled on a new submission or in onDestroy.
	 */
	private UploadLeaspeechTask leaspeechTask;
	/**
	 * Shared with the task: created in onPreExecute, cleared by its cancel listener, dismissed in
	 * onPostExecute.
	 */
	private ProgressDialog pd;
	/**
	 * Set by doInBackground from a successful response and shown as a toast in onPostExecute when
	 * non-empty.
	 */
	private String popMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaspeech_add_activity);

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.lyTeacherSelect).setOnClickListener(this);

		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(this);

		edtContent = (EditText) findViewById(R.id.edtContent);

		imageDownloader = new ImageDownloader(this);
		imageDownloader.setOnDownloadCompleteListener(this);

		imgTeacherIcon = (ImageView) findViewById(R.id.imgTeacherIcon);

		txtTeacherName = (TextView) findViewById(R.id.txtTeacherName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is handled, whatever the requestCode; other results leave the current
		// choice unchanged.
		if (resultCode == 1) {
			sTeacherUid = data.getStringExtra("teacher_uid");

			String sIcon = data.getStringExtra("teacher_icon");
			String sName = data.getStringExtra("teacher_name");

			txtTeacherName.setText(sName);

			// An empty icon value skips the downloader and shows the default head icon.
			if (!sIcon.equals("")) {
				Drawable drawable = imageDownloader.getImageDrawable(sIcon);
				if (drawable != null) {
					imgTeacherIcon.setImageDrawable(drawable);
				} else {
					imgTeacherIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.default_head_icon));
				}
			} else {
				imgTeacherIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.default_head_icon));
			}

			imgTeacherIcon.setVisibility(View.VISIBLE);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onDownloadComplete(String url, Drawable drawable) {
		imgTeacherIcon.setImageDrawable(drawable);
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.lyTeacherSelect:
			Intent teacherSelect = new Intent(this,
					LeaspeechTeacherListActivity.class);
			teacherSelect.putExtra("teacher_uid", sTeacherUid);
			startActivityForResult(teacherSelect, 1);
			break;
		case R.id.btnConfirm:
			// Disabled first so repeated taps cannot start several uploads; each early exit below
			// enables it again.
			btnConfirm.setEnabled(false);

			if (sTeacherUid.equals("")) {
				Toast.makeText(this, "请选择老师。", Toast.LENGTH_LONG).show();
				btnConfirm.setEnabled(true);
				break;
			}

			sContent = edtContent.getText().toString();
			// Whitespace-only text is rejected, but the untrimmed text is what gets sent.
			if (sContent.trim().equals("")) {
				Toast.makeText(this, "请输入留言内容。", Toast.LENGTH_LONG).show();
				btnConfirm.setEnabled(true);
				break;
			}

			// cancel(false) does not interrupt the old upload's network call, but its result no
			// longer reaches onPostExecute.
			if (leaspeechTask != null
					&& leaspeechTask.getStatus() == AsyncTask.Status.RUNNING) {
				leaspeechTask.cancel(false);
			}

			leaspeechTask = new UploadLeaspeechTask();
			leaspeechTask.execute();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (leaspeechTask != null
				&& leaspeechTask.getStatus() == AsyncTask.Status.RUNNING) {
			leaspeechTask.cancel(false);
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "留言-添加留言");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "留言-添加留言");
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * A true result means the server returned a parsed response with an empty error code;
	 * startTime is used to measure the duration reported to StatService.
	 */
	private class UploadLeaspeechTask extends AsyncTask<Object, Object, Boolean> {
		private long startTime = 0;

		@Override
		protected void onPreExecute() {
			if (!isCancelled()) {
				pd = ProgressDialog.show(LeaspeechAddActivity.this, null,
						"正在提交留言...", true, false);
				// If the dialog is cancelled, the task is cancelled with interruption and the
				// shared dialog reference is cleared, so onPostExecute will not dismiss it.
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface arg0) {
						UploadLeaspeechTask.this.cancel(true);

						pd.dismiss();
						pd = null;
					}
				});
			}

			startTime = System.currentTimeMillis();
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			if (!isCancelled()) {
				LeaspeechCreateRequest request = new LeaspeechCreateRequest();
				request.setTeacherUid(sTeacherUid);
				request.setContentText(sContent);

				String sServiceUrl = NetworkUtil.getServiceUrl(
						LeaspeechAddActivity.this, request.getTransCode(), "");

				// An empty URL skips the request, and the task returns false.
				if (!sServiceUrl.equals("")) {
					BaseResponse baseRresponse = XMLHandlerUtil
							.getBaseResponse(NetworkUtil.getPostResponse(
									LeaspeechAddActivity.this, sServiceUrl,
									request.toXMLString(LeaspeechAddActivity.this)));

					if (baseRresponse != null) {
						if (!baseRresponse.getPopMsg().equals("")) {
							// Toasts must be shown from the UI thread
							final String sPopMsg = baseRresponse.getPopMsg();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(LeaspeechAddActivity.this,
											sPopMsg, Toast.LENGTH_SHORT).show();
								}
							});
						}

						// A non-empty redirect URL is stored through NetworkUtil for this
						// transaction code, and the same request is posted once to it; the second
						// response replaces the first, and no further redirect is followed.
						if (!baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();

							NetworkUtil.setServiceUrl(
									LeaspeechAddActivity.this,
									request.getTransCode(), "", sServiceUrl);

							baseRresponse = XMLHandlerUtil
									.getBaseResponse(NetworkUtil
											.getPostResponse(
													LeaspeechAddActivity.this,
													sServiceUrl,
													request.toXMLString(LeaspeechAddActivity.this)));
						}
					}

					// Success needs a non-null parsed response with an empty error code; anything
					// else falls through to false.
					if (baseRresponse != null
							&& baseRresponse.getErrorCode().equals("")) {
						popMsg = baseRresponse.getPopMsg();
						return true;
					}
				}
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skipped entirely after cancellation, so a cancelled upload neither closes the screen
			// nor enables btnConfirm again.
			if (!isCancelled()) {
				// Time from onPreExecute to here; for example, a start at 1000 ms and an end at
				// 3500 ms gives 2500 ms.
				long duration = System.currentTimeMillis() - startTime;

				if (pd != null) {
					pd.dismiss();
				}

				if (!popMsg.equals("")) {
					Toast.makeText(LeaspeechAddActivity.this, popMsg,
							Toast.LENGTH_SHORT).show();
				}

				if (result) {
					Toast.makeText(LeaspeechAddActivity.this, "留言成功。",
							Toast.LENGTH_LONG).show();
					StatService.onEventDuration(LeaspeechAddActivity.this,
							"leaspeech_add_succ", "新增留言成功", duration);

					// Result code 1 tells the caller that a message was created.
					setResult(1);
					finish();
				} else {
					Toast.makeText(LeaspeechAddActivity.this,
							"留言失败，请稍后再试。", Toast.LENGTH_LONG).show();
					StatService.onEventDuration(LeaspeechAddActivity.this,
							"leaspeech_add_succ", "新增留言失败", duration);

					// Only the failure path enables Confirm again; on success the activity
					// finishes.
					btnConfirm.setEnabled(true);
				}
			}
		}

	}
}
