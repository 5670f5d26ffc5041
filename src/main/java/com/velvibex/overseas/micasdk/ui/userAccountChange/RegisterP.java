/*
 * Drives email registration. isGuestExist asks the server whether this device has a guest and
 * calls a different view method depending on whether the response carries a User. registerRequest
 * creates the account, and registerRequestResendEmail asks for the verification mail again. A
 * failed guest check is reported through onRegisterFail, just as a failed register is. That method
 * is empty by default in IRegisterView, so a view that does not override it ignores both kinds of
 * failure.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.google.gson.JsonElement;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;

/**
 * Registers an email account: checks for a guest on this device first, sends the register
 * request and resends the verification mail.
 */
public class RegisterP extends BasePresenter<IRegisterView> {

    /**
     * Asks whether this device has a guest. The account and password stay on the page.
     */
    public void isGuestExist(String account, String password) {
        // Only the fragment goes with this request; the account and password are not sent. Unlike
        // the other methods here, this one shows no loading dialog.
        ApiClientOther.getInstance().guestCheck(getFragment())
                .subscribe(new ObserverImpl<Response<User>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<User> userResponse) {
                        // A successful response with null data means the device has no guest. When
                        // data is present, that User is handed to the view unchanged.
                        if (userResponse.getData() != null) {
                            getView().onIsGuestExist(userResponse.getData());
                        } else {
                            getView().onIsGuestNotExist();
                        }
                    }

                    @Override
                    protected void onResFail(Response<User> userResponse) {
                        // A server failure of the guest check is reported as a register failure,
                        // so the page handles it the same way.
                        getView().onRegisterFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onRegisterFail();
                    }
                });
    }

    /**
     * @param isShowLoading false when the page shows a loading dialog of its own
     */
    public void registerRequest(String account, String password, boolean isShowLoading) {
        // Pass true to have this presenter show the activity's loading dialog;
        // RegisterThenIfNeedBindGuestFrag, for example, passes true.
        if (isShowLoading) {
            getActivity().getLoadingDialog().show();
        }
        ApiClientOther.getInstance().register(getFragment(), account, password)
                .subscribe(new ObserverImpl<Response<JsonElement>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<JsonElement> response) {
                        getView().onRegisterSuccess();
                    }

                    @Override
                    protected void onResFail(Response<JsonElement> response) {
                        getView().onRegisterFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onRegisterFail();
                    }
                });
    }

    /**
     * Only the email is sent. The result goes to its own pair of callbacks, separate from those of
     * the register request.
     */
    public void registerRequestResendEmail(String email) {
        getActivity().getLoadingDialog().show();
        ApiClientOther.getInstance().registerResendEmail(getFragment(), email)
                .subscribe(new ObserverImpl<Response<JsonElement>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<JsonElement> response) {
                        getView().onRegisterEmailRecentSuccess();
                    }

                    @Override
                    protected void onResFail(Response<JsonElement> response) {
                        // Server refusal and request error both map to the same resend-failed
                        // callback.
                        getView().onRegisterEmailRecentFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onRegisterEmailRecentFail();
                    }
                });
    }

    /**
     * Nothing runs on load; each request starts only when called.
     */
    @Override
    public void load() {

    }
}
