package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing's BillingClient (the library is not served): only the members
 * PayHelper calls. It answers unpaid: every purchase ends with BILLING_UNAVAILABLE. Only a test
 * may switch it to paid (isPaidForTest); then a purchase is made and owned until it is consumed,
 * like the store would. Listeners are called on the main thread, as Play calls them.
 */
public class BillingClient {
    /**
     * False: purchases end unpaid. Set only by test code.
     */
    public static boolean isPaidForTest = false;

    /**
     * Purchases owned on this device and not consumed yet, shared by every client like the store.
     */
    private static final List<Purchase> OWNED = new ArrayList<>();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean isReady;

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        isReady = true;
        MAIN.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return isReady;
    }

    public void endConnection() {
        isReady = false;
    }

    /**
     * Every product asked for exists in this store.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            list.add(new ProductDetails(product.productId));
        }
        MAIN.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.productId;
        int code = BillingResponseCode.OK;
        List<Purchase> purchases = null;
        if (!isPaidForTest) {
            code = BillingResponseCode.BILLING_UNAVAILABLE;
        } else if (findOwned(productId) != null) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else {
            Purchase purchase = new Purchase(productId, UUID.randomUUID().toString(), params.obfuscatedProfileId);
            OWNED.add(purchase);
            purchases = new ArrayList<>();
            purchases.add(purchase);
        }
        BillingResult result = new BillingResult(code);
        List<Purchase> updated = purchases;
        MAIN.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, updated));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> list = new ArrayList<>(OWNED);
        MAIN.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase owned = null;
        for (Purchase purchase : OWNED) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                owned = purchase;
            }
        }
        int code = OWNED.remove(owned) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        MAIN.post(() -> listener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    private static Purchase findOwned(String productId) {
        for (Purchase purchase : OWNED) {
            if (purchase.productId.equals(productId)) {
                return purchase;
            }
        }
        return null;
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
}
