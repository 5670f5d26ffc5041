/*
 * Singleton client for the pay server, with the same common fields and io-to-main threading as the
 * other clients. createOrder sends the order details with the user's token and returns order JSON.
 * That order's order_id is then passed with the store's purchase token to verifyOrder. Both calls
 * return an unparsed JsonObject for the caller to read.
 */
package com.velvibex.overseas.micasdk.repository.http;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The pay server (SDK_PAY_BASE_URL): orders. Data: the order, with "order_id" (the platform order
 * id) and "status" (1 paid).
 */
public class ApiClientPay {
    interface PayApi {
        @FormUrlEncoded
        @POST("order/create")
        Observable<Response<JsonObject>> createOrder(@FieldMap Map<String, String> common, @Field("token") String token, @Field("product_id") String productId, @Field("amount") String amount, @Field("cp_order_id") String cpOrderId, @Field("server_id") String serverId, @Field("role_id") String roleId, @Field("extra") String extra);

        @FormUrlEncoded
        @POST("order/verify")
        Observable<Response<JsonObject>> verifyOrder(@FieldMap Map<String, String> common, @Field("order_id") String orderId, @Field("purchase_token") String purchaseToken);
    }

    private PayApi api;

    private static class SingleHolder {
        /**
         * Holder idiom: built lazily and only once, on the first getInstance call.
         */
        private static final ApiClientPay INSTANCE = new ApiClientPay();
    }

    public static ApiClientPay getInstance() {
        return SingleHolder.INSTANCE;
    }

    private ApiClientPay() {
        reInit();
    }

    public void reInit() {
        // Reads SDK_PAY_BASE_URL again. Observables made before this call still use the previous
        // URL.
        api = RetrofitU.create(InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_PAY_BASE_URL), PayApi.class);
    }

    public Observable<Response<JsonObject>> createOrder(Activity activity, String token, String productId, String amount, String cpOrderId, String serverId, String roleId, String extra) {
        // Needs an Activity for the common uuid and lang fields.
        return RetrofitU.ioToMain(api.createOrder(RetrofitU.commonFields(activity), token, productId, amount, cpOrderId, serverId, roleId, extra));
    }

    /**
     * Marks the order paid with the store's purchase token.
     */
    public Observable<Response<JsonObject>> verifyOrder(Activity activity, String orderId, String purchaseToken) {
        // orderId is the order_id from the createOrder data.
        return RetrofitU.ioToMain(api.verifyOrder(RetrofitU.commonFields(activity), orderId, purchaseToken));
    }
}
