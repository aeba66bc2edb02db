// Stand-in for Play Billing Library 4: there is no Play billing service here. The store takes no
// payment: an account owns only what a test's own call to own() gives it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }
    public static Builder newBuilder(Context context) {
        return new Builder();
    }
    public static class Builder {
        private PurchasesUpdatedListener listener;
        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }
        public Builder enablePendingPurchases() {
            return this;
        }
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
    /** Gives the account a purchase of that type. Tests only: nothing in the app calls it. */
    public static void own(String skuType, Purchase purchase) {
        owned(skuType).add(purchase);
    }
    private static List<Purchase> owned(String skuType) {
        return owned.computeIfAbsent(skuType, type -> new ArrayList<>());
    }
    /**
     * Reports success at once, unlike the library, which connects to the Play service and reports
     * later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }
    public void endConnection() {
        ready = false;
    }
    public boolean isReady() {
        return ready;
    }
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        if (!ready) {
            detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected"), null);
            return;
        }
        // Every SKU asked for gets details carrying only its ID and type; the library leaves out
        // SKUs the store does not know.
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.skus) {
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.type).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen: the listener hears USER_CANCELED, or ITEM_ALREADY_OWNED when an
        // owned purchase has the SKU; the library's method also returns a BillingResult.
        int code = BillingResponseCode.USER_CANCELED;
        for (List<Purchase> purchases : owned.values()) {
            for (Purchase purchase : purchases) {
                if (purchase.getSkus().contains(params.skuDetails.getSku())) code = BillingResponseCode.ITEM_ALREADY_OWNED;
            }
        }
        listener.onPurchasesUpdated(new BillingResult(code, ""), null);
    }
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned(skuType)));
    }
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        for (List<Purchase> purchases : owned.values()) {
            if (purchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken))) {
                consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken);
                return;
            }
        }
        consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken);
    }
}
