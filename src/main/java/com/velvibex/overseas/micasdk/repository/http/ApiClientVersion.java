/*
 * Singleton client for the collect/res endpoint. Unlike the other clients it sends no common uuid
 * or lang fields, only the channel id and a type, so it needs no Activity. The reply still arrives
 * on the main thread.
 */
package com.velvibex.overseas.micasdk.repository.http;

import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The collect-res server (SDK_COLLECT_RES_CONST_BASE_URL).
 */
public class ApiClientVersion {
    interface VersionApi {
        @FormUrlEncoded
        @POST("collect/res")
        Observable<Response<JsonObject>> getCollectRes(@Field("game_channel_id") int gameChannelId, @Field("type") String collectType);
    }

    private VersionApi api;

    private static class SingleHolder {
        private static final ApiClientVersion INSTANCE = new ApiClientVersion();
    }

    public static ApiClientVersion getInstance() {
        return SingleHolder.INSTANCE;
    }

    private ApiClientVersion() {
        reInit();
    }

    public void reInit() {
        // Reads the base URL from the init params, which must be set before the first getInstance.
        api = RetrofitU.create(InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_COLLECT_RES_CONST_BASE_URL), VersionApi.class);
    }

    public Observable<Response<JsonObject>> getCollectRes(int gameChannelId, String collectType) {
        return RetrofitU.ioToMain(api.getCollectRes(gameChannelId, collectType));
    }
}
