/*
 * Parses one product's JSON into productId, type, price, title and description, and keeps the raw
 * text for toString. Inventory keys its details map on productId.
 */
package tordalix.app.libs.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 판매되는 상품에 대한 정보를 저장한다.
 */
public final class SkuDetails {
	private String json;
	private String defaultItemType;
    private String type, price, title, description;
    String productId;
    
    private SkuDetails(String json)
            throws JSONException {
        this("inapp", json);
    }

    /**
     * optString gives an empty string for a missing key, so an object lacking fields still builds,
     * with productId possibly "". Text that is not a JSON object throws JSONException.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
    	json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    private String getType()    {
    	return type;
    }
    
    private String getPrice()	{
    	return price;
    }
    
    private String getTitle()	{
    	return title;
    }
    
    private String getDescription()	{
    	return description;
    }
    
    public final String getProductId()	{
    	return productId;
    }
    
    @Override
    public final String toString()	{
    	return "SkuDetails:" + json;
    }
}
