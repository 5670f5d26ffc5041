/*
 * Builds the string maps, keyed by MTSCallbackField, that carry login, token, init and payment
 * outcomes to SDK callbacks. Each builder returns a new ArrayMap that belongs to the caller, and
 * emptyData returns one with no entries.
 */
package com.velvibex.overseas.micasdk.sdk.utils;

import android.util.ArrayMap;

import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.overseas.micasdk.repository.bean.User;

public class CallbackDataCreateU {

    public static ArrayMap<MTSCallbackField, String> userData(User user) {
        ArrayMap<MTSCallbackField, String> map = new ArrayMap<>();
        // A null open id is written as "0", while a null token or third platform becomes the empty
        // string, so these three entries never hold null.
        map.put(MTSCallbackField.OPEN_ID, user.getOpenId() == null ? "0" : user.getOpenId());
        map.put(MTSCallbackField.ACCESS_TOKEN, user.getToken() == null ? "" : user.getToken());
        // The four flags and the unfreeze time are written as String.valueOf text of whatever the
        // getters return, without the null fallbacks used above.
        map.put(MTSCallbackField.IS_ACTIVATION, String.valueOf(user.getIsActivation()));
        map.put(MTSCallbackField.IS_GUEST, String.valueOf(user.getIsGuest()));
        map.put(MTSCallbackField.IS_THIRD, String.valueOf(user.getIsThird()));
        map.put(MTSCallbackField.IS_THIRD_BINDING, String.valueOf(user.getIsThirdBinding()));
        map.put(MTSCallbackField.THIRD_PLATFORM, user.getThirdPlatform() == null ? "" : user.getThirdPlatform());
        map.put(MTSCallbackField.UNFREEZE_TIME, String.valueOf(user.getUnfreezeTime()));
        map.put(MTSCallbackField.ACCOUNT, user.getAccountNameMaybeEmpty());
        return map;
    }

    public static ArrayMap<MTSCallbackField, String> tokenData(String token) {
        ArrayMap<MTSCallbackField, String> map = new ArrayMap<>();
        map.put(MTSCallbackField.ACCESS_TOKEN, token == null ? "" : token);
        return map;
    }

    public static ArrayMap<MTSCallbackField, String> initData(String uuid, String mac) {
        ArrayMap<MTSCallbackField, String> map = new ArrayMap<>();
        // uuid and mac are stored as passed, without the empty-string fallback the other builders
        // apply.
        map.put(MTSCallbackField.UUID, uuid);
        map.put(MTSCallbackField.MAC, mac);
        return map;
    }

    public static ArrayMap<MTSCallbackField, String> emptyData() {
        return new ArrayMap<>();
    }

    public static ArrayMap<MTSCallbackField, String> payOrderIdData(String payOrderId) {
        ArrayMap<MTSCallbackField, String> map = new ArrayMap<>();
        // A null order id is written as the empty string.
        map.put(MTSCallbackField.PLAT_ORDER_ID, payOrderId == null ? "" : payOrderId);
        return map;
    }

}
