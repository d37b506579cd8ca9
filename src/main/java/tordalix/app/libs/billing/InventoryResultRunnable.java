/*
 * Posted by InventoryRunnable to hand the query result and the inventory, which is null after a
 * failed query, to its listener on the handler's thread.
 */
package tordalix.app.libs.billing;

final class InventoryResultRunnable implements Runnable {
    private InventoryRunnable owner;
    private IabResult result;
    private Inventory inventory;

    InventoryResultRunnable(InventoryRunnable owner, IabResult result, Inventory inventory) {
        this.owner = owner;
        this.result = result;
        this.inventory = inventory;
    }

    @Override
    public final void run() {
        this.owner.listener.onQueryInventoryFinished(this.result, this.inventory);
    }
}
