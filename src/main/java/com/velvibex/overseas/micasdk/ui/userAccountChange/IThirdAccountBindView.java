package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.overseas.micasdk.base.IBaseView;

/**
 * Results of ThirdAccountBindP: the bind mail was sent, or not.
 */
public interface IThirdAccountBindView extends IBaseView {
    void onThirdAccountBindSuccess();

    void onThirdAccountBindFail();
}
