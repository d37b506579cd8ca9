/*
 * Serializable record of one chat line. It holds a type code, the original and translated text and
 * a time string, and for photo messages the image path and view time. A translation flag and the
 * partner's nation code travel with each message, and everything is read and written through
 * getters and setters.
 */
package com.mobile.chatting.model;

import java.io.Serializable;

public class ChatMessage implements Serializable {
    private int msg_type;
    private String msg;
    private String transMsg;
    private String time;
    /**
     * The photo view time is 5 until setImageTime replaces it, the same default Push uses for
     * view_time.
     */
    private int imageTime = 5;
    private String imagePath;
    /**
     * Starts false. setTrans writes it, and isTrans() is the bean-style getter for this boolean.
     */
    private boolean isTrans = false;
    private int you_nation_code;

    public String getImagePath() {
        return imagePath;
    }

    public int getImageTime() {
        return imageTime;
    }

    public String getMsg() {
        return msg;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public String getTime() {
        return time;
    }

    public String getTransMsg() {
        return transMsg;
    }

    public int getYou_nation_code() {
        return you_nation_code;
    }

    public boolean isTrans() {
        return isTrans;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageTime(int imageTime) {
        this.imageTime = imageTime;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTrans(boolean trans) {
        isTrans = trans;
    }

    public void setTransMsg(String transMsg) {
        this.transMsg = transMsg;
    }

    public void setYou_nation_code(int you_nation_code) {
        this.you_nation_code = you_nation_code;
    }
}
