// Stand-in for the Facebook SDK (not to be had in a usable form): only the members FacebookLoginHelper calls.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/**
 * Takes the activity results and hands the login result to the callback registered through LoginManager.
 */
public interface CallbackManager {
    /** @return true when the result was the login's and a callback took it */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
