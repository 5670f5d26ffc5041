// Stand-in for the Facebook SDK (not to be had in a usable form): only the members FacebookLoginHelper calls.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
