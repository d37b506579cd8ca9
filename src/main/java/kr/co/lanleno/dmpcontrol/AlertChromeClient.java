/*
 * Shows the page's JavaScript alert and confirm boxes as native AlertDialogs built on the
 * activity. It also dismisses the activity's progress dialog once loading passes 70 percent.
 */
package kr.co.lanleno.dmpcontrol;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class AlertChromeClient extends WebChromeClient {
	private LGUDMPActivity activity;

	AlertChromeClient(LGUDMPActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// The alert cannot be cancelled, so OK is the only way out; OK confirms the JsResult and
		// lets the page's script go on.
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.ok, new JsAlertOkListener(this, result)).setCancelable(false)
				.create().show();
		// Returning true tells the WebView this dialog is handled, so it shows none of its own.
		return true;
	}

	@Override
	public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		// OK makes the page's confirm() return true; Cancel, back or an outside touch makes it return false.
		new AlertDialog.Builder(this.activity).setMessage(message)
				.setPositiveButton(android.R.string.ok, new JsConfirmOkListener(this, result))
				.setNegativeButton(android.R.string.cancel, new JsConfirmCancelListener(this, result))
				.setOnCancelListener(new JsConfirmCancelListener(this, result)).create().show();
		return true;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {
		// Progress runs from 0 to 100, and every report above 70 dismisses the dialog. The dialog
		// can therefore close before onPageFinished runs.
		if (progress > 70) {
			activity.dismissProgressDialog();
		}
	}
}
