package com.velvibex.baselib.sdk;

import android.util.ArrayMap;

import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;

/**
 * The one callback through which the SDK reports every event to the game.
 */
public interface MTSCallback {
    void onBack(MTSCallBackEventType type, ArrayMap<MTSCallbackField, String> callbackParams);
}
