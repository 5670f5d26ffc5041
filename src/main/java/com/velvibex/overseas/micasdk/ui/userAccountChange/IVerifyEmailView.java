package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.bean.User;

/**
 * Results of VerifyEmailP: the verified email was bound to the user, or not.
 */
public interface IVerifyEmailView extends IBaseView {
    void onBindVerifyEmailSuccess(User user);

    void onBindVerifyEmailFail();
}
