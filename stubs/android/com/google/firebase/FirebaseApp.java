/*
 * STAND-IN for Firebase's FirebaseApp (push service client). Firebase Cloud Messaging is a Google
 * service that is not rebuilt: initializeApp starts the push stand-in (messaging/PushClient),
 * which takes pushes from the stand-in server on this machine.
 */
package com.google.firebase;

import android.content.Context;

import com.google.firebase.messaging.PushClient;

public class FirebaseApp {

    /**
     * Returns nothing, unlike Firebase's, which returns the FirebaseApp.
     */
    public static void initializeApp(Context context) {
        PushClient.start(context.getApplicationContext());
    }
}
