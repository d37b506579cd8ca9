/*
 * Marks the dialog as confirmed and then dismisses it, so isOkClicked reads true afterwards.
 */
package tordalix.app.libs.dialog;

final class OkDismissRunnable implements Runnable {
    private OkClickListener listener;

    OkDismissRunnable(OkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.dialog.okClicked = true;
        this.listener.dialog.dismiss();
    }
}
