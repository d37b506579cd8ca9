/*
 * Posted by ConsumeRunnable when a progress listener is set, carrying that runnable and its
 * per-purchase results.
 */
package tordalix.app.libs.billing;

import java.util.List;

final class ConsumeProgressRunnable implements Runnable {
    private ConsumeRunnable owner;
    private List results;

    ConsumeProgressRunnable(ConsumeRunnable owner, List results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public final void run() {
    }
}
