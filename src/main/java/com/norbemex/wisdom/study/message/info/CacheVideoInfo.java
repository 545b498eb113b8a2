/*
 * Holds a uid, cache URL and cache path strings, an int sequence and a cache time for one cached
 * video. The strings start as "".
 */
package com.norbemex.wisdom.study.message.info;

public class CacheVideoInfo {
	private String uid = "";
	private String cacheUrl = "";
	private String cachePath = "";
	/**
	 * seq starts at 1, not 0 like the int fields of the other holders, so an object never given a
	 * sequence reads 1.
	 */
	private int seq = 1;
	private String cacheTime = "";
	
	public String getUid() {
		return uid;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getCacheUrl() {
		return cacheUrl;
	}
	
	public void setCacheUrl(String cacheUrl) {
		this.cacheUrl = cacheUrl;
	}
	
	public String getCachePath() {
		return cachePath;
	}
	
	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}
	
	public int getSeq() {
		return seq;
	}
	
	public void setSeq(int seq) {
		this.seq = seq;
	}
	
	public String getCacheTime() {
		return cacheTime;
	}
	
	public void setCacheTime(String cacheTime) {
		this.cacheTime = cacheTime;
	}
}
