/*
 * Implements the SDK facade that a game calls, routing every public entry point and every
 * forwarded activity lifecycle event through one singleton. Initialisation stores the game
 * activity, callback and parameters, validates them, applies the language, and waits for privacy
 * agreement before fetching remote configuration. The result is reported through an internal
 * callback, which filters and post-processes events before passing them to the game's callback.
 * Most public calls hop onto the UI thread, drop calls made within one second of the last accepted
 * one, and restart initialisation instead of running when init has not succeeded. The game
 * activity is held weakly, and every call checks that it is still alive before using it.
 */
package com.velvibex.overseas.micasdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.velvibex.baselib.base.app.CrashHandler;
import com.velvibex.baselib.base.app.SDKActivityCache;
import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.share.SharedPfBase;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.OneBtnNoticeSmallBtnDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.custom.tools.LocaleLanguageTool;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.ApiClientPay;
import com.velvibex.overseas.micasdk.repository.http.ApiClientVersion;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.base.IOverseasBaseMicaSDK;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;
import com.velvibex.overseas.micasdk.ui.appreview.IOnAppReviewChoice;
import com.velvibex.overseas.micasdk.ui.pay.PayHelper;
import com.velvibex.overseas.micasdk.ui.privacy.UserPrivacyProtocolAct;
import com.velvibex.overseas.micasdk.ui.privacy.UserPrivacyProtocolActVer2;

import java.lang.ref.WeakReference;

/**
 *
 * InterfaceImpl类作用：
 *              1.接收并处理被代理来的事件
 *              2.滤掉1秒内的重复事件
 *              3.所有的生命周期方法处理逻辑都放在这里
 *              4.管理游戏的activity
 *
 */
public class InterfaceImpl implements IOverseasBaseMicaSDK {
    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this class, and
     * class initialisation makes that creation happen exactly once across threads.
     */
    private static class SingleHolder {
        private static final InterfaceImpl INSTANCE = new InterfaceImpl();
    }

    //1s 防重复的限制时长
    private static final int LIMIT_TIME_MS = 1000 * 1;

    /**
     * Changed only through setInitSuccess; checkInitFail reads it, so until it is true every
     * guarded entry point restarts initialisation instead of running.
     */
    private boolean initSuccess = false;
    /**
     * Set the first time the privacy page is shown because no agreement is saved. It is private
     * and never reset here, so onNewIntent can re-show the page whenever agreement is still
     * missing.
     */
    private boolean isInOnNewIntentUserProtocolUICanShow = false;//在onNewIntent中判断是否可以显示用户协议界面
    private IOnAppReviewChoice mOnAppReviewChoice;
    /**
     * 根据游戏的Activity的生命周期进行变化
     * 在游戏的Activity的onCreate()的时候赋值，在游戏的Activity的onDestroy()的时候不回收
     * 生命周期：同游戏的Activity
     */
    private WeakReference<Activity> wrActivity;
    /**
     * Time of the last accepted call, in epoch milliseconds. One value is shared by every
     * debounced entry point, so a pay call within a second of an accepted login is dropped as
     * well.
     */
    long lastMS = 0;

    /**
     * Returns the listener stored by the most recent appReview call, or null if appReview has not
     * run yet.
     */
    public IOnAppReviewChoice getmOnAppReviewChoice() {
        return mOnAppReviewChoice;
    }

