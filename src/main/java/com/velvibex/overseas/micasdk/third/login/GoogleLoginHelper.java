/*
 * Wraps Google Sign-In behind one process-wide instance that delivers the Google account id, email
 * and ID token to an OnGoogleLoginResultListener. startGoogleLogin stores the listener and request
 * code in shared fields. It then either answers at once from the last signed-in account, or builds
 * a client with createGoogleClient and launches the sign-in activity. The host's onActivityResult
 * must call onActivityResultWhenGoogleLoginResult, which matches the stored request code and
 * reports to the stored listener. logout rebuilds a client and signs out, logging errors instead
 * of throwing them.
 */
package com.velvibex.overseas.micasdk.third.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.StringU;

public class GoogleLoginHelper {
    public interface OnGoogleLoginResultListener {
        void onSuccess(String openId, String accountName, String idToken);
        void onFailed();
    }
    private OnGoogleLoginResultListener onGoogleLoginResultListener;
    /**
     * Holds this value until startGoogleLogin stores the caller's code. Results are handled only
     * when their request code equals this field.
     */
    private int requestCodeForOnActivityResult = -12345;
    private GoogleSignInClient mGoogleSignInClient;

    private static class SingleHolder {
        private static final GoogleLoginHelper INSTANCE = new GoogleLoginHelper();
    }

    public static GoogleLoginHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private GoogleLoginHelper() {

    }

    public void startGoogleLogin(Activity activity, String serverClientId, int requestCodeForOnActivityResult, OnGoogleLoginResultListener onGoogleLoginResultListener) {
        // These are stored before the cached-account check. A newer start overwrites both fields,
        // so only the latest listener receives the next activity result.
        this.requestCodeForOnActivityResult = requestCodeForOnActivityResult;
        this.onGoogleLoginResultListener = onGoogleLoginResultListener;

        // reuse a still-valid account without starting a new login
        final GoogleSignInAccount previousGoogleAccount = GoogleSignIn.getLastSignedInAccount(activity);
        // Reuse needs an account with a non-null ID token that has not expired; otherwise a fresh
        // sign-in runs.
        if (previousGoogleAccount != null && previousGoogleAccount.getIdToken() != null && !previousGoogleAccount.isExpired()) {
            if (onGoogleLoginResultListener != null) {
                // The account id is passed as openId and the email as accountName.
                onGoogleLoginResultListener.onSuccess(previousGoogleAccount.getId(),
                        previousGoogleAccount.getEmail(),
                        previousGoogleAccount.getIdToken());
            }
            return;
        }

        // start google login
        createGoogleClient(activity, serverClientId);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, requestCodeForOnActivityResult);
    }

    /**
     * 在onActivityResult里调用
     */
    public void onActivityResultWhenGoogleLoginResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, so the host can route every
        // onActivityResult call here.
        if (requestCode == this.requestCodeForOnActivityResult) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            if (task == null) {
                Log.e("MT-Google", "google-login-error: task is null");
                if (onGoogleLoginResultListener != null) {
                    onGoogleLoginResultListener.onFailed();
                }
                return;
            }

            try {
                // getResult(ApiException.class) rethrows a failed sign-in as ApiException, which
                // the catch below turns into onFailed.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (onGoogleLoginResultListener != null) {
                    onGoogleLoginResultListener.onSuccess(account.getId(), account.getEmail(), account.getIdToken());
                }
            } catch (ApiException e) {
                e.printStackTrace();
                Log.e("MT-Google", "google-login-api-exception:" + e.getMessage());
                if (onGoogleLoginResultListener != null) {
                    onGoogleLoginResultListener.onFailed();
                }
            }
        }
    }

    public void logout(Activity activity, String serverClientId) {
        // With no server client id, no client is built and no sign-out happens.
        if (StringU.isNullOrEmpty(serverClientId)) {
            return;
        }
        try {
            // google签出
            createGoogleClient(activity, serverClientId);
            // The completion listener is empty, so callers are not told when sign-out finishes or
            // whether it succeeded.
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                        }
                    });
        } catch (Exception e) {
            LogCatU.w("MT-Google google-logout-error(WARN):" + e);
        }
    }

    public void createGoogleClient(Activity activity, String serverClientId) {
        // Requests the default sign-in plus the email and an ID token for serverClientId, and
        // replaces any earlier client in the shared field.
        mGoogleSignInClient = GoogleSignIn.getClient(
                activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(serverClientId)
                        .build()
        );
    }

}
