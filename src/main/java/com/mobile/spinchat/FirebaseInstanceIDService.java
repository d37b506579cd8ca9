/*
 * Receives refreshed Firebase instance ID tokens and hands them to the chat server. onTokenRefresh
 * reads the new token and passes it to sendRegistrationToServer, which posts the upload onto the
 * main thread.
 */
package com.mobile.spinchat;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mobile.chatting.API;
import com.mobile.chatting.GlobalApplication;
import com.mobile.chatting.data.AppData;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called when the InstanceID token is generated or updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The log line records the event only, not the token value.
        Log.d(TAG, "onTokenRefresh_Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(final String token) {
        try {
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    // The token is uploaded only when the application exists and a user with a
                    // non-null m_idx is loaded. Otherwise this refresh is dropped, and nothing
                    // here keeps it for later.
                    if(GlobalApplication.getApplication() != null && AppData.getInstance().getUser()!= null
                            && AppData.getInstance().getUser().getM_idx() != null) {
                        API.setPushToken(GlobalApplication.getApplication(), token);
                    }
                }
            });
        } catch(Throwable tr) {
            tr.printStackTrace();
        }
    }

}
