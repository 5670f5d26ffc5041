package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.overseas.micasdk.base.IBaseView;

/**
 * Results of ChangeOrForgetP. The message is the server's notice about the mail it sent.
 */
public interface IChangeOrForgetPswView extends IBaseView {
    void onForgetSuccess(String message);

    void onForgetFail();

    void onChangeSuccess(String message);

    void onChangeFail();
}
