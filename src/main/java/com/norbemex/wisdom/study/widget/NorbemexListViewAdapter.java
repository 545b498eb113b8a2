package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.basic.main.ImageBrowser;
import com.norbemex.wisdom.study.message.info.BBSSubjectImageInfo;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * NorbemexListView 的适配器，每行是一个 HashMap，用到的键：
 * <ul>
 * <li>icon：图标，资源 id（Integer）、Drawable、图片地址或本地路径（String，icon_path 为 true 时是本地路径）</li>
 * <li>big_view：TRUE 时显示大图标</li>
 * <li>text：文字（HTML），text_bold 为 TRUE 时加粗</li>
 * <li>value1：右侧的值（帖子详情中是正文），value2：文字下方的副标题（帖子详情中是发表时间），value3：帖子的楼层</li>
 * <li>name：帖子作者</li>
 * <li>small_image_list：帖子的图片（ArrayList&lt;BBSSubjectImageInfo&gt;），点击打开大图</li>
 * <li>tip：文字后的标签（如“顶”），number_tip：右侧的数字标签</li>
 * <li>button：行内按钮的文字，点击回调 OnButtonClickListener</li>
 * <li>arrow：TRUE 时显示右侧箭头</li>
 * <li>clickable：FALSE 时该行不可点击</li>
 * </ul>
 * 其余的键（如 cmd、action、parameter、info）不显示，留给点击事件使用。
 */
public class NorbemexListViewAdapter extends BaseAdapter implements ImageDownloader.OnDownloadCompleteListener {

	private Context mContext;
	private NorbemexListView listView;
	private ArrayList<HashMap<String, Object>> mItemList;
	private ImageDownloader imageDownloader;

	public NorbemexListViewAdapter(Context context, NorbemexListView listView, ArrayList<HashMap<String, Object>> itemList) {
		this(context, listView, itemList, null);
	}

	/**
	 * @param cacheExpireTime 下载的图片的缓存过期时间，null 表示不过期
	 */
	public NorbemexListViewAdapter(Context context, NorbemexListView listView, ArrayList<HashMap<String, Object>> itemList, String cacheExpireTime) {
		this.mContext = context;
		this.listView = listView;
		this.mItemList = itemList;

		imageDownloader = new ImageDownloader(context);
		imageDownloader.setOnDownloadCompleteListener(this);
		imageDownloader.setCacheTime(cacheExpireTime);
	}

	void setListView(NorbemexListView listView) {
		this.listView = listView;
	}

	/**
	 * 刷新列表，之后下载的图片使用新的缓存过期时间
	 */
	public void notifyDataSetChanged(String cacheExpireTime) {
		imageDownloader.setCacheTime(cacheExpireTime);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		Object oClickable = mItemList.get(position).get("clickable");
		return !(oClickable instanceof Boolean) || (Boolean) oClickable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> hmItem = mItemList.get(position);
		boolean bForumDetail = listView != null && listView.getStyle() == NorbemexEnumUtil.ListViewStyle.ForumDetail;

		View vRow = LayoutInflater.from(mContext).inflate(bForumDetail ? R.layout.listview_item_forum_detail : R.layout.listview_item_common, parent, false);

		ImageView imgItemIcon = (ImageView) vRow.findViewById(R.id.imgItemIcon);
		setIcon(imgItemIcon, hmItem);

		TextView txtItemText = (TextView) vRow.findViewById(R.id.txtItemText);
		setHtmlText(txtItemText, hmItem.get("text"));
		if (getBoolean(hmItem, "text_bold")) {
			txtItemText.setTypeface(Typeface.DEFAULT_BOLD);
		}
		setHtmlText((TextView) vRow.findViewById(R.id.txtItemValue1), hmItem.get("value1"));
		setHtmlText((TextView) vRow.findViewById(R.id.txtItemValue2), hmItem.get("value2"));

		if (bForumDetail) {
			setHtmlText((TextView) vRow.findViewById(R.id.txtItemName), hmItem.get("name"));
			setHtmlText((TextView) vRow.findViewById(R.id.txtItemValue3), hmItem.get("value3"));
			setSmallImages((LinearLayout) vRow.findViewById(R.id.lySubjectImage), hmItem.get("small_image_list"));
		} else {
			if (getBoolean(hmItem, "big_view")) {
				ViewGroup.LayoutParams lp = imgItemIcon.getLayoutParams();
				lp.width = NorbemexAppUtil.dpTopx(mContext, 56);
				lp.height = lp.width;
				imgItemIcon.setLayoutParams(lp);
			}

			TextView txtIconTip = (TextView) vRow.findViewById(R.id.txtIconTip);
			setHtmlText(txtIconTip, hmItem.get("tip"));
			txtIconTip.setBackgroundResource(R.drawable.textview_tip_bg);

			TextView txtNumberTip = (TextView) vRow.findViewById(R.id.txtNumberTip);
			setHtmlText(txtNumberTip, hmItem.get("number_tip"));
			txtNumberTip.setBackgroundResource(R.drawable.textview_tip_bg);

			Button btnItem = (Button) vRow.findViewById(R.id.btnItem);
			setHtmlText(btnItem, hmItem.get("button"));

			ImageView imgItemArrow = (ImageView) vRow.findViewById(R.id.imgItemArrow);
			if (getBoolean(hmItem, "arrow")) {
				imgItemArrow.setImageResource(R.drawable.listview_item_arrow);
				imgItemArrow.setVisibility(View.VISIBLE);
			} else {
				imgItemArrow.setVisibility(View.GONE);
			}
		}

		return vRow;
	}

