/*
 * Read-only holder: info has a getter and no setter here.
 */
package com.mobile.chatting.response;

import com.mobile.chatting.model.User;

/** Reply of set.member: the new member in info. */
public class SetMemberResponse {

    private User info;

    public User getInfo() {
        return info;
    }
}
