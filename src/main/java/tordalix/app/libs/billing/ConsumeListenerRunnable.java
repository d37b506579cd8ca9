/*
 * Posted by ConsumeRunnable so that consumption results reach the consume listener on the
 * handler's thread.
 */
package tordalix.app.libs.billing;

import java.util.List;

final class ConsumeListenerRunnable implements Runnable {
    private ConsumeRunnable owner;
    private List results;

    ConsumeListenerRunnable(ConsumeRunnable owner, List results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public final void run() {
        // Reports only the first purchase and the first result; results are in the same order as
        // purchases.
        this.owner.consumeListener.onConsumeFinished(
                (Purchase) this.owner.purchases.get(0), (IabResult) this.results.get(0));
    }
}
