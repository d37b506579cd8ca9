/*
 * STAND-IN for the T store in-app payment plugin. It answers "unpaid": a payment request ends in
 * an error unless a test's own call to pay(productId) has paid that product first; then it
 * answers with a transaction id and a receipt ("appId:productId:txid" in Base64) that the
 * stand-in server checks in tstore.inapp.pay.verify. Answers come on the main thread.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.skplanet.dodo.helper.PaymentParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class IapPlugin {

    public interface RequestCallback {
        void onError(String identifier, String code, String msg);

        void onResponse(IapResponse rsp);
    }

    private static final Set<String> paid = new HashSet<>();
    private static int nextRequest = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean exited;

    /** A test's own call: the next payment request for this product is paid. */
    public static synchronized void pay(String productId) {
        paid.add(productId);
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    /** Returns the request id; the answer reaches the callback later. */
    public String sendPaymentRequest(final RequestCallback callback, final PaymentParams params) {
        if (exited) return null;
        final String requestId;
        final boolean isPaid;
        synchronized (IapPlugin.class) {
            requestId = "req." + nextRequest++;
            isPaid = paid.remove(params.getProductId());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isPaid) {
                    callback.onError(requestId, "9100", "The payment was not made.");
                    return;
                }
                String txid = "TX" + requestId.substring(4);
                String receipt = Base64.encodeToString((params.getAppId() + ":" + params.getProductId() + ":" + txid)
                        .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                try {
                    JSONObject result = new JSONObject().put("code", "0000").put("message", "paid")
                            .put("txid", txid).put("receipt", receipt);
                    callback.onResponse(new IapResponse(new JSONObject().put("result", result).toString()));
                } catch (JSONException e) {
                    callback.onError(requestId, "9999", e.toString());
                }
            }
        });
        return requestId;
    }

    public void exit() {
        exited = true;
    }
}
