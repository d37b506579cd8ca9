/*
 * Confirms the JsResult of a JavaScript confirm dialog, which frees the waiting page script.
 * JsConfirmCancelListener handles the other outcomes.
 */
package kr.co.lanleno.dmpcontrol;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmOkListener implements android.content.DialogInterface.OnClickListener {
	private AlertChromeClient owner;
	private final JsResult result;

	JsConfirmOkListener(AlertChromeClient owner, JsResult result) {
		this.result = result;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		result.confirm();
	}
}
