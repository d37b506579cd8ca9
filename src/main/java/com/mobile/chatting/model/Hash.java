/*
 * Holds idx and hash; only hash is read, by CommonUtil.applyHashFilter.
 */
package com.mobile.chatting.model;

/** An image hash in the filter's image_hash_list. */
public class Hash {

    private int idx;
    private String hash;

    public String getHash() {
        return hash;
    }
}
