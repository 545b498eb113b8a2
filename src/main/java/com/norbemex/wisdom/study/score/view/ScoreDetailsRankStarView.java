/*
 * Displays up to five ranking entries, each with a head image, a name and a score, inside a
 * RelativeLayout. Entries are collected with addData and written to the views by refreshData. The
 * views come either from this layout's own children through initView or from a separately inflated
 * layout through getView, and whichever runs last owns the fields. Head images are requested by
 * URL from ImageDownloader, and each ImageView is tagged with its URL so that onDownloadComplete
 * can match a finished download to every slot still showing that URL.
 */
package com.norbemex.wisdom.study.score.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.score.info.ScoreRankStarInfo;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;

import java.util.ArrayList;

public class ScoreDetailsRankStarView  extends RelativeLayout  implements ImageDownloader.OnDownloadCompleteListener{
	
	/**
	 * Set by every constructor and used for the downloader, for inflating and for the screen
	 * width.
	 */
	private Context context;
	
	private ImageView imgHeadFirst;
	private TextView txtNameFirst;
	private TextView txtScoreFirst;
	
	private ImageView imgHeadSecord;
	private TextView txtNameSecord;
	private TextView txtScoreSecord;
	
	private ImageView imgHeadThird;
	private TextView txtNameThird;
	private TextView txtScoreThird;
	
	private ImageView imgHeadFourth;
	private TextView txtNameFourth;
	private TextView txtScoreFourth;
	
	private ImageView imgHeadFifth;
	private TextView txtNameFifth;
	private TextView txtScoreFifth;
	/**
	 * Kept in insertion order; index 0 fills the first slot.
	 */
	private ArrayList<ScoreRankStarInfo> rankStarListInfo;
	private ImageDownloader imageDownloader;//头像图片下载器
	private int height = 0;
	
