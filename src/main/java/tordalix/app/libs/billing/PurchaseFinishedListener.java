/*
 * Handles the end of a purchase flow for the billing activity. On success it saves the purchase
 * and the activity's extra parameters to default shared preferences and sends the purchase to the
 * server. It then starts consuming the purchase when its sku is in the activity's owned sku list.
 */
package tordalix.app.libs.billing;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import tordalix.app.libs.license.AuthMember;

final class PurchaseFinishedListener implements IabHelper.OnPurchaseFinishedListener {
    private BillingActivity activity;

    PurchaseFinishedListener(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPurchaseFinished(IabResult result, Purchase purchase) {
        Log.d("HandaIabManager", "Purchase finished: " + result + ", purchase: " + purchase);

        // A null helper drops the result without saving or sending anything.
        if (this.activity.iabHelper == null) {
            return;
        }

        // On failure, endAsync is called on the helper and nothing is stored or sent.
        if (result.isFailure()) {
            this.activity.iabHelper.endAsync();
            AuthMember.AuthListener progressListener = this.activity.progressListener;
            result.toString();
            Log.e("HandaIabManager", "Error purchasing: " + result);
            new StringBuilder("process=purchase finished message=Error purchasing: ").append(result);
            BillingActivity.flushLogs();
            return;
        }

        Log.d("HandaIabManager", "Purchase finished: " + purchase.sku);
        new StringBuilder("process=purchase finished message=Purchase finished: ").append(purchase.sku);
        BillingActivity.flushLogs();
        new StringBuilder("process=save info to local data=").append(purchase.signedData);
        BillingActivity.flushLogs();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        Set<String> params = new HashSet<>();
        // Each extra parameter is stored under its own key as a string; the key set goes under
        // "params" only when there is at least one key.
        for (String key : this.activity.extraParams.keySet()) {
            editor.putString(key, (String) this.activity.extraParams.get(key));
            params.add(key);
        }
        if (params.size() != 0) {
            editor.putStringSet("params", params);
        }
        editor.putBoolean("exist_payment_info", true);
        editor.putString("signed_data", purchase.signedData);
        editor.putString("signature", purchase.signature);
        // commit writes synchronously, so the stored data is in place before the server call
        // starts.
        editor.commit();

        this.activity.sendPurchaseToServer(purchase);

        // consume the purchase if its sku is one of the consumable ones
        for (String sku : this.activity.ownedSkus) {
            if (sku.equals(purchase.sku)) {
                // Consumption runs asynchronously and reports to the activity's consume listener;
                // the break starts it at most once.
                this.activity.iabHelper.consumeAsync(purchase, this.activity.consumeListener);
                break;
            }
        }
    }
}
