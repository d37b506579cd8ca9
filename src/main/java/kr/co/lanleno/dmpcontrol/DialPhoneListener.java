/*
 * Positive-button handler for the tel: prompt. It fires ACTION_DIAL with the tel: URL, which opens
 * the dialer with the number filled in but does not place the call.
 */
package kr.co.lanleno.dmpcontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class DialPhoneListener implements DialogInterface.OnClickListener {
	private ActivityWebViewClient owner;
	private final String number;

	DialPhoneListener(ActivityWebViewClient activityWebViewClient, String number) {
		this.owner = activityWebViewClient;
		this.number = number;
	}

	public final void onClick(DialogInterface dialogInterface, int whichButton) {
		Intent dialPhone = new Intent("android.intent.action.DIAL");
		dialPhone.setData(Uri.parse(number));
		owner.activity.startActivity(dialPhone);
	}
}
