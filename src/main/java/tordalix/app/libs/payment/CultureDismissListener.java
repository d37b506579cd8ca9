/*
 * Ends the payment screen once the back-key confirmation dialog closes, but only if that dialog
 * reports that its OK button was pressed.
 */
package tordalix.app.libs.payment;

import android.content.DialogInterface;

import tordalix.app.libs.dialog.MessageDialog;

/**
 * 결제창 종료 메세지
 */
final class CultureDismissListener implements DialogInterface.OnDismissListener {

	private CulturePaymentActivity activity;
	private MessageDialog dialog;

	/**
	 * The dialog itself is kept because dismissal alone does not tell which button closed it.
	 */
	CultureDismissListener(CulturePaymentActivity activity, MessageDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public final void onDismiss(DialogInterface dialoginterface) {

		/*
		 * 중단이 확인되면 결제 창을 종료한다.
		 */
		if( this.dialog.isOkClicked() ) {
			/** 결제 종료 */
			activity.finish();
		}
	}

}
