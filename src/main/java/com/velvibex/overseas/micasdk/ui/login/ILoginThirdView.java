package com.velvibex.overseas.micasdk.ui.login;

import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.bean.User;

/**
 * Hears LoginThirdP: the user of a third-party login (already saved), or that it failed.
 */
public interface ILoginThirdView extends IBaseView {
    void onThirdLoginSuccess(User user);

    void onThirdLoginFailed();
}
