/*
 * Hosts the SDK's account, announcement, pay-birthday and review screens in a single activity,
 * choosing which fragment to show from a FragPageEnum. startShow either switches the page inside
 * an already running FoundationActivity or starts a new one, putting the enum and, optionally, a
 * pay parameter map into the intent extras. initViews reads those extras back, falling back to
 * LOGIN_PRE, and calls switchStartFrag, which places the chosen fragment in SDKConfig.CONTAINER_ID
 * through fragBackTool. Back presses, finishing and activity results all go through fragBackTool
 * and the currently shown fragment.
 */
package com.velvibex.overseas.micasdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.velvibex.baselib.base.app.SDKActivityCache;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.SoftKeyboardU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.config.enums.PayParamsKey;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.ui.announce.AnnounceFrag;
import com.velvibex.overseas.micasdk.ui.appreview.AppReviewFrag;
import com.velvibex.overseas.micasdk.ui.auto.AutoLoginFrag;
import com.velvibex.overseas.micasdk.ui.common.CommonAttentionFrag;
import com.velvibex.overseas.micasdk.ui.common.CommonAttentionType;
import com.velvibex.overseas.micasdk.ui.login.LoginFrag;
import com.velvibex.overseas.micasdk.ui.login.LoginPreFrag;
import com.velvibex.overseas.micasdk.ui.pay.PayJapanBirthdayFrag;
import com.velvibex.overseas.micasdk.ui.userAccountChange.UserAccountChangeFrag;
import com.velvibex.overseas.micasdk.ui.userAccountChange.UserAccountChangePageType;
import com.velvibex.overseas.micasdk.ui.usercenter.UserCenterFrag;

import java.io.Serializable;
import java.util.HashMap;

public class FoundationActivity extends BaseActivity {
    private static final String FRAG_ENUM_KEY = "fragEnum";
    private static final String PAY_PARAMS_KEY = "pay_params";
    private FragPageEnum fragPageEnum;
    private HashMap<PayParamsKey, String> payParams;

    private LinearLayout ll_mts_sdk_act_page;

