/*
 * Shows a full-screen translucent loading layout. On API 21 and later it tints the status bar with
 * the application's configured color resource, unless that setting is -1.
 */
package tordalix.app.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import tordalix.app.libs.HandaApplication;
import tordalix.app.libs.R;

public final class ProgressDialog2 extends Dialog {
    private Context context;

    public ProgressDialog2(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;

        setContentView(R.layout.handa_dialog_loading);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The draw-system-bar-backgrounds flag must be set for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && HandaApplication.getnStatusColor() != -1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The stored value is a resource id, so it is resolved to a color first.
            int color = this.context.getResources().getColor(HandaApplication.getnStatusColor());
            getWindow().setStatusBarColor(color);
        }
    }
}
