/*
 * STAND-IN for Firebase's FirebaseInstanceId: the push token made by PushClient.
 */
package com.google.firebase.iid;

import com.google.firebase.messaging.PushClient;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * Never throws here, whereas Firebase's throws before initializeApp.
     */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return PushClient.getToken();
    }
}
