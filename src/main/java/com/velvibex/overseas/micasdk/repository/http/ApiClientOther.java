/*
 * Same singleton pattern as the account client, built on SDK_OTHER_BASE_URL, with the common
 * fields and io-to-main threading on every call. Calls with nothing useful to return use
 * JsonElement, so any JSON value parses without a model class. guestCheck and bindVerified parse a
 * User. Calls that take a token identify the logged-in account by it, such as the value
 * UserHelper.getToken returns.
 */
package com.velvibex.overseas.micasdk.repository.http;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The other server (SDK_OTHER_BASE_URL): register, guest check, passwords and email binds. The
 * calls that mail a link answer with no data; their msg says where the mail went.
 */
public class ApiClientOther {
    /**
     * Paths are relative to the base URL; every call is a form-encoded POST.
     */
    interface OtherApi {
        @FormUrlEncoded
        @POST("register")
        Observable<Response<JsonElement>> register(@FieldMap Map<String, String> common, @Field("email") String email, @Field("password") String password);

        @FormUrlEncoded
        @POST("register/resend")
        Observable<Response<JsonElement>> registerResend(@FieldMap Map<String, String> common, @Field("email") String email);

        @FormUrlEncoded
        @POST("guest/check")
        Observable<Response<User>> guestCheck(@FieldMap Map<String, String> common);

        @FormUrlEncoded
        @POST("password/forgot")
        Observable<Response<JsonElement>> forgotPassword(@FieldMap Map<String, String> common, @Field("email") String email, @Field("password") String password);

        @FormUrlEncoded
        @POST("password/change")
        Observable<Response<JsonElement>> changePassword(@FieldMap Map<String, String> common, @Field("token") String token, @Field("email") String email, @Field("password") String password);

        @FormUrlEncoded
        @POST("bind/guest/new")
        Observable<Response<JsonElement>> bindGuestNew(@FieldMap Map<String, String> common, @Field("token") String token, @Field("email") String email, @Field("password") String password);

        @FormUrlEncoded
        @POST("bind/guest/exist")
        Observable<Response<JsonElement>> bindGuestExist(@FieldMap Map<String, String> common, @Field("token") String token, @Field("email") String email);

        @FormUrlEncoded
        @POST("bind/third")
        Observable<Response<JsonElement>> bindThird(@FieldMap Map<String, String> common, @Field("token") String token, @Field("email") String email, @Field("password") String password);

        /**
         * Identifies the account by open_id and game_user_id, not by token.
         */
        @FormUrlEncoded
        @POST("bind/verified")
        Observable<Response<User>> bindVerified(@FieldMap Map<String, String> common, @Field("email") String email, @Field("open_id") String openId, @Field("game_user_id") long gameUserId);
    }

    private OtherApi api;

    /**
     * Holder idiom: INSTANCE is built lazily and only once, on the first getInstance call.
     */
    private static class SingleHolder {
        private static final ApiClientOther INSTANCE = new ApiClientOther();
    }

    public static ApiClientOther getInstance() {
        return SingleHolder.INSTANCE;
    }

    private ApiClientOther() {
        reInit();
    }

    public void reInit() {
        // Rebuilds the service from the current init params. Earlier Observables keep the old base
        // URL.
        api = RetrofitU.create(InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_OTHER_BASE_URL), OtherApi.class);
    }

    /**
     * Makes an unverified email account and mails its verification link.
     */
    public Observable<Response<JsonElement>> register(Fragment fragment, String email, String password) {
        // Sends the email and password with the common fields. Per the class note, data is empty
        // and msg carries the result text.
        return RetrofitU.ioToMain(api.register(RetrofitU.commonFields(fragment.getActivity()), email, password));
    }

    public Observable<Response<JsonElement>> registerResendEmail(Fragment fragment, String email) {
        return RetrofitU.ioToMain(api.registerResend(RetrofitU.commonFields(fragment.getActivity()), email));
    }

    /**
     * Data: this device's guest, or null when the device has none.
     */
    public Observable<Response<User>> guestCheck(Fragment fragment) {
        // Callers must test getData for null before reading the user.
        return RetrofitU.ioToMain(api.guestCheck(RetrofitU.commonFields(fragment.getActivity())));
    }

    public Observable<Response<JsonElement>> forgotPassword(Fragment fragment, String email, String newPassword) {
        // The new password travels with the forgot request under the "password" key.
        return RetrofitU.ioToMain(api.forgotPassword(RetrofitU.commonFields(fragment.getActivity()), email, newPassword));
    }

    public Observable<Response<JsonElement>> changePassword(Fragment fragment, String token, String email, String newPassword) {
        // Needs the current token plus the email and the new password.
        return RetrofitU.ioToMain(api.changePassword(RetrofitU.commonFields(fragment.getActivity()), token, email, newPassword));
    }

    public Observable<Response<JsonElement>> guestBindNew(Fragment fragment, String token, String email, String password) {
        // Sends a password so the guest can get a new email account; guestBindExist below sends
        // only the email of an account that already exists.
        return RetrofitU.ioToMain(api.bindGuestNew(RetrofitU.commonFields(fragment.getActivity()), token, email, password));
    }

    public Observable<Response<JsonElement>> guestBindExist(Fragment fragment, String token, String email) {
        return RetrofitU.ioToMain(api.bindGuestExist(RetrofitU.commonFields(fragment.getActivity()), token, email));
    }

    public Observable<Response<JsonElement>> thirdBind(Fragment fragment, String token, String email, String password) {
        return RetrofitU.ioToMain(api.bindThird(RetrofitU.commonFields(fragment.getActivity()), token, email, password));
    }

    /**
     * Applies the bind once the email's link was opened. Data: the updated user.
     */
    public Observable<Response<User>> bindVerifiedEmail(Fragment fragment, String email, String openId, long gameUserId) {
        // gameUserId is a long, and Retrofit form-encodes it as its decimal string.
        return RetrofitU.ioToMain(api.bindVerified(RetrofitU.commonFields(fragment.getActivity()), email, openId, gameUserId));
    }
}
