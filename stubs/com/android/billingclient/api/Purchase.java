// Stand-in for Play Billing Library 4: there is no Play billing service here.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
    private final String originalJson, signature;
    private final JSONObject json;
    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        json = new JSONObject(originalJson);
    }
    public String getOriginalJson() {
        return originalJson;
    }
    public String getSignature() {
        return signature;
    }
    public String getOrderId() {
        return json.optString("orderId");
    }
    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }
    public List<String> getSkus() {
        return Collections.singletonList(json.optString("productId"));
    }
    public int getPurchaseState() {
        // Gives the raw field, 0 when absent; the library maps raw 4 to PENDING and any other
        // value to PURCHASED.
        return json.optInt("purchaseState");
    }
    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }
}