    /**
     * 初始化参数
     */
    private ArrayMap<MTSInitParamKey, String> mInitParams;
    /**
     * Lazily fills a placeholder map and logs an error only when init has not stored the game's
     * map. Once init runs, this returns the caller's own map, which checkInitParamsFail has
     * already rewritten in place.
     */
    public ArrayMap<MTSInitParamKey, String> getmInitParams() {
        if (mInitParams == null) {
            mInitParams = new ArrayMap<>();
            mInitParams.put(MTSInitParamKey.GAME_NAME, "");
            mInitParams.put(MTSInitParamKey.GAME_CHANNEL_ID, "-1");
            mInitParams.put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, "https://www/");
            mInitParams.put(MTSInitParamKey.SDK_OTHER_BASE_URL, "https://www/");
            mInitParams.put(MTSInitParamKey.SDK_PAY_BASE_URL, "https://www/");
            mInitParams.put(MTSInitParamKey.SDK_CONFIG_BASE_URL, "https://www/");
            LogU.e("initParams == null , init(...) params are error!!!");
        }
        return mInitParams;
    }

    /**
     * sdk内部的回调方法，只为sdk内部使用
     */
    private MTSCallback sdkCallback;
    /**
     * Built once and reused. Every internal result goes through this object rather than straight
     * to the game, so per-event side effects (pay setup, login state, the init-reported flag)
     * happen before the game hears about it.
     */
    public MTSCallback getSdkCallback() {
        if (sdkCallback == null) {
            sdkCallback = new MTSCallback() {
                @Override
                public void onBack(MTSCallBackEventType type,
                                   ArrayMap<MTSCallbackField, String> callbackParams) {
                    LogU.d("SDK 内部的sdkCallback ：type = %s, data = %s", type, callbackParams.toString());

                    //初始化成功需要处理相关业务
                    if (type == MTSCallBackEventType.INIT_SUCCESS) {
                        // Duplicate INIT_SUCCESS events, for example from a retry that succeeds
                        // after an earlier success, are dropped until an exit event clears the
                        // flag.
                        if (isInitSuccHadReturnedToGame) {
                            return;
                        }
                        // Pay is set up against the current game activity before the game is told
                        // init succeeded, so a pay call made from the game's handler finds it
                        // ready.
                        PayHelper.getInstance().initPay(getGameActivity());
                        PayHelper.getInstance().onActivityCreate();
                        callbackToGame(type, callbackParams);
                        // The flag is set after forwarding, so the event that sets it still
                        // reaches the game.
                        isInitSuccHadReturnedToGame = true;
                    } else if (type == MTSCallBackEventType.INIT_FAIL) {
                        // Once success has been reported, a later failure (such as a failed retry)
                        // is not passed on, so the game never sees INIT_FAIL after INIT_SUCCESS in
                        // the same session.
                        if (isInitSuccHadReturnedToGame) {
                            return;
                        }
                        callbackToGame(type, callbackParams);
                    } else if (type == MTSCallBackEventType.LOGIN_SUCCESS
                            || type == MTSCallBackEventType.REGISTER_SUCCESS
                            || type == MTSCallBackEventType.ACCOUNT_SWITCH_SUCCESS
                            || type == MTSCallBackEventType.ACCOUNT_INFO_REFRESH
                            || type == MTSCallBackEventType.GUEST_BIND_PHONE_SUCCESS) {
                        //登录/注册/账号切换/账号信息刷新/游客绑定手机 成功需要处理相关业务
                        UserHelper.getInstance().setIsOnLoginState(true);
                        // Login state is marked and pay is told about the user before the game
                        // receives any of these five events.
                        PayHelper.getInstance().onUserLogin();
                        callbackToGame(type, callbackParams);
                    } else if (type == MTSCallBackEventType.PERMISSION_ALL_SUCCESS) {
                        callbackToGame(type, callbackParams);
                    } else if (type == MTSCallBackEventType.PERMISSION_PART_FAIL) {
                        callbackToGame(type, callbackParams);
                    } else if (type == MTSCallBackEventType.EXIT_SELF_SHOW_DIALOG
                            || type == MTSCallBackEventType.EXIT_CHANNEL_HAD_DIALOG_OK) {
                        //退出时重置标记，之后的初始化成功可以再次回调给游戏
                        isInitSuccHadReturnedToGame = false;

                        callbackToGame(type, callbackParams);
                    } else {
                        callbackToGame(type, callbackParams);
                    }
                }
            };
        }
        return sdkCallback;
    }

    /**
     * True between a reported INIT_SUCCESS and the next exit event; read and written only by the
     * internal callback.
     */
    private boolean isInitSuccHadReturnedToGame;

    /**
     * 回调给游戏层，回调给游戏的回调接口
     * @param type
     * @param callbackParams
     */
    private void callbackToGame(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> callbackParams) {
        // Without a game callback, events are only logged and are otherwise lost.
        if (mMtsGameCallback != null) {
            mMtsGameCallback.onBack(type, callbackParams);
        } else {
            LogU.e("init(...) params are error, mtsCallback is null!!!");
        }
    }

    /**
     * 回调给游戏的回调接口
     */
    protected MTSCallback mMtsGameCallback;


    /**
     * Private so that getInstance is the only way to reach the shared state.
     */
    private InterfaceImpl() {}

    public static InterfaceImpl getInstance() {
        return SingleHolder.INSTANCE;
    }


    //===========游戏的Activity生命周期同步方法封装===========
    public boolean isGameActivityValid() {
        // False both before any activity is stored and after the garbage collector has cleared the
        // weak reference.
        return wrActivity != null && wrActivity.get() != null;
    }

    /**
     * 获取游戏的Activity
     * @return Activity
     */
    protected Activity getGameActivity() {
        // Throws if no activity was ever stored and returns null after collection, so callers
        // check isGameActivityValid (via checkGameActivityFail) first.
        return wrActivity.get();
    }

    /**
     * 设置游戏的Activity
     */
    private void setGameActivity(Activity activity) {
        // A weak reference keeps the SDK from holding a destroyed activity in memory. Each init
        // and onCreate replaces it, so the latest activity wins.
        wrActivity = new WeakReference<>(activity);
    }

    /**
     * sdk的初始化是否成功
     * @return boolean
     */
    public boolean isInitSuccess() {
        return initSuccess;
    }

    /**
     * sdk的初始化是否成功
     * @param initSuccess boolean
     */
    public void setInitSuccess(boolean initSuccess) {
        this.initSuccess = initSuccess;
    }

    /**
     * 检测是否重复点击
     * @return
     */
    private boolean checkIsRepeatClick() {
        long currentMS = System.currentTimeMillis();
        // Example: with lastMS 10000, a call at 10500 gives 500 and is dropped without moving
        // lastMS; a call at 11200 gives 1200 and is accepted, setting lastMS to 11200. A
        // difference of 0 or less, such as a clock moved back, is also accepted.
        if (currentMS - lastMS > 0 && currentMS - lastMS < LIMIT_TIME_MS) {
            return true;
        } else {
            lastMS = currentMS;
        }
        return false;
    }


    //===============公用界面抽象方法(对外方法)===================

    /**
     * 初始化
     *
     * @param initParams 初始化参数，包含游戏名、渠道id及各服务的基础地址
     * @param mtsCallback sdkCallback
     */
    @Override
    public void init(final Activity activity,
                     final ArrayMap<MTSInitParamKey, String> initParams,
                     final MTSCallback mtsCallback) {
        // All init work runs on the UI thread because it touches views, starts activities and
        // enables the orientation detector.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Activity, params and callback are stored before any validation, so the checks
                // below and later callbacks work against this call's values even when validation
                // fails.
                setGameActivity(activity);
                mInitParams = initParams;
                mMtsGameCallback = mtsCallback;
                // Init stops silently if the activity reference is already gone, because no dialog
                // can be shown and no callback is reached here.
                if (checkGameActivityFail()) return;

                String languageTypeFromInit = "";
                // LANGUAGE_TYPE is optional. When it is absent, the empty string makes
                // changeLanguage fall back to the saved language code.
                if (mInitParams != null && mInitParams.get(MTSInitParamKey.LANGUAGE_TYPE) != null) {
                    languageTypeFromInit = mInitParams.get(MTSInitParamKey.LANGUAGE_TYPE);
                }
                LogU.d("init to changeSDKLanguage, languageTypeFromInit = " + languageTypeFromInit);
                changeLanguage(languageTypeFromInit);

                // The detector is created once for the first init activity and only re-enabled on
                // later inits.
                if (myOrientationDetector == null) {
                    myOrientationDetector = new LocaleLanguageTool.MyOrientationDetectorForResetLanguage(getGameActivity());
                }
                myOrientationDetector.enable();

                // Runs after the language is set, so any failure dialog uses the chosen language.
                // A true result means a failure was already reported or shown.
                if (checkInitParamsFail(getGameActivity(), initParams, mMtsGameCallback)) return;

                // The collect-resource base URL is always copied from the config base URL,
                // overwriting any value the game supplied for that key.
                mInitParams.put(MTSInitParamKey.SDK_COLLECT_RES_CONST_BASE_URL, initParams.get(MTSInitParamKey.SDK_CONFIG_BASE_URL));

                // The account base URL is persisted before the config request, which may depend on
                // it being stored.
                SharedPfBase.getInstance().setAccountBaseUrl(
                        getGameActivity(), initParams.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL));
                // The result of this first config fetch is not used: success, failure and
                // no-network all lead to the privacy check, and realInit fetches again and reports
                // the real outcome.
                InterfaceImplHelper.getInstance().getInitConfigs(
                        getGameActivity(), false, new InterfaceImplHelper.OnGetInitConfigsListener() {
                    @Override
                    public void onGetSuccess(String beautifulcat_sdk_url, String cloudy_menu_path) {
                        checkPrivacyAndRealInit();
                    }

                    @Override
                    public void onGetFailed() {
                        checkPrivacyAndRealInit();
                    }

                    @Override
                    public void onNoNetFailed() {
                        checkPrivacyAndRealInit();
                    }
                });
            }
        });
    }

    private void checkPrivacyAndRealInit() {
        if (checkGameActivityFail()) return;

        // Agreement is read from persisted config, so once a player has agreed, later launches go
        // straight to realInit.
        boolean isHadAgreePrivacyProtocol = ConfigsHelper.getInstance().isHadAgreePrivacyProtocol(getGameActivity());

        /**如果没有同意过用户协议,需要弹出用户协议
         */
        if (!isHadAgreePrivacyProtocol) {
            isInOnNewIntentUserProtocolUICanShow = true;
            showUserPrivacyProtocolAct();
        } else {
            realInit(false);
        }
    }

    private void showUserPrivacyProtocolAct() {
        ArrayMap<MTSInitParamKey, String> initParams = getInstance().getmInitParams();

        // Only a numeric channel id is parsed. A missing or non-numeric value becomes -1, which
        // selects the Ver2 page like every other id except 3.
        String gameChannelIdStr = initParams.get(MTSInitParamKey.GAME_CHANNEL_ID);
        int gameChannelIdIntV;
        if (gameChannelIdStr != null && StringU.checkStrIsNum(gameChannelIdStr)) {
            gameChannelIdIntV = Integer.parseInt(gameChannelIdStr);
        } else {
            gameChannelIdIntV = -1;
            LogU.e("init param game_channel_id must be a number!!! now it is : " + gameChannelIdStr);
        }

        // Example: "3" shows the first privacy page; "5", "7" or "abc" (parsed as -1) all show the
        // Ver2 page.
        if (gameChannelIdIntV == 3) {
            showUserPrivacyProtocolActVer1();
        } else if (gameChannelIdIntV == 5) {
            showUserPrivacyProtocolActVer2();
        } else {
            showUserPrivacyProtocolActVer2();
        }
    }

    private void showUserPrivacyProtocolActVer1() {
        Intent intent = new Intent(getGameActivity(), UserPrivacyProtocolAct.class);
        // Both privacy pages use request code 101. Completion is detected in onActivityResult by
        // the result code RESULT_CODE_AGREE (also 101), so the page must finish with it.
        getGameActivity().startActivityForResult(intent, 101);

        //淡入淡出动画效果
        getGameActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void showUserPrivacyProtocolActVer2() {
        Intent intent = new Intent(getGameActivity(), UserPrivacyProtocolActVer2.class);
        // Same request code 101 as the first page, so onActivityResult handles both pages alike.
        getGameActivity().startActivityForResult(intent, 101);

        //淡入淡出动画效果
        getGameActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 同意用户协议后调用的方法 或者 初始化失败点击重试的时候调用的方法
     */
    private void realInit(final boolean isRetry) {
        if (checkGameActivityFail()) return;

        // The fetch runs on the UI thread because realInit can be reached from dialog clicks and
        // activity results as well as from init.
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterfaceImplHelper.getInstance().getInitConfigs(
                        getGameActivity(), isRetry, new InterfaceImplHelper.OnGetInitConfigsListener() {
                    @Override
                    public void onGetSuccess(String beautifulcat_sdk_url, String cloudy_menu_path) {
                        onGetInitConfigsSuccess(beautifulcat_sdk_url, cloudy_menu_path);
                    }

                    @Override
                    public void onGetFailed() {
                        // A generic init-failure message and the network message below both lead
                        // to the same retry dialog and INIT_FAIL event.
                        onGetInitConfigsFailed(getGameActivity().getString(R.string.mts_sdk_init_fail));
                    }

                    @Override
                    public void onNoNetFailed() {
                        onGetInitConfigsFailed(getGameActivity().getString(R.string.mts_need_check_net_setting));
                    }
                });
            }
        });
    }

    /**
     * 成功获得init当中的config
     * @param beautifulcat_sdk_url
     * @param cloudy_menu_path
     */
    private void onGetInitConfigsSuccess(String beautifulcat_sdk_url, String cloudy_menu_path) {
        // The four API clients are re-initialised before success is reported, so requests the game
        // makes in response to INIT_SUCCESS use the fetched configuration.
        ApiClientAccount.getInstance().reInit();
        ApiClientOther.getInstance().reInit();
        ApiClientPay.getInstance().reInit();
        ApiClientVersion.getInstance().reInit();
        // getSdkCallback creates the callback on demand and never returns null here, so this
        // branch always runs.
        if(getSdkCallback() != null) {
            getSdkCallback().onBack(
                    MTSCallBackEventType.INIT_SUCCESS,
                    CallbackDataCreateU.initData(beautifulcat_sdk_url, cloudy_menu_path));
        }
    }

    /**
     * 获得init当中的config失败
     * @param content
     */
    private void onGetInitConfigsFailed(String content) {
        // The retry button calls realInit(true), so the player can retry as often as the fetch
        // keeps failing.
        InterfaceImplHelper.getInstance().showInitFailBtnDialog(
                getGameActivity(), content, new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
                    @Override
                    public void onBtnClick() {
                        /**
                         * 点击重试按钮时, 重新走初始化流程
                         */
                        realInit(true);
                    }
                }
        );
        //初始化失败也要回调给游戏
        getSdkCallback().onBack(
                MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
    }

    /**
     * 检查init时传入的参数是否都不问题
     * @param initParams 初始化传入的参数，如果需要使用到，就取出来并保存起来
     */
    private boolean checkInitParamsFail(final Activity activity,
                                        final ArrayMap<MTSInitParamKey, String> initParams,
                                        final MTSCallback mtsCallback) {
        // Order matters: a null game callback is checked first, and it only shows a dialog because
        // no game callback exists to receive INIT_FAIL.
        if (mtsCallback == null) {
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
            LogU.e("init(...) params are error, mtsCallback is null!!!");
            return true;
        } else if (!ActivityU.isActivityValid(activity)) {
            // An invalid activity reports INIT_FAIL but shows no dialog, since none can be shown
            // on it.
            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
            LogU.e("init(...) params are error, GameActivity instance is null!!!");
            return true;
        } else if (initParams == null || initParams.isEmpty()) {
            // A null or empty map gets both the retry dialog and INIT_FAIL.
            InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
            getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
            LogU.e("init(...) params are error, initParams is null!!!");
            return true;
        } else {
            //对可能传错的Url进行格式化处理
            initParams.put(
                    MTSInitParamKey.SDK_ACCOUNT_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL)));
            initParams.put(
                    MTSInitParamKey.SDK_OTHER_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_OTHER_BASE_URL)));
            initParams.put(
                    MTSInitParamKey.SDK_CONFIG_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_CONFIG_BASE_URL)));
            initParams.put(
                    MTSInitParamKey.SDK_PAY_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_PAY_BASE_URL)));
            initParams.put(
                    MTSInitParamKey.SDK_CS_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_CS_BASE_URL)));
            initParams.put(
                    MTSInitParamKey.SDK_CS_OSS_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_CS_OSS_URL)));
            // CS, CS OSS and static URLs are formatted like the others but are optional; only the
            // four checks below reject an empty base URL.
            initParams.put(MTSInitParamKey.SDK_STATIC_BASE_URL, StringU.formatBaseUrl(initParams.get(MTSInitParamKey.SDK_STATIC_BASE_URL)));

            //检查init时 参数为必须的初始化参数 是否不为空 不为空的判断
            String gameName = initParams.get(MTSInitParamKey.GAME_NAME);
            // Required values are read after URL formatting, so the empty checks see the formatted
            // strings and the caller's map keeps them.
            if (StringU.isNullOrEmpty(gameName)) {
                InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
                getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
                LogU.e("init param gameName is necessary!!! now it is : null");
                return true;
            }

            String gameChannelId = initParams.get(MTSInitParamKey.GAME_CHANNEL_ID);
            // The channel id must be present and numeric. Example: "12" passes; "", null or "12a"
            // fail with the retry dialog and INIT_FAIL.
            if (StringU.isNullOrEmpty(gameChannelId) || !StringU.checkStrIsNum(gameChannelId)) {
                InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
                getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
                LogU.e("init param game_channel_id must be a number!!! now it is : " + gameChannelId);
                return true;
            }

            String sdkAccountBaseUrl = initParams.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL);
            if (StringU.isNullOrEmpty(sdkAccountBaseUrl)) {
                InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
                getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
                LogU.e("init param sdkAccountBaseUrl is necessary!!! now it is : null");
                return true;
            }

            String sdkOtherBaseUrl = initParams.get(MTSInitParamKey.SDK_OTHER_BASE_URL);
            if (StringU.isNullOrEmpty(sdkOtherBaseUrl)) {
                InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
                getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
                LogU.e("init param sdkOtherBaseUrl is necessary!!! now it is : null");
                return true;
            }

            String sdkPayBaseUrl = initParams.get(MTSInitParamKey.SDK_PAY_BASE_URL);
            if (StringU.isNullOrEmpty(sdkPayBaseUrl)) {
                InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
                getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
                LogU.e("init param sdkPayBaseUrl is necessary!!! now it is : null");
                return true;
            }

            String sdkConfigBaseUrl = initParams.get(MTSInitParamKey.SDK_CONFIG_BASE_URL);
            if (StringU.isNullOrEmpty(sdkConfigBaseUrl)) {
                InterfaceImplHelper.getInstance().showInitFailMsgDialogAndRetryPlatInit(activity);
                getSdkCallback().onBack(MTSCallBackEventType.INIT_FAIL, CallbackDataCreateU.initData("", ""));
                LogU.e("init param sdkConfigBaseUrl is necessary!!! now it is : null");
                return true;
            }

            // Reached only when the game name, a numeric channel id, and the account, other, pay
            // and config base URLs are all present.
            return false;
        }
    }

    /**
     * 用户协议
     */
    @Override
    public void userAgreement() {
        // The activity is checked before runOnUiThread because it is needed to post the work at
        // all.
        if (checkGameActivityFail()) return;
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the debounce and init checks run here; when init has not succeeded,
                // checkInitFail starts a retry.
                if (checkIsRepeatClick()) return;
                checkInitFail();
            }
        });
    }

    /**
     * 登录的入口,
     */
    @Override
    public void login() {
        // Login requires a live activity, an accepted (not repeated) call and finished init, in
        // that order.
        if (checkGameActivityFail()) return;
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) return;
                if (checkInitFail()) return;

                // Login may first show a new announcement instead of the login page.
                toStartAgreementOrAnnounceOrLogin(getGameActivity());
            }
        });
    }

    public void toStartAgreementOrAnnounceOrLogin(final Activity activity) {
        // The announcement check is asynchronous, so the activity passed in is checked again when
        // the result arrives, because it may have been destroyed meanwhile.
        InterfaceImplHelper.getInstance().checkNewAnnounceIsNeedShow(activity, new InterfaceImplHelper.OnCheckedNewAnnounce() {
            @Override
            public void onChecked(final boolean isNewAnnounce) {
                // The check result is discarded if the activity is gone by the time it arrives.
                if (!ActivityU.isActivityValid(activity)) {
                    return;
                }
                //公告显示弹窗
                if (isNewAnnounce) {
                    FoundationActivity.startShow(activity, FragPageEnum.ANNOUNCE);
                } else {
                    startLoginOrAutoLogin(activity);
                }
            }
        });
    }

    public void startLoginOrAutoLogin(final Activity activity) {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A saved token selects the auto-login page; an empty or missing token selects the
                // normal pre-login page.
                String token = UserHelper.getInstance().getToken(activity);
                if (StringU.isNullOrEmpty(token)) {
                    FoundationActivity.startShow(activity, FragPageEnum.LOGIN_PRE);
                } else {
                    FoundationActivity.startShow(activity, FragPageEnum.AUTO_LOGIN);
                }
            }
        });
    }

    /**
     * 实名认证接口
     */
    @Override
    public void realNameAuth() {
        if (checkGameActivityFail()) return;
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) return;
                // As with userAgreement, the only effect is to start an init retry when init has
                // not succeeded.
                checkInitFail();
            }
        });
    }

    /**
     * 退出登录
     */
    @Override
    public void logout() {
        if (checkGameActivityFail()) return;
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) return;
                if (checkInitFail()) return;

                // Logout is guarded by the debounce and the init check, so calling it before init
                // succeeds starts a retry instead of logging out.
                InterfaceImplHelper.getInstance().normalLogout(getGameActivity());
            }
        });
    }

    /**
     * 打开用户中心
     */
    @Override
    public void userCenter() {
        if (checkGameActivityFail()) return;
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) return;
                if (checkInitFail()) return;

                // The user center opens only after init has succeeded.
                FoundationActivity.startShow(getGameActivity(), FragPageEnum.USER_CENTER);
            }
        });
    }

    /**
     * 账号切换
     */
    @Override
    public void accountSwitch() {
        if (checkGameActivityFail()) return;
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) return;
                if (checkInitFail()) return;

                // The current session is logged out first, and the login flow is started again
                // after a 700 ms delay on the main looper.
                InterfaceImplHelper.getInstance().normalLogout(getGameActivity());
                //延迟后再拉起登录流程
                final Handler handler = new Handler(Looper.getMainLooper());
                // The delayed task re-reads the game activity when it fires, so it uses whichever
                // activity is stored at that moment.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toStartAgreementOrAnnounceOrLogin(getGameActivity());
                    }
                }, 700);
            }
        });
    }

    /**
     * 退出游戏
     */
    @Override
    public void exitGame() {
        // Exit is neither debounced nor gated on init, so the game can always ask to exit.
        if (checkGameActivityFail()) return;

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exitGame(getGameActivity());
            }
        });
    }

    /**
     * Posts again to the UI thread even when already on it, so the event is delivered on a later
     * loop pass.
     */
    private void exitGame(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sending EXIT_SELF_SHOW_DIALOG through the internal callback clears the
                // init-reported flag before the game receives it.
                getSdkCallback().onBack(
                        MTSCallBackEventType.EXIT_SELF_SHOW_DIALOG,
                        CallbackDataCreateU.emptyData());
            }
        });
    }

    /**
     * 调起支付界面
     */
    @Override
    public void pay(final ArrayMap<MTSPayParamKey, String> payParams) {
        if (checkGameActivityFail()) return;

        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pay shares the same one-second debounce, so a double tap on a purchase button
                // starts only one pay flow.
                if (checkIsRepeatClick()) return;
                if (checkInitFail()) return;

                // The game's pay parameters are passed straight to PayHelper without validation
                // here.
                PayHelper.getInstance().startPay(getGameActivity(), payParams);
            }
        });
    }

    /**
     * 切换SDK当前的语言接口
     *
     * @param languageCode 语言代码，为空时使用已保存的语言
     */
    @Override
    public void changeSDKLanguage(final String languageCode) {
        if (checkGameActivityFail()) return;
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changeLanguage(languageCode);
            }
        });
    }

    private void changeLanguage(String languageCode) {
        // Example: null or "" falls back to the saved code and re-applies it; a non-empty code
        // replaces it.
        String newLanguageCode = StringU.isNotNullOrEmpty(languageCode) ?
                languageCode : ConfigsHelper.getInstance().getLanguageCode(getGameActivity());
        LogU.d("changeSDKLanguage newLanguageCode = " + newLanguageCode);

        LocaleLanguageTool.changeLocaleLanguage(getGameActivity(), newLanguageCode);
        // The application context is updated as well as the activity, so resources loaded through
        // either context use the new language.
        LocaleLanguageTool.changeLocaleLanguage(getGameActivity().getApplicationContext(), newLanguageCode);

        // The applied code is saved, so lifecycle hooks and adaptAttachBaseContextBeforeSupper
        // later re-apply the same language.
        ConfigsHelper.getInstance().setLanguageCode(getGameActivity(), newLanguageCode);
    }

    /**
     * AppReview---应用内好评接口
     */
    @Override
    public void appReview(final IOnAppReviewChoice onAppReviewChoice) {
        if (checkGameActivityFail()) return;
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkIsRepeatClick()) return;
                if (checkInitFail()) return;

                // The listener is stored on the singleton before the review page opens, so that
                // page can fetch it through getmOnAppReviewChoice.
                mOnAppReviewChoice = onAppReviewChoice;
                FoundationActivity.startShow(getGameActivity(), FragPageEnum.APP_REVIEW);
            } 
        });
    }


    //==================================公用界面监听方法（对外方法）================================

    /**
     * 需在游戏自定义Application的attachBaseContext方法中调用此生命周期代理方法
     */
    @Override
    public void appAttachBaseContext(Context context) {
        LogU.d("appAttachBaseContext");
    }

    /**
     * 需在游戏自定义Application的onCreate方法中调用此生命周期代理方法
     */
    @Override
    public void appOnCreate(Context context) {
        // The crash handler is installed as the process-wide default, replacing any default
        // handler already set.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(context));
        LogU.init("mica_team_sdk");
        LogU.d("appOnCreate");
    }

    /**
     * onActivityCreate
     */
    @Override
    public void onCreate(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A later onCreate replaces the activity stored by init, so each new game activity
                // becomes the target of SDK calls.
                setGameActivity(activity);
                // Every created activity is also recorded in the shared activity cache.
                SDKActivityCache.getInstance().addActivity(activity);
            }
        });
    }

    /**
     * 游戏的生命周期
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        if (isInitSuccess()) {
            return;
        }

        PayHelper.getInstance().onActivityResume();

        // Paired with the disable in onPause, so orientation-driven language resets stop while the
        // activity is paused.
        if (myOrientationDetector != null) {
            myOrientationDetector.enable();
        }
    }

    @Override
    public void onRestart() {
        if (checkGameActivityFail()) return;
        // Re-applies the saved language when the activity restarts, in case its resources were
        // reset while stopped.
        LocaleLanguageTool.changeLocaleLanguage(
                getGameActivity(), ConfigsHelper.getInstance().getLanguageCode(getGameActivity()));
    }

    @Override
    public void onPause() {
        // Stops the orientation listener while the activity is paused; enable calls in init and
        // onResume turn it back on.
        if (myOrientationDetector != null) {
            myOrientationDetector.disable();
        }
    }

    @Override
    public void onStop() {

    }


    @Override
    public void onDestroy() {
        if (checkGameActivityFail()) return;
        // Cleanup is passed to the helper and PayHelper; the weak activity reference itself is
        // left in place.
        InterfaceImplHelper.getInstance().onDestroy(getGameActivity());
        PayHelper.getInstance().onActivityDestroy();
    }

    /**
     * onActivityResult
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (checkGameActivityFail()) return;
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Only the result code is checked, not the request code. Agreement is confirmed
                // again from saved config before realInit, so the result code alone does not start
                // init.
                if (resultCode == UserPrivacyProtocolAct.RESULT_CODE_AGREE) {
                    //用户同意协议以后
                    if (ConfigsHelper.getInstance().isHadAgreePrivacyProtocol(getGameActivity())) {
                        realInit(false);
                    }
                }

                // Every result, including the privacy result, is also forwarded to the helper for
                // its own request codes.
                InterfaceImplHelper.getInstance().onActivityResult(getGameActivity(), requestCode, resultCode, data);
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (checkGameActivityFail()) return;
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogU.d("onNewIntent getGameActivity() = " + getGameActivity().getLocalClassName());

                //重新应用保存的语言
                LocaleLanguageTool.changeLocaleLanguage(
                        getGameActivity(), ConfigsHelper.getInstance().getLanguageCode(getGameActivity()));

                // The privacy page is re-shown only if it was shown before and agreement is still
                // not saved, so a new intent cannot bypass it.
                if (!ConfigsHelper.getInstance().isHadAgreePrivacyProtocol(getGameActivity())
                        && isInOnNewIntentUserProtocolUICanShow) {
                    showUserPrivacyProtocolAct();
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        if (checkGameActivityFail()) return;
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Permission results go to the helper, which handles requests made through
                // requestPermissions.
                InterfaceImplHelper.getInstance().onRequestPermissionsResult(
                        getGameActivity(), requestCode, permissions, grantResults);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (checkGameActivityFail()) return;
        // A configuration change such as rotation can reset the activity locale, so the saved
        // language is applied again.
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /**
                 * 支持平板的横竖屏切换
                 */
                LocaleLanguageTool.changeLocaleLanguage(
                        getGameActivity(), ConfigsHelper.getInstance().getLanguageCode(getGameActivity()));
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, boolean isFullScreen) {
    }


    //==============================其他（权限、资源）=============================

    public Context adaptAttachBaseContextBeforeSupper(final Context context) {
        // Uses the passed context, not the game activity, because this is meant to run in
        // attachBaseContext before the activity is usable. It returns a context adapted to the
        // saved language.
        return LocaleLanguageTool.attachBaseContextAdaptByChangeLanguage(
                context, ConfigsHelper.getInstance().getLanguageCode(context));
    }

    /**
     * 请求权限的类方法，如果可以必须使用此方法
     * @param permissionArr 请求的权限字符串数组
     * @param isNecessary 请求的权限是否是必须的权限，影响到权限请求的其他操作逻辑
     */
    @Override
    public void requestPermissions(final String[] permissionArr, final boolean isNecessary) {
        if (checkGameActivityFail()) return;
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The work is posted to the UI thread and handled entirely by the helper;
                // isNecessary is passed through unchanged.
                InterfaceImplHelper.getInstance().requestPermissions(
                        getGameActivity(), permissionArr, isNecessary);
            }
        });
    }

    /**
     * 获取游戏资源的URL接口
     * @param version
     */
    @Override
    public void getGameResUrls(final String version) {
        if (checkGameActivityFail()) return;
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The version string is passed through unchanged; the helper performs the request
                // with the current game activity.
                InterfaceImplHelper.getInstance().getGameResUrls(getGameActivity(), version);
            }
        });
    }

    @Override
    public void getCollectRes(final String version) {
        if (checkGameActivityFail()) return;
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same forwarding pattern as getGameResUrls.
                InterfaceImplHelper.getInstance().getCollectRes(getGameActivity(), version);
            }
        });
    }

    @Override
    public void track(String trackToken, ArrayMap<String, String> mapParams) {

    }

    /**
     * 公用
     * 开启Logcat日志
     */
    @Override
    public void openLogcat() {
        // Sets a static flag in the logging utility, so it affects all later LogU output, not just
        // this class.
        LogU.isOpenLog = true;
    }

    //==============================私有方法=============================
    private boolean checkGameActivityFail() {
        // Logs and reports failure when the activity was never stored or has been collected; every
        // guarded entry point returns early on true.
        if (!isGameActivityValid()) {
            LogU.e("GameActivity instance == null ," +
                    " GameActivity instance had been recycled!!!");
            return true;
        } else {
            return false;
        }
    }

    private boolean checkInitFail() {
        if (checkGameActivityFail()) return true;

        else if (!isInitSuccess()) {
            // When init has not succeeded, a retry is posted and true is returned, so the current
            // call is abandoned; the game must call again after init succeeds.
            getGameActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    realInit(true);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * 适配横竖屏切换的处理方法，
     * 即当横竖屏切换时修改语言布局
     */
    private LocaleLanguageTool.MyOrientationDetectorForResetLanguage myOrientationDetector;
}
