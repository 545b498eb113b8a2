/*
 * Opens the full-size image browser for the photo tapped in an album entry's grid. The tapped view
 * carries its entry position as a tag. That entry's photo list supplies the big-picture URLs and
 * picture ids. The view id is mapped to a 1-based slot, which becomes the 0-based start index. The
 * browser is started for a result under the stored request code.
 */
package com.norbemex.wisdom.study.classalbum.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.classalbum.activity.AlbumImageBrowser;
import com.norbemex.wisdom.study.message.info.CacheAlbumPhotoInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageGridClickListener implements View.OnClickListener {
	private int requestCode;
	private ArrayList<HashMap<String, Object>> appItemList;
	private Activity activity;
	
	public ImageGridClickListener(int requestCode,ArrayList<HashMap<String, Object>> appItemList,Activity activity){
		this.requestCode = requestCode;
		this.appItemList = appItemList;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		int imageIndex = -1;
		ArrayList<String> bigPictureUrlList = new ArrayList<String>();
		ArrayList<String> pictureUidList = new ArrayList<String>();
		// Every grid image needs tag R.id.tag_first, and its string form is parsed, so a
		// non-numeric tag throws NumberFormatException.
		int position = Integer.parseInt(v.getTag(R.id.tag_first).toString());
		HashMap<String, Object> data = appItemList.get(position);
		String canBeDel = (String)data.get("can_be_del");
		ArrayList<CacheAlbumPhotoInfo> photoInfos = (ArrayList<CacheAlbumPhotoInfo>) data.get("photoInfos");
		for(int i=0;i<photoInfos.size();i++){
			bigPictureUrlList.add(photoInfos.get(i).getPictureBig());
			pictureUidList.add(photoInfos.get(i).getPictureUid());
		}

		// A single photo opens at the first image whichever view was tapped.
		if(photoInfos.size() == 1){
			imageIndex = 1;
		}else if(photoInfos.size() == 4){
			switch(v.getId()){
			case R.id.image1:
				imageIndex = 1;
				break;
			case R.id.image2:
				imageIndex = 2;
				break;
			case R.id.image4:
				imageIndex = 3;
				break;
			case R.id.image5:
				imageIndex = 4;
				break;
			}
		}else{
			switch(v.getId()){
			case R.id.image1:
				imageIndex = 1;
				break;
			case R.id.image2:
				imageIndex = 2;
				break;
			case R.id.image3:
				imageIndex = 3;
				break;
			case R.id.image4:
				imageIndex = 4;
				break;
			case R.id.image5:
				imageIndex = 5;
				break;
			case R.id.image6:
				imageIndex = 6;
				break;
			case R.id.image7:
				imageIndex = 7;
				break;
			case R.id.image8:
				imageIndex = 8;
				break;
			case R.id.image9:
				imageIndex = 9;
				break;
			}
		}
		
		Intent intent = new Intent();
		intent.putExtra("IMAGE_LIST", bigPictureUrlList);
		intent.putExtra("position", position);
		// The album uid comes from the first photo, so photoInfos must not be empty.
		intent.putExtra("photoalbum_uid", photoInfos.get(0).getPhotoalbumUid());
		intent.putExtra("pictureUidList", pictureUidList);
		// Subtracting 1 turns the 1-based slot into a 0-based index into IMAGE_LIST, e.g. slot 3
		// becomes 2.
		intent.putExtra("IMAGE_INDEX", imageIndex - 1);
		intent.putExtra("photoalbum_desc", (String)data.get("photoalbum_desc"));
		intent.putExtra("canBeDel", canBeDel);
		intent.setClass(activity, AlbumImageBrowser.class);
		activity.startActivityForResult(intent,this.requestCode);
	}

}
