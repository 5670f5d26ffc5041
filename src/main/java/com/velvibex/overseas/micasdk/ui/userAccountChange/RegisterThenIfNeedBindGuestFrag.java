/*
 * Offers a choice after the email and password are entered on a device that has a guest.
 * newInstance packs the email, password and guest User into the arguments, and initViews unpacks
 * them and puts the email into the notice. The bind button asks GuestBindP to bind the guest's
 * token to a new account with those credentials. The other button asks RegisterP to register the
 * credentials alone. On success each path pushes VerifyEmailFrag into SDKConfig.CONTAINER_ID with
 * its own page type, and only the bind path passes the guest on. Both presenters come from
 * initPresenter and use this fragment as their view.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseMultiplePFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.repository.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Registering on a device that has a guest: bind the guest to the new email (its game data stays),
 * or register the email without it. Both go on to VerifyEmailFrag.
 */
public class RegisterThenIfNeedBindGuestFrag extends BaseMultiplePFragment implements IRegisterView, IGuestBindView {
    /**
     * Argument keys, used only between newInstance and initViews.
     */
    private static final String EMAIL = "email";
    private static final String PSW = "psw";
    private static final String GUEST_USER = "guest_user";

    private String email;
    private String pw;
    private User guestUser;

    private FrameLayout fl_mts_title_back;
    private Button btn_mts_bind_guest;
    private Button btn_mts_register_without_guest;

    private RegisterP registerP;
    private GuestBindP guestBindP;

    /**
     * guestUser goes in through putSerializable, and the bind button later calls getToken on it,
     * so a null guest makes that click throw NullPointerException.
     */
    public static RegisterThenIfNeedBindGuestFrag newInstance(BaseActivity activity, String account, String password, User guestUser) {
        RegisterThenIfNeedBindGuestFrag frag = new RegisterThenIfNeedBindGuestFrag();
        Bundle args = new Bundle();
        args.putString(EMAIL, account);
        args.putString(PSW, password);
        args.putSerializable(GUEST_USER, guestUser);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_register_then_if_need_bind_guest_frag;
    }

    @Override
    public List<BasePresenter> initPresenter() {
        List<BasePresenter> presenters = new ArrayList<>();
        // Assigning inside add keeps the fields pointing at the same instances that are returned
        // for registration, so the click handlers use the registered presenters.
        presenters.add(registerP = new RegisterP());
        presenters.add(guestBindP = new GuestBindP());
        return presenters;
    }

    @Override
    protected void initViews() {
        // getArguments is set only by newInstance, so a fragment built through its constructor
        // alone would fail here. A missing key falls back to an empty string.
        email = getArguments().getString(EMAIL, "");
        pw = getArguments().getString(PSW, "");
        guestUser = (User) getArguments().getSerializable(GUEST_USER);

        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        fl_mts_title_back.setVisibility(View.VISIBLE);
        TextView tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        tv_mts_title_name.setText(R.string.mts_registration_text);
        TextView tv_mts_content = rootView.findViewById(R.id.tv_mts_content);
        // The notice string is a format whose placeholder receives the email.
        tv_mts_content.setText(String.format(getString(R.string.mts_register_bind_guest_notice), email));
        btn_mts_bind_guest = rootView.findViewById(R.id.btn_mts_bind_guest);
        btn_mts_register_without_guest = rootView.findViewById(R.id.btn_mts_register_without_guest);
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Back goes through the activity's fragBackTool and returns to the previous
                // fragment, not out of the activity.
                activity.fragBackTool.back();
            }
        });

        btn_mts_bind_guest.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The token comes from the guest User passed in, not from the stored login.
                guestBindP.guestBindaNewAccountRequest(guestUser.getToken(), email, pw);
            }
        });

        btn_mts_register_without_guest.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // true lets RegisterP show the loading dialog for this request.
                registerP.registerRequest(email, pw, true);
            }
        });
    }

    @Override
    protected void loadData() {

    }

    private void toVerifyEmailFragView(UserAccountChangePageType pageType, User guestUser) {
        // The email and password are handed on to VerifyEmailFrag together with the page type and
        // the guest, which may be null.
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, VerifyEmailFrag.newInstance(activity, pageType, email, pw, guestUser), true);
    }

    @Override
    public void onGuestBindANewSuccess() {
        // Bind success opens the verify page in bind-while-registering mode and passes the guest
        // along.
        toVerifyEmailFragView(UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW_WHEN_REGISTER, guestUser);
    }

    @Override
    public void onRegisterSuccess() {
        // Plain registration involves no guest, so null is passed.
        toVerifyEmailFragView(UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER, null);
    }

    /**
     * Nothing is done on failure, so the page stays showing both choices.
     */
    @Override
    public void onGuestBindANewFail() {

    }

    /**
     * This page never calls guestBindaExistAccountRequest, isGuestExist or
     * registerRequestResendEmail, so this callback and the ones below it are left empty.
     */
    @Override
    public void onGuestBindExistSuccess() {

    }

    @Override
    public void onGuestBindExistFail() {

    }

    @Override
    public void onIsGuestExist(User guestUser) {

    }

    @Override
    public void onIsGuestNotExist() {

    }

    @Override
    public void onRegisterEmailRecentSuccess() {

    }

    @Override
    public void onRegisterEmailRecentFail() {

    }
}
