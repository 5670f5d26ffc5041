// Stand-in for Google Play services (not on Maven Central): the sign-in failure GoogleLoginHelper catches.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
