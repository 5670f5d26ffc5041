/*
 * Starts the two guest-bind requests, each of which ends with the server mailing a bind link. The
 * new-account bind takes the guest token from its caller. The existing-account bind reads the
 * token of the user stored by UserHelper. Both show the loading dialog and subscribe with
 * ObserverImpl. Each maps a server success onto its own success callback, and a server failure or
 * request error onto its single fail callback. load is empty, so nothing is sent until a page
 * calls one of the methods.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.google.gson.JsonElement;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

/**
 * Asks the server to bind a guest to an email; it mails the bind link. VerifyEmailP applies the
 * bind once the link was opened.
 */
public class GuestBindP extends BasePresenter<IGuestBindView> {

    /**
     * Binds the guest whose token is given to a new email account with this password.
     */
    public void guestBindaNewAccountRequest(String token, String account, String password) {
        // The token comes from the caller rather than from storage, so the guest that gets bound
        // can differ from the stored login. RegisterThenIfNeedBindGuestFrag, for example, passes
        // the token of the guest User it was given.
        getActivity().getLoadingDialog().show();
        ApiClientOther.getInstance().guestBindNew(getFragment(), token, account, password)
                .subscribe(new ObserverImpl<Response<JsonElement>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<JsonElement> response) {
                        getView().onGuestBindANewSuccess();
                    }

                    @Override
                    protected void onResFail(Response<JsonElement> response) {
                        // Server refusal and request error both end here, so the page cannot tell
                        // them apart.
                        getView().onGuestBindANewFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onGuestBindANewFail();
                    }
                });
    }

    /**
     * Binds the logged-in guest to an existing email account.
     */
    public void guestBindaExistAccountRequest(String account) {
        // Unlike the new-account bind, this one binds whichever user is stored as logged in at
        // call time.
        String token = UserHelper.getInstance().getToken(getActivity());
        getActivity().getLoadingDialog().show();
        ApiClientOther.getInstance().guestBindExist(getFragment(), token, account)
                .subscribe(new ObserverImpl<Response<JsonElement>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<JsonElement> response) {
                        getView().onGuestBindExistSuccess();
                    }

                    @Override
                    protected void onResFail(Response<JsonElement> response) {
                        // As with the new-account bind, both kinds of failure reach the page
                        // through this single callback.
                        getView().onGuestBindExistFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onGuestBindExistFail();
                    }
                });
    }

    @Override
    public void load() {

    }
}
