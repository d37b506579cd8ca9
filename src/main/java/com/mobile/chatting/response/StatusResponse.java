/*
 * Generic result that holds a boxed status code and an error message string, both null until set
 * through the accessors.
 */
package com.mobile.chatting.response;

public class StatusResponse {

    private Integer status;
    private String errmsg;

    public StatusResponse(){

    }

    public String getErrmsg() {
        return errmsg;
    }

    public Integer getStatus() {
        return status;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
