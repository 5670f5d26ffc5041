package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's Purchase: a paid product, its token and the profile id the
 * billing flow was given.
 */
public class Purchase {
    final String productId;
    private final String purchaseToken;
    private final AccountIdentifiers accountIdentifiers;

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    Purchase(String productId, String purchaseToken, String obfuscatedProfileId) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedProfileId);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }
}
