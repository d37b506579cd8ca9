/*
 * Restarts the owner's request after the retry dialog closes, but only when its OK button was
 * clicked; any other dismissal does nothing.
 */
package tordalix.app.libs.http;

import android.content.DialogInterface;

import tordalix.app.libs.dialog.MessageDialog;

final class RetryDismissListener implements DialogInterface.OnDismissListener {
    private RetryDialogHandler retryHandler;
    private MessageDialog dialog;
    RetryDismissListener(RetryDialogHandler retryDialogHandler, MessageDialog dlg) {
        retryHandler = retryDialogHandler;
        dialog = dlg;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Reads the stored MessageDialog, because isOkClicked is not part of DialogInterface.
        if(this.dialog.isOkClicked()) {
            // Resets the elapsed count to zero, unlike BackoffHandler, which adds 1000 per step.
            retryHandler.owner.elapsedMillis = 0;

            retryHandler.owner.startRequest();
        }

    }
}
