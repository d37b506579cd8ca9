/*
 * On any message, shows a MessageDialog with the network_retry text and attaches a
 * RetryDismissListener, which restarts the owner's request if OK was clicked.
 */
package tordalix.app.libs.http;

import android.os.Handler;
import android.os.Message;

import tordalix.app.libs.R;
import tordalix.app.libs.dialog.MessageDialog;

final class RetryDialogHandler extends Handler {
    /**
     * Package-visible so that RetryDismissListener can reach the owner through this handler.
     */
    final HttpProtocol owner;
    RetryDialogHandler(HttpProtocol owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        MessageDialog dlg = new MessageDialog(owner.context, owner.context.getString(R.string.network_retry), true);

        dlg.setOnDismissListener(new RetryDismissListener(this, dlg));
        dlg.show();
    }
}
