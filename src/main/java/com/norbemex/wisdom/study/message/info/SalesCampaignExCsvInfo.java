/*
 * Holds a single popularity value as text, which starts as the empty string and is read and
 * replaced through one getter and setter.
 */
package com.norbemex.wisdom.study.message.info;

public class SalesCampaignExCsvInfo {
    private String popularity = "";  // 人氣

    public String getPopularity() {
        return this.popularity;
    }

    public void setPopularity(String input) {
        this.popularity = input;
    }
}
