package com.norbemex.wisdom.study.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norbemex.wisdom.study.message.info.ApnInfo;

import java.util.ArrayList;

/**
 * Reads and writes the telephony APN table. Every failure, including a permission denial, is
 * swallowed, so callers see an empty list, null or false, never an exception.
 */
public class NorbemexApnUtil {

	private static final Uri APN_LIST_URI = Uri.parse("content://telephony/carriers");// 全部APN
	private static final Uri APN_CURRENT_URI = Uri.parse("content://telephony/carriers/current");// 当前APN

	private static final Uri APN_PREFER_URI = Uri.parse("content://telephony/carriers/preferapn");// 默认APN

	// 获取全部APN
	public static ArrayList<ApnInfo> getAllApnList(Context context) {
		ArrayList<ApnInfo> apnList = new ArrayList<ApnInfo>();
		try {
			// Cursors opened here are never closed.
			Cursor cursor = context.getContentResolver().query(APN_LIST_URI,
					new String[] { "_id", "apn", "name", "type" }, null,
					null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ApnInfo apnInfo = new ApnInfo();
					// Columns are read as strings, so the numeric _id arrives as text for later
					// use in selection args.
					apnInfo.setId(cursor.getString(cursor.getColumnIndex("_id")));
					apnInfo.setApn(cursor.getString(cursor.getColumnIndex("apn")));
					apnInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
					apnInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
					apnList.add(apnInfo);
				}
			}
		} catch (Exception e) {
		}

		return apnList;
	}

	// 获取当前APN
	public static ArrayList<ApnInfo> getCurrentApnList(Context context) {
		ArrayList<ApnInfo> apnList = new ArrayList<ApnInfo>();
		try {
			Cursor cursor = context.getContentResolver().query(APN_CURRENT_URI,
					new String[] { "_id", "apn", "name", "type" }, null,
					null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ApnInfo apnInfo = new ApnInfo();
					apnInfo.setId(cursor.getString(cursor.getColumnIndex("_id")));
					apnInfo.setApn(cursor.getString(cursor.getColumnIndex("apn")));
					apnInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
					apnInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
					apnList.add(apnInfo);
				}
			}
		} catch (Exception e) {
		}

		return apnList;
	}

	// 获取默认APN
	public static ApnInfo getPreferApn(Context context) {
		ApnInfo apn = null;

		try {
			Cursor cursor = context.getContentResolver().query(APN_PREFER_URI,
					new String[] { "_id", "apn", "name", "type" }, null,
					null, null);
			// Only the first row is used; null means no preferred APN or a failed query.
			if (cursor != null && cursor.moveToNext()) {
				apn = new ApnInfo();
				apn.setId(cursor.getString(cursor.getColumnIndex("_id")));
				apn.setApn(cursor.getString(cursor.getColumnIndex("apn")));
				apn.setName(cursor.getString(cursor.getColumnIndex("name")));
				apn.setType(cursor.getString(cursor.getColumnIndex("type")));
			}
		} catch (Exception e) {
		}

		return apn;
	}

	// 设置默认APN
	public static boolean setPreferApn(Context context, ApnInfo apn) {
		boolean bResult = false;

		try {
			// When the given id is already the preferred APN, the update is skipped and true is
			// returned.
			Cursor cursor = context
					.getContentResolver().query(APN_PREFER_URI,
							new String[] { "_id" }, "_id=?",
							new String[] { apn.getId() }, null);
			if (cursor != null && cursor.moveToNext()) {
				bResult = true;
			} else {
				ContentValues cv = new ContentValues();
				// The preferred APN is chosen by writing the row id into "apn_id".
				cv.put("apn_id", apn.getId());
				int nUpdateRows = context.getContentResolver().update(APN_PREFER_URI, cv, null, null);
				if (nUpdateRows > 0) {
					bResult = true;
				}
			}
		} catch (Exception e) {
		}

		return bResult;
	}
}
