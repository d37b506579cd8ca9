/*
 * Dialog button handler that starts the video ad setup again through the activity's initVideoAd.
 */
package kr.co.lanleno.dmpcontrol;

import android.content.DialogInterface;

final class RetryDialogListener implements DialogInterface.OnClickListener {
	private LGUDMPActivity activity;

	RetryDialogListener(LGUDMPActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.initVideoAd();
	}
}
