/*
 * Names the pages FoundationActivity.startShow opens, such as REGISTER from LoginFrag or
 * PAY_JAPAN_BIRTHDAY from PayHelper.
 */
package com.velvibex.overseas.micasdk.ui;

/**
 * The SDK pages FoundationActivity can show.
 */
public enum FragPageEnum {
    ANNOUNCE,
    AUTO_LOGIN,
    LOGIN_PRE,
    LOGIN_GUEST,
    LOGIN_PELNERA,
    REGISTER,
    FORGET_PSW,
    USER_CENTER,
    CHANGE_PSW,
    GUEST_BIND_A_NEW_ACCOUNT,
    GUEST_BIND_A_EXIST_ACCOUNT,
    THIRD_BIND,
    PAY_JAPAN_BIRTHDAY,
    APP_REVIEW
}
