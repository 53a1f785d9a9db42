// Stand-in for Play Billing (com.android.billingclient.api.SkuDetails): one product of the stand-in store's list
// (products.json beside BillingClient).
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject product;

    SkuDetails(JSONObject product) {
        this.product = product;
    }

    public String getSku() {
        return product.optString("productId");
    }

    public String getTitle() {
        return product.optString("title");
    }

    public String getPrice() {
        return product.optString("price");
    }

    public String getOriginalPrice() {
        return product.optString("original_price");
    }
}
