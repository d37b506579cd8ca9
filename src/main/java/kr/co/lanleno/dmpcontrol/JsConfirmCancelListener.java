package kr.co.lanleno.dmpcontrol;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmCancelListener implements android.content.DialogInterface.OnClickListener {
	private AlertChromeClient owner;
	private final JsResult result;

	JsConfirmCancelListener(AlertChromeClient owner, JsResult result) {
	    this.result = result;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		// Makes the page's confirm() return false.
		result.cancel();
	}
}