	public ScoreDetailsRankStarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initData();
	}
	public ScoreDetailsRankStarView(Context context) {
		super(context);
		this.context = context;
		initData();
	}
	
	public ScoreDetailsRankStarView(Activity activity) {
		super(activity);
		this.context = activity;
		initData();
	}
	
	public ScoreDetailsRankStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(context != null) {
			this.context = context;
		}
		
		initData();
	}
	private void initData() {
		
		this.rankStarListInfo = new ArrayList<ScoreRankStarInfo>();
		this.imageDownloader = new ImageDownloader(context);
		
		imageDownloader.setOnDownloadCompleteListener(this);
		
		// Two thirds of the screen width, e.g. 720 px on a 1080 px screen; both initView and
		// getView use it.
		this.height = DeviceUtil.getScreenWidth(context) * 2 / 3;  //默认显示的高度
	}
	
	public void initView() {
		
		// Needs layout params already set, for example from inflation into a parent, since
		// getLayoutParams is otherwise null; the looked-up ids must be children of this view.
		this.getLayoutParams().height = height;
		imgHeadFirst = (ImageView)this.findViewById(R.id.imgHeadFirst);
		txtNameFirst = (TextView)this.findViewById(R.id.txtNameFirst);
		txtScoreFirst= (TextView)this.findViewById(R.id.txtScoreFirst);
		
		imgHeadSecord = (ImageView)this.findViewById(R.id.imgHeadSecond);
		txtNameSecord = (TextView)this.findViewById(R.id.txtNameSecond);
		txtScoreSecord= (TextView)this.findViewById(R.id.txtScoreSecond);
		
		imgHeadThird = (ImageView)this.findViewById(R.id.imgHeadThird);
		txtNameThird = (TextView)this.findViewById(R.id.txtNameThird);
		txtScoreThird= (TextView)this.findViewById(R.id.txtScoreThird);
		
		imgHeadFourth = (ImageView)this.findViewById(R.id.imgHeadFourth);
		txtNameFourth = (TextView)this.findViewById(R.id.txtNameFourth);
		txtScoreFourth= (TextView)this.findViewById(R.id.txtScoreFourth);
		
		imgHeadFifth = (ImageView)this.findViewById(R.id.imgHeadFifth);
		txtNameFifth  = (TextView)this.findViewById(R.id.txtNameFifth);
		txtScoreFifth = (TextView)this.findViewById(R.id.txtScoreFifth);
		
	}

	public void addData(ScoreRankStarInfo rankId) {
		rankStarListInfo.add(rankId);
	}
	
	public void clearData() {
		rankStarListInfo.clear();
	}
	
	public void refreshData() {
		
		// Slots are nested: slot n is filled only when at least n entries exist, so three entries
		// fill the first three slots and leave slots four and five as they were. Entries past the
		// fifth are ignored.
		if(rankStarListInfo.size() >= 1) {
			
			txtNameFirst.setText(rankStarListInfo.get(0).getName());
			// The score is followed by the 分 suffix, e.g. 95 gives "95分".
			txtScoreFirst.setText(String.valueOf(rankStarListInfo.get(0).getScore()) + "分");
			
			// The tag is set before the image request so that a download finishing for this URL
			// can find this view.
			imgHeadFirst.setTag(rankStarListInfo.get(0).getHeadIcon());
			
			// An empty URL shows the default head image and requests no download.
			if(rankStarListInfo.get(0).getHeadIcon().equals("")) {
				imgHeadFirst.setImageResource(R.drawable.app_default_head_icon);
			}else {
				// The drawable returned here is shown at once; when a download for this URL
				// completes later, onDownloadComplete sets its image on every view tagged with it.
				Drawable imageDrawable = imageDownloader.getImageDrawable(rankStarListInfo.get(0).getHeadIcon());
				imgHeadFirst.setImageDrawable(imageDrawable);
			}
			
			
			if(rankStarListInfo.size() >= 2) {
				txtNameSecord.setText(rankStarListInfo.get(1).getName());
				txtScoreSecord.setText(String.valueOf(rankStarListInfo.get(1).getScore()) + "分");
				
				imgHeadSecord.setTag(rankStarListInfo.get(1).getHeadIcon());
				
				if(rankStarListInfo.get(1).getHeadIcon().equals("")) {
					imgHeadSecord.setImageResource(R.drawable.app_default_head_icon);
				}else {
					Drawable imageDrawable = imageDownloader.getImageDrawable(rankStarListInfo.get(1).getHeadIcon());
					imgHeadSecord.setImageDrawable(imageDrawable);
				}
				
				if(rankStarListInfo.size() >= 3) {
					txtNameThird.setText(rankStarListInfo.get(2).getName());
					txtScoreThird.setText(String.valueOf(rankStarListInfo.get(2).getScore()) + "分");
					
					imgHeadThird.setTag(rankStarListInfo.get(2).getHeadIcon());
					
					if(rankStarListInfo.get(2).getHeadIcon().equals("")) {
						imgHeadThird.setImageResource(R.drawable.app_default_head_icon);
					}else {
						Drawable imageDrawable = imageDownloader.getImageDrawable(rankStarListInfo.get(2).getHeadIcon());
						imgHeadThird.setImageDrawable(imageDrawable);
					}
					
					if(rankStarListInfo.size() >= 4) {	
						txtNameFourth.setText(rankStarListInfo.get(3).getName());
						txtScoreFourth.setText(String.valueOf(rankStarListInfo.get(3).getScore()) + "分");
						
						imgHeadFourth.setTag(rankStarListInfo.get(3).getHeadIcon());
						
						if(rankStarListInfo.get(3).getHeadIcon().equals("")) {
							imgHeadFourth.setImageResource(R.drawable.app_default_head_icon);
						}else {
							Drawable imageDrawable = imageDownloader.getImageDrawable(rankStarListInfo.get(3).getHeadIcon());
							imgHeadFourth.setImageDrawable(imageDrawable);
						}
						
						if(rankStarListInfo.size() >= 5) {
							txtNameFifth.setText(rankStarListInfo.get(4).getName());
							txtScoreFifth.setText(String.valueOf(rankStarListInfo.get(4).getScore()) + "分");
							
							imgHeadFifth.setTag(rankStarListInfo.get(4).getHeadIcon());
							
							if(rankStarListInfo.get(4).getHeadIcon().equals("")) {
								imgHeadFifth.setImageResource(R.drawable.app_default_head_icon);
							}else {
								Drawable imageDrawable = imageDownloader.getImageDrawable(rankStarListInfo.get(4).getHeadIcon());
								imgHeadFifth.setImageDrawable(imageDrawable);
							}
							
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * 获得排行榜的View对象
	 * @return 排行榜的View对象
	 */
	public View getView () {
		
		// Inflated without a parent, so the size is set explicitly: full screen width by height.
		View retView = LayoutInflater.from(context).inflate(R.layout.score_details_star_view, null);
		RelativeLayout.LayoutParams lpView 
			= new RelativeLayout.LayoutParams(DeviceUtil.getScreenWidth(context), height);
        retView.setLayoutParams(lpView);
        
        //实例化控件
        
        imgHeadFirst = (ImageView)retView.findViewById(R.id.imgHeadFirst);
		// These lookups rebind every field to the new view, so refreshData and onDownloadComplete
		// then act on it rather than on this layout's own children.
		txtNameFirst = (TextView)retView.findViewById(R.id.txtNameFirst);
		txtScoreFirst= (TextView)retView.findViewById(R.id.txtScoreFirst);
		
		imgHeadSecord = (ImageView)retView.findViewById(R.id.imgHeadSecond);
		txtNameSecord = (TextView)retView.findViewById(R.id.txtNameSecond);
		txtScoreSecord= (TextView)retView.findViewById(R.id.txtScoreSecond);
		
		imgHeadThird = (ImageView)retView.findViewById(R.id.imgHeadThird);
		txtNameThird = (TextView)retView.findViewById(R.id.txtNameThird);
		txtScoreThird= (TextView)retView.findViewById(R.id.txtScoreThird);
		
		imgHeadFourth = (ImageView)retView.findViewById(R.id.imgHeadFourth);
		txtNameFourth = (TextView)retView.findViewById(R.id.txtNameFourth);
		txtScoreFourth= (TextView)retView.findViewById(R.id.txtScoreFourth);
		
		imgHeadFifth = (ImageView)retView.findViewById(R.id.imgHeadFifth);
		txtNameFifth  = (TextView)retView.findViewById(R.id.txtNameFifth);
		txtScoreFifth = (TextView)retView.findViewById(R.id.txtScoreFifth);
		return retView;
	}
	
	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		
		// Matching by tag ignores downloads for URLs no longer shown, and a URL used in several
		// slots updates them all. Every view must already be bound by initView or getView.
		if(imgHeadFirst.getTag() != null && imgHeadFirst.getTag().equals(url)) {
			imgHeadFirst.setImageDrawable(drawable);
		}
		
		if(imgHeadSecord.getTag() != null && imgHeadSecord.getTag().equals(url)) {
			imgHeadSecord.setImageDrawable(drawable);
		}
		
		if(imgHeadThird.getTag() != null && imgHeadThird.getTag().equals(url)) {
			imgHeadThird.setImageDrawable(drawable);
		}
		
		if(imgHeadFourth.getTag() != null && imgHeadFourth.getTag().equals(url)) {
			imgHeadFourth.setImageDrawable(drawable);
		}
		
		if(imgHeadFifth.getTag() != null && imgHeadFifth.getTag().equals(url)) {
			imgHeadFifth.setImageDrawable(drawable);
		}
		
	}

}
