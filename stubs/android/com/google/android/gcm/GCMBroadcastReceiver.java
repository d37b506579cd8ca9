/*
 * STAND-IN for the GCM client library's GCMBroadcastReceiver (GCM was shut down). The licence
 * check looks for this receiver in the manifest; it hands a received message to the app's
 * GCMIntentService as GCM's receiver did.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
