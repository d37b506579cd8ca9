/*
 * Runs an inventory query, calls endAsync on the helper, and then posts the outcome to the
 * listener through the given handler. Nothing is posted when the helper is disposed or no listener
 * is set.
 */
package tordalix.app.libs.billing;

import android.os.Handler;

import java.util.List;

final class InventoryRunnable implements Runnable {
    final IabHelper.QueryInventoryFinishedListener listener;
    private IabHelper helper;
    private boolean querySkuDetails;
    private List moreSkus;
    private List moreItemSkus;
    private Handler handler;

    InventoryRunnable(IabHelper helper, boolean querySkuDetails, List moreSkus, List moreItemSkus, IabHelper.QueryInventoryFinishedListener listener, Handler handler) {
        this.helper = helper;
        this.querySkuDetails = querySkuDetails;
        this.moreSkus = moreSkus;
        this.moreItemSkus = moreItemSkus;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Starts as success and is replaced only if the query throws; in that case the inventory
        // stays null.
        IabResult result = new IabResult(0, "Inventory refresh successful.");
        Inventory inv = null;
        try {
            inv = this.helper.queryInventory(this.querySkuDetails, this.moreSkus);
        } catch (IabException ex) {
            result = ex.getResult();
        }

        // Called whether the query succeeded or failed, and before the result is posted.
        this.helper.endAsync();

        if (!this.helper.disposed && this.listener != null) {
            this.handler.post(new InventoryResultRunnable(this, result, inv));
        }
    }
}
