/*
 * Holds a vote area's name and id as strings, both null until set, and reads and writes them
 * through plain getters and setters.
 */
package com.norbemex.wisdom.study.message.info;

public class WeiKeVoteAreaCsvInfo {
    /**
     * Both fields have package access, so classes in this package can also use them directly.
     */
    String voteArea;
    String voteAreaId;
    public String getVoteAreaId() {
        return voteAreaId;
    }
    public void setVoteAreaId(String voteAreaId) {
        this.voteAreaId = voteAreaId;
    }
    public String getVoteArea() {
        return voteArea;
    }
    public void setVoteArea(String voteArea) {
        this.voteArea = voteArea;
    }
    
}
