/*
 * Marks the dialog as not confirmed and then dismisses it, so the flag is already false when
 * dismissal happens.
 */
package tordalix.app.libs.dialog;

final class CancelDismissRunnable implements Runnable {
    private CancelClickListener listener;

    CancelDismissRunnable(CancelClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.dialog.okClicked = false;
        this.listener.dialog.dismiss();
    }
}
