// Stand-in for Play Billing (com.android.billingclient.api.Purchase): a subscription the stand-in store holds. Only
// BillingClient.addPurchase (a test's own call) makes one; it is purchased, and acknowledged once
// BillingClient.acknowledgePurchase has been called with its token.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {}
    }

    private final String sku;
    private final String orderId;
    private final String purchaseToken = UUID.randomUUID().toString();
    private final long purchaseTime = System.currentTimeMillis();
    boolean acknowledged;

    Purchase(String sku, int number) {
        this.sku = sku;
        this.orderId = "GPA.0000-" + number;
    }

    /**
     * Always PURCHASED here, while Play Billing can also report PENDING or UNSPECIFIED_STATE.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(List.of(sku));
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    /** The purchase as the store describes it (JSON). */
    public String getOriginalJson() {
        try {
            return new JSONObject().put("orderId", orderId).put("productId", sku).put("purchaseTime", purchaseTime)
                .put("purchaseToken", purchaseToken).put("acknowledged", acknowledged).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
