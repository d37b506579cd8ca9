/*
 * Negative-button handler for the tel: prompt. It does nothing, so the dialog closes without
 * dialing.
 */
package kr.co.lanleno.dmpcontrol;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
	private ActivityWebViewClient owner;

	NoOpDialogListener(ActivityWebViewClient owner) {
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
