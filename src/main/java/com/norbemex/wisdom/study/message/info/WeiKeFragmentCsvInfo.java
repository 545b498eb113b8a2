/*
 * Holds a title content, a sum number and a teacher number, all as strings that start empty.
 */
package com.norbemex.wisdom.study.message.info;

public class WeiKeFragmentCsvInfo {
    /**
     * The fields have package access, so classes in this package can read and write them without
     * the getters and setters.
     */
    String titleContent = "";
    String sumNumber = "";
    String teacherNum = "";
    
    public String getTeacherNum() {
        return teacherNum;
    }
    
    public void setTeacherNum(String teacherNum) {
        this.teacherNum = teacherNum;
    }
    public String getTitleContent() {
        return titleContent;
    }
    
    public void setTitleContent(String titleContent) {
        this.titleContent = titleContent;
    }
    
    public String getSumNumber() {
        return sumNumber;
    }
    
    public void setSumNumber(String sumNumber) {
        this.sumNumber = sumNumber;
    }
}
