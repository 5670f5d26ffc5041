package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.overseas.micasdk.base.IBaseView;

/**
 * Results of GuestBindP: the bind mail was sent, or not.
 */
public interface IGuestBindView extends IBaseView {
    void onGuestBindANewSuccess();

    void onGuestBindANewFail();

    void onGuestBindExistSuccess();

    void onGuestBindExistFail();
}
