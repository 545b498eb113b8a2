/*
 * Holds one chosen subject as a public string that is null until set.
 */
package com.norbemex.wisdom.study.message.info;

public class WeiKeSubjectCsvInfo {
	//选择的科目
    public String sbujectRang;
    public String getSbujectRang() {
        return sbujectRang;
    }
    public void setSbujectRang(String sbujectRang) {
        this.sbujectRang = sbujectRang;
    }
}
