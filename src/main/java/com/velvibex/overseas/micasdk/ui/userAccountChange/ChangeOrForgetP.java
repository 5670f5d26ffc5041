/*
 * Sends the forgot-password and change-password requests through ApiClientOther, tied to the
 * presenter's fragment. Each method shows the activity's loading dialog and subscribes with an
 * ObserverImpl bound to the activity. A server success passes the response message to the view. A
 * server-side failure and a request error both go to the same fail callback, so the view cannot
 * tell them apart. load does nothing, so requests run only when the page calls these methods.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.google.gson.JsonElement;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

/**
 * Sets a new password: the server mails a link that applies it. Forgetting needs only the email;
 * changing goes with the token of the logged-in user.
 */
public class ChangeOrForgetP extends BasePresenter<IChangeOrForgetPswView> {

    /**
     * Only the account and the new password are sent; no token is sent, which lets a user who is
     * not logged in reset a password.
     */
    public void forgetPswRequest(String account, String password) {
        getActivity().getLoadingDialog().show();
        ApiClientOther.getInstance().forgotPassword(getFragment(), account, password)
                .subscribe(new ObserverImpl<Response<JsonElement>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<JsonElement> response) {
                        // The server's message is passed on unchanged for the page to show.
                        getView().onForgetSuccess(response.getMsg());
                    }

                    @Override
                    protected void onResFail(Response<JsonElement> response) {
                        // A server refusal and a transport error (see onReqError below) reach the
                        // page as the same call, with no message.
                        getView().onForgetFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onForgetFail();
                    }
                });
    }

    /**
     * The page checks first that a logged-in user with a token is stored.
     */
    public void changePswRequest(String email, String password) {
        // The token is read from storage when the call is made, not when the page opened, so it
        // belongs to whichever user is saved at that moment.
        String token = UserHelper.getInstance().getToken(getActivity());
        getActivity().getLoadingDialog().show();
        ApiClientOther.getInstance().changePassword(getFragment(), token, email, password)
                .subscribe(new ObserverImpl<Response<JsonElement>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<JsonElement> response) {
                        getView().onChangeSuccess(response.getMsg());
                    }

                    @Override
                    protected void onResFail(Response<JsonElement> response) {
                        getView().onChangeFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onChangeFail();
                    }
                });
    }

    /**
     * Nothing is loaded up front; this presenter acts only on explicit requests.
     */
    @Override
    public void load() {

    }
}
