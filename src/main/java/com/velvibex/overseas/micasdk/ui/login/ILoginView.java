package com.velvibex.overseas.micasdk.ui.login;

import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.bean.User;

/**
 * Hears LoginP: the logged-in user (already saved), or that the login failed (the reason was
 * shown).
 */
public interface ILoginView extends IBaseView {
    void onLoginSuccess(User user);

    void onLoginFailed();
}
