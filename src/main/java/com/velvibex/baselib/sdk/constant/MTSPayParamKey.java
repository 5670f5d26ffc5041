package com.velvibex.baselib.sdk.constant;

/**
 * Keys of the parameters the game passes to pay.
 */
public enum MTSPayParamKey {
    PRODUCT_ID,
    AMOUNT,
    GAME_ORDER_ID,
    SERVER_ID,
    ROLE_ID,
    EXTRA
}
