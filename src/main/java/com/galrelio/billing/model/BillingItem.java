/*
 * Wraps one billing item parsed from a JSON string and exposes its fields through typed getters.
 * Each getter hands the inherited getValue a key and a fallback of the wanted type, and numeric
 * fields such as the bonus, discount, id and value come back as strings. The product info is kept
 * as its string form under "product_info" and parsed again on every read.
 */
package com.galrelio.billing.model;

import com.lormeren.billing.BillingObject;
import com.lormeren.billing.ProductInfo;
import com.galrelio.buraco.BuracoConstants;

import org.json.JSONException;

public class BillingItem extends BillingObject {
    
    public static final String BURACO_COIN = "BURACO_COIN";
    public static final String BURACO_LIFE = "BURACO_LIFE";
    public static final String BURACO_RUBY = "BURACO_RUBY";
    
    public BillingItem(String jsonString) throws JSONException {
        super(jsonString);
    }
    
    public boolean isActive() {
        return getValue("active", false);
    }
    
    public String getApplication() {
        return getValue("application", BuracoConstants.BURACO_APP_ID);
    }
    
    public String getBonusValue() {
        return getValue("bonusValue", "0");
    }
    
    public String getDiscount() {
        return getValue("discount", "0");
    }
    
    public String getId() {
        return getValue("id", "0");
    }
    
    public String getStoreId() {
        return getValue("storeId", "");
    }
    
    public String getStoreProductId() {
        return getValue("storeProductId", "");
    }
    
    public String getValue() {
        return getValue("value", "0");
    }
    
    public String getVirtualGoodType() {
        return getValue("virtualGoodType", "NONE");
    }
    
    /**
     * productInfo must be non-null, because its toString is called directly.
     */
    public void setProductInfo(ProductInfo productInfo) {
        setValue("product_info", productInfo.toString());
    }
    /**
     * Builds a fresh ProductInfo from the stored string on every call; a JSONException is printed
     * and turned into a null return, so callers must check for null.
     */
    public ProductInfo getProductInfo() {
        try {
            return new ProductInfo(getValue("product_info", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
