/*
 * Runnable that checks the device and manifest for GCM and then registers with the sender id from
 * the app's settings. If either check throws, register is never reached.
 */
package tordalix.app.libs.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import tordalix.app.libs.HandaApplication;

final class RegisterTask implements Runnable {
    
    private Context context;
    
    RegisterTask(Context context) {
        this.context = context;
    }
    
    @Override
    public final void run() {        
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);

        // The application context must be a HandaApplication, or this cast throws.
        GCMRegistrar.register(context, ((HandaApplication) context.getApplicationContext()).getSettings().getSenderId());
    }
    
}
