/*
 * Product details parsed from one store JSON entry, each getter reading a single key and returning
 * null when it is absent; price is the display string, while price_amount_micros holds the amount
 * in millionths of the currency unit.
 */
package com.lormeren.billing;

import org.json.JSONException;

public class ProductInfo extends BillingObject{
    public ProductInfo(String jsonString) throws JSONException {
        super(jsonString);
    }

    public String getProductId() {
        return getValue("productId", null);
    }

    public String getType() {
        return getValue("type", null);
    }

    public String getPrice() {
        return getValue("price", null);
    }

    public Integer getPriceAmountMicros() {
        return getValue("price_amount_micros", null);
    }

    public String getPriceCurrencyCode() {
        return getValue("price_currency_code", null);
    }

    public String getTitle() {
        return getValue("title", null);
    }

    public String getDescription() {
        return getValue("description", null);
    }
}
