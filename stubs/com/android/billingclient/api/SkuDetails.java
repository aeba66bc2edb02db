// Stand-in for Play Billing Library 4: there is no Play billing service here.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;
    public SkuDetails(String originalJson) throws JSONException {
        json = new JSONObject(originalJson);
    }
    public String getSku() {
        return json.optString("productId");
    }
}
