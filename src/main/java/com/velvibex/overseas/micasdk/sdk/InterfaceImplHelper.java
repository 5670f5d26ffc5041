/*
 * Provides shared helpers for the SDK's public interface: fetching and storing remote init
 * configs, logout, permission requests, game resource and collect-resource lookups, protocol web
 * pages and debug logging. Many methods read the init params, game activity and game callback from
 * InterfaceImpl, then report results through getSdkCallback().onBack with an event type and an
 * ArrayMap of fields. Network calls subscribe RxJava observers whose Disposables are grouped per
 * activity in disposableMap, so onDestroy(activity) is what disposes them. The collect-resource
 * flow can switch server base URLs, rebuild the API clients and refetch configs before it answers
 * the game.
 */
package com.velvibex.overseas.micasdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.base.permission.AndroidPermissionRequest;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.share.SharedPfBase;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.baselib.view.notify.OneBtnNoticeSmallBtnDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.config.enums.ThirdPartParamsKey;
import com.velvibex.overseas.micasdk.custom.tools.LocaleLanguageTool;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.ApiClientPay;
import com.velvibex.overseas.micasdk.repository.http.ApiClientVersion;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.third.login.FacebookLoginHelper;
import com.velvibex.overseas.micasdk.third.login.GoogleLoginHelper;
import com.velvibex.overseas.micasdk.ui.privacy.FullScreenWebViewAct;
import com.velvibex.overseas.micasdk.ui.privacy.ProtocolType;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;

/**
 * Singleton holding UI dialogs, the permission requester and per-activity subscriptions that
 * outlive any single call, so all callers must go through getInstance() to share that state.
 */
public class InterfaceImplHelper {

    /**
     * permissionRequest has no field initializer, so it is still null when this body runs and a
     * new AndroidPermissionRequest is always created here, once per instance.
     */
    private InterfaceImplHelper() {
        if (permissionRequest == null) {
            permissionRequest = new AndroidPermissionRequest();
        }
    }


    /**
     * Holder idiom: INSTANCE is built only when getInstance() first touches this class, and JVM
     * class initialization makes that creation happen once even with concurrent callers.
     */
    private static class SingleHolder {
        private static final InterfaceImplHelper INSTANCE = new InterfaceImplHelper();
    }

    public static InterfaceImplHelper getInstance() {
        return InterfaceImplHelper.SingleHolder.INSTANCE;
    }

    /**
     * Shared stateless Gson used to turn permission arrays into JSON text and to parse the extend
     * init param.
     */
    public static final Gson GSON = new Gson();

    /**
     * Handler bound to the main looper, for posting work to the UI thread from any thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());


    /*******************************************************************************************************************/

    private OneBtnNoticeSmallBtnDialog initFailDialog;

    /**
     * The dialog is created once with the first context passed and then reused, only its text
     * being updated; onDestroy drops the reference so the next call builds it again with a fresh
     * context.
     */
    public void showInitFailBtnDialog(Context context, String msg, OneBtnNoticeSmallBtnDialog.OnDialogClick onDialogClick) {
        if (initFailDialog == null) {
            initFailDialog = new OneBtnNoticeSmallBtnDialog(context, R.style.CommonTransHalfDialog);
        }
        initFailDialog.setBtnText(context.getString(R.string.mts_retry_it));
        initFailDialog.setContent(msg);
        initFailDialog.show(onDialogClick);
    }

