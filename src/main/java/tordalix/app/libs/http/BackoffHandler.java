/*
 * Each message adds one second to the owner's elapsedMillis and restarts the owner's request.
 * Being a no-argument Handler, it runs on the looper of the thread that created it.
 */
package tordalix.app.libs.http;

import android.os.Handler;
import android.os.Message;

final class BackoffHandler extends Handler {
    private HttpProtocol owner;

    BackoffHandler(HttpProtocol owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        owner.elapsedMillis = owner.elapsedMillis + 1000L;

        owner.startRequest();
    }
}
