package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.bean.User;

/**
 * Results of RegisterP.
 */
public interface IRegisterView extends IBaseView {
    void onIsGuestExist(User guestUser);

    void onIsGuestNotExist();

    void onRegisterEmailRecentSuccess();

    void onRegisterEmailRecentFail();

    void onRegisterSuccess();

    /**
     * The register request or the guest check before it failed.
     */
    default void onRegisterFail() {
    }
}
