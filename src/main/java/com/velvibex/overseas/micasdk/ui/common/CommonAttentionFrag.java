/*
 * Reads its CommonAttentionType from the fragment arguments set in newInstance and uses it twice:
 * in initViews to fill the title, body and button text, and in the confirm click to choose the
 * action. For GUEST_LOGIN_TYPE that action is LoginP.guestLogin. Success reports LOGIN_SUCCESS to
 * the game and closes the activity, while failure leaves the page open.
 */
package com.velvibex.overseas.micasdk.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.ui.login.ILoginView;
import com.velvibex.overseas.micasdk.ui.login.LoginP;

/**
 * A notice the user reads and confirms (CommonAttentionType). GUEST_LOGIN_TYPE explains guest
 * accounts; confirming logs in as this device's guest, back returns to the login choice.
 */
public class CommonAttentionFrag extends BaseBindPFragment implements ILoginView {
    /**
     * Bundle key under which newInstance stores the type and getType reads it back.
     */
    private static final String ATTENTION_TYPE = "attention_type";

    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private TextView tv_mts_attention_content;
    private Button btn_mts_attention_make_sure;

    private LoginP loginP;

    public static CommonAttentionFrag newInstance(BaseActivity activity, CommonAttentionType type) {
        CommonAttentionFrag frag = (CommonAttentionFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(CommonAttentionFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            frag = new CommonAttentionFrag();
        }
        // A fresh Bundle is set on each call, so a reused fragment takes the type passed last.
        Bundle bundle = new Bundle();
        bundle.putSerializable(ATTENTION_TYPE, type);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_common_attention_frag;
    }

    @Override
    public BasePresenter initPresenter() {
        loginP = new LoginP();
        return loginP;
    }

    @Override
    protected void initViews() {
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        tv_mts_attention_content = rootView.findViewById(R.id.tv_mts_attention_content);
        btn_mts_attention_make_sure = rootView.findViewById(R.id.btn_mts_attention_make_sure);

        // Only GUEST_LOGIN_TYPE sets texts; any other value keeps whatever the layout holds.
        if (getType() == CommonAttentionType.GUEST_LOGIN_TYPE) {
            tv_mts_title_name.setText(R.string.mts_guest_login_title);
            tv_mts_attention_content.setText(R.string.mts_guest_login_attention);
            btn_mts_attention_make_sure.setText(R.string.mts_guest_login_make_sure);
        }
    }

    /**
     * Depends on newInstance having set the arguments; a fragment built any other way has null
     * arguments, and this call throws NullPointerException.
     */
    private CommonAttentionType getType() {
        return (CommonAttentionType) getArguments().getSerializable(ATTENTION_TYPE);
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Goes through the activity's back handling, the same path as the system back key.
                activity.onBackPressed();
            }
        });
        btn_mts_attention_make_sure.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The type is read again at click time, so confirming does nothing for a type
                // without an action here.
                if (getType() == CommonAttentionType.GUEST_LOGIN_TYPE) {
                    loginP.guestLogin();
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onLoginSuccess(User user) {
        // The user was already saved by LoginP before this runs; here the game is told and the SDK
        // activity closes.
        InterfaceImpl.getInstance().getSdkCallback()
                .onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
        activity.finishActNormal();
    }

    @Override
    public void onLoginFailed() {
        // The reason is already shown; the user may confirm again or go back.
    }
}
