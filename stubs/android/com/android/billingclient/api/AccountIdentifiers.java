/*
 * Holds only the profile id that the billing flow gave the purchase.
 */
package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's AccountIdentifiers.
 */
public class AccountIdentifiers {
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
