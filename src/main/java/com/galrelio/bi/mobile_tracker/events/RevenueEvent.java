/*
 * Builds "revenue" category events, with inAppPurchase as the only name the enum offers. Amount,
 * price, currency, product name and product id are stored as plain strings with no parsing or
 * validation. All five are protected, so only the constructor or the matching public setters can
 * change them.
 */
package com.galrelio.bi.mobile_tracker.events;

public class RevenueEvent extends TrackerEvents {

    private static String REVENUE = "revenue";

    private static String AMOUNT = "amount";
    private static String PRICE = "price";
    private static String CURRENCY = "currency";
    private static String PRODUCT_NAME = "productName";
    private static String PRODUCT_ID = "productId";

    public RevenueEvent(EventName eventName,
                        String amount, String price, String currency, String productName, String productId) {

        category = REVENUE;
        this.name = eventName.value;

        // The check lives only in addEventProperty, so the setters below still write these keys.
        this.protectedKeys = new String[]{ AMOUNT, PRICE, CURRENCY, PRODUCT_NAME, PRODUCT_ID };

        setAmount(amount);
        setPrice(price);
        setCurrency(currency);
        setProductName(productName);
        setProductId(productId);
    }

    public void setAmount(String amount) {
        setKeyValue(AMOUNT, amount);
    }

    public void setPrice(String price) {
        setKeyValue(PRICE, price);
    }

    public void setCurrency(String currency) {
        setKeyValue(CURRENCY, currency);
    }

    public void setProductName(String productName) {
        setKeyValue(PRODUCT_NAME, productName);
    }

    public void setProductId(String productId) {
        setKeyValue(PRODUCT_ID, productId);
    }

    public enum EventName {
        IN_APP_PURCHASE("inAppPurchase");

        private String value;

        EventName(String value) {
            this.value = value;
        }
    }
}
