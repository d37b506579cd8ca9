/*
 * Receives the final state of a payment: success, cancel, pending or failure.
 */
package tordalix.app.libs.billing;

public interface PaymentCallback {
    public abstract void onPaymentSuccess();

    public abstract void onPaymentCancel();

    public abstract void onPaymentPending();

    public abstract void onPaymentFailure();
}