    /**
     * Shows the init-fail dialog on the UI thread; its retry button reruns the whole
     * InterfaceImpl.init with the stored game activity, init params and game callback, so those
     * must still be set when the button is pressed.
     */
    protected void showInitFailMsgDialogAndRetryPlatInit(Activity activity) {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInitFailBtnDialog(activity, activity.getString(R.string.mts_sdk_init_fail), new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
                    @Override
                    public void onBtnClick() {
                        // The activity captured here is not used for the retry; init receives
                        // whatever getGameActivity() returns at click time.
                        InterfaceImpl.getInstance().init(
                                InterfaceImpl.getInstance().getGameActivity(),
                                InterfaceImpl.getInstance().getmInitParams(),
                                InterfaceImpl.getInstance().mMtsGameCallback);
                    }
                });
            }
        });
    }


    /**
     * Each call returns a new MsgDialog, so callers own it and nothing is shared between them.
     */
    public MsgDialog newMsgDialog(Context context) {
        return new MsgDialog(context, R.style.CommonTransHalfDialog);
    }

    /**
     * The loading dialog carries the check-network text so a slow request tells the user what to
     * look at.
     */
    public LoadingDialog newLoadingDialog(Context context) {
        return new LoadingDialog(context, R.style.CommonTransHalfDialog, context.getString(R.string.mts_need_check_net_setting));
    }


    /**
     * Maps activity.hashCode() to the subscriptions started for that activity, filled by
     * addDisposable and emptied by clearDisposable from onDestroy.
     */
    private ArrayMap<Integer, HashSet<Disposable>> disposableMap = new ArrayMap<>();

    /**
     * Fetches the SDK config list for the game name and channel id in the init params, stores it
     * through analysisAndSaveConfigsJson, marks init success in InterfaceImpl and reports to the
     * listener. An invalid activity returns with no listener call; no network gives onNoNetFailed;
     * a missing name or non-numeric channel id gives onGetFailed before any request is made.
     */
    public void getInitConfigs(Activity activity, boolean isRetryGet, final OnGetInitConfigsListener onGetInitConfigsListener) {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        if (!NetU.isNetOK(activity)) {
            onGetInitConfigsListener.onNoNetFailed();
            return;
        }

        // Uses the init params map of InterfaceImpl, so init must already have stored those params
        // before this runs.
        final String gameName = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_NAME);
        if (StringU.isNullOrEmpty(gameName)) {
            onGetInitConfigsListener.onGetFailed();
            LogU.e("init param gameName is necessary!!! now it is : " + null);
            return;
        }
        final String game_channel_id = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
        if (game_channel_id == null || !StringU.checkStrIsNum(game_channel_id)) {
            onGetInitConfigsListener.onGetFailed();
            LogU.e("init param game_channel_id must be a number!!! now it is : " + game_channel_id);
            return;
        }
        // Only reached when checkStrIsNum accepted the text, so parseInt gets a numeric string.
        final int gameChannelId = Integer.parseInt(game_channel_id);

        // The dialog is created up front but only shown if the request is still pending when the
        // delayed runnable fires.
        final LoadingDialog loadingDialog = newLoadingDialog(activity);
        // One-element array so the anonymous observer and the lambda can both change the same
        // flag; it starts true and is cleared by the first result, error or completion.
        final boolean[] isLoadingStillNeed = {true};
        // 1000毫秒内，超过这个时长发起请求，没出结果，显示loading弹框
        long delay = isRetryGet ? 0 : 1000;
        // The delayed show must run on the main thread, since the dialog is a UI object, whatever
        // thread the observer is called on.
        final Handler handler = new Handler(Looper.getMainLooper());
        ApiClientAccount.getInstance().configs(activity, gameName, gameChannelId)
                .subscribe(new Observer<Response<JsonArray>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the disposable lets onDestroy cancel this request. The
                        // posted runnable shows the loading dialog after the delay only if no
                        // result has cleared the flag: a reply at 400 ms on a first attempt clears
                        // it before the 1000 ms runnable, so nothing is shown; a reply at 1500 ms
                        // finds the dialog shown at 1000 ms and dismisses it.
                        addDisposable(d, activity);
                        // 1000毫秒内，超过这个时长发起请求，没出结果，显示loading弹框
                        handler.postDelayed(() -> {
                            // Setting the flag false after showing keeps the dialog from being
                            // shown a second time.
                            if (isLoadingStillNeed[0] && ActivityU.isActivityValid(activity)) {
                                loadingDialog.show();
                                isLoadingStillNeed[0] = false;
                            }
                        }, delay);
                    }

                    @Override
                    public void onNext(Response<JsonArray> response) {
                        // If the activity is gone, nothing is updated and the listener is never
                        // called for this response.
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }
                        // Clearing the flag before dismiss stops a not-yet-fired delayed runnable
                        // from showing the dialog after this response.
                        isLoadingStillNeed[0] = false;
                        loadingDialog.dismiss();
                        try {
                            // A server-side failure code marks init as not successful and logs the
                            // code and message.
                            if (!response.isSuccess()) {
                                InterfaceImpl.getInstance().setInitSuccess(false);
                                onGetInitConfigsListener.onGetFailed();
                                LogU.e(
                                        "init get SDK configs request, fail:\n" +
                                                "code:%s\n" +
                                                "msg:%s",
                                        response.getCode(), response.getMsg());
                                return;
                            }
                            // A null, JSON-null or empty array counts as failure, so no defaults
                            // are saved from an empty config list.
                            JsonArray dataJA = response.getData();
                            if (dataJA == null || dataJA.isJsonNull() || dataJA.size() == 0) {
                                InterfaceImpl.getInstance().setInitSuccess(false);
                                onGetInitConfigsListener.onGetFailed();
                                LogU.e("init get SDK configs request, data is null");
                                return;
                            }
                            // May throw for entries with the wrong value types; that is caught
                            // just below and reported as onGetFailed.
                            analysisAndSaveConfigsJson(dataJA);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onGetInitConfigsListener.onGetFailed();
                        }

                        // Only a retry (isRetryGet true) shows the short success message; a first
                        // attempt stays silent on success.
                        if (isRetryGet) {
                            newMsgDialog(activity).setDurationMillis(MsgDialog.DURATION_LOW_MEDIUM).show(activity.getString(R.string.mts_sdk_init_success));
                        }
                        InterfaceImpl.getInstance().setInitSuccess(true);

                        String uuid = "";
                        String mac = "";
                        // Device UUID and MAC are read only when the saved config allows private
                        // user info; otherwise the listener gets empty strings.
                        if (ConfigsHelper.getInstance().isCanGetUserPrivacyInfo(activity)) {
                            uuid = NetU.getAppUUID(activity);
                            mac = NetU.getMAC(activity);
                        }
                        onGetInitConfigsListener.onGetSuccess(uuid, mac);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // As in onNext, a dead activity ends the flow with no listener call and
                        // the dialog left as is.
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }
                        isLoadingStillNeed[0] = false;
                        loadingDialog.dismiss();
                        // Transport errors are treated like a failed response: init not
                        // successful, onGetFailed, and the message logged.
                        InterfaceImpl.getInstance().setInitSuccess(false);
                        onGetInitConfigsListener.onGetFailed();
                        LogU.e(
                                "init get SDK configs request, fail:\n" +
                                        "e:%s",
                                e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Completion only hides the loading state; results are already handled in
                        // onNext.
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }
                        isLoadingStillNeed[0] = false;
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Walks the config array, where each object holds a key "k" and value "v", picks known keys
     * into locals and saves them all with one initRemoteConfigs call. Keys absent from the array
     * are passed with the defaults set below, unknown keys are ignored, and when a key repeats the
     * last entry wins. Value types are not checked, so a non-numeric "v" for a switch or a missing
     * "update_time" for notice or user_agreement throws out of this method.
     */
    public void analysisAndSaveConfigsJson(JsonArray dataJA) throws Exception {
        String realName_notice = "";
        // The three switches default to 1 when the server does not send them.
        int real_switch = 1;
        int anti_addiction_switch = 1;
        int fb_android_switch = 1;
        long noticeUpdateTime = 0;
        String agreement_user_txt = "";
        long agreementUpdateTime = 0;
        String pay_qq = "123456789";
        JsonArray game_resource = new JsonArray();

        String graphic_verify_html_url = "";
        String agreement_version = "";
        String delete_protocol = "";
        String delete_notice = "";

        // Non-object elements such as strings or numbers are skipped rather than failing the whole
        // list.
        for (JsonElement jsonElement : dataJA) {
            if (!jsonElement.isJsonObject() || jsonElement.isJsonNull()) {
                continue;
            }
            JsonObject itemAttributeJo = jsonElement.getAsJsonObject();
            // Each branch re-checks has("k") so objects without a key fall through every branch
            // and are ignored.
            if (itemAttributeJo.has("k") && itemAttributeJo.get("k").getAsString().equals("real_switch")) {
                real_switch = itemAttributeJo.get("v").getAsInt();
            } else if (itemAttributeJo.has("k") && itemAttributeJo.get("k").getAsString().equals("notice")) {
                realName_notice = itemAttributeJo.get("v").getAsString();
                // The notice and user agreement entries also carry an update_time, read as a long
                // and stored next to their text.
                noticeUpdateTime = itemAttributeJo.get("update_time").getAsLong();
            } else if (itemAttributeJo.has("k") && itemAttributeJo.get("k").getAsString().equals("user_agreement")) {
                agreement_user_txt = itemAttributeJo.get("v").getAsString();
                agreementUpdateTime = itemAttributeJo.get("update_time").getAsLong();
            } else if (itemAttributeJo.has("k") && itemAttributeJo.get("k").getAsString().equals("pay_qq")) {
                pay_qq = itemAttributeJo.get("v").getAsString();
            } else if (itemAttributeJo.has("k") && itemAttributeJo.get("k").getAsString().equals("anti_addiction_switch")) {
                anti_addiction_switch = itemAttributeJo.get("v").getAsInt();
            } else if (itemAttributeJo.has("k") && itemAttributeJo.get("k").getAsString().equals("game_resource")) {
                JsonElement itemElement = itemAttributeJo.get("v");
                // game_resource is replaced only when "v" is a JSON array; otherwise the empty
                // array default is kept.
                if (StringU.isJsonArray(itemElement)) {
                    game_resource = itemElement.getAsJsonArray();
                }
            } else if (itemAttributeJo.has("k") && itemAttributeJo.get("k").getAsString().equals("graphic_verify_html_url")) {
                graphic_verify_html_url = itemAttributeJo.get("v").getAsString();
            } else if (itemAttributeJo.has("k") && itemAttributeJo.get("k").getAsString().equals("agreement_version")) {
                agreement_version = itemAttributeJo.get("v").getAsString();
            } else if (itemAttributeJo.has("k") && itemAttributeJo.get("k").getAsString().equals("delete_protocol")) {
                delete_protocol = itemAttributeJo.get("v").getAsString();
            } else if (itemAttributeJo.has("k") && itemAttributeJo.get("k").getAsString().equals("delete_notice")) {
                delete_notice = itemAttributeJo.get("v").getAsString();
            } else if (itemAttributeJo.has("k") && itemAttributeJo.get("k").getAsString().equals("fb_android_switch")) {
                fb_android_switch = itemAttributeJo.get("v").getAsInt();
            }
        }

        // Argument order must match initRemoteConfigs exactly, since several neighbours share a
        // type, such as the two String texts and the two long times.
        ConfigsHelper.getInstance().initRemoteConfigs(
                realName_notice, real_switch,
                agreement_user_txt, noticeUpdateTime, agreementUpdateTime,
                pay_qq, anti_addiction_switch,
                game_resource,
                graphic_verify_html_url, agreement_version,
                delete_protocol, delete_notice, fb_android_switch);
    }

    /*******************************************************************************************************************/

    public void normalLogout(Activity activity) {
        //三方退出登录
        logoutThirdAccount(activity);
        //拿到token后，清空账户相关数据
        String token = UserHelper.getInstance().getToken(activity);
        // The token is read before clearUser, because clearing removes the stored account data
        // that getToken reads; the game then receives that token in the LOGOUT_SUCCESS callback
        // after the activity is finished.
        UserHelper.getInstance().clearUser(activity);
        //token发给游戏。关闭当前Activity。
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).finishActNormal();
        }
        // The callback is sent after the SDK activity is finished, so the game takes over with no
        // SDK screen left open.
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.LOGOUT_SUCCESS,
                CallbackDataCreateU.tokenData(token));
    }

    /**
     * 退出登录时，三方账号的退出
     */
    private void logoutThirdAccount(Activity activity) {
        // 退出登录时，退出谷歌账号
        String clientId = getValueFromInitParamExtendJson(ThirdPartParamsKey.GOOGLE_CLIENT_ID.getKey());
        // Google logout needs the client id from the extend init param and is skipped when it is
        // empty; Facebook logout always runs.
        if (!StringU.isNullOrEmpty(clientId)) {
            GoogleLoginHelper.getInstance().logout(activity, clientId);
        }
        // 退出登录时，退出Facebook账号
        FacebookLoginHelper.getInstance().logout(activity);
    }

    /*******************************************************************************************************************/

    public interface OnCheckedNewAnnounce {
        /**
         * Receives true only when configs were fetched and ConfigsHelper says the announcement
         * should show; every failure path passes false.
         */
        void onChecked(boolean isShow);
    }

    /**
     * Result hooks for getInitConfigs. If the activity is not valid, getInitConfigs returns
     * without calling any of them, so callers must not rely on being called back.
     */
    public interface OnGetInitConfigsListener {
        void onGetFailed();

        void onGetSuccess(String uuid, String mac);

        void onNoNetFailed();
    }

    /**
     * Refreshes configs from the server before deciding, so the answer uses the newest notice data
     * rather than what was saved earlier.
     */
    public void checkNewAnnounceIsNeedShow(Activity activity, final OnCheckedNewAnnounce onCheckedNewAnnounce) {
        // The weak reference keeps this pending request from holding the activity; if it has been
        // collected by the time of the reply, get() returns null.
        final WeakReference<Activity> wrAct = new WeakReference<>(activity);
        if (!NetU.isNetOK(wrAct.get())) {
            onCheckedNewAnnounce.onChecked(false);
            return;
        }
        // Passes false as isRetryGet, so the loading dialog only appears after the 1000 ms delay.
        getInitConfigs(wrAct.get(), false, new OnGetInitConfigsListener() {
            @Override
            public void onGetSuccess(String uuid, String mac) {
                onCheckedNewAnnounce.onChecked(ConfigsHelper.getInstance().isNeedShowAnnounce(wrAct.get()));
            }

            @Override
            public void onGetFailed() {
                onCheckedNewAnnounce.onChecked(false);
            }

            @Override
            public void onNoNetFailed() {
                onCheckedNewAnnounce.onChecked(false);
            }
        });
    }

    /*******************************************************************************************************************/

    private AndroidPermissionRequest permissionRequest;

    /**
     * Picks the necessary or optional request path and forwards its outcome to the game callback
     * with the same isNecessary flag; the result only arrives once the host activity forwards
     * onRequestPermissionsResult and onActivityResult below.
     */
    public void requestPermissions(Activity activity, String[] permissionEnumTypeName, boolean isNecessary) {
        if (isNecessary) {
            permissionRequest.requestNecessaryPermissionArr(
                    activity,
                    permissionEnumTypeName,
                    new AndroidPermissionRequest.OnPermissionResult() {
                        @Override
                        public void onTotalSuccess() {
                            callbackAllPermissionSuccess(true);
                        }

                        @Override
                        public void onPartFailed(String[] successPermissions, String[] failPermissions) {
                            callbackPartPermissionFailed(true, successPermissions, failPermissions);
                        }
                    });
        } else {
            permissionRequest.requestOptionalPermissionArr(
                    activity,
                    permissionEnumTypeName,
                    new AndroidPermissionRequest.OnPermissionResult() {
                        @Override
                        public void onTotalSuccess() {
                            callbackAllPermissionSuccess(false);
                        }

                        @Override
                        public void onPartFailed(String[] successPermissions, String[] failPermissions) {
                            callbackPartPermissionFailed(false, successPermissions, failPermissions);
                        }
                    });
        }
    }

    /**
     * The flag goes to the game as "1" for necessary and "0" for optional; with no game callback
     * set, the map is built and then dropped with no report.
     */
    private void callbackAllPermissionSuccess(boolean isNecessary) {
        ArrayMap<MTSCallbackField, String> dataArrayMap = new ArrayMap<>();
        dataArrayMap.put(MTSCallbackField.PERMISSION_IS_NECESSARY, isNecessary ? "1" : "0");
        if (InterfaceImpl.getInstance().getSdkCallback() == null) {
            return;
        }
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PERMISSION_ALL_SUCCESS, dataArrayMap);
    }

    private void callbackPartPermissionFailed(boolean isNecessary, String[] successPermissions, String[] failPermissions) {
        ArrayMap<MTSCallbackField, String> dataArrayMap = new ArrayMap<>();
        dataArrayMap.put(MTSCallbackField.PERMISSION_IS_NECESSARY, isNecessary ? "1" : "0");
        // Arrays are sent as JSON text, so granted {"A","B"} becomes ["A","B"] in the
        // PERMISSION_SUCCESS_ARR field.
        dataArrayMap.put(MTSCallbackField.PERMISSION_SUCCESS_ARR, GSON.toJson(successPermissions));
        dataArrayMap.put(MTSCallbackField.PERMISSION_FAILED_ARR, GSON.toJson(failPermissions));
        if (InterfaceImpl.getInstance().getSdkCallback() == null) {
            return;
        }
        InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.PERMISSION_PART_FAIL, dataArrayMap);
    }

    /**
     * Must be called from the host activity's own onRequestPermissionsResult, or the request
     * started by requestPermissions never completes.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        permissionRequest.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Forwarded so the permission requester can handle a return from a screen it opened, such as
     * system settings.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        permissionRequest.onActivityResult(activity, requestCode, resultCode, data);
    }

    /*******************************************************************************************************************/

    public void getGameResUrls(Activity activity, String collectType) {
        // Fails at once when the activity is invalid or init has not succeeded, since the resource
        // list comes from configs saved during init.
        if (!ActivityU.isActivityValid(activity) || !InterfaceImpl.getInstance().isInitSuccess()) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(
                    MTSCallBackEventType.GET_GAME_RES_URLS_FAIL,
                    CallbackDataCreateU.emptyData());
            return;
        }

        //游戏内资源url集合
        gameResUrlsSuffixParams(activity);
    }

    /**
     * Builds a JSON object text by hand from the saved game_resource list: each object entry's "k"
     * becomes a key and its "v" a URL with query params appended. For k "bg", v "res/bg", channel
     * id 12 and account name "a b", the result is
     * {"bg":"res/bg?game_channel_id=12&type_id=1&u=a+b"}.
     */
    private void gameResUrlsSuffixParams(Activity activity) {
        JsonArray gameResJa = ConfigsHelper.getInstance().getGameResJa();
        if (gameResJa == null || gameResJa.isJsonNull() || gameResJa.size() == 0) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(
                    MTSCallBackEventType.GET_GAME_RES_URLS_FAIL,
                    CallbackDataCreateU.emptyData());
            return;
        }

        // The u param is added only when a user with a non-empty account name is saved; URLEncoder
        // turns a space into "+" and other reserved characters into %XX escapes.
        User user = UserHelper.getInstance().getUser(activity);
        String u = "";
        if (user != null && StringU.isNotNullOrEmpty(user.getAccountNameMaybeEmpty())) {
            try {
                u = URLEncoder.encode(user.getAccountNameMaybeEmpty(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The channel id is appended as raw text from the init params, without the numeric check
        // used elsewhere.
        String game_channel_id = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
        // Starts with "{" so that after the loop a length of 1 means no entry was written.
        StringBuilder resUrlsStrB = new StringBuilder("{");
        for (JsonElement itemJe : gameResJa) {
            if (!StringU.isJsonObject(itemJe)) {
                continue;
            }
            JsonObject itemJo = itemJe.getAsJsonObject();
            // An object entry missing "k" or "v" throws here; nothing in this method catches it.
            resUrlsStrB.append("\"").append(itemJo.get("k").getAsString()).append("\":\"")
                    .append(itemJo.get("v").getAsString());
            // 资源url后拼接: 游戏渠道、类型、用户名(有则拼接)
            resUrlsStrB.append("?game_channel_id=").append(game_channel_id)
                    .append("&type_id=").append(1);
            if (StringU.isNotNullOrEmpty(u)) {
                resUrlsStrB.append("&u=").append(u);
            }
            resUrlsStrB.append("\",");
        }
        // Every entry ends with a comma, so when at least one was written the last character is
        // cut off to leave valid JSON; with none the result is "{}".
        if (resUrlsStrB.length() > 1) {
            resUrlsStrB = new StringBuilder(resUrlsStrB.substring(0, resUrlsStrB.length() - 1));
        }
        resUrlsStrB.append("}");

        ArrayMap<MTSCallbackField, String> dataArrayMap = new ArrayMap<>();
        dataArrayMap.put(MTSCallbackField.GAME_RES_URLS, resUrlsStrB.toString());
        InterfaceImpl.getInstance().getSdkCallback().onBack(
                MTSCallBackEventType.GET_GAME_RES_URLS_SUCCESS,
                dataArrayMap);
    }

    /*******************************************************************************************************************/

    public void getCollectRes(Activity activity, String collectType) {
        //采集资源
        if (!NetU.isNetOK(activity)) {
            // No network reports failure to the game and also shows a short message to the user,
            // then stops before any request.
            InterfaceImpl.getInstance().getSdkCallback().onBack(
                    MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                    CallbackDataCreateU.emptyData());
            new MsgDialog(activity, R.style.CommonTransHalfDialog)
                    .setDurationMillis(MsgDialog.DURATION_LOW_MEDIUM)
                    .show(activity.getString(R.string.mts_need_check_net_setting));
            return;
        }

        // A missing or non-numeric channel id fails without a request and logs the value received.
        String game_channel_id = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.GAME_CHANNEL_ID);
        if (game_channel_id == null || !StringU.checkStrIsNum(game_channel_id)) {
            InterfaceImpl.getInstance().getSdkCallback().onBack(
                    MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                    CallbackDataCreateU.emptyData());
            LogU.e("getCollectRes cant submit, init param game_channel_id must be a number!!! now it is : " + game_channel_id);
            return;
        }

        final int gameChannelId = Integer.parseInt(game_channel_id);

        // The response data decides whether to reply directly or to switch servers first, based on
        // its is_audit field.
        ApiClientVersion.getInstance().getCollectRes(gameChannelId, collectType).subscribe(new Observer<Response<JsonObject>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Stored under this activity so onDestroy can cancel the request.
                addDisposable(d, activity);
            }

            @Override
            public void onNext(Response<JsonObject> response) {
                if (!ActivityU.isActivityValid(activity)) {
                    return;
                }
                try {
                    if (!response.isSuccess()) {
                        InterfaceImpl.getInstance().getSdkCallback().onBack(
                                MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                                CallbackDataCreateU.emptyData());
                        LogU.e("getCollectRes request fail, code = " + response.getCode() + " ; msg = " + response.getMsg());
                        return;
                    }
                    final JsonObject dataJB = response.getData();
                    if (!StringU.isJson(dataJB)) {
                        InterfaceImpl.getInstance().getSdkCallback().onBack(
                                MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                                CallbackDataCreateU.emptyData());
                        LogU.e("getCollectRes request fail, data is null");
                        return;
                    }
                    // Only the value 1 counts as audit; a missing is_audit throws and reaches the
                    // catch below, which reports failure.
                    boolean isAudit = dataJB.get("is_audit").getAsInt() == 1;
                    //审核状态下，先切换服务器地址并重新获取配置
                    if (isAudit) {
                        // In audit mode "urls" must be a JSON object with login, register and pay
                        // addresses; a missing field throws into the catch and an empty one
                        // reports failure before anything is changed.
                        JsonElement urlsJe = dataJB.get("urls");
                        if (!StringU.isJson(urlsJe)) {
                            InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                            return;
                        }
                        JsonObject urlsJb = urlsJe.getAsJsonObject();
                        final String accountBaseUrl = urlsJb.get("login").getAsString();
                        final String otherBaseUrl = urlsJb.get("register").getAsString();
                        final String payBaseUrl = urlsJb.get("pay").getAsString();
                        if (StringU.isNullOrEmpty(accountBaseUrl) || StringU.isNullOrEmpty(otherBaseUrl) || StringU.isNullOrEmpty(payBaseUrl)) {
                            InterfaceImpl.getInstance()
                                    .getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                            return;
                        }

                        // The base URLs are swapped before configs are refetched, so
                        // getInitConfigs goes to the new account server.
                        resetBaseUrlsAndApiClient(accountBaseUrl, otherBaseUrl, payBaseUrl);
                        // The game receives the collect data only after configs load from the new
                        // server; failures there show a retry dialog instead of reaching the
                        // failure methods below.
                        retryGetConfigsAfterChangeServer(activity, false, new OnGetInitConfigsListener() {
                            @Override
                            public void onGetSuccess(String uuid, String mac) {
                                returnCollectResToGame(dataJB);
                            }

                            @Override
                            public void onGetFailed() {
                                InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                            }

                            @Override
                            public void onNoNetFailed() {
                                InterfaceImpl.getInstance().getSdkCallback().onBack(MTSCallBackEventType.GET_COLLECT_RES_FAIL, CallbackDataCreateU.emptyData());
                            }
                        });


                    } else {
                        // Outside audit mode the servers and configs are left alone and the data
                        // is returned as received, apart from removing "urls".
                        returnCollectResToGame(dataJB);
                    }
                } catch (Exception e) {
                    // Any JSON read error above, such as a missing field or a wrong type, ends
                    // here as a failure report.
                    InterfaceImpl.getInstance().getSdkCallback().onBack(
                            MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                            CallbackDataCreateU.emptyData());
                    LogU.e("getCollectRes request fail, json analysis fail");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                InterfaceImpl.getInstance().getSdkCallback().onBack(
                        MTSCallBackEventType.GET_COLLECT_RES_FAIL,
                        CallbackDataCreateU.emptyData());
                LogU.e("getCollectRes request fail, e : " + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Changes the given object in place, removing "urls" before serialising, so the game gets
     * every other field as one JSON string under COLLECT_RES.
     */
    private void returnCollectResToGame(JsonObject dataJB) {
        //回调给游戏、删除用于采集的特殊urls字段
        if (dataJB.has("urls")) {
            dataJB.remove("urls");
        }
        final ArrayMap<MTSCallbackField, String> dataArrayMap = new ArrayMap<>();
        dataArrayMap.put(MTSCallbackField.COLLECT_RES, dataJB.toString());
        InterfaceImpl.getInstance().getSdkCallback().onBack(
                MTSCallBackEventType.GET_COLLECT_RES_SUCCESS,
                dataArrayMap);
    }

    /**
     * Rewrites the base URLs in the shared init params after adaptUrl, rebuilds the account, other
     * and pay API clients, and saves the account URL when the game activity is still valid.
     */
    public void resetBaseUrlsAndApiClient(String accountBaseUrl, String otherBaseUrl, String payBaseUrl) {
        InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, StringU.adaptUrl(accountBaseUrl));
        InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_OTHER_BASE_URL, StringU.adaptUrl(otherBaseUrl));
        // The config base URL is set from the account URL, not from a separate address.
        InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_CONFIG_BASE_URL, StringU.adaptUrl(accountBaseUrl));
        InterfaceImpl.getInstance().getmInitParams().put(MTSInitParamKey.SDK_PAY_BASE_URL, StringU.adaptUrl(payBaseUrl));
        // The reInit calls come after the params are written, so each client is rebuilt once the
        // new URLs are in place.
        ApiClientAccount.getInstance().reInit();
        ApiClientOther.getInstance().reInit();
        ApiClientPay.getInstance().reInit();

        // Persisting needs a live context, so with no valid game activity the new URLs only live
        // in the in-memory params.
        if (!ActivityU.isActivityValid(InterfaceImpl.getInstance().getGameActivity())) {
            return;
        }
        SharedPfBase.getInstance().setAccountBaseUrl(
                InterfaceImpl.getInstance().getGameActivity(), StringU.adaptUrl(accountBaseUrl));
    }

    /**
     * Wraps getInitConfigs so that any failure shows the retry dialog instead of returning; the
     * listener is called only with onGetSuccess, possibly after several retries.
     */
    private void retryGetConfigsAfterChangeServer(Activity activity, boolean isRetryGet, OnGetInitConfigsListener onGetInitConfigsListener) {
        getInitConfigs(activity, isRetryGet, new OnGetInitConfigsListener() {
            @Override
            public void onGetSuccess(String uuid, String mac) {
                onGetInitConfigsListener.onGetSuccess(uuid, mac);
            }

            @Override
            public void onGetFailed() {
                onGetConfigsFailed(activity, activity.getString(R.string.mts_sdk_init_fail), onGetInitConfigsListener);
            }

            @Override
            public void onNoNetFailed() {
                onGetConfigsFailed(activity, activity.getString(R.string.mts_need_check_net_setting), onGetInitConfigsListener);
            }
        });
    }


    /**
     * Each button press reruns the fetch with isRetryGet true, so the loading dialog appears at
     * once and a success message is shown; this can repeat until configs load.
     */
    private void onGetConfigsFailed(Activity activity, String showText, OnGetInitConfigsListener onGetInitConfigsListener) {
        getInstance().showInitFailBtnDialog(activity, showText, new OneBtnNoticeSmallBtnDialog.OnDialogClick() {
            @Override
            public void onBtnClick() {
                retryGetConfigsAfterChangeServer(activity, true, onGetInitConfigsListener);
            }
        });
    }

    /*******************************************************************************************************************/

    public void showFullScreenWebView(BaseActivity activity, ProtocolType agreementType) {
        //国际化多语言适配
        LocaleLanguageTool.changeLocaleLanguage(activity, ConfigsHelper.getInstance().getLanguageCode(activity));

        // The locale is applied first so the titles read below come out in the configured
        // language.
        String url = "";
        String titleName = "";
        // The base URL is expected to end with a slash, since the path is appended directly.
        String account_base_url = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL);
        switch (agreementType) {
            case AGREEMENT_PROTOCOL:
                titleName = activity.getString(R.string.mts_user_agreement_href);
                url = account_base_url + "agreement/user";
                break;
            case PRIVACY_PROTOCOL:
                titleName = activity.getString(R.string.mts_user_privacy_href);
                url = account_base_url + "agreement/privacy";
                break;
            default:
                break;
        }

        // Catches a URL with no scheme, including the empty one left by an unmatched type and
        // "null..." when no base URL was set; contains is used, so the scheme may appear anywhere
        // in the string.
        if (!url.contains("https://") && !url.contains("http://")) {
            activity.getMsgDialog().show(activity.getString(R.string.mts_agreement_href_is_wrong));
            return;
        }

        // The validity check comes after the message, so the message is shown even for an activity
        // that is finishing.
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        // FullScreenWebViewAct reads the title and URL from these two extras keys, which must
        // match on both sides.
        Intent intent = new Intent(activity, FullScreenWebViewAct.class);
        intent.putExtra("key_title_name", titleName);
        intent.putExtra("key_webview_url", url);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Returns the string value for key from the extend init param when it holds a JSON object; in
     * every other case, including a missing key or a non-string value that throws into the catch,
     * the result is an empty string.
     */
    public String getValueFromInitParamExtendJson(String key) {
        String valueFromPlat = "";
        // 外站渠道参数 JSON 格式
        String extendJsonContent = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.EXTEND);
        // Skips parsing when the extend param is absent or not JSON text, leaving the empty
        // result.
        if (StringU.isJson(extendJsonContent)) {
            try {
                JsonElement extendJe = GSON.fromJson(extendJsonContent, new TypeToken<JsonElement>() {
                }.getType());
                if (!StringU.isJsonObject(extendJe)) {
                    return valueFromPlat;
                }
                JsonObject extendJb = extendJe.getAsJsonObject();
                // get(key) gives null for a missing key, so getAsString throws and the catch
                // leaves valueFromPlat empty.
                valueFromPlat = extendJb.get(key).getAsString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return valueFromPlat;
    }

    /*******************************************************************************************************************/

    public void onDestroy(Activity activity) {
        // Cancels every pending request started for this activity, so no late reply reaches a
        // destroyed screen.
        clearDisposable(activity);
        if (permissionRequest != null) {
            permissionRequest.clearDialog();
        }
        // Dropping the reference makes the next showInitFailBtnDialog build a dialog bound to the
        // new context instead of the destroyed one.
        if (initFailDialog != null) {
            initFailDialog = null;
        }
    }

    /**
     * Creates the set for an activity on first use; keys are hash codes, so the map holds no
     * reference to the activity itself.
     */
    private void addDisposable(Disposable d, Activity activity) {
        HashSet<Disposable> disposableSet = disposableMap.get(activity.hashCode());
        if (disposableSet == null) {
            disposableSet = new HashSet<>();
            disposableMap.put(activity.hashCode(), disposableSet);
        }
        disposableSet.add(d);
    }

    /**
     * Returns quietly on a null activity or when nothing was registered for it.
     */
    private void clearDisposable(Activity activity) {
        if (disposableMap == null || disposableMap.isEmpty() || activity == null) {
            return;
        }
        HashSet<Disposable> disposableSet = disposableMap.get(activity.hashCode());
        if (disposableSet == null || disposableSet.isEmpty()) {
            return;
        }
        // Only live disposables are disposed; ones already finished are skipped.
        for (Disposable d : disposableSet) {
            if (d != null && !d.isDisposed()) {
                d.dispose();
            }
        }
        // The set is emptied but its map entry stays, so a later addDisposable for the same
        // activity reuses it.
        disposableSet.clear();
    }

    /*******************************************************************************************************************/

    public void testUserInfoLog(Activity activity) {
        // Does nothing unless logging is on, since it prints the token and saved user data.
        if (!LogU.isOpenLog) {
            return;
        }
        String token = UserHelper.getInstance().getToken(activity);
        User user = UserHelper.getInstance().getUser(activity);
        List<User> userList = UserHelper.getInstance().getUserList(activity);
        // Pretty printing and no HTML escaping keep the log readable, with characters such as <
        // and = shown as they are.
        Gson user_gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        JsonObject mainJb = new JsonObject();
        mainJb.addProperty("token", token);
        // With no saved user, "user" is logged as an empty string rather than null so the key
        // still appears in the output.
        if (user == null) {
            mainJb.addProperty("user", "");
        } else {
            mainJb.add("user", user_gson.toJsonTree(user, new TypeToken<User>() {
            }.getType()));
        }
        mainJb.add("userHistory", user_gson.toJsonTree(userList, new TypeToken<List<User>>() {
        }.getType()));
        LogU.d("[saved user info]\n" + user_gson.toJson(mainJb));
    }
}
