/*
 * Serializable holder for one advertisement entry: its index, kind, position, ratio and use flag,
 * each read and written through plain accessors. ServerConfig and ServerConfigResponse carry lists
 * of these, so serializing a config serializes its entries too.
 */
package com.mobile.chatting.model;

import java.io.Serializable;

public class AdList implements Serializable {

    private Integer a_idx;
    private String ad_kind; // 광고 종류
    private String ad_position; // 광고 위치
    /**
     * Boxed Integer, so it is null when unset rather than 0.
     */
    private Integer ad_ratio;
    private String ad_use;

    public Integer getA_idx() {
        return a_idx;
    }

    public String getAd_kind() {
        return ad_kind;
    }

    public String getAd_position() {
        return ad_position;
    }

    public Integer getAd_ratio() {
        return ad_ratio;
    }

    public String getAd_use() {
        return ad_use;
    }

    public void setA_idx(Integer a_idx) {
        this.a_idx = a_idx;
    }

    public void setAd_kind(String ad_kind) {
        this.ad_kind = ad_kind;
    }

    public void setAd_position(String ad_position) {
        this.ad_position = ad_position;
    }

    public void setAd_ratio(Integer ad_ratio) {
        this.ad_ratio = ad_ratio;
    }

    public void setAd_use(String ad_use) {
        this.ad_use = ad_use;
    }
}
