/*
 * Turns cached album rows into display items. Each item is a map of the album's fields, with its
 * photos and comments attached by album uid. The given list is changed in place and returned, with
 * the new items placed either at the front or at the end.
 */
package com.norbemex.wisdom.study.util;

import com.norbemex.wisdom.study.message.info.CacheAlbumCommentInfo;
import com.norbemex.wisdom.study.message.info.CacheAlbumListInfo;
import com.norbemex.wisdom.study.message.info.CacheAlbumPhotoInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumCsvFileUtil {
    /**
     * 加载相册信息
     * 
     * @param albumInfoList
     *            相册
     * @param albumPhotoList
     *            相册图片
     * @param albumCommentList
     *            相册评论
     * @param appItemList
     *            显示相册列表
     * @param isReLoadState
     *            是否插入到列表头部
     * @param isSave
     *            为 true 时无相册数据也不清空列表
     * @return 显示相册列表
     */
    public static ArrayList<HashMap<String, Object>> loadAlbumInfo(
            ArrayList<CacheAlbumListInfo> albumInfoList, ArrayList<CacheAlbumPhotoInfo> albumPhotoList,
            ArrayList<CacheAlbumCommentInfo> albumCommentList, ArrayList<HashMap<String, Object>> appItemList,
            boolean isReLoadState, boolean isSave) {

        // With no albums, the list is cleared only for a plain load that is not a save. A reload
        // or a save leaves it unchanged.
        if (albumInfoList.size() == 0) {
            if (!isReLoadState && !isSave) {
                appItemList.clear();
            }
        }
        if (albumInfoList.size() != 0) {
            if (isReLoadState) {
                ArrayList<HashMap<String, Object>> HeadItemArray = new ArrayList<HashMap<String, Object>>();
                // Copies the current items before clearing so the new albums can go in front: old
                // items [X, Y] plus albums A, B give [A, B, X, Y].
                ArrayList<HashMap<String, Object>> oldItemArray = new ArrayList<HashMap<String, Object>>(appItemList);
                for (int i = 0; i < albumInfoList.size(); i++) {
                    ArrayList<CacheAlbumPhotoInfo> photoInfo = new ArrayList<CacheAlbumPhotoInfo>();
                    HashMap<String, Object> hmItem = new HashMap<String, Object>();
                    CacheAlbumListInfo info = albumInfoList.get(i);
                    String photoalbum_uid = info.photoalbumUid;
                    ArrayList<CacheAlbumCommentInfo> commentInfo = new ArrayList<CacheAlbumCommentInfo>();
                    // Each album scans the full photo and comment lists and keeps matches in their
                    // original order, so photos [A1, B1, A2] give album A the list [A1, A2].
                    // info.photoalbumUid must not be null, since equals is called on it.
                    for (int j = 0; j < albumPhotoList.size(); j++) {
                        if (info.photoalbumUid.equals(albumPhotoList.get(j).getPhotoalbumUid())) {
                            photoInfo.add(albumPhotoList.get(j));
                        }
                    }

                    for (int j = 0; j < albumCommentList.size(); j++) {
                        if (info.photoalbumUid.equals(albumCommentList.get(j).getPhotoalbumUid())) {
                            commentInfo.add(albumCommentList.get(j));
                        }

                    }
                    // Both branches write the same eight keys. photoInfos and commentInfos hold
                    // lists of the matched rows, which are empty when nothing matches.
                    hmItem.put("user_head_icon", info.userHeadIcon);
                    hmItem.put("user_name", info.userName);
                    hmItem.put("photoalbum_uid", photoalbum_uid);
                    hmItem.put("photoalbum_desc", info.photoalbumDesc);
                    hmItem.put("can_be_del", info.canBeDel);
                    hmItem.put("create_time", info.createTime);
                    hmItem.put("photoInfos", photoInfo);
                    hmItem.put("commentInfos", commentInfo);
                    HeadItemArray.add(hmItem);
                }
                appItemList.clear();
                appItemList.addAll(HeadItemArray);
                appItemList.addAll(oldItemArray);
                return appItemList;
            } else {
                // A plain load appends the new items after the existing ones, in album order.
                for (int i = 0; i < albumInfoList.size(); i++) {
                    ArrayList<CacheAlbumPhotoInfo> photoInfo = new ArrayList<CacheAlbumPhotoInfo>();
                    HashMap<String, Object> hmItem = new HashMap<String, Object>();
                    CacheAlbumListInfo info = albumInfoList.get(i);
                    String photoalbum_uid = info.photoalbumUid;
                    ArrayList<CacheAlbumCommentInfo> commentInfo = new ArrayList<CacheAlbumCommentInfo>();
                    for (int j = 0; j < albumPhotoList.size(); j++) {
                        if (info.photoalbumUid.equals(albumPhotoList.get(j).getPhotoalbumUid())) {
                            photoInfo.add(albumPhotoList.get(j));
                        }
                    }

                    for (int j = 0; j < albumCommentList.size(); j++) {
                        if (info.photoalbumUid.equals(albumCommentList.get(j).getPhotoalbumUid())) {
                            commentInfo.add(albumCommentList.get(j));
                        }
                    }
                    hmItem.put("user_head_icon", info.userHeadIcon);
                    hmItem.put("user_name", info.userName);
                    hmItem.put("photoalbum_uid", photoalbum_uid);
                    hmItem.put("photoalbum_desc", info.photoalbumDesc);
                    hmItem.put("can_be_del", info.canBeDel);
                    hmItem.put("create_time", info.createTime);
                    hmItem.put("photoInfos", photoInfo);
                    hmItem.put("commentInfos", commentInfo);
                    appItemList.add(hmItem);

                }
            }
        }
        // Reached on the append path and when there are no albums.
        return appItemList;
    }

}
