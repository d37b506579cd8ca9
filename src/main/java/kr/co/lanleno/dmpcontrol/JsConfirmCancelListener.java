package kr.co.lanleno.dmpcontrol;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmCancelListener implements android.content.DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	private AlertChromeClient owner;
	private final JsResult result;

	JsConfirmCancelListener(AlertChromeClient owner, JsResult result) {
	    this.result = result;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		// Makes the page's confirm() return false.
		result.cancel();
	}

	public final void onCancel(DialogInterface dialog) {
		// Back or an outside touch answers the page's confirm() like the Cancel button.
		result.cancel();
	}
}
