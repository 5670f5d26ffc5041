/*
 * A test host for the SDK: one screen with a button per SDK call and a text log of everything the
 * SDK reports. The activity sets up the SDK in a fixed order. It lets the SDK adapt the base
 * context, calls the SDK's onCreate, builds the views, and only then calls init with a callback
 * that writes each event to the log. Each later lifecycle callback, activity result, permission
 * result and configuration or focus change is passed to the same InterfaceImpl singleton after the
 * framework's own handling. The one exception is onDestroy, which calls the SDK first.
 */
package com.pelnera.neuralcloud.en;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;

/**
 * The game's part only: it passes its lifecycle to the SDK, inits it, logs every SDK event and
 * offers a button per SDK call. The servers' address is a setting: the Intent extra
 * EXTRA_SERVER_BASE_URL, e.g. "http://127.0.0.1:8080/".
 */
public class GameMainAct extends Activity {
    public static final String EXTRA_SERVER_BASE_URL = "server_base_url";
    private static final String TAG = "NeuralCloudGame";

    /**
     * This is filled only through log(), so it has to exist before the first SDK callback can
     * arrive.
     */
    private TextView tv_game_log;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context handed to super is the one the SDK returns for newBase. It has to be chosen
        // here, because a ContextWrapper accepts its base context only once.
        super.attachBaseContext(InterfaceImpl.getInstance().adaptAttachBaseContextBeforeSupper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before init at the end of onCreate, so the SDK knows the activity before
        // it is set up.
        InterfaceImpl.getInstance().onCreate(this);

        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        // The buttons only start calls. Any outcome the SDK reports through MTSCallback comes back
        // in the callback given to init and shows up in the log.
        addButton(page, "Login", v -> InterfaceImpl.getInstance().login());
        addButton(page, "User center", v -> InterfaceImpl.getInstance().userCenter());
        addButton(page, "Switch account", v -> InterfaceImpl.getInstance().accountSwitch());
        addButton(page, "Logout", v -> InterfaceImpl.getInstance().logout());
        addButton(page, "Pay", v -> pay());
        // The review result comes back through this call's own listener, not through the init
        // callback.
        addButton(page, "Review", v -> InterfaceImpl.getInstance().appReview(
                isLike -> log("appReview choice isLike = " + isLike)));
        addButton(page, "Japanese", v -> InterfaceImpl.getInstance().changeSDKLanguage("ja"));
        // The system answers through onRequestPermissionsResult below, which hands the result to
        // the SDK.
        addButton(page, "Permissions", v -> InterfaceImpl.getInstance().requestPermissions(
                new String[]{Manifest.permission.CAMERA}, false));
        addButton(page, "Res URLs", v -> InterfaceImpl.getInstance().getGameResUrls("1"));
        addButton(page, "Collect res", v -> InterfaceImpl.getInstance().getCollectRes("1"));
        addButton(page, "Exit", v -> InterfaceImpl.getInstance().exitGame());
        // The log view is created and attached before init, so the callback at the end of onCreate
        // can append to it at once.
        tv_game_log = new TextView(this);
        page.addView(tv_game_log);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(page);
        setContentView(scrollView);

        // Init comes last, after the views exist. Every event is logged as the enum name followed
        // by the field map's text.
        InterfaceImpl.getInstance().init(this, initParams(), new MTSCallback() {
            @Override
            public void onBack(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> callbackParams) {
                log(type + " " + callbackParams);
            }
        });
    }

    private ArrayMap<MTSInitParamKey, String> initParams() {
        String baseUrl = getIntent().getStringExtra(EXTRA_SERVER_BASE_URL);
        ArrayMap<MTSInitParamKey, String> initParams = new ArrayMap<>();
        initParams.put(MTSInitParamKey.GAME_NAME, "sample_game");
        initParams.put(MTSInitParamKey.GAME_CHANNEL_ID, "1");
        initParams.put(MTSInitParamKey.SDK_ACCOUNT_BASE_URL, baseUrl + "account/");
        initParams.put(MTSInitParamKey.SDK_OTHER_BASE_URL, baseUrl + "other/");
        initParams.put(MTSInitParamKey.SDK_PAY_BASE_URL, baseUrl + "pay/");
        initParams.put(MTSInitParamKey.SDK_CONFIG_BASE_URL, baseUrl + "config/");
        initParams.put(MTSInitParamKey.SDK_CS_BASE_URL, baseUrl + "cs/");
        initParams.put(MTSInitParamKey.SDK_CS_OSS_URL, baseUrl + "oss/");
        initParams.put(MTSInitParamKey.EXTEND, "{\"google_client_id\":\"neuralcloud-en.apps.googleusercontent.com\"}");
        return initParams;
    }

    private void pay() {
        ArrayMap<MTSPayParamKey, String> payParams = new ArrayMap<>();
        payParams.put(MTSPayParamKey.PRODUCT_ID, "com.pelnera.neuralcloud.en.gem60");
        payParams.put(MTSPayParamKey.AMOUNT, "0.99");
        // Makes the game order id from the current time, for example "G" + 123456 gives "G123456".
        // Two taps in the same millisecond would give the same id.
        payParams.put(MTSPayParamKey.GAME_ORDER_ID, "G" + System.currentTimeMillis());
        payParams.put(MTSPayParamKey.SERVER_ID, "1");
        payParams.put(MTSPayParamKey.ROLE_ID, "10001");
        payParams.put(MTSPayParamKey.EXTRA, "");
        InterfaceImpl.getInstance().pay(payParams);
    }

    private void addButton(LinearLayout page, String text, View.OnClickListener onClickListener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(onClickListener);
        page.addView(button);
    }

    /**
     * Writes the line both to logcat under TAG and to the on-screen log, one line each. The view
     * must already exist when this runs.
     */
    private void log(String line) {
        Log.i(TAG, line);
        tv_game_log.append(line + "\n");
    }

    @Override
    protected void onStart() {
        super.onStart();
        InterfaceImpl.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        InterfaceImpl.getInstance().onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        InterfaceImpl.getInstance().onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        InterfaceImpl.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        InterfaceImpl.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // Unlike the other callbacks, the SDK is told before super, while the activity is not yet
        // destroyed.
        InterfaceImpl.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK starts activities and permission requests through this activity, so it only
        // learns their results from these forwards.
        InterfaceImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        InterfaceImpl.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        InterfaceImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        InterfaceImpl.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The second argument is passed as true on every call from here.
        InterfaceImpl.getInstance().onWindowFocusChanged(hasFocus, true);
    }
}
