/*
 * Handles dismissal of the stop-payment dialog that Back opens. The card activity finishes only
 * when MessageDialog reports that OK was clicked, so any other dismissal leaves the payment page
 * open.
 */
package tordalix.app.libs.payment;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

import tordalix.app.libs.dialog.MessageDialog;

final class CardDismissListener implements OnDismissListener
{
    private CardPayActivity	activity;
    private MessageDialog	dialog;
    
    CardDismissListener(CardPayActivity activity, MessageDialog dialog)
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
