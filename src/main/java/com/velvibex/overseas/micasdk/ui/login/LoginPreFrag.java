/*
 * Shows the login-choice page and drives each sign-in path from it. The Facebook and Google rows
 * first run the platform sign-in through FacebookLoginHelper or GoogleLoginHelper, whose results
 * come back through onActivityResult. The credentials they return go to the LoginThirdP presenter,
 * which logs in against the server and calls back onThirdLoginSuccess or onThirdLoginFailed on
 * this fragment. On success the fragment reports LOGIN_SUCCESS to the SDK callback and finishes
 * the activity. The guest and PELNERA rows only open other pages after a short scale animation.
 * The loading dialog shown before each third-party sign-in is dismissed in this file only on
 * cancel or failure.
 */
package com.velvibex.overseas.micasdk.ui.login;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.config.enums.ThirdPartParamsKey;
import com.velvibex.overseas.micasdk.custom.tools.TouchFeedbackAnimationTool;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.third.login.FacebookLoginHelper;
import com.velvibex.overseas.micasdk.third.login.GoogleLoginHelper;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;

/**
 * 显示登录选择界面
 * <p>
 * 支持的登录方式：
 * 1、PELNERA 账户
 * 2、Facebook 登录
 * 3、Google 登录
 * 4、游客登录
 */
public class LoginPreFrag extends BaseBindPFragment implements ILoginThirdView {

    // ================== View ========
    private TextView tv_mts_title_name;
    private FrameLayout fl_mts_title_close;
    private LinearLayout ll_mts_to_facebook_login;
    private LinearLayout ll_mts_to_google_login;
    private TextView tv_mts_to_guest_login;
    private LinearLayout ll_mts_to_pelnera_login;

    /**
     * Presenter kept as a field so the sign-in callbacks can hand credentials to it; it stays null
     * until initPresenter runs.
     */
    private LoginThirdP loginThirdP;

    // ============= static methods =========

    /**
     * 直接显示这个页面，需要用到这个
     */
    public static LoginPreFrag newInstance(BaseActivity activity) {
        // Reuses the fragment already registered under this class's canonical name, but only if
        // its root view exists. For example, a tagged instance whose rootView is null is dropped
        // and a fresh LoginPreFrag is created instead.
        LoginPreFrag frag = (LoginPreFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(LoginPreFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            frag = new LoginPreFrag();
        }
        return frag;
    }

    /**
     * 清除其他，直接展示该Frag
     */
    public static void clearOtherFragThenShow(BaseActivity activity) {
        // Only a FoundationActivity gets its background set before this page is shown; other
        // BaseActivity types skip that step.
        if (activity != null && activity instanceof FoundationActivity) {
            ((FoundationActivity) activity).setBackground();
        }

        LoginPreFrag frag = newInstance(activity);
        // Other fragments are cleared before the show call, so this page ends up as the one shown
        // in SDKConfig.CONTAINER_ID.
        activity.fragBackTool.clear(frag);
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, frag, true);
    }


    // =============== life cycle ===============

    @Override
    protected int layoutRId() {
        return R.layout.mts_login_pre_frag;
    }

    @Override
    public BasePresenter initPresenter() {
        // The presenter is stored as well as returned, because the Facebook and Google click
        // handlers call facebookLogin and googleLogin on this field directly.
        loginThirdP = new LoginThirdP();
        return loginThirdP;
    }

    @Override
    protected void initViews() {
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        fl_mts_title_close = rootView.findViewById(R.id.fl_mts_title_close);
        ll_mts_to_facebook_login = rootView.findViewById(R.id.ll_mts_to_facebook_login);
        ll_mts_to_google_login = rootView.findViewById(R.id.ll_mts_to_google_login);
        tv_mts_to_guest_login = rootView.findViewById(R.id.tv_mts_to_guest_login);
        ll_mts_to_pelnera_login = rootView.findViewById(R.id.ll_mts_to_pelnera_login);

        tv_mts_title_name.setText(R.string.mts_sign_in_with);
        fl_mts_title_close.setVisibility(View.VISIBLE);


        // Visibility is set on the enclosing Facebook component, not on the clickable row found
        // earlier. Turning off the config switch therefore hides the whole entry.
        View loginFacebookView = rootView.findViewById(R.id.ll_mts_facebook_login_component); // facebook 登陆
        loginFacebookView.setVisibility(ConfigsHelper.getInstance().isFacebookLoginSwitchOpen() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setViewsEvent() {
        // Closing uses finishActByUser, while a successful login in onThirdLoginSuccess uses
        // finishActNormal. The two exits stay distinct.
        fl_mts_title_close.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.finishActByUser();
            }
        });

        ll_mts_to_facebook_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The network is checked before the loading dialog appears. When offline, the user
                // gets only the message and no spinner is left open.
                if (!NetU.isNetOK(activity)) {
                    activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
                    return;
                }
                activity.getLoadingDialog().show();

