package com.norbemex.wisdom.study.classalbum.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.main.ImageBrowserContainer;
import com.norbemex.wisdom.study.message.request.DeletePhotoRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.util.ActivityUtil;
import com.norbemex.wisdom.study.util.DialogUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.NorbemexViewPager;

import java.util.ArrayList;

/**
 * 相册图片浏览：extras IMAGE_LIST（大图URL）、IMAGE_INDEX、photoalbum_uid、pictureUidList、
 * photoalbum_desc、canBeDel（"Y" 时可删除当前图片）。删除过图片时返回 RESULT_OK，相册据此刷新。
 */
public class AlbumImageBrowser extends FragmentActivity implements ViewPager.OnPageChangeListener, OnClickListener {

	private NorbemexViewPager vpImage;
	private TextView txtIndicator;
	private AlbumImagePagerAdapter adapterImage;

	private ArrayList<String> sFullUrlList;
	private ArrayList<String> pictureUidList;
	private String sPhotoalbumUid;

	/* 是否删除过图片 */
	private boolean bDeleted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alubm_image_browser_can_del);

		sFullUrlList = getIntent().getStringArrayListExtra("IMAGE_LIST");
		pictureUidList = getIntent().getStringArrayListExtra("pictureUidList");
		sPhotoalbumUid = getIntent().getStringExtra("photoalbum_uid");
		int index = getIntent().getIntExtra("IMAGE_INDEX", 0);
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt("CURRENT_INDEX");
			bDeleted = savedInstanceState.getBoolean("DELETED", false);
			if (bDeleted) {
				sFullUrlList = savedInstanceState.getStringArrayList("IMAGE_LIST");
				pictureUidList = savedInstanceState.getStringArrayList("pictureUidList");
			}
		}

		findViewById(R.id.btnBack).setOnClickListener(this);
		View btnDelPhoto = findViewById(R.id.btnDelPhoto);
		btnDelPhoto.setOnClickListener(this);
		btnDelPhoto.setVisibility("Y".equals(getIntent().getStringExtra("canBeDel")) ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.txtPhotoalbumDesc)).setText(getIntent().getStringExtra("photoalbum_desc"));
		txtIndicator = (TextView) findViewById(R.id.txtIndicator);

		vpImage = (NorbemexViewPager) findViewById(R.id.vpImage);
		vpImage.setBrowser(true);
		adapterImage = new AlbumImagePagerAdapter(getSupportFragmentManager());
		vpImage.setAdapter(adapterImage);
		vpImage.setOnPageChangeListener(this);
		vpImage.setCurrentItem(index);
		showIndicator();
	}

	/* 序号从1开始，如 "3/5" */
	private void showIndicator() {
		txtIndicator.setText((vpImage.getCurrentItem() + 1) + "/" + sFullUrlList.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnDelPhoto:
			final DialogUtil.ConfirmDialog dialog = new DialogUtil.ConfirmDialog(this);
			dialog.setTitle("提示");
			dialog.setMessage("确定删除这张图片吗？");
			dialog.setOkClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					new DeletePhotoTask(vpImage.getCurrentItem()).execute();
				}
			});
			dialog.setCancelClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		showIndicator();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("CURRENT_INDEX", vpImage.getCurrentItem());
		outState.putBoolean("DELETED", bDeleted);
		if (bDeleted) {
			outState.putStringArrayList("IMAGE_LIST", sFullUrlList);
			outState.putStringArrayList("pictureUidList", pictureUidList);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "班级相册-图片浏览");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "班级相册-图片浏览");
	}

	@Override
	public void finish() {
		// 单击图片（ImageBrowserContainer）、返回键都经过这里，删除过图片时通知相册刷新
		if (bDeleted) {
			setResult(RESULT_OK);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	private class AlbumImagePagerAdapter extends FragmentStatePagerAdapter {

		public AlbumImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return ImageBrowserContainer.getInstance(AlbumImageBrowser.this, sFullUrlList.get(position));
		}

		@Override
		public int getCount() {
			return sFullUrlList == null ? 0 : sFullUrlList.size();
		}

		/* 删除图片后重建所有页面 */
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
	}

	/**
	 * 删除当前图片
	 */
	private class DeletePhotoTask extends AsyncTask<Object, Object, BaseResponse> {
		private int nIndex;

		public DeletePhotoTask(int nIndex) {
			this.nIndex = nIndex;
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			DeletePhotoRequest request = new DeletePhotoRequest();
			request.setPhotoalbumUid(sPhotoalbumUid);
			request.setPictureUid(pictureUidList.get(nIndex));

			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(AlbumImageBrowser.this, request.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(AlbumImageBrowser.this, sServiceUrl, request.toXMLString(AlbumImageBrowser.this));
				BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
				// 需要重定向时保存新地址，并重发一次
				if (baseResponse != null && !baseResponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseResponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(AlbumImageBrowser.this, request.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(AlbumImageBrowser.this, sServiceUrl, request.toXMLString(AlbumImageBrowser.this));
				}
			}
			return XMLHandlerUtil.getBaseResponse(sResponse);
		}

		@Override
		protected void onPostExecute(BaseResponse result) {
			if (result != null && !result.getPopMsg().equals("")) {
				Toast.makeText(AlbumImageBrowser.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
			}
			if (result == null || !result.getErrorCode().equals("")) {
				Toast.makeText(AlbumImageBrowser.this, result != null && !result.getErrorString().equals("")
						? result.getErrorString() : "删除失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(AlbumImageBrowser.this, "删除成功", Toast.LENGTH_SHORT).show();
			bDeleted = true;
			sFullUrlList.remove(nIndex);
			pictureUidList.remove(nIndex);
			if (sFullUrlList.size() == 0) {
				finish();
				return;
			}
			adapterImage.notifyDataSetChanged();
			showIndicator();
		}
	}
}
