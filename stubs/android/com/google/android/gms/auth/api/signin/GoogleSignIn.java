// Stand-in for Google sign-in (Play services are not on Maven Central): only the members GoogleLoginHelper calls.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /** Account of the last successful sign-in; null before any and after sign-out. */
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * Builds the account from the result's extras id, email and id_token and remembers it;
     * the task fails with ApiException when data or one of them is missing.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra("id") || !data.hasExtra("email") || !data.hasExtra("id_token")) {
            return new Task<>(null, new ApiException("sign-in result without an account"));
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("id_token"));
        return new Task<>(lastAccount, null);
    }
}
