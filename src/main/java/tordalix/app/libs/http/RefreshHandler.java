/*
 * Dismisses the owner's progress indicator on any message. Being a no-argument Handler, it runs on
 * the looper of the thread that created it.
 */
package tordalix.app.libs.http;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {
    private HttpProtocol owner;

    RefreshHandler(HttpProtocol owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        owner.dismissProgress();
    }
}
