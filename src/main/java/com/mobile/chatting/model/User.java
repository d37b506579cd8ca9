/*
 * Serializable user that holds only m_idx, which photo uploads send as the user index.
 */
package com.mobile.chatting.model;

import java.io.Serializable;

public class User implements Serializable {
    private Integer m_idx;

    public Integer getM_idx() {
        return m_idx;
    }

    public void setM_idx(Integer m_idx) {
        this.m_idx = m_idx;
    }
}
