/*
 * Declares the calls a game makes into the SDK, in three groups: account and store jobs such as
 * init, login, pay and appReview; hooks the game forwards from its Application
 * (appAttachBaseContext, appOnCreate); and hooks it forwards from its Activity, covering
 * lifecycle, activity results, new intents, permission results, configuration and window focus.
 * All methods return void, so any answer has to come back through a callback object, such as the
 * MTSCallback handed to init or the IOnAppReviewChoice handed to appReview.
 */
package com.velvibex.overseas.micasdk.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.ArrayMap;

import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.overseas.micasdk.ui.appreview.IOnAppReviewChoice;

/**
 * What the game calls on the SDK: its jobs and the lifecycle of its Application and Activity.
 */
public interface IOverseasBaseMicaSDK {
    /**
     * The init parameters come as string values keyed by MTSInitParamKey.
     */
    void init(Activity activity, ArrayMap<MTSInitParamKey, String> initParams, MTSCallback mtsCallback);

    void userAgreement();

    void login();

    void realNameAuth();

    void logout();

    void userCenter();

    void accountSwitch();

    void exitGame();

    /**
     * Same shape as init: string values keyed by MTSPayParamKey.
     */
    void pay(ArrayMap<MTSPayParamKey, String> payParams);

    void changeSDKLanguage(String languageCode);

    void appReview(IOnAppReviewChoice onAppReviewChoice);

    void appAttachBaseContext(Context context);

    void appOnCreate(Context context);

    void onCreate(Activity activity);

    void onStart();

    void onResume();

    void onRestart();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void onWindowFocusChanged(boolean hasFocus, boolean isFullScreen);

    void requestPermissions(String[] permissionArr, boolean isNecessary);

    void getGameResUrls(String version);

    void getCollectRes(String version);

    void track(String trackToken, ArrayMap<String, String> mapParams);

    void openLogcat();
}
