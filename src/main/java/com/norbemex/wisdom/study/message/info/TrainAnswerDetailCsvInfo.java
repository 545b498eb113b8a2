/*
 * Holds display data for one answer detail: bar colour, bar text, font colour, image URL and video
 * URL, each a string that starts empty.
 */
package com.norbemex.wisdom.study.message.info;

public class TrainAnswerDetailCsvInfo {
    /**
     * Colours are kept as text exactly as set; nothing here converts them to colour values.
     */
    private String barColor = "";
    private String barText = "";
    private String fontColor = "";
    private String imgUrl = "";
    /**
     * The field video_url is exposed as getVideoUrl and setVideoUrl.
     */
    private String video_url = "";

    public String getBarColor() {
        return this.barColor;
    }

    public void setBarColor(String input) {
        this.barColor = input;
    }

    public String getBarText() {
        return this.barText;
    }

    public void setBarText(String input) {
        this.barText = input;
    }

    public String getFontColor() {
        return this.fontColor;
    }

    public void setFontColor(String input) {
        this.fontColor = input;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getVideoUrl() {
        return this.video_url;
    }

    public void setVideoUrl(String video_url) {
        this.video_url = video_url;
    }
}
