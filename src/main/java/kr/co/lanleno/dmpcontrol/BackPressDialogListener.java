/*
 * A dialog button handler that runs the activity's back handling, whichever button it is attached
 * to.
 */
package kr.co.lanleno.dmpcontrol;

import android.content.DialogInterface;

final class BackPressDialogListener implements DialogInterface.OnClickListener {
	private LGUDMPActivity activity;

	BackPressDialogListener(LGUDMPActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.onBackPressed();
	}
}
