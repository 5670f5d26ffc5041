package com.velvibex.overseas.micasdk.config.enums;

/**
 * Keys of third-party values in the init param EXTEND JSON.
 */
public enum ThirdPartParamsKey {
    GOOGLE_CLIENT_ID("google_client_id");

    private final String key;

    ThirdPartParamsKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