    /**
     * When context is already a FoundationActivity, no new activity is started: the field is
     * overwritten and the page switches in place. That path relies on initViews having run,
     * because switchStartFrag touches the background layout. On the other path, context must be an
     * Activity, since it is cast for the fade transition.
     */
    public static void startShow(Context context, FragPageEnum fragEnum) {
        if (context instanceof FoundationActivity) {
            FoundationActivity showFoundationActivity = ((FoundationActivity) context);
            showFoundationActivity.fragPageEnum = fragEnum;
            showFoundationActivity.switchStartFrag();
        } else {
            Intent intent = new Intent(context, FoundationActivity.class);
            intent.putExtra(FRAG_ENUM_KEY, fragEnum);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Starts a new FoundationActivity on fragEnum that holds a pending pay ("pay_params").
     */
    public static void startShow(Context context, FragPageEnum fragEnum, HashMap<PayParamsKey, String> payParams) {
        // Unlike the two-argument overload, this one always starts a new activity, even when
        // called from a FoundationActivity, so the pay map always travels as an intent extra.
        Intent intent = new Intent(context, FoundationActivity.class);
        intent.putExtra(FRAG_ENUM_KEY, fragEnum);
        intent.putExtra(PAY_PARAMS_KEY, payParams);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Null unless the activity was started by the three-argument startShow with a non-null map.
     */
    public HashMap<PayParamsKey, String> getPayParams() {
        return payParams;
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mts_foundation_act);

        // Registers this instance with SDKActivityCache; onDestroy calls clearWrActivities on the
        // same cache.
        SDKActivityCache.getInstance().addActivity(this);
        LogU.d("FoundationActivity = " + toString());
    }

    @Override
    public void initViews() {
        ll_mts_sdk_act_page = findViewById(R.id.ll_mts_sdk_act_page);

        // A launch without the extra, for example one not made through startShow, opens the
        // pre-login page.
        fragPageEnum = (FragPageEnum) getIntent().getSerializableExtra(FRAG_ENUM_KEY);
        if (fragPageEnum == null) {
            fragPageEnum = FragPageEnum.LOGIN_PRE;
        }
        Serializable serializableExtra = getIntent().getSerializableExtra(PAY_PARAMS_KEY);
        if (serializableExtra != null) {
            payParams = (HashMap<PayParamsKey, String>) serializableExtra;
        }

        switchStartFrag();
    }

    /**
     * Reapplies the default background on every call, so a reused activity that had gone
     * transparent for AUTO_LOGIN gets its background back when it switches to another page.
     */
    private void switchStartFrag() {
        //避免闪屏，默认设置一个背景
        setBackground();

        // Read before the switch but used only by USER_CENTER. With no stored user, that case
        // hands off to toStartAgreementOrAnnounceOrLogin instead of showing the user center.
        User user = UserHelper.getInstance().getUser(this);
        switch (fragPageEnum) {
            case ANNOUNCE: {
                fragBackTool.show(SDKConfig.CONTAINER_ID, AnnounceFrag.newInstance(this), true);
                break;
            }
            case AUTO_LOGIN: {
                //autoLogin 这里可以直接完全透明，把背景去掉
                clearBackground();
                fragBackTool.show(SDKConfig.CONTAINER_ID, AutoLoginFrag.newInstance(this), true);
                break;
            }
            case LOGIN_PRE: {
                fragBackTool.show(SDKConfig.CONTAINER_ID, LoginPreFrag.newInstance(this), true);
                break;
            }
            case LOGIN_GUEST: {
                fragBackTool.show(SDKConfig.CONTAINER_ID, CommonAttentionFrag.newInstance(this, CommonAttentionType.GUEST_LOGIN_TYPE), true);
                break;
            }
            case LOGIN_PELNERA: {
                fragBackTool.show(SDKConfig.CONTAINER_ID, LoginFrag.newInstance(this), true);
                break;
            }
            case REGISTER: {
                fragBackTool.show(SDKConfig.CONTAINER_ID, UserAccountChangeFrag.newInstance(this, UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER), true);
                break;
            }
            case FORGET_PSW: {
                fragBackTool.show(SDKConfig.CONTAINER_ID, UserAccountChangeFrag.newInstance(this, UserAccountChangePageType.U_A_C_PAGE_TYPE_FORGET_PSW), true);
                break;
            }
            case USER_CENTER:
                if (user != null) {
                    fragBackTool.show(SDKConfig.CONTAINER_ID, UserCenterFrag.newInstance(this), true);
                } else {
                    InterfaceImpl.getInstance().toStartAgreementOrAnnounceOrLogin(this);
                }
                break;
            case CHANGE_PSW:
                fragBackTool.show(SDKConfig.CONTAINER_ID, UserAccountChangeFrag.newInstance(this, UserAccountChangePageType.U_A_C_PAGE_TYPE_CHANGE_PSW), true);
                break;
            case GUEST_BIND_A_NEW_ACCOUNT:
                fragBackTool.show(SDKConfig.CONTAINER_ID, UserAccountChangeFrag.newInstance(this, UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW), true);
                break;
            case GUEST_BIND_A_EXIST_ACCOUNT:
                fragBackTool.show(SDKConfig.CONTAINER_ID, UserAccountChangeFrag.newInstance(this, UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST), true);
                break;
            case THIRD_BIND:
                fragBackTool.show(SDKConfig.CONTAINER_ID, UserAccountChangeFrag.newInstance(this, UserAccountChangePageType.U_A_C_PAGE_TYPE_THIRD_BIND), true);
                break;
            case PAY_JAPAN_BIRTHDAY:
                fragBackTool.show(SDKConfig.CONTAINER_ID, PayJapanBirthdayFrag.newInstance(this), true);
                break;
            case APP_REVIEW:
                fragBackTool.show(SDKConfig.CONTAINER_ID, AppReviewFrag.newInstance(this), true);
                break;
            // Any enum value not listed shows nothing and leaves the default background in place.
            default:
                //do nothing
        }
    }

    public void setBackground() {
        ll_mts_sdk_act_page.setBackgroundColor(getResources().getColor(R.color.mts_bg_foundation));
    }

    public void clearBackground() {
        ll_mts_sdk_act_page.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * The soft keyboard is hidden first, so it does not stay over the next page.
     */
    @Override
    public void onBackPressed() {
        SoftKeyboardU.hideSoftKeyboard(this);
        Fragment currentShowFragment = fragBackTool.getCurrentShowFragment();
        if (currentShowFragment == null) {
            onBackPressedNormal();
        } else {
            // fragBackTool.back() gets the first chance to handle the press; only when it returns
            // false do the page-specific rules apply. The announcement swallows the press
            // entirely, and the birthday page decides for itself through onPreBack. Every other
            // fragment falls through to the inherited back handling.
            if (!fragBackTool.back()) {
                if (currentShowFragment instanceof AnnounceFrag) {
                    //公告界面无法进一步退出
                    return;
                } else if (currentShowFragment instanceof PayJapanBirthdayFrag) {
                    ((PayJapanBirthdayFrag) currentShowFragment).onPreBack();
                    return;
                }
                onBackPressedNormal();
            }
        }
    }

    /**
     * Clears fragBackTool's records before the inherited back handling runs.
     */
    private void onBackPressedNormal() {
        fragBackTool.clear();
        super.onBackPressed();
    }

    //finish时使用淡入淡出动画
    @Override
    public void finish() {
        // Applies the same fade used when startShow launches the activity, so it opens and closes
        // with matching transitions.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        SDKActivityCache.getInstance().clearWrActivities();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // fragBackTool is null-checked, and the result goes only to the current fragment while it
        // is visible; hidden fragments never receive it.
        if (fragBackTool != null && fragBackTool.getCurrentShowFragment() != null
                && fragBackTool.getCurrentShowFragment().isVisible()) {
            //仅把回调交给当前显示的界面处理
            fragBackTool.getCurrentShowFragment().onActivityResult(requestCode, resultCode, data);
        }
    }
}
