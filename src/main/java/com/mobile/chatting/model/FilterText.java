/*
 * One filter text entry: an int index that defaults to 0 and a message string, with an empty
 * constructor.
 */
package com.mobile.chatting.model;

public class FilterText {

    private int idx;
    private String msg;

    public FilterText(){

    }

    public int getIdx() {
        return idx;
    }

    public String getMsg() {
        return msg;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
