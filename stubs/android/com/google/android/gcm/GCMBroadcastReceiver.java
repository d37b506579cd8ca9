/*
 * STAND-IN for the GCM client library's GCMBroadcastReceiver (GCM was shut down). The licence
 * check looks for this receiver in the manifest; it hands a received message or registration
 * answer to the app's GCM intent service (the service declared in the manifest that extends
 * GCMBaseIntentService, else GCM's default <package>.GCMIntentService), as GCM's receiver did.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClassName(context, serviceClassName(context));
        context.startService(intent);
    }

    /**
     * GCM's receiver used only <package>.GCMIntentService or what a subclass's
     * getGCMIntentServiceClassName gave, and it held a wake lock, which is not done here.
     */
    private static String serviceClassName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(service.name))) return service.name;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // fall back to GCM's default name
        }
        return context.getPackageName() + ".GCMIntentService";
    }
}
