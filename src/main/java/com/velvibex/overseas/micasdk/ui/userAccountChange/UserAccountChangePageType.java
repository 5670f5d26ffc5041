package com.velvibex.overseas.micasdk.ui.userAccountChange;

/**
 * What UserAccountChangeFrag and VerifyEmailFrag are doing.
 */
public enum UserAccountChangePageType {
    U_A_C_PAGE_TYPE_REGISTER,
    U_A_C_PAGE_TYPE_FORGET_PSW,
    U_A_C_PAGE_TYPE_CHANGE_PSW,
    U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW,
    U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST,
    U_A_C_PAGE_TYPE_THIRD_BIND,
    /**
     * Registering on a device that has a guest, and binding that guest to the new email.
     */
    U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW_WHEN_REGISTER
}
