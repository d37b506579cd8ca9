/*
 * Identifies a chat room: r_idx for the room, c_idx, m_idx, a room type and the partner's nation
 * code. All are boxed Integers that are null until set. SendPhotoRetrofit reads r_idx and c_idx
 * from the current room when it uploads.
 */
package com.mobile.chatting.model;

public class Room {
    private Integer c_idx;
    private Integer m_idx;
    private Integer r_idx;
    private Integer r_type;
    private Integer you_nation_code;

    public Integer getC_idx() {
        return c_idx;
    }

    public Integer getM_idx() {
        return m_idx;
    }

    public Integer getR_idx() {
        return r_idx;
    }

    public Integer getR_type() {
        return r_type;
    }

    public Integer getYou_nation_code() {
        return you_nation_code;
    }

    public void setC_idx(Integer c_idx) {
        this.c_idx = c_idx;
    }

    public void setM_idx(Integer m_idx) {
        this.m_idx = m_idx;
    }

    public void setR_idx(Integer r_idx) {
        this.r_idx = r_idx;
    }

    public void setR_type(Integer r_type) {
        this.r_type = r_type;
    }

    public void setYou_nation_code(Integer you_nation_code) {
        this.you_nation_code = you_nation_code;
    }
}
