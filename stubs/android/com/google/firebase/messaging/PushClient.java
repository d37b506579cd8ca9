/*
 * STAND-IN for the push service's device side. It keeps a token for this install, and polls the
 * stand-in server on this machine (manifest meta-data "stub.push.host") for the pushes sent to
 * that token. Each push's data reaches the app's MESSAGING_EVENT service, and a new token the
 * app's INSTANCE_ID_EVENT service, on the main thread, as the push service would deliver them.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PushClient {

    private static Context context;
    private static String token;
    private static Thread poller;

    public static synchronized void start(Context appContext) {
        if (poller != null) {
            return;
        }
        context = appContext;
        SharedPreferences prefs = context.getSharedPreferences("push_stub", Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Object service = createService("com.google.firebase.INSTANCE_ID_EVENT");
                    if (service != null) {
                        ((FirebaseInstanceIdService) service).onTokenRefresh();
                    }
                }
            });
        }
        final String host;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            host = info.metaData.getString("stub.push.host");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                poll(host);
            }
        }, "push-stub");
        poller.setDaemon(true);
        poller.start();
    }

    public static String getToken() {
        return token;
    }

    private static void poll(String host) {
        while (true) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + "/push/poll?token=" + token).openConnection();
                conn.setReadTimeout(30000);
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();
                JSONArray pushes = new JSONArray(out.toString("UTF-8"));
                for (int i = 0; i < pushes.length(); i++) {
                    deliver(pushes.getJSONObject(i));
                }
            } catch (Exception e) {
                Log.w("PushClient", "poll failed: " + e);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    private static void deliver(JSONObject json) throws Exception {
        final Map<String, String> data = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            data.put(key, json.getString(key));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object service = createService("com.google.firebase.MESSAGING_EVENT");
                if (service != null) {
                    ((FirebaseMessagingService) service).onMessageReceived(new RemoteMessage(data));
                }
            }
        });
    }

    /** The app's service for the action, as the manifest declares it. */
    private static Object createService(String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return null;
        }
        try {
            return Class.forName(services.get(0).serviceInfo.name).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
