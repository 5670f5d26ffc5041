package com.velvibex.baselib.sdk.constant;

/**
 * Keys of the parameters the game passes to init.
 */
public enum MTSInitParamKey {
    GAME_NAME,
    GAME_CHANNEL_ID,
    LANGUAGE_TYPE,
    SDK_ACCOUNT_BASE_URL,
    SDK_OTHER_BASE_URL,
    SDK_PAY_BASE_URL,
    SDK_CONFIG_BASE_URL,
    SDK_COLLECT_RES_CONST_BASE_URL,
    SDK_CS_BASE_URL,
    SDK_CS_OSS_URL,
    SDK_STATIC_BASE_URL,
    /**
     * JSON object with channel parameters, e.g. the Google client id.
     */
    EXTEND
}
