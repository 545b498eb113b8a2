/*
 * Holds one WeiKe rank list entry: an icon, image, name, description, video URL, subject, grade,
 * city and school, a teacher's name, description, icon and rank, vote data (had voted, my voted,
 * vote total, can vote able) and rank info. Every field is a public String that starts as the
 * empty string, so callers may use the fields directly or through the getters and setters, which
 * only read and write them. Nothing here converts, checks or combines the values.
 */
package com.norbemex.wisdom.study.message.info;

public class WeiKeRankListCsvInfo {
    public String icon = "";
    public String weiKeImg = "";
    public String weiKeName = "";
    public String weiKeDesc = "";
    public String weiKeVideoUrl = "";
    public String weiKeSubject = "";
    public String weiKeGrade = "";
    /**
     * weiKeHadVoted and weiKeMyVoted are strings rather than booleans or counts; their meaning
     * comes only from the text that is set.
     */
    public String weiKeHadVoted = "";
    public String weiKeMyVoted = "";
    public String weiKeCity = "";
    public String weiKeSchool = "";
    public String weiKeTeacherName = "";
    public String weiKeTeacherDesc = "";
    public String weiKeTheacherIcon = "";
    /**
     * The vote total and teacher rank are also text, so arithmetic or numeric sorting needs
     * parsing, and with the empty default Integer.parseInt throws NumberFormatException.
     */
    public String weiKeVoteTotal = "";
    public String weiKeTeacherRank = "";
    public String weiKeLessonUid = "";
    /**
     * weiKeCanVoteAble and weiKeRankInfo have their getters and setters placed first in the class,
     * but they work like every other field here.
     */
    public String weiKeCanVoteAble = "";
    public String weiKeRankInfo = "";
    
    public String getWeiKeCanVoteAble() {
        return weiKeCanVoteAble;
    }
    
    public void setWeiKeCanVoteAble(String weiKeCanVoteAble) {
        this.weiKeCanVoteAble = weiKeCanVoteAble;
    }
    
    public String getWeiKeRankInfo() {
        return weiKeRankInfo;
    }
    
    public void setWeiKeRankInfo(String weiKeRankInfo) {
        this.weiKeRankInfo = weiKeRankInfo;
    }
    
    public String getIcon() {
        return icon;
    }
    
    public void setIcon(String icon) {
        this.icon = icon;
    }
    
    public String getWeiKeImg() {
        return weiKeImg;
    }
    
    public void setWeiKeImg(String weiKeImg) {
        this.weiKeImg = weiKeImg;
    }
    
    public String getWeiKeName() {
        return weiKeName;
    }
    
    public void setWeiKeName(String weiKeName) {
        this.weiKeName = weiKeName;
    }
    
    public String getWeiKeDesc() {
        return weiKeDesc;
    }
    
    public void setWeiKeDesc(String weiKeDesc) {
        this.weiKeDesc = weiKeDesc;
    }
    
    public String getWeiKeVideoUrl() {
        return weiKeVideoUrl;
    }
    
    public void setWeiKeVideoUrl(String weiKeVideoUrl) {
        this.weiKeVideoUrl = weiKeVideoUrl;
    }
    
    public String getWeiKeSubject() {
        return weiKeSubject;
    }
    
    public void setWeiKeSubject(String weiKeSubject) {
        this.weiKeSubject = weiKeSubject;
    }
    
    public String getWeiKeGrade() {
        return weiKeGrade;
    }
    
    public void setWeiKeGrade(String weiKeGrade) {
        this.weiKeGrade = weiKeGrade;
    }
    
    public String getWeiKeHadVoted() {
        return weiKeHadVoted;
    }
    
    public void setWeiKeHadVoted(String weiKeHadVoted) {
        this.weiKeHadVoted = weiKeHadVoted;
    }
    
    public String getWeiKeMyVoted() {
        return weiKeMyVoted;
    }
    
    public void setWeiKeMyVoted(String weiKeMyVoted) {
        this.weiKeMyVoted = weiKeMyVoted;
    }
    
    public String getWeiKeCity() {
        return weiKeCity;
    }
    
    public void setWeiKeCity(String weiKeCity) {
        this.weiKeCity = weiKeCity;
    }
    
    public String getWeiKeSchool() {
        return weiKeSchool;
    }
    
    public void setWeiKeSchool(String weiKeSchool) {
        this.weiKeSchool = weiKeSchool;
    }
    
    public String getWeiKeTeacherName() {
        return weiKeTeacherName;
    }
    
    public void setWeiKeTeacherName(String weiKeTeacherName) {
        this.weiKeTeacherName = weiKeTeacherName;
    }
    
    public String getWeiKeTheacherIcon() {
        return weiKeTheacherIcon;
    }
    
    public void setWeiKeTheacherIcon(String weiKeTheacherIcon) {
        this.weiKeTheacherIcon = weiKeTheacherIcon;
    }
    
    public String getWeiKeVoteTotal() {
        return weiKeVoteTotal;
    }
    
    public void setWeiKeVoteTotal(String weiKeVoteTotal) {
        this.weiKeVoteTotal = weiKeVoteTotal;
    }
    
    public String getWeiKeTeacherRank() {
        return weiKeTeacherRank;
    }
    
    public void setWeiKeTeacherRank(String weiKeTeacherRank) {
        this.weiKeTeacherRank = weiKeTeacherRank;
    }
    
    public String getWeiKeLessonUid() {
        return weiKeLessonUid;
    }
    
    public void setWeiKeLessonUid(String weiKeLessonUid) {
        this.weiKeLessonUid = weiKeLessonUid;
    }

	
	public String getWeiKeTeacherDesc() {
		return weiKeTeacherDesc;
	}
	
	public void setWeiKeTeacherDesc(String weiKeTeacherDesc) {
		this.weiKeTeacherDesc = weiKeTeacherDesc;
	}
    
}
