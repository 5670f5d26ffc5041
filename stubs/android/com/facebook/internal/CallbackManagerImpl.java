// Stand-in for the Facebook SDK (not to be had in a usable form): the CallbackManager behind FacebookLoginHelper.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.Date;

public final class CallbackManagerImpl implements CallbackManager {
    /** Request code the login activity is started with. */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private FacebookCallback<LoginResult> loginCallback;

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * RESULT_OK with extras user_id, token and expires (epoch ms) is a login (it becomes the current
     * token), RESULT_CANCELED a cancel, anything else an error.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("user_id")
                && data.hasExtra("token") && data.hasExtra("expires")) {
            AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("user_id"),
                    new Date(data.getLongExtra("expires", 0)));
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        } else {
            loginCallback.onError(new FacebookException("login failed, result code " + resultCode));
        }
        return true;
    }
}
