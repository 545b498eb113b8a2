package com.norbemex.wisdom.study.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.norbemex.wisdom.study.message.request.UIShowRequest;

/** The UIShow request cache and the image cache: store, expire, delete. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteDBUtilTest {

	private static UIShowRequest request(String sAction) {
		UIShowRequest request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction(sAction);
		request.setParameter("a=1");
		return request;
	}

	@Test
	public void requestCacheGoesLiveThenExpiresAndIsDeleted() {
		SQLiteDBUtil db = SQLiteDBUtil.getInstance(RuntimeEnvironment.getApplication());
		UIShowRequest request = request("jxt_notify_list");
		db.addRequestTemp("uid1", request, "/c/g.csv", "/c/a.csv", "/c/d1.csv|/c/d2.csv", DateTimeUtil.getNowTime(), 0);
		// a temp row is not a cache yet
		assertFalse(db.requestAlreadyCache(request, false, false));

		db.cacheRequestTemp(request, 600);
		assertTrue(db.requestAlreadyCache(request, false, true));
		assertEquals("/c/g.csv", db.getGeneralPath(request));
		assertEquals("/c/d1.csv|/c/d2.csv", db.getTemplateDataPath(request));
		assertEquals("d1.csv|d2.csv", db.getTemplateDataName(request));
		// another parameter is another request
		UIShowRequest other = request("jxt_notify_list");
		other.setParameter("a=2");
		assertFalse(db.requestAlreadyCache(other, false, false));

		// created long ago: still cached, but expired
		db.addRequestTemp("uid2", request, "/c/g.csv", "/c/a.csv", "", DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), -700), 0);
		db.cacheRequestTemp(request, 600);
		assertTrue(db.requestAlreadyCache(request, false, false));
		assertFalse(db.requestAlreadyCache(request, false, true));

		db.delRequestCache(request);
		assertFalse(db.requestAlreadyCache(request, false, false));
		assertEquals("", db.getGeneralPath(request));
	}

	@Test
	public void expiredImagesLeaveTheCache() {
		SQLiteDBUtil db = SQLiteDBUtil.getInstance(RuntimeEnvironment.getApplication());
		db.addImageCache("http://h/old.png", "/c/old.png", DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), -1));
		db.addImageCache("http://h/new.png", "/c/new.png", DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), 3600));
		db.addImageCache("http://h/keep.png", "/c/keep.png", null);
		db.delExpiredImageCache();
		assertEquals("", db.getImageCachePath("http://h/old.png"));
		assertEquals("/c/new.png", db.getImageCachePath("http://h/new.png"));
		assertEquals("/c/keep.png", db.getImageCachePath("http://h/keep.png"));
	}
}
