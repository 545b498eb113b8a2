/*
 * Builds a three-place leaderboard block. Callers queue ScoreRankStarInfo entries with addData,
 * inflate the layout with getView, then call refreshData to copy the name, score and head icon of
 * the first three entries into fixed slots. Each avatar ImageView is tagged with its icon URL. The
 * ImageDownloader can also report a finished image later through onDownloadComplete, which matches
 * the URL against those tags. getView must run before refreshData or onDownloadComplete, because
 * the slot fields are only assigned there.
 */
package com.norbemex.wisdom.study.score.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.Tools;
import com.norbemex.wisdom.study.score.info.ScoreRankStarInfo;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;

import java.util.ArrayList;

/**
 * 
 * 排名星标Widget
 *
 */
public class ScoreDetailsRankingView extends NorbemexBaseWidget implements ImageDownloader.OnDownloadCompleteListener{
	
	private View retView;
	
	private ImageView imgHeadFirst;		//第一排名的头像
	private TextView txtNameFirst;		//第一排名的姓名
	private TextView txtScoreFirst;		//第一排名的成绩
	private ImageView imgHeadSecord;		//第二排名的头像
	private TextView txtNameSecord;		//第二排名的姓名
	private TextView txtScoreSecord;	//第二排名的成绩
	private ImageView imgHeadThird;			//第三排名的头像
	private TextView txtNameThird;		//第三排名的姓名
	private TextView txtScoreThird;		//第三排名的成绩
	
	/**
	 * Shadows the protected activity inherited from NorbemexBaseWidget; super fills the inherited
	 * one and the constructor fills this one with the same Activity.
	 */
	private Activity activity;
	
	private ArrayList<ScoreRankStarInfo> rankStarListInfo;		//排名的信息
	
	private ImageDownloader imageDownloader;
	
	public ScoreDetailsRankingView(Activity activity) {
		super(activity);
		
		this.activity = activity;
		
		this.rankStarListInfo =  new ArrayList<ScoreRankStarInfo>();
		
		// The downloader reports back to this view, so an image finishing after refreshData is
		// routed through onDownloadComplete.
		imageDownloader = new ImageDownloader(activity);
		imageDownloader.setOnDownloadCompleteListener(this);
		
		
	}
	
	
	public void addData(ScoreRankStarInfo rankInfo)
	{
		rankStarListInfo.add(rankInfo);
	}
	
	public void clearData()
	{
		rankStarListInfo.clear();
	}
	
	public void refreshData()
	{
		// Slots fill in list order and nest, so with two entries only the first and second are
		// written and the third keeps whatever it showed before. An empty list changes nothing.
		if(rankStarListInfo.size() >=1)
		{
			txtNameFirst.setText(rankStarListInfo.get(0).getName());
			txtScoreFirst.setText(String.valueOf(rankStarListInfo.get(0).getScore()) + Tools.getResString(R.string.score_activity_details_ranking_fen));
			// The tag is set before the lookup so a download finishing later can still find this
			// slot by URL.
			imgHeadFirst.setTag(rankStarListInfo.get(0).getHeadIcon());
			
			// An empty icon string shows the bundled default head instead of asking the
			// downloader.
			if(rankStarListInfo.get(0).getHeadIcon().equals("")){
				imgHeadFirst.setImageDrawable(activity.getResources().getDrawable(R.drawable.app_default_head_icon));
            }else{
          	  	Drawable drawable = imageDownloader.getImageDrawable(rankStarListInfo.get(0).getHeadIcon());
          	  	imgHeadFirst.setImageDrawable(drawable);
            }
			
			if(rankStarListInfo.size() >=2)
			{
				txtNameSecord.setText(rankStarListInfo.get(1).getName());
				txtScoreSecord.setText(String.valueOf(rankStarListInfo.get(1).getScore()) + Tools.getResString(R.string.score_activity_details_ranking_fen));
				imgHeadSecord.setTag(rankStarListInfo.get(1).getHeadIcon());
				
				if(rankStarListInfo.get(1).getHeadIcon().equals("")){
					imgHeadSecord.setImageDrawable(activity.getResources().getDrawable(R.drawable.app_default_head_icon));
	            }else{
	          	  	Drawable drawable = imageDownloader.getImageDrawable(rankStarListInfo.get(1).getHeadIcon());
	          	  imgHeadSecord.setImageDrawable(drawable);
	            }
				
				if(rankStarListInfo.size() >=3)
				{
					txtNameThird.setText(rankStarListInfo.get(2).getName());
					txtScoreThird.setText(String.valueOf(rankStarListInfo.get(2).getScore()) + Tools.getResString(R.string.score_activity_details_ranking_fen));
					imgHeadThird.setTag(rankStarListInfo.get(2).getHeadIcon());
					
					if(rankStarListInfo.get(2).getHeadIcon().equals("")){
						imgHeadThird.setImageDrawable(activity.getResources().getDrawable(R.drawable.app_default_head_icon));
		            }else{
		          	  	Drawable drawable = imageDownloader.getImageDrawable(rankStarListInfo.get(2).getHeadIcon());
		          	  imgHeadThird.setImageDrawable(drawable);
		            }
					
				}
				
			}
		}
	}
	
	public View getView() {
		// Each call inflates a fresh layout and rebinds every slot field, so only the most recent
		// view receives refreshData and download results.
		retView = activity.getLayoutInflater().inflate(R.layout.score_details_result_ranking_view, null);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		retView.setLayoutParams(params);
		
		// params is already attached to retView, so these 15dp top and bottom margins still land
		// in the view's layout params.
		params.setMargins(0, NorbemexAppUtil.dpTopx(activity, 15), 0, NorbemexAppUtil.dpTopx(activity, 15));
		
		imgHeadFirst = (ImageView)retView.findViewById(R.id.imgHeadFirst);
		txtNameFirst = (TextView)retView.findViewById(R.id.txtNameFirst);
		txtScoreFirst = (TextView)retView.findViewById(R.id.txtScoreFirst);
		imgHeadSecord = (ImageView)retView.findViewById(R.id.imgHeadSecond);
		txtNameSecord = (TextView)retView.findViewById(R.id.txtNameSecond);
		txtScoreSecord = (TextView)retView.findViewById(R.id.txtScoreSecond);
		imgHeadThird = (ImageView)retView.findViewById(R.id.imgHeadThird);
		txtNameThird = (TextView)retView.findViewById(R.id.txtNameThird);
		txtScoreThird = (TextView)retView.findViewById(R.id.txtScoreThird);
		
		return retView;
	}


	@Override
	public void onDownloadComplete(String url, Drawable drawable) {
		// The URL is checked against every slot, so two entries sharing one icon URL both get the
		// image. A slot whose tag differs keeps its current drawable.
		if(imgHeadFirst.getTag() != null && imgHeadFirst.getTag().equals(url))
		{
			imgHeadFirst.setImageDrawable(drawable);
		}
		
		if(imgHeadSecord.getTag() != null && imgHeadSecord.getTag().equals(url))
		{
			imgHeadSecord.setImageDrawable(drawable);
		}
		
		if(imgHeadThird.getTag() != null && imgHeadThird.getTag().equals(url))
		{
			imgHeadThird.setImageDrawable(drawable);
		}
	}
	
	public View getRetView()
	{
		return retView;
	}
}
