/*
 * Single callback fired once some piece of work has finished.
 */
package tordalix.app.libs.billing;

public interface Callback {
    public abstract void onFinished();
}
