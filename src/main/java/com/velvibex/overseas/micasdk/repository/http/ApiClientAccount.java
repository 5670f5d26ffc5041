/*
 * Wraps a Retrofit interface for the account server in a singleton. Each method attaches the
 * common uuid and lang fields, runs the request on the io scheduler and delivers on the main
 * thread. Each returned Observable is cold, so nothing is sent until a caller subscribes. The base
 * URL is read from the SDK init params on first getInstance and again on reInit, so those params
 * must be set first.
 */
package com.velvibex.overseas.micasdk.repository.http;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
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
 * The account server (SDK_ACCOUNT_BASE_URL): configs, logins and unfreezing.
 */
public class ApiClientAccount {
    /**
     * Paths are relative to the base URL, which Retrofit requires to end with a slash. Every call
     * is a form-encoded POST.
     */
    interface AccountApi {
        @FormUrlEncoded
        @POST("configs")
        Observable<Response<JsonArray>> configs(@FieldMap Map<String, String> common, @Field("game_name") String gameName, @Field("game_channel_id") int gameChannelId);

        @FormUrlEncoded
        @POST("login/email")
        Observable<Response<User>> emailLogin(@FieldMap Map<String, String> common, @Field("email") String email, @Field("password") String password);

        @FormUrlEncoded
        @POST("login/guest")
        Observable<Response<User>> guestLogin(@FieldMap Map<String, String> common);

        @FormUrlEncoded
        @POST("login/token")
        Observable<Response<User>> tokenLogin(@FieldMap Map<String, String> common, @Field("token") String token);

        @FormUrlEncoded
        @POST("login/google")
        Observable<Response<User>> googleLogin(@FieldMap Map<String, String> common, @Field("id_token") String idToken, @Field("google_user_id") String googleUserId);

        @FormUrlEncoded
        @POST("login/facebook")
        Observable<Response<User>> facebookLogin(@FieldMap Map<String, String> common, @Field("facebook_user_id") String facebookUserId, @Field("access_token") String accessToken);

        @FormUrlEncoded
        @POST("login/twitter")
        Observable<Response<User>> twitterLogin(@FieldMap Map<String, String> common, @Field("oauth_token") String oAuthToken, @Field("oauth_token_secret") String oAuthTokenSecret, @Field("twitter_id") String twitterId);

        @FormUrlEncoded
        @POST("delete/cancel")
        Observable<Response<User>> deleteCancel(@FieldMap Map<String, String> common, @Field("cancel_token") String cancelToken);
    }

    private AccountApi api;

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and only once, on the first getInstance call.
     */
    private static class SingleHolder {
        private static final ApiClientAccount INSTANCE = new ApiClientAccount();
    }

    public static ApiClientAccount getInstance() {
        return SingleHolder.INSTANCE;
    }

    private ApiClientAccount() {
        reInit();
    }

    /**
     * Points the client at the account base URL of the current init params.
     */
    public void reInit() {
        // Replaces the service. Observables already built from the old one keep the old base URL.
        // Retrofit rejects a missing or malformed URL, so a bad param fails here, and from the
        // constructor that failure surfaces on the first getInstance.
        api = RetrofitU.create(InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL), AccountApi.class);
    }

    public Observable<Response<JsonArray>> configs(Activity activity, String gameName, int gameChannelId) {
        // Takes an Activity, where the remaining calls take a Fragment.
        return RetrofitU.ioToMain(api.configs(RetrofitU.commonFields(activity), gameName, gameChannelId));
    }

    public Observable<Response<User>> emailLogin(Fragment fragment, String email, String password) {
        // fragment.getActivity is read when the method is called, so the fragment must be attached
        // by then; otherwise it returns null.
        return RetrofitU.ioToMain(api.emailLogin(RetrofitU.commonFields(fragment.getActivity()), email, password));
    }

    /**
     * Logs in as this device's guest, made on first use.
     */
    public Observable<Response<User>> guestLogin(Fragment fragment) {
        // Sends only the common uuid and lang fields, with no credentials.
        return RetrofitU.ioToMain(api.guestLogin(RetrofitU.commonFields(fragment.getActivity())));
    }

    public Observable<Response<User>> tokenLogin(Fragment fragment, String token) {
        return RetrofitU.ioToMain(api.tokenLogin(RetrofitU.commonFields(fragment.getActivity()), token));
    }

    public Observable<Response<User>> thirdGoogleLogin(Fragment fragment, String idToken, String googleUserId) {
        return RetrofitU.ioToMain(api.googleLogin(RetrofitU.commonFields(fragment.getActivity()), idToken, googleUserId));
    }

    public Observable<Response<User>> thirdFacebookLogin(Fragment fragment, String facebookUserId, String accessToken) {
        return RetrofitU.ioToMain(api.facebookLogin(RetrofitU.commonFields(fragment.getActivity()), facebookUserId, accessToken));
    }

    public Observable<Response<User>> thirdTwitterLogin(Fragment fragment, String oAuthToken, String oAuthTokenSecret, String twitterId) {
        return RetrofitU.ioToMain(api.twitterLogin(RetrofitU.commonFields(fragment.getActivity()), oAuthToken, oAuthTokenSecret, twitterId));
    }

    /**
     * Unfreezes an account waiting for deletion.
     */
    public Observable<Response<User>> deleteCancel(Fragment fragment, String cancelToken) {
        // The token is sent under the same cancel_token key that User reads.
        return RetrofitU.ioToMain(api.deleteCancel(RetrofitU.commonFields(fragment.getActivity()), cancelToken));
    }
}
