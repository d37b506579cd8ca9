/*
 * Reports each message's arg1 through API.sendPushResult on the given looper, using the service's
 * context as read at handling time. msg.what is not checked.
 */
package com.mobile.spinchat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mobile.chatting.API;

class MessageHandler extends Handler {
    final FirebaseMessagingService service;

    MessageHandler(FirebaseMessagingService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        API.sendPushResult(service.context, msg.arg1);
    }
}
