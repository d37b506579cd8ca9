/*
 * Response wrapper for adding a room. Its single info field holds the resulting Room and is null
 * until set.
 */
package com.mobile.chatting.response;

import com.mobile.chatting.model.Room;

public class AddRoomResponse {

    private Room info;

    public AddRoomResponse(){

    }

    public Room getInfo() {
        return info;
    }

    public void setInfo(Room info) {
        this.info = info;
    }
}
