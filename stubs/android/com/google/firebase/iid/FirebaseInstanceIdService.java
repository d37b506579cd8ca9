/*
 * STAND-IN for Firebase's FirebaseInstanceIdService: the base of the app's token receiver.
 * PushClient creates the app's subclass (the INSTANCE_ID_EVENT service in the manifest) and calls
 * onTokenRefresh when it makes a new token.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
