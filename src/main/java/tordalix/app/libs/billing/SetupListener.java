/*
 * After IabHelper setup succeeds, starts an asynchronous inventory query without SKU details,
 * which reports to the activity's InventoryListener. A failed setup does nothing.
 */
package tordalix.app.libs.billing;

final class SetupListener implements IabHelper.OnSetupFinishedListener	{
	private BillingActivity activity;
	
	SetupListener(BillingActivity a)	{
		this.activity = a;
		
		return;
	}
	@Override
	public final void onSetupFinished(IabResult result) throws IabException {
		if(result.isSuccess()) {
		    // iabHelper becomes null in onDestroy, so setup that finishes after teardown stops
		    // here.
		    if (this.activity.iabHelper == null) return;    
		    this.activity.iabHelper.queryInventoryAsync(
		    		false, null, null, 
		    		this.activity.inventoryListener);
		}
		
		return;
	}	
}
