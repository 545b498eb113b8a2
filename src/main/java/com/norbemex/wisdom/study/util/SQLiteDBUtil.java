package com.norbemex.wisdom.study.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norbemex.wisdom.study.message.info.BBSSubjectDetailInfo;
import com.norbemex.wisdom.study.message.info.BBSSubjectImageInfo;
import com.norbemex.wisdom.study.message.info.BBSSubjectInfo;
import com.norbemex.wisdom.study.message.info.CacheListCsvInfo;
import com.norbemex.wisdom.study.message.info.CacheListItemCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 本地缓存数据库
 * 时间均为 DateTimeUtil.getNowTime() 的格式 "yyyy-MM-dd HH:mm:ss"，可以直接按字符串比较先后。
 * 过期时间为 null 的缓存永不过期。
 */
public class SQLiteDBUtil {
	private static final String DB_NAME = "norbemex_cache.db";
	private static final int DB_VERSION = 1;

	private static SQLiteDBUtil instance;
	private DBHelper dbHelper;

	private SQLiteDBUtil(Context context) {
		dbHelper = new DBHelper(context.getApplicationContext());
	}

	public static synchronized SQLiteDBUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SQLiteDBUtil(context);
		}
		return instance;
	}

	private static class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// UIShow 请求缓存：键为 command + action + parameter；is_temp 为 1 的是刚下载、还未设置缓存时长的临时记录
			db.execSQL("CREATE TABLE request_cache (uid TEXT PRIMARY KEY, command TEXT, action TEXT, parameter TEXT, "
					+ "general_path TEXT, template_attr_path TEXT, template_data_path TEXT, "
					+ "create_time TEXT, duration INTEGER, is_temp INTEGER)");
			db.execSQL("CREATE TABLE image_cache (url TEXT PRIMARY KEY, path TEXT, expire_time TEXT)");
			db.execSQL("CREATE TABLE file_cache (url TEXT PRIMARY KEY, path TEXT, expire_time TEXT)");
			// 视频按分段缓存，一个地址对应多条记录，按 seq 排序
			db.execSQL("CREATE TABLE video_cache (url TEXT, path TEXT, seq INTEGER, expire_time TEXT)");
			db.execSQL("CREATE TABLE bbs_subject (block_id TEXT, subject_id TEXT, title TEXT, sub_title TEXT, icon TEXT, "
					+ "is_top INTEGER, is_hot INTEGER, is_essential INTEGER, command TEXT, action TEXT, parameter TEXT, "
					+ "create_time TEXT, cache_time TEXT, UNIQUE (block_id, subject_id))");
			db.execSQL("CREATE TABLE bbs_subject_detail (block_id TEXT, subject_id TEXT, reply_id TEXT, publish_order INTEGER, "
					+ "title TEXT, content TEXT, publish_time TEXT, author_id TEXT, author_name TEXT, author_icon TEXT, "
					+ "create_time TEXT, cache_time TEXT, UNIQUE (subject_id, publish_order))");
			db.execSQL("CREATE TABLE bbs_subject_image (block_id TEXT, subject_id TEXT, publish_order INTEGER, "
					+ "small_image TEXT, full_image TEXT, image_desc TEXT, UNIQUE (subject_id, publish_order, full_image))");
			// 下拉刷新列表：cache_list 为列表（含过期时间和上拉、下拉的请求），cache_list_item 为列表项
			db.execSQL("CREATE TABLE cache_list (uid TEXT PRIMARY KEY, type TEXT, block_id TEXT, cache_time TEXT DEFAULT '', "
					+ "drag_after_command TEXT DEFAULT '', drag_after_action TEXT DEFAULT '', drag_after_parameter TEXT DEFAULT '', "
					+ "drag_before_command TEXT DEFAULT '', drag_before_action TEXT DEFAULT '', drag_before_parameter TEXT DEFAULT '')");
			db.execSQL("CREATE TABLE cache_list_item (list_uid TEXT, item_order INTEGER, subject_id TEXT, title TEXT, sub_title TEXT, "
					+ "icon TEXT, source TEXT, publish_time TEXT, ticks_count INTEGER, is_top INTEGER, "
					+ "command TEXT, action TEXT, parameter TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/*
	 * ======================== UIShow 请求缓存 ========================
	 */

	private static final String REQUEST_WHERE = "command = ? AND action = ? AND parameter = ?";

	private static String[] getRequestArgs(UIShowRequest request) {
		return new String[] { request.getCommand(), request.getAction(), request.getParameter() };
	}

	/**
	 * 记录一次下载的 CSV 文件，记录为临时记录，调用 cacheRequestTemp 后才算缓存
	 * @param uid 本次下载的编号
	 * @param sTemplateDataPath 多个文件以"|"分隔
	 * @param sCreateTime 下载时间
	 * @param nDuration 缓存时长（秒）
	 */
	public void addRequestTemp(String uid, UIShowRequest request, String sGeneralPath, String sTemplateAttrPath,
			String sTemplateDataPath, String sCreateTime, int nDuration) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("command", request.getCommand());
		values.put("action", request.getAction());
		values.put("parameter", request.getParameter());
		values.put("general_path", sGeneralPath);
		values.put("template_attr_path", sTemplateAttrPath);
		values.put("template_data_path", sTemplateDataPath);
		values.put("create_time", sCreateTime);
		values.put("duration", nDuration);
		values.put("is_temp", 1);
		dbHelper.getWritableDatabase().insertWithOnConflict("request_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 将该请求最新的一条记录设为缓存，缓存时长为 nDuration 秒（从下载时间算起），并删除该请求的其他记录
	 * 再次调用时只更新缓存时长
	 */
	public void cacheRequestTemp(UIShowRequest request, int nDuration) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sUid = null;
		Cursor cursor = db.query("request_cache", new String[] { "uid" }, REQUEST_WHERE, getRequestArgs(request),
				null, null, "rowid DESC", "1");
		if (cursor.moveToFirst()) {
			sUid = cursor.getString(0);
		}
		cursor.close();
		if (sUid == null) {
			return;
		}
		db.delete("request_cache", REQUEST_WHERE + " AND uid <> ?", new String[] { request.getCommand(),
				request.getAction(), request.getParameter(), sUid });
		ContentValues values = new ContentValues();
		values.put("duration", nDuration);
		values.put("is_temp", 0);
		db.update("request_cache", values, "uid = ?", new String[] { sUid });
	}

	/**
	 * 请求是否已缓存且未过期，临时记录不算
	 */
	public boolean requestAlreadyCache(UIShowRequest request) {
		return requestAlreadyCache(request, false, true);
	}

	/**
	 * 请求是否已缓存
	 * @param bIncludeTemp 临时记录是否也算
	 * @param bCheckExpire 为 true 时只算未过期的缓存
	 */
	public boolean requestAlreadyCache(UIShowRequest request, boolean bIncludeTemp, boolean bCheckExpire) {
		String sWhere = REQUEST_WHERE;
		String[] args = getRequestArgs(request);
		if (!bIncludeTemp) {
			sWhere += " AND is_temp = 0";
		}
		if (bCheckExpire) {
			sWhere += " AND datetime(create_time, '+' || duration || ' seconds') > ?";
			args = new String[] { args[0], args[1], args[2], DateTimeUtil.getNowTime() };
		}
		Cursor cursor = dbHelper.getReadableDatabase().query("request_cache", new String[] { "uid" }, sWhere, args,
				null, null, null);
		boolean bCached = cursor.getCount() > 0;
		cursor.close();
		return bCached;
	}

	/**
	 * 取该请求的一个字段：优先取缓存记录，没有时取最新的临时记录；都没有时返回""
	 */
	private String getRequestValue(UIShowRequest request, String sColumn) {
		String sValue = "";
		Cursor cursor = dbHelper.getReadableDatabase().query("request_cache", new String[] { sColumn }, REQUEST_WHERE,
				getRequestArgs(request), null, null, "is_temp, rowid DESC", "1");
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			sValue = cursor.getString(0);
		}
		cursor.close();
		return sValue;
	}

	public String getGeneralPath(UIShowRequest request) {
		return getRequestValue(request, "general_path");
	}

	public String getTemplateAttrPath(UIShowRequest request) {
		return getRequestValue(request, "template_attr_path");
	}

	/**
	 * @return 多个文件路径以"|"分隔
	 */
	public String getTemplateDataPath(UIShowRequest request) {
		return getRequestValue(request, "template_data_path");
	}

	public String getRequestCreateTime(UIShowRequest request) {
		return getRequestValue(request, "create_time");
	}

	public String getGeneralName(UIShowRequest request) {
		return new File(getGeneralPath(request)).getName();
	}

	public String getTemplateAttrName(UIShowRequest request) {
		return new File(getTemplateAttrPath(request)).getName();
	}

	/**
	 * @return 多个文件名以"|"分隔
	 */
	public String getTemplateDataName(UIShowRequest request) {
		String[] sPaths = getTemplateDataPath(request).split("\\|");
		String sNames = "";
		for (int i = 0; i < sPaths.length; i++) {
			if (i > 0) {
				sNames += "|";
			}
			sNames += new File(sPaths[i]).getName();
		}
		return sNames;
	}

	/**
	 * 删除该请求的所有记录（不删除文件）
	 */
	public void delRequestCache(UIShowRequest request) {
		dbHelper.getWritableDatabase().delete("request_cache", REQUEST_WHERE, getRequestArgs(request));
	}

	/**
	 * 删除与该请求 command、action 相同的所有记录，不论参数
	 */
	public void delUiShowRequestCacheByAction(UIShowRequest request) {
		dbHelper.getWritableDatabase().delete("request_cache", "command = ? AND action = ?",
				new String[] { request.getCommand(), request.getAction() });
	}

	/**
	 * 删除所有临时记录及其文件
	 */
	public void delTempRequestCache() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("request_cache", new String[] { "general_path", "template_attr_path", "template_data_path" },
				"is_temp = 1", null, null, null, null);
		while (cursor.moveToNext()) {
			for (int i = 0; i < 3; i++) {
				delFiles(cursor.getString(i));
			}
		}
		cursor.close();
		db.delete("request_cache", "is_temp = 1", null);
	}

	/**
	 * 删除文件，多个路径以"|"分隔
	 */
	private static void delFiles(String sPaths) {
		if (sPaths == null) {
			return;
		}
		for (String sPath : sPaths.split("\\|")) {
			if (!sPath.equals("")) {
				new File(sPath).delete();
			}
		}
	}

	/*
	 * ======================== 图片、文件、视频缓存 ========================
	 */

	private void addUrlCache(String sTable, String url, String path, String sExpireTime) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("path", path);
		values.put("expire_time", sExpireTime);
		dbHelper.getWritableDatabase().insertWithOnConflict(sTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private String getUrlCachePath(String sTable, String url) {
		String sPath = "";
		Cursor cursor = dbHelper.getReadableDatabase().query(sTable, new String[] { "path" }, "url = ?",
				new String[] { url }, null, null, null);
		if (cursor.moveToFirst()) {
			sPath = cursor.getString(0);
		}
		cursor.close();
		return sPath;
	}

	/**
	 * 删除已过期的记录及其文件
	 */
	private void delExpiredCache(String sTable) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sWhere = "expire_time IS NOT NULL AND expire_time < ?";
		String[] args = new String[] { DateTimeUtil.getNowTime() };
		Cursor cursor = db.query(sTable, new String[] { "path" }, sWhere, args, null, null, null);
		while (cursor.moveToNext()) {
			delFiles(cursor.getString(0));
		}
		cursor.close();
		db.delete(sTable, sWhere, args);
	}

	/**
	 * @param sExpireTime 过期时间，null 为永不过期
	 */
	public void addImageCache(String url, String path, String sExpireTime) {
		addUrlCache("image_cache", url, path, sExpireTime);
	}

	/**
	 * @return 缓存路径，没有时返回""
	 */
	public String getImageCachePath(String url) {
		return getUrlCachePath("image_cache", url);
	}

	public void delExpiredImageCache() {
		delExpiredCache("image_cache");
	}

	/**
	 * @param sExpireTime 过期时间，null 为永不过期
	 */
	public void addFileCache(String url, String path, String sExpireTime) {
		addUrlCache("file_cache", url, path, sExpireTime);
	}

	/**
	 * @return 缓存路径，没有时返回""
	 */
	public String getFileCachePath(String url) {
		return getUrlCachePath("file_cache", url);
	}

	public void delExpiredFileCache() {
		delExpiredCache("file_cache");
	}

	/**
	 * @param nSeq 分段序号
	 * @param sExpireTime 过期时间，null 为永不过期
	 */
	public void addVideoCache(String url, String path, int nSeq, String sExpireTime) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("path", path);
		values.put("seq", nSeq);
		values.put("expire_time", sExpireTime);
		dbHelper.getWritableDatabase().insert("video_cache", null, values);
	}

	/**
	 * @return 按分段序号排列的缓存路径
	 */
	public List<String> getVideoCachePaths(String url) {
		List<String> pathList = new ArrayList<String>();
		Cursor cursor = dbHelper.getReadableDatabase().query("video_cache", new String[] { "path" }, "url = ?",
				new String[] { url }, null, null, "seq");
		while (cursor.moveToNext()) {
			pathList.add(cursor.getString(0));
		}
		cursor.close();
		return pathList;
	}

	/**
	 * 删除该地址的记录（不删除文件）
	 */
	public void delVideoCache(String url) {
		dbHelper.getWritableDatabase().delete("video_cache", "url = ?", new String[] { url });
	}

	public void delExpiredVideoCache() {
		delExpiredCache("video_cache");
	}

	/*
	 * ======================== 论坛缓存 ========================
	 */

	public void addBBSSubject(BBSSubjectInfo info) {
		ContentValues values = new ContentValues();
		values.put("block_id", info.getBlockId());
		values.put("subject_id", info.getSubjectId());
		values.put("title", info.getTitle());
		values.put("sub_title", info.getSubTitle());
		values.put("icon", info.getIcon());
		values.put("is_top", info.getIsTop() ? 1 : 0);
		values.put("is_hot", info.getIsHot() ? 1 : 0);
		values.put("is_essential", info.getIsEssential() ? 1 : 0);
		values.put("command", info.getCommand());
		values.put("action", info.getAction());
		values.put("parameter", info.getParameter());
		values.put("create_time", info.getCreateTime());
		values.put("cache_time", info.getCacheTime());
		dbHelper.getWritableDatabase().insertWithOnConflict("bbs_subject", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * @return 该版块未过期的主题，按存入的先后排列
	 */
	public ArrayList<BBSSubjectInfo> getBBSSubjectInfoList(String sBlockId) {
		ArrayList<BBSSubjectInfo> infoList = new ArrayList<BBSSubjectInfo>();
		Cursor cursor = dbHelper.getReadableDatabase().query("bbs_subject", null, "block_id = ? AND cache_time > ?",
				new String[] { sBlockId, DateTimeUtil.getNowTime() }, null, null, "rowid");
		while (cursor.moveToNext()) {
			BBSSubjectInfo info = new BBSSubjectInfo();
			info.setBlockId(getString(cursor, "block_id"));
			info.setSubjectId(getString(cursor, "subject_id"));
			info.setTitle(getString(cursor, "title"));
			info.setSubTitle(getString(cursor, "sub_title"));
			info.setIcon(getString(cursor, "icon"));
			info.setIsTop(getInt(cursor, "is_top") == 1);
			info.setIsHot(getInt(cursor, "is_hot") == 1);
			info.setIsEssential(getInt(cursor, "is_essential") == 1);
			info.setCommand(getString(cursor, "command"));
			info.setAction(getString(cursor, "action"));
			info.setParameter(getString(cursor, "parameter"));
			info.setCreateTime(getString(cursor, "create_time"));
			info.setCacheTime(getString(cursor, "cache_time"));
			infoList.add(info);
		}
		cursor.close();
		return infoList;
	}

	public void delBBSSubject(String sBlockId) {
		dbHelper.getWritableDatabase().delete("bbs_subject", "block_id = ?", new String[] { sBlockId });
	}

	public void updateBBSSubjectCacheTime(String sBlockId, String sCacheTime) {
		ContentValues values = new ContentValues();
		values.put("cache_time", sCacheTime);
		dbHelper.getWritableDatabase().update("bbs_subject", values, "block_id = ?", new String[] { sBlockId });
	}

	public void addBBSSubjectDetail(BBSSubjectDetailInfo info) {
		ContentValues values = new ContentValues();
		values.put("block_id", info.getBlockId());
		values.put("subject_id", info.getSubjectId());
		values.put("reply_id", info.getReplyId());
		values.put("publish_order", info.getPublishOrder());
		values.put("title", info.getTitle());
		values.put("content", info.getContent());
		values.put("publish_time", info.getPublishTime());
		values.put("author_id", info.getAuthorId());
		values.put("author_name", info.getAuthorName());
		values.put("author_icon", info.getAuthorIcon());
		values.put("create_time", info.getCreateTime());
		values.put("cache_time", info.getCacheTime());
		dbHelper.getWritableDatabase().insertWithOnConflict("bbs_subject_detail", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * @return 该主题未过期的楼层，按楼层排列
	 */
	public ArrayList<BBSSubjectDetailInfo> getBBSSubjectDetailInfoList(String sSubjectId) {
		ArrayList<BBSSubjectDetailInfo> infoList = new ArrayList<BBSSubjectDetailInfo>();
		Cursor cursor = dbHelper.getReadableDatabase().query("bbs_subject_detail", null,
				"subject_id = ? AND cache_time > ?", new String[] { sSubjectId, DateTimeUtil.getNowTime() }, null, null,
				"publish_order");
		while (cursor.moveToNext()) {
			BBSSubjectDetailInfo info = new BBSSubjectDetailInfo();
			info.setBlockId(getString(cursor, "block_id"));
			info.setSubjectId(getString(cursor, "subject_id"));
			info.setReplyId(getString(cursor, "reply_id"));
			info.setPublishOrder(getInt(cursor, "publish_order"));
			info.setTitle(getString(cursor, "title"));
			info.setContent(getString(cursor, "content"));
			info.setPublishTime(getString(cursor, "publish_time"));
			info.setAuthorId(getString(cursor, "author_id"));
			info.setAuthorName(getString(cursor, "author_name"));
			info.setAuthorIcon(getString(cursor, "author_icon"));
			info.setCreateTime(getString(cursor, "create_time"));
			info.setCacheTime(getString(cursor, "cache_time"));
			infoList.add(info);
		}
		cursor.close();
		return infoList;
	}

	/**
	 * 删除该主题的楼层及其图片
	 */
	public void delBBSSubjectDetail(String sSubjectId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("bbs_subject_detail", "subject_id = ?", new String[] { sSubjectId });
		db.delete("bbs_subject_image", "subject_id = ?", new String[] { sSubjectId });
	}

	public void updateBBSSubjectDetailCacheTime(String sSubjectId, String sCacheTime) {
		ContentValues values = new ContentValues();
		values.put("cache_time", sCacheTime);
		dbHelper.getWritableDatabase().update("bbs_subject_detail", values, "subject_id = ?",
				new String[] { sSubjectId });
	}

	public void addBBSSubjectImage(BBSSubjectImageInfo info) {
		ContentValues values = new ContentValues();
		values.put("block_id", info.getBlockId());
		values.put("subject_id", info.getSubjectId());
		values.put("publish_order", info.getPublishOrder());
		values.put("small_image", info.getSmallImage());
		values.put("full_image", info.getFullImage());
		values.put("image_desc", info.getImageDesc());
		dbHelper.getWritableDatabase().insertWithOnConflict("bbs_subject_image", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * @return 该主题某一楼层的图片
	 */
	public ArrayList<BBSSubjectImageInfo> getBBSSubjectImageInfoList(String sSubjectId, int nPublishOrder) {
		ArrayList<BBSSubjectImageInfo> infoList = new ArrayList<BBSSubjectImageInfo>();
		Cursor cursor = dbHelper.getReadableDatabase().query("bbs_subject_image", null,
				"subject_id = ? AND publish_order = ?", new String[] { sSubjectId, String.valueOf(nPublishOrder) },
				null, null, "rowid");
		while (cursor.moveToNext()) {
			BBSSubjectImageInfo info = new BBSSubjectImageInfo();
			info.setBlockId(getString(cursor, "block_id"));
			info.setSubjectId(getString(cursor, "subject_id"));
			info.setPublishOrder(getInt(cursor, "publish_order"));
			info.setSmallImage(getString(cursor, "small_image"));
			info.setFullImage(getString(cursor, "full_image"));
			info.setImageDesc(getString(cursor, "image_desc"));
			infoList.add(info);
		}
		cursor.close();
		return infoList;
	}

	/*
	 * ======================== 下拉刷新列表缓存 ========================
	 */

	/**
	 * @param sType CacheListType 的 toString()
	 * @param bCheckExpire 为 true 时只取未过期的列表
	 * @return 列表信息，没有时返回 null
	 */
	public CacheListCsvInfo getCacheListInfo(String sType, String sBlockId, boolean bCheckExpire) {
		String sWhere = "type = ? AND block_id = ?";
		String[] args = new String[] { sType, sBlockId };
		if (bCheckExpire) {
			sWhere += " AND cache_time > ?";
			args = new String[] { sType, sBlockId, DateTimeUtil.getNowTime() };
		}
		CacheListCsvInfo info = null;
		Cursor cursor = dbHelper.getReadableDatabase().query("cache_list", null, sWhere, args, null, null,
				"rowid DESC", "1");
		if (cursor.moveToFirst()) {
			info = new CacheListCsvInfo();
			info.setListUid(getString(cursor, "uid"));
			info.setListType(NorbemexEnumUtil.CacheListType.valueOf(getString(cursor, "type")));
			info.setBlockId(getString(cursor, "block_id"));
			info.setCacheTime(getString(cursor, "cache_time"));
			info.setDragAfterCommand(getString(cursor, "drag_after_command"));
			info.setDragAfterAction(getString(cursor, "drag_after_action"));
			info.setDragAfterParameter(getString(cursor, "drag_after_parameter"));
			info.setDragBeforeCommand(getString(cursor, "drag_before_command"));
			info.setDragBeforeAction(getString(cursor, "drag_before_action"));
			info.setDragBeforeParameter(getString(cursor, "drag_before_parameter"));
		}
		cursor.close();
		return info;
	}

	/**
	 * 保存列表信息，参数为 null 的字段不修改
	 * @param sListUid 列表编号，为空或不存在时新建列表
	 * @param sCacheTime 过期时间
	 * @return 列表编号
	 */
	public String updateCacheListInfo(String sListUid, String sType, String sBlockId, String sCacheTime,
			String sDragAfterCommand, String sDragAfterAction, String sDragAfterParameter,
			String sDragBeforeCommand, String sDragBeforeAction, String sDragBeforeParameter) {
		ContentValues values = new ContentValues();
		putNotNull(values, "type", sType);
		putNotNull(values, "block_id", sBlockId);
		putNotNull(values, "cache_time", sCacheTime);
		putNotNull(values, "drag_after_command", sDragAfterCommand);
		putNotNull(values, "drag_after_action", sDragAfterAction);
		putNotNull(values, "drag_after_parameter", sDragAfterParameter);
		putNotNull(values, "drag_before_command", sDragBeforeCommand);
		putNotNull(values, "drag_before_action", sDragBeforeAction);
		putNotNull(values, "drag_before_parameter", sDragBeforeParameter);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (sListUid == null || sListUid.equals("")
				|| db.update("cache_list", values, "uid = ?", new String[] { sListUid }) == 0) {
			sListUid = UUID.randomUUID().toString();
			values.put("uid", sListUid);
			db.insert("cache_list", null, values);
		}
		return sListUid;
	}

	private static void putNotNull(ContentValues values, String sKey, String sValue) {
		if (sValue != null) {
			values.put(sKey, sValue);
		}
	}

	/**
	 * 列表不存在或已过期时返回 true
	 */
	public boolean isExpiredCacheListInfo(String sListUid) {
		boolean bExpired = true;
		Cursor cursor = dbHelper.getReadableDatabase().query("cache_list", new String[] { "cache_time" }, "uid = ?",
				new String[] { sListUid }, null, null, null);
		if (cursor.moveToFirst()) {
			bExpired = cursor.getString(0).compareTo(DateTimeUtil.getNowTime()) <= 0;
		}
		cursor.close();
		return bExpired;
	}

	public void delCacheListInfo(String sListUid) {
		dbHelper.getWritableDatabase().delete("cache_list", "uid = ?", new String[] { sListUid });
	}

	/**
	 * @return 列表项，按顺序排列
	 */
	public ArrayList<CacheListItemCsvInfo> getCacheListItemInfoList(String sListUid) {
		ArrayList<CacheListItemCsvInfo> infoList = new ArrayList<CacheListItemCsvInfo>();
		Cursor cursor = dbHelper.getReadableDatabase().query("cache_list_item", null, "list_uid = ?",
				new String[] { sListUid }, null, null, "item_order");
		while (cursor.moveToNext()) {
			CacheListItemCsvInfo info = new CacheListItemCsvInfo();
			info.setSubjectId(getString(cursor, "subject_id"));
			info.setTitle(getString(cursor, "title"));
			info.setSubTitle(getString(cursor, "sub_title"));
			info.setIcon(getString(cursor, "icon"));
			info.setSource(getString(cursor, "source"));
			info.setPublishTime(getString(cursor, "publish_time"));
			info.setTicksCount(getInt(cursor, "ticks_count"));
			info.setIsTop(getInt(cursor, "is_top") == 1);
			info.setCommand(getString(cursor, "command"));
			info.setAction(getString(cursor, "action"));
			info.setParameter(getString(cursor, "parameter"));
			infoList.add(info);
		}
		cursor.close();
		return infoList;
	}

	/**
	 * 保存列表项：已有的同编号列表项原位更新，新的列表项按原顺序加到列表末尾（bAppend 为 true）或列表开头
	 */
	public void updateCacheListItemInfoList(String sListUid, ArrayList<CacheListItemCsvInfo> infoList, boolean bAppend) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT MIN(item_order), MAX(item_order) FROM cache_list_item WHERE list_uid = ?",
				new String[] { sListUid });
		cursor.moveToFirst();
		int nMin = cursor.isNull(0) ? 0 : cursor.getInt(0);
		int nMax = cursor.isNull(1) ? -1 : cursor.getInt(1);
		cursor.close();
		// 加到开头时倒序插入，新列表项之间仍保持原顺序
		for (int i = 0; i < infoList.size(); i++) {
			CacheListItemCsvInfo info = infoList.get(bAppend ? i : infoList.size() - 1 - i);
			ContentValues values = new ContentValues();
			values.put("title", info.getTitle());
			values.put("sub_title", info.getSubTitle());
			values.put("icon", info.getIcon());
			values.put("source", info.getSource());
			values.put("publish_time", info.getPublishTime());
			values.put("ticks_count", info.getTicksCount());
			values.put("is_top", info.getIsTop() ? 1 : 0);
			values.put("command", info.getCommand());
			values.put("action", info.getAction());
			values.put("parameter", info.getParameter());
			if (db.update("cache_list_item", values, "list_uid = ? AND subject_id = ?",
					new String[] { sListUid, info.getSubjectId() }) == 0) {
				values.put("list_uid", sListUid);
				values.put("subject_id", info.getSubjectId());
				values.put("item_order", bAppend ? ++nMax : --nMin);
				db.insert("cache_list_item", null, values);
			}
		}
	}

	public void delAllCacheListItem(String sListUid) {
		dbHelper.getWritableDatabase().delete("cache_list_item", "list_uid = ?", new String[] { sListUid });
	}

	/*
	 * ======================== 聊天、相册缓存 ========================
	 * 相册列表是 UIShow 请求缓存，切换账号时删除；聊天记录与未读消息数不写入数据库或缓存目录，
	 * 所以注销时后两个方法没有可删除的内容。
	 */

	public void delAllChatingCache(Context context) {
	}

	public void delAllChatNewPieceCnt() {
	}

	public void delAllAlbumListCache() {
		dbHelper.getWritableDatabase().delete("request_cache", "command = ? AND action IN (?, ?)",
				new String[] { "ui_show", "jxt_cphoto_album_list", "jxt_cphoto_self_album_list" });
	}

	/*
	 * ======================== 工具 ========================
	 */

	private static String getString(Cursor cursor, String sColumn) {
		String sValue = cursor.getString(cursor.getColumnIndex(sColumn));
		return sValue == null ? "" : sValue;
	}

	private static int getInt(Cursor cursor, String sColumn) {
		return cursor.getInt(cursor.getColumnIndex(sColumn));
	}
}
