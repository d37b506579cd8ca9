/*
 * Filter metadata made of count, index and version as boxed Integers, so each is null until set.
 * The fields are package-private and reachable within this package.
 */
package com.mobile.chatting.model;

public class FilterInfo {

    Integer cnt;
    Integer idx;
    Integer ver;

    public Integer getCnt() {
        return cnt;
    }

    public Integer getIdx() {
        return idx;
    }

    public Integer getVer() {
        return ver;
    }

    public void setCnt(Integer cnt) {
        this.cnt = cnt;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public void setVer(Integer ver) {
        this.ver = ver;
    }
}
