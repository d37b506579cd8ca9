/*
 * STAND-IN for Firebase's FirebaseMessagingService: the base of the app's push receiver.
 * PushClient creates the app's subclass (the MESSAGING_EVENT service in the manifest) and hands
 * it each push.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
