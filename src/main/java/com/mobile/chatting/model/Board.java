/*
 * Read-only holder: status and answer have getters only, and nothing in this class sets them.
 */
package com.mobile.chatting.model;

/** A blocked member's appeal: status "Y" once answered, with the answer. */
public class Board {

    private String status;
    private String answer;

    public String getStatus() {
        return status;
    }

    public String getAnswer() {
        return answer;
    }
}
