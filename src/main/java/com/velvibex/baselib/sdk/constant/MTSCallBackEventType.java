package com.velvibex.baselib.sdk.constant;

/**
 * Events the SDK reports through MTSCallback.
 */
public enum MTSCallBackEventType {
    INIT_SUCCESS,
    INIT_FAIL,
    LOGIN_SUCCESS,
    REGISTER_SUCCESS,
    ACCOUNT_SWITCH_SUCCESS,
    ACCOUNT_INFO_REFRESH,
    GUEST_BIND_PHONE_SUCCESS,
    LOGOUT_SUCCESS,
    /**
     * The user closed an SDK page (e.g. the login choice) without finishing it.
     */
    SDK_PAGE_CLOSE_BY_USER,
    PERMISSION_ALL_SUCCESS,
    PERMISSION_PART_FAIL,
    EXIT_SELF_SHOW_DIALOG,
    EXIT_CHANNEL_HAD_DIALOG_OK,
    GET_GAME_RES_URLS_SUCCESS,
    GET_GAME_RES_URLS_FAIL,
    GET_COLLECT_RES_SUCCESS,
    GET_COLLECT_RES_FAIL,
    /**
     * The purchase was verified at the pay server; carries the platform order id.
     */
    PAY_SUCCESS,
    /**
     * The pay did not go through; carries the platform order id once an order exists.
     */
    PAY_FAIL
}