                FacebookLoginHelper.getInstance().startFacebookLogin(activity,
                        new FacebookLoginHelper.OnFacebookResultListener() {
                            @Override
                            public void onSuccess(String userId, String token, long expireTime) {
                                // SDK callbacks can arrive after the activity is gone. Each one
                                // checks the activity's validity before touching dialogs or the
                                // presenter. On success the loading dialog stays up while the
                                // server login runs.
                                if (!ActivityU.isActivityValid(activity)) {
                                    return;
                                }

                                // Facebook 登录成功，去服务器登录
                                loginThirdP.facebookLogin(userId, token);
                            }

                            @Override
                            public void onCancel() {
                                if (!ActivityU.isActivityValid(activity)) {
                                    return;
                                }

                                // Cancel and failure are handled the same way: the spinner is
                                // dismissed and the same verify-fail text is shown.
                                activity.getLoadingDialog().dismiss();

                                // 取消 Facebook 登录，弹窗提示验证失败
                                activity.getMsgDialog().show(getString(R.string.mts_facebook_sign_in_verify_fail));
                            }

                            @Override
                            public void onFailed() {
                                if (!ActivityU.isActivityValid(activity)) {
                                    return;
                                }

                                activity.getLoadingDialog().dismiss();

                                // Facebook 登录异常弹窗
                                activity.getMsgDialog().show(getString(R.string.mts_facebook_sign_in_verify_fail));
                            }
                        });
            }
        });


        ll_mts_to_google_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The Google client id comes from the init parameters' extend JSON. A null or
                // empty id gives the init-exception message, and that check runs before the
                // network check.
                String webClientId = InterfaceImplHelper.getInstance().getValueFromInitParamExtendJson(
                        ThirdPartParamsKey.GOOGLE_CLIENT_ID.getKey());

                if (StringU.isNullOrEmpty(webClientId)) {
                    activity.getMsgDialog().show(getString(R.string.mts_init_exception_notice));     // 弹框说明初始化出错了
                    return;
                }

                if (!NetU.isNetOK(activity)) {
                    activity.getMsgDialog().show(getString(R.string.mts_need_check_net_setting));
                    return;
                }
                activity.getLoadingDialog().show();

                // The outcome of this sign-in reaches the listener only after onActivityResult
                // below forwards the activity result to GoogleLoginHelper.
                GoogleLoginHelper.getInstance().startGoogleLogin(activity, webClientId, 201,
                        new GoogleLoginHelper.OnGoogleLoginResultListener() {
                            @Override
                            public void onSuccess(String openId, String accountName, String idToken) {
                                if (!ActivityU.isActivityValid(activity)) {
                                    return;
                                }
                                // Google 登录成功，去服务器登录
                                loginThirdP.googleLogin(idToken, openId);
                            }

                            @Override
                            public void onFailed() {
                                if (!ActivityU.isActivityValid(activity)) {
                                    return;
                                }

                                // Google has no separate cancel callback, so every unsuccessful
                                // sign-in lands here and shows the Google verify-fail text.
                                activity.getLoadingDialog().dismiss();

                                // Google 登录异常弹窗
                                activity.getMsgDialog().show(getString(R.string.mts_google_sign_in_verify_fail));
                            }
                        });

            }
        });

        tv_mts_to_guest_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Navigation waits for the scale animation to end. The guest page opens only after
                // the touch feedback has finished playing.
                TouchFeedbackAnimationTool.startTextScaleAnim(v, new TouchFeedbackAnimationTool.AnimListener() {
                    @Override
                    public void onAnimEnd(Animation animation) {
                        FoundationActivity.startShow(activity, FragPageEnum.LOGIN_GUEST);
                    }
                });
            }
        });
        ll_mts_to_pelnera_login.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Same pattern as the guest row, but this one opens the LOGIN_PELNERA page.
                TouchFeedbackAnimationTool.startTextScaleAnim(v, new TouchFeedbackAnimationTool.AnimListener() {
                    @Override
                    public void onAnimEnd(Animation animation) {
                        FoundationActivity.startShow(activity, FragPageEnum.LOGIN_PELNERA);
                    }
                });
            }
        });
    }


    @Override
    public void onThirdLoginSuccess(User user) {
        // The SDK callback receives LOGIN_SUCCESS with the user data before the activity is
        // finished. By this point the presenter has already saved the user.
        InterfaceImpl.getInstance().getSdkCallback()
                .onBack(MTSCallBackEventType.LOGIN_SUCCESS, CallbackDataCreateU.userData(user));

        activity.finishActNormal();

    }

    @Override
    public void onThirdLoginFailed() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to both helpers, Google first. Whether either one acts on it
        // is decided inside the helper.
        super.onActivityResult(requestCode, resultCode, data);

        GoogleLoginHelper.getInstance().onActivityResultWhenGoogleLoginResult(requestCode, resultCode, data);
        FacebookLoginHelper.getInstance().onActivityResultWhenFacebookLoginResult(requestCode, resultCode, data);


    }
}
