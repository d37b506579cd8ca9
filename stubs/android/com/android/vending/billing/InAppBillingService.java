/*
 * STAND-IN for the Play Store's in-app billing service, the far end of IInAppBillingService
 * (billing API version 3). It keeps the items each package owns in memory and answers "unpaid":
 * nobody pays on this machine, so a buy request ends as cancelled by the user. Only a test's own
 * call to own(...) makes an item owned; consumePurchase takes it away again. It signs nothing
 * (there is no signing key here), so its signatures are empty.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub {
    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    /** purchase token -> [package, type, sku, purchase data] */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private int nextOrder = 1;

    /** A test's own call: the package now owns the item, as after a paid purchase. Returns its token. */
    public synchronized String own(String packageName, String sku, String itemType) {
        int order = nextOrder++;
        String token = "stand-in-token-" + order;
        JSONObject data = new JSONObject();
        try {
            data.put("orderId", "STAND-IN." + order);
            data.put("packageName", packageName);
            data.put("productId", sku);
            data.put("purchaseTime", System.currentTimeMillis());
            data.put("purchaseState", 0);
            data.put("developerPayload", "");
            data.put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(token, new String[]{packageName, itemType, sku, data.toString()});
        return token;
    }

    public synchronized boolean owns(String packageName, String sku) {
        for (String[] p : owned.values()) {
            if (p[0].equals(packageName) && p[2].equals(sku)) return true;
        }
        return false;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                // Each entry gives the SKU as its title, an empty price and description, and no
                // price_amount_micros or price_currency_code, unlike Google Play, which fills
                // these from the item's store listing.
                details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(type)
                        + ",\"price\":\"\",\"title\":" + JSONObject.quote(sku) + ",\"description\":\"\"}");
            }
        }
        Bundle b = response(OK);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // nobody pays here: an item not owned yet is left unbought
        return response(owns(packageName, sku) ? ITEM_ALREADY_OWNED : USER_CANCELED);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // All owned items come back in one bundle and continuationToken is ignored, whereas Google
        // Play pages long lists through INAPP_CONTINUATION_TOKEN.
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] p : owned.values()) {
            if (!p[0].equals(packageName) || !p[1].equals(type)) continue;
            skus.add(p[2]);
            data.add(p[3]);
            // Every signature is empty, unlike Google Play, which signs each purchase's data.
            signatures.add("");
        }
        Bundle b = response(OK);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String[] p = owned.get(purchaseToken);
        if (p == null || !p[0].equals(packageName)) return ITEM_NOT_OWNED;
        owned.remove(purchaseToken);
        return OK;
    }

    // the calls of later billing API versions: not offered by this stand-in

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return response(BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return response(BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return response(BILLING_UNAVAILABLE);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return BILLING_UNAVAILABLE;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
