/*
 * Confirms the message dialog 300 ms after its OK button is clicked, by posting a dismiss task.
 */
package tordalix.app.libs.dialog;

import android.os.Handler;
import android.view.View;

final class OkClickListener implements View.OnClickListener {
    final MessageDialog dialog;

    OkClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        new Handler().postDelayed(new OkDismissRunnable(this), 300L);
    }
}
