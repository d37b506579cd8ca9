/*
 * Integer codes naming chat row types. The values skip 3 and 5 and stop at 6.
 */
package com.mobile.chatting;

/** Chat row types (ChatListAdapter draws 1 to 5). */
public class Constants {
    public static final int MESSAGE_NOTICE = 1;
    public static final int MESSAGE_TEXT = 2;
    public static final int MESSAGE_IMAGE = 4;
    public static final int MESSAGE_MSG = 6;
}