	// Empty or missing values hide the view, so a row shows only the parts its map has.
	private void setHtmlText(TextView textView, Object oValue) {
		String sValue = oValue == null ? "" : String.valueOf(oValue);
		if (sValue.equals("")) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(Html.fromHtml(sValue));
			textView.setVisibility(View.VISIBLE);
		}
	}

	private boolean getBoolean(HashMap<String, Object> hmItem, String sKey) {
		Object oValue = hmItem.get(sKey);
		return oValue instanceof Boolean && (Boolean) oValue;
	}

	private void setIcon(ImageView imgIcon, HashMap<String, Object> hmItem) {
		Object oIcon = hmItem.get("icon");
		if (oIcon instanceof Integer) {
			imgIcon.setImageResource((Integer) oIcon);
		} else if (oIcon instanceof Drawable) {
			imgIcon.setImageDrawable((Drawable) oIcon);
		} else if (oIcon instanceof String && !oIcon.equals("")) {
			// A local path (icon_path) loads at once; a URL is tagged so the row can be found when
			// the download completes.
			setImage(imgIcon, (String) oIcon);
		} else {
			imgIcon.setVisibility(View.GONE);
		}
	}

	private void setImage(ImageView imageView, String sUrl) {
		imageView.setTag(sUrl);
		Drawable drawable = imageDownloader.getImageDrawable(sUrl);
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		}
	}

	@SuppressWarnings("unchecked")
	private void setSmallImages(LinearLayout lySubjectImage, Object oImageList) {
		if (!(oImageList instanceof ArrayList) || ((ArrayList<BBSSubjectImageInfo>) oImageList).size() == 0) {
			lySubjectImage.setVisibility(View.GONE);
			return;
		}

		ArrayList<BBSSubjectImageInfo> imageList = (ArrayList<BBSSubjectImageInfo>) oImageList;
		final String[] sFullUrls = new String[imageList.size()];
		int nSize = NorbemexAppUtil.dpTopx(mContext, 80);
		int nMargin = NorbemexAppUtil.dpTopx(mContext, 6);
		for (int i = 0; i < imageList.size(); i++) {
			BBSSubjectImageInfo info = imageList.get(i);
			sFullUrls[i] = info.getFullImage().equals("") ? info.getSmallImage() : info.getFullImage();

			ImageView imgSmall = new ImageView(mContext);
			imgSmall.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(nSize, nSize);
			lp.rightMargin = nMargin;
			lySubjectImage.addView(imgSmall, lp);
			setImage(imgSmall, info.getSmallImage());

			// 点击小图打开大图浏览
			final int nIndex = i;
			imgSmall.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ImageBrowser.class);
					intent.putExtra("IMAGE_LIST", sFullUrls);
					intent.putExtra("IMAGE_INDEX", nIndex);
					mContext.startActivity(intent);
				}
			});
		}
		lySubjectImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		if (listView != null) {
			listView.setImageByTag(url, drawable);
		}
	}
}
