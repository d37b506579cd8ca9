/*
 * Dismiss listener for the server error dialog. It stores the dialog but does nothing when the
 * dialog closes, so dismissing an error has no follow-up.
 */
package tordalix.app.libs.http;

import android.content.DialogInterface;

import tordalix.app.libs.dialog.MessageDialog;

final class ErrorDismissListener implements DialogInterface.OnDismissListener {
    private ErrorMessageHandler errorHandler;
    private MessageDialog dialog;
    ErrorDismissListener(ErrorMessageHandler errorHandler, MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

    }


}
