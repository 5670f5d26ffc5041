/*
 * Applies a bind once its mail link has been opened. It sends the email, openId and game user id
 * while the loading dialog shows. On success it saves the returned User through UserHelper and
 * then hands the same object to onBindVerifyEmailSuccess. A server failure and a request error
 * both call onBindVerifyEmailFail and leave the stored user as it was. load is empty, so the
 * request runs only when the page calls bindVerifiedEmail.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

/**
 * Applies a bind whose mail link was opened. The bound user is saved as the logged-in user.
 */
public class VerifyEmailP extends BasePresenter<IVerifyEmailView> {

    public void bindVerifiedEmail(String email, String openId, long gameUserId) {
        getActivity().getLoadingDialog().show();
        ApiClientOther.getInstance().bindVerifiedEmail(getFragment(), email, openId, gameUserId)
                .subscribe(new ObserverImpl<Response<User>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<User> userResponse) {
                        User user = userResponse.getData();
                        // The user is saved before the view is told, so anything the view starts
                        // on success already finds the new login in storage.
                        UserHelper.getInstance().saveUser(VerifyEmailP.this.getActivity(), user);

                        getView().onBindVerifyEmailSuccess(user);
                    }

                    @Override
                    protected void onResFail(Response<User> userResponse) {
                        getView().onBindVerifyEmailFail();
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onBindVerifyEmailFail();
                    }
                });
    }

    @Override
    public void load() {

    }
}
