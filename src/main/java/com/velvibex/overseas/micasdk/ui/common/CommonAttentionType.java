package com.velvibex.overseas.micasdk.ui.common;

/**
 * What a CommonAttentionFrag explains before the user confirms.
 */
public enum CommonAttentionType {
    /**
     * Guest accounts, then a login as this device's guest.
     */
    GUEST_LOGIN_TYPE
}
