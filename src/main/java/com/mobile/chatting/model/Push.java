/*
 * Serializable payload for a push notification. It holds alert text, the room, user and c_idx
 * identifiers, an image, a type string and the partner's nation code, all set and read through
 * accessors. Only push and view_time start with defaults.
 */
package com.mobile.chatting.model;

import java.io.Serializable;

public class Push implements Serializable {

    private String alert;
    private Integer c_idx;
    private Integer m_idx;
    private String img;
    /**
     * Starts at 0 instead of null, so getPush returns 0 when it was never set.
     */
    private Integer push = 0;
    private Integer r_idx;
    private String type;
    private Integer you_nation_code;
    /** Seconds a received photo may be viewed. */
    private int view_time = 5;


    public String getAlert() {
        return alert;
    }

    public Integer getC_idx() {
        return c_idx;
    }

    public String getImg() {
        return img;
    }

    /**
     * This class has no setter for view_time, so it holds the initializer's 5 unless
     * deserialization restores another value.
     */
    public int getView_time() {
        return view_time;
    }

    public Integer getM_idx() {
        return m_idx;
    }

    public Integer getPush() {
        return push;
    }

    public Integer getR_idx() {
        return r_idx;
    }

    public String getType() {
        return type;
    }

    public Integer getYou_nation_code() {
        return you_nation_code;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setC_idx(Integer c_idx) {
        this.c_idx = c_idx;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setM_idx(Integer m_idx) {
        this.m_idx = m_idx;
    }

    public void setPush(Integer push) {
        this.push = push;
    }

    public void setR_idx(Integer r_idx) {
        this.r_idx = r_idx;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setYou_nation_code(Integer you_nation_code) {
        this.you_nation_code = you_nation_code;
    }
}
