package com.velvibex.overseas.micasdk.config.enums;

/**
 * Keys of a pending pay handed to the SDK pages ("pay_params").
 */
public enum PayParamsKey {
    PRODUCT_ID,
    AMOUNT,
    GAME_ORDER_ID,
    SERVER_ID,
    ROLE_ID,
    EXTRA
}
