/*
 * Copies the dialog check box's state into the dialog's checked field each time the box is
 * toggled.
 */
package tordalix.app.libs.dialog;

import android.widget.CompoundButton;

final class CheckChangedListener implements CompoundButton.OnCheckedChangeListener {
    private MessageDialog dialog;

    CheckChangedListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.dialog.checked = isChecked;
    }
}
