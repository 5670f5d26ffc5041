package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's ProductDetails: a product of the store.
 */
public class ProductDetails {
    final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }
}
