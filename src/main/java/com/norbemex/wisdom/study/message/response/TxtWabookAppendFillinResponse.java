/*
 * Adds a wabook uid and a pop message to BaseResponse, both empty until set.
 */
package com.norbemex.wisdom.study.message.response;

public class TxtWabookAppendFillinResponse extends BaseResponse {
    private String wabookUid = "";
    /**
     * Separate from the inherited popMsg field; writing one leaves the other unchanged.
     */
    private String popMessage = "";

    public String getWabookUid() {
        return wabookUid;
    }

    public void setWabookUid(String wabookUid) {
        this.wabookUid = wabookUid;
    }

    public String getPopMessage() {
        return popMessage;
    }

    public void setPopMessage(String popMessage) {
        this.popMessage = popMessage;
    }
}
