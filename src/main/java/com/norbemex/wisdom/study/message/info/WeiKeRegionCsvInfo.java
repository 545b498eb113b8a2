/*
 * Holds a region choice as two public strings, an id and a name, both null until set.
 */
package com.norbemex.wisdom.study.message.info;

public class WeiKeRegionCsvInfo {
	//选择的区域ID
    public String regionRangId;
    /**
     * regionRang has no default either, so a caller must set it before use or expect null.
     */
    public String regionRang;
	
	public String getRegionRangId() {
		return regionRangId;
	}
	public void setRegionRangId(String regionRangId) {
		this.regionRangId = regionRangId;
	}
	public String getRegionRang() {
		return regionRang;
	}
	public void setRegionRang(String regionRang) {
		this.regionRang = regionRang;
	}
}
