/*
 * Shows a small popup of comment actions beside the clicked view for one album entry. On each
 * click it reads that entry's comment list from the shared item list and changes the praise label
 * if the list holds a praise the user may delete. It then sizes the popup and shows it anchored to
 * the clicked view.
 */
package com.norbemex.wisdom.study.classalbum.listener;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.message.info.CacheAlbumCommentInfo;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseCommentTypeClickListener implements View.OnClickListener{
	private Activity activity;
	private PopupWindow popWin;
	private int position;
	private View popView;
	private ArrayList<HashMap<String, Object>> appItemList;
	private TextView txtUserName;
	
	public ChooseCommentTypeClickListener(PopupWindow popWin,int position,View popView,
			ArrayList<HashMap<String, Object>> appItemList,TextView txtUserName,Activity activity){
		this.popWin = popWin;
		this.position = position;
		this.popView = popView;
		this.appItemList = appItemList;
		this.txtUserName = txtUserName;
		this.activity = activity;
	}

	public void onClick(View v) {

		// The map at position must hold a non-null list under "commentInfos", or the loop cannot
		// run.
		ArrayList<CacheAlbumCommentInfo> commentInfos = (ArrayList<CacheAlbumCommentInfo>) appItemList.get(position).get("commentInfos");
		for(int i=0;i<commentInfos.size();i++){
			// Only the first deletable praise matters, so the label is set once and the loop
			// stops.
			if(commentInfos.get(i).getCommentType().equals("praise")
					&& commentInfos.get(i).getCanBeDel().equals("Y")){
				((TextView)popView.findViewById(R.id.txt_praise)).setText("取消");
				break;
			}
		}

		// Sizes go through the dp-to-pixel helper so the popup is 180 by 40 dp at any screen
		// density.
		popWin.setWidth(NorbemexAppUtil.dpTopx(activity, 180));
		popWin.setHeight(NorbemexAppUtil.dpTopx(activity, 40));
		popWin.setContentView(popView);
		popWin.setOutsideTouchable(true);
		// With a -185 dp x offset, the 180 dp popup ends 5 dp left of the anchor's left edge, and
		// the -30 dp y offset lifts it 30 dp above the anchor's bottom.
		popWin.showAsDropDown(v,
				-NorbemexAppUtil.dpTopx(activity, 185),
				-NorbemexAppUtil.dpTopx(activity, 30));
	}

}
