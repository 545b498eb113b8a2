/*
 * Holds one cache list entry: a CacheListType, list uid and block id, two triples of command,
 * action and parameter strings for drag after and drag before, create and cache times, and paise
 * count and ranking, all kept as text. Every field is initialized, so getters return "" or
 * CacheListType.None rather than null unless null is set explicitly.
 */
package com.norbemex.wisdom.study.message.info;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil.CacheListType;

public class CacheListCsvInfo {
	/**
	 * None is the default type. setListType stores whatever it is given, null included.
	 */
	private CacheListType type = CacheListType.None;
	/**
	 * Read and written through getListUid and setListUid rather than accessors named after the
	 * field.
	 */
	private String uid = "";
	private String blockId = "";
	/**
	 * The after and before triples are independent fields, so setting one triple leaves the other
	 * unchanged.
	 */
	private String dragAfterCommand = "";
	private String dragAfterAction = "";
	private String dragAfterParameter = "";
	private String dragBeforeCommand = "";
	private String dragBeforeAction = "";
	private String dragBeforeParameter = "";
	/**
	 * Both times are Strings, and no format is checked or parsed here.
	 */
	private String createTime = "";
	private String cacheTime = "";
	/**
	 * Count and ranking are kept as Strings, so numeric comparison needs parsing by the caller,
	 * and the default is "" rather than 0.
	 */
	private String paiseCount = "";
	private String paiseRanking = "";
	
	public String getListUid() {
		return uid;
	}
	
	public void setListUid(String uid) {
		this.uid = uid;
	}
	
	public CacheListType getListType() {
		return type;
	}
	
	public void setListType(CacheListType type) {
		this.type = type;
	}
	
	public String getBlockId() {
		return blockId;
	}
	
	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}
	
	public String getDragAfterCommand() {
		return dragAfterCommand;
	}
	
	public void setDragAfterCommand(String dragAfterCommand) {
		this.dragAfterCommand = dragAfterCommand;
	}
	
	public String getDragAfterAction() {
		return dragAfterAction;
	}
	
	public void setDragAfterAction(String dragAfterAction) {
		this.dragAfterAction = dragAfterAction;
	}
	
	public String getDragAfterParameter() {
		return dragAfterParameter;
	}
	
	public void setDragAfterParameter(String dragAfterParameter) {
		this.dragAfterParameter = dragAfterParameter;
	}
	
	public String getDragBeforeCommand() {
		return dragBeforeCommand;
	}
	
	public void setDragBeforeCommand(String dragBeforeCommand) {
		this.dragBeforeCommand = dragBeforeCommand;
	}
	
	public String getDragBeforeAction() {
		return dragBeforeAction;
	}
	
	public void setDragBeforeAction(String dragBeforeAction) {
		this.dragBeforeAction = dragBeforeAction;
	}
	
	public String getDragBeforeParameter() {
		return dragBeforeParameter;
	}
	
	public void setDragBeforeParameter(String dragBeforeParameter) {
		this.dragBeforeParameter = dragBeforeParameter;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	public String getCacheTime() {
		return cacheTime;
	}
	
	public void setCacheTime(String cacheTime) {
		this.cacheTime = cacheTime;
	}
	
	public String getPaiseCount() {
		return paiseCount;
	}
	
	public void setPaiseCount(String paiseCount) {
		this.paiseCount = paiseCount;
	}
	
	public String getPaiseRanking() {
		return paiseRanking;
	}
	
	public void setPaiseRanking(String paiseRanking) {
		this.paiseRanking = paiseRanking;
	}
}
