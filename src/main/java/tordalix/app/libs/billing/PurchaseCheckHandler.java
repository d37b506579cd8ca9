/*
 * Consumes owned purchases one at a time, each message handling at most one SKU from ownedSkus.
 * Progress is kept in the activity's inventoryIndex. InventoryListener sets it to 0 and sends the
 * first message.
 */
package tordalix.app.libs.billing;

import android.os.Handler;
import android.os.Message;

 final class PurchaseCheckHandler extends Handler {
	private BillingActivity activity;

	PurchaseCheckHandler(BillingActivity pa)	{
		activity = pa;

		return;
	}
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		// inventoryIndex is -1 after a finished scan, so later messages return here until a new
		// inventory query resets it.
		if( (activity.inventoryIndex < 0) || 
			(activity.inventoryIndex >= activity.ownedSkus.length )){
			return;
		}else{
			
			// Finds the first SKU at or after inventoryIndex that has a purchase, records its
			// flag, stores k+1, starts consuming it and returns. This keeps one consume running at
			// a time. For example, with ownedSkus [a, b, c], only b owned and index 0: b is
			// consumed and the index becomes 2; the next message finds nothing and sets -1.
			for (int k=activity.inventoryIndex; k<activity.ownedSkus.length; k++){
				Purchase p = this.activity.inventory.getPurchase(this.activity.ownedSkus[k]);
				if(p == null) continue;
				activity.purchaseStatus.put(p.sku, p.purchased);
				activity.inventoryIndex = k+1;
				this.activity.iabHelper.consumeAsync(this.activity.inventory.getPurchase(this.activity.ownedSkus[k]), activity.consumeListener);
				return;
			}
			
			activity.inventoryIndex = -1;
			return;
		}
	}
}
