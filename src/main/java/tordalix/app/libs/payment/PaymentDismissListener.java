/*
 * Handles dismissal of the stop-payment dialog opened by Back. The payment activity finishes only
 * when MessageDialog reports that OK was clicked, so cancelling keeps the page open.
 */
package tordalix.app.libs.payment;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

import tordalix.app.libs.dialog.MessageDialog;

final class PaymentDismissListener implements OnDismissListener
{
    private PaymentActivity	activity;
    private MessageDialog	dialog;
    
    PaymentDismissListener(PaymentActivity activity, MessageDialog dialog)
	{
		super();
		
	   	this.activity	= activity;
    	this.dialog		= dialog;
	}
    
	@Override
	public final void onDismiss(final DialogInterface dialog)
	{
		if( this.dialog.isOkClicked() == true )
		{
			this.activity.finish();
		}
	}
}
