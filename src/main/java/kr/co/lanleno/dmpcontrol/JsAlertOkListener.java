/*
 * OK-button handler for a JavaScript alert. Confirming the JsResult frees the page script that is
 * waiting on the alert.
 */
package kr.co.lanleno.dmpcontrol;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsAlertOkListener implements DialogInterface.OnClickListener {
	private AlertChromeClient owner;
	private final JsResult result;

	JsAlertOkListener(AlertChromeClient owner, JsResult result) {
		this.result = result;
	}

	public final void onClick(DialogInterface dialogInterface, int whichButton) {
		result.confirm();
	}
}
