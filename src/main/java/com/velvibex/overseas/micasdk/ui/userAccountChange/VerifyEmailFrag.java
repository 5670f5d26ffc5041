/*
 * Shows the address a verification mail was sent to, lets the user resend that mail and asks the
 * server whether the address is now verified. newInstance reuses a fragment already registered
 * under this class's tag and refreshes its UI, or else makes a new one; either way it stores the
 * values in a Bundle that initViews later passes to resetUIByType. The page type picks which of
 * five presenters handles the resend and verify clicks, and their view callbacks start countdowns
 * that lock the buttons. Each timer saves its remaining time on every tick, so onStop can cancel
 * it and onStart can resume it.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseMultiplePFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.custom.tools.TouchFeedbackAnimationTool;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.ui.login.ILoginView;
import com.velvibex.overseas.micasdk.ui.login.LoginP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VerifyEmailFrag extends BaseMultiplePFragment
        implements
        ILoginView,
        IGuestBindView,
        IRegisterView,
        IThirdAccountBindView,
        IVerifyEmailView{

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and initViews, which reads
     * them back.
     */
    private static final String PAGE_TYPE = "page_type";
    private static final String EMAIL = "email";
    private static final String PSW = "psw";
    private static final String GUEST_USER = "guest_user";

    /**
     * Starts as the register type; initViews also falls back to register when the argument is
     * missing.
     */
    private UserAccountChangePageType pageType = UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER;
    /**
     * Set by resetUIByType and read by the click handlers, so each request uses the values from
     * the latest reset.
     */
    private String email = "";
    private String pw = "";
    private User guestUser;

    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private FrameLayout fl_mts_title_close;
    private TextView tv_mts_email_address;
    private TextView mts_tv_verify_email_notice_01;
    private Button btn_mts_send_email_again;
    private Button btn_mts_verify_email_if_active;

    private RegisterP registerP;
    private LoginP loginP;
    private GuestBindP guestBindP;
    private ThirdAccountBindP thirdAccountBindP;
    private VerifyEmailP verifyEmailP;

    /**
     * 5 × 60 × 1000 = 300,000 ms, the full lockout of the resend button, ticking once per second.
     */
    private static final long RECENT_TIMER_MILLIS_TOTAL = 5 * 60 * 1000;
    private static final long RECENT_TIMER_MILLIS_INTERVAL = 1 * 1000;
    private ReCentCountDownTimer recentTimer;
    /**
     * Remaining milliseconds from the last resend tick; zero means the next start uses the full
     * 300,000 ms, and a positive value means a countdown was cut short.
     */
    private long recentTimerTickMs = 0;
    /**
     * 15 × 1000 = 15,000 ms lockout of the verify button after each verify attempt.
     */
    private static final long VERIFY_EMAIL_TIMER_MILLIS_TOTAL = 15 * 1000;
    private static final long VERIFY_EMAIL_TIMER_MILLIS_INTERVAL = 1 * 1000;
    private VerifyEmailCountDownTimer verifyEmailTimer;
    private long verifyEmailTimerTickMs = 0;

    public static VerifyEmailFrag newInstance(BaseActivity activity, UserAccountChangePageType pageType, String email, String pw, User guestUser){
        // Looks up a fragment already added under this class's canonical name; if it exists and
        // has a root view, its UI is reset at once with the new values.
        VerifyEmailFrag frag = (VerifyEmailFrag) activity.getSupportFragmentManager().findFragmentByTag(VerifyEmailFrag.class.getCanonicalName());
        if(frag != null && frag.rootView != null){
            frag.resetUIByType(pageType, email, pw, guestUser);
        }else{
            frag = new VerifyEmailFrag();
        }

        // Arguments are replaced in both branches so a later initViews sees the newest values; the
        // guest user is stored only when non-null, and initViews reads an absent entry as null.
        Bundle args = new Bundle();
        args.putSerializable(PAGE_TYPE, pageType);
        args.putString(EMAIL, email);
        args.putString(PSW, pw);
        if(guestUser != null)args.putSerializable(GUEST_USER, guestUser);
        frag.setArguments(args);

        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_verify_email_frag;
    }

    @Override
    protected void initViews() {
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        fl_mts_title_close = rootView.findViewById(R.id.fl_mts_title_close);
        tv_mts_email_address = rootView.findViewById(R.id.tv_mts_email_address);
        mts_tv_verify_email_notice_01 = rootView.findViewById(R.id.mts_tv_verify_email_notice_01);
        btn_mts_send_email_again = rootView.findViewById(R.id.btn_mts_send_email_again);
        btn_mts_verify_email_if_active = rootView.findViewById(R.id.btn_mts_verify_email_if_active);

        // The back button is hidden and the close button shown, so the close button is the visible
        // exit from this page.
        fl_mts_title_back.setVisibility(View.GONE);
        tv_mts_title_name.setText(R.string.mts_verify_your_email);
        fl_mts_title_close.setVisibility(View.VISIBLE);

        // A missing email or password becomes an empty string.
        String email = getArguments().getString(EMAIL, "");
        String psw = getArguments().getString(PSW, "");
        Serializable serializable = getArguments().getSerializable(PAGE_TYPE);
        UserAccountChangePageType useType = UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER;
        if(serializable != null){
            useType = (UserAccountChangePageType) serializable;
        }
        Serializable serializableUser = getArguments().getSerializable(GUEST_USER);
        User guestUser = null;
        if(serializableUser != null){
            guestUser = (User) serializableUser;
        }
        // Besides filling in the text, this starts the resend lockout, so the resend button is
        // locked as soon as the view is set up.
        resetUIByType(useType, email, psw, guestUser);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.fragBackTool.back();
            }
        });

        fl_mts_title_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(final View v) {
                // The activity is finished only after the scale animation ends, so the tap
                // feedback is seen first.
                TouchFeedbackAnimationTool.startTextScaleAnim(v, new TouchFeedbackAnimationTool.AnimListener() {
                    @Override
                    public void onAnimEnd(Animation animation) {
                        activity.finishActNormal();
                    }
                });
            }
        });

        btn_mts_send_email_again.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                onSendEmailAgainBtnClick();
            }
        });

        btn_mts_verify_email_if_active.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                onVerifyEmailIfActiveBtnClick();
            }
        });
    }

    /**
     * Stores the page values used by later clicks and picks the notice text: register gets the
     * registration notice, the four bind types get the bind notice, and any other type leaves the
     * text as it is.
     */
    public void resetUIByType(UserAccountChangePageType pageType, String email, String pw, User guestUser){
        this.pageType = pageType;
        this.email = email;
        this.pw = pw;
        this.guestUser = guestUser;

        switch (this.pageType){
            case U_A_C_PAGE_TYPE_REGISTER: {
                //注冊則是註冊通知
                mts_tv_verify_email_notice_01.setText(R.string.mts_please_click_email_notice_text);
                break;
            }

            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW:
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW_WHEN_REGISTER:
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST:
            case U_A_C_PAGE_TYPE_THIRD_BIND: {
                //不管是綁定郵箱或是登陸帳號的郵箱，都是郵箱綁定通知
                mts_tv_verify_email_notice_01.setText(R.string.mts_please_click_email_bind_notice_text);
                break;
            }

            default:
        }
        tv_mts_email_address.setText(email);

        // Zeroes the saved resend time first, so each reset begins a full five-minute lockout
        // rather than resuming an old one.
        firstTimeStartReCentCountDownTimerAndDisableBtn();
    }

    @Override
    public List<BasePresenter> initPresenter() {
        List<BasePresenter> presenters = new ArrayList<>();
        presenters.add(registerP = new RegisterP());
        presenters.add(loginP = new LoginP());
        presenters.add(guestBindP = new GuestBindP());
        presenters.add(thirdAccountBindP = new ThirdAccountBindP());
        presenters.add(verifyEmailP = new VerifyEmailP());
        return presenters;
    }

    private void onSendEmailAgainBtnClick(){
        // Without a network connection, a message dialog is shown and no request or timer starts.
        if(!NetU.isNetOK(activity)){
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }

        switch (pageType){
            case U_A_C_PAGE_TYPE_REGISTER: {
                if(registerP != null)registerP.registerRequestResendEmail(email);
                break;
            }
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW: {
                if(guestBindP != null){
                    // This type binds for the user stored by UserHelper; if none is stored, the
                    // click does nothing.
                    User currentUser = UserHelper.getInstance().getUser(getActivity());
                    if(currentUser == null)return;
                    guestBindP.guestBindaNewAccountRequest(
                            currentUser.getToken(),
                            email,
                            pw);
                }
                break;
            }
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW_WHEN_REGISTER: {
                // This type uses the token of the guest user passed to resetUIByType instead of
                // the stored user.
                if(guestBindP != null && guestUser != null){
                    guestBindP.guestBindaNewAccountRequest(
                            guestUser.getToken(),
                            email,
                            pw);
                }
                break;
            }
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST: {
                if(guestBindP != null)guestBindP.guestBindaExistAccountRequest(email);
                break;
            }
            case U_A_C_PAGE_TYPE_THIRD_BIND: {
                if(thirdAccountBindP != null)thirdAccountBindP.thirdBindRequest(email, pw);
                break;
            }
            default:
        }
    }

    /**
     * The register type checks verification by logging in with the email and password, and the
     * result arrives in onLoginSuccess or onLoginFailed. The other types bind the verified email
     * for the passed guest user or the stored user.
     */
    private void onVerifyEmailIfActiveBtnClick(){
        if(!NetU.isNetOK(activity)){
            activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
            return;
        }

        if(pageType == UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER){
            if(loginP != null)loginP.emailLogin(email, pw);
        }else if(pageType == UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW_WHEN_REGISTER){
            bindVerifiedEmail(guestUser);
        }else{
            bindVerifiedEmail(UserHelper.getInstance().getUser(activity));
        }
    }

    private void bindVerifiedEmail(User user){
        // With no user, no request is sent and no timer starts, so the verify button stays
        // clickable.
        if(user == null)return;
        String openId = user.getOpenId();
        long gameUserId = user.getGameUserId();
        if(verifyEmailP != null)verifyEmailP.bindVerifiedEmail(email, openId, gameUserId);
    }

    //註冊驗證郵箱，且重發成功的操作
    @Override
    public void onRegisterEmailRecentSuccess() {
        // Normally the saved tick is zero here because onFinish cleared it, so a successful resend
        // locks the button for the full 300,000 ms.
        startReCentCountDownTimerAndDisableBtn();
    }

    @Override
    public void onRegisterEmailRecentFail() {

    }

    @Override
    public void onRegisterSuccess() {

    }

    //註冊驗證郵箱，登陸
    @Override
    public void onLoginSuccess(User user) {
        // Locks the verify button, reports LOGIN_SUCCESS with the user's data through the SDK
        // callback, then closes the activity.
        startVerifyEmailCountDownTimerAndDisableBtn();
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
        activity.finishActNormal();
    }

    @Override
    public void onLoginFailed() {
        // A failed login means verification did not go through, and the user must wait 15 seconds
        // before trying again.
        startVerifyEmailCountDownTimerAndDisableBtn();
    }

    @Override
    public void onIsGuestExist(User user) {

    }

    @Override
    public void onIsGuestNotExist() {

    }


    //遊客綁定新郵箱
    @Override
    public void onGuestBindANewSuccess() {
        startReCentCountDownTimerAndDisableBtn();
    }

    @Override
    public void onGuestBindANewFail() {

    }

    //遊客綁定已存在郵箱
    @Override
    public void onGuestBindExistSuccess() {
        startReCentCountDownTimerAndDisableBtn();
    }

    @Override
    public void onGuestBindExistFail() {

    }

    //第三方綁定郵箱
    @Override
    public void onThirdAccountBindSuccess() {
        startReCentCountDownTimerAndDisableBtn();
    }

    @Override
    public void onThirdAccountBindFail() {

    }

    //驗證
    @Override
    public void onBindVerifyEmailSuccess(User user) {
        // WHEN_REGISTER reports LOGIN_SUCCESS because the bind finishes a registration; the other
        // types report ACCOUNT_INFO_REFRESH. The success page is then shown in the SDK container.
        startVerifyEmailCountDownTimerAndDisableBtn();
        if(pageType == UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW_WHEN_REGISTER){
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));
        }else{
            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.ACCOUNT_INFO_REFRESH, CallbackDataCreateU.userData(user));
        }
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, BindEmailSuccFrag.newInstance(activity), true);
    }

    @Override
    public void onBindVerifyEmailFail() {
        startVerifyEmailCountDownTimerAndDisableBtn();
    }

    private void firstTimeStartReCentCountDownTimerAndDisableBtn(){
        // Clearing the saved time forces the full length, whatever a cut-short countdown left
        // behind.
        recentTimerTickMs = 0;
        startReCentCountDownTimerAndDisableBtn();
    }

    private void startReCentCountDownTimerAndDisableBtn(){
        // Cancels any running resend timer first, so two timers never update the same button.
        stopReCentCountDownTimerAndEnableBtn();
        // Example: if onStop ran with 183,400 ms left, the new timer runs for 183,400 ms; with
        // zero saved, it runs for 300,000 ms.
        recentTimer = new ReCentCountDownTimer(recentTimerTickMs <= 0 ? RECENT_TIMER_MILLIS_TOTAL : recentTimerTickMs, RECENT_TIMER_MILLIS_INTERVAL);
        recentTimer.start();
        btn_mts_send_email_again.setClickable(false);
    }

    private void stopReCentCountDownTimerAndEnableBtn(){
        cancelReCentTimer();
        // The button may be null before initViews has bound it, so only the timer is cancelled
        // then.
        if(btn_mts_send_email_again != null){
            btn_mts_send_email_again.setText(R.string.mts_resent_email);
            btn_mts_send_email_again.setClickable(true);
        }
    }

    private void cancelReCentTimer(){
        // Only the timer is dropped; recentTimerTickMs is kept so onStart can resume from it.
        if(recentTimer != null){
            recentTimer.cancel();
            recentTimer = null;
        }
    }

    private void startVerifyEmailCountDownTimerAndDisableBtn(){
        stopVerifyEmailCountDownTimerAndEnableBtn();
        // Same resume rule as the resend timer: a saved positive time is reused, otherwise 15,000
        // ms.
        verifyEmailTimer = new VerifyEmailCountDownTimer(verifyEmailTimerTickMs <= 0 ? VERIFY_EMAIL_TIMER_MILLIS_TOTAL : verifyEmailTimerTickMs, VERIFY_EMAIL_TIMER_MILLIS_INTERVAL);
        verifyEmailTimer.start();
        btn_mts_verify_email_if_active.setClickable(false);
    }

    private void stopVerifyEmailCountDownTimerAndEnableBtn(){
        cancelVerifyEmailTimer();
        if(btn_mts_verify_email_if_active != null){
            // Restores the normal label, replacing the countdown text that onTick wrote.
            btn_mts_verify_email_if_active.setText(getString(R.string.mts_email_verified));
            btn_mts_verify_email_if_active.setClickable(true);
        }
    }

    private void cancelVerifyEmailTimer(){
        if(verifyEmailTimer != null){
            verifyEmailTimer.cancel();
            verifyEmailTimer = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogU.d("onDetach()");
        // Cancels both timers so their ticks stop touching views once the fragment is detached.
        cancelVerifyEmailTimer();
        cancelReCentTimer();
    }

    @Override
    public void onStop() {
        // Timers are cancelled while stopped and restarted in onStart from the last tick's
        // remaining time.
        super.onStop();
        LogU.d("onStop()");
        cancelVerifyEmailTimer();
        cancelReCentTimer();
    }

    /**
     * onStop cancels both timers but keeps their remaining times. A positive value here means a
     * countdown was cut short, and it is restarted from that value.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogU.d("onStart()");
        // A countdown that ran to the end has a zero saved time from onFinish, so only one cut
        // short by onStop is restarted.
        if(recentTimerTickMs > 0){
            startReCentCountDownTimerAndDisableBtn();
        }
        if(verifyEmailTimerTickMs > 0){
            startVerifyEmailCountDownTimerAndDisableBtn();
        }
    }

    private class ReCentCountDownTimer extends CountDownTimer{

        public ReCentCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Saves the remaining time on every tick; that is the value onStart resumes from after
            // onStop.
            recentTimerTickMs = millisUntilFinished;
            if(btn_mts_send_email_again != null) {
                // Integer division gives whole seconds for the label, e.g. 183,400 ms shows as
                // 183.
                btn_mts_send_email_again.setText(String.format(getString(R.string.mts_resend_email_btn_available_s), (millisUntilFinished / 1000)));
                // The button is locked again on each tick in case something re-enabled it during
                // the countdown.
                btn_mts_send_email_again.setClickable(false);
            }
        }

        @Override
        public void onFinish() {
            // The saved time is cleared before the button is unlocked, so onStart won't restart a
            // finished countdown and the next start gets the full length.
            recentTimerTickMs = 0;
            stopReCentCountDownTimerAndEnableBtn();
        }
    }

    private class VerifyEmailCountDownTimer extends CountDownTimer{

        public VerifyEmailCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Same role as the resend tick: saves what onStart resumes from and shows whole
            // seconds left.
            verifyEmailTimerTickMs = millisUntilFinished;
            if(btn_mts_verify_email_if_active != null) {
                btn_mts_verify_email_if_active.setText(String.format(getString(R.string.mts_re_verify_email_btn_available_s), (millisUntilFinished / 1000)));
                btn_mts_verify_email_if_active.setClickable(false);
            }
        }

        @Override
        public void onFinish() {
            // The saved time is cleared so the next verify attempt locks the button for the full
            // 15,000 ms.
            verifyEmailTimerTickMs = 0;
            stopVerifyEmailCountDownTimerAndEnableBtn();
        }
    }
}
