// Stand-in for Google sign-in (Play services are not on Maven Central): only the members GoogleLoginHelper calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String idToken) {
        this.id = id;
        this.email = email;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    /** A remembered account does not expire here. */
    public boolean isExpired() {
        return false;
    }
}
