/*
 * Shows which account is being resumed, then in loadData sends the stored token through
 * LoginP.tokenLogin. LoginP saves the returned user and then calls back here. onLoginSuccess
 * reports LOGIN_SUCCESS to the game and closes the activity, while onLoginFailed switches to the
 * login choice page.
 */
package com.velvibex.overseas.micasdk.ui.auto;

import android.widget.TextView;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.ui.login.ILoginView;
import com.velvibex.overseas.micasdk.ui.login.LoginP;
import com.velvibex.overseas.micasdk.ui.login.LoginPreFrag;

/**
 * Logs in again with the saved token. If the server refuses it, the login choice is shown.
 */
public class AutoLoginFrag extends BaseBindPFragment implements ILoginView {
    private TextView tv_mts_auto_login_account;

    private LoginP loginP;

    /**
     * Returns the fragment registered under this class's canonical name when its view exists, else
     * a fresh instance.
     */
    public static AutoLoginFrag newInstance(BaseActivity activity) {
        AutoLoginFrag frag = (AutoLoginFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(AutoLoginFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            frag = new AutoLoginFrag();
        }
        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_auto_login_frag;
    }

    @Override
    public BasePresenter initPresenter() {
        loginP = new LoginP();
        return loginP;
    }

    @Override
    protected void initViews() {
        tv_mts_auto_login_account = rootView.findViewById(R.id.tv_mts_auto_login_account);

        User user = UserHelper.getInstance().getUser(activity);
        // A missing user and a user with an empty account name both show the guest label, so a
        // guest account reads as the mts_guest string.
        String account = user == null ? "" : user.getAccountNameMaybeEmpty();
        tv_mts_auto_login_account.setText(getString(R.string.mts_auto_login_as,
                StringU.isNullOrEmpty(account) ? getString(R.string.mts_guest) : account));
    }

    @Override
    protected void setViewsEvent() {

    }

    @Override
    protected void loadData() {
        // The token comes from UserHelper as stored and is sent without any check here; the server
        // decides whether it is still good.
        loginP.tokenLogin(UserHelper.getInstance().getToken(activity));
    }

    @Override
    public void onLoginSuccess(User user) {
        InterfaceImpl.getInstance().getSdkCallback()
                .onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
        activity.finishActNormal();
    }

    @Override
    public void onLoginFailed() {
        // No retry here: a refused token sends the user to LoginPreFrag through
        // clearOtherFragThenShow.
        LoginPreFrag.clearOtherFragThenShow(activity);
    }
}
