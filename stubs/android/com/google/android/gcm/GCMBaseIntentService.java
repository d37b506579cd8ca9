/*
 * STAND-IN for the GCM client library's GCMBaseIntentService (GCM was shut down). An IntentService
 * that hands each intent from GCMBroadcastReceiver to the app's callbacks on its worker thread: a
 * registration answer to onRegistered, onUnregistered or onError, a message to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    /**
     * The sender ids are ignored here.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, unregistered);
            } else {
                // Every error goes straight to onError with no retry, whereas GCM's library
                // retried SERVICE_NOT_AVAILABLE when onRecoverableError allowed it.
                onError(context, intent.getStringExtra("error"));
            }
        } else if (GCMRegistrar.RECEIVE.equals(action)) {
            onMessage(context, intent);
        }
    }
}
