/*
 * Consumes a list of purchases one at a time, collecting one result per purchase, and then calls
 * endAsync on the helper. It posts the results through the given handler, so the consume and
 * progress listeners run on the handler's thread rather than the one running this task.
 */
package tordalix.app.libs.billing;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import tordalix.app.libs.license.AuthMember;

final class ConsumeRunnable implements Runnable {
    final List purchases;
    final IabHelper.OnConsumeFinishedListener consumeListener;
    final AuthMember.AuthListener progressListener;
    private IabHelper helper;
    private Handler handler;

    ConsumeRunnable(IabHelper helper, List purchases, IabHelper.OnConsumeFinishedListener consumeListener, Handler handler, AuthMember.AuthListener progressListener) {
        this.helper = helper;
        this.purchases = purchases;
        this.consumeListener = consumeListener;
        this.handler = handler;
        this.progressListener = progressListener;
    }

    @Override
    public final void run() {
        List results = new ArrayList();
        // A failed consume records the exception's result and moves on, so later purchases are
        // still tried and results stay index-aligned with purchases.
        for (Object object : this.purchases) {
            Purchase purchase = (Purchase) object;
            try {
                this.helper.consume(purchase);
                results.add(new IabResult(0, "Successful consume of sku " + purchase.sku));
            } catch (IabException ex) {
                results.add(ex.getResult());
            }
        }

        // Runs after every purchase is tried, failed or not, and before any result is posted.
        this.helper.endAsync();

        // Nothing is posted once the helper is disposed.
        if (!this.helper.disposed && this.consumeListener != null) {
            this.handler.post(new ConsumeListenerRunnable(this, results));
        }
        if (!this.helper.disposed && this.progressListener != null) {
            this.handler.post(new ConsumeProgressRunnable(this, results));
        }
    }
}
