package com.velvibex.baselib.sdk.constant;

/**
 * Keys of the data map that comes with an MTSCallBackEventType.
 */
public enum MTSCallbackField {
    OPEN_ID,
    ACCESS_TOKEN,
    IS_ACTIVATION,
    IS_GUEST,
    IS_THIRD,
    IS_THIRD_BINDING,
    THIRD_PLATFORM,
    UNFREEZE_TIME,
    ACCOUNT,
    UUID,
    MAC,
    PLAT_ORDER_ID,
    PERMISSION_IS_NECESSARY,
    PERMISSION_SUCCESS_ARR,
    PERMISSION_FAILED_ARR,
    GAME_RES_URLS,
    COLLECT_RES
}
