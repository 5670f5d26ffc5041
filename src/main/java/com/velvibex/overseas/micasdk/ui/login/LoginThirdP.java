/*
 * Presenter that turns third-party credentials into a server session. Each of the three login
 * methods checks the network, sends its request through ApiClientAccount and handles the reply in
 * an ObserverImpl. On success the user is saved with UserHelper and the view gets
 * onThirdLoginSuccess. A failure with code 10011 opens the dialog built in showFrozenDialog, and
 * any other failure or request error goes to onThirdLoginFailed. That dialog's right button sends
 * the response's cancel token to deleteCancel and, on success, follows the same save-then-notify
 * path.
 */
package com.velvibex.overseas.micasdk.ui.login;

import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.view.notify.TwoBtnWithTitleNoticeDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

/**
 * 主要处理 Facebook、Google 和 Twitter 的登录：
 * 拿着第三方平台得到的用户信息去服务器登录
 */
public class LoginThirdP extends BasePresenter<ILoginThirdView> {


    /**
     * Takes idToken before googleUserId; LoginPreFrag passes (idToken, openId) in that order. When
     * offline, the method only shows a message and returns without any view callback.
     */
    public void googleLogin(String idToken, String googleUserId) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        ApiClientAccount.getInstance().thirdGoogleLogin(getFragment(), idToken, googleUserId)
                .subscribe(new ObserverImpl<Response<User>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<User> userResponse) {
                        // 得到服务器返回的用户数据之后，立即保存起来
                        User user = userResponse.getData();
                        // The user is saved before the view is notified. When LoginPreFrag reports
                        // LOGIN_SUCCESS and finishes the activity, the stored user is already in
                        // place.
                        UserHelper.getInstance().saveUser(LoginThirdP.this.getActivity(), user);

                        getView().onThirdLoginSuccess(user);
                    }

                    @Override
                    protected void onResFail(Response<User> userResponse) {
                        // On this code the failed response's data is read later for the delete
                        // time and the cancel token, so this path needs getData() to be a
                        // populated User.
                        if (userResponse.getCode() == 10011) {
                            // 10011 异常账号，显示Dialog
                            showFrozenDialog(userResponse);
                        } else {
                            // 登录失败，默认由UI层处理，使得“登录成功”和“登录失败”回调在同一个类中
                            getView().onThirdLoginFailed();
                        }
                    }

                    // Transport-level errors are routed to the same view callback as server-side
                    // refusals, so the view cannot tell the two apart.
                    @Override
                    protected void onReqError(Throwable e) {
                        // 登录失败，默认由UI层处理，使得“登录成功”和“登录失败”回调在同一个类中
                        getView().onThirdLoginFailed();
                    }
                });
    }


    /**
     * Takes facebookUserId then accessToken, matching LoginPreFrag's call with (userId, token).
     * The reply handling is the same as googleLogin.
     */
    public void facebookLogin(String facebookUserId, String accessToken) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        ApiClientAccount.getInstance().thirdFacebookLogin(getFragment(), facebookUserId, accessToken)
                .subscribe(new ObserverImpl<Response<User>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<User> userResponse) {
                        User user = userResponse.getData();
                        UserHelper.getInstance().saveUser(LoginThirdP.this.getActivity(), user);

                        getView().onThirdLoginSuccess(user);
                    }

                    @Override
                    protected void onResFail(Response<User> userResponse) {
                        if (userResponse.getCode() == 10011) {
                            showFrozenDialog(userResponse);
                        } else {
                            getView().onThirdLoginFailed();
                        }
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onThirdLoginFailed();
                    }
                });
    }


    /**
     * Same flow as the other two logins, but sends the OAuth token, the token secret and the
     * Twitter id to thirdTwitterLogin.
     */
    public void twitterLogin(String oAuthToken, String oAuthTokenSecret, String twitterId) {
        if (!NetU.isNetOK(getActivity())) {
            getActivity().getMsgDialog().show(getActivity().getString(R.string.mts_need_check_net_setting));
            return;
        }

        ApiClientAccount.getInstance().thirdTwitterLogin(getFragment(), oAuthToken, oAuthTokenSecret, twitterId)
                .subscribe(new ObserverImpl<Response<User>>(getActivity()) {
                    @Override
                    protected void onResSuccess(Response<User> userResponse) {
                        User user = userResponse.getData();
                        UserHelper.getInstance().saveUser(LoginThirdP.this.getActivity(), user);

                        getView().onThirdLoginSuccess(user);
                    }

                    @Override
                    protected void onResFail(Response<User> userResponse) {
                        if (userResponse.getCode() == 10011) {
                            // 10011 异常账号，显示Dialog
                            showFrozenDialog(userResponse);
                        } else {
                            getView().onThirdLoginFailed();
                        }
                    }

                    @Override
                    protected void onReqError(Throwable e) {
                        getView().onThirdLoginFailed();
                    }
                });
    }


    /**
     * Builds a two-button notice for the 10011 case. The left button only closes the dialog, and
     * the right button asks the server to cancel the account's pending deletion.
     */
    private void showFrozenDialog(Response<User> frozenUserResponse) {
        TwoBtnWithTitleNoticeDialog accountFreezeNoticeDialog = new TwoBtnWithTitleNoticeDialog(
                getActivity(), R.style.CommonTransHalfDialog);

        // The display time is wrapped in a font tag before being formatted into the notice string,
        // so that resource must contain a format placeholder for it.
        accountFreezeNoticeDialog.setContent(String.format(getActivity().getString(R.string.mts_account_freeze_notice),
                "<font color='#DE3326'>" + frozenUserResponse.getData().getDeleteTimeClientShow() + "</font>"));

        accountFreezeNoticeDialog.setBtnText(
                getActivity().getString(R.string.mts_user_exit_login),
                getActivity().getString(R.string.mts_user_unfreeze));

        // The anonymous listener reads accountFreezeNoticeDialog, which only works because the
        // local is never reassigned after it is created.
        accountFreezeNoticeDialog.show(new TwoBtnWithTitleNoticeDialog.OnDialogClick() {
            @Override
            public void onLeftBtnClick() {
                // Leaving through this button calls no view method. The user stays logged out and
                // the login page remains open.
                if (accountFreezeNoticeDialog != null && accountFreezeNoticeDialog.isShowing()) {
                    accountFreezeNoticeDialog.dismiss();
                }
            }

            @Override
            public void onRightBtnClick() {
                // The cancel token from the original failed login is what authorizes the unfreeze.
                // A successful reply is treated exactly like a fresh login: save, then
                // onThirdLoginSuccess.
                ApiClientAccount.getInstance().deleteCancel(getFragment(), frozenUserResponse.getData().getCancelToken())
                        .subscribe(new ObserverImpl<Response<User>>(getActivity()) {
                            @Override
                            protected void onResSuccess(Response<User> userResponse) {
                                User user = userResponse.getData();
                                UserHelper.getInstance().saveUser(LoginThirdP.this.getActivity(), user);

                                getView().onThirdLoginSuccess(user);
                            }

                            @Override
                            protected void onResFail(Response<User> userResponse) {
                                // 如果解除冻结失败，则不做任何操作，此时本来就处于未登录状态
                            }

                            // Request errors on the unfreeze are ignored, just like server-side
                            // failures, so the user gets no message in either case.
                            @Override
                            protected void onReqError(Throwable e) {

                            }
                        });
            }
        });
    }


    // =================== other ===================

    @Override
    public void load() {

    }
}
