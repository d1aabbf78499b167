/*
 * Purchase record parsed from the store's purchase JSON, keeping the exact input string and a
 * separately set signature beside the parsed fields so both can be passed on unchanged. Getters
 * read single keys through getValue with a default, and getPurchaseState maps the numeric state
 * onto the nested enum.
 */
package com.lormeren.billing;

import org.json.JSONException;

public class PurchaseData extends BillingObject{
    private String rawJsonString = "";
    /**
     * Empty until BillingManager sets it after parsing; setDataSignature is protected, so only
     * this package or subclasses can fill it.
     */
    private String dataSignature = "";

    public PurchaseData(String jsonString) throws JSONException {
        super(jsonString);
        rawJsonString = jsonString;
    }

    public boolean getAutoRenewing() {
        return getValue("autoRenewing", false);
    }

    public String getOrderId() {
        return getValue("orderId", null);
    }

    public String getPackageName() {
        return getValue("packageName", null);
    }

    public String getProductId() {
        return getValue("productId", null);
    }

    public Long getPurchaseTime() {
        return getValue("purchaseTime", null);
    }

    public PurchaseState getPurchaseState() {
        // A missing key yields the default -1, which valueOf maps to UNKNOWN; a stored 0 gives
        // PURCHASED, 1 gives CANCELED and 2 gives REFUNDED.
        int purchaseState = getValue("purchaseState", -1);
        return PurchaseState.valueOf(purchaseState);
    }

    public String getDeveloperPayload() {
        return getValue("developerPayload", null);
    }

    public String getPurchaseToken() {
        return getValue("purchaseToken", null);
    }

    protected void setDataSignature(String dataSignature) {
        this.dataSignature = dataSignature;
    }

    public String getDataSignature() {
        return dataSignature;
    }

    public String getDataString() {
        return rawJsonString;
    }

    public enum PurchaseState {
        UNKNOWN,
        PURCHASED,
        CANCELED,
        REFUNDED;

        public static PurchaseState valueOf(int state) {
            switch (state) {
                case 0:
                    return PURCHASED;
                case 1:
                    return CANCELED;
                case 2:
                    return REFUNDED;
                default:
                    return UNKNOWN;
            }
        }
    }
}
