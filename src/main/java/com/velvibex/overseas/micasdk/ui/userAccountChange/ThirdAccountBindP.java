/*
 * Starts the bind of the logged-in third-party account to an email and password. It reads the
 * stored user's token, shows the loading dialog and sends the token, email and password through
 * ApiClientOther. A server success calls onThirdAccountBindSuccess, while a server failure and a
 * request error both call onThirdAccountBindFail. load is empty, so nothing is sent until the page
 * calls thirdBindRequest.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.google.gson.JsonElement;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

/**
 * Asks the server to bind the logged-in third-party account to an email and password; it mails
 * the bind link.
 */
public class ThirdAccountBindP extends BasePresenter<IThirdAccountBindView> {

    public void thirdBindRequest(String account, String password) {
        // The token is read from UserHelper at call time, so the bind applies to the account saved
        // as logged in at that moment.
        String token = UserHelper.getInstance().getToken(getActivity());
        getActivity().getLoadingDialog().show();
        ApiClientOther.getInstance().thirdBind(getFragment(), token, account, password)
                .subscribe(new ObserverImpl<Response<JsonElement>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<JsonElement> response) {
                        getView().onThirdAccountBindSuccess();
                    }

                    @Override
                    protected void onResFail(Response<JsonElement> response) {
                        getView().onThirdAccountBindFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onThirdAccountBindFail();
                    }
                });
    }

    @Override
    public void load() {

    }
}
