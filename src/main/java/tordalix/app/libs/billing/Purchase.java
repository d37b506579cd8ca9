/*
 * Parses a store's JSON purchase record into product ID, token and purchased flag, keeping the raw
 * JSON and signature exactly as given.
 */
package tordalix.app.libs.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매한 상품 하나의 정보: 상품 ID, 종류, 서명된 구매 데이터와 서명, 구매 토큰.
 */
public final class Purchase {
	String itemType;
	String sku;
	String signedData;
	String signature;
	String token;
	boolean purchased;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.signedData = jsonPurchaseInfo;
		this.signature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		sku = o.optString("productId");
		// Reads "token", else "purchaseToken", else the empty string.
		token = o.optString("token", o.optString("purchaseToken"));
		// A missing purchaseState reads as 0, so such a record counts as purchased.
		purchased = o.optInt("purchaseState") == 0;
	}

	@Override
	public final String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + signedData;
	}
}
