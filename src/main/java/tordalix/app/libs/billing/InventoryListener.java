/*
 * Handles the end of an inventory query. On failure it only logs the result. On success it stores
 * the inventory in the activity, resets inventoryIndex to 0, and sends message 0 to queryHandler,
 * which starts consuming owned SKUs.
 */
package tordalix.app.libs.billing;

import android.util.Log;

import tordalix.app.libs.license.AuthMember;

final class InventoryListener implements IabHelper.QueryInventoryFinishedListener	{
	private BillingActivity activity;
	
	InventoryListener(BillingActivity a)	{
		this.activity = a;
		
		return;
	}
	
    @Override
    public final void onQueryInventoryFinished(IabResult result, Inventory inventory) {

    	// iabHelper is null after onDestroy, so a reply that arrives late is ignored.
    	if (this.activity.iabHelper == null) return;

		if (result.isFailure()) {
			AuthMember.AuthListener listener = this.activity.progressListener;
			result.toString();
			Log.e("HandaIabManager","Failed to query inventory: " + result);
		}
		else	{
			Log.d("HandaIabManager", "Query inventory was successful.");
			this.activity.inventory = inventory;
			this.activity.inventoryIndex = 0;
			this.activity.queryHandler.sendEmptyMessage(0);
		}
            
    	return;
    }		
}
