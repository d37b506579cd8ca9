/*
 * Receives the outcome of consuming a purchase and logs whether it succeeded. It then signals the
 * owning billing activity's query handler.
 */
package tordalix.app.libs.billing;

import android.util.Log;

final class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
    private BillingActivity activity;

    ConsumeFinishedListener(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsumeFinished(Purchase purchase, IabResult result) {
        Log.d("HandaIabManager", "Consumption finished. Purchase: " + purchase + ", result: " + result);

        // A null helper ends the flow here, so no message reaches the query handler.
        if (this.activity.iabHelper == null) {
            return;
        }
        if (result.isSuccess()) {
            Log.e("HandaIabManager", "Success consuming: " + result);
        } else {
            Log.e("HandaIabManager", "Error while consuming: " + result);
        }
        Log.d("HandaIabManager", "End consumption flow.");

        // Sent whether consumption succeeded or failed.
        this.activity.queryHandler.sendEmptyMessage(0);
    }
}
