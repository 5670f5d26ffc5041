/*
 * Wraps the Facebook login SDK behind one process-wide instance that reports the user id, token
 * and expiry through OnFacebookResultListener. startFacebookLogin either answers at once from a
 * still-valid cached access token, or registers a callback on the shared CallbackManager and
 * launches a read-permission login for public_profile. A launched login reaches the listener only
 * once the host activity forwards its onActivityResult to onActivityResultWhenFacebookLoginResult,
 * which passes the result to that manager and so to the registered callback. logout asks
 * LoginManager to log out and only logs a warning if that throws.
 */
package com.velvibex.overseas.micasdk.third.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velvibex.baselib.utils.LogCatU;

import java.util.Arrays;

public class FacebookLoginHelper {

    /**
     * onSuccess gets the expiry in epoch milliseconds. onFailed covers a null login result, a null
     * access token and an SDK error alike, so callers cannot tell these cases apart.
     */
    public interface OnFacebookResultListener {
        void onSuccess(String userId, String token, long expires);
        void onCancel();
        void onFailed();
    }

    /**
     * Created eagerly and shared by every login. The callback registered in startFacebookLogin and
     * the results forwarded by onActivityResultWhenFacebookLoginResult meet here.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * Holder idiom: class initialisation runs on the first getInstance call, which builds the
     * single instance exactly once.
     */
    private static class SingleHolder {
        private static final FacebookLoginHelper INSTANCE = new FacebookLoginHelper();
    }

    public static FacebookLoginHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private FacebookLoginHelper() {

    }

    public void startFacebookLogin(Activity activity, OnFacebookResultListener onFacebookResultListener) {
        // reuse a still-valid token without starting a new login
        final AccessToken previousAccessToken = AccessToken.getCurrentAccessToken();
        if (previousAccessToken != null && previousAccessToken.getToken() != null && !previousAccessToken.isExpired()) {
            String userId = previousAccessToken.getUserId();
            String token = previousAccessToken.getToken();
            // Date.getTime gives milliseconds since the epoch, the same unit the fresh-login path
            // reports.
            long expires = previousAccessToken.getExpires().getTime();
            if (onFacebookResultListener != null) {
                // This path calls the listener synchronously, before startFacebookLogin returns.
                onFacebookResultListener.onSuccess(userId, token, expires);
            }
            return;
        }

        // start facebook login
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A null result or a null token ends in onFailed, never in onSuccess with null
                // values.
                if (loginResult == null) {
                    Log.d("MT-Facebook", "facebook-login-failed: loginResult is null");
                    if (onFacebookResultListener != null) {
                        onFacebookResultListener.onFailed();
                    }
                    return;
                }

                AccessToken accessTokenReal = loginResult.getAccessToken();
                if (accessTokenReal == null) {
                    Log.d("MT-Facebook", "facebook-login-failed: accessToken is null");
                    if (onFacebookResultListener != null) {
                        onFacebookResultListener.onFailed();
                    }
                    return;
                }

                String userIdReal = accessTokenReal.getUserId();
                String tokenReal = accessTokenReal.getToken();
                long expiresReal = accessTokenReal.getExpires().getTime();
                if (onFacebookResultListener != null) {
                    onFacebookResultListener.onSuccess(userIdReal, tokenReal, expiresReal);
                }
            }

            @Override
            public void onCancel() {
                Log.i("MT-Facebook", "facebook-login-cancel");
                if (onFacebookResultListener != null) {
                    onFacebookResultListener.onCancel();
                }
            }

            @Override
            public void onError(FacebookException e) {
                Log.e("MT-Facebook", "facebook-login-api-exception:" + e.getMessage());
                if (onFacebookResultListener != null) {
                    onFacebookResultListener.onFailed();
                }
            }
        });
        // This runs after registerCallback so the outcome has a receiver. The callback fires later
        // from the forwarded activity result, not during this call.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    public void logout(Activity activity) {
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            LogCatU.w("MT-Facebook facebook-logout-exception(WARN):" + e);
        }
    }

    public void onActivityResultWhenFacebookLoginResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, a launched login never reaches the listener.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

}
