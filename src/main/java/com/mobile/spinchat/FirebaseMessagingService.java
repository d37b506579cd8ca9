/*
 * Turns incoming Firebase data messages into chat pushes. The "data" entry of each message is
 * parsed from JSON into a Push. Its push code goes through MessageHandler to be reported on the
 * main thread, while PushReceive.receive handles the push on the receiving thread.
 */
package com.mobile.spinchat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.mobile.chatting.GlobalApplication;
import com.mobile.chatting.PushReceive;
import com.mobile.chatting.model.Push;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    Handler mHandler;
    Context context;

    public FirebaseMessagingService() {
        mHandler = new MessageHandler(this, Looper.getMainLooper());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // context is shared with MessageHandler, which reads it only when the queued message runs.
        // It is set before sending so the handler never reads a stale value on the first push.
        context = GlobalApplication.getApplication();
        String data = remoteMessage.getData().get("data");
        Log.d("DDDDD", "FCM:" + data);

        Push push = new Gson().fromJson(data, Push.class);

        Message pushResult = new Message();
        pushResult.what = 1;
        pushResult.arg1 = push.getPush();

        mHandler.sendMessage(pushResult);
        PushReceive.receive(push);
    }
}
