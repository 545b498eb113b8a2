package com.norbemex.wisdom.study.tool.card;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.tool.view.NorbemexViewBase;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;

/**
 * 成绩卡片：头像、姓名、成绩，宽为屏幕宽度、高为其一半，可作为轮播页的一页
 */
public class ScoreCard extends NorbemexViewBase implements ImageDownloader.OnDownloadCompleteListener {

	private String sHead = "";
	private String sName = "";
	private String sScore = "";
	private ImageView imgHead;

	public ScoreCard(Activity activity) {
		super(activity);
	}

	/**
	 * @param head 头像地址，为空时显示默认头像
	 * @param name 姓名
	 * @param score 成绩
	 */
	public void setData(String head, String name, String score) {
		this.sHead = head;
		this.sName = name;
		this.sScore = score;
	}

	@Override
	public View getView() {
		View retView = mActivity.getLayoutInflater().inflate(R.layout.view_score_star, null);
		LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(DeviceUtil.getScreenWidth(mActivity),
				DeviceUtil.getScreenWidth(mActivity) / 2);
		retView.setLayoutParams(lpView);
		imgHead = (ImageView) retView.findViewById(R.id.imgHeadFirst);
		TextView txtName = (TextView) retView.findViewById(R.id.txtNameFirst);
		TextView txtScore = (TextView) retView.findViewById(R.id.txtScoreFirst);

		txtName.setText(sName);
		txtScore.setText(sScore);
		if (sHead.equals("")) {
			imgHead.setImageResource(R.drawable.default_head_icon);
		} else {
			// 图片下载完成后按标签匹配
			imgHead.setTag(sHead);
			ImageDownloader imageDownloader = new ImageDownloader(mActivity);
			imageDownloader.setOnDownloadCompleteListener(this);
			imgHead.setImageDrawable(imageDownloader.getImageDrawable(sHead));
		}
		return retView;
	}

	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		if (imgHead != null && url.equals(imgHead.getTag())) {
			imgHead.setImageDrawable(drawable);
		}
	}
}
