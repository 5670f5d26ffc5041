/*
 * Turns each of the three login kinds into an Observable from ApiClientAccount and runs it through
 * one private login method. That method shows the activity's loading dialog, subscribes, and
 * routes the result to the attached ILoginView.
 */
package com.velvibex.overseas.micasdk.ui.login;

import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

import io.reactivex.Observable;

/**
 * Logs in at the account server with an email account, as this device's guest, or with the saved
 * token. The user is saved before the page attached (ILoginView) hears of it.
 */
public class LoginP extends BasePresenter<ILoginView> {

    public void emailLogin(String email, String pw) {
        login(ApiClientAccount.getInstance().emailLogin(getFragment(), email, pw));
    }

    public void guestLogin() {
        login(ApiClientAccount.getInstance().guestLogin(getFragment()));
    }

    public void tokenLogin(String token) {
        login(ApiClientAccount.getInstance().tokenLogin(getFragment(), token));
    }

    /**
     * Server refusals (onResFail) and request errors (onReqError) both end in onLoginFailed, so
     * views do not tell them apart.
     */
    private void login(Observable<Response<User>> request) {
        getActivity().getLoadingDialog().show();
        request.subscribe(new ObserverImpl<Response<User>>(getActivity()) {
            @Override
            protected void onResSuccess(Response<User> userResponse) {
                User user = userResponse.getData();
                // Saving comes first so code reached from onLoginSuccess, such as
                // UserHelper.getUser, already sees the new user.
                UserHelper.getInstance().saveUser(LoginP.this.getActivity(), user);
                getView().onLoginSuccess(user);
            }

            @Override
            protected void onResFail(Response<User> userResponse) {
                getView().onLoginFailed();
            }

            @Override
            protected void onReqError(Throwable e) {
                getView().onLoginFailed();
            }
        });
    }

    @Override
    public void load() {

    }
}
