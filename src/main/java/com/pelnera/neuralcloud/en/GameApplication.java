/*
 * Forwards the process start to the SDK singleton by hooking two Application callbacks:
 * attachBaseContext first, then onCreate, each right after the framework's own step.
 */
package com.pelnera.neuralcloud.en;

import android.app.Application;
import android.content.Context;

import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;

/**
 * The game's Application: hands its start to the SDK.
 */
public class GameApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The SDK sees the raw base context here, before onCreate runs and before any activity
        // exists.
        InterfaceImpl.getInstance().appAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        InterfaceImpl.getInstance().appOnCreate(this);
    }
}
