/*
 * Holds one subject image entry: an order number plus small and full image URLs, a description and
 * an imgBar string, starting as 0 or the empty string.
 */
package com.norbemex.wisdom.study.message.info;

public class ScEduSubjectImageCsvInfo {
    /**
     * The order number lives in the field no but is exposed as getOrderNo and setOrderNo; it
     * starts at 0, and any int, negative ones included, is kept as given.
     */
    private int no = 0;
    private String smallImage = "";
    private String fullImage = "";
    private String imageDesc = "";
    private String imgBar = "";

    public int getOrderNo() {
        return this.no;
    }

    public void setOrderNo(int input) {
        this.no = input;
    }

    public String getSmallImage() {
        return this.smallImage;
    }

    public void setSmallImage(String url) {
        this.smallImage = url;
    }

    public String getFullImage() {
        return this.fullImage;
    }

    public void setFullImage(String url) {
        this.fullImage = url;
    }

    public String getImageDesc() {
        return this.imageDesc;
    }

    public void setImageDesc(String text) {
        this.imageDesc = text;
    }

    public String getImgBar() {
        return this.imgBar;
    }

    public void setImgBar(String imgBar) {
        this.imgBar = imgBar;
    }
}
