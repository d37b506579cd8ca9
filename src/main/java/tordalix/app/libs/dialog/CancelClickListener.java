/*
 * Dismisses the message dialog as cancelled, 300 ms after its cancel button is clicked.
 */
package tordalix.app.libs.dialog;

import android.os.Handler;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final MessageDialog dialog;

    CancelClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The new Handler is tied to the looper of the thread handling the click.
        new Handler().postDelayed(new CancelDismissRunnable(this), 300L);
    }
}
