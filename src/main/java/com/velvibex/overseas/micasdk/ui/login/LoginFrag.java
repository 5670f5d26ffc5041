/*
 * Collects email and password, checks them locally in isUserInputOK, and only then hands them to
 * LoginP.emailLogin. LoginP shows the loading dialog, saves the user on success and calls
 * onLoginSuccess, which reports LOGIN_SUCCESS to the game and finishes the activity; a failure
 * leaves the page as it is. The register and forgot-password links open their own pages through
 * FoundationActivity.startShow instead of swapping fragments here.
 */
package com.velvibex.overseas.micasdk.ui.login;

import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.utils.SoftKeyboardU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.tool.InputFilterSpace;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;

/**
 * Email + password login, with the ways to register and to reset a forgotten password.
 */
public class LoginFrag extends BaseBindPFragment implements ILoginView {
    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_warning;
    private EditText edt_mts_account;
    private EditText edt_mts_pw;
    private Button btn_mts_login;
    private TextView tv_mts_to_register;
    private TextView tv_mts_to_forget_psw;

    private LoginP loginP;

    /**
     * Reuses the fragment found under this class's canonical name if it has a built view;
     * otherwise makes a new one.
     */
    public static LoginFrag newInstance(BaseActivity activity) {
        LoginFrag frag = (LoginFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(LoginFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            frag = new LoginFrag();
        }
        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_login_frag;
    }

    @Override
    public BasePresenter initPresenter() {
        loginP = new LoginP();
        return loginP;
    }

    @Override
    protected void initViews() {
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_warning = rootView.findViewById(R.id.tv_mts_warning);
        edt_mts_account = rootView.findViewById(R.id.edt_mts_account);
        edt_mts_pw = rootView.findViewById(R.id.edt_mts_pw);
        btn_mts_login = rootView.findViewById(R.id.btn_mts_login);
        tv_mts_to_register = rootView.findViewById(R.id.tv_mts_to_register);
        tv_mts_to_forget_psw = rootView.findViewById(R.id.tv_mts_to_forget_psw);

        // setFilters replaces any filters the layout set, so InputFilterSpace is the only filter
        // on either field.
        edt_mts_account.setFilters(new InputFilter[]{new InputFilterSpace()});
        edt_mts_pw.setFilters(new InputFilter[]{new InputFilterSpace()});
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The title back button uses the activity's back handling, like the system back
                // key.
                activity.onBackPressed();
            }
        });
        btn_mts_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                SoftKeyboardU.hideSoftKeyboard(activity);
                String email = edt_mts_account.getText().toString();
                String pw = edt_mts_pw.getText().toString();
                // Invalid input stops here with the warning shown, and no request is made.
                if (isUserInputOK(email, pw)) {
                    loginP.emailLogin(email, pw);
                }
            }
        });
        tv_mts_to_register.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                FoundationActivity.startShow(activity, FragPageEnum.REGISTER);
            }
        });
        tv_mts_to_forget_psw.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                FoundationActivity.startShow(activity, FragPageEnum.FORGET_PSW);
            }
        });
    }

    @Override
    protected void loadData() {

    }

    /**
     * The first empty or malformed field is named in the inline warning.
     */
    private boolean isUserInputOK(String email, String pw) {
        // Zero means no problem. Each check runs only if the ones before it passed, in the order
        // empty email, email format, empty password, password format. So an empty email is
        // reported even when the password is also empty, since the password checks are never
        // reached.
        int warning = 0;
        if (StringU.isNullOrEmpty(email)) {
            warning = R.string.mts_email_empty_notice;
        } else if (!StringU.isEmail(email)) {
            warning = R.string.mts_email_addr_format_notice;
        } else if (StringU.isNullOrEmpty(pw)) {
            warning = R.string.mts_please_enter_password;
        } else if (!StringU.isPassword(pw)) {
            warning = R.string.mts_psw_format_notice;
        }
        // Passing input clears the old message and sets the view INVISIBLE, which keeps its space
        // so the form does not shift when a warning appears or goes away.
        tv_mts_warning.setText(warning == 0 ? "" : getString(warning));
        tv_mts_warning.setVisibility(warning == 0 ? View.INVISIBLE : View.VISIBLE);
        return warning == 0;
    }

    @Override
    public void onLoginSuccess(User user) {
        // LoginP saved the user before calling here; the game gets the user data and the SDK
        // activity closes.
        InterfaceImpl.getInstance().getSdkCallback()
                .onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
        activity.finishActNormal();
    }

    @Override
    public void onLoginFailed() {
        // The reason is already shown in the message dialog; the user stays to try again.
    }
}
