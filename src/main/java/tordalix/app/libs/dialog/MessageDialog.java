/*
 * Shows a full-screen translucent alert with a message, an OK button and an optional cancel
 * button. Clicks go to listener objects that wait 300 ms, set okClicked and then dismiss the
 * dialog, so callers should read isOkClicked once the dialog is dismissed. An optional check box
 * feeds its state into checked.
 */
package tordalix.app.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import tordalix.app.libs.HandaApplication;
import tordalix.app.libs.R;

public final class MessageDialog extends Dialog {
    /**
     * Set to true on the OK path and to false on the cancel path, each just before dismiss.
     */
    boolean okClicked;
    boolean checked;
    private int code;
    private Context context;
    private CheckBox checkBox;

    public MessageDialog(Context context, String text, boolean cancelable) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;

        setContentView(R.layout.handa_dialog_alert);
        // Any failure while wiring the views is printed and swallowed, leaving the dialog built
        // but possibly without listeners.
        try {
            ((TextView) findViewById(R.id.txt)).setText(text);
            ((Button) findViewById(R.id.ok)).setOnClickListener(new OkClickListener(this));
            Button btnCancel = (Button) findViewById(R.id.cancel);
            if (cancelable) {
                btnCancel.setOnClickListener(new CancelClickListener(this));
            } else {
                btnCancel.setVisibility(View.GONE);
            }

            // the check box is optional in the layout
            int id = context.getResources().getIdentifier("chk", "id", context.getPackageName());
            // getIdentifier returns 0 when no view id of that name exists, and in that case
            // checkBox stays null.
            if (id != 0) {
                this.checkBox = (CheckBox) findViewById(id);
                this.checkBox.setOnCheckedChangeListener(new CheckChangedListener(this));
                // Starts hidden even when the layout has it.
                this.checkBox.setVisibility(View.GONE);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void setCode(int code) {
        this.code = code;
    }

    private int getCode() {
        return this.code;
    }

    private boolean isChecked() {
        return this.checked;
    }

    private void showCheckBox() {
        if (this.checkBox != null) {
            this.checkBox.setVisibility(View.VISIBLE);
        }
    }

    public final boolean isOkClicked() {
        return this.okClicked;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A status color of -1 leaves the status bar alone. The flag must be set for
        // setStatusBarColor to take effect, and both need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && HandaApplication.getnStatusColor() != -1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // getnStatusColor yields a color resource id, which is resolved here to a color value.
            int color = this.context.getResources().getColor(HandaApplication.getnStatusColor());
            getWindow().setStatusBarColor(color);
        }
    }
}
