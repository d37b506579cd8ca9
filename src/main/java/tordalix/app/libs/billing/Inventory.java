/*
 * Holds the result of an inventory query in two maps: product details keyed by productId, and
 * purchases keyed by SKU. addPurchase and addSkuDetails fill the maps, and a later entry for the
 * same key replaces the earlier one. PurchaseCheckHandler looks up purchases through getPurchase,
 * which returns null for a SKU that is not owned.
 */
package tordalix.app.libs.billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 보유 상품/판매 상품 가격에 대한 정보를 저장한다.
 */
public final class Inventory {
	Map<String, SkuDetails> skuDetailsById;
	Map<String, Purchase> purchasesBySku;

	Inventory()	{
		skuDetailsById = new HashMap<String, SkuDetails>();
		purchasesBySku = new HashMap<String, Purchase>();
	
		return;
	}
	
	public final Purchase getPurchase(String sku)	{
		return purchasesBySku.get(sku);
	}
	
	private List<String> getAllOwnedSkus()	{
		return new ArrayList<String>(purchasesBySku.keySet());
	}
	
	private List<Purchase> getAllPurchases()	{
		return new ArrayList<Purchase>(purchasesBySku.values());
	}
	
	private SkuDetails getSkuDetails(String sku)	{
		return skuDetailsById.get(sku);
	}
	
	private boolean hasPurchase(String sku)	{
		return purchasesBySku.containsKey(sku);
	}
	
	private boolean hasDetails(String sku)	{
		return skuDetailsById.containsKey(sku);
	}
	
	/**
	 * Removing a SKU that is absent changes nothing.
	 */
	private void erasePurchase(String sku)	{
		if (purchasesBySku.containsKey(sku))	{
			purchasesBySku.remove(sku);
		}
		
		return;
	}
	
	final void addPurchase(Purchase p)	{
		purchasesBySku.put(p.sku, p);
		
		return;
	}
	
	final void addSkuDetails(SkuDetails d)	{
		skuDetailsById.put(d.productId, d);
		
		return;
	}
	
	/**
	 * Collects the SKUs of purchases whose itemType equals the argument, such as "inapp" or
	 * "subs", in the map's iteration order. Returns an empty list when none match.
	 */
	final List<String> getPurchasedSkusOfType(String skus)	{
		List<String> list = new ArrayList<String>();
		Collection<Purchase> purchases = purchasesBySku.values();
		
		for (Purchase p : purchases)	{
			if (p.itemType.equals(skus)) list.add(p.sku);
		}
		
		return list;
	}
}
