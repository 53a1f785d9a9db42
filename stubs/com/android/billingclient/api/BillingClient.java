// Stand-in for Play Billing (com.android.billingclient.api.BillingClient): there is no Play Store here, so the client
// plays a store that lists the subscriptions in products.json beside it and takes no payment. Connecting answers OK;
// a purchase flow ends as cancelled by the user, with no purchase; the purchases held are none unless a test adds one
// (addPurchase). Every answer comes on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /**
     * Only OK and USER_CANCELED exist here, and they are the only codes this stub answers; Play
     * Billing defines more (for example ERROR and ITEM_ALREADY_OWNED).
     */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {}
    }

    public static final class SkuType {
        public static final String SUBS = "subs";

        private SkuType() {}
    }

    private static final List<Purchase> held = new ArrayList<>();
    private static Context heldFor;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** For a test's own call only: the store now holds a purchased, unacknowledged subscription to sku. */
    public static synchronized void addPurchase(Context context, String sku) {
        held(context);
        held.add(new Purchase(sku, held.size() + 1));
    }

    /** The purchases held for the running application: a new Application (a new Robolectric test) holds none. */
    private static synchronized List<Purchase> held(Context context) {
        Context app = context.getApplicationContext();
        if (app != heldFor) {
            heldFor = app;
            held.clear();
        }
        return new ArrayList<>(held);
    }

    private static JSONArray products() {
        try (InputStream in = BillingClient.class.getResourceAsStream("products.json")) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("billing stand-in: products.json unreadable", e);
        }
    }

    private void answer(Runnable callback) {
        main.post(callback);
    }

    /**
     * onBillingServiceDisconnected is never called here, since no service connection exists to
     * drop.
     */
    public void startConnection(BillingClientStateListener listener) {
        answer(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /** No service connection is held open. */
    public void endConnection() {}

    /** The requested ids of the given type found in products.json, in the order asked. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        JSONArray products = products();
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.optJSONObject(i);
                if (sku.equals(product.optString("productId")) && params.type.equals(product.optString("type"))) {
                    found.add(new SkuDetails(product));
                }
            }
        }
        answer(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /** No payment can be made: the flow starts and the user's cancellation reaches the purchases-updated listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        answer(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = SkuType.SUBS.equals(skuType) ? held(context) : new ArrayList<>();
        answer(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : held(context)) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) purchase.acknowledged = true;
        }
        answer(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /** Held purchases are never pending here. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with no checks: Play Billing's build throws IllegalArgumentException when no
         * listener was set or enablePendingPurchases was not called, while this one accepts a null
         * listener.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
